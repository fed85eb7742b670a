/*
 * One Connection per device address, created by EasyBLE. connect starts a try with connectGatt;
 * the link callback starts service discovery; a successful discovery stops the connect timeout and
 * marks the link SERVICE_DISCOVERED. Requests wait in a FIFO queue: next() takes one, either
 * writes the 0x2902 descriptor or sends the value in packages, and each answer leads through
 * onWritten, packageDone and finish to the next request. All state changes go to the shared Device
 * and on to EasyBLE's observers. closeGatt is the one reset point for the gatt, the queue and all
 * timers.
 */
package com.fenlerix.blecontrol.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenlerix.blecontrol.view.ThreadUtil;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

/**
 * A GATT link to one device: connects (with a timeout and retries), discovers the services, and
 * runs its requests one at a time, in order. All its work runs on the main thread; the gatt
 * callbacks are posted there and those of a closed gatt are ignored.
 */
public class Connection {
    /**
     * Client Characteristic Configuration descriptor. In its first byte, bit 0 enables
     * notifications and bit 1 enables indications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final EasyBLE ble;
    private final BluetoothDevice bluetoothDevice;
    private final Device device;
    /**
     * Main-thread handler for every timer and every posted gatt callback; closeGatt empties it in
     * one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Deque<Request> queue = new ArrayDeque<>();
    private ConnectionConfiguration config;
    /**
     * Only written on the main thread; volatile so getGatt and the property checks see the latest
     * value from other threads.
     */
    private volatile BluetoothGatt gatt;
    /**
     * ATT MTU. 23 is the default before any exchange, so packages default to 23 - 3 = 20 bytes
     * until onMtuChanged raises it.
     */
    private volatile int mtu = 23;
    private boolean released;
    private int tries;                           // failed tries of this connect
    private Request current;                     // running, or done and waiting out its delay
    private BluetoothGattCharacteristic target;  // current's characteristic
    private boolean awaiting;                    // current waits for a gatt answer
    private int offset;                          // bytes of the current write sent so far

    /**
     * The Runnables are kept as fields so removeCallbacks can remove exactly these instances.
     */
    private final Runnable connectTimeout = this::tryFailed;
    private final Runnable requestTimeout = () -> drop("request timeout");
    private final Runnable nextRequest = this::next;
    private final Runnable nextPackage = this::writePackage;

    Connection(EasyBLE ble, BluetoothDevice bluetoothDevice, Device device) {
        this.ble = ble;
        this.bluetoothDevice = bluetoothDevice;
        this.device = device;
    }

    /** Null until the first try has started, and again once closed. */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getMtu() {
        return mtu;
    }

    /** Whether the discovered characteristic has this BluetoothGattCharacteristic.PROPERTY_*. */
    public boolean hasProperty(UUID service, UUID characteristic, int property) {
        BluetoothGattCharacteristic ch = characteristic(service, characteristic);
        // Masks the property bits. For example, PROPERTY_WRITE on a WRITE|NOTIFY characteristic is
        // true. It is false without a gatt, service or characteristic.
        return ch != null && (ch.getProperties() & property) != 0;
    }

