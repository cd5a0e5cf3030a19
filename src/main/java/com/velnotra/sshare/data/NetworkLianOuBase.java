package com.velnotra.sshare.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Optional;

/**
 * Envelope of every account-server answer: code 0 is success, message is shown to the user
 * otherwise, data is the payload.
 */
public class NetworkLianOuBase<T> {

    /**
     * An int, so an answer without a code reads as 0, which counts as success.
     */
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    @JsonIgnore
    public Optional<T> getDataOpt() {
        return Optional.ofNullable(data);
    }
}
