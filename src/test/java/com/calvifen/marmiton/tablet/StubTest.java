package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MSaver;
import com.calvifen.common.appsettings.remindnotif.RemindNotifManager;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.marmiton.tablet.common.RecipeCacheManager;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.model.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stand-in web services.
 */
public abstract class StubTest {

    /**
     * Static, so it is started once per test class and shared by all of that class's tests. A test
     * that changes it must restore it.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Each test is a fresh start of the app on a tablet with its shared storage mounted. */
    @Before
    public void freshStart() {
        // Every test starts with storage mounted. Tests that check saved pictures rely on this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Dropping these singletons makes the next screen build them again from preferences and
        // files, as a restart would. Tests call this again in the middle of a test to simulate a
        // restart that keeps stored data.
        MCommon.freeInstance();
        MSaver.freeInstance();
        MConfig.freeInstance();
        MyCookBookActivity.MYCOOKBOOK_SHOULD_REFRESH = false;
        RecipeCacheManager.freeInstance();
        ReflectionHelpers.setStaticField(VolleyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(OnMarmitonSearchListener.class, "instance", null);
    }

    /** The next test's app makes its own reminder manager, as a new process would. */
    @After
    public void endProcess() {
        // Reset here and not in freshStart, so the manager survives the restarts that a test
        // simulates by calling freshStart.
        ReflectionHelpers.setStaticField(RemindNotifManager.class, "INSTANCE", null);
    }

    /** Runs the main looper until the condition holds, as the app's threads and tasks finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Limit for the whole wait. The condition is checked before each pass, so a condition that
        // already holds costs only the final idle.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what background threads have posted to the main thread. The short sleep lets
            // those threads make progress between passes.
            looper.idle();
            Thread.sleep(20);
        }
        // A last idle after the condition holds, so the work posted along with the final result
        // has also run before the test asserts.
        looper.idle();
    }
}
