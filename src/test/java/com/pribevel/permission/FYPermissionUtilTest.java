/*
 * Drives FYPermissionUtil on a started AppActivity and records each callback as a string in
 * reports, such as "part[...]". The tests cover the explanation dialog's text and buttons, the
 * platform's answer after confirming, cancels, the repeat-request window kept in shared
 * preferences, lists that report at once, group checks and the report sent to the game after the
 * settings page.
 */
package com.pribevel.permission;

import static org.cocos2dx.cpp.TestApp.answerPermissions;
import static org.cocos2dx.cpp.TestApp.gameMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TestApp;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Permission requests with the explanation dialog, checks and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class FYPermissionUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private AppActivity activity;
    /**
     * Callback names with their permission lists, in the order reported.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void start() {
        activity = TestApp.start();
        // Sets the title and the per-permission texts; the dialog tests read them back.
        FYPermissionUtil.setFYPermissionConfig("Why we ask", "to take photos", "to find you",
                "to read the phone", "to keep pictures", "to keep pictures in the background");
    }

    private FYPermissionUtil request() {
        return FYPermissionUtil.with(activity).addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
            public void onAllGranted(List<String> permissions) {
                reports.add("all" + permissions);
            }

            public void onPartGranted(List<String> permissions) {
                reports.add("part" + permissions);
            }

            public void onDenied(List<String> permissions) {
                reports.add("denied" + permissions);
            }

            public void onNeverDenied(List<String> permissions) {
                reports.add("never" + permissions);
            }

            public void cancelDialog() {
                reports.add("cancel");
            }
        });
    }

    /**
     * Alternating key and value arguments; a key must be a String.
     */
    private static Map<String, Object> options(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void dialogExplainsThenConfirmReportsThePlatformsAnswer() {
        // With isService set, CAMERA shows its one text and STORAGE shows its service text.
        request().startRequestPermission(options("isService", "true"), CAMERA, STORAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Why we ask", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Each chosen text is prefixed with ★ and ends with a newline.
        assertEquals("★to take photos\n★to keep pictures in the background\n",
                ((TextView) dialog.findViewById(R.id.tv_massage)).getText().toString());
        // With system requests allowed, only btn_confirm is offered.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btn_confirm2).getVisibility());

        click(dialog, R.id.btn_confirm);
        assertFalse(dialog.isShowing());
        // Grants only CAMERA: CAMERA reports as part, and STORAGE is refused with no rationale to
        // show, so it reports as never.
        answerPermissions(activity, CAMERA);
        assertEquals(Arrays.asList("part[" + CAMERA + "]", "never[" + STORAGE + "]"), reports);

        reports.clear();
        // With a rationale to show, a refusal reports as denied rather than never.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        request().startRequestPermission(options(), CAMERA, STORAGE);
        click(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        answerPermissions(activity);
        // CAMERA, granted in the first round, appears in no report.
        assertEquals(Collections.singletonList("denied[" + STORAGE + "]"), reports);

        reports.clear();
        request().startRequestPermission(options(), STORAGE);
        click(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        // Every asked permission is granted, so the report is all.
        answerPermissions(activity, STORAGE);
        assertEquals(Collections.singletonList("all[" + STORAGE + "]"), reports);
    }

    @Test
    public void cancelBackAndCloseOnlyReportCancel() {
        request().startRequestPermission(options(), CAMERA);
        // Cancel, the back key and btn_confirm2 each report cancel once.
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);

        request().startRequestPermission(options(), CAMERA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());

        // requestSystemPermission false swaps the buttons: btn_confirm is hidden and btn_confirm2
        // is shown.
        request().startRequestPermission(options("requestSystemPermission", false), CAMERA);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_confirm2).getVisibility());
        click(dialog, R.id.btn_confirm2);

        assertEquals(Arrays.asList("cancel", "cancel", "cancel"), reports);
        // btn_confirm2 started no activity for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void asksAgainWithin48HoursOnlyByToast() {
        // dismiss() closes the dialog without any callback, as the empty reports at the end show.
        request().setAutoRequest(true).startRequestPermission(options(), CAMERA);
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();

        request().setAutoRequest(true).startRequestPermission(options(), CAMERA);
        // Within the window, a repeat request only shows this toast and opens no new dialog.
        assertEquals("相机权限被拒绝了,部分功能无法使用，可在设置中打开", ShadowToast.getTextOfLatestToast());
        assertEquals(first, ShadowDialog.getLatestDialog());

        // 49 × 3600 × 1000 = 176,400,000 ms, one hour past the 48-hour window.
        long fortyNineHoursAgo = System.currentTimeMillis() - 49 * 3600 * 1000L;
        // The preference holds the time of the last request for each permission; moving it back
        // reopens the dialog.
        activity.getSharedPreferences("91y_permissions", Context.MODE_PRIVATE).edit()
                .putLong(CAMERA, fortyNineHoursAgo).commit();
        request().setAutoRequest(true).startRequestPermission(options(), CAMERA);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reports.isEmpty());
    }

    @Test
    public void grantedOrEmptiedListsReportAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Already granted, so all is reported at once, with no dialog.
        request().startRequestPermission(options(), CAMERA);
        // checkPlatform false empties the list here, reporting all[] with no dialog.
        request().startRequestPermission(options("checkPlatform", false), Manifest.permission.READ_PHONE_STATE);

        assertEquals(Arrays.asList("all[" + CAMERA + "]", "all[]"), reports);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checksReportTheGroupsAsked() throws Exception {
        // READ_EXTERNAL_STORAGE alone is enough for the storage check.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(FYPermissionUtil.isPermissionCameraGranted(activity));
        assertTrue(FYPermissionUtil.isPermissionStorageGranted(activity));
        assertFalse(FYPermissionUtil.isPermissionLocationGranted(activity));
        assertFalse(FYPermissionUtil.isPermissionPhoneGranted(activity));

        JSONObject state = new JSONObject(FYPermissionUtil.checkAllPermissionState(activity,
                new String[]{"CAMERA", "STORAGE", "LOCATION", "MICROPHONE"}));
        assertEquals("permission", state.getString("type"));
        assertTrue(state.getBoolean("CAMERA"));
        assertTrue(state.getBoolean("STORAGE"));
        assertFalse(state.getBoolean("LOCATION"));
        // Four keys, type plus the three read above, so MICROPHONE gets no key.
        assertEquals(4, state.length());
    }

    @Test
    public void settingsPageReturnReportsToTheGame() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Opens the app's settings page for a result instead of asking the platform.
        FYPermissionUtil.showPermissionSetView(activity, FYPermissionUtil.LOCATION);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1025, settings.requestCode);

        // The result goes through AppActivity.onActivityResult to doCallback, so the report lands
        // among the game's messages.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        JSONObject report = new JSONObject(gameMessages().get(0));
        // Coarse location alone counts as LOCATION granted; the report also carries PHONE.
        assertTrue(report.getBoolean("LOCATION"));
        assertFalse(report.getBoolean("PHONE"));
    }
}
