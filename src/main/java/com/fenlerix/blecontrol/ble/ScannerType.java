package com.fenlerix.blecontrol.ble;

/**
 * How EasyBLE scans. Only the LE scanner (BluetoothLeScanner) is supported.
 */
public enum ScannerType {
    LE
}
