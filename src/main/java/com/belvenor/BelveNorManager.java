/*
 * Forwards each SDK call from the game to one plugin object, found through the class name held in
 * sdkPluginClassName. initApplication and init each look the plugin up and store it in sdkPlugin,
 * and every other method only uses the stored value. If nothing has been stored, or the lookup
 * gave null, each call logs a message and returns without doing anything. So one of the two init
 * methods must run first for any call to reach the plugin.
 */
package com.belvenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvenor.base.BaseHelp;
import com.belvenor.base.LogUtil;
import com.belvenor.base.NotifyGame;
import com.belvenor.base.inter.ISdkPlugin;

public class BelveNorManager extends BaseHelp implements ISdkPlugin  {

    private String sdkPluginClassName = "com.belvenor.SdkExecute";
    /**
     * Null until initApplication or init finds a plugin, and replaced by a new lookup on each of
     * those calls.
     */
    private ISdkPlugin sdkPlugin;

    private static BelveNorManager instance = null;

    /**
     * Creates the shared manager on the first call, and later calls return that same object.
     */
    public static BelveNorManager getInstance() {
        if (instance == null)
            instance = new BelveNorManager();
        return instance;
    }

    @Override
    public void initApplication(Context _context) {

        sdkPlugin = (ISdkPlugin) getInstanceByClassName(sdkPluginClassName);
        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.initApplication(_context);
    }

    @Override
    public void init(Activity activity, final NotifyGame notifyGame) {

        // Looks the plugin up again instead of reusing the one from initApplication, so init can
        // set sdkPlugin even when initApplication never ran.
        sdkPlugin = (ISdkPlugin) getInstanceByClassName(sdkPluginClassName);
        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.init(activity,notifyGame);
    }

    @Override
    public void login(Activity activity)
    {
        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.login(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void logout(Activity activity) {

        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.logout(activity);
    }

    @Override
    public void pay(String _productIdentifier, String _roleId, String _dev) {

        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.pay(_productIdentifier,_roleId,_dev);
    }

    @Override
    public void consumePurchaseForPayPurchases() {

        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.consumePurchaseForPayPurchases();
    }

    @Override
    public void queryPurchases() {

        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.queryPurchases();
    }

    @Override
    public void logEvent(String eventName, String eventValue) {

        if (sdkPlugin == null){
            LogUtil.i("不支持sdk....");
            return;
        }
        sdkPlugin.logEvent(eventName, eventValue);
    }
}
