package boot.support.commons.web.exception;

import boot.support.commons.exception.ServiceRuntimeException;
import boot.support.commons.web.response.Response;
import boot.support.commons.web.response.ResponseStatus;

import cn.hutool.core.util.StrUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @描述 异常代理
 **/
@ConditionalOnProperty(name = "support.web.handle-global-exception", havingValue = "true")
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@Controller
public class ServiceBasicErrorController implements ErrorController {

    private static final Logger log = LoggerFactory.getLogger(ServiceBasicErrorController.class);

    private static final String PATH = "/error";

    public String getErrorPath() {
        return PATH;
    }

    /**
     * The container forwards failed requests here. This method never returns normally: it always
     * throws, so the global handler, enabled by the same property, builds the response.
     */
    @SuppressWarnings("all")
    @RequestMapping(PATH)
    public void error(HttpServletRequest request) {
        // The container sets this attribute on error dispatch. A direct request to the error path
        // carries none and is answered as a server error.
        Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");
        String message = (String) request.getAttribute("javax.servlet.error.message");
        log.debug("Catch Exception,code: {} ,message: {}", statusCode, message);
        if (statusCode == null) {
            statusCode = HttpStatus.INTERNAL_SERVER_ERROR.value();
        }

        if (statusCode == HttpStatus.NOT_FOUND.value()) {
            ServiceRuntimeException.throwOut(ResponseStatus.SC_NOT_FOUND.getCode(), ResponseStatus.SC_NOT_FOUND.getMessage());
        } else {
            // A blank message for a non-404 status is replaced by the reason phrase of the status,
            // when it is a known one. The original status code is kept.
            if (StrUtil.isBlank(message)) {
                HttpStatus status = HttpStatus.resolve(statusCode);
                message = status == null ? message : status.getReasonPhrase();
            }
            ServiceRuntimeException.throwOut(statusCode.intValue(), message);
        }
    }

    /**
     * The favicon request is answered with HTTP 200 and a not-found body, not a forward to /error.
     */
    @RequestMapping("favicon.ico")
    public ResponseEntity<Response<Void>> favicon(HttpServletRequest request) {
        return ResponseEntity.ok(Response.buildError(ResponseStatus.SC_NOT_FOUND.getCode(), "Prohibition request favicon.ico"));
    }
}