    /** Read from the characteristic's client configuration descriptor (0x2902). */
    public boolean isNotificationOrIndicationEnabled(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic ch = characteristic(service, characteristic);
        BluetoothGattDescriptor d = ch == null ? null : ch.getDescriptor(CCCD);
        byte[] v = d == null ? null : d.getValue();
        // Reads the locally stored descriptor value, which onWritten sets after a confirmed write.
        // 0x01 (notify) or 0x02 (indicate) gives true, and 0x00 gives false.
        return v != null && v.length > 0 && (v[0] & 0x03) != 0;
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        // gatt is read once, so a closeGatt on the main thread cannot null it between the check
        // and the use.
        BluetoothGatt g = gatt;
        BluetoothGattService s = g == null ? null : g.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    // ---- link

    void connect(ConnectionConfiguration config) {
        ThreadUtil.runOnUIThread(() -> {
            // A connect while connecting or connected is ignored, its config included. Only a
            // DISCONNECTED link starts over, with tries at 0 and the new config.
            if (!released && device.getConnectionState() == ConnectionState.DISCONNECTED) {
                this.config = config;
                tries = 0;
                startTry();
            }
        });
    }

    private void startTry() {
        ble.log("connect " + device.getAddress() + ", try " + (tries + 1));
        // Each try opens a new gatt, which starts at the default MTU.
        mtu = 23;
        // From API 23 the LE transport is requested explicitly. autoConnect false makes a direct
        // connection attempt.
        gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? bluetoothDevice.connectGatt(ble.application, false, callback, BluetoothDevice.TRANSPORT_LE)
                : bluetoothDevice.connectGatt(ble.application, false, callback);
        // no services within the timeout (also when connectGatt gave no gatt): the try failed
        handler.postDelayed(connectTimeout, config.connectTimeoutMillis);
        setState(ConnectionState.CONNECTING);
    }

    private void tryFailed() {
        closeGatt();
        // With tryReconnectMaxTimes 2: the first failure has tries 0 < 2 and retries, the second
        // has 1 < 2 and retries, and the third has 2 < 2, so it ends DISCONNECTED after three
        // tries.
        if (tries++ < config.tryReconnectMaxTimes) {
            startTry();
        } else {
            setState(ConnectionState.DISCONNECTED);
        }
    }

    private void onLinkChanged(int newState) {
        ConnectionState state = device.getConnectionState();
        // A connected report counts only while CONNECTING. discoverServices returning false counts
        // as a failed try.
        if (newState == BluetoothProfile.STATE_CONNECTED && state == ConnectionState.CONNECTING) {
            if (gatt.discoverServices()) {
                setState(ConnectionState.SERVICE_DISCOVERING);
            } else {
                tryFailed();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A drop before discovery finished (CONNECTING or SERVICE_DISCOVERING) is a failed try
            // and is retried within the limit. Only a drop after SERVICE_DISCOVERED is a lost
            // link.
            if (state != ConnectionState.SERVICE_DISCOVERED) {
                tryFailed();
                return;
            }
            // an established link was lost
            closeGatt();
            setState(ConnectionState.DISCONNECTED);
            // Auto reconnect resets tries, so the lost link gets the full retry budget again. A
            // released connection stays closed.
            if (config.autoReconnect && !released) {
                tries = 0;
                startTry();
            }
        }
    }

    private void onServicesDiscovered(int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            tryFailed();
            return;
        }
        // This is the only place where a successful try cancels the connect timeout; failure paths
        // clear it through closeGatt.
        handler.removeCallbacks(connectTimeout);
        setState(ConnectionState.SERVICE_DISCOVERED);
    }

    /** Disconnects and closes for good (EasyBLE forgets it). */
    void release() {
        ThreadUtil.runOnUIThread(() -> {
            // released blocks later connect calls and auto reconnect for good.
            released = true;
            closeGatt();
            setState(ConnectionState.DISCONNECTED);
        });
    }

    /** Closes the gatt, drops the requests and every timer; the closed gatt's callbacks are ignored. */
    private void closeGatt() {
        BluetoothGatt g = gatt;
        // gatt is nulled first, so onMain drops every callback of the old gatt, whether already
        // queued or still to come.
        gatt = null;
        queue.clear();
        current = null;
        awaiting = false;
        // This also removes callbacks already posted, the delayed next request and both timeouts.
        // Queued requests are discarded, not replayed after a reconnect.
        handler.removeCallbacksAndMessages(null);
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    private void setState(ConnectionState state) {
        // Only real changes notify. For example, a retry goes CONNECTING to CONNECTING, so
        // observers see one CONNECTING for all tries and one DISCONNECTED at the end.
        if (device.getConnectionState() != state) {
            device.setConnectionState(state);
            ble.log(device.getAddress() + " " + state);
            ble.notifyObservers(o -> o.onConnectionStateChanged(device));
        }
    }

    // ---- requests

    void enqueue(Request request) {
        ThreadUtil.runOnUIThread(() -> {
            queue.add(request);
            // A non-null current means a request is running or waiting out its delay, so the new
            // one waits in line.
            if (current == null) {
                next();
            }
        });
    }

    private void next() {
        // On an empty queue current becomes null, so the next enqueue starts at once.
        current = queue.poll();
        offset = 0;
        awaiting = false;
        if (current == null) {
            return;
        }
        // Looked up on the current gatt. Before discovery or without a link it is null and the
        // request is dropped.
        target = characteristic(current.service, current.characteristic);
        if (target == null) {
            drop("no characteristic " + current.characteristic);
            return;
        }
        // Armed before the first write. writePackage re-arms it after each accepted package, so
        // the limit applies per package.
        handler.postDelayed(requestTimeout, config.requestTimeoutMillis);
        if (current.type == RequestType.SET_NOTIFICATION) {
            writeNotification();
        } else {
            writePackage();
        }
    }

    /** The current request is over; the next one starts after delayMillis. */
    private void finish(long delayMillis) {
        handler.removeCallbacks(requestTimeout);
        // Both timers are removed so a late timeout or a queued package cannot act on the
        // following request.
        handler.removeCallbacks(nextPackage);
        awaiting = false;
        // It is posted even with a delay of 0, so next() runs after the current callback has
        // returned.
        handler.postDelayed(nextRequest, delayMillis);
    }

    private void drop(String why) {
        ble.log("request dropped: " + why);
        // A dropped request still advances the queue at once, so one bad request does not stall
        // the rest.
        finish(0);
    }

    private void writeNotification() {
        BluetoothGattDescriptor d = target.getDescriptor(CCCD);
        // setCharacteristicNotification only routes incoming values to this client; the device
        // itself is switched by the descriptor write below. Without a 0x2902 descriptor the
        // request is dropped.
        if (d == null || !gatt.setCharacteristicNotification(target, current.enable)) {
            drop("notification not allowed");
            return;
        }
        byte[] value = cccdValue(current.enable);
        // From API 33 the value is passed in and a status code comes back. Before that the value
        // must be set on the descriptor first, and a boolean comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            awaiting = gatt.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS;
        } else {
            d.setValue(value);
            awaiting = gatt.writeDescriptor(d);
        }
        // When the write was not accepted no onDescriptorWrite will come, so the request is
        // dropped rather than left to the timeout.
        if (!awaiting) {
            drop("descriptor write failed");
        }
    }

    /** 0x2902's value: notifications, or indications when the characteristic only indicates. */
    private byte[] cccdValue(boolean enable) {
        if (!enable) {
            return BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        }
        // A characteristic with only PROPERTY_INDICATE gets ENABLE_INDICATION_VALUE. One with
        // NOTIFY, alone or together with INDICATE, gets notifications.
        return (target.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
    }

    /** Writes the next package of the current write request. */
    private void writePackage() {
        WriteOptions o = current.options;
        // Example: a 50-byte value with packageSize 0 and MTU 23 goes out as bytes 0-20, 20-40 and
        // 40-50. A packageSize of 8 would give 7 packages.
        int end = Math.min(current.value.length, offset + (o.packageSize > 0 ? o.packageSize : mtu - 3));
        byte[] pkg = Arrays.copyOfRange(current.value, offset, end);
        boolean ok;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int status = gatt.writeCharacteristic(target, pkg, o.writeType);
            if (status == BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY) {
                // the stack still sends the last package: again shortly (the timeout bounds this)
                handler.postDelayed(nextPackage, 5);
                return;
            }
            ok = status == BluetoothStatusCodes.SUCCESS;
        } else {
            target.setWriteType(o.writeType);
            target.setValue(pkg);
            ok = gatt.writeCharacteristic(target);
        }
        if (!ok) {
            drop("write failed");
            return;
        }
        // offset advances only after the stack has accepted the package, so a busy retry resends
        // the same bytes.
        offset = end;
        handler.removeCallbacks(requestTimeout);
        handler.postDelayed(requestTimeout, config.requestTimeoutMillis);
        // With waitWriteResult the next package waits for onCharacteristicWrite; without it, the
        // next step is scheduled straight away.
        awaiting = o.waitWriteResult;
        if (!awaiting) {
            packageDone();
        }
    }

    private void packageDone() {
        // After the last package offset equals the length, and the request ends after
        // requestWriteDelayMillis. Otherwise the next package follows after
        // packageWriteDelayMillis.
        if (offset < current.value.length) {
            handler.postDelayed(nextPackage, current.options.packageWriteDelayMillis);
        } else {
            finish(current.options.requestWriteDelayMillis);
        }
    }

    /** The answer to a descriptor write (isDescriptor) or a characteristic write. */
    private void onWritten(BluetoothGattCharacteristic ch, boolean isDescriptor, int status) {
        // current is captured because the observer call posted below may run after next() has
        // replaced it.
        Request r = current;
        // Ignores stale answers: nothing awaited (for example after a timeout drop or a write that
        // did not wait), a different characteristic object, or a descriptor answer to a write
        // request and the other way round.
        if (!awaiting || ch != target || isDescriptor != (r.type == RequestType.SET_NOTIFICATION)) {
            return;
        }
        awaiting = false;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            drop("write answered " + status);
        } else if (isDescriptor) {
            // kept on the descriptor for isNotificationOrIndicationEnabled
            target.getDescriptor(CCCD).setValue(cccdValue(r.enable));
            finish(0);
            // Observers are told only once the device has confirmed the write, and receive the
            // state it now has.
            ble.notifyObservers(o -> o.onNotificationChanged(r, r.enable));
        } else {
            packageDone();
        }
    }

