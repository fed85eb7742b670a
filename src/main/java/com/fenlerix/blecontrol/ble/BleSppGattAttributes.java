package com.fenlerix.blecontrol.ble;

/**
 * UUIDs of the lights' SPP-style GATT service. A light has either the plain pair of characteristics or
 * the "_t" pair, both inside the same service: the screens write through BLE_SPP_Service or BLE_SPP_Service_t
 * for the pair they found. Lower case, since they are compared with UUID.toString().
 */
public class BleSppGattAttributes {
    public static final String BLE_SPP_Service = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SPP_Notify_Characteristic = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SPP_Write_Characteristic = "0000ffe2-0000-1000-8000-00805f9b34fb";

    public static final String BLE_SPP_Service_t = BLE_SPP_Service;
    public static final String BLE_SPP_Notify_Characteristic_t = "0000ffe4-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SPP_Write_Characteristic_t = "0000ffe3-0000-1000-8000-00805f9b34fb";
}
