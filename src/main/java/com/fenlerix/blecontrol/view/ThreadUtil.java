/*
 * Static helpers send work to the long or short shared pool, or to the main thread through a
 * Handler bound to the main Looper.
 */
package com.fenlerix.blecontrol.view;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnBackThread(Runnable runnable){
        ThreadPoolManager.getInstance().createLongThreadPool().execute(runnable);
    }

    public static void runOnShortThead(Runnable runnable){
        ThreadPoolManager.getInstance().createShortThreadPool().execute(runnable);
    }

    public static boolean isUiThread(){
        return Looper.myLooper()==Looper.getMainLooper();
    }

    public static void runOnUIThread(Runnable runnable){
        // On the main thread the task runs at once, synchronously; on any other thread it is
        // posted and runs later.
        if (isUiThread()){
            runnable.run();
        }else {
            handler.post(runnable);
        }
    }
}
