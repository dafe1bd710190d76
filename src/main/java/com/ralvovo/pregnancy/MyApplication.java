/*
 * Holds the process-wide singletons. onCreate stores itself for getInstance, initializes JDStorage
 * and the image loader, and creates the user and album managers. It also sets up two handlers: one
 * posts to the main thread, the other to a single background thread named "work".
 */
package com.ralvovo.pregnancy;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvovo.pregnancy.manager.AlbumManager;
import com.ralvovo.pregnancy.manager.UserManager;
import com.ralvovo.pregnancy.storage.JDStorage;

public class MyApplication extends Application {

    private static MyApplication instance;

    public UserManager userManager;
    public AlbumManager albumManager;

    private Handler mainHandler;
    private Handler workHandler;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for anything the later steps reach.
        instance = this;
        JDStorage.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        userManager = new UserManager();
        albumManager = new AlbumManager();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread workThread = new HandlerThread("work");
        // The thread must be started before getLooper, which waits until its looper exists; tasks
        // posted to workHandler then run one at a time on that thread.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
