/*
 * Holds a process-wide registry of permission display texts and turns Android permission strings
 * into text for the user. The set*Details methods build FYPermissionBean entries, each pairing a
 * display name, an explanation and an Android permission. They store these entries in a shared
 * static map; storage and location each store two entries with identical texts. The getters scan
 * that map by Android permission string, so the setters must run first, or lookups yield empty
 * texts.
 */
package com.pribevel.permission;

import android.Manifest;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FYPermissionConfig {

    /**
     * These keys only keep each stored entry distinct, so a later setter call replaces that entry;
     * the getters never look them up.
     */
    public static String WRITESTORAGE = "WRITESTORAGE";
    public static String READSTORAGE = "READSTORAGE";
    public static String CAMERA = "CAMERA";
    public static String FINELOCATION = "FINELOCATION";
    public static String COARSELOCATION = "COARSELOCATION";
    public static String PHONE = "PHONE";
    public static String title = "权限使用详情";
    /**
     * At most six entries exist, one per key constant, and each put replaces the earlier bean; the
     * getters match on bean values, never on keys.
     */
    private static Map<String, FYPermissionBean> permissionNameMap = new ConcurrentHashMap<>();


    /**
     * The service text is stored beside the normal one so getFYPermissionDetails can swap to it
     * when isService is true.
     */
    public static void setStorageDetails(String storageDetails, String serviceStorageDetails) {
        FYPermissionBean fyPermissionBean = new FYPermissionBean();
        fyPermissionBean.setName("存储权限");
        fyPermissionBean.setServiceDetails(serviceStorageDetails);
        fyPermissionBean.setValue(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fyPermissionBean.setDetails(storageDetails);
        permissionNameMap.put(WRITESTORAGE, fyPermissionBean);
        fyPermissionBean = new FYPermissionBean();
        fyPermissionBean.setName("存储权限");
        fyPermissionBean.setServiceDetails(serviceStorageDetails);
        fyPermissionBean.setValue(Manifest.permission.READ_EXTERNAL_STORAGE);
        fyPermissionBean.setDetails(storageDetails);
        permissionNameMap.put(READSTORAGE, fyPermissionBean);
    }

    public static void setCameraDetails(String cameraDetails) {
        FYPermissionBean fyPermissionBean = new FYPermissionBean();
        fyPermissionBean.setName("相机权限");
        fyPermissionBean.setValue(Manifest.permission.CAMERA);
        fyPermissionBean.setDetails(cameraDetails);
        permissionNameMap.put(CAMERA, fyPermissionBean);
    }

    public static void setPhoneDetails(String phoneDetails) {
        FYPermissionBean fyPermissionBean = new FYPermissionBean();
        fyPermissionBean.setName("电话状态权限");
        fyPermissionBean.setValue(Manifest.permission.READ_PHONE_STATE);
        fyPermissionBean.setDetails(phoneDetails);
        permissionNameMap.put(PHONE, fyPermissionBean);
    }

    /**
     * No service text is set for location, so the isService swap never applies here.
     */
    public static void setLocationDetails(String locationDetails) {
        FYPermissionBean fyPermissionBean = new FYPermissionBean();
        fyPermissionBean.setName("位置信息权限");
        fyPermissionBean.setValue(Manifest.permission.ACCESS_FINE_LOCATION);
        fyPermissionBean.setDetails(locationDetails);
        permissionNameMap.put(FINELOCATION, fyPermissionBean);
        fyPermissionBean = new FYPermissionBean();
        fyPermissionBean.setName("位置信息权限");
        fyPermissionBean.setValue(Manifest.permission.ACCESS_COARSE_LOCATION);
        fyPermissionBean.setDetails(locationDetails);
        permissionNameMap.put(COARSELOCATION, fyPermissionBean);
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        FYPermissionConfig.title = title;
    }

    /**
     * Returns one star-prefixed, newline-ended line per name, in argument order. For each name the
     * first entry whose Android permission matches is used and the scan stops. An unconfigured
     * name still yields a line with just the star, so CAMERA plus an unknown name gives the camera
     * text line, then a bare star line.
     */
    public static String getFYPermissionDetails(boolean isService, String... name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length; i++) {
            String details = "";
            for (Map.Entry<String, FYPermissionBean> entry : permissionNameMap.entrySet()) {
                if (TextUtils.equals(name[i], entry.getValue().getValue())) {
                    details = entry.getValue().getDetails();
                    // Only the two storage permissions have a service variant, so isService
                    // changes nothing for other names.
                    if (TextUtils.equals(name[i], Manifest.permission.WRITE_EXTERNAL_STORAGE) || TextUtils.equals(name[i], Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (isService) {
                            details = entry.getValue().getServiceDetails();
                        }
                    }
                    break;
                }
            }
            sb.append("★" + details + "\n");
        }
        return sb.toString();
    }

    /**
     * The separator goes before every name but the first. CAMERA then READ_PHONE_STATE gives the
     * camera name, separator, phone name. An unknown permission adds an empty name, still preceded
     * by the separator when not first.
     */
    public static String getPermissionName(String... name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length; i++) {
            String mName = "";
            for (Map.Entry<String, FYPermissionBean> entry : permissionNameMap.entrySet()) {
                if (TextUtils.equals(name[i], entry.getValue().getValue())) {
                    mName = entry.getValue().getName();
                    break;
                }
            }
            if (i > 0) {
                sb.append("和" + mName);
            } else {
                sb.append(mName);
            }

        }
        return sb.toString();
    }

    /**
     * Same joining as the varargs overload, for callers holding a List.
     */
    public static String getPermissionName(List<String> name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.size(); i++) {
            String mName = "";
            for (Map.Entry<String, FYPermissionBean> entry : permissionNameMap.entrySet()) {
                if (TextUtils.equals(name.get(i), entry.getValue().getValue())) {
                    mName = entry.getValue().getName();
                    break;
                }
            }
            if (i > 0) {
                sb.append("和" + mName);
            } else {
                sb.append(mName);
            }
        }
        return sb.toString();
    }
}
