/*
 * Two code-and-text pairs, 400 and 404, that implement ResponseCodeAndMessage so
 * Response.buildError can take them as they are.
 */
package boot.support.commons.web.response;

import boot.support.commons.web.response.status.ResponseCodeAndMessage;

/**
 * HTTP-like response codes and texts, as the API documentation describes them.
 */
public enum ResponseStatus implements ResponseCodeAndMessage {

    SC_BAD_REQUEST(400, "请求失败,具体查看返回业务状态码与对应消息"),

    /**
     * In the tests the support.web handlers answer an unknown path with this text and code 404 in
     * the body, while the HTTP status stays 200.
     */
    SC_NOT_FOUND(404, "请求资源不存在");

    private final int code;

    private final String message;

    ResponseStatus(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
