/*
 * Collects a characteristic write's target, value and options, starting from the default
 * WriteOptions unless setWriteOptions replaces them, and turns them into a WRITE_CHARACTERISTIC
 * request.
 */
package com.fenlerix.blecontrol.ble;

import java.util.UUID;

public class WriteCharacteristicBuilder {
    private final UUID service;
    private final UUID characteristic;
    private final byte[] value;
    private WriteOptions options = new WriteOptions.Builder().build();

    WriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
    }

    public WriteCharacteristicBuilder setWriteOptions(WriteOptions options) {
        this.options = options;
        return this;
    }

    public Request build() {
        // value.clone() gives each built request its own copy, so later edits to the caller's
        // array do not change it; a null value throws here.
        return new Request(RequestType.WRITE_CHARACTERISTIC, service, characteristic, value.clone(), options, false);
    }
}
