package com.fenlerix.blecontrol.bean;

import java.io.Serializable;

/**
 * A chosen light: light is its comma list of light ids, isConn its last link state, sele whether
 * it is picked in the scan list.
 */
public class DevicesBean implements Serializable {
    private String name;
    private String address;
    private String light;
    private boolean isConn;
    private boolean sele;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public boolean getIsConn() {
        return isConn;
    }

    public void setIsConn(boolean isConn) {
        this.isConn = isConn;
    }

    public boolean isSele() {
        return sele;
    }

    public void setSele(boolean sele) {
        this.sele = sele;
    }
}
