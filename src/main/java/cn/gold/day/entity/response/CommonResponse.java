/*
 * Gson fills the three fields by name; success tells whether data holds the result or errorInfo
 * holds the message to show.
 */
package cn.gold.day.entity.response;

/**
 * The account server's answer: {"success": …, "errorInfo": …, "data": …}.
 */
public class CommonResponse<T> {

    private boolean success;
    private String errorInfo;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public T getData() {
        return data;
    }
}
