/*
 * Lists stored devices, reloads them from RecordsUtils on each resume, and lets the user connect
 * over BLE either to send one device a target value or, in automatic mode, to assign consecutive
 * light ids to each device that lacks them. While the screen is visible it is registered as the
 * EasyBLE observer, so connection and characteristic callbacks drive the flow. That flow is
 * connect, service discovery, enabling notifications on whichever SPP service variant the device
 * exposes, then a dialog whose choice is written to the device. Fields typeInt, maxInt, lightCount
 * and isNew carry state between these callbacks, and connection flags are saved to the database as
 * they change.
 */
package com.fenlerix.blecontrol.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.wandersnail.commons.util.ToastUtils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.adapter.DevicesAdapter;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.base.BaseViewHolder;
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
import com.fenlerix.blecontrol.ble.WriteCharacteristicBuilder;
import com.fenlerix.blecontrol.ble.WriteOptions;
import com.fenlerix.blecontrol.ble.util.HexUtil;
import com.fenlerix.blecontrol.db.RecordsUtils;
import com.fenlerix.blecontrol.view.ConfigDialog;
import com.fenlerix.blecontrol.view.TargetDialog;
import com.fenlerix.blecontrol.view.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

//设备列表
public class DevicesActivity extends BaseActivity implements EventObserver {


    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tv_switch)
    TextView tvSwitch;
    @BindView(R.id.tv_deploy)
    QMUIRoundButton tvDeploy;
    @BindView(R.id.linear_top)
    LinearLayout linearTop;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private DevicesAdapter adapter;
    /**
     * Cleared and refilled by initData, and searched by address in the connection and
     * characteristic callbacks.
     */
    private List<DevicesBean> list = new ArrayList<>();
    /**
     * Built once in initView and passed to every connect call.
     */
    private ConnectionConfiguration config;
    /**
     * Holds the connection from the last connectBle call; sendData looks one up by address only
     * while this is null.
     */
    private Connection connect;
    private RecordsUtils recordsUtils;

    /**
     * Only 0 or 1; each tap of tv_switch flips it, and it affects only the deploy button's
     * visibility.
     */
    private int state = 0;//1自动 0手动
    /**
     * Read at SERVICE_DISCOVERED to choose a dialog and when an ACK:OK reply arrives; it keeps its
     * last value, and -1 shows neither dialog.
     */
    private int typeInt = -1;//0长按修改，1自动配置
    /**
     * Highest light id found among stored devices; new ids start at maxInt + 1.
     */
    private int maxInt = 0;
    /**
     * Count chosen in ConfigDialog, used both in the CMD_set command and when the ACK:OK reply
     * assigns ids.
     */
    private int lightCount;
    /**
     * Set by setNotifi: true for the primary SPP notify characteristic, false for the _t variant;
     * selects the service and write characteristic for later writes.
     */
    private boolean isNew = false;
    /**
     * Flattened services and characteristics of the current GATT, rebuilt by setNotifi.
     */
    private List<Item> itemList = new ArrayList<>();

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_devices_z;
    }

    @Override
    public void initView() {
        recordsUtils = new RecordsUtils(this);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("设备列表").setTextColor(ContextCompat.getColor(this, R.color.white));
        topBar.addLeftImageButton(R.mipmap.icon_left_w, R.mipmap.icon_left_w).setOnClickListener(v -> finish());
        // Pull-to-refresh and load-more are both off, so the list reloads only through initData.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        adapter = new DevicesAdapter(this, R.layout.devices_item_z, 2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        config = new ConnectionConfiguration();
        config.setConnectTimeoutMillis(4000);//连接超时时间
        config.setRequestTimeoutMillis(1000);//请求超时
        config.setTryReconnectMaxTimes(2);//设定尝试重连的最大次数
        config.setAutoReconnect(false);//设置是否自动重连
        EasyBLE.getInstance().setLogEnabled(false);
        // Must run after the adapter is created, since it registers the item listeners on it.
        setListeners();
    }

    @OnClick({R.id.tv_deploy, R.id.tv_switch})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_deploy:
                automatic();
                break;
            case R.id.tv_switch:
                // Switching to automatic only reveals the deploy button; no connection starts
                // until that button is tapped.
                if (state == 0) {
                    state = 1;
                    tvSwitch.setText("自动");
                    tvDeploy.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    state = 0;
                    tvSwitch.setText("手动");
                    tvDeploy.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    private void automatic() {
        // Connects to the first listed device whose light is empty. When none remain, nothing
        // happens and the chain stops, with typeInt left at 1.
        typeInt = 1;
        List<DevicesBean> listAutomatic = list.stream().filter(it -> TextUtils.isEmpty(it.getLight())).collect(Collectors.toList());
        if (listAutomatic.size() > 0) {
            connectBle(listAutomatic.get(0).getAddress());

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onStop means BLE events that arrive while the
        // screen is stopped are not delivered to it.
        EasyBLE.getInstance().registerObserver(this);
        // Reloading on every resume makes the list reflect the database after returning from
        // another screen.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EasyBLE.getInstance().isObserverRegistered(this)) {
            EasyBLE.getInstance().unregisterObserver(this);
        }
    }

    private void initData() {
        // list is cleared on the calling thread and refilled on a background thread, and the
        // adapter is refreshed on the UI thread once loading ends.
        list.clear();
        ThreadUtil.runOnBackThread(() -> {
            List<DevicesBean> listDB = recordsUtils.queryDevices();
            if (listDB != null) {
                list.addAll(listDB);
            }
            List<String> listString = new ArrayList<>();
            for (DevicesBean bean : list) {
                String light = bean.getLight();
                // Only lights containing a comma are split, so a single id with no comma, such as
                // "7", does not count toward maxInt.
                if (!TextUtils.isEmpty(light) && light.contains(",")) {
                    listString.addAll(Arrays.asList(light.split(",")));
                }
            }
            // Each part must be an integer string; anything else makes Integer.valueOf throw
            // NumberFormatException on the background thread.
            List<Integer> listInt = listString.stream().map(it -> Integer.valueOf(it)).collect(Collectors.toList());
            Log.e("TAG", "initDate: ====listInt======" + listInt.toString());
            // Example: lights "1,2,3" and "4,5" give maxInt 5. When no ids are found, maxInt keeps
            // its previous value rather than resetting to 0.
            if (listInt != null && listInt.size() > 0) {
                maxInt = Collections.max(listInt);
            }

            ThreadUtil.runOnUIThread(() -> adapter.refreshAdapter(list));
        });

    }

    private void setListeners() {
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener<DevicesBean>() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position, DevicesBean data, Object extraObj) {
                // A tap opens EditorActivity with the bean passed as a Serializable under the key
                // "DevicesBean".
                Bundle bundle = new Bundle();
                bundle.putSerializable("DevicesBean", data);
                startActivity(EditorActivity.class, bundle);
            }

            @Override
            public void onItemLongClick(BaseViewHolder holder, int position, DevicesBean data, Object extraObj) {
                // Set before connecting, because the SERVICE_DISCOVERED callback reads it to
                // choose showModifyDialog.
                typeInt = 0;
                connectBle(data.getAddress());

            }
        });
    }

    @Override
    public void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
        // Decodes the reply with the platform default charset; any reply containing "ACK:OK"
        // passes, since that text also satisfies the two shorter checks.
        String str = new String(value);
        Log.e("TAG", "onCharacteristicChanged: =====str====111=====" + str);
        if (str.contains("ACK") && str.contains("OK") && str.contains("ACK:OK")) {
            // Only the automatic flow reacts; with typeInt 0 the reply is just logged.
            if (typeInt == 1) {
                for (DevicesBean bean : list) {
                    // Every bean with the replying device's address gets the ids and is written
                    // back to the database.
                    if (bean.getAddress().equals(device.getAddress())) {
                        // Gives the device lightCount consecutive ids after maxInt. Example:
                        // maxInt 6 and lightCount 3 give "7,8,9", and maxInt becomes 9. Counts
                        // other than 3 to 5 store only "7,", with the trailing comma so initData
                        // parses it, yet maxInt still advances by lightCount.
                        String lightStr = (maxInt + 1) + ",";
                        if (lightCount == 3) {
                            lightStr = (maxInt + 1) + "," + (maxInt + 2) + "," + (maxInt + 3);
                        } else if (lightCount == 4) {
                            lightStr = (maxInt + 1) + "," + (maxInt + 2) + "," + (maxInt + 3) + "," + (maxInt + 4);
                        } else if (lightCount == 5) {
                            lightStr = (maxInt + 1) + "," + (maxInt + 2) + "," + (maxInt + 3) + "," + (maxInt + 4) + "," + (maxInt + 5);
                        }
                        bean.setLight(lightStr);
                        recordsUtils.updateRecords(bean);
                    }
                }
                adapter.notifyDataSetChanged();
                maxInt = maxInt + lightCount;
                // Moves on to the next device that still has no light, so each acknowledged device
                // hands control to the next until none remain.
                automatic();
            }
        }
    }

    private void showDialog(Device device) {
        // Shown when an automatic-mode connection finishes service discovery; the chosen count
        // goes out as a CMD_set command, and the device's reply is handled in
        // onCharacteristicChanged.
        ConfigDialog bottomDialog = new ConfigDialog(this);
        bottomDialog.setName(device.getName())
                .setOnClickBottomListener(new ConfigDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(int count) {
                        lightCount = count;
                        // Example: count 3 with maxInt 6 gives " CMD_set:3,7" followed by the
                        // escaped line ending; maxInt does not advance until the ACK:OK reply.
                        String command = " CMD_set:" + lightCount + "," + (maxInt + 1) + "\\r\\n";
                        Log.e("TAG", "onClick: =====sss=====" + command);
                        // The write characteristic follows the service variant chosen in
                        // setNotifi, matching the service that sendData picks from the same flag.
                        String uuId = isNew ? BleSppGattAttributes.BLE_SPP_Write_Characteristic : BleSppGattAttributes.BLE_SPP_Write_Characteristic_t;
                        sendData(command.getBytes(), uuId, device.getAddress());
                        bottomDialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        bottomDialog.dismiss();
                    }


                }).show();
    }

    private void showModifyDialog(String address) {

        // Used after a long-press connection; the chosen color is sent as " =" plus the color and
        // the escaped line ending.
        TargetDialog targetDialog = new TargetDialog(this);
        targetDialog.setOnClickBottomListener(new TargetDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick(String color) {
                String value = " =" + color + "\\r\\n";
                String uuId = isNew ? BleSppGattAttributes.BLE_SPP_Write_Characteristic : BleSppGattAttributes.BLE_SPP_Write_Characteristic_t;
                sendData(value.getBytes(), uuId, address);
                targetDialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                targetDialog.dismiss();
            }
        }).show();
    }


    private void connectBle(String link) {
        // Every existing link is dropped first, so this screen keeps at most one device connected
        // at a time.
        disConnectBleState();
        // Progress arrives later through onConnectionStateChanged, which continues the flow.
        connect = EasyBLE.getInstance().connect(link, config);
    }

    private void disConnectBleState() {
        EasyBLE.getInstance().disconnectAllConnections();
    }

    private synchronized void sendData(byte[] bytes, String uuId, String address) {
        Log.e("22", "======uuid========" + uuId);
        Log.e("22", "======sendData========" + HexUtil.encodeHexStr(bytes));
        // When connect is null, the lookup result is stored in connect for later writes; if the
        // address has no connection, the user is told and nothing is sent.
        if (connect == null && (connect = EasyBLE.getInstance().getConnection(address)) == null) {
            ToastUtils.showShort("设备未连接");
            return;
        }
        // isNew stays false until setNotifi finds the primary notify characteristic, so the _t
        // service is used by default.
        UUID serviceUuid = UUID.fromString(isNew ? BleSppGattAttributes.BLE_SPP_Service : BleSppGattAttributes.BLE_SPP_Service_t);
        WriteCharacteristicBuilder writeCharacteristicBuilder = new RequestBuilderFactory().getWriteCharacteristicBuilder(serviceUuid, UUID.fromString(uuId), bytes);
        // Acknowledged writes are used when the characteristic lacks write-without-response.
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        boolean hasWriteNoRespProperty = connect.hasProperty(serviceUuid, UUID.fromString(uuId), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (!hasWriteNoRespProperty) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }
        writeCharacteristicBuilder.setWriteOptions(//
                new WriteOptions.Builder()//
                        .setPackageSize(connect.getMtu() - 3)//
                        .setPackageWriteDelayMillis(5)//
                        .setRequestWriteDelayMillis(10)//
                        .setWaitWriteResult(false)//
                        .setWriteType(writeType)//
                        .build()//
        );
        writeCharacteristicBuilder.build().execute(connect);

    }

    @Override
    public void onDestroy() {
        // Leaving the screen disconnects every device and stores the loaded list as disconnected.
        super.onDestroy();
        disConnectBleState();
        if (list != null) {
            for (DevicesBean bean : list) {
                bean.setIsConn(false);
                recordsUtils.updateRecords(bean);
            }
        }
    }

    @Override
    public void onNotificationChanged(Request request, boolean success) {
        request.getType();
    }

    @Override
    public void onBluetoothAdapterStateChanged(int state) {
        // Turning Bluetooth off drops all links; turning it on restarts the scan.
        if (BluetoothAdapter.STATE_OFF == state) {
            EasyBLE.getInstance().stopScan();
            disConnectBleState();
        } else if (BluetoothAdapter.STATE_ON == state) {
            EasyBLE.getInstance().stopScan();
            EasyBLE.getInstance().startScan();
        }
    }

    @Override
    public void onConnectionStateChanged(Device device) {
        String address = device.getAddress();
        switch (device.getConnectionState()) {
            case DISCONNECTED:

                // Matches by address and saves the disconnected flag, so the list and the database
                // agree.
                for (int i = 0; i < list.size(); i++) {
                    DevicesBean bean = list.get(i);
                    if (bean.getAddress().equals(address)) {
                        bean.setIsConn(false);
                        recordsUtils.updateRecords(bean);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case CONNECTING:
                //正在连接
                Log.e("TAG", "onConnectionStateChanged: ========>>>>>正在连接");
                break;
            case SCANNING_FOR_RECONNECTION:
                Log.e("TAG", "onConnectionStateChanged: ========>>>>>正在搜索重连");
                break;
            case SERVICE_DISCOVERED:
                Log.e("TAG", "onConnectionStateChanged: ========>>>>已连接，成功发现服务");

                // Marks the device connected in both the list and the database before
                // notifications are enabled and a dialog is shown.
                for (int i = 0; i < list.size(); i++) {
                    DevicesBean bean = list.get(i);
                    if (bean.getAddress().equals(address)) {
                        bean.setIsConn(true);
                        recordsUtils.updateRecords(bean);
                    }
                }
                adapter.notifyDataSetChanged();

                // Enabling notifications lets the device's ACK:OK replies reach
                // onCharacteristicChanged, and it also sets isNew, which the writes below depend
                // on.
                setNotifi();
                ToastUitl.showShort("连接成功");
                Log.e("TAG", "onConnectionStateChanged: ======typeInt====" + typeInt);
                if (typeInt == 0) {
                    showModifyDialog(address);

                } else if (typeInt == 1) {

                    // The dialog waits for the user while CMD_intoSet is sent at once; the CMD_set
                    // write happens only after a count is confirmed.
                    showDialog(device);

                    String uuId = isNew ? BleSppGattAttributes.BLE_SPP_Write_Characteristic : BleSppGattAttributes.BLE_SPP_Write_Characteristic_t;
                    sendData(" CMD_intoSet\\r\\n".getBytes(), uuId, address);
                }
                break;
            default:
                break;
        }

    }

    private void setNotifi() {
        // Does nothing without a connection from connectBle.
        if (connect == null) {
            return;
        }
        // Cleared first so that entries from an earlier device or discovery do not remain.
        itemList.clear();
        BluetoothGatt gatt = connect.getGatt();
        // requireNonNull throws NullPointerException if the connection has no GATT yet.
        List<BluetoothGattService> gattServices = Objects.requireNonNull(gatt).getServices();
        for (BluetoothGattService service : gattServices) {
            //service item
            Item serviceItem = new Item(0, 0, 0);
            serviceItem.isService = true;
            serviceItem.service = service;
            itemList.add(serviceItem);
            int index = 1;
            //characteristic item
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                Log.e("22", "========getUuid=========" + characteristic.getUuid());
                Item item = new Item(index, 0, 1);
                item.service = service;
                item.characteristic = characteristic;
                itemList.add(item);
                index++;
            }
        }
        // Service and characteristic entries both carry their service, so a matching service is
        // examined once for its own entry and again for each characteristic entry. If nothing
        // matches, isNew keeps its earlier value.
        for (int i = 0; i < itemList.size(); i++) {
            BluetoothGattService service = itemList.get(i).service;
            UUID uuId = service.getUuid();
            if (uuId.toString().equals(BleSppGattAttributes.BLE_SPP_Service) || uuId.toString().equals(BleSppGattAttributes.BLE_SPP_Service_t)) {
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (int j = 0; j < characteristics.size(); j++) {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = characteristics.get(j);
                    UUID uuId1 = bluetoothGattCharacteristic.getUuid();
                    // The primary variant wins whenever its notify characteristic supports
                    // notifications; only otherwise is the _t characteristic looked for.
                    boolean notify_characteristic = connect.hasProperty(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                    if (notify_characteristic) {
                        if (uuId1.toString().equals(BleSppGattAttributes.BLE_SPP_Notify_Characteristic) && notify_characteristic) {
                            // The first match sets isNew, requests notifications and ends the
                            // whole search.
                            isNew = true;
                            setNotification(connect, 0);
                            return;
                        }
                    } else {
                        // Reached only when the primary notify characteristic lacks notify
                        // support; a match here makes isNew false for the _t pair.
                        boolean notify_characteristic_t = connect.hasProperty(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service_t), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                        if (uuId1.toString().equals(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t) && notify_characteristic_t) {
                            isNew = false;
                            setNotification(connect, 1);
                            return;
                        }
                    }
                }

            }
        }


    }

    /**
     * type 0 selects the primary SPP service and notify characteristic, and 1 selects the _t pair.
     * The enable request is sent only when notifications are not already on.
     */
    private void setNotification(Connection connect, int type) {
        if (type == 0) {
            boolean notificationOrIndicationEnabled = connect.isNotificationOrIndicationEnabled(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic));
            Log.e("TAG", "setNotification: >>>>>>>>>>>>>>>>>>>" + notificationOrIndicationEnabled);
            if (!notificationOrIndicationEnabled) {
                //设置通知特征值
                new RequestBuilderFactory().getSetNotificationBuilder(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic), true).build().execute(connect);

            }
        } else {
            boolean notificationOrIndicationEnabled_t = connect.isNotificationOrIndicationEnabled(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service_t), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t));
            if (!notificationOrIndicationEnabled_t) {
                new RequestBuilderFactory().getSetNotificationBuilder(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service_t), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic_t), true).build().execute(connect);

            }
        }

    }


}
