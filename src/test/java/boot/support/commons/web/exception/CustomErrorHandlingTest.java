/*
 * Drives the default error handling through a real port and checks the status and body for each
 * kind of failure. Unknown paths and runtime exceptions are answered with HTTP 200 and the code
 * only in the body. A type mismatch, a missing parameter or a failed validation gets HTTP 400, and
 * a null dereference gets HTTP 500. Bodies are read as raw maps, so the JSON numbers compare as
 * Integer.
 */
package boot.support.commons.web.exception;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.exception.CustomExceptionMessage;
import boot.support.commons.web.app.TestApplication;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The default handler set, CustomBasicErrorController with CustomGlobalExceptionInitializer, through a real port.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CustomErrorHandlingTest {

    @Autowired
    private TestRestTemplate rest;

    private ResponseEntity<Map> get(String url) {
        return rest.getForEntity(url, Map.class);
    }

    @Test
    void unknownPathIsAnsweredThroughErrorWithTheLibraryBody() {
        // The error path answers with HTTP 200 and puts 404 only in the body.
        ResponseEntity<Map> response = get("/no-such-path");
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).containsEntry("code", 404).containsEntry("message", "Source Not Found");

        // favicon.ico gets its own message, different from the one for other missing paths.
        assertThat(get("/favicon.ico").getBody())
                .containsEntry("code", 404).containsEntry("message", "Prohibition request favicon.ico");
    }

    @Test
    void ownExceptionKeepsItsCodeAndOthersFallToTheCatchAll() {
        ResponseEntity<Map> custom = get("/custom?code=4002&message=mine");
        assertThat(custom.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(custom.getBody()).containsEntry("code", 4002).containsEntry("message", "mine");

        // ServiceRuntimeException is not this handler set's own type, so its 4001 becomes 500
        // while its text is kept.
        ResponseEntity<Map> other = get("/fail?code=4001&message=boom");
        assertThat(other.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(other.getBody()).containsEntry("code", 500).containsEntry("message", "boom");
    }

    @Test
    void badRequestsAreAnsweredWith400AndTheirCode() {
        // "abc" cannot bind to int, so the answer is PARAM_TYPE_ERROR, code 405, with HTTP 400.
        ResponseEntity<Map> mismatch = get("/hello?name=Ann&times=abc");
        assertThat(mismatch.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(mismatch.getBody())
                .containsEntry("code", CustomExceptionMessage.PARAM_TYPE_ERROR.getCode())
                .containsEntry("message", CustomExceptionMessage.PARAM_TYPE_ERROR.getMessage());

        ResponseEntity<Map> npe = get("/npe");
        assertThat(npe.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(npe.getBody()).containsEntry("code", CustomExceptionMessage.NULL_POINTER_ERROR.getCode());

        // An empty name fails @NotBlank; the body carries 400 and the constraint's message, not an
        // enum entry.
        ResponseEntity<Map> invalid = rest.postForEntity("/items", Collections.singletonMap("name", ""), Map.class);
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(invalid.getBody()).containsEntry("code", 400).containsEntry("message", "name must not be blank");

        // Leaving out name gives PARAM_MISSING, code 411, with the enum's text.
        ResponseEntity<Map> missing = get("/hello");
        assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(missing.getBody())
                .containsEntry("code", CustomExceptionMessage.PARAM_MISSING.getCode())
                .containsEntry("message", CustomExceptionMessage.PARAM_MISSING.getMessage());
    }
}
