/*
 * Lets page script share an image: a base64 string is decoded into a fixed file in app-private
 * storage, exposed through a FileProvider content URI and handed to a system share chooser. The
 * context and activity are kept in static fields set by the constructor, so the static share and
 * close methods need an instance to have been constructed first.
 */
package com.welmerix.websocket.phonegap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.cocos2dx.cpp.AppActivity;

public class WebViewShare {
    private static AppActivity webActivity;
    private static Context mContext;
    private Vector<WebSocket> socketList = new Vector<>();
    WebView appView;
    private Handler handler;

    public WebViewShare(Handler handler, WebView appView, Context context, AppActivity activity) {
        webActivity = activity;
        mContext = context;
        this.appView = appView;
        this.handler = handler;
    }

    /**
     * Returns false for null input or when decoding or writing throws; an existing file at the
     * path is overwritten.
     */
    public static boolean generateImage(String imgStr, String strImgPath) {
        if (imgStr == null) {
            return false;
        }
        try {
            byte[] b = Base64.decode(imgStr, Base64.DEFAULT);
            for (int i = 0; i < b.length; i++) {
                if (b[i] < 0) {
                    b[i] = (byte) (b[i] + 256);
                }
            }
            try (OutputStream out = new FileOutputStream(strImgPath)) {
                out.write(b);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public String sharePicToAndroid(String imageData) {
        String dirPath = mContext.getFilesDir().getAbsolutePath() + File.separator;
        // Every call writes to the same sharePic.jpg, replacing the previous picture.
        boolean bReturn = generateImage(imageData, dirPath + "sharePic.jpg");
        if (bReturn) {
            shareAndroidMethod(new File(dirPath, "sharePic.jpg"));
            return "success";
        }
        return "fail";
    }

    public static void shareAndroidMethod(File imgFile) {
        // The authority is the package name plus .fileprovider, which has to match a FileProvider
        // declared for the app.
        Uri imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", imgFile);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        Intent chooser = Intent.createChooser(share, "share");
        mContext.startActivity(chooser);
    }

    /**
     * Finishes the activity passed to the most recently constructed instance.
     */
    public static void closeAndroidView() {
        webActivity.finish();
    }
}
