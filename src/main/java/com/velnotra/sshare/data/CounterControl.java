package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.CounterControlType;

/**
 * One reverse-control input (touch, keyboard or Android system key) and its payload.
 */
public class CounterControl<T> {

    private CounterControlType type;

    /**
     * The payload's class follows type, so readers must convert it as that kind's class.
     */
    private T data;

    public CounterControlType getType() {
        return type;
    }

    public void setType(CounterControlType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
