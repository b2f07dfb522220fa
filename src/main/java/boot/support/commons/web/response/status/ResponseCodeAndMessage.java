package boot.support.commons.web.response.status;

/**
 * Contract pairing a numeric response code with its message text.
 */
public interface ResponseCodeAndMessage {

    /**
     * Response code.
     *
     * @return response code
     */
    int getCode();

    /**
     * Response message.
     *
     * @return response message
     */
    String getMessage();

}
