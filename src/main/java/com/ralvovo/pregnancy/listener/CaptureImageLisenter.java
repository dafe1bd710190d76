package com.ralvovo.pregnancy.listener;

import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Receives the camera or album result; CaptureMedia hands it the camera's output Uri.
 */
public abstract class CaptureImageLisenter implements PreferenceManager.OnActivityResultListener {

    public abstract CaptureImageLisenter setPicWidth(int picWidth);

    public abstract CaptureImageLisenter setFileUri(Uri fileUri);
}
