/*
 * Decodes the image behind the content URI passed as "BITMATSRC" and displays it. Confirm crops
 * the largest centred region of the requested aspect ratio, writes it to the cache directory and
 * returns its file path. Retake returns RESULT_RETAKE so the caller can capture again.
 */
package com.ralvovo.pregnancy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvovo.pregnancy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪：显示 "BITMATSRC" 的图片，确定后按 "RATIO"（宽/高）裁取中间部分，
 * 写成 JPEG 文件，路径放在 "BITMATSRC" 中返回；重拍返回结果码 100
 */
public class HeadPhotoActivity extends BaseActivity {

    public static final int RESULT_RETAKE = 100;

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_photo);
        setTitle("裁剪图片");
        Uri uri = getIntent().getParcelableExtra("BITMATSRC");
        // Defaults to 1.0, a square crop, when the caller gives no ratio.
        final double ratio = getIntent().getDoubleExtra("RATIO", 1.0);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            showToast("图片读取失败");
        }
        ((ImageView) findViewById(R.id.iv_head_photo)).setImageBitmap(bitmap);

        findViewById(R.id.btn_head_photo_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_RETAKE);
                finish();
            }
        });
        findViewById(R.id.btn_head_photo_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = crop(ratio);
                    setResult(RESULT_OK, new Intent().putExtra("BITMATSRC", file.getAbsolutePath()));
                    finish();
                } catch (IOException e) {
                    showToast("图片保存失败");
                }
            }
        });
    }

    /** The largest centred part of the picture with width / height == ratio, as a JPEG file. */
    private File crop(double ratio) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        // Starts from full width. For example, a 1000x800 picture with ratio 2.0 gives ch 500,
        // which fits, so the crop is 1000x500 at offset (0, 150).
        int ch = (int) (w / ratio);
        // Too tall for the picture, so the height is capped and the width derived instead. With
        // ratio 1.0, a 1000x800 picture gives ch 1000 > 800, so the crop becomes 800x800 at (100,
        // 0).
        if (ch > h) {
            ch = h;
            cw = (int) (h * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // The millisecond timestamp gives each crop its own file name in the app cache directory.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Written as JPEG at quality 90.
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
