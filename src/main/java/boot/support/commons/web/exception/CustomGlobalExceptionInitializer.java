/*
 * Converts every exception escaping a controller into a ResponseEntity holding a Response error
 * body, through one catch-all handler for Exception. The handler tests the exception against known
 * types in a fixed order, and the first match logs it and returns. Framework binding and
 * validation failures become 400 with a message taken from the failure. Upload size errors become
 * 413 and null pointers 500. CustomException and any unmatched exception are answered with HTTP
 * 200, and their error code is carried only in the body. Registration depends on the same property
 * as CustomBasicErrorController.
 */
package boot.support.commons.web.exception;

import boot.support.commons.exception.CustomException;
import boot.support.commons.exception.CustomExceptionMessage;
import boot.support.commons.web.response.Response;
import boot.support.commons.web.response.ResponseStatus;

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
 * global exception
 * {@link org.springframework.web.bind.annotation.RestControllerAdvice}
 * RestControllerAdvice  = ControllerAdvice + ResponseBody
 * ExceptionHandler@ModelAttribute@InitBinder
 *
 */
@ConditionalOnProperty(name = "spring.web.handle-global-exception", havingValue = "true", matchIfMissing = true)
@ControllerAdvice
public class CustomGlobalExceptionInitializer {
    private static final Logger log = LoggerFactory.getLogger(CustomGlobalExceptionInitializer.class);

    /**
     * Runs before each handler method of every controller, but it currently adds no model
     * attributes.
     */
    @ModelAttribute
    public void model(Model model) {

    }

    /**
     * Called when each controller's data binder is initialised; it registers no editors or
     * validators, so binding keeps its defaults.
     */
    @InitBinder
    public void binder(WebDataBinder binder) {

    }

    /**
     * Because each branch returns, the order of the instanceof checks decides which branch wins
     * when an exception matches several types. A new case must go above the final fallback.
     */
    @ExceptionHandler({Exception.class})
    @ResponseBody
    public ResponseEntity<Response<String>> handlerException(HttpServletRequest request, Exception e) {

        //NoHandlerFoundException 需要在application.properties启用
        if (e instanceof NoHandlerFoundException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(Response.buildError(ResponseStatus.SC_NOT_FOUND));
        }
        if (e instanceof CustomException) {
            CustomException oe = (CustomException) e;
            // The HTTP status stays 200; clients must read the code in the body, which comes from
            // the exception's own code.
            log.error(String.format("{ code: %s || message: %s }", oe.getCode(), oe.getMessage()), oe);
            return ResponseEntity.status(HttpStatus.OK).body(Response.buildError(oe.getCode(), oe.getMessage()));
        }

        if (e instanceof MissingServletRequestParameterException) {
            log.error(e.getMessage(), e);
            // A missing request parameter gives 400 with the PARAM_MISSING code and message from
            // CustomExceptionMessage.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(CustomExceptionMessage.PARAM_MISSING.getCode(), CustomExceptionMessage.PARAM_MISSING.getMessage()));
        }

        if (e instanceof MethodArgumentTypeMismatchException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(CustomExceptionMessage.PARAM_TYPE_ERROR.getCode(), CustomExceptionMessage.PARAM_TYPE_ERROR.getMessage()));
        }

        if (e instanceof HttpRequestMethodNotSupportedException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(CustomExceptionMessage.PARAM_TYPE_ERROR.getCode(), CustomExceptionMessage.PARAM_TYPE_ERROR.getMessage()));
        }

        if (e instanceof NullPointerException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(Response.buildError(CustomExceptionMessage.NULL_POINTER_ERROR.getCode(), CustomExceptionMessage.NULL_POINTER_ERROR.getMessage()));
        }

        if (e instanceof SizeLimitExceededException) {
            log.error(e.getMessage(), e);
            // Both size-limit exceptions produce the same body: code 413 with the reason phrase
            // "Payload Too Large".
            return ResponseEntity.status(HttpStatus.PAYLOAD_TOO_LARGE).body(Response.buildError(HttpStatus.PAYLOAD_TOO_LARGE.value(), HttpStatus.PAYLOAD_TOO_LARGE.getReasonPhrase()));
        }

        if (e instanceof MaxUploadSizeExceededException) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.PAYLOAD_TOO_LARGE).body(Response.buildError(HttpStatus.PAYLOAD_TOO_LARGE.value(), HttpStatus.PAYLOAD_TOO_LARGE.getReasonPhrase()));
        }

        if (e instanceof BindException) {
            BindException oe = (BindException) e;
            log.error(oe.getMessage(), oe);
            //CHECK[]: 如果存在多个错误？
            List<ObjectError> allErrors = oe.getAllErrors();
            // Only the default message of the first error is returned. Every error still appears
            // in the logged exception message.
            ObjectError error = allErrors.get(0);
            String defaultMessage = error.getDefaultMessage();
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, defaultMessage));
        }

        if (e instanceof MethodArgumentNotValidException) {
            MethodArgumentNotValidException oe = (MethodArgumentNotValidException) e;
            log.error(oe.getMessage(), oe);
            // getFieldError yields the first field error, or null when only object-level errors
            // exist. In that case the fixed fallback text is returned instead.
            FieldError fieldError = oe.getBindingResult().getFieldError();
            if (Objects.nonNull(fieldError)) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, fieldError.getDefaultMessage()));
            }
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, "参数无效"));
        }

        if (e instanceof ConstraintViolationException) {
            ConstraintViolationException oe = (ConstraintViolationException) e;
            log.error(oe.getMessage(), oe);
            Set<ConstraintViolation<?>> constraintViolations = oe.getConstraintViolations();
            StringBuilder message = new StringBuilder();
            for (ConstraintViolation<?> constraintViolation : constraintViolations) {
                // Each violation message is followed by ";". For example, two violations "must not
                // be null" and "must be positive" give "must not be null;must be positive;", in
                // the set's iteration order.
                message.append(constraintViolation.getMessage()).append(";");
            }
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, message.toString()));
        }


        //CHECK[]: 在控制器接受JSON参数为空时，HttpMessageNotReadableException 具体可以确认
        if (e instanceof HttpMessageNotReadableException) {
            String message = e.getMessage();
            log.error(message, e);
            // A message containing both "Required" and "missing", as in "Required request body is
            // missing", gets the fixed missing-parameter text. Otherwise a message containing
            // "error" gets the fixed parse-error text, and any other message is returned as it is.
            if (message.contains("Required") && message.contains("missing")) {
                message = "参数缺失，请确认参数是否为空";
            } else if (message.contains("error")) {
                message = "参数解析错误，请确认参数是否符合要求";
            }
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Response.buildError(ResponseStatus.SC_BAD_REQUEST, message));
        }

        //TODO: other exception
        log.error(e.getMessage(), e);
        // Any exception not matched above is answered with HTTP 200. The body carries code 500 and
        // the raw exception message.
        return ResponseEntity.ok(Response.buildError(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage()));
    }

    // TODO: 处理不同的异常对应的http状态码即可

}
