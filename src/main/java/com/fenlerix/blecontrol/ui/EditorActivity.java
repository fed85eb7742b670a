/*
 * An Android screen that connects to one BLE device passed in through the intent. It lets the user
 * pick 3, 4 or 5 light channels and a start address, then sends channel values and settings to the
 * device as text commands. initView opens the connection, and once services are discovered
 * setNotifi picks one of two service/characteristic pairs (recorded in isNew) and enables
 * notifications, after which onNotificationChanged sends an entry command. Device replies arrive
 * in onCharacteristicChanged, which updates channelCount, the address field and startValue, and
 * every outgoing command passes through sendData. Connection state and the address text are
 * written back to the DevicesBean record through RecordsUtils.
 */
package com.fenlerix.blecontrol.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.wandersnail.commons.util.ToastUtils;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.base.commonutils.KeyBordUtil;
import com.fenlerix.blecontrol.base.commonutils.ToastUitl;
import com.fenlerix.blecontrol.bean.DevicesBean;
import com.fenlerix.blecontrol.ble.BleSppGattAttributes;
import com.fenlerix.blecontrol.ble.Connection;
import com.fenlerix.blecontrol.ble.ConnectionConfiguration;
import com.fenlerix.blecontrol.ble.Device;
import com.fenlerix.blecontrol.ble.EasyBLE;
import com.fenlerix.blecontrol.ble.EventObserver;
import com.fenlerix.blecontrol.ble.Item;
import com.fenlerix.blecontrol.ble.Request;
import com.fenlerix.blecontrol.ble.RequestBuilderFactory;
import com.fenlerix.blecontrol.ble.RequestType;
import com.fenlerix.blecontrol.ble.WriteCharacteristicBuilder;
import com.fenlerix.blecontrol.ble.WriteOptions;
import com.fenlerix.blecontrol.ble.util.HexUtil;
import com.fenlerix.blecontrol.db.RecordsUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Receives connection, notification and data callbacks from EasyBLE as its EventObserver; it
 * registers in initView and unregisters in onDestroy.
 */
