/*
 * Drives the CaptureTool singleton against an app started fresh for each test, with the test
 * playing the platform's part. It answers permission requests through TestApp.answerPermissions,
 * returns camera and gallery results, installs packages and registers a media store provider. It
 * then checks what reaches the game as JSON in the log, which intents start and which toasts and
 * broadcasts appear. CaptureTool is reached through getInstance, yet its calls act on the started
 * activity.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.TestApp.answerPermissions;
import static org.cocos2dx.cpp.TestApp.gameMessages;
import static org.cocos2dx.cpp.TestApp.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/** The game's calls of CaptureTool, through the running app. */
@RunWith(RobolectricTestRunner.class)
public class CaptureToolTest {
    /**
     * Compared as strings against the names in the pending permission request.
     */
    private static final String MEDIA = "android.permission.READ_MEDIA_IMAGES";
    private static final String CAMERA = "android.permission.CAMERA";
    private AppActivity activity;

    @Before
    public void start() {
        activity = TestApp.start();
    }

    @Test
    public void takesPhotoAfterThePlatformGrantsAndSendsItDownscaled() throws Exception {
        // doCamera(1) asks for permissions first; answering with both granted is what lets the
        // camera intent start below.
        CaptureTool.getInstance().doCamera(1);
        answerPermissions(activity, MEDIA, CAMERA);

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.dordevo.HappyFishFour.fileprovider", output.getAuthority());
        // The test writes the photo through the content resolver to the URI the app handed the
        // camera, as a camera app would; the image is 1000 by 3000 pixels.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            jpeg(out, 1000, 3000);
        }
        // The result carries no data, so the photo the game receives can only come from the file
        // at the URI the app chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        JSONObject sent = JSONObject.parseObject(gameMessages().get(0));
        assertEquals("takePhoto", sent.getString("type"));
        assertEquals("takephoto_temp.jpg", sent.getString("name"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getString("path"), bounds);
        // Each side is a quarter of the original, so 1000 by 3000 becomes 250 by 750; decoding
        // bounds only reads the size without loading pixels.
        assertEquals(1000 / 4, bounds.outWidth);
        assertEquals(3000 / 4, bounds.outHeight);

        // With the permissions now granted, the camera starts directly; a cancelled result must
        // add no message, leaving the count at 1.
        CaptureTool.getInstance().doCamera(1);
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(1, gameMessages().size());
    }

    @Test
    public void galleryResultWithoutImageSendsNothing() {
        // The media permission alone is enough for the gallery path, so no request needs
        // answering.
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        CaptureTool.getInstance().doCamera(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled result whose intent carries no image sends nothing to the game.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
        assertTrue(gameMessages().isEmpty());
    }

    @Test
    public void sharesToTheChosenAppOrSaysItIsMissing() throws Exception {
        String path = jpeg(new File(activity.getFilesDir(), "share.jpg"), 10, 10).getPath();
        // The types map by index to the expected target package; the last type has none, so its
        // send goes untargeted.
        List<String> types = Arrays.asList("whatsapp", "messenger", "facebook", "line");
        String[] packages = {"com.whatsapp", "com.facebook.orca", "com.facebook.katana", null};
        for (int i = 0; i < types.size(); i++) {
            CaptureTool.getInstance().shareImageToOther(types.get(i), path);
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }

        // Once the package below is installed, the same type targets it instead, so the chosen
        // package depends on what is installed.
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        shadowOf(activity.getPackageManager()).installPackage(business);
        CaptureTool.getInstance().shareImageToOther("whatsapp", path);
        assertEquals("com.whatsapp.w4b", shadowOf(activity).getNextStartedActivity().getPackage());

        // checkActivities(true) makes starting an activity that nothing can receive fail, as on a
        // device without the app; the app then shows the toast checked below.
        shadowOf(activity.getApplication()).checkActivities(true);
        CaptureTool.getInstance().shareImageToOther("messenger", path);
        assertEquals("Messenger have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesImageToTheMediaStore() throws Exception {
        // Registers a provider under the media store's authority so that inserts into the media
        // store have somewhere to go under Robolectric.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String path = jpeg(new File(activity.getFilesDir(), "save.jpg"), 30, 20).getPath();

        // Without the media permission, saveImage only asks for it; nothing is broadcast until the
        // request is answered with a grant.
        CaptureTool.getInstance().saveImage(path);
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        answerPermissions(activity, MEDIA);

        // After the grant the app stores the 30 by 20 image, broadcasts a scan of its URI and
        // tells the game saveImageSuccess; the width read back through that URI shows that the
        // stored image is the saved one.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(scan.getData()));
        assertEquals(30, saved.getWidth());
        assertEquals("{\"type\":\"saveImageSuccess\"}", gameMessages().get(0));
    }

    @Test
    public void checkPermissionReportsWhetherGrantedOrDenied() {
        // With nothing granted, checkPermission asks first and reports nothing; even with every
        // permission denied, the game hears check_permission_over once.
        CaptureTool.getInstance().checkPermission();
        assertTrue(gameMessages().isEmpty());
        answerPermissions(activity);
        assertEquals(Arrays.asList("{\"type\":\"check_permission_over\"}"), gameMessages());

        // Once the permission is granted, no request is started and the report is sent at once,
        // making two messages.
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        CaptureTool.getInstance().checkPermission();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, gameMessages().size());
    }
}
