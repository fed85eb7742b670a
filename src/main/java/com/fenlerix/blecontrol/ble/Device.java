package com.fenlerix.blecontrol.ble;

/**
 * A remote BLE device as the screens see it: found by a scan, or the far end of a Connection.
 */
public class Device {
    private final String name;
    private final String address;
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    void setConnectionState(ConnectionState state) {
        connectionState = state;
    }
}
