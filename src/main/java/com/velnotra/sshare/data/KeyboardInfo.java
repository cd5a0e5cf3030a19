package com.velnotra.sshare.data;

/**
 * One key entry of a keyboard message: the text or key name typed.
 */
public class KeyboardInfo {

    /**
     * One field holds either typed text or a key name.
     */
    private String str;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
