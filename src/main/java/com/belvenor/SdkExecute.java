/*
 * Implements the plugin interface by connecting the game to AppsFlyer attribution. initApplication
 * sets up and starts the AppsFlyer library with DEV_KEY. init stores the activity and the game
 * callback, and logEvent uses that stored activity's application context to report a named event.
 * The login, logout, payment, purchase and activity-result methods have empty bodies. AppsFlyer
 * request results are only written to the debug log.
 */
package com.belvenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.belvenor.base.NotifyGame;
import com.belvenor.base.inter.ISdkPlugin;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class SdkExecute implements ISdkPlugin {

    private final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private boolean payEnable;

    private static String TAG = "malaysia-> cocos -> ";

    @Override
    public void initApplication(Context context) {
        // The second argument is null, so no conversion-data listener is registered here.
        AppsFlyerLib.getInstance().init(DEV_KEY, null, context);
        Log.d(TAG, "initApplication");
        Log.d(TAG, "start");
        // Both callbacks only log whether the launch request was sent, and neither changes any
        // state.
        AppsFlyerLib.getInstance().start(context, DEV_KEY, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int errorCode, @NotNull String errorDescription) {
                Log.d(TAG, "Launch failed to be sent:\n" +
                        "Error code: " + errorCode + "\n"
                        + "Error description: " + errorDescription);
            }
        });
    }

    /**
     * Static, so every instance of this class shares the activity stored by the most recent init;
     * logEvent sends nothing while it is null.
     */
    private static Activity gameActivity;
    private NotifyGame notifyGame;

    @Override
    public void init(Activity activity, final NotifyGame notifyGame) {
        gameActivity = activity;
        this.notifyGame = notifyGame;
    }

    @Override
    public void login(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void pay(String _productIdentifier, String _roleId, String _dev) {

    }

    @Override
    public void consumePurchaseForPayPurchases() {

    }

    @Override
    public void queryPurchases() {

    }

    @Override
    public void logEvent(String eventName, String eventValue) {
        Log.d(TAG, "logEvent : " + eventName);
        // Skips the event until init has stored an activity, and drops empty names. The map stays
        // empty, so the event goes out with no values attached.
        if (null != gameActivity && !eventName.isEmpty()) {
            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(gameActivity.getApplicationContext(), eventName, eventValues, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NotNull String errorDescription) {
                    Log.d(TAG, "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDescription);
                }
            });
        }
    }
}
