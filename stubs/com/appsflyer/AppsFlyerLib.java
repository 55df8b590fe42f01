/*
 * Plain stand-in for the AppsFlyer attribution SDK, whose AAR cannot load under Robolectric. It
 * sends nothing anywhere: each launch and event is logged under the tag "AppsFlyer", and the
 * listener hears success once init has been given a dev key, an error otherwise.
 */
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** conversionListener stands for the SDK's conversion listener; the callers pass null. */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        send("launch", listener);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        send("event " + eventName + " " + eventValues, listener);
    }

    private void send(String what, AppsFlyerRequestListener listener) {
        if (TextUtils.isEmpty(devKey)) {
            Log.i(TAG, "not sent, no dev key: " + what);
            listener.onError(41, "No dev key");
            return;
        }
        Log.i(TAG, "sent " + what);
        listener.onSuccess();
    }
}
