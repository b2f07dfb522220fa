/*
 * A checked exception whose code is fixed at construction and kept beside the message for getCode
 * to return.
 */
package boot.support.commons.exception;

/**
 * Checked exception carrying a response code.
 */
public class ServiceException extends Exception {

    private final int code;

    public ServiceException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
