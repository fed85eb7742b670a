/*
 * Runs the account screens in Robolectric and follows them the way the app links them: start-up
 * consent, login, registration, password change, avatar, cache clearing and logout. Each step
 * types into fields by view id, clicks, then drains the main looper so posted work finishes.
 * Outcomes are read from the next started activity's class, the latest toast or dialog, EasySP
 * values and the rows RecordsUtils returns. The same application object backs every helper, so
 * stored records and preferences written in a step are seen by the screens opened after it.
 */
package com.fenlerix.blecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.EasySP;
import com.fenlerix.blecontrol.base.FileUtils;
import com.fenlerix.blecontrol.base.commonutils.MoneyUtil;
import com.fenlerix.blecontrol.bean.DevicesBean;
import com.fenlerix.blecontrol.bean.PersonalBean;
import com.fenlerix.blecontrol.db.RecordsUtils;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Start, log in, register and the profile, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call sees the next start, or
     * null when none is left.
     */
    static Class<?> nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The idle lets work posted by the click handler finish before anything is checked.
        idle();
    }

    /**
     * Stores a user row directly, so login and profile screens have an account to find.
     */
    private void account(String name, String pws) {
        PersonalBean bean = new PersonalBean();
        bean.setName(name);
        bean.setPws(pws);
        new RecordsUtils(app).insertRecords(bean);
    }

    @Test
    public void firstLaunchShowsConsentAndAgreeGoesToLogin() {
        StartActivity start = open(StartActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.title);
        // The message is the five strings joined with nothing between them; the two links sit
        // inside it.
        assertEquals(app.getString(R.string.login_mess_s) + app.getString(R.string.register_agreement) + app.getString(R.string.register_yu)
                + app.getString(R.string.register_priv) + app.getString(R.string.login_mess_d), message.getText().toString());

        dialog.findViewById(R.id.positive).performClick();
        // Agreeing stores isLogin, which later launches use to skip the dialog.
        assertTrue(EasySP.init(app).getBoolean("isLogin"));
        assertEquals(LoginActivity.class, nextScreen(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void consentLinksOpenTheirTexts() {
        StartActivity start = open(StartActivity.class);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        String[] links = {app.getString(R.string.register_agreement), app.getString(R.string.register_priv)};
        int[] titles = {R.string.agreement_title, R.string.privacy_title};
        int[] texts = {R.string.agreement_text, R.string.privacy_text};
        for (int i = 0; i < links.length; i++) {
            Spanned spanned = (Spanned) message.getText();
            int at = spanned.toString().indexOf(links[i]);
            // getSpans over the link text's first character picks the clickable span covering that
            // link; clicking it starts a screen with an intent.
            spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
            Intent intent = shadowOf(start).getNextStartedActivity();
            // The captured intent is replayed into AgreementActivity, which then shows the
            // matching title and text.
            AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
            assertEquals(app.getString(texts[i]), ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
            assertEquals(app.getString(titles[i]), page.topBar.getTitleView().getText().toString());
        }
    }

    @Test
    public void disagreeCloses() {
        StartActivity start = open(StartActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();
        assertTrue(start.isFinishing());
        // Declining stores nothing and opens no screen, so the next launch shows the dialog again.
        assertFalse(EasySP.init(app).getBoolean("isLogin"));
        assertNull(nextScreen(start));
    }

    @Test
    public void laterLaunchGoesOnAfterOneSecond() {
        EasySP.init(app).putBoolean("isLogin", true);
        StartActivity start = open(StartActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // The move to the next screen happens only after the fake clock reaches 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class, nextScreen(start));

        // A token of "1111" sends the launch to MainActivity instead of LoginActivity.
        EasySP.init(app).putString("token", "1111");
        start = open(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class, nextScreen(start));
    }

    @Test
    public void logIn() {
        account("lamp", "pw1");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, "lamp");
        type(login, R.id.et_pws, "pw1");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class, nextScreen(login));
        // A successful login stores token "1111" and keeps the account name under "phone".
        assertEquals("1111", EasySP.init(app).getString("token"));
        assertEquals("lamp", EasySP.init(app).getString("phone"));

        // The earlier login start was already consumed, so this finds the register start.
        click(login, R.id.tv_register);
        assertEquals(RegisterActivity.class, nextScreen(login));
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswords() {
        account("lamp", "pw1");
        LoginActivity login = open(LoginActivity.class);
        // Each row is account, password and the expected toast. The checks run in order: empty
        // account, then empty password, then a mismatch or unknown account.
        String[][] cases = {{"", "", "请输入账号"}, {"lamp", "", "请输入密码"}, {"lamp", "pw2", "账号或密码错误"}, {"nobody", "pw1", "账号或密码错误"},
                {"123", "123", "账号或密码错误"}};
        for (String[] c : cases) {
            type(login, R.id.et_account, c[0]);
            type(login, R.id.et_pws, c[1]);
            click(login, R.id.tv_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(nextScreen(login));
        }
        // The account "123" is refused as wrong, and no record for it exists.
        assertNull(new RecordsUtils(app).queryPersonal("123"));
    }

    @Test
    public void register() {
        RegisterActivity register = open(RegisterActivity.class);
        // Each row fills et_account, et_code and et_pws, then gives the expected toast. The toasts
        // show that et_code takes the password and et_pws the confirmation.
        String[][] cases = {{"", "", "", "请输入手机号"}, {"lamp", "", "", "请输入密码"}, {"lamp", "pw1", "", "请输入确认密码"},
                {"lamp", "pw1", "pw2", "密码与确认密码不同"}};
        for (String[] c : cases) {
            type(register, R.id.et_account, c[0]);
            type(register, R.id.et_code, c[1]);
            type(register, R.id.et_pws, c[2]);
            click(register, R.id.tv_register);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts stored a record.
        assertNull(new RecordsUtils(app).queryPersonal("lamp"));

        // The fields still hold "lamp" and "pw1", so only the confirmation needs to change.
        type(register, R.id.et_pws, "pw1");
        click(register, R.id.tv_register);
        assertTrue(register.isFinishing());
        assertEquals("pw1", new RecordsUtils(app).queryPersonal("lamp").getPws());

        RegisterActivity again = open(RegisterActivity.class);
        type(again, R.id.et_account, "lamp");
        type(again, R.id.et_code, "other");
        type(again, R.id.et_pws, "other");
        click(again, R.id.tv_register);
        // A second registration of the same account is refused, and the stored password stays
        // "pw1".
        assertEquals("账号注册失败", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("pw1", new RecordsUtils(app).queryPersonal("lamp").getPws());
    }

    @Test
    public void changeAvatarStoresThePickedImage() throws InterruptedException {
        account("lamp", "pw1");
        EasySP.init(app).putString("phone", "lamp");
        MeActivity me = open(MeActivity.class);
        // The first click asks for storage permission instead of opening the selector.
        click(me, R.id.img_mine);
        // The storage prompt left without an answer comes back with empty arrays: no selector.
        shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(nextScreen(me));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(me, R.id.img_mine);
        // Once the permission is granted, the same click opens PictureSelectorActivity.
        assertEquals(PictureSelectorActivity.class, nextScreen(me));

        LocalMedia media = new LocalMedia();
        media.setCutPath("/sdcard/crop/avatar.jpg");
        // The result listener is static in PictureSelectionConfig; the cropped path becomes the
        // stored url of the account named by "phone".
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        assertEquals("/sdcard/crop/avatar.jpg", new RecordsUtils(app).queryPersonal("lamp").getUrl());

        // A phone with no stored record: the picked image is not stored and nothing fails.
        EasySP.init(app).putString("phone", "nobody");
        MeActivity none = open(MeActivity.class);
        Thread.sleep(800); // the selector ignores a second start within 800 ms (of the real clock)
        click(none, R.id.img_mine);
        assertEquals(PictureSelectorActivity.class, nextScreen(none));
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        assertNull(new RecordsUtils(app).queryPersonal("nobody"));
    }

    @Test
    public void changePassword() {
        account("lamp", "pw1");
        EasySP.init(app).putString("phone", "lamp");
        ModifyActivity modify = open(ModifyActivity.class);
        // Each row fills old, new and confirmation fields, then gives the expected toast. The old
        // password is checked against the stored one before the two new entries are compared.
        String[][] cases = {{"", "", "", "请输入原密码"}, {"pw1", "", "", "请输入新密码"}, {"pw1", "pw2", "", "请再次输入新密码"},
                {"bad", "pw2", "pw2", "原密码输入错误"}, {"pw1", "pw2", "pw3", "密码与确认密码不同"}};
        for (String[] c : cases) {
            type(modify, R.id.et_pws_old, c[0]);
            type(modify, R.id.et_pws_new, c[1]);
            type(modify, R.id.et_pws_que, c[2]);
            click(modify, R.id.tv_modify);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(modify.isFinishing());

        // The fields still hold pw1 and pw2, so a confirmation of pw2 completes the change and
        // closes the screen.
        type(modify, R.id.et_pws_que, "pw2");
        click(modify, R.id.tv_modify);
        assertTrue(modify.isFinishing());

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, "lamp");
        type(login, R.id.et_pws, "pw1");
        click(login, R.id.tv_login);
        // Only the new password logs in afterwards.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pws, "pw2");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class, nextScreen(login));

        EasySP.init(app).putString("phone", "nobody");
        ModifyActivity none = open(ModifyActivity.class);
        type(none, R.id.et_pws_old, "pw1");
        type(none, R.id.et_pws_new, "pw2");
        type(none, R.id.et_pws_que, "pw2");
        click(none, R.id.tv_modify);
        // With no stored record for the phone, the change is refused as a wrong old password, and
        // the screen stays open.
        assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());
    }

    @Test
    public void clearCacheEmptiesGlidesDiskCache() throws Exception {
        Glide.tearDown(); // Glide is a static: an earlier test's application would keep its cache folder
        // Glide's default disk cache folder sits under the cache directory; one file is planted
        // there.
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache/old.0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        MeActivity me = open(MeActivity.class);
        click(me, R.id.relative_clear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定清除本地缓存？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        // The deletion may finish after the click returns, so the check polls for up to 100 × 20
        // ms = 2 s.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(cached.exists());
    }

    @Test
    public void aboutAndLogOut() {
        EasySP.init(app).putString("token", "1111");
        // MainActivity is opened first so the logout can be seen finishing it as well as
        // MeActivity.
        MainActivity main = open(MainActivity.class);
        MeActivity me = open(MeActivity.class);
        click(me, R.id.relative_about);
        assertEquals(AboutActivity.class, nextScreen(me));

        click(me, R.id.relative_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出当前账号？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        // Logging out stores an empty token instead of removing the key.
        assertEquals("", EasySP.init(app).getString("token"));
        assertTrue(main.isFinishing());
        assertTrue(me.isFinishing());
        assertEquals(LoginActivity.class, nextScreen(me));
    }

    @Test
    public void recordsRefuseDuplicatesAndUpdateDevices() {
        RecordsUtils records = new RecordsUtils(app);
        DevicesBean light = new DevicesBean();
        light.setName("LIGHT-01");
        light.setAddress("A4:C1:38:5E:00:01");
        assertTrue(records.insertRecords(light));
        // A second insert of the same device is refused and returns false.
        assertFalse(records.insertRecords(light));
        light.setLight("1,2,3");
        light.setIsConn(true);
        // Updating an existing device stores its light string and connected flag.
        assertTrue(records.updateRecords(light));
        List<DevicesBean> stored = records.queryDevices();
        assertEquals(1, stored.size());
        assertEquals("1,2,3", stored.get(0).getLight());
        assertTrue(stored.get(0).getIsConn());

        PersonalBean nobody = new PersonalBean();
        nobody.setName("nobody");
        // Updating a person with no stored record returns false.
        assertFalse(records.updateRecords(nobody));
    }

    @Test
    public void firstCommitHelpers() throws Exception {
        // Trailing zeros are dropped (3.0 gives "3"), and the third decimal is rounded (2.456
        // gives "2.46").
        assertEquals("3", MoneyUtil.MoneyFomatWithTwoPoint(3.0));
        assertEquals("2.46", MoneyUtil.MoneyFomatWithTwoPoint(2.456));

        FileUtils.saveFile("logs", "light.txt", "one");
        // A second save to the same file adds a line instead of overwriting, so the file reads
        // "one" then "two".
        FileUtils.saveFile("logs", "light.txt", "two");
        File file = new File(Environment.getExternalStorageDirectory(), "/Electrician/logs/light.txt");
        assertEquals(List.of("one", "two"), Files.readAllLines(file.toPath()));
    }
}
