/*
 * Starts the camera on creation and, when a picture comes back, decodes a barcode or QR code from
 * it and shows the text; a cancelled capture closes the screen.
 */
package com.ralvovo.pregnancy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralvovo.pregnancy.R;

/**
 * The camera is a device: a picture is asked for by Intent and the code in it is read with zxing.
 */
public class ScanActivity extends BaseActivity {

    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_text);
        setTitle(R.string.home_scan);
        resultTv = (TextView) findViewById(R.id.tv_home_text);
        // With no output file given, the camera app returns a small thumbnail bitmap in the "data"
        // extra, and that thumbnail is what gets decoded.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    resultTv.setText(decode((Bitmap) data.getParcelableExtra("data")));
                } else {
                    finish();
                }
                // The return value is not read by BaseActivity.
                return true;
            }
        });
    }

    /**
     * Copies the pixels row by row into an ARGB int array with stride w, converts them to
     * luminance and binarizes them with HybridBinarizer. MultiFormatReader then tries its
     * supported formats; when no code is found the text is 未识别.
     */
    private String decode(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (NotFoundException e) {
            return "未识别";
        }
    }
}
