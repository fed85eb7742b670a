/*
 * Sets up process-wide services when the app starts: it keeps the application context in a static
 * field, sets Toasty's text size, builds and initializes one EasyBLE instance with a balanced
 * BLE-only scan configuration, and then opens the GreenDao database through DaoManager. getContext
 * returns null until onCreate has run.
 */
package com.fenlerix.blecontrol.app;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import cn.wandersnail.commons.poster.ThreadMode;

import com.fenlerix.blecontrol.base.baseapp.BaseApplication;
import com.fenlerix.blecontrol.ble.EasyBLE;
import com.fenlerix.blecontrol.ble.ScanConfiguration;
import com.fenlerix.blecontrol.ble.ScannerType;
import com.fenlerix.blecontrol.db.DaoManager;

import es.dmoral.toasty.Toasty;

public class BleApp extends BaseApplication {
    private static Context context;

    public static Context getContext(){
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getContext is usable by everything set up after it.
        context = getApplicationContext();
        Toasty.Config.getInstance()
                .setTextSize(14)
                .apply();

        ScanConfiguration scanConfiguration = new ScanConfiguration()
                .setScanSettings(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build())
                .setScanPeriodMillis(Integer.MAX_VALUE)
                //接受系统已连接设备
                .setAcceptSysConnectedDevice(true)
                //只接受BLE设备
                .setOnlyAcceptBleDevice(true);
        EasyBLE.Builder builder = EasyBLE.getBuilder();
        EasyBLE easyBLE = builder
                .setScanConfiguration(scanConfiguration)
                .setScannerType(ScannerType.LE)
                //禁用观察者注解方式
                .setObserveAnnotationRequired(false)
                //设置@ObserveMethod中方法的默认发布线程
                .setMethodDefaultThreadMode(ThreadMode.MAIN)
                .build();
        // The instance must be built before initialize receives the application.
        easyBLE.initialize(this);
        // Database setup runs only after the BLE library is initialized.
        initGreenDao();
    }

    private void initGreenDao() {
        DaoManager.getInstance().init(this);
    }
}
