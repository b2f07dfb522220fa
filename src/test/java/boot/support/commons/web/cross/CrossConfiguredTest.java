package boot.support.commons.web.cross;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import boot.support.commons.web.app.TestApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Sets three CORS properties while relying on cross being enabled by the test application's
 * settings.
 */
@SpringBootTest(classes = TestApplication.class,
        properties = {"support.web.cross.allowed-origins=http://b.test", "support.web.cross.expose-headers=X-Total",
                "support.web.cross.allow-credentials=true"})
class CrossConfiguredTest {

    @Autowired
    private WebApplicationContext context;

    @Test
    void onlyConfiguredOriginsAreAllowedWithCredentialsAndExposedHeaders() throws Exception {
        // MockMvc runs in-process against the default mock web environment, so no port is used.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // The first origin is not among the allowed origins, so the CORS check rejects it with 403
        // before the controller runs.
        mvc.perform(get("/hello").param("name", "Ann").header("Origin", "http://a.test"))
                .andExpect(status().isForbidden());
        // The only listed origin is echoed back, and credentials and the exposed header follow the
        // properties.
        mvc.perform(get("/hello").param("name", "Ann").header("Origin", "http://b.test"))
                .andExpect(header().string("Access-Control-Allow-Origin", "http://b.test"))
                .andExpect(header().string("Access-Control-Allow-Credentials", "true"))
                .andExpect(header().string("Access-Control-Expose-Headers", "X-Total"));
    }

    @Test
    void crossIsOffUnlessEnabled() {
        // A bare runner with only these two auto-configurations and no properties shows that the
        // MVC configurer needs cross to be enabled, while CrossConfiguration is still registered.
        new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(CrossConfiguration.class, CrossWebMvcConfigurer.class))
                .run(context -> assertThat(context).hasSingleBean(CrossConfiguration.class)
                        .doesNotHaveBean(CrossWebMvcConfigurer.class));
    }
}
