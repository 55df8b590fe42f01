/*
 * Bridges the game to the camera, gallery, sharing and media store through one shared instance.
 * init must run first, because every method reads the stored activity and context. doCamera asks
 * for permissions on the UI thread, then launches the camera or picker for a result. The activity
 * must pass that result to activityResult, which shrinks the image, saves it as a JPEG in internal
 * storage and reports its path as JSON through doCallback. saveImage and checkPermission follow
 * the same permission pattern and report back through doCallback as well.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.pribevel.permission.FYPermissionUtil;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CaptureTool {
    /**
     * Created eagerly, so getInstance never returns null, but its fields stay null until init is
     * called.
     */
    private static CaptureTool self = new CaptureTool();
    private AppActivity mActivity = null;
    /**
     * The context is static while the activity is per instance; with the single shared instance
     * both are set together by init.
     */
    private static Context mContext;

    public static CaptureTool getInstance() {
        return self;
    }
    public void init(AppActivity activity, Context context){
        mContext = context;
        mActivity = activity;
    }

    /**
     * Scans every installed package linearly and compares names exactly. It is used to choose
     * between two share target packages.
     */
    public boolean isPackageSetup(String targetPackage) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared between takePhoto, which sets it to the output file URI, and activityResult, which
     * reads it back. A gallery result overwrites it with the picked URI.
     */
    private Uri imageUri;

    private String mTempPhotoPath;//拍照时相机拍出来图片的存放路径

    // 1表示拍照，其他表示从相册选择
    public void doCamera(final int flag){
        // The permission flow is posted to the UI thread. An exception raised while posting is
        // swallowed, and the game receives no callback.
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] permission;
                    XXPermissions.setScopedStorage(true);
                    if (flag == 1) {
                        permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        // From API 33, READ_MEDIA_IMAGES replaces the storage permission in both
                        // sets; the camera request keeps CAMERA.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
                        }
                    } else {
                        permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                        }
                    }
                    FYPermissionUtil.with(mActivity)
                            .setAutoRequest(false)
                            .addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
                                @Override
                                public void cancelDialog() {

                                }

                                @Override
                                public void onAllGranted(List<String> permissions) {
                                    // Only a full grant continues. Cancel, denial, permanent
                                    // denial and partial grant all do nothing, so the game hears
                                    // nothing in those cases.
                                    if (flag == 1) {
                                        takePhoto();
                                    } else {
                                        choosePhoto();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                }

                                @Override
                                public void onNeverDenied(List<String> permissions) {
                                }

                                @Override
                                public void onPartGranted(List<String> permissions) {
                                }
                            })
                            .startRequestPermission(permission);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * activityResult matches incoming request codes against these values, so they must stay
     * distinct and match what the activity forwards.
     */
    public static int CAMERA_REQUEST_CODE = 0; // 相机返回码
    public static int GALLERY_REQUEST_CODE = 1; // 相册

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fixed file name in the app-specific external Documents directory, so each capture
        // overwrites the previous one.
        mTempPhotoPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+ File.separator + "photo.jpeg";
        File takePhotoFile = new File(mTempPhotoPath);
        //通过FileProvider生成照片文件的Uri
        imageUri = FileProvider.getUriForFile(mActivity, mContext.getPackageName()+".fileprovider", takePhotoFile);

        //指定照片输出路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Because the output is given through EXTRA_OUTPUT, the result is read back from imageUri
        // rather than from the returned Intent.
        mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }
    private void choosePhoto() {

        // 启动系统相册
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The picker is filtered to the JPEG MIME type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        mActivity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * A result other than RESULT_OK, such as a cancelled camera, sends nothing. Each branch
     * decodes twice: first bounds only, with no pixels allocated, then sampled.
     */
    public void activityResult(int requestCode, int resultCode, Intent data){
        // Only requests that succeeded reach the decode logic.
        if (resultCode != Activity.RESULT_OK) return;
        if ( requestCode == CAMERA_REQUEST_CODE ){
            try {
                final BitmapFactory.Options w_options = new BitmapFactory.Options();
                w_options.inJustDecodeBounds = true;
                // The stream is opened twice because the bounds-only decode consumes it, and the
                // sampled decode needs a fresh one from the start.
                InputStream w_in = mActivity.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(w_in, null, w_options);
                w_in.close();

                w_options.inJustDecodeBounds = false;
                int w_ww = w_options.outWidth;
                int w_hh = w_options.outHeight;

                final float w_maxSide = 720f;
                int w_sampleSize = 1;
                // The longer side is divided by 720. A 4000x3000 photo gives 5, which the decoder
                // rounds down to 4, so about 1000x750. Square images take the first branch.
                if (w_ww >= w_hh && w_ww > w_maxSide) {
                    w_sampleSize = (int) (w_options.outWidth / w_maxSide);
                } else if (w_ww < w_hh && w_hh > w_maxSide) {
                    w_sampleSize = (int) (w_options.outHeight / w_maxSide);
                }
                // The sample size stays 1 when neither side exceeds 720, or when the bounds decode
                // fails and leaves the sizes non-positive.
                if (w_sampleSize <= 0) w_sampleSize = 1;
                w_options.inSampleSize =w_sampleSize;

                w_in = mActivity.getContentResolver().openInputStream(imageUri);
                final Bitmap w_compressed_bmp = BitmapFactory.decodeStream(w_in, null, w_options);
                w_in.close();
                // A fixed name under internal files storage, overwritten by each capture.
                String w_compressed_bmp_path = mActivity.getFilesDir()+"/takephoto_temp.jpg";

                saveMyBitmap(w_compressed_bmp_path, w_compressed_bmp);
                // Any exception in this branch is only printed, and the game receives no message.
                final JSONObject jb0 = new JSONObject();
                jb0.put("type","takePhoto");
                jb0.put("path", w_compressed_bmp_path);
                jb0.put("name", "takephoto_temp.jpg");
                mActivity.doCallback(jb0.toJSONString());

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }else if ( requestCode == GALLERY_REQUEST_CODE ){
            try {
                // A gallery result carries the picked content URI in the Intent data. A null URI
                // sends nothing to the game.
                imageUri = data.getData();
                if(null != imageUri){
                    final BitmapFactory.Options w_options = new BitmapFactory.Options();
                    w_options.inJustDecodeBounds = true;
                    InputStream w_in = mActivity.getContentResolver().openInputStream(imageUri);
                    BitmapFactory.decodeStream(w_in, null, w_options);
                    w_in.close();

                    w_options.inJustDecodeBounds = false;
                    int w_ww = w_options.outWidth;
                    int w_hh = w_options.outHeight;

                    final float w_maxSide = 720f;
                    int w_sampleSize = 1;
                    if (w_ww >= w_hh && w_ww > w_maxSide) {
                        w_sampleSize = (int) (w_options.outWidth / w_maxSide);
                    } else if (w_ww < w_hh && w_hh > w_maxSide) {
                        w_sampleSize = (int) (w_options.outHeight / w_maxSide);
                    }
                    if (w_sampleSize <= 0) w_sampleSize = 1;
                    w_options.inSampleSize =w_sampleSize;

                    w_in = mActivity.getContentResolver().openInputStream(imageUri);
                    final Bitmap w_compressed_bmp = BitmapFactory.decodeStream(w_in, null, w_options);
                    w_in.close();
                    // Uses its own fixed name so that a pick does not overwrite the last capture.
                    String w_compressed_bmp_path = mActivity.getFilesDir()+"/choosephoto_temp.jpg";

                    saveMyBitmap(w_compressed_bmp_path, w_compressed_bmp);
                    final JSONObject jb0 = new JSONObject();
                    // The type is the same as in the camera branch; only the name and path
                    // distinguish a pick from a capture.
                    jb0.put("type","takePhoto");
                    jb0.put("path", w_compressed_bmp_path);
                    jb0.put("name", "choosephoto_temp.jpg");
                    mActivity.doCallback(jb0.toJSONString());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    public void saveMyBitmap(String pathname, Bitmap mBitmap) {
        //将图片以JPEG格式保存到指定路径
        File f=new File(pathname);
        // A failure to create the file is ignored, since opening the FileOutputStream creates or
        // truncates the file anyway.
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fos=null;
        try {
            fos=new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Compresses at JPEG quality 85 straight into the open stream.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shareImageToOther(final String sharetype,String path) {
        //创建一个意图对象
        Intent intent = new Intent();
        //设置Intent对象方法
        intent.setAction(Intent.ACTION_SEND);
        // For three share type strings the target package is pinned. For the first type, one
        // package is preferred when installed and the other is used as the alternative. Any other
        // string leaves the package unset, so the system may offer any app that handles image
        // sends. sharetype must not be null.
        if(sharetype.equals("whatsapp")){
            //请设置包名
            if (isPackageSetup("com.whatsapp.w4b")) {
                //存在
                Log.d("OKKKK", "iiiiiiinstal com.whatsapp.w4b");
                intent.setPackage("com.whatsapp.w4b");
            } else {
                //不存在
                Log.d("NNNNNOOOOO", "iiiiiiinstal no com.whatsapp.w4b");
                intent.setPackage("com.whatsapp");
            }
        }else if(sharetype.equals("messenger")){
            //请设置包名
            intent.setPackage("com.facebook.orca");
        }else if(sharetype.equals("facebook")){
            //请设置包名
            intent.setPackage("com.facebook.katana");
        }
        intent.putExtra(Intent.EXTRA_TEXT, "");

        File shareImagePath = new File(path);
        // The path must lie in a directory that the FileProvider under this authority exposes,
        // otherwise getUriForFile throws before anything is sent.
        Uri uri = FileProvider.getUriForFile(mActivity,mContext.getPackageName()+".fileprovider", shareImagePath);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        //添加读权限uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        }catch(ActivityNotFoundException ae){
            if(sharetype.equals("whatsapp")){
                Toast.makeText(mActivity,"WhatsApp have not been installed.",Toast.LENGTH_SHORT).show();
            }else if(sharetype.equals("messenger")){
                Toast.makeText(mActivity,"Messenger have not been installed.",Toast.LENGTH_SHORT).show();
            }else if(sharetype.equals("facebook")){
                Toast.makeText(mActivity,"Facebook have not been installed.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests the storage or media permission, and on a full grant adds the file to the media
     * store through shareImageToCamera. All other outcomes send nothing to the game.
     */
    public void saveImage(final String file){

        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] permission;

                    XXPermissions.setScopedStorage(true);
                    permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                    }
                    FYPermissionUtil.with(mActivity)
                            .setAutoRequest(false)
                            .addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
                                @Override
                                public void cancelDialog() {
                                }

                                @Override
                                public void onAllGranted(List<String> permissions) {
                                    shareImageToCamera(file);
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                }

                                @Override
                                public void onNeverDenied(List<String> permissions) {

                                }

                                @Override
                                public void onPartGranted(List<String> permissions) {
                                }
                            })
                            .startRequestPermission(permission);
                }
            });

        } catch (Exception e) {
        }
    }

    public void shareImageToCamera(String path) {
        try {
            // The file is decoded at full size with no sampling before insertion.
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            // The timestamp makes each inserted title unique across saves. insertImage returns the
            // new content URI as a string.
            String insertedUrl = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, "share_live_"+System.currentTimeMillis()+".jpeg", "share_live");

            // The scanner broadcast is sent for that returned URI so that gallery apps notice the
            // new image.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(insertedUrl));
            mActivity.sendBroadcast(intent);

            // Success is reported only after both the insert and the broadcast have run. Any
            // exception is logged and no message is sent.
            final JSONObject jb0 = new JSONObject();
            jb0.put("type","saveImageSuccess");
            mActivity.doCallback(jb0.toJSONString());

        } catch (Exception e) {
            Log.e("Exception", "ltt saveBitmapFile0 Exception:" + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Reports completion for every outcome except a partial grant, so the game can continue
     * whether or not the permission was given.
     */
    public void checkPermission(){
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] permission;

                    XXPermissions.setScopedStorage(true);

                    permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                    }

                    FYPermissionUtil.with(mActivity)
                            .setAutoRequest(false)
                            .addPermissionUtilCallback(new FYPermissionUtil.OnPermissionUtilCallback() {
                                @Override
                                public void cancelDialog() {
                                    send_event_to_game();
                                }

                                @Override
                                public void onAllGranted(List<String> permissions) {
                                    send_event_to_game();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    send_event_to_game();
                                }

                                @Override
                                public void onNeverDenied(List<String> permissions) {
                                    send_event_to_game();
                                }

                                @Override
                                public void onPartGranted(List<String> permissions) {
                                }
                            })
                            .startRequestPermission(permission);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends a JSON object whose only key is type, with the value check_permission_over, to the
     * game through the activity.
     */
    public void send_event_to_game(){
        final JSONObject jb0 = new JSONObject();
        jb0.put("type","check_permission_over");
        mActivity.doCallback(jb0.toJSONString());
    }
}
