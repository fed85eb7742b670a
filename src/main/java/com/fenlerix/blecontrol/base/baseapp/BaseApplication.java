package com.fenlerix.blecontrol.base.baseapp;

import android.app.Application;

/**
 * The application base that BleApp extends.
 */
public class BaseApplication extends Application {
}
