package com.velnotra.sshare.bean;

/**
 * EventBus event: a display status report; only logged.
 */
public class DisplayStatusBean {

    /**
     * The report's kind; the only field this event carries.
     */
    private String info_type;

    public String getInfo_type() {
        return info_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }
}
