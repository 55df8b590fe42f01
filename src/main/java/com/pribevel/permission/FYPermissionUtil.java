/*
 * Wraps the XXPermissions library to check and request Android runtime permissions, optionally
 * behind a custom rationale dialog. An instance comes from with(), is configured through chained
 * setters, then started with a startRequestPermission overload. The map overload filters the list,
 * skips granted permissions, may throttle repeats through stored timestamps, and shows a dialog
 * built from FYPermissionConfig texts before requesting through XXPermissionsSdk. Every outcome
 * goes to the single OnPermissionUtilCallback set on the instance. Static helpers report grant
 * state per group name as booleans or JSON and open the system settings page for a group.
 */
package com.pribevel.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYPermissionUtil {
    /**
     * Group names used by the JSON reports and showPermissionSetView; they are not Android
     * permission strings.
     */
    public static String STORAGE = "STORAGE";
    public static String PHONE = "PHONE";
    public static String LOCATION = "LOCATION";
    public static String CAMERA = "CAMERA";
    private String title = "";
    private String message = "";
    /**
     * May stay null; every call site checks it, and results are then simply not delivered.
     */
    private OnPermissionUtilCallback onPermissionUtilCallback;
    private Context mContext;
    /**
     * Assigned when the dialog is shown; the listeners that dismiss it fire only on user input,
     * after that assignment.
     */
    private AlertDialog alertDialog;
    /**
     * Defaults to false, so no timestamps are stored or checked unless enabled.
     */
    private boolean autoRequest = false;

    /**
     * Instances come only from with(); a null context makes both request methods return without
     * any callback.
     */
    private FYPermissionUtil(Context context) {
        this.mContext = context;
    }

    public static FYPermissionUtil with(Context mContext) {
        return new FYPermissionUtil(mContext);
    }

    /**
     * 48小时内多次请求，自动提示去设置请求权限
     */
    public FYPermissionUtil setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
        return this;
    }

    public FYPermissionUtil addPermissionUtilCallback(OnPermissionUtilCallback onPermissionUtilCallback) {
        this.onPermissionUtilCallback = onPermissionUtilCallback;
        return this;
    }

    /**
     * Each option is read by key and parsed with Boolean.parseBoolean on its toString(), so only a
     * case-insensitive "true" enables it; absent keys keep the defaults below. The map itself must
     * not be null. With requestSystemPermission false the dialog becomes a notice whose only
     * button closes it.
     */
    public void startRequestPermission(Map<String, Object> map, String... permissions) {
        if (mContext == null) {
            return;
        }
        //要申请的权限
        List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        boolean requestSystemPermission = true;
        boolean checkPlatform = true;
        boolean isService = false;
        if (map.get("requestSystemPermission") != null) {
            requestSystemPermission = Boolean.parseBoolean(map.get("requestSystemPermission").toString());
        }
        if (map.get("checkPlatform") != null) {
            checkPlatform = Boolean.parseBoolean(map.get("checkPlatform").toString());
        }
        if (map.get("isService") != null) {
            isService = Boolean.parseBoolean(map.get("isService").toString());
        }
        // On Android 10 and later with checkPlatform false, the phone-state permission is dropped;
        // the break removes only its first occurrence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !checkPlatform) {
            for (int i = 0; i < permissionList.size(); i++) {
                if (permissionList.get(i).equals(Manifest.permission.READ_PHONE_STATE)) {
                    permissionList.remove(i);
                    break;
                }
            }
        }
        // An empty list counts as fully granted, so dropping the only permission above still
        // reports onAllGranted with an empty list.
        if (permissionList.isEmpty() || XXPermissions.isGranted(mContext, permissionList)) {
            if (onPermissionUtilCallback != null) {
                onPermissionUtilCallback.onAllGranted(permissionList);
            }
            return;
        }
        //获取被拒绝的权限
        List<String> deniedList = XXPermissions.getDenied(mContext, permissionList);
        // Only still-denied permissions feed the dialog text and the system request.
        String[] perms = deniedList.toArray(new String[deniedList.size()]);
        // Effectively final copies, needed because the anonymous listeners below capture them
        // while the originals were reassigned.
        boolean finalRequestSystemPermission = requestSystemPermission;
        boolean finalIsService = isService;
        //48小时内再次请求时只提示去设置中打开，避免一直弹框造成用户体验不良
        if (autoRequest) {
            SharedPreferences sp = mContext.getSharedPreferences("91y_permissions", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sp.edit();
            //获取上次请求的时间
            for (int i = 0; i < perms.length; i++) {
                long currentTime = System.currentTimeMillis();
                long times = sp.getLong(perms[i], 0);
                if (times == 0) {
                    mEditor.putLong(perms[i], System.currentTimeMillis());
                    mEditor.apply();
                } else {
                    // Whole hours by integer division: 47 h 59 min gives 47 and still blocks,
                    // while 180,000,000 ms / 1000 / 3600 = 50 refreshes the stamp and continues.
                    long difValue = (currentTime - times) / 1000 / 3600;
                    if (difValue < 48) {
                        String name = FYPermissionConfig.getPermissionName(perms);
                        Toast.makeText(mContext, name + "被拒绝了,部分功能无法使用，可在设置中打开", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        mEditor.putLong(perms[i], System.currentTimeMillis());
                        mEditor.apply();
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_permission, null, false);
        TextView tv_message = dialog_view.findViewById(R.id.tv_massage);
        TextView tv_title = dialog_view.findViewById(R.id.tv_title);
        TextView cancel = dialog_view.findViewById(R.id.btn_cancel);
        TextView confirm = dialog_view.findViewById(R.id.btn_confirm);
        TextView confirm2 = dialog_view.findViewById(R.id.btn_confirm2);
        // The layouts are exclusive: cancel plus confirm when a system request may follow,
        // otherwise the single confirm2 button. INVISIBLE keeps the hidden buttons' space.
        if (finalRequestSystemPermission) {
            cancel.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
            confirm2.setVisibility(View.INVISIBLE);
        } else {
            cancel.setVisibility(View.INVISIBLE);
            confirm.setVisibility(View.INVISIBLE);
            confirm2.setVisibility(View.VISIBLE);
        }
        // confirm2 requests nothing; it closes the dialog and reports cancelDialog.
        confirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onPermissionUtilCallback != null) {
                    onPermissionUtilCallback.cancelDialog();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onPermissionUtilCallback != null) {
                    onPermissionUtilCallback.cancelDialog();
                }
            }
        });

        // Closes the dialog and hands the denied permissions to the library request, whose results
        // arrive through XXPermissionsSdk.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (finalRequestSystemPermission) {
                    XXPermissionsSdk(perms);
                }
            }
        });
        // With isService true, only the storage lines switch to their service text.
        tv_message.setText(FYPermissionConfig.getFYPermissionDetails(finalIsService, perms));
        tv_title.setText(FYPermissionConfig.getTitle());
        // Not cancelable, so outside touches do not close it; the key listener handles the back
        // key itself.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on key-down makes one press report cancelDialog once; returning
                // false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    alertDialog.dismiss();
                    if (onPermissionUtilCallback != null) {
                        onPermissionUtilCallback.cancelDialog();
                    }
                }
                return false;
            }
        });
        // Runs only when the dialog is cancelled, not on dismiss(), so it does not repeat the
        // cancelDialog calls made by the buttons and back key.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onPermissionUtilCallback != null) {
                    onPermissionUtilCallback.cancelDialog();
                }
            }
        });
        // show() returns the created dialog, which the listeners above dismiss; a second call on
        // the same instance replaces this reference.
        alertDialog = builder.setView(dialog_view).show();
    }

    /**
     * Skips the option map, rationale dialog and 48-hour throttle, requesting the denied
     * permissions at once.
     */
    public void startRequestPermission(String... permissions) {
        if (mContext == null) {
            return;
        }
        //要申请的权限
        List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        if (permissionList.isEmpty() || XXPermissions.isGranted(mContext, permissionList)) {
            if (onPermissionUtilCallback != null) {
                onPermissionUtilCallback.onAllGranted(permissionList);
            }
            return;
        }
        //获取被拒绝的权限
        List<String> deniedList = XXPermissions.getDenied(mContext, permissionList);
        // As in the map overload, already granted permissions are left out of the request.
        String[] perms = deniedList.toArray(new String[deniedList.size()]);
        XXPermissionsSdk(perms);
    }

    /**
     * Translates library results into the callback: full grant, partial grant with the granted
     * subset, ordinary denial, or permanent denial, after which the permission can only be enabled
     * in settings.
     */
    private void XXPermissionsSdk(String... perms) {
        XXPermissions.with(mContext).permission(perms).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    if (onPermissionUtilCallback != null) {
                        onPermissionUtilCallback.onAllGranted(permissions);
                    }
                } else {
                    //部分权限申请成功
                    if (onPermissionUtilCallback != null) {
                        onPermissionUtilCallback.onPartGranted(permissions);
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    //已被永久拒绝授权
                    if (onPermissionUtilCallback != null) {
                        onPermissionUtilCallback.onNeverDenied(permissions);
                    }
                } else {
                    //权限被拒绝，但未被永久拒绝
                    if (onPermissionUtilCallback != null) {
                        onPermissionUtilCallback.onDenied(permissions);
                    }
                }
            }
        });
    }

    /**
     * Fills every FYPermissionConfig entry at once; each call replaces all earlier texts and the
     * title.
     */
    public static void setFYPermissionConfig(String title, String cameraDetails, String locationDetails, String phoneDetails, String storageDetails, String serviceStorageDetails) {
        FYPermissionConfig.setTitle(title);
        FYPermissionConfig.setCameraDetails(cameraDetails);
        FYPermissionConfig.setLocationDetails(locationDetails);
        FYPermissionConfig.setPhoneDetails(phoneDetails);
        FYPermissionConfig.setStorageDetails(storageDetails, serviceStorageDetails);
    }

    public interface OnPermissionUtilCallback {
        //授予全部权限
        void onAllGranted(List<String> permissions);

        //部分权限申请成功
        void onPartGranted(List<String> permissions);

        //权限被拒绝
        void onDenied(List<String> permissions);

        //点击禁止授权后，要主动开启权限
        void onNeverDenied(List<String> permissions);

        void cancelDialog();
    }

    /**
     * Receives the JSON report built by onActivityResult.
     */
    public interface OnPermissiononActivityResult {
        void onCallBack(String msg);
    }

    public static boolean isPermissionCameraGranted(Context context) {
        if (XXPermissions.isGranted(context, Manifest.permission.CAMERA)) {
            return true;
        }
        return false;
    }

    /**
     * Either storage permission alone gives true; the location check below treats fine and coarse
     * the same way.
     */
    public static boolean isPermissionStorageGranted(Context context) {
        if (XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return true;
        }
        return false;
    }

    public static boolean isPermissionLocationGranted(Context context) {
        if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || XXPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true;
        }
        return false;
    }

    public static boolean isPermissionPhoneGranted(Context context) {
        if (XXPermissions.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return true;
        }
        return false;
    }

    /**
     * Takes any Android permission string, unlike the group helpers above.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (XXPermissions.isGranted(context, permission)) {
            return true;
        }
        return false;
    }

    /**
     * Reports all four groups by the same rules as the isPermission helpers, e.g.
     * {"type":"permission","CAMERA":true,"STORAGE":false,...}; JSON key order is not fixed.
     */
    private static String checkAllPermissionState(Context context) throws JSONException {
        JSONObject permissionObject = new JSONObject();
        permissionObject.put("type", "permission");
        if (XXPermissions.isGranted(context, Manifest.permission.CAMERA)) {
            permissionObject.put(CAMERA, true);
        } else {
            permissionObject.put(CAMERA, false);
        }
        if (XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionObject.put(STORAGE, true);
        } else {
            permissionObject.put(STORAGE, false);
        }

        if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || XXPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionObject.put(LOCATION, true);
        } else {
            permissionObject.put(LOCATION, false);
        }


        if (XXPermissions.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            permissionObject.put(PHONE, true);
        } else {
            permissionObject.put(PHONE, false);
        }
        return permissionObject.toString();
    }

    /**
     * Reports only listed group names; unknown names are skipped and repeats rewrite the same key,
     * so an empty array yields only the type field.
     */
    public static String checkAllPermissionState(Context context, String[] permission) throws JSONException {
        JSONObject permissionObject = new JSONObject();
        permissionObject.put("type", "permission");
        for (int i = 0; i < permission.length; i++) {
            if (permission[i].equals(CAMERA)) {
                if (XXPermissions.isGranted(context, Manifest.permission.CAMERA)) {
                    permissionObject.put(CAMERA, true);
                } else {
                    permissionObject.put(CAMERA, false);
                }
            } else if (permission[i].equals(STORAGE)) {
                if (XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionObject.put(STORAGE, true);
                } else {
                    permissionObject.put(STORAGE, false);
                }
            } else if (permission[i].equals(LOCATION)) {
                if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || XXPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissionObject.put(LOCATION, true);
                } else {
                    permissionObject.put(LOCATION, false);
                }
            } else if (permission[i].equals(PHONE)) {
                if (XXPermissions.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                    permissionObject.put(PHONE, true);
                } else {
                    permissionObject.put(PHONE, false);
                }
            }
        }
        return permissionObject.toString();

    }

    /**
     * Maps a group name to its Android permissions and opens the settings page for them; an
     * unknown name opens the page with no permission list. permission must not be null since
     * equals is called on it.
     */
    public static void showPermissionSetView(Context context, String permission) {
        String[] permissionArray = null;
        if (permission.equals(CAMERA)) {
            permissionArray = new String[]{Manifest.permission.CAMERA};
        } else if (permission.equals(STORAGE)) {
            permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (permission.equals(LOCATION)) {
            permissionArray = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else if (permission.equals(PHONE)) {
            permissionArray = new String[]{Manifest.permission.READ_PHONE_STATE};
        }
        if (permissionArray != null) {
            XXPermissions.startPermissionActivity(context, permissionArray);
        } else {
            XXPermissions.startPermissionActivity(context);
        }
    }

    /**
     * Only XXPermissions.REQUEST_CODE (1025) produces a report, built from all four groups; other
     * codes never invoke result.
     */
    public static void onActivityResult(Context context, int code, OnPermissiononActivityResult result) throws JSONException {
        switch (code) {
            case XXPermissions.REQUEST_CODE:
                // State is read at this call, so changes made on the settings page are included;
                // result must not be null.
                result.onCallBack(checkAllPermissionState(context));
                break;
        }
    }
}
