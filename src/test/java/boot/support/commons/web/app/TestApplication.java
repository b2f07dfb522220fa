package boot.support.commons.web.app;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The application the tests run: the library comes in through its auto-configuration only.
 */
@SpringBootApplication
public class TestApplication {
}
