package com.fenlerix.blecontrol.ble.callback;

import com.fenlerix.blecontrol.ble.Device;

/**
 * Scan events, delivered on the main thread. Error codes: 0 no location permission,
 * 1 location service off, 2 scan failed.
 */
public interface ScanListener {
    void onScanStart();

    void onScanStop();

    /** isConnectedBySys: the system already had the device connected when the scan started. */
    void onScanResult(Device device, boolean isConnectedBySys);

    void onScanError(int errorCode, String errorMsg);
}
