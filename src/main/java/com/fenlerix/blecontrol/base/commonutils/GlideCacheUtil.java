package com.fenlerix.blecontrol.base.commonutils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.fenlerix.blecontrol.view.ThreadUtil;

/**
 * Empties Glide's image caches: memory on the main thread, disk on a background thread.
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public void clearImageAllCache(Context context) {
        Glide glide = Glide.get(context);
        ThreadUtil.runOnUIThread(glide::clearMemory);
        ThreadUtil.runOnBackThread(glide::clearDiskCache);
    }
}
