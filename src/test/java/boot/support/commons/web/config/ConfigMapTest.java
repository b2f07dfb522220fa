/*
 * Starts the test application on a random port with shop.name given as a command-line argument.
 * ConfigMap is then checked both through the controller endpoints and directly. The listing holds
 * only the application's own keys: JVM properties, environment variables and a cloud config key
 * stay out.
 */
package boot.support.commons.web.config;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.web.app.TestApplication;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, args = "--shop.name=Acme")
class ConfigMapTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ConfigMap configMap;

    @Test
    void keysAreReadAndListedFromTheApplicationSourcesOnly() {
        // The title value is not passed in here, so it comes from the test application's own
        // settings, while shop.name comes from the argument.
        assertThat(rest.getForObject("/config/knife4j.swagger.title", String.class)).isEqualTo("Test API");
        assertThat(rest.getForObject("/config/shop.name", String.class)).isEqualTo("Acme");
        // An absent key gives the fallback instead of failing.
        assertThat(configMap.getKeyOrDefault("no.such.key", "fallback")).isEqualTo("fallback");

        Map<String, String> all = rest.getForObject("/configs", Map.class);
        assertThat(all).containsEntry("shop.name", "Acme").containsEntry("knife4j.swagger.title", "Test API")
                .doesNotContainKeys("java.version", "PATH", "spring.cloud.nacos.config.server-addr");
    }

    @Test
    void requiredKeyThatIsMissingFails() {
        // A missing required key is answered in the body as code 500, with the key named in the
        // message.
        assertThat(rest.getForObject("/config/no.such.key", Map.class))
                .containsEntry("code", 500).containsEntry("message", "the key:no.such.key is not found.");
    }
}
