/*
 * With level INFO and parameter printing on, checks the order of the lines written for greet and
 * that an annotation level of WARN overrides the configured one. It also checks that an exception
 * from a logged and recorded method reaches the caller as the same instance.
 */
package boot.support.commons.web.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import boot.support.commons.web.app.TestApplication;
import boot.support.commons.web.app.TestService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * MethodDescriptionHandler with level INFO and print-params on.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MethodLogTest {

    @Autowired
    private TestService testService;

    @Test
    void markedMethodIsLoggedAtTheConfiguredLevel(CapturedOutput output) {
        testService.greet("Ann", 1);
        // containsSubsequence needs the fragments only in this order, so other output between them
        // is ignored; each parameter appears as name = value.
        assertThat(output.getOut()).containsSubsequence(
                "INFO", "########## [方法名称] String boot.support.commons.web.app.TestService.greet(String,int)",
                "########## [方法描述] 拼接问候语",
                "########## [参数信息] name = Ann",
                "INFO", "########## [返回结果] Hello, Ann!",
                "INFO", "########## [方法耗时] ",
                "=============== 方法执行 end ===============");
    }

    @Test
    void annotationLevelWinsOverTheConfiguredOne(CapturedOutput output) {
        testService.warned("Bob");
        // A WARN comes before each fragment, showing that both the description and the result were
        // written at the annotation's level.
        assertThat(output.getOut()).containsSubsequence("WARN", "[方法描述] 警告级别", "WARN", "[返回结果] Bob");
    }

    @Test
    void exceptionReachesTheCallerUnchanged() {
        IllegalStateException exception = new IllegalStateException("broken");
        // isSameAs checks identity, so this fails if the advice wraps or replaces the exception.
        assertThatThrownBy(() -> testService.fail(exception)).isSameAs(exception);
    }
}
