/*
 * Exercises the WebViewShare object that the started app registers on its WebView. A null picture
 * is refused without starting anything. A Base64 picture is written to the app's files directory
 * and offered through a chooser whose send intent streams it from the app's file provider. The
 * static close call then finishes the activity.
 */
package com.welmerix.websocket.phonegap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The page's share and close calls, through the running app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewShareTest {

    @Test
    public void sharesThePicturePageSendsAndCloses() throws Exception {
        AppActivity activity = TestApp.start();
        WebView webView = TestApp.webView(activity);
        WebViewShare share = (WebViewShare) shadowOf(webView).getJavascriptInterface("WebViewShare");
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

        // The answer is a plain string the page reads; null input gives fail and starts no
        // activity.
        assertEquals("fail", share.sharePicToAndroid(null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("success", share.sharePicToAndroid(Base64.encodeToString(picture, Base64.DEFAULT)));

        // The file written under the app's files directory holds exactly the bytes decoded from
        // the Base64 string.
        assertArrayEquals(picture, Files.readAllBytes(new File(activity.getFilesDir(), "sharePic.jpg").toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.dordevo.HappyFishFour.fileprovider", stream.getAuthority());

        // The call is static and takes no activity, yet the started activity is the one that
        // finishes.
        WebViewShare.closeAndroidView();
        assertTrue(activity.isFinishing());
    }
}
