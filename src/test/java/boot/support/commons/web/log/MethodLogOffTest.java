/*
 * Sets the configured level to OFF and parameter printing to off. It checks that a method without
 * a level of its own writes nothing, and that a method with its own WARN level still logs its
 * description and elapsed time but neither parameters nor result.
 */
package boot.support.commons.web.log;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.web.app.TestApplication;
import boot.support.commons.web.app.TestService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = TestApplication.class,
        properties = {"support.logging.enhance.level=OFF", "support.logging.enhance.print-params=false"})
class MethodLogOffTest {

    @Autowired
    private TestService testService;

    @Test
    void configuredOffSilencesFallbackAndPrintParamsOffHidesArguments(CapturedOutput output) {
        testService.greet("Ann", 1);
        // greet has no level of its own, so the configured OFF leaves out even its name line.
        assertThat(output.getOut()).doesNotContain("[方法名称]");

        testService.warned("Bob");
        // print-params=false hides the result line as well as the parameter lines.
        assertThat(output.getOut()).contains("[方法描述] 警告级别", "[方法耗时]")
                .doesNotContain("[参数信息]", "[返回结果]");
    }
}
