/*
 * An immutable error body with a code and a message. The constructor is private, so every instance
 * comes from a buildError overload. The type parameter only lets the result be assigned to any
 * Response type the caller needs.
 */
package boot.support.commons.web.response;

import boot.support.commons.web.response.status.ResponseCodeAndMessage;

/**
 * Response body: a code and a message.
 */
public class Response<T> {

    private final int code;

    private final String message;

    private Response(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public static <T> Response<T> buildError(int code, String message) {
        return new Response<>(code, message);
    }

    public static <T> Response<T> buildError(ResponseCodeAndMessage status) {
        return buildError(status.getCode(), status.getMessage());
    }

    /**
     * Keeps the status code but uses the given text; for example, SC_BAD_REQUEST with "bad name"
     * gives code 400 and "bad name".
     */
    public static <T> Response<T> buildError(ResponseCodeAndMessage status, String message) {
        return buildError(status.getCode(), message);
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

}
