/*
 * A plain bean with a no-argument constructor and one that sets the result; an unset result reads
 * 0, which counts as granted.
 */
package com.velnotra.sshare.data;

/**
 * Reply to a reverse-control request: 0 granted, 1 refused.
 */
public class CounterAccusationResponse {

    private int result;

    public CounterAccusationResponse() {
    }

    public CounterAccusationResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
