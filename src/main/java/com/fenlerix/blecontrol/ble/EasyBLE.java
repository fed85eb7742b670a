/*
 * Process-wide BLE front end. It is built once through Builder, and initialize must succeed before
 * scanning or connecting does anything. Scans run from startScan to stopScan or the scan timer,
 * and each result passes through report to the scan listeners. connect keeps one Connection per
 * address, and Connections report state, notifications and descriptor results back through
 * notifyObservers. The adapter state receiver feeds the same observers.
 */
package com.fenlerix.blecontrol.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.wandersnail.commons.poster.ThreadMode;

import com.fenlerix.blecontrol.ble.callback.ScanListener;
import com.fenlerix.blecontrol.view.ThreadUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The app's BLE entry point on android.bluetooth: adapter state, LE scanning, connections by
 * address and the observers. Every observer and scan-listener call runs on the main thread.
 */
public class EasyBLE {
    private static final String TAG = "EasyBLE";
    /**
     * volatile so getInstance sees a build() made on another thread.
     */
    private static volatile EasyBLE instance;

    private final ScanConfiguration scanConfiguration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener add or remove itself during a callback without disturbing
     * the loop in progress.
     */
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    /**
     * A concurrent map because connect and getConnection may be called from any thread.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    /**
     * Kept as a field so removeCallbacks removes exactly the pending auto-stop.
     */
    private final Runnable stopScanRunnable = this::stopScan;
    /**
     * Package-visible because Connection passes it to connectGatt. It is null until initialize.
     */
    Application application;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private volatile boolean initialized;
    private volatile boolean logEnabled;
    private volatile boolean scanning;

    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives ERROR. Otherwise observers receive BluetoothAdapter STATE_*
            // values, for example STATE_TURNING_OFF and then STATE_OFF.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            notifyObservers(o -> o.onBluetoothAdapterStateChanged(state));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results are moved to the main thread, where report's scanning check and the
            // listeners run.
            ThreadUtil.runOnUIThread(() -> {
                ScanRecord record = result.getScanRecord();
                report(result.getDevice(), record == null ? null : record.getDeviceName(), false);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            ThreadUtil.runOnUIThread(() -> {
                // A failed start clears scanning and the stop timer so a later startScan can run.
                // Listeners get code 2 and no onScanStop.
                scanning = false;
                handler.removeCallbacks(stopScanRunnable);
                scanError(2, "扫描失败: " + errorCode);
            });
        }
    };

