/*
 * Wraps one server answer: a status code, a message and a typed payload. JDHttpClient fills it by
 * parsing JSON, or builds one with code -1 when a request fails.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class BaseBean<T> implements Serializable {
    private int infoCode;
    private String message;
    private T data;

    /**
     * Success means code exactly 200, so the -1 from a failed request and any other code count as
     * failure.
     */
    public boolean isSuccess() {
        return infoCode == 200;
    }

    public int getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(int infoCode) {
        this.infoCode = infoCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
