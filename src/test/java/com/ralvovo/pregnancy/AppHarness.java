/*
 * Each test gets a fresh StubServer in @Before and stops it in @After. The helpers drive
 * activities whose main looper runs queued work only when idled. Anything posted there, or done on
 * network threads, is therefore checked through waitFor or after an explicit idle.
 */
package com.ralvovo.pregnancy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.ralvovo.pregnancy.storage.JDStorage;
import com.ralvovo.pregnancy.utils.JDUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.SignIn;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: the server stand-in on a free port, the base-address setting
 * pointing at it, and the user signed in (location allowed) before an activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // Set before signing in and before any activity starts, so requests the app builds from
        // getServerUrl reach this server.
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, server.baseUrl());
        SignIn.signIn(server);
        // Granted by default so startApp doesn't stop at a permission request; MainActivityTest
        // denies it again to see that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void waitFor(BooleanSupplier condition) {
        // A 10 s real-time budget, about 1000 rounds at 10 ms each.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper each round delivers callbacks that network threads have
            // posted there, and the sleep gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met within 10 s");
    }

    protected MainActivity startApp() {
        // setup runs create, start, post-create and resume, and makes the activity visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected void showTab(MainActivity activity, int index) {
        int[] ids = {R.id.tab_index, R.id.tab_consult, R.id.tab_doctor};
        activity.findViewById(ids[index]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T nextActivity(Activity from, Class<T> cls) {
        // Takes the intent off the shadow's queue, so the next call sees the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // A device parcels the extras on the way (a JSONObject comes back a HashMap).
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The intent read back from the parcel builds the new activity, which is then created
        // through setup.
        return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }
}
