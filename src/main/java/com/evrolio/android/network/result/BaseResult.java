package com.evrolio.android.network.result;

/**
 * The envelope of every server answer: type is true on success; otherwise code and msg say
 * what failed. data holds the answer itself.
 */
public class BaseResult<T> {
    private boolean type;
    private int code;
    private String msg;
    private T data;

    public boolean isType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
