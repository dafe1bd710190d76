/*
 * Thin wrappers over the Universal Image Loader singleton, which must be initialised before any
 * call. Each one binds a Uri to an ImageView, using either the library's default options, the
 * options passed in, or the shared head options.
 */
package com.ralvovo.pregnancy.utils.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvovo.pregnancy.R;

public class ImageLoaderUtils {

    /**
     * Shared by every head image: cached in memory and on disk, with default_head shown while
     * loading, for a null or empty Uri, and on failure.
     */
    public static final DisplayImageOptions headDisplayOpts = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_head)
            .showImageForEmptyUri(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .build();

    public static void displayImageForIv(ImageView iv, String uri) {
        ImageLoader.getInstance().displayImage(uri, iv);
    }

    public static void displayImageForIv(ImageView iv, String uri, DisplayImageOptions opts) {
        ImageLoader.getInstance().displayImage(uri, iv, opts);
    }

    public static void displayImageForDefaultHead(ImageView iv, String uri) {
        displayImageForIv(iv, uri, headDisplayOpts);
    }
}
