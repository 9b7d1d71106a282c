/*
 * Keeps one application-wide holder for the Application context, a debug flag and an AppConfig.
 * initialize must run before getInstance. The context is held only through a weak reference, so
 * getContext can return null.
 */
package com.evdavex;

import android.app.Application;
import android.content.Context;

import com.evdavex.core.config.AppConfig;

import java.lang.ref.WeakReference;

public final class AppContext {

    /**
     * Static and weak, so it neither keeps the Application alive nor belongs to any single
     * instance.
     */
    private static WeakReference<Context> contextRef;
    private static AppContext instance;
    private static boolean debug = false;
    private AppConfig config;

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            // Fails fast instead of returning null when initialize has not run yet.
            throw new RuntimeException("You must call AppContext.initialize at first!");
        }
        return instance;
    }

    public static AppContext initialize(Context context) {
        // Only the first call stores a context; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new AppContext();
            instance.setApplication((Application) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static and independent of initialize, so it can be set before any instance exists.
     */
    public static void setDebug(boolean debug) {
        AppContext.debug = debug;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Replaces the shared static reference, which changes what every caller of getContext sees.
     */
    public void setApplication(Application application) {
        contextRef = new WeakReference<>(application);
    }

    //配置
    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public AppConfig getConfig() {
        return this.config;
    }

}
