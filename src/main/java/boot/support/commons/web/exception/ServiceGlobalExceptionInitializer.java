/*
 * Turns any exception escaping a controller into a JSON Response with a chosen HTTP status. It is
 * active only when support.web.handle-global-exception is "true". The single handler checks the
 * exception's type in a fixed order, and the first branch that matches wins. Each branch logs at
 * error level. Business exceptions carry their own code with HTTP 200, and request problems get
 * 400. A NullPointerException gets 500 and size limits get 413. Anything else gets HTTP 200 with
 * body code 500.
 */
package boot.support.commons.web.exception;

import boot.support.commons.exception.ServiceException;
import boot.support.commons.exception.ServiceRuntimeException;
import boot.support.commons.exception.message.ServiceExceptionMessage;
import boot.support.commons.web.response.Response;
import boot.support.commons.web.response.ResponseStatus;

import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.naming.SizeLimitExceededException;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.ui.Model;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * @描述: SpringMVC 框架的全局异常处理
 **/
@ControllerAdvice
@ConditionalOnProperty(name = "support.web.handle-global-exception", havingValue = "true")
public class ServiceGlobalExceptionInitializer {

    private static final Logger log = LoggerFactory.getLogger(ServiceGlobalExceptionInitializer.class);

    /**
     * This model hook adds nothing, and binder below registers nothing, so neither one changes
     * request handling.
     */
    @ModelAttribute
    public void model(Model model) {
    }

    @InitBinder
    public void binder(WebDataBinder binder) {
    }

    /**
     * Exception.class catches everything, so this one method alone picks each response. An
     * exception matching several instanceof checks takes the earliest one, so reordering the
     * checks changes the result.
     */
    @SuppressWarnings("all")
    @ExceptionHandler(value = {Exception.class})
    @ResponseBody
    public ResponseEntity<Response<String>> handlerException(HttpServletRequest request, Exception e) {

        if (e instanceof NoHandlerFoundException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(Response.buildError(ResponseStatus.SC_NOT_FOUND));
        }

        if (e instanceof ServiceRuntimeException) {
            ServiceRuntimeException oe = (ServiceRuntimeException) e;
            // The braces are literal text because String.format builds the message. For example,
            // code 1001 and message "x" log as "{ code: 1001 || message: x }".
            log.error(String.format("{ code: %s || message: %s }", oe.getCode(), oe.getMessage()), oe);
            // Business failures go out with HTTP 200, so clients must read the body code to detect
            // them.
            return ResponseEntity.status(HttpStatus.OK)
                    .body(Response.buildError(oe.getCode(), oe.getMessage()));
        }

        if (e instanceof ServiceException) {
            ServiceException oe = (ServiceException) e;
            log.error(String.format("{ code: %s || message: %s }", oe.getCode(), oe.getMessage()), oe);
            return ResponseEntity.status(HttpStatus.OK)
                    .body(Response.buildError(oe.getCode(), oe.getMessage()));
        }

        if (e instanceof MissingServletRequestParameterException) {
            log.error(e.getMessage(), e);
            // The code marks an empty parameter, but the text is the exception's own message,
            // which names the missing parameter.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(Response.buildError(ServiceExceptionMessage.PARAM_NOT_ALLOW_EMPTY.getCode(), e.getMessage()));
        }

        if (e instanceof MethodArgumentTypeMismatchException) {
            log.error(e.getMessage(), e);
            // The body gets a fixed message, so the client is not told which argument failed to
            // convert.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(Response.buildError(ServiceExceptionMessage.PARAM_TYPE_ERROR.getCode(), ServiceExceptionMessage.PARAM_TYPE_ERROR.getMessage()));
        }

        if (e instanceof HttpRequestMethodNotSupportedException) {
            log.error(e.getMessage(), e);
            // An unsupported HTTP method is answered with status 400 and the parameter-type code.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(Response.buildError(ServiceExceptionMessage.PARAM_TYPE_ERROR.getCode(), e.getMessage()));
        }

        // A NullPointerException is a fault of the server code, so it is reported as a 500
        // system error.
        if (e instanceof NullPointerException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Response.buildError(ServiceExceptionMessage.SYSTEM_ERROR.getCode(), ServiceExceptionMessage.SYSTEM_ERROR.getMessage()));
        }

        // This is the javax.naming exception, not a multipart one. The body code repeats the HTTP
        // value, 413.
        if (e instanceof SizeLimitExceededException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.PAYLOAD_TOO_LARGE)
                    .body(Response.buildError(HttpStatus.PAYLOAD_TOO_LARGE.value(), e.getMessage()));
        }

        if (e instanceof MaxUploadSizeExceededException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.PAYLOAD_TOO_LARGE)
                    .body(Response.buildError(HttpStatus.PAYLOAD_TOO_LARGE.value(), e.getMessage()));
        }

        if (e instanceof BindException) {

            BindException oe = (BindException) e;
            log.error(oe.getMessage(), oe);
            List<ObjectError> allErrors = oe.getAllErrors();
            // Only the first error's default message reaches the client; the rest appear only in
            // the log.
            ObjectError error = allErrors.get(0);
            String defaultMessage = error.getDefaultMessage();
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, defaultMessage));
        }

        if (e instanceof MethodArgumentNotValidException) {

            MethodArgumentNotValidException oe = (MethodArgumentNotValidException) e;
            log.error(oe.getMessage(), oe);
            // getFieldError returns the first field error, or null when only object-level errors
            // exist. In that case the whole exception message is sent.
            FieldError fieldError = oe.getBindingResult().getFieldError();

            if (Objects.nonNull(fieldError)) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, fieldError.getDefaultMessage()));
            }

            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, oe.getMessage()));
        }

        if (e instanceof ConstraintViolationException) {

            ConstraintViolationException oe = (ConstraintViolationException) e;
            log.error(oe.getMessage(), oe);
            Set<ConstraintViolation<?>> constraintViolations = oe.getConstraintViolations();
            StringBuilder message = new StringBuilder();

            // Each message is followed by ";". For two violations "a" and "b" the text is "a;b;",
            // in the set's iteration order.
            for (ConstraintViolation<?> constraintViolation : constraintViolations) {
                message.append(constraintViolation.getMessage()).append(";");
            }

            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, message.toString()));
        }

        if (e instanceof HttpMessageNotReadableException) {
            // The reader's message goes to the client as it is, including any parse detail it
            // carries.
            String message = e.getMessage();
            log.error(message, e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, message));
        }

        log.error(e.getMessage(), e);

        String message = e.getMessage();

        // A null or blank message, as from a bare IllegalStateException, is replaced with the
        // SYSTEM_ERROR text.
        if (StrUtil.isBlank(message)) {
            message = ServiceExceptionMessage.SYSTEM_ERROR.getMessage();
        }

        // The HTTP status is 200 while the body code is 500, unlike the NullPointerException
        // branch, which sets both to 500.
        return ResponseEntity.ok(Response.buildError(HttpStatus.INTERNAL_SERVER_ERROR.value(), message));
    }
}
