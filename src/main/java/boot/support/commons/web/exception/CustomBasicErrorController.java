/*
 * Turns the servlet container's error dispatch into a CustomException. The error handler reads the
 * status code and message that the container stores on the request, fills in defaults, and passes
 * them to CustomException.throwx. An exception raised from this request mapping is handled by the
 * ControllerAdvice in CustomGlobalExceptionInitializer. Both classes are enabled by the same
 * property.
 */
package boot.support.commons.web.exception;

import boot.support.commons.exception.CustomException;
import boot.support.commons.web.response.Response;
import boot.support.commons.web.response.ResponseStatus;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Active when spring.web.handle-global-exception is true or absent, the same condition as
 * CustomGlobalExceptionInitializer, so the two switch on and off together.
 */
@ConditionalOnProperty(name = "spring.web.handle-global-exception", havingValue = "true", matchIfMissing = true)
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@RestController
public class CustomBasicErrorController implements ErrorController {

    private static final Logger log = LoggerFactory.getLogger(CustomBasicErrorController.class);

    /**
     * Returned by getErrorPath, but the error mapping repeats the literal "/error", so both must
     * be changed together.
     */
    private static final String PATH = "/error";

    /**
     * Returns the path of the error page.
     *
     * @return the error path
     */
    @Override
    public String getErrorPath() {
        return PATH;
    }

    @RequestMapping(value = "/error")
    public void error(HttpServletRequest request) throws CustomException {
        // The casts assume the container stored an Integer and a String; any other type would fail
        // with ClassCastException before any error is raised.
        Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");
        String message = (String) request.getAttribute("javax.servlet.error.message");
        log.debug("Catch Exception,code:{},message:{}", statusCode, message);
        // A direct request to the error path carries no status and is answered as a server error.
        if (statusCode == null) {
            statusCode = HttpStatus.INTERNAL_SERVER_ERROR.value();
        }
        // A 404 always gets the fixed text "Source Not Found", whatever message the container
        // supplied.
        if (statusCode == HttpStatus.NOT_FOUND.value()) {
            CustomException.throwx(HttpStatus.NOT_FOUND.value(), "Source Not Found");
        } else {
            // An empty message is replaced by the reason phrase of the status, when it is a known one.
            if (StringUtils.isEmpty(message)) {
                HttpStatus status = HttpStatus.resolve(statusCode);
                // For example, 503 with an empty message becomes "Service Unavailable". A code
                // HttpStatus does not define, such as 599, resolves to null and keeps the empty
                // message.
                message = status == null ? message : status.getReasonPhrase();
            }
            CustomException.throwx(statusCode, message);
        }
    }

    /**
     * Answers favicon requests directly with HTTP 200 and a body carrying the not-found code,
     * rather than sending them through the error dispatch.
     */
    @RequestMapping(value = "favicon.ico")
    public ResponseEntity<Response<Void>> favicon(HttpServletRequest request) throws CustomException {
        log.warn("Prohibition request favicon.ico");
        return ResponseEntity.ok(Response.buildError(ResponseStatus.SC_NOT_FOUND.getCode(), "Prohibition request favicon.ico"));
    }


}
