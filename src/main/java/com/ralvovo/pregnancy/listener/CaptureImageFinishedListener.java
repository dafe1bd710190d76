/*
 * Declares a single callback that takes a path string.
 */
package com.ralvovo.pregnancy.listener;

public interface CaptureImageFinishedListener {
    void onCaptureImageFinishedListener(String path);
}
