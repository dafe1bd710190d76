/*
 * Lets the user pick pictures through the system content picker and keeps them as a list of
 * LocalImageInfo. selectMultiPic starts the picker through BaseActivity's form of
 * startActivityForResult that takes a listener. When the picker returns, it collects the Uris,
 * turns each into a file path with toFilePath and reports the rebuilt list. addPicFromCamera
 * appends to the same list, and getSelectList hands out that live list rather than a copy.
 */
package com.ralvovo.pregnancy.manager;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralvovo.pregnancy.activity.BaseActivity;
import com.ralvovo.pregnancy.bean.LocalImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：通过系统相册（Intent）选图，保存当前选中的图片列表
 */
public class AlbumManager {

    /**
     * The request code sent with the picker Intent, together with the listener that handles its
     * result.
     */
    public static final int REQUEST_SELECT_PIC = 2101;

    private ArrayList<LocalImageInfo> selectList = new ArrayList<>();

    public interface OnSelectMultiPicListener {
        void onFinished(boolean cancel, ArrayList<LocalImageInfo> selectList);
    }

    /**
     * Opens the gallery for up to max pictures. The picked pictures replace the selection; a
     * cancel hands back the selection unchanged.
     */
    public void selectMultiPic(final Activity activity, final int max, boolean b, final OnSelectMultiPicListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Asks for several pictures; a picker that returns just one puts it in getData, which is
        // handled below.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        ((BaseActivity) activity).startActivityForResult(intent, REQUEST_SELECT_PIC, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // A cancel, or a result without data, reports cancel=true and leaves the previous
                // selection untouched.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    listener.onFinished(true, selectList);
                    return true;
                }
                List<Uri> uris = new ArrayList<>();
                // Several picks arrive as ClipData, while a single pick may arrive only in
                // getData, so ClipData is checked first and getData second.
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                // The old selection, camera pictures included, is cleared only after a successful
                // return.
                selectList.clear();
                for (Uri uri : uris) {
                    // Caps the list at max: with max 3 and 5 picks, the first 3 that copy are
                    // kept, and a failed copy doesn't use up a slot.
                    if (selectList.size() >= max) {
                        break;
                    }
                    try {
                        LocalImageInfo info = new LocalImageInfo();
                        info.imagePath = toFilePath(activity, uri);
                        info.isSelected = true;
                        // lastModified gives milliseconds, stored here as text; it is 0 when the
                        // file can't be read.
                        info.dateModified = String.valueOf(new File(info.imagePath).lastModified());
                        selectList.add(info);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                listener.onFinished(false, selectList);
                return true;
            }
        });
    }

    /** A file:// picture is used where it is; a content:// one is copied to the cache dir. */
    private String toFilePath(Activity activity, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // nanoTime gives each copy its own name, so several picks don't overwrite each other; the
        // .jpg ending is used whatever the picture's type.
        File file = new File(activity.getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Appends without the max check and without clearing; the next successful gallery pick clears
     * it again.
     */
    public void addPicFromCamera(LocalImageInfo info) {
        selectList.add(info);
    }

    /**
     * Returns the live list, so any change the caller makes shows up in later callbacks.
     */
    public List<LocalImageInfo> getSelectList() {
        return selectList;
    }
}
