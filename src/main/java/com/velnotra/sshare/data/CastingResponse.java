package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.CastingResponseType;

/**
 * Reply to a casting request; on agreement it carries the receiver's media port, otherwise the
 * port is left out.
 */
public class CastingResponse {

    private CastingResponseType type;

    /**
     * Integer rather than int, so a refusal can leave it null and out of the message.
     */
    private Integer port;

    public CastingResponseType getType() {
        return type;
    }

    public void setType(CastingResponseType type) {
        this.type = type;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
