package com.velnotra.sshare.data;

import java.util.List;

/**
 * The QR connect payload: the device's id, the addresses it listens on and its signaling port.
 */
public class LocalAddressData {

    private String deviceId;
    /**
     * All listed addresses share the one port below.
     */
    private List<String> addressList;
    /**
     * Integer, so a payload without a port reads as null rather than 0.
     */
    private Integer port;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<String> addressList) {
        this.addressList = addressList;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
