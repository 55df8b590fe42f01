/*
 * Drives the SDK manager through AppActivity and directly, and counts log lines by tag:
 * AppsFlyer's for events sent, LogUtil's for the message each call leaves when no plugin is found.
 * The LogUtil counts rely on IS_LOG being on in the test build.
 */
package com.belvenor;

import static org.cocos2dx.cpp.TestApp.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.belvenor.base.LogUtil;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The SDK plug-in as the app sets it going. */
@RunWith(RobolectricTestRunner.class)
public class BelveNorManagerTest {

    @Test
    public void sendsTheLaunchAtStartAndEventsAfterInit() {
        AppActivity activity = TestApp.start();
        // Starting the activity has already sent the launch.
        assertEquals("sent launch", logs(AppsFlyerLib.TAG).get(0));
        BelveNorManager.getInstance().login(activity);
        BelveNorManager.getInstance().pay("gems", "role", "dev");
        // With a plugin found, login and pay leave no LogUtil lines.
        assertTrue(logs(LogUtil.TAG).isEmpty());

        BelveNorManager.getInstance().logEvent("level_up", "3");
        // An empty event name sends nothing, which is why the count below stays at two.
        BelveNorManager.getInstance().logEvent("", "3");
        // The value "3" does not appear in the logged event.
        assertEquals("sent event level_up {}", logs(AppsFlyerLib.TAG).get(1));
        assertEquals(2, logs(AppsFlyerLib.TAG).size());
        assertTrue(logs("malaysia-> cocos -> ").contains("Event sent successfully"));
    }

    @Test
    public void eventsBeforeInitAreDropped() {
        // Clears the static activity so that no init has taken effect; the event below adds no
        // AppsFlyer log.
        ReflectionHelpers.setStaticField(SdkExecute.class, "gameActivity", null);
        BelveNorManager manager = new BelveNorManager();
        manager.initApplication(RuntimeEnvironment.getApplication());
        manager.logEvent("level_up", "3");
        assertEquals(1, logs(AppsFlyerLib.TAG).size());
    }

    @Test
    public void unknownPluginLeavesEveryCallLogging() {
        BelveNorManager manager = new BelveNorManager();
        assertNull(manager.getInstanceByClassName("com.belvenor.NoSuchPlugin"));
        // Points the manager at a missing class; getInstanceByClassName returns null for it, as
        // asserted above.
        ReflectionHelpers.setField(manager, "sdkPluginClassName", "com.belvenor.NoSuchPlugin");
        AppActivity activity = TestApp.start();
        manager.initApplication(activity);
        manager.init(activity, null);
        manager.login(activity);
        manager.logout(activity);
        manager.pay("gems", "role", "dev");
        manager.queryPurchases();
        manager.consumePurchaseForPayPurchases();
        manager.onActivityResult(1, 0, null);
        manager.logEvent("level_up", "3");

        // Nine calls were made, and each one logged the fixed message once.
        assertEquals(9, logs(LogUtil.TAG).stream().filter("不支持sdk...."::equals).count());
        // logEvent through the missing plugin adds no AppsFlyer log, so the count stays at one.
        assertEquals(1, logs(AppsFlyerLib.TAG).size());
    }
}
