/*
 * Checks the generated Swagger document and the documentation page of the test application, then
 * checks that the documentation configurer is not created in a bare web context. The first test
 * parses /v2/api-docs for group test with JsonPath. The second runs a WebApplicationContextRunner
 * holding only the two swagger configuration classes and no properties.
 */
package boot.support.commons.web.swagger;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.web.app.TestApplication;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SwaggerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void apiDocsCarryTheConfiguredInfoAndOnlyApiOperationMethods() {
        // The group parameter selects the document for the test group; the info checks below
        // compare it with the configured title, description, version, terms and contact.
        DocumentContext docs = JsonPath.parse(rest.getForObject("/v2/api-docs?group=test", String.class));
        assertThat(docs.read("$.info.title", String.class)).isEqualTo("Test API");
        assertThat(docs.read("$.info.description", String.class)).isEqualTo("Test description");
        assertThat(docs.read("$.info.version", String.class)).isEqualTo("2.0");
        assertThat(docs.read("$.info.termsOfService", String.class)).isEqualTo("http://localhost/terms");
        assertThat(docs.read("$.info.contact.email", String.class)).isEqualTo("tester@localhost");
        // containsExactly on the key set means /hello is the only documented path, so other
        // controller endpoints must be left out.
        assertThat(docs.read("$.paths", Map.class).keySet()).containsExactly("/hello");
        // Both the 404 and the 411 response descriptions are expected on /hello.
        assertThat(docs.read("$.paths./hello.get.responses.404.description", String.class)).isEqualTo("请求资源不存在");
        assertThat(docs.read("$.paths./hello.get.responses.411.description", String.class)).isEqualTo("请求参数长度不允许为空");

        // The documentation page must be served with status OK.
        assertThat(rest.getForEntity("/doc.html", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void documentationIsOffUnlessKnife4jDev() {
        // With no properties set, the configuration class loads but SwaggerConfigurer must be
        // absent.
        new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(SwaggerConfiguration.class, SwaggerConfigurer.class))
                .run(context -> assertThat(context).hasSingleBean(SwaggerConfiguration.class)
                        .doesNotHaveBean(SwaggerConfigurer.class));
    }
}
