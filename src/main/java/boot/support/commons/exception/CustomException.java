package boot.support.commons.exception;

/**
 * Checked exception carrying a response code; the global handlers answer it with that code.
 */
public class CustomException extends Exception {

    private final int code;

    public CustomException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public static void throwx(int code, String message) throws CustomException {
        throw new CustomException(code, message);
    }

    public static void throwx(CustomExceptionMessage exceptionMessage) throws CustomException {
        throwx(exceptionMessage.getCode(), exceptionMessage.getMessage());
    }

    /**
     * Keeps the code of the given message and replaces its text.
     */
    public static void throwx(CustomExceptionMessage exceptionMessage, String message) throws CustomException {
        throwx(exceptionMessage.getCode(), message);
    }

    public int getCode() {
        return this.code;
    }
}
