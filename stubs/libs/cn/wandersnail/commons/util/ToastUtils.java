/*
 * Stand-in for cn.wandersnail.commons.util.ToastUtils of the wandersnail commons library, which no
 * registry here serves: a short Toast shown without a Context argument. Only showShort is used.
 */
package cn.wandersnail.commons.util;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** Shows the text as a short Toast on the main thread, with the running application as context. */
    public static void showShort(CharSequence text) {
        Runnable show = () -> {
            Application app = ActivityThread.currentApplication();
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
