package com.fenlerix.blecontrol.ble;

import android.bluetooth.le.ScanSettings;

/**
 * How EasyBLE scans: the LE scan settings, how long a scan runs, and which devices it reports.
 */
public class ScanConfiguration {
    ScanSettings scanSettings = new ScanSettings.Builder().build();
    int scanPeriodMillis = 10000;
    boolean acceptSysConnectedDevice;
    boolean onlyAcceptBleDevice;

    public ScanConfiguration setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
        return this;
    }

    /** The scan stops by itself after this many milliseconds. */
    public ScanConfiguration setScanPeriodMillis(int scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        return this;
    }

    /** Also report the devices the system has connected already (isConnectedBySys true). */
    public ScanConfiguration setAcceptSysConnectedDevice(boolean acceptSysConnectedDevice) {
        this.acceptSysConnectedDevice = acceptSysConnectedDevice;
        return this;
    }

    /** Drop devices known to be classic-only. */
    public ScanConfiguration setOnlyAcceptBleDevice(boolean onlyAcceptBleDevice) {
        this.onlyAcceptBleDevice = onlyAcceptBleDevice;
        return this;
    }
}
