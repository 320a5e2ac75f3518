package com.hf.csyxzs.api;

/**
 * Result of a write: code 1 is success, otherwise error tells why.
 */
public class ApiPostResponse<T> {

    private int code;
    private String error;
    private T result;

    public boolean isSuccess() {
        // Any other code, including 0 when the field is missing, counts as failure.
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public T getResult() {
        return result;
    }
}
