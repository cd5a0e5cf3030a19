package com.garrario.usercenter.data;

/**
 * The user centre's reply: code 0 is success, any other code comes with a message.
 */
public class CommonData<T> {

    private int code;

    private String message;

    private T data;

    public CommonData() {
    }

    public CommonData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CommonData{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
