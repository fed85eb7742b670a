/*
 * Shows short toasts through BleApp's application context, so no screen is needed.
 */
package com.fenlerix.blecontrol.base.commonutils;

import android.widget.Toast;

import com.fenlerix.blecontrol.app.BleApp;

public class ToastUitl {
    public static void showShort(String message) {
        Toast.makeText(BleApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
