/*
 * Calls that the game makes of an SDK plugin, found by class name through BaseHelp.
 * BelveNorManagerTest shows that each of these calls logs a fixed message when that class is
 * missing.
 */
package com.belvenor.base.inter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvenor.base.NotifyGame;

/**
 * The calls the game makes of an SDK plugin.
 */
public interface ISdkPlugin {
    /**
     * AppActivity calls this with the application context before init.
     */
    void initApplication(Context context);

    void init(Activity activity, NotifyGame notifyGame);

    void login(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout(Activity activity);

    void pay(String productIdentifier, String roleId, String dev);

    void consumePurchaseForPayPurchases();

    void queryPurchases();

    void logEvent(String eventName, String eventValue);
}
