package com.velnotra.sshare.data;

/**
 * Sent by the casting device when it grants (0) or withdraws (1) reverse control.
 */
public class AntiControlAuthority {

    private int result;

    /**
     * The no-argument constructor lets deserialisers create the object before setting result.
     */
    public AntiControlAuthority() {
    }

    public AntiControlAuthority(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
