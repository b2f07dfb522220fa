/*
 * With production mode on, confirms through captured standard output that the request log keeps
 * the source and elapsed-time lines but drops headers, parameters and results. It also checks that
 * the client address is read from the header named by logging.aspect.ip-from-headers.
 */
package boot.support.commons.web.log;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.web.app.TestApplication;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"logging.aspect.production-env=true", "logging.aspect.ip-from-headers=X-Client",
                "support.logging.enhance.enable=false"})
class RequestLogProductionTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void productionLogsNoHeadersParametersOrResultAndTakesIpFromConfiguredHeader(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        // Both address headers are sent so the assertion can show the configured X-Client header
        // wins over X-Real-IP.
        headers.set("X-Client", "198.51.100.9");
        headers.set("X-Real-IP", "203.0.113.7");
        rest.exchange("/hello?name=Ann", HttpMethod.GET, new HttpEntity<>(headers), String.class);

        // The elapsed-time label is matched with its trailing space only, since the duration
        // differs on each run.
        assertThat(output.getOut()).contains("[请求来源] 198.51.100.9", "[请求耗时] ")
                .doesNotContain("[请求头部]", "[请求结果]", "[参数信息]");
    }
}
