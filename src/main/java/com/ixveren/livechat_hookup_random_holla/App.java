/*
 * Keeps the process-wide Application reachable statically and starts logging and push messaging
 * once per process. Until onCreate runs, instance and getInstance() both give null, so code that
 * runs earlier can't rely on them. Logging is set up from AppConfig.debug before OneSignal starts,
 * and OneSignal receives the context before the app id.
 */
package com.ixveren.livechat_hookup_random_holla;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ixveren.livechat_hookup_random_holla.utils.LogUtil;
import com.onesignal.OneSignal;

/**
 * The Application. Java so that Kotlin callers reach it both as {@code App.instance} and as
 * {@code App.getInstance()}; the instance is set first thing in onCreate.
 */
public class App extends Application {
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    /** The manifest's versionName, or "" when it can't be read. */
    public String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // PackageInfo.versionName is null when the manifest declares none, which is why null
            // is mapped here as well as the exception.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogUtil.INSTANCE.init(AppConfig.debug);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(AppConfig.onesignal_app_id);
    }
}
