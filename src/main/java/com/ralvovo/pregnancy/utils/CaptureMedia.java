/*
 * Starts the camera or the image picker for a result and hands the listener to BaseActivity's
 * startActivityForResult, so the activity passed in must be a BaseActivity or the cast throws
 * ClassCastException. Type "camera" uses request code 101 and a new timestamped file in the app's
 * external Pictures dir; any other type, null included, picks from the album with 102.
 */
package com.ralvovo.pregnancy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralvovo.pregnancy.activity.BaseActivity;
import com.ralvovo.pregnancy.listener.CaptureImageLisenter;

import java.io.File;

/**
 * 拍照 / 相册取图：camera 请求码 101，album 请求码 102，结果交给 listener
 */
public class CaptureMedia {

    public static void captureImage(String type, Activity activity, CaptureImageLisenter listener) {
        Intent intent;
        int requestCode;
        if ("camera".equals(type)) {
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = Uri.fromFile(file);
            // The camera writes the picture to this Uri rather than into the result, so the
            // listener is given the Uri before launch.
            listener.setFileUri(uri);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            requestCode = 101;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            requestCode = 102;
        }
        ((BaseActivity) activity).startActivityForResult(intent, requestCode, listener);
    }
}
