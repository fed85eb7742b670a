package com.fenlerix.blecontrol.ble;

import java.util.UUID;

public class RequestBuilderFactory {
    /** Builds a request that is already fully described. */
    public interface RequestBuilder {
        Request build();
    }

    public WriteCharacteristicBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        return new WriteCharacteristicBuilder(service, characteristic, value);
    }

    /** Switches notifications (or indications, when the characteristic only indicates) on or off. */
    public RequestBuilder getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        return () -> new Request(RequestType.SET_NOTIFICATION, service, characteristic, null, null, enable);
    }
}
