/*
 * Pairs a KeyboardType with a list of KeyboardInfo entries; both fields stay null until set.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.KeyboardType;

import java.util.List;

public class KeyboardSignaling {

    private KeyboardType type;

    private List<KeyboardInfo> data;

    public KeyboardType getType() {
        return type;
    }

    public void setType(KeyboardType type) {
        this.type = type;
    }

    public List<KeyboardInfo> getData() {
        return data;
    }

    public void setData(List<KeyboardInfo> data) {
        this.data = data;
    }
}
