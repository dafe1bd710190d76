package com.ralvovo.pregnancy.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvovo.pregnancy.storage.JDStorage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JDUtils {

    /**
     * The setting for the server's base address, which is also the base of image paths.
     */
    public static final String KEY_SERVER_URL = "server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

    public static String getServerUrl() {
        return JDStorage.getInstance().getStringValue(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public static String getRemoteImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http")) {
            return path;
        }
        return getServerUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String formatDate(Long time, String pattern) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * A price in cents as the doctor list shows it: "￥" and yuan with two decimals, no price as 0.
     */
    public static String formatPrice(String cents) {
        return "￥" + new DecimalFormat("0.00").format(TextUtils.isEmpty(cents) ? 0 : Double.valueOf(cents) / 100.0);
    }

    public static Activity getRootActivity(Activity activity) {
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }
}