public class EditorActivity extends BaseActivity implements EventObserver {

    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.seek_red)
    RangeSeekBar seekRed;
    @BindView(R.id.seek_green)
    RangeSeekBar seekGreen;
    @BindView(R.id.seek_blue)
    RangeSeekBar seekBlue;
    @BindView(R.id.seek_yellow)
    RangeSeekBar seekYellow;
    @BindView(R.id.seek_white)
    RangeSeekBar seekWhite;
    @BindView(R.id.tv_num_red)
    TextView tvNumRed;
    @BindView(R.id.tv_num_green)
    TextView tvNumGreen;
    @BindView(R.id.tv_num_blue)
    TextView tvNumBlue;
    @BindView(R.id.tv_num_yellow)
    TextView tvNumYellow;
    @BindView(R.id.tv_num_white)
    TextView tvNumWhite;
    @BindView(R.id.tv_channels_1)
    TextView tvChannels1;
    @BindView(R.id.tv_channels_2)
    TextView tvChannels2;
    @BindView(R.id.tv_channels_3)
    TextView tvChannels3;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_determine)
    QMUIRoundButton tvDetermine;
    @BindView(R.id.relative_yellow)
    RelativeLayout relativeYellow;
    @BindView(R.id.relative_white)
    RelativeLayout relativeWhite;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.linear_bot)
    LinearLayout linearBot;

    /**
     * Number of active channels. Only 3, 4 and 5 are styled and produce full commands, but
     * initView may set any count taken from the saved address text.
     */
    private int channelCount = 3;
    /**
     * Start address for the confirm command. -1 means none has been parsed yet, and the confirm
     * button does nothing until setEtView stores a parsed value.
     */
    private int startValue = -1;
    /**
     * Connection created by connectBle; sendData looks it up by address when this is null.
     */
    private Connection connect;
    /**
     * Chooses which service and write characteristic every write uses: true for the
     * BLE_SPP_Service pair, false for the "_t" pair. Only setNotifi sets it, so writes before
     * notifications are set up use the "_t" pair.
     */
    private boolean isNew = false;
    private ConnectionConfiguration config;
    private DevicesBean bean; // 对象
    private RecordsUtils recordsUtils;
    /**
     * Time of the last throttled send, shared by all five seek bars, so dragging any bar also
     * limits sends from the others.
     */
    private long lastTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_editor_z;
    }

    /**
     * Builds the screen from the DevicesBean extra. It restores the saved address list, derives
     * channelCount from its comma-separated parts (for example "12,13,14,15" gives 4) and starts
     * connecting. The observer is registered before connectBle so connection callbacks for this
     * device reach this screen.
     */
    @Override
    public void initView() {

        recordsUtils = new RecordsUtils(this);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("配置设备").setTextColor(ContextCompat.getColor(this, R.color.white));
        topBar.addLeftImageButton(R.mipmap.icon_left_w, R.mipmap.icon_left_w).setOnClickListener(v -> {
            EditorActivity.this.finish();
        });
        bean = (DevicesBean) getIntent().getSerializableExtra("DevicesBean");
        config = new ConnectionConfiguration();
        // Four-second connect timeout and one-second request timeout; automatic reconnection is
        // turned off for this connection.
        config.setConnectTimeoutMillis(4000);
        config.setRequestTimeoutMillis(1000);
        config.setTryReconnectMaxTimes(2);
        config.setAutoReconnect(false);
        EasyBLE.getInstance().setLogEnabled(false);
        EasyBLE.getInstance().registerObserver(this);
        if (bean != null) {
            String light = bean.getLight();
            if (!TextUtils.isEmpty(light)) {
                // tvOk shows the last saved connection state until onConnectionStateChanged
                // updates it.
                if (bean.getIsConn()) {
                    tvOk.setVisibility(View.VISIBLE);
                } else {
                    tvOk.setVisibility(View.GONE);
                }
                etAddress.setText(light);
                channelCount = light.split(",").length;
                setViewType();
            }
            connectBle(bean.getAddress());
        }
        setListeners();
    }

    /**
     * The channel buttons switch channelCount and restyle the buttons; the confirm button sends
     * the count and start address.
     */
    @OnClick({R.id.tv_determine, R.id.tv_channels_1, R.id.tv_channels_2, R.id.tv_channels_3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_determine:
                Log.e("TAG", "onClick: =====startInt=====" + startValue);
                // startValue stays negative until setEtView parses a single number, so nothing is
                // sent before a start address is known.
                if (startValue < 0) {
                    return;
                }
                // For 4 channels starting at 7 this gives " CMD_set:4,7" followed by the four
                // characters backslash, r, backslash, n, since the Java literal escapes both
                // backslashes.
                String command = " CMD_set:" + channelCount + "," + startValue + "\\r\\n";
                Log.e("TAG", "onClick: =====sss=====" + command);
                String uuidStr = "";
                if (isNew) {
                    uuidStr = BleSppGattAttributes.BLE_SPP_Write_Characteristic;
                } else {
                    uuidStr = BleSppGattAttributes.BLE_SPP_Write_Characteristic_t;
                }
                // The address text is saved to the record before the write, so it is kept even
                // when sendData finds no connection and returns early.
                bean.setLight(etAddress.getText().toString().trim());
                recordsUtils.updateRecords(bean);
                sendData(command.getBytes(), uuidStr, bean.getAddress());
                break;
            case R.id.tv_channels_1:
                // Changing the count hides the bottom panel. It is shown again only when the
                // device replies with ACK and OK in onCharacteristicChanged.
                if (channelCount != 3) {
                    linearBot.setVisibility(View.GONE);
                }
                channelCount = 3;
                setViewType();
                break;
            case R.id.tv_channels_2:
                if (channelCount != 4) {
                    linearBot.setVisibility(View.GONE);
                }
                channelCount = 4;
                setViewType();
                break;
            case R.id.tv_channels_3:
                if (channelCount != 5) {
                    linearBot.setVisibility(View.GONE);
                }
                channelCount = 5;
                setViewType();
                break;
        }
    }

    /**
     * 监听器
     */
    private void setListeners() {
        // Returning false lets the default IME handling still run after the keyboard is hidden.
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    KeyBordUtil.hideSoftKeyboard(etAddress);
                }
                return false;
            }
        });
        // A gap of more than 200 pixels between the root view height and the bottom of the visible
        // frame counts as the keyboard being open. Each layout pass with the keyboard closed hands
        // the text to setEtView, so a single number such as 7 with 3 channels becomes "7,8,9". On
        // later passes that list no longer parses as one number and is left unchanged.
        etAddress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取当前界面可视部分
                etAddress.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = etAddress.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 200) {
                    Log.e("TAG", "mIsSoftKeyboardShowing 显示");
                } else {
                    Log.e("TAG", " mIsSoftKeyboardShowing 隐藏");
                    // 处理文本变动结果
                    try {
                        String str = etAddress.getText().toString().trim();
                        setEtView(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Each bar shows its value at once but sends at most one command per 100 ms, measured
        // against lastTime across all bars. The send in onStopTrackingTouch makes sure the final
        // value reaches the device even when the last move was throttled.
        seekRed.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    // The float position is truncated, so 12.9 shows as 12. setChannelNum later
                    // reads this text back rather than the bar itself.
                    tvNumRed.setText(String.valueOf((int) min));
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 100) { // 100毫秒限制修改
                        return;
                    }
                    lastTime = currentTime;
                    setChannelNum();
                }
                Log.e("TAG", "onRangeChanged: ==========");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                Log.e("TAG", "onStartTrackingTouch: ==========");
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                Log.e("TAG", "onStopTrackingTouch: ==========");
                setChannelNum();
            }

        });
        // Green bar, same show-then-throttle scheme as the red bar.
        seekGreen.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    tvNumGreen.setText(String.valueOf((int) min));
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 100) { // 100毫秒限制修改
                        return;
                    }
                    lastTime = currentTime;
                    setChannelNum();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setChannelNum();
            }

        });
        // Blue bar, same show-then-throttle scheme as the red bar.
        seekBlue.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    tvNumBlue.setText(String.valueOf((int) min));
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 100) { // 100毫秒限制修改
                        return;
                    }
                    lastTime = currentTime;
                    setChannelNum();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setChannelNum();
            }

        });
        // Yellow bar, same scheme; its row is visible only for 4 or 5 channels.
        seekYellow.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    tvNumYellow.setText(String.valueOf((int) min));
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 100) { // 100毫秒限制修改
                        return;
                    }
                    lastTime = currentTime;
                    setChannelNum();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setChannelNum();
            }

        });
        // White bar, same scheme; its row is visible only for 5 channels.
        seekWhite.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    tvNumWhite.setText(String.valueOf((int) min));
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime < 100) { // 100毫秒限制修改
                        return;
                    }
                    lastTime = currentTime;
                    setChannelNum();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                setChannelNum();
            }

        });
    }

    /**
     * 把各通道的数值转为 16 进制并发送
     */
    private void setChannelNum() {
        // Builds the channel command from the number texts, not from the bars. Each value becomes
        // uppercase hex padded to two digits, and the channel count decides how many values are
        // included: with 3 channels, red 10, green 255 and blue 0 give " :3,0A,FF,00" plus the
        // escaped line ending. All five texts are parsed even when yellow or white are hidden. A
        // count other than 3, 4 or 5 sends " :" with only the line ending.
        String numRed = tvNumRed.getText().toString().trim();
        String numGreen = tvNumGreen.getText().toString().trim();
        String numBlue = tvNumBlue.getText().toString().trim();
        String numYellow = tvNumYellow.getText().toString().trim();
        String numWhite = tvNumWhite.getText().toString().trim();
        DecimalFormat format = new DecimalFormat("00");
        int intRed = Integer.parseInt(numRed);
        int intGreen = Integer.parseInt(numGreen);
        int intBlue = Integer.parseInt(numBlue);
        int intYellow = Integer.parseInt(numYellow);
        int intWhite = Integer.parseInt(numWhite);
        String stringRed = Integer.toHexString(intRed).toUpperCase();
        String stringGreen = Integer.toHexString(intGreen).toUpperCase();
        String stringBlue = Integer.toHexString(intBlue).toUpperCase();
        String stringYellow = Integer.toHexString(intYellow).toUpperCase();
        String stringWhite = Integer.toHexString(intWhite).toUpperCase();
        // Padding only lengthens single-digit results, so 5 becomes "05"; a value above 255 stays
        // three digits.
        if (stringRed.length() == 1) {
            stringRed = "0" + stringRed;
        }
        if (stringGreen.length() == 1) {
            stringGreen = "0" + stringGreen;
        }
        if (stringBlue.length() == 1) {
            stringBlue = "0" + stringBlue;
        }
        if (stringYellow.length() == 1) {
            stringYellow = "0" + stringYellow;
        }
        if (stringWhite.length() == 1) {
            stringWhite = "0" + stringWhite;
        }
        String command = " :\\r\\n";
        if (channelCount == 3) {
            command = " :3," + stringRed + "," + stringGreen + "," + stringBlue + "\\r\\n";
        } else if (channelCount == 4) {
            command = " :4," + stringRed + "," + stringGreen + "," + stringBlue + "," + stringYellow + "\\r\\n";
        } else if (channelCount == 5) {
            command = " :5," + stringRed + "," + stringGreen + "," + stringBlue + "," + stringYellow + "," + stringWhite + "\\r\\n";
        }
        String uuidStr = "";
        // Same characteristic choice as in onClick and onNotificationChanged, driven by isNew.
        if (isNew) {
            uuidStr = BleSppGattAttributes.BLE_SPP_Write_Characteristic;
        } else {
            uuidStr = BleSppGattAttributes.BLE_SPP_Write_Characteristic_t;
        }
        Log.e("TAG", "setChannelNum: =====sss=====" + command);
        sendData(command.getBytes(), uuidStr, bean.getAddress());
    }

    /**
     * Decodes the notification bytes as text with the platform default charset and acts only on
     * replies containing both ACK and OK. A reply with a comma carries the device's settings: the
     * first five characters are dropped, the first comma field is the channel count and the second
     * is the start address. For example, fields "4" and "12" set 4 channels, show the yellow row
     * and fill the field with "12,13,14,15". Replies without a comma only re-show the bottom
     * panel.
     */
    @Override
    public void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
        String str = new String(value);
        Log.e("TAG", "onCharacteristicChanged: =====str===222======" + str);
        if (str.contains("ACK") && str.contains("OK")) { // 正确返回的数据
            if (linearBot.getVisibility() == View.GONE) {
                linearBot.setVisibility(View.VISIBLE);
            }
            if (str.contains(",")) {
                str = str.substring(5);
                Log.e("TAG", "onCharacteristicChanged: ====cen===" + str);
                String[] strings = str.split(",");
                Log.e("TAG", "onCharacteristicChanged: ====strings===" + strings);
                final String channel = strings[0];
                final String start = strings[1];
                Log.e("TAG", "onCharacteristicChanged: ====channel===" + channel);
                Log.e("TAG", "onCharacteristicChanged: ====start===" + start);
                channelCount = Integer.parseInt(channel);
                // A count outside 3 to 5 leaves the yellow and white rows unchanged here, and the
                // button styling unchanged in setViewType.
                if (channelCount == 3) {
                    relativeYellow.setVisibility(View.GONE);
                    relativeWhite.setVisibility(View.GONE);
                } else if (channelCount == 4) {
                    relativeYellow.setVisibility(View.VISIBLE);
                    relativeWhite.setVisibility(View.GONE);
                } else if (channelCount == 5) {
                    relativeYellow.setVisibility(View.VISIBLE);
                    relativeWhite.setVisibility(View.VISIBLE);
                }
                // The bytes after the first 13 (after 9 for replies without a comma) are only
                // logged; a shorter reply logs none.
                int length = Math.max(value.length - 13, 0);
                byte[] data = new byte[length];
                System.arraycopy(value, value.length - length, data, 0, length);
                Log.e("TAG", "onCharacteristicChanged: ======bytes===11===" + HexUtil.encodeHexStr(data));
                // If the start field holds more than digits, the parse in setEtView fails, and the
                // field, startValue and record stay as they were.
                setEtView(start); // 设置补全返回值
                setViewType();
            } else {
                int length = Math.max(value.length - 9, 0);
                byte[] data = new byte[length];
                System.arraycopy(value, value.length - length, data, 0, length);
                Log.e("TAG", "onCharacteristicChanged: ======bytes===22===" + HexUtil.encodeHexStr(data));
            }
        }
    }

    /* 连接ble蓝牙设备 */
    private void connectBle(String mac) {
        // Dropping every existing EasyBLE connection first means this screen works with a single
        // live link.
        disConnectBleState();
        connect = EasyBLE.getInstance().connect(mac, config); // 建立连接
    }

    /* 断开ble蓝牙连接 */
    private void disConnectBleState() {
        EasyBLE.getInstance().disconnectAllConnections();
    }

    // 向指定设备发送数据
    private synchronized void sendData(byte[] bytes, String uuidStr, String address) {
        // Writes bytes to the given characteristic under the service chosen by isNew. synchronized
        // stops calls from the seek bars, the confirm button and notification callbacks from
        // interleaving inside this method. It returns after queuing the request, without waiting
        // for a result or checking for errors.
        Log.e("22", "======uuid========" + uuidStr);
        Log.e("22", "======sendData========" + HexUtil.encodeHexStr(bytes));
        // The address lookup is the fallback when no connection was stored. With no connection at
        // all, the user gets a toast and nothing is sent.
        if (connect == null) {
            connect = EasyBLE.getInstance().getConnection(address);
            if (connect == null) {
                ToastUtils.showShort("设备未连接");
                return;
            }
        }
        UUID serviceUuid = UUID.fromString(isNew ? BleSppGattAttributes.BLE_SPP_Service : BleSppGattAttributes.BLE_SPP_Service_t);
        WriteCharacteristicBuilder builder = new RequestBuilderFactory().getWriteCharacteristicBuilder(
                serviceUuid, UUID.fromString(uuidStr), bytes
        );
        /* 特征支持无响应写入时使用无响应写入，否则使用默认写入 */
        boolean requireResponse = !connect.hasProperty(serviceUuid, UUID.fromString(uuidStr), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (requireResponse) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }

        // Long commands are split into MTU-sized packets, 5 ms apart, with 10 ms between requests;
        // with an MTU of 23, each packet holds 20 bytes.
        WriteOptions options = new WriteOptions.Builder()
                /* 包大小取MTU值减去3
                 * ATT_MTU = 3（ATT opcode和ATT handle的空间）+ ATT_payload */
                .setPackageSize(connect.getMtu() - 3)
                .setPackageWriteDelayMillis(5)
                .setRequestWriteDelayMillis(10)
                .setWaitWriteResult(false)
                .setWriteType(writeType)
                .build();
        builder.setWriteOptions(options);
        builder.build().execute(connect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer registered in initView so callbacks stop reaching this destroyed
        // screen.
        EasyBLE.getInstance().unregisterObserver(this);
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Highlights the button for the current channel count in blue and greys out the other two;
     * counts outside 3 to 5 leave the styling unchanged.
     */
    private void setViewType() {
        if (channelCount == 3) {
            tvChannels1.setTextColor(getResources().getColor(R.color.white));
            tvChannels1.setBackgroundResource(R.drawable.bg_radius3_blue);
            tvChannels2.setTextColor(getResources().getColor(R.color.color_787682));
            tvChannels2.setBackgroundResource(R.drawable.bg_radius3_g_line);
            tvChannels3.setTextColor(getResources().getColor(R.color.color_787682));
            tvChannels3.setBackgroundResource(R.drawable.bg_radius3_g_line);
        } else if (channelCount == 4) {
            tvChannels1.setTextColor(getResources().getColor(R.color.color_787682));
            tvChannels1.setBackgroundResource(R.drawable.bg_radius3_g_line);
            tvChannels2.setTextColor(getResources().getColor(R.color.white));
            tvChannels2.setBackgroundResource(R.drawable.bg_radius3_blue);
            tvChannels3.setTextColor(getResources().getColor(R.color.color_787682));
            tvChannels3.setBackgroundResource(R.drawable.bg_radius3_g_line);
        } else if (channelCount == 5) {
            tvChannels1.setTextColor(getResources().getColor(R.color.color_787682));
            tvChannels1.setBackgroundResource(R.drawable.bg_radius3_g_line);
            tvChannels2.setTextColor(getResources().getColor(R.color.color_787682));
            tvChannels2.setBackgroundResource(R.drawable.bg_radius3_g_line);
            tvChannels3.setTextColor(getResources().getColor(R.color.white));
            tvChannels3.setBackgroundResource(R.drawable.bg_radius3_blue);
        }
    }

    /**
     * Parses a single number as the start address, stores it in startValue, and fills the field
     * with one consecutive address per channel; for example, 12 with 5 channels gives
     * "12,13,14,15,16". The cursor moves to the end and the text is saved to the record. Text that
     * is not one integer, such as a comma list or empty text, is caught and leaves startValue and
     * the field unchanged. With a count outside 3 to 5, startValue is still set but the text stays
     * as it was.
     */
    private void setEtView(String startInt) {
        try {
            int start = Integer.parseInt(startInt);
            startValue = start;
            if (channelCount == 3) {
                etAddress.setText(start + "," + (start + 1) + "," + (start + 2));
            } else if (channelCount == 4) {
                etAddress.setText(start + "," + (start + 1) + "," + (start + 2) + "," + (start + 3));
            } else if (channelCount == 5) {
                etAddress.setText(start + "," + (start + 1) + "," + (start + 2) + "," + (start + 3) + "," + (start + 4));
            }
            etAddress.setSelection(etAddress.getText().toString().trim().length());
            bean.setLight(etAddress.getText().toString().trim());
            recordsUtils.updateRecords(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用或禁用通知 特征的回调
     */
    @Override
    public void onNotificationChanged(Request request, boolean isEnabled) {
        // Only a successful notification enable marks the device connected. It then sends "
        // CMD_intoSet" on the write characteristic paired with the notify characteristic that
        // setNotifi chose. Any notified reply is handled in onCharacteristicChanged.
        if (request.getType() == RequestType.SET_NOTIFICATION && isEnabled) {
            Log.e("TAG", "onNotificationChanged: ======dddd======");
            bean.setIsConn(true);
            recordsUtils.updateRecords(bean);
            String uuidStr = "";
            if (isNew) {
                uuidStr = BleSppGattAttributes.BLE_SPP_Write_Characteristic;
            } else {
                uuidStr = BleSppGattAttributes.BLE_SPP_Write_Characteristic_t;
            }
            String command = " CMD_intoSet\\r\\n";
            sendData(command.getBytes(), uuidStr, bean.getAddress());
        }
    }

    /**
     * 蓝牙适配器状态改变回调
     * 这里是手机蓝牙的变化，非连接的蓝牙设备变化
     */
    @Override
    public void onBluetoothAdapterStateChanged(int state) {
        // Turning the phone's Bluetooth off stops scanning and drops all connections. Turning it
        // on restarts the scan, stopping it first so it starts fresh; no reconnect to this device
        // is started here.
        if (BluetoothAdapter.STATE_OFF == state) {
            EasyBLE.getInstance().stopScan();
            disConnectBleState();
        } else if (BluetoothAdapter.STATE_ON == state) {
            EasyBLE.getInstance().stopScan();
            EasyBLE.getInstance().startScan();
        }
    }

    /**
     * 连接状态变化回调
     * 这里是连接的蓝牙设备变化
     */
    @Override
    public void onConnectionStateChanged(Device device) {
        // Only DISCONNECTED and SERVICE_DISCOVERED change anything: both save isConn to the record
        // and toggle tvOk.
        switch (device.getConnectionState()) {
            case SCANNING_FOR_RECONNECTION:      // 正在搜索重连
                Log.e("TAG", "onConnectionStateChanged: ========>>>>>正在搜索重连");
                break;
            case CONNECTING:                     // 正在连接
                Log.e("TAG", "onConnectionStateChanged: ========>>>>>正在连接");
                break;
            case DISCONNECTED:                  // 已断开连接
                Log.e("TAG", "onConnectionStateChanged: ========>>已断开连接");
                bean.setIsConn(false);
                recordsUtils.updateRecords(bean);
                tvOk.setVisibility(View.GONE);
                break;
            case SERVICE_DISCOVERED:           // 成功发现服务
                Log.e("TAG", "onConnectionStateChanged: ========>>>>已连接，成功发现服务");
                bean.setIsConn(true);
                recordsUtils.updateRecords(bean);
                ToastUitl.showShort("连接成功");
                tvOk.setVisibility(View.VISIBLE);
                // Notifications are set up only after services are discovered, because setNotifi
                // reads the GATT service list.
                setNotifi();

                break;
            default:
                // 不处理
                break;
        }
    }

    /**
     * Flat list of the connection's services, each followed by its characteristics. It is rebuilt
     * on each setNotifi call and used only to find an SPP service.
     */
    List<Item> list = new ArrayList<>();

    /**
     * 设置通知
     */
    private void setNotifi() {
        // Chooses between the two known SPP service layouts and enables notifications on the first
        // match. If the BLE_SPP_Service notify characteristic supports notify, isNew becomes true
        // and that pair is used; otherwise the "_t" notify characteristic is tried and isNew
        // becomes false. If neither matches, nothing is enabled and isNew keeps its previous
        // value.
        if (connect == null) {
            return;
        }
        list.clear();
        // Objects.requireNonNull throws a NullPointerException here if the connection has no GATT
        // object.
        for (BluetoothGattService service : Objects.requireNonNull(connect.getGatt()).getServices()) {
            Item item = new Item(0, 0, 0);
            item.isService = true;
            item.service = service;
            list.add(item);
            // index numbers characteristics from 1 within each service; service entries use 0.
            int index = 1;
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                Log.e("22", "========getUuid========="+characteristic.getUuid());
                Item item2 = new Item(index, 0, 1);
                item2.service = service;
                item2.characteristic = characteristic;
                list.add(item2);
                index++;
            }
        }
        // Service and characteristic entries both carry their service, so a matching service is
        // scanned once per entry. The first match returns, so the scan repeats only while nothing
        // matches.
        for (int i = 0; i < list.size(); i++) {
            Item item = list.get(i);
            BluetoothGattService service = item.service;
            UUID uuid = service.getUuid();
            if (uuid.toString().equals(BleSppGattAttributes.BLE_SPP_Service) || uuid.toString().equals(BleSppGattAttributes.BLE_SPP_Service_t)) {
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (int j = 0; j < characteristics.size(); j++) {
                    BluetoothGattCharacteristic bluetoothGattC = characteristics.get(j);
                    UUID uuid1 = bluetoothGattC.getUuid();
                    // hasNotify depends only on the BLE_SPP_Service pair, not on the service being
                    // scanned, so every characteristic takes the same branch.
                    boolean hasNotify = connect.hasProperty(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                            UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                    if (hasNotify) {
                        if (uuid1.toString().equals(BleSppGattAttributes.BLE_SPP_Notify_Characteristic)) {
                            if (hasNotify) {
                                isNew = true;
                                setNotification(connect,0);
                                return;
                            }
                        }
                    } else {
                        boolean hasNotifyT = connect.hasProperty(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service_t),
                                UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                        if (uuid1.toString().equals(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t)) {
                            if (hasNotifyT) {
                                isNew = false;
                                setNotification(connect,1);
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * A type of 0 uses the BLE_SPP_Service pair; any other value uses the "_t" pair.
     */
    private void setNotification(Connection connect,int type) {
        // A set-notification request is sent only when notifications are not already on, and its
        // result arrives in onNotificationChanged. When they are already enabled, no request goes
        // out, so neither onNotificationChanged nor the CMD_intoSet command follows from this
        // call.
        if (type == 0) {
            final boolean hasNotify = connect.isNotificationOrIndicationEnabled(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic));
            Log.e("TAG", "setNotification: >>>>>>>>>>>>>>>>>>>" + hasNotify);
            if (!hasNotify) {
                new RequestBuilderFactory()
                        .getSetNotificationBuilder(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic),
                                true).build().execute(connect);
            }
        } else {
            final boolean hasNotify = connect.isNotificationOrIndicationEnabled(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service_t),
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t));
            if (!hasNotify) {
                new RequestBuilderFactory()
                        .getSetNotificationBuilder(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service_t), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t),
                                true).build().execute(connect);
            }
        }

    }

}
