package com.fenlerix.blecontrol.ble;

import java.util.UUID;

/**
 * BLE events, always delivered on the main thread. Implement only what is needed.
 */
public interface EventObserver {
    /** state is BluetoothAdapter.STATE_OFF, STATE_ON, ... */
    default void onBluetoothAdapterStateChanged(int state) {
    }

    /** device.getConnectionState() is the new state. */
    default void onConnectionStateChanged(Device device) {
    }

    /** A notification request succeeded; isEnabled tells whether it switched notifications on. */
    default void onNotificationChanged(Request request, boolean isEnabled) {
    }

    /** The device notified (or indicated) a new value. */
    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }
}
