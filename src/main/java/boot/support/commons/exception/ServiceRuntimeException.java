package boot.support.commons.exception;

import boot.support.commons.exception.message.ServiceExceptionMessage;

/**
 * Unchecked exception carrying a response code; the support.web handlers answer it with that code.
 */
public class ServiceRuntimeException extends RuntimeException {

    private final int code;

    public ServiceRuntimeException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public static void throwOut(int code, String message) {
        throw new ServiceRuntimeException(code, message);
    }

    /**
     * Keeps the code of the given message and replaces its text.
     */
    public static void throwOut(ServiceExceptionMessage exceptionMessage, String message) {
        throwOut(exceptionMessage.getCode(), message);
    }

    public int getCode() {
        return this.code;
    }
}
