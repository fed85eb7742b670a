/*
 * Lists nearby Bluetooth LE devices that have a name and lets the user tick several. The ticked
 * devices are saved to the local records before DevicesActivity opens. initView sets up the list,
 * the connection settings and this activity as an EasyBLE observer, then asks for location and
 * Bluetooth permissions. startBle either asks the system to switch Bluetooth on or registers
 * scanListener and starts a scan. Scan results fill list, which the adapter shows and item clicks
 * toggle. onActivityResult re-enters startBle after the enable or settings screens return, and
 * onDestroy undoes the observer, the listener and all connections.
 */
package com.fenlerix.blecontrol.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.fenlerix.blecontrol.R;
import com.fenlerix.blecontrol.adapter.MainAdapter;
import com.fenlerix.blecontrol.base.BaseActivity;
import com.fenlerix.blecontrol.base.BaseViewHolder;
import com.fenlerix.blecontrol.base.Utils;
import com.fenlerix.blecontrol.bean.DevicesBean;
import com.fenlerix.blecontrol.ble.Connection;
import com.fenlerix.blecontrol.ble.ConnectionConfiguration;
import com.fenlerix.blecontrol.ble.Device;
import com.fenlerix.blecontrol.ble.EasyBLE;
import com.fenlerix.blecontrol.ble.EventObserver;
import com.fenlerix.blecontrol.ble.callback.ScanListener;
import com.fenlerix.blecontrol.db.RecordsUtils;
import com.fenlerix.blecontrol.view.ThreadUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MainActivity extends BaseActivity implements EventObserver {
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tv_search)
    QMUIRoundButton tvSearch;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private MainAdapter adapter;
    /**
     * Shared by the scan callback, the adapter and the add button. Adapter positions are used as
     * indexes into it, so the adapter must be refreshed whenever it changes.
     */
    private List<DevicesBean> list = new ArrayList<>();
    private RxPermissions rxPermissions;
    private Connection connect;
    private RecordsUtils recordsUtils;

    @Override
    public void initView() {
        rxPermissions = new RxPermissions(this);
        recordsUtils = new RecordsUtils(this);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        topBar.updateBottomDivider(0, 0, 0, R.color.white);
        topBar.setTitle("蓝牙列表").setTextColor(ContextCompat.getColor(this, R.color.white));
        topBar.addLeftImageButton(R.mipmap.icon_personage, R.mipmap.icon_personage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MeActivity.class);
            }
        });
        Button button = topBar.addRightTextButton("添加", R.color.white);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticked beans are copied into a separate list on the UI thread, so the
                // background loop does not walk list while scan results may still add to it.
                List<DevicesBean> devicesBeans = list.stream().filter(DevicesBean::isSele).collect(Collectors.toList());
                ThreadUtil.runOnBackThread(() -> {
                    // With nothing ticked the button does nothing. Otherwise every ticked bean is
                    // inserted first, and only then is DevicesActivity started, back on the UI
                    // thread.
                    if (devicesBeans.size() > 0) {
                        for (DevicesBean bean : devicesBeans) {
                            Log.e("TAG", "onClick: ========is=======" + recordsUtils.insertRecords(bean));
                        }
                        ThreadUtil.runOnUIThread(() -> startActivity(DevicesActivity.class));
                    }
                });
            }
        });

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        adapter = new MainAdapter(this, R.layout.device_item_z, 1);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Settings for later connections: a 4000 ms connect timeout, a 1000 ms request timeout, up
        // to 2 reconnect tries, and automatic reconnect turned off.
        config = new ConnectionConfiguration();
        config.setConnectTimeoutMillis(4000);
        config.setRequestTimeoutMillis(1000);
        config.setTryReconnectMaxTimes(2);
        config.setAutoReconnect(false);
        EasyBLE.getInstance().setLogEnabled(false);
        // Paired with unregisterObserver in onDestroy. This registration is what delivers
        // onBluetoothAdapterStateChanged to this activity.
        EasyBLE.getInstance().registerObserver(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
               Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .subscribe(granted -> {
                    // On Android 12 and above, startBle runs only if the request was granted, and
                    // nothing happens otherwise. Below that, startBle runs whatever the result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        //android 12 及以上需要授权
                        if (granted) {
                            startBle();
                        }
                    } else {
                        startBle();
                    }
                });
        setListeners();

    }

    @OnClick(R.id.tv_search)
    public void onClick() {
        // The list and screen are emptied before the new scan. Results then arrive through
        // scanListener, which is registered only in startBle.
        list.clear();
        adapter.notifyDataSetChanged();
        // A running scan is stopped first so that startScan begins a fresh one.
        if (EasyBLE.getInstance().isScanning()) {
            EasyBLE.getInstance().stopScan();
        }
        EasyBLE.getInstance().startScan();
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener<DevicesBean>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, int position, DevicesBean itemData, Object source) {
                // Flips the flag on the bean at the same position in list. This relies on the
                // adapter showing list in the same order.
                if (itemData.isSele()) {
                    list.get(position).setSele(false);
                } else {
                    list.get(position).setSele(true);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(BaseViewHolder viewHolder, int position, DevicesBean itemData, Object source) {
            }
        });
    }

    private void startBle() {
        // Nothing happens until EasyBLE is initialized.
        if (EasyBLE.getInstance().isInitialized()) {
            Log.e("22", "===========isBluetoothOn========" + EasyBLE.getInstance().isBluetoothOn());
            if (!EasyBLE.getInstance().isBluetoothOn()) {
                Log.e("TAG", "call: >>>>>>>>>>>>>>>>>>>>>>>>>");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 120 brings the answer back to onActivityResult, which calls
                // startBle again if Bluetooth was turned on.
                startActivityForResult(enableBtIntent, 120);
            } else {
                //蓝牙已打开
                Log.e("22", "===========isScanning========" + EasyBLE.getInstance().isScanning());
                if (EasyBLE.getInstance().isScanning()) {
                    EasyBLE.getInstance().stopScan();
                }
                // Old results are cleared before the listener is added and the scan starts, so
                // each start shows only devices found from then on.
                list.clear();
                EasyBLE.getInstance().addScanListener(scanListener);
                EasyBLE.getInstance().startScan();
            }
        }
    }

    private void connectBle(String address) {
        //连接之前断开所有连接
        disConnectBleState();
        connect = EasyBLE.getInstance().connect(address, config);

    }

    private void disConnectBleState() {
        EasyBLE.getInstance().disconnectAllConnections();
    }

    private ConnectionConfiguration config;
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStart() {
            Log.e("TAG", "onScanStart: >>>>>>>>>>>>>>>>>>>>>");
        }

        @Override
        public void onScanStop() {
        }

        @Override
        public void onScanResult(Device device, boolean isConnectedBySys) {
            //获取搜索到的蓝牙
            String name = device.getName();
            String address = device.getAddress();
            // Devices with an empty name are skipped and never reach the list.
            if (!TextUtils.isEmpty(name)) {
                if (list != null) {
                    // Duplicate check by address: a device already in list ends the callback, so a
                    // device reported many times appears once. For example, a repeat result for
                    // the address at index 3 returns at i = 3 without adding anything.
                    for (int i = 0; i < list.size(); i++) {
                        //如果集合有相同的就跳出
                        if (list.get(i).getAddress().equals(address)) {
                            return;
                        }
                    }
                }
                DevicesBean bean = new DevicesBean();
                bean.setName(name);
                bean.setAddress(address);
                list.add(bean);
                adapter.refreshAdapter(list);
            }
        }

        @Override
        public void onScanError(int errorCode, String errorMsg) {
            Log.e("TAG", "onScanError: ========>>>>>>>>" + errorMsg);
            // Codes 0 and 1 both open the permission dialog, code 2 is only logged, and any other
            // code is ignored.
            switch (errorCode) {
                case 1:
                    setPermissionApplyDialog();
                    break;
                case 2:
                    Log.e("TAG", "onScanError: 搜索失败");
                    break;
                case 0:
                    setPermissionApplyDialog();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer and listener stops EasyBLE from calling into a destroyed activity.
        // Open connections are then closed.
        EasyBLE.getInstance().unregisterObserver(this);
        EasyBLE.getInstance().removeScanListener(scanListener);
        disConnectBleState();
    }

    //Bluetooth switch
    @Override
    public void onBluetoothAdapterStateChanged(int state) {
        // When Bluetooth goes off, the scan stops and connections close. When it comes back on,
        // stopScan runs before startScan so the scan begins anew.
        if (BluetoothAdapter.STATE_OFF == state) {
            //蓝牙关闭了
            EasyBLE.getInstance().stopScan();
            disConnectBleState();
        } else if (BluetoothAdapter.STATE_ON == state) {
            //蓝牙打开了
            EasyBLE.getInstance().stopScan();
            EasyBLE.getInstance().startScan();
        }
    }

    private void setPermissionApplyDialog() {
        try {
            //授权弹框
            new AlertDialog.Builder(this).
                    setTitle("提示").
                    setMessage("蓝牙扫描需要定位权限。请点击“设置”-“权限管理”-“定位”打开所需权限。").
                    setCancelable(false).
                    setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MainActivity.this.finish();
                        }
                    }).
                    setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startAppSettings();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAppSettings() {
       //调用系统的定位页面
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes used in this activity are handled: 120 after the Bluetooth
        // enable screen and 110 after the location settings.
        if (requestCode == 120 || requestCode == 110) {
            // For 110 the result code is ignored, so only the permission check decides. For 120,
            // Bluetooth must also have been accepted. For example, request 110 with permission
            // granted calls startBle, while request 120 with RESULT_CANCELED shows the toast and
            // finishes the activity.
            if (Utils.checkLocationPermission(this) && (requestCode == 110 || resultCode == RESULT_OK)) {
                //代表打开了
                startBle();
            } else {
                Toasty.normal(MainActivity.this, "权限获取失败").show();
                finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initPresenter() {

    }

}
