package com.fenlerix.blecontrol.ble;

/**
 * States of a Connection, reported through EventObserver.onConnectionStateChanged. This layer
 * reconnects directly (CONNECTING); SCANNING_FOR_RECONNECTION is kept for the screens that name it.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    SCANNING_FOR_RECONNECTION,
    SERVICE_DISCOVERING,
    SERVICE_DISCOVERED
}
