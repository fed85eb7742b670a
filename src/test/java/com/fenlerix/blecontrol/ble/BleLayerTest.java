/*
 * Drives EasyBLE through Robolectric's Bluetooth shadows, with the test class registered as the
 * layer's event observer and as its scan listener. Every callback appends a short string to
 * events, and the assertions compare that list. After connecting, Peer takes the gatt callback's
 * place: it stamps each descriptor or characteristic write with milliseconds since t0 and can
 * withhold the answer the layer waits for. Time moves only when idle advances the main looper's
 * clock, so the timings in the write log are exact.
 */
package com.fenlerix.blecontrol.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.fenlerix.blecontrol.ble.callback.ScanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The BLE layer's rules, driven through Robolectric's Bluetooth shadows; the test observes and listens itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the layer alone, not BleApp
public class BleLayerTest implements EventObserver, ScanListener {
    /**
     * The UUIDs come from the layer's own attribute table, so the fake service matches what the
     * layer looks for.
     */
    private static final UUID SERVICE = UUID.fromString(BleSppGattAttributes.BLE_SPP_Service);
    private static final UUID NOTIFY = UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic);
    private static final UUID WRITE = UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic);

    private Application app;
    private BluetoothAdapter adapter;
    private EasyBLE ble;
    private final List<String> events = new ArrayList<>(); // what observer and listener saw
    private final List<String> writes = new ArrayList<>(); // what reached the gatt, ms after connecting
    private final Peer peer = new Peer();
    private long t0;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The 10000 ms scan period is what ends the scan at exactly 10000 ms. Accepting
        // system-connected devices makes the GATT-connected device appear in results, and BLE-only
        // filtering drops the classic device.
        ble = EasyBLE.getBuilder().setScanConfiguration(new ScanConfiguration().setScanPeriodMillis(10000)
                .setAcceptSysConnectedDevice(true).setOnlyAcceptBleDevice(true)).build();
        ble.initialize(app);
        // Registered before any connect, so the first CONNECTING state is already recorded.
        ble.registerObserver(this);
    }

    @Test
    public void requestsRunOneAtATimeAndWritesAreCutIntoPackages() {
        // With a 1000 ms request timeout, B's first package at 20 ms, whose answer never comes, is
        // abandoned at 1020 ms, and C goes out then.
        Connection c = connect("11:22:33:44:55:01", new ConnectionConfiguration().setRequestTimeoutMillis(1000));
        assertEquals(Arrays.asList("CONNECTING", "SERVICE_DISCOVERING", "SERVICE_DISCOVERED"), events);
        assertFalse(c.isNotificationOrIndicationEnabled(SERVICE, NOTIFY));

        RequestBuilderFactory factory = new RequestBuilderFactory();
        // Holds the descriptor write's answer, so every request queued after it has to wait.
        peer.hold = true;
        factory.getSetNotificationBuilder(SERVICE, NOTIFY, true).build().execute(c);
        // 45 bytes with a 20-byte package size split into 20, 20 and 5.
        WriteCharacteristicBuilder a = factory.getWriteCharacteristicBuilder(SERVICE, WRITE, bytes("A", 45));
        a.setWriteOptions(new WriteOptions.Builder().setPackageSize(20).setPackageWriteDelayMillis(5)
                .setRequestWriteDelayMillis(10).setWaitWriteResult(false)
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).build());
        // Without waiting for write results, the packages follow each other at the 5 ms package
        // delay: 0, 5 and 10 ms.
        a.build().execute(c);
        // 25 bytes go out as a first package of 20, and the remaining 5 wait for that package's
        // answer.
        factory.getWriteCharacteristicBuilder(SERVICE, WRITE, bytes("B", 25)).build().execute(c); // defaults: MTU - 3, wait
        factory.getWriteCharacteristicBuilder(SERVICE, WRITE, bytes("C", 3)).build().execute(c);
        // idle(0) runs everything already due without moving the clock, so only the descriptor
        // write has happened.
        idle(0);
        assertEquals(Arrays.asList("descriptor [1, 0] @0"), writes); // the writes wait for its answer

        // The answer is released while the clock is still at 0, which is why A's first package is
        // stamped @0.
        peer.answerHeld();
        assertTrue(c.isNotificationOrIndicationEnabled(SERVICE, NOTIFY));
        assertEquals("SET_NOTIFICATION true", events.get(3));
        // Advancing 10 ms lets all of A go out with answers. Setting hold afterwards catches the
        // answer to B's first package at 20 ms.
        idle(10);
        peer.hold = true;
        // 1500 ms takes the clock past the 1020 ms timeout, so C is written and the queue drains.
        idle(1500);
        assertEquals(Arrays.asList("descriptor [1, 0] @0",
                "20 A @0", "20 A @5", "5 A @10", // packages 5 ms apart
                "20 B @20",                      // 10 ms after the last package; the rest waits for the answer...
                "3 C @1020"), writes);           // ...which never comes: dropped after the request timeout

        // a notification from the device reaches the observers once
        BluetoothGatt gatt = c.getGatt();
        // Calls the layer's own callback directly, as the device would, without passing through
        // Peer.
        peer.app.onCharacteristicChanged(gatt, gatt.getService(SERVICE).getCharacteristic(NOTIFY), "ACK:OK".getBytes());
        idle(0);
        assertEquals("changed " + NOTIFY + " ACK:OK", events.get(4));
        // Five events: the three connection states, the notification change and this one change,
        // so the notification was delivered exactly once.
        assertEquals(5, events.size());

        // Disconnecting reports DISCONNECTED, closes the gatt and removes the connection from the
        // layer's lookup.
        ble.disconnectAllConnections();
        assertEquals("DISCONNECTED", events.get(5));
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(ble.getConnection("11:22:33:44:55:01"));
    }

    @Test
    public void connectTimesOutRetriesThenGivesUp() {
        String address = "11:22:33:44:55:03";
        // The shadow device records one gatt per connect attempt, so the list's size counts
        // attempts. Nothing ever calls notifyConnection, so no attempt succeeds.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts(); // never answers
        // A 4000 ms timeout with 2 retries allows three attempts in total: the first now, the
        // second at exactly 4000 ms and the third by 12000 ms.
        ble.connect(address, new ConnectionConfiguration().setConnectTimeoutMillis(4000).setTryReconnectMaxTimes(2));
        assertEquals(1, gatts.size());
        idle(3999);
        assertEquals(1, gatts.size());
        idle(1);
        assertEquals(2, gatts.size());
        // The timed-out gatt is closed before the retry opens a new one.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        idle(8000);
        assertEquals(3, gatts.size());
        // Retries add no new CONNECTING event; giving up produces a single DISCONNECTED.
        assertEquals(Arrays.asList("CONNECTING", "DISCONNECTED"), events);
        // A minute later there is still no fourth attempt, so the retry limit holds.
        idle(60000);
        assertEquals(3, gatts.size());
    }

    @Test
    public void scanReportsErrorsDevicesAndStops() {
        ble.addScanListener(this);
        // Only one "error" or "start" entry appears per event below, showing that the duplicate
        // listener was ignored.
        ble.addScanListener(this); // kept once
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Three refused starts in a row: no location permission, then location turned off, then
        // Bluetooth off. They are reported as errors 0, 1 and 2 in that order.
        ble.startScan();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(location).setLocationEnabled(false);
        ble.startScan();
        shadowOf(location).setLocationEnabled(true);
        shadowOf(adapter).setEnabled(false);
        ble.startScan();
        assertEquals(Arrays.asList("error 0", "error 1", "error 2"), events);
        assertFalse(ble.isScanning());

        shadowOf(adapter).setEnabled(true);
        events.clear();
        byte[] name = "灯二".getBytes(StandardCharsets.UTF_8);
        // Two advertising structures: flags (length 2, type 1, value 6), then the complete local
        // name (length name+1, type 9). The name is 6 UTF-8 bytes, so the record is 11 bytes.
        byte[] adv = new byte[5 + name.length]; // flags, then the complete local name
        System.arraycopy(new byte[]{2, 1, 6, (byte) (name.length + 1), 9}, 0, adv, 0, 5);
        System.arraycopy(name, 0, adv, 5, name.length);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Device 1 has a shadow name, no scan record and an unknown type, and it is still
        // reported.
        shadowOf(scanner).addScanResult(new ScanResult(device(1, "灯一", BluetoothDevice.DEVICE_TYPE_UNKNOWN), null, -50, 0));
        // Device 2 has no shadow name, so the name "灯二" must come from the advertising record.
        shadowOf(scanner).addScanResult(new ScanResult(device(2, null, BluetoothDevice.DEVICE_TYPE_LE), ScanRecord.parseFromBytes(adv), -60, 0));
        shadowOf(scanner).addScanResult(new ScanResult(device(3, "耳机", BluetoothDevice.DEVICE_TYPE_CLASSIC), null, -70, 0));
        // Device 4 is connected to GATT through the system, so the scan reports it at once with
        // isConnectedBySys true.
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).addDevice(BluetoothProfile.GATT,
                BluetoothProfile.STATE_CONNECTED, device(4, "已连", BluetoothDevice.DEVICE_TYPE_LE));
        ble.startScan();
        assertTrue(ble.isScanning());
        // The system-connected device comes right after start and before any scan result.
        assertEquals(Arrays.asList("start", "已连 AA:00:00:00:00:04 true"), events.subList(0, 2));
        assertEquals(4, events.size()); // the classic device is dropped
        // containsAll is used because the order of the two scan results is not fixed.
        assertTrue(events.containsAll(Arrays.asList("灯一 AA:00:00:00:00:01 false", "灯二 AA:00:00:00:00:02 false")));

        // 9999 ms is one short of the scan period, so the scan is still running.
        idle(9999);
        assertTrue(ble.isScanning());
        idle(1);
        assertFalse(ble.isScanning());
        assertEquals("stop", events.get(4));
        // Stopping also removes the scan from the shadow scanner.
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());

        ble.startScan();
        // The callback the restarted scan registered with the scanner; firing a failure on it
        // reaches the layer's error path.
        ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();
        callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        // An internal scan failure is reported as error 2, and scanning stops.
        assertEquals("error 2", events.get(events.size() - 1));
        assertFalse(ble.isScanning());
    }

    /** Connects to a device with the SPP service (notify with its 0x2902, write); then the peer steps in. */
    private Connection connect(String address, ConnectionConfiguration config) {
        // One primary service holding a notify characteristic with its client characteristic
        // configuration descriptor (0x2902) and a write characteristic that allows both write
        // types.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        Connection c = ble.connect(address, config);
        ShadowBluetoothGatt shadow = shadowOf(c.getGatt());
        shadow.addDiscoverableService(service);
        // Without this allowance, enabling notifications on the shadow gatt would not succeed.
        shadow.allowCharacteristicNotification(notify);
        // Reports the link as up. The idle(0) after it lets discovery finish, which produces
        // CONNECTING, SERVICE_DISCOVERING and SERVICE_DISCOVERED.
        shadow.notifyConnection(address);
        idle(0);
        // Peer is swapped in only after discovery, so it sees the writes and forwards each answer
        // to the layer's original callback.
        peer.app = shadow.getGattCallback();
        shadow.setGattCallback(peer);
        t0 = SystemClock.uptimeMillis();
        return c;
    }

    private BluetoothDevice device(int n, String name, int type) {
        // n fills the address's last hex digit, so only 1 to 9 produce the addresses used here.
        BluetoothDevice d = adapter.getRemoteDevice("AA:00:00:00:00:0" + n);
        shadowOf(d).setName(name);
        shadowOf(d).setType(type);
        return d;
    }

    private static byte[] bytes(String s, int count) {
        // With a one-letter ASCII string, count characters make exactly count bytes.
        return s.repeat(count).getBytes(StandardCharsets.UTF_8);
    }

    private static void idle(long millis) {
        // Advances the main looper's fake clock by millis and runs every task that comes due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Override
    public void onConnectionStateChanged(Device device) {
        // Connection states are logged by enum name, such as CONNECTING.
        events.add(device.getConnectionState().name());
    }

    @Override
    public void onNotificationChanged(Request request, boolean isEnabled) {
        events.add(request.getType() + " " + isEnabled);
    }

    @Override
    public void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
        // The value is decoded with the platform default charset; the values used here are ASCII.
        events.add("changed " + characteristic + " " + new String(value));
    }

    @Override
    public void onScanResult(Device device, boolean isConnectedBySys) {
        events.add(device.getName() + " " + device.getAddress() + " " + isConnectedBySys);
    }

    @Override public void onScanStart() { events.add("start"); }
    @Override public void onScanStop() { events.add("stop"); }
    @Override public void onScanError(int errorCode, String errorMsg) { events.add("error " + errorCode); }

    /** Sits between the gatt and the layer, as a device does: records each write, can hold its answer. */
    private class Peer extends BluetoothGattCallback {
        /**
         * The layer's original gatt callback, which receives each answer Peer lets through.
         */
        BluetoothGattCallback app;
        boolean hold;
        /**
         * Only the latest withheld answer is kept; if a second write is held, the first answer is
         * replaced.
         */
        Runnable held;

        /**
         * The write is logged with its time whether or not its answer is withheld.
         */
        void answer(String write, Runnable r) {
            writes.add(write + " @" + (SystemClock.uptimeMillis() - t0));
            held = r;
            if (!hold) {
                r.run();
            }
        }

        void answerHeld() {
            hold = false;
            // Runs the withheld answer, so it must only be called after a write was held; hold is
            // cleared first, so later writes are answered at once.
            held.run();
            // Lets the layer act on the answer before the caller checks state.
            idle(0);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            answer("descriptor " + Arrays.toString(d.getValue()), () -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] v = ch.getValue();
            // Logs the package length and its first byte as a character, such as "20 A".
            answer(v.length + " " + (char) v[0], () -> app.onCharacteristicWrite(g, ch, status));
        }
    }
}
