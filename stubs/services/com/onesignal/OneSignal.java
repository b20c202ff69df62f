// Stand-in for the OneSignal SDK 4.x (not served here): only the members this app calls, written from its callers.
// No push service is reached: the ids are derived from the device (ANDROID_ID, or an id kept in the app's
// preferences where the device has none) and the app id, so they stay the same across starts.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OneSignal {
    private static Context context;
    private static String appId;

    public static synchronized void initWithContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static synchronized void setAppId(String id) {
        appId = id;
    }

    /** Null before initWithContext, as in the SDK. */
    public static synchronized OSDeviceState getDeviceState() {
        if (context == null) return null;
        String device = deviceId(context);
        String userId = appId == null || appId.isEmpty() ? null : uuid("user/" + device + "/" + appId);
        // The push token is a name-based UUID of device and package, not a push service
        // registration token as in the SDK.
        return new OSDeviceState(userId, uuid("push/" + device + "/" + context.getPackageName()));
    }

    private static String deviceId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) return id;
        SharedPreferences prefs = c.getSharedPreferences("onesignal_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
