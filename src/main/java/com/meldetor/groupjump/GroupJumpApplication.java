/*
 * Keeps process-wide statics: onCreate stores the application context, and the image loader is
 * created lazily through setImageLoader, which AppUtils.showImage calls on first use.
 */
package com.meldetor.groupjump;

import android.app.Application;
import android.content.Context;

import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

/**
 * The application: keeps its context and the shared image loader for the screens.
 */
public class GroupJumpApplication extends Application {
    private static Context groupJumpContext;
    private static AppImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate runs, getGroupJumpContext answers null.
        groupJumpContext = getApplicationContext();
    }

    public static Context getGroupJumpContext() {
        return groupJumpContext;
    }

    public static AppImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Creates the image loader once. */
    public static void setImageLoader(Context context) {
        // Repeat calls keep the first loader, so every screen shares one cache.
        if (imageLoader == null) imageLoader = new AppImageLoader();
    }
}
