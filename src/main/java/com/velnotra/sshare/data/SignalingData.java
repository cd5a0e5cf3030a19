/*
 * A generic envelope pairing a SignalingType with a payload of type T. The three constructors give
 * an empty bean, a type-only message or a full one, and data stays null when only the type is
 * given.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.SignalingType;

/**
 * One signalling line: its kind and payload; ping and pong carry no payload.
 */
public class SignalingData<T> {

    private SignalingType type;

    private T data;

    public SignalingData() {
    }

    public SignalingData(SignalingType type) {
        this.type = type;
    }

    public SignalingData(SignalingType type, T data) {
        this.type = type;
        this.data = data;
    }

    public SignalingType getType() {
        return type;
    }

    public void setType(SignalingType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
