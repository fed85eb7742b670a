package com.fenlerix.blecontrol.ble;

import java.util.UUID;

/**
 * One GATT operation, made by the builders of RequestBuilderFactory. execute() queues it on a
 * connection, where requests run one at a time, in order.
 */
public class Request {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;        // WRITE_CHARACTERISTIC
    final WriteOptions options; // WRITE_CHARACTERISTIC
    final boolean enable;      // SET_NOTIFICATION

    Request(RequestType type, UUID service, UUID characteristic, byte[] value, WriteOptions options, boolean enable) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.options = options;
        this.enable = enable;
    }

    public RequestType getType() {
        return type;
    }

    public void execute(Connection connection) {
        connection.enqueue(this);
    }
}
