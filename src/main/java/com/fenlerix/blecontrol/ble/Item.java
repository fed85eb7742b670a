package com.fenlerix.blecontrol.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * One row of a device's GATT table: a service, or one of its characteristics.
 */
public class Item {
    public final int index;
    public final int group;
    public final int type;
    public boolean isService;
    public BluetoothGattService service;
    public BluetoothGattCharacteristic characteristic;

    public Item(int index, int group, int type) {
        this.index = index;
        this.group = group;
        this.type = type;
    }
}
