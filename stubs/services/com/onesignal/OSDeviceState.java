// Stand-in for the OneSignal SDK 4.x (not served here): only the members this app calls, written from its callers.
package com.onesignal;

public class OSDeviceState {
    private final String userId;
    private final String pushToken;

    OSDeviceState(String userId, String pushToken) {
        this.userId = userId;
        this.pushToken = pushToken;
    }

    /** This device's id for the app id given to setAppId; null before setAppId. */
    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