    private EasyBLE(Builder builder) {
        scanConfiguration = builder.scanConfiguration;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /** The instance the last build() made (BleApp builds it at start). */
    public static EasyBLE getInstance() {
        return instance;
    }

    public static class Builder {
        private ScanConfiguration scanConfiguration = new ScanConfiguration();

        public Builder setScanConfiguration(ScanConfiguration scanConfiguration) {
            this.scanConfiguration = scanConfiguration;
            return this;
        }

        /** Only ScannerType.LE exists. */
        public Builder setScannerType(ScannerType type) {
            return this;
        }

        /** Observers are plain interface calls here; there is no annotation lookup to switch. */
        public Builder setObserveAnnotationRequired(boolean required) {
            return this;
        }

        /** Observers are always called on the main thread (ThreadMode.MAIN, the only mode). */
        public Builder setMethodDefaultThreadMode(ThreadMode mode) {
            return this;
        }

        public EasyBLE build() {
            // Each build replaces the shared instance. Older instances still work for whoever
            // holds them, but getInstance no longer returns them.
            instance = new EasyBLE(this);
            return instance;
        }
    }

    /** Finds the adapter and listens for its state; does nothing on a device without Bluetooth. */
    public synchronized void initialize(Application application) {
        // Repeated calls after success do nothing. synchronized keeps two concurrent calls from
        // registering the receiver twice.
        if (initialized) {
            return;
        }
        this.application = application;
        bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // Without an adapter, initialized stays false: connect returns null, startScan returns
        // early, and a later call tries again.
        if (adapter == null) {
            return;
        }
        application.registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public boolean isBluetoothOn() {
        // False before a successful initialize.
        return adapter != null && adapter.isEnabled();
    }

    // ---- scanning

    public boolean isScanning() {
        return scanning;
    }

    public void addScanListener(ScanListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    /** Starts an LE scan that stops by itself after the configured period; errors go to the listeners. */
    public void startScan() {
        ThreadUtil.runOnUIThread(() -> {
            // A call while scanning neither restarts nor extends the current scan.
            if (!initialized || scanning) {
                return;
            }
            // Checks run in order with codes 0 (no location permission), 1 (location services off)
            // and 2 (no scanner). With the permission granted but location off, listeners get code
            // 1 and no onScanStart.
            if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                scanError(0, "缺少定位权限");
                return;
            }
            if (!isLocationEnabled()) {
                scanError(1, "位置服务未开启");
                return;
            }
            // getBluetoothLeScanner gives null while the adapter is off, so both cases end as code
            // 2.
            scanner = isBluetoothOn() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                scanError(2, "蓝牙未开启或不支持扫描");
                return;
            }
            // Set before the system-connected devices are reported, because report discards
            // everything while scanning is false.
            scanning = true;
            log("scan start");
            scanListeners.forEach(ScanListener::onScanStart);
            if (scanConfiguration.acceptSysConnectedDevice) {
                for (BluetoothDevice d : bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
                    // These come with isConnectedBySys true and no advertised name, so they show
                    // the name BluetoothDevice gives.
                    report(d, null, true);
                }
            }
            // null filters: report every device (an empty list would match nothing)
            scanner.startScan(null, scanConfiguration.scanSettings, scanCallback);
            // The scan stops by itself after scanPeriodMillis unless stopScan runs first.
            handler.postDelayed(stopScanRunnable, scanConfiguration.scanPeriodMillis);
        });
    }

    public void stopScan() {
        ThreadUtil.runOnUIThread(() -> {
            // A stop while idle does nothing, so an extra stop after a manual one is harmless.
            if (!scanning) {
                return;
            }
            scanning = false;
            handler.removeCallbacks(stopScanRunnable);
            // with the adapter off the platform scanner throws; the scan has ended anyway
            if (isBluetoothOn()) {
                scanner.stopScan(scanCallback);
            }
            log("scan stop");
            // Listeners hear onScanStop even when the adapter was already off.
            scanListeners.forEach(ScanListener::onScanStop);
        });
    }

    private boolean granted(String permission) {
        // Checked against the application context, so it needs initialize to have run.
        return ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // From API 28 this is one system switch; before that, either the GPS or the network
        // provider being on counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** One found device to the listeners; the device's own name wins over the advertised one. */
    private void report(BluetoothDevice d, String advertisedName, boolean isConnectedBySys) {
        // && binds tighter than ||. Results are dropped once scanning has stopped, and
        // classic-only devices are dropped when onlyAcceptBleDevice is set; dual-mode and unknown
        // types pass.
        if (!scanning || scanConfiguration.onlyAcceptBleDevice && d.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return;
        }
        String name = TextUtils.isEmpty(d.getName()) ? advertisedName : d.getName();
        // Each result is a new Device object, so a device seen many times must be matched by
        // address.
        Device device = new Device(name, d.getAddress());
        scanListeners.forEach(l -> l.onScanResult(device, isConnectedBySys));
    }

    private void scanError(int code, String msg) {
        log("scan error " + code + ": " + msg);
        scanListeners.forEach(l -> l.onScanError(code, msg));
    }

    // ---- connections

    /**
     * Connects to the device at this (upper-case) address. The connection is kept by address; one
     * that gave up connects again with the new configuration.
     */
    public Connection connect(String address, ConnectionConfiguration config) {
        // Null before a successful initialize.
        if (!initialized) {
            return null;
        }
        // The map is keyed by the address string exactly as given. getRemoteDevice throws
        // IllegalArgumentException for an invalid address, and then no entry is stored.
        Connection connection = connections.computeIfAbsent(address, a -> {
            BluetoothDevice d = adapter.getRemoteDevice(a);
            // The platform name may be null here.
            return new Connection(this, d, new Device(d.getName(), a));
        });
        // On an existing connection this does nothing unless it is DISCONNECTED; see
        // Connection.connect. A null config means the defaults: a 10 s connect timeout, a 3 s
        // request timeout, 2 retries and no auto reconnect.
        connection.connect(config != null ? config : new ConnectionConfiguration());
        return connection;
    }

    public Connection getConnection(String address) {
        // A null address returns null, because ConcurrentHashMap rejects null keys.
        return address == null ? null : connections.get(address);
    }

    /** Disconnects and closes every connection and forgets them; observers see DISCONNECTED. */
    public void disconnectAllConnections() {
        for (Connection connection : connections.values()) {
            // release runs through ThreadUtil.runOnUIThread, and its DISCONNECTED reaches
            // observers through notifyObservers.
            connection.release();
        }
        // Cleared at once, so the next connect to any address creates a new Connection with a new
        // Device.
        connections.clear();
    }

    // ---- observers

    public void registerObserver(EventObserver observer) {
        // Null and duplicate observers are ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public boolean isObserverRegistered(EventObserver observer) {
        return observers.contains(observer);
    }

    void notifyObservers(Consumer<EventObserver> call) {
        // Every observer call made by this class and by Connection goes through here, via
        // ThreadUtil.runOnUIThread.
        ThreadUtil.runOnUIThread(() -> observers.forEach(call));
    }
}
