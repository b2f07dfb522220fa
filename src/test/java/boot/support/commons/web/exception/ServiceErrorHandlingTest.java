/*
 * Turns the support.web handler set on and the spring.web one off, then checks it through a real
 * port. Here ServiceRuntimeException keeps its own code and unknown paths use SC_NOT_FOUND's text.
 * A missing parameter carries the framework's message under the PARAM_NOT_ALLOW_EMPTY code, and an
 * exception with no message falls back to SYSTEM_ERROR.
 */
package boot.support.commons.web.exception;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.exception.message.ServiceExceptionMessage;
import boot.support.commons.web.app.TestApplication;
import boot.support.commons.web.response.ResponseStatus;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The support.web handler set, ServiceBasicErrorController with ServiceGlobalExceptionInitializer, through a real port.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"support.web.handle-global-exception=true", "spring.web.handle-global-exception=false"})
class ServiceErrorHandlingTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void failuresAreAnsweredWithTheLibraryBody() {
        // As in the default set, the HTTP status stays 200 with 404 in the body, but the text
        // comes from ResponseStatus.
        ResponseEntity<Map> notFound = rest.getForEntity("/no-such-path", Map.class);
        assertThat(notFound.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(notFound.getBody())
                .containsEntry("code", 404).containsEntry("message", ResponseStatus.SC_NOT_FOUND.getMessage());

        ResponseEntity<Map> own = rest.getForEntity("/fail?code=4001&message=boom", Map.class);
        assertThat(own.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(own.getBody()).containsEntry("code", 4001).containsEntry("message", "boom");
    }

    @Test
    void missingParameterIs400AndBlankMessageFallsBackToSystemError() {
        ResponseEntity<Map> missing = rest.getForEntity("/hello", Map.class);
        assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(missing.getBody())
                .containsEntry("code", ServiceExceptionMessage.PARAM_NOT_ALLOW_EMPTY.getCode())
                .containsEntry("message", "Required String parameter 'name' is not present");

        // A RuntimeException with no message falls back to the SYSTEM_ERROR text with code 500,
        // still under HTTP 200.
        ResponseEntity<Map> blank = rest.getForEntity("/runtime", Map.class);
        assertThat(blank.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(blank.getBody())
                .containsEntry("code", 500).containsEntry("message", ServiceExceptionMessage.SYSTEM_ERROR.getMessage());
    }
}