    // ---- gatt callbacks: posted to the main thread, dropped when their gatt is no longer ours

    private void onMain(BluetoothGatt g, Runnable r) {
        handler.post(() -> {
            // The identity check also drops callbacks of a gatt that was closed after the post but
            // before this ran.
            if (g == gatt) {
                r.run();
            }
        });
    }

    /**
     * One callback object serves every gatt this connection opens, which is why onMain compares
     * identities.
     */
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The status is not used; only newState drives the link state.
            onMain(g, () -> onLinkChanged(newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onMain(g, () -> Connection.this.onServicesDiscovered(status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            // A failed MTU exchange leaves the MTU unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onMain(g, () -> mtu = newMtu);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Descriptor answers are matched to the request through their characteristic.
            onMain(g, () -> onWritten(d.getCharacteristic(), true, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onMain(g, () -> onWritten(ch, false, status));
        }

        // Before API 33 the stack calls this form, from 33 on the 3-argument one; neither calls
        // the other here, so a value arrives once.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            // The value is copied and the service UUID read on the binder thread, before posting,
            // because the characteristic's stored value can change before the main thread runs. A
            // null value becomes an empty array.
            byte[] v = value == null ? new byte[0] : value.clone();
            UUID service = ch.getService().getUuid();
            // Incoming values go straight to observers and not through the request queue, so they
            // arrive while requests are waiting.
            onMain(g, () -> ble.notifyObservers(o -> o.onCharacteristicChanged(device, service, ch.getUuid(), v)));
        }
    };
}
