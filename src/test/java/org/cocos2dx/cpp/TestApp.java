/*
 * Helpers the tests share: starting AppActivity under Robolectric, writing blank JPEG images,
 * finding the page's WebView, reading logged messages and answering a pending permission request.
 * gameMessages reads what the game received from the log under the Cocos2dx activity's tag.
 * answerPermissions takes the request the activity started for result and returns an answer as the
 * platform would, also granting the chosen permissions in the shadow application.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** What the tests share: the started app, images, the game's messages and the platform's answer. */
public final class TestApp {
    private TestApp() {
    }

    public static AppActivity start() {
        // FileProvider keeps its roots across tests, whose data dirs differ.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Clearing the cache first makes the provider build its roots from the current test's
        // directories.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    public static File jpeg(File file, int width, int height) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(out, width, height);
        }
        return file;
    }

    /**
     * A blank ARGB bitmap compressed at quality 90; only a decodable JPEG of the given size
     * matters, not its content.
     */
    public static void jpeg(OutputStream out, int width, int height) {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The page's WebView, the activity's content. */
    public static WebView webView(Activity activity) {
        // Relies on the WebView being the first child of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The messages logged under a tag. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages the game has received. */
    public static List<String> gameMessages() {
        return logs(Cocos2dxActivity.TAG);
    }

    /** Answers the pending permission request as the user would: granted ones granted, the rest denied. */
    public static void answerPermissions(Activity activity, String... granted) {
        // If no activity was started for result this throws, so calling it with no pending request
        // fails the test.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One result per requested name, in the request's order, as the platform delivers them.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean grant = Arrays.asList(granted).contains(names[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                // The shadow application's grant state must match the answer, so that later
                // checkSelfPermission calls see the grant too.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Returning the result to the request intent delivers it to the permission callback, as
        // the platform's own dialog would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }
}
