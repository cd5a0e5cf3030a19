package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.CastingType;

/**
 * Screen-casting message: its kind and payload; a received payload stays a map until the handler
 * converts it.
 */
public class CastingData {

    private CastingType type;

    /**
     * Object, because a received payload is a map until the handler converts it to the class
     * matching type.
     */
    private Object data;

    public CastingType getType() {
        return type;
    }

    public void setType(CastingType type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
