/*
 * Stand-in for the BLE light controller (a device: not rebuilt, a plain stand-in). It lives at the
 * android.bluetooth level under Robolectric's shadows: it advertises to the phone's LE scans, answers
 * connectGatt with one SPP-style service (the plain or the "_t" pair of characteristics), reads the text
 * frames the app writes and answers by notification from the state those frames set (see DEVICE.md).
 */
package com.fenlerix.blecontrol.standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenlerix.blecontrol.ble.BleSppGattAttributes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInLight {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A frame ends with these four characters (the app writes a backslash, r, a backslash, n). */
    private static final String END = "\\r\\n";

    /** The lights switched on, all for one test's adapter (Robolectric makes a new one per test). */
    private static final List<StandInLight> ON = new ArrayList<>();
    private static BluetoothAdapter onAdapter;

    private final String address;
    private final boolean tSet;
    private final List<Link> links = new ArrayList<>();
    private int count = 3;
    private int start = 1;
    private final int[] levels = new int[5];
    private String color;

    public static StandInLight switchOn(String name, String address, boolean tSet) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != onAdapter) {
            ON.clear();
            onAdapter = adapter;
        }
        StandInLight light = new StandInLight(adapter, name, address, tSet);
        ON.add(light);
        return light;
    }

    /** Switches the phone's Bluetooth: STATE_ON (12) or STATE_OFF (10), broadcast as Android does. */
    public static void setBluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int before = adapter.getState();
        int after = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        if (!on && adapter == onAdapter) {
            // The radio going down drops every link, before the adapter reports STATE_OFF.
            for (StandInLight light : ON) {
                for (Link link : light.links) {
                    if (link.shadow.isConnected()) {
                        link.shadow.notifyDisconnection(light.address);
                    }
                }
            }
        }
        shadowOf(adapter).setState(after);
        if (before != after) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, after)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StandInLight(BluetoothAdapter adapter, String name, String address, boolean tSet) {
        this.address = address;
        this.tSet = tSet;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (name != null) {
            shadowOf(device).setName(name);
        }
        shadowOf(device).setGattConnectionInterceptor(gatt -> links.add(new Link(gatt)));

        // Advertising data: flags (LE general discoverable, no BR/EDR), then the complete local name.
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (name != null) {
            byte[] n = name.getBytes(UTF_8);
            adv.write(n.length + 1);
            adv.write(0x09);
            adv.write(n, 0, n.length);
        }
        ScanResult result = new ScanResult(device, 0x13, BluetoothDevice.PHY_LE_1M, ScanResult.PHY_UNUSED,
                ScanResult.SID_NOT_PRESENT, ScanResult.TX_POWER_NOT_PRESENT, -60,
                ScanResult.PERIODIC_INTERVAL_NOT_PRESENT, ScanRecord.parseFromBytes(adv.toByteArray()),
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Scans started later get it inside startScan; scans running now get it on the main looper.
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            List<ScanFilter> filters = scan.scanFilters(); // a scan without filters shows up here as []
            if (callback != null && (filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                post(() -> {
                    if (scanner.getScanCallbacks().contains(callback)) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                });
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public int getCount() {
        return count;
    }

    public int getStart() {
        return start;
    }

    /** Levels last set, in frame order (red, green, blue, yellow, white), 0-255. */
    public int[] getLevels() {
        return levels.clone();
    }

    public String getColor() {
        return color;
    }

    /** Acts on one frame (without its end marker) and gives the answer to notify, or null. */
    private String obey(String frame) {
        if (frame.equals("CMD_intoSet")) {
            return "INTO:" + count + "," + start + ",ACK OK";
        } else if (frame.startsWith("CMD_set:")) {
            String[] p = frame.substring(8).split(",");
            int newCount = Integer.parseInt(p[0].trim());
            start = Integer.parseInt(p[1].trim());
            count = newCount;
            return "SETS:" + count + "," + start + ",ACK:OK" + END;
        } else if (frame.startsWith(":")) {
            // ":<n>,<RR>,<GG>,<BB>[,<YY>[,<WW>]]", levels in hex.
            String[] p = frame.substring(1).split(",");
            for (int i = 1; i < p.length && i <= levels.length; i++) {
                levels[i - 1] = Integer.parseInt(p[i].trim(), 16);
            }
        } else if (frame.startsWith("=")) {
            color = frame.substring(1);
        }
        return null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * One connection: takes the gatt's callbacks, answers writes, passes on to the app every callback the
     * shadow gatt gives at SDK 35 (the public ones; reads come through their value-carrying overloads).
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        final BluetoothGattCharacteristic write;
        /** Bytes received and not yet ended by END, one char per byte. */
        final StringBuilder received = new StringBuilder();
        /** Whether the app turned notifications on in the notify characteristic's 0x2902. */
        boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = new BluetoothGattCharacteristic(UUID.fromString(tSet ? BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t
                    : BleSppGattAttributes.BLE_SPP_Notify_Characteristic),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            write = new BluetoothGattCharacteristic(UUID.fromString(tSet ? BleSppGattAttributes.BLE_SPP_Write_Characteristic_t
                    : BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(notify);
            service.addCharacteristic(write);
            shadow.setGattCallback(this);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            shadow.notifyConnection(address);
        }

        /** Callbacks reach the app later on the main looper, as from the stack; none after close(). */
        void toApp(Runnable r) {
            post(() -> {
                if (!shadow.isClosed()) {
                    r.run();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] bytes = shadow.getLatestWrittenBytes().clone();
            toApp(() -> app.onCharacteristicWrite(g, ch, status));
            if (ch != write) {
                return;
            }
            // A write may come in several packages: keep the bytes until a frame's end marker.
            received.append(new String(bytes, ISO_8859_1));
            int end;
            while ((end = received.indexOf(END)) >= 0) {
                String frame = new String(received.substring(0, end).getBytes(ISO_8859_1), UTF_8).trim();
                received.delete(0, end + END.length());
                String answer;
                try {
                    answer = obey(frame);
                } catch (RuntimeException e) {
                    answer = null; // a frame it cannot read is dropped, as the firmware would
                }
                if (answer != null && notifying && shadow.isConnected()) {
                    byte[] v = answer.getBytes(UTF_8);
                    toApp(() -> {
                        notify.setValue(v);
                        app.onCharacteristicChanged(gatt, notify, v);
                    });
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == notify && CCCD.equals(d.getUuid())) {
                byte[] v = d.getValue();
                notifying = v != null && v.length > 0 && (v[0] & 0x03) != 0;
            }
            toApp(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                received.setLength(0);
                notifying = false;
            }
            toApp(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            toApp(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] v, int status) {
            toApp(() -> app.onCharacteristicRead(g, ch, v, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) {
            toApp(() -> app.onDescriptorRead(g, d, status, v));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            toApp(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            toApp(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            toApp(() -> app.onReliableWriteCompleted(g, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            toApp(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            toApp(() -> app.onPhyRead(g, txPhy, rxPhy, status));
        }
    }
}
