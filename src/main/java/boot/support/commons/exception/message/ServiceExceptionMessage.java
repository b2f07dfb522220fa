/*
 * Holds fixed code-and-text pairs for ServiceRuntimeException; throwOut(entry, text) keeps an
 * entry's code and swaps in other text.
 */
package boot.support.commons.exception.message;

import boot.support.commons.web.response.status.ResponseCodeAndMessage;

/**
 * Codes and texts of ServiceRuntimeException.
 */
public enum ServiceExceptionMessage implements ResponseCodeAndMessage {

    PARAM_NOT_ALLOW_EMPTY(411, "请求参数长度不允许为空"),

    PARAM_TYPE_ERROR(405, "请求参数类型不匹配"),

    /**
     * In the tests the support.web handlers answer an exception with no message using this text
     * and code 500.
     */
    SYSTEM_ERROR(500, "服务器遇到了一个未曾预料的状况,导致了它无法完成对请求的处理");

    private final int code;

    private final String message;

    ServiceExceptionMessage(final int code, final String message) {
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
