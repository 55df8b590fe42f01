/*
 * Launches AppActivity as a launcher would, with a main intent whose data is the page URL. It
 * checks that the activity loads that URL into a JavaScript-enabled WebView carrying both bridge
 * objects. It then runs the gallery path end to end: with the media permission already granted,
 * doCamera(0) starts a pick and the test returns a picked image. The game's first message must
 * then name a temporary photo whose path exists.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.TestApp.gameMessages;
import static org.cocos2dx.cpp.TestApp.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.welmerix.websocket.phonegap.WebSocketFactory;
import com.welmerix.websocket.phonegap.WebViewShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** Starts the app as its launcher does; run alone, it is the app's start under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsWithItsPartsJoined() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("https://game.test/page.html"))
                .setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        // setup drives the activity through create, start and resume, so its content view and
        // WebView exist before the lookups below.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        WebView webView = TestApp.webView(activity);
        ShadowWebView page = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(page.getJavascriptInterface("WebSocketFactory") instanceof WebSocketFactory);
        assertTrue(page.getJavascriptInterface("WebViewShare") instanceof WebViewShare);
        assertEquals("https://game.test/page.html", page.getLastLoadedUrl());

        // Granting ahead of time sends doCamera(0) straight to the pick intent, with no permission
        // request to answer.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        CaptureTool.getInstance().doCamera(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A real 1600 by 800 JPEG, so the app has a decodable file to copy from.
        File picked = jpeg(new File(activity.getCacheDir(), "picked.jpg"), 1600, 800);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The game's messages are read from the log under the Cocos2dx activity's tag; the first
        // is JSON giving the copy's name and path.
        JSONObject sent = JSONObject.parseObject(gameMessages().get(0));
        assertEquals("choosephoto_temp.jpg", sent.getString("name"));
        assertTrue(new File(sent.getString("path")).isFile());
    }
}
