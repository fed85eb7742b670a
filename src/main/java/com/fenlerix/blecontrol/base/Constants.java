/*
 * Holds APP_ID, a public string constant shared across the app.
 */
package com.fenlerix.blecontrol.base;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
