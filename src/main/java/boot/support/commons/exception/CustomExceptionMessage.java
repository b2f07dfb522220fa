/*
 * Holds fixed code-and-text pairs for CustomException; because the enum implements
 * ResponseCodeAndMessage, throwx and Response.buildError can both take an entry directly.
 */
package boot.support.commons.exception;

import boot.support.commons.web.response.status.ResponseCodeAndMessage;

/**
 * Codes and texts of CustomException.
 */
public enum CustomExceptionMessage implements ResponseCodeAndMessage {

    /**
     * In the tests the default handlers answer a missing request parameter with this pair, code
     * 411.
     */
    PARAM_MISSING(411, "请求参数长度不允许为空"),

    PARAM_TYPE_ERROR(405, "请求参数类型不匹配"),

    NULL_POINTER_ERROR(500, "服务器内部空指针错误"),

    DATABASE_OPERATION_ERROR(600, "数据库操作错误"),

    DATABASE_INSERT_ERROR(601, "数据库写入错误");

    private final int code;

    private final String message;

    CustomExceptionMessage(final int code, final String message) {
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
