/*
 * Holds a device's description as plain mutable fields with getters and setters. Only the
 * constructor and getAbility add any logic: the constructor draws a random number, and getAbility
 * never returns null. ConnectionDeviceInfo adds the local and remote random numbers together.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息，用于做本地设备发现
 */
public class DeviceInfo {

    /**
     * 设备唯一编号
     */
    private String deviceId;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备OS系统
     */
    private DeviceOsType os;

    /**
     * 设备类型
     */
    private DeviceType deviceType;

    /**
     * 设备能力 {@link AbilityType}
     */
    private List<AbilityType> ability;

    /**
     * 当前版本 默认为0
     */
    private int version = 0;

    /**
     * 通信时随机增加一个字段用于控制谁先连接谁
     */
    private int randomNumber;

    /**
     * 仅服务器回馈
     */
    private String hostAddress;


    /**
     * 记录连接时间
     */
    private Long connectionTime;

    public DeviceInfo() {
        // Math.random() lies in [0, 1), so the cast truncates to a whole number from 0 to 99; for
        // example, 0.537 times 100 becomes 53.
        this.randomNumber = (int) (Math.random() * 100);

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceOsType getOs() {
        return os;
    }

    public void setOs(DeviceOsType os) {
        this.os = os;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public List<AbilityType> getAbility() {
        // A null list yields a new empty ArrayList that is not stored, so anything added to it is
        // lost; setAbility is the way to attach a list.
        if (this.ability == null) {
            return new ArrayList<>();
        }
        return ability;
    }

    public void setAbility(List<AbilityType> ability) {
        this.ability = ability;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(int randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * The field is a boxed Long, so this returns null until setConnectionTime is called, and
     * unboxing it before then throws NullPointerException.
     */
    public Long getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(Long connectionTime) {
        this.connectionTime = connectionTime;
    }
}
