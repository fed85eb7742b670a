/*
 * The two kinds of GATT operation a Request can carry.
 */
package com.fenlerix.blecontrol.ble;

public enum RequestType {
    SET_NOTIFICATION,
    WRITE_CHARACTERISTIC
}
