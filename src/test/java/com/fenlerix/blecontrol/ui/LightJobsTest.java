/*
 * Robolectric tests that drive MainActivity, DevicesActivity and EditorActivity against
 * StandInLight devices registered on the shadow Bluetooth adapter, then check both the screens and
 * the state each light kept from the frames it received (count, start, levels, colour). Before
 * each test, lightsOn grants permissions, turns Bluetooth on and switches on three lights. Most
 * tests first write DevicesBean records through RecordsUtils, because the device and editor
 * screens start from stored records. They then open a screen, click, and let the main looper run
 * with settle, or poll background work with await, before asserting.
 */
package com.fenlerix.blecontrol.ui;

import static com.fenlerix.blecontrol.ui.AccountJobsTest.idle;
import static com.fenlerix.blecontrol.ui.AccountJobsTest.nextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.adapter.DevicesAdapter;
import com.fenlerix.blecontrol.base.BaseViewHolder;
import com.fenlerix.blecontrol.bean.DevicesBean;
import com.fenlerix.blecontrol.ble.EasyBLE;
import com.fenlerix.blecontrol.db.RecordsUtils;
import com.fenlerix.blecontrol.standin.StandInLight;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Scan, the device list, auto configuration, colour and the editor, with stand-in lights. */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest {
    /**
     * Permissions are granted on this application's shadow, and every RecordsUtils here reads and
     * writes records through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInLight plain;
    /**
     * Built with tSet true, so each connection to it offers the "_t" pair of write and notify
     * characteristics.
     */
    private StandInLight tLight;

    @Before
    public void lightsOn() {
        // With all four granted before any screen starts, a permission check finds none missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        StandInLight.setBluetooth(true);
        plain = StandInLight.switchOn("LIGHT-01", "A4:C1:38:5E:00:01", false);
        tLight = StandInLight.switchOn("LIGHT-02", "A4:C1:38:5E:00:02", true);
        // This third light advertises no name, and scanFindsNamedLightsOnceAndAddsThePickedOne
        // expects only the two named lights to be listed.
        StandInLight.switchOn(null, "A4:C1:38:5E:00:03", false);
    }

    /** Lets posted work, GATT answers and short delays run (one virtual second). */
    private static void settle() {
        // 40 steps of 25 ms give the one virtual second.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** Waits for work the screens do on a background thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Background threads run in real time, not on the paused main looper, so this really
        // sleeps: at most 200 rounds of 10 ms, about two seconds. The final assert makes a timeout
        // fail the test here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> texts(RecyclerView list, int id) {
        // Settles first so the rows reflect adapter updates that are still posted; only attached
        // children are read, in layout order.
        settle();
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> sorted(List<String> texts) {
        // Lets the name lists be compared whatever order the scan results arrived in.
        return texts.stream().sorted().collect(Collectors.toList());
    }

    private static Button button(View view, String text) {
        // Depth-first search for the first Button whose text matches exactly; a caller gets null
        // when none does.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // For a view that is not a ViewGroup the condition fails at once, so a leaf ends the
        // search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private DevicesBean store(StandInLight light, String name) {
        // Only the name and address are set, so the record starts with no light ids.
        DevicesBean bean = new DevicesBean();
        bean.setName(name);
        bean.setAddress(light.getAddress());
        new RecordsUtils(app).insertRecords(bean);
        return bean;
    }

    private ActivityController<DevicesActivity> openDevices(int rows) throws InterruptedException {
        ActivityController<DevicesActivity> screen = Robolectric.buildActivity(DevicesActivity.class).setup();
        // The screen fills its list off the main thread, so this waits until the adapter holds as
        // many rows as there are stored records.
        await(() -> screen.get().recyclerView.getAdapter().getItemCount() == rows);
        settle();
        return screen;
    }

    /** A click, then what it sets going (ButterKnife's listeners take one click per frame). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static void clickInDialog(int id) {
        // Acts on the dialog the previous click opened, the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    private String light(String address) {
        // With one record per address this is that record's ids, for example 1,2,3.
        return new RecordsUtils(app).queryDevices().stream().filter(b -> b.getAddress().equals(address))
                .map(DevicesBean::getLight).collect(Collectors.joining());
    }

    @Test
    public void scanFindsNamedLightsOnceAndAddsThePickedOne() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is already filled by the scan the screen starts on opening, without the unnamed
        // light.
        assertEquals(List.of("LIGHT-01", "LIGHT-02"), sorted(texts(main.recyclerView, R.id.tv_device_name)));
        click(main, R.id.tv_search);
        List<String> found = texts(main.recyclerView, R.id.tv_device_name);
        // A second scan still lists each name once.
        assertEquals(List.of("LIGHT-01", "LIGHT-02"), sorted(found));

        // The row is found by name because the order of rows is not fixed.
        main.recyclerView.getChildAt(found.indexOf("LIGHT-02")).performClick();
        settle();
        button(main.topBar, "添加").performClick();
        // Adding finishes off the main thread, so this polls until the next screen is started.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(DevicesActivity.class, nextScreen(main));
        List<DevicesBean> stored = new RecordsUtils(app).queryDevices();
        assertEquals(1, stored.size());
        assertEquals(tLight.getAddress(), stored.get(0).getAddress());
    }

    @Test
    public void autoConfigurationGivesEachLightItsIds() throws InterruptedException {
        store(plain, "LIGHT-01");
        store(tLight, "LIGHT-02");
        ActivityController<DevicesActivity> screen = openDevices(2);
        DevicesActivity devices = screen.get();
        click(devices, R.id.tv_switch);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.tv_deploy).getVisibility());
        // Deploying opens the channel dialog; each choice configures the next light. Three
        // channels give the first light ids 1 to 3, and four channels continue the numbering at 4,
        // so the second light gets start 4.
        click(devices, R.id.tv_deploy);
        clickInDialog(R.id.tv_channels_1);
        assertEquals("1,2,3", light(plain.getAddress()));
        assertEquals(3, plain.getCount());
        clickInDialog(R.id.tv_channels_2);
        assertEquals("4,5,6,7", light(tLight.getAddress()));
        assertEquals(4, tLight.getCount());
        assertEquals(4, tLight.getStart());
        assertEquals(List.of("1,2,3", "4,5,6,7"), texts(devices.recyclerView, R.id.tv_address));
        assertEquals(List.of("NG", "OK"), texts(devices.recyclerView, R.id.tv_tip));

        // A row bound to a configured light, then reused for one with no ids, shows it unconfigured.
        DevicesAdapter adapter = (DevicesAdapter) devices.recyclerView.getAdapter();
        // Binds a fresh row to the configured second light, then rebinds the same holder after the
        // list is replaced by one bean with no ids.
        BaseViewHolder row = adapter.onCreateViewHolder(devices.recyclerView, 0);
        adapter.onBindViewHolder(row, 1);
        adapter.refreshAdapter(List.of(new DevicesBean()));
        adapter.onBindViewHolder(row, 0);
        assertEquals("未配置", ((TextView) row.getView(R.id.tv_tip)).getText().toString());

        // Leaving the screen keeps the lights and their ids, no longer connected.
        screen.pause().stop().destroy();
        List<DevicesBean> stored = new RecordsUtils(app).queryDevices();
        assertEquals(List.of("1,2,3", "4,5,6,7"), stored.stream().map(DevicesBean::getLight).collect(Collectors.toList()));
        assertFalse(stored.get(1).getIsConn());
    }

    @Test
    public void longPressSendsTheChosenColour() throws InterruptedException {
        store(plain, "LIGHT-01");
        DevicesActivity devices = openDevices(1).get();
        // A long press on a row opens the colour dialog.
        devices.recyclerView.getChildAt(0).performLongClick();
        settle();
        clickInDialog(R.id.tv_color_2);
        // The light keeps whatever follows the '=' of the colour frame it received.
        assertEquals("00FF00", plain.getColor());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private ActivityController<EditorActivity> openEditor(DevicesBean bean) {
        // The bean reaches the editor as the "DevicesBean" extra; settle then lets it connect and
        // receive the light's first answer.
        Intent intent = new Intent(app, EditorActivity.class).putExtra("DevicesBean", bean);
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        settle();
        return editor;
    }

    @Test
    public void editorReadsAndSetsCountAndStartAndSendsLevels() {
        DevicesBean bean = store(tLight, "LIGHT-02");
        ActivityController<EditorActivity> screen = openEditor(bean);
        EditorActivity editor = screen.get();
        // The light starts with count 3 and start 1, so its answer to CMD_intoSet gives the ids
        // 1,2,3.
        assertEquals("1,2,3", editor.etAddress.getText().toString());
        assertEquals(View.VISIBLE, editor.tvOk.getVisibility());
        // Answers shorter than the usual frame are read as well.
        editor.onCharacteristicChanged(null, null, null, "ACK:OK".getBytes());
        editor.onCharacteristicChanged(null, null, null, "ACKOK3,1".getBytes());
        assertEquals("1,2,3", light(tLight.getAddress()));

        click(editor, R.id.tv_channels_2);
        // Choosing four channels and confirming sends CMD_set; the light keeps start 1, and the
        // SETS answer leads to ids 1,2,3,4 and the yellow row.
        click(editor, R.id.tv_determine);
        assertEquals(4, tLight.getCount());
        assertEquals(1, tLight.getStart());
        assertEquals(View.VISIBLE, editor.linearBot.getVisibility());
        assertEquals(View.VISIBLE, editor.relativeYellow.getVisibility());
        assertEquals("1,2,3,4", light(tLight.getAddress()));

        RangeSeekBar red = editor.seekRed;
        long now = SystemClock.uptimeMillis();
        // A touch at x equal to the width is clamped to fraction 1, so the level is round(1 × 255)
        // = 255.
        red.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, red.getWidth(), red.getHeight() / 2f, 0));
        red.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, red.getWidth(), red.getHeight() / 2f, 0));
        settle();
        assertEquals("255", editor.tvNumRed.getText().toString());
        // The light decodes the hex levels of the ':' frame; only red was moved, so the other four
        // stay 0.
        assertArrayEquals(new int[]{255, 0, 0, 0, 0}, tLight.getLevels());

        screen.pause().stop().destroy();
        // Reopened from the same bean, the editor shows the ids the record now holds, and four
        // channels show the yellow row but not the white one.
        EditorActivity again = openEditor(bean).get();
        assertEquals("1,2,3,4", again.etAddress.getText().toString());
        assertEquals(View.VISIBLE, again.relativeYellow.getVisibility());
        assertEquals(View.GONE, again.relativeWhite.getVisibility());
    }

    @Test
    public void bluetoothOffDropsTheLinks() {
        DevicesBean bean = store(plain, "LIGHT-01");
        EditorActivity editor = openEditor(bean).get();
        assertNotNull(EasyBLE.getInstance().getConnection(plain.getAddress()));
        // Switching off ends each open link before the STATE_OFF broadcast and then idles the main
        // looper.
        StandInLight.setBluetooth(false);
        settle();
        assertNull(EasyBLE.getInstance().getConnection(plain.getAddress()));
        assertEquals(View.GONE, editor.tvOk.getVisibility());
        // The stored record is marked disconnected as well.
        assertFalse(new RecordsUtils(app).queryDevices().get(0).getIsConn());
    }

    @Test
    public void mainScreenClosesWhenBluetoothIsNotTurnedOn() {
        StandInLight.setBluetooth(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With Bluetooth off, the main screen's first step is to ask for it to be enabled.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // Cancelling that request must finish the screen without starting another one.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenStopsAndRestartsScanningWithBluetooth() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(EasyBLE.getInstance().isScanning());
        // No settle is needed: setBluetooth idles the main looper after its broadcast, so scanning
        // has already stopped or restarted when the next line runs.
        StandInLight.setBluetooth(false);
        assertFalse(EasyBLE.getInstance().isScanning());
        StandInLight.setBluetooth(true);
        assertTrue(EasyBLE.getInstance().isScanning());
    }
}
