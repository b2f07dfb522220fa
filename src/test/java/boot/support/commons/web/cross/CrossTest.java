/*
 * Checks CORS with only the enable switch on, using a preflight and a plain GET from an arbitrary
 * origin. The defaults it shows are a wildcard allowed origin, no credentials header, a max age of
 * 1800 seconds and no exposed headers.
 */
package boot.support.commons.web.cross;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import boot.support.commons.web.app.TestApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * CORS with support.web.cross.enable=true and the other settings at their defaults.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CrossTest {

    @Autowired
    private WebApplicationContext context;

    @Test
    void preflightIsAnsweredWithTheDefaults() throws Exception {
        // An OPTIONS request becomes a CORS preflight only when it carries both Origin and
        // Access-Control-Request-Method.
        MockMvcBuilders.webAppContextSetup(context).build()
                .perform(options("/hello").header("Origin", "http://a.test").header("Access-Control-Request-Method", "GET"))
                .andExpect(header().string("Access-Control-Allow-Origin", "*"))
                .andExpect(header().doesNotExist("Access-Control-Allow-Credentials"))
                .andExpect(header().string("Access-Control-Max-Age", "1800"));

        // The actual request still gets the wildcard origin, but nothing is exposed by default.
        MockMvcBuilders.webAppContextSetup(context).build()
                .perform(get("/hello").param("name", "Ann").header("Origin", "http://a.test"))
                .andExpect(header().string("Access-Control-Allow-Origin", "*"))
                .andExpect(header().doesNotExist("Access-Control-Expose-Headers"));
    }
}
