package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTaskTest extends StubTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.common", 0);
    }

    /** Starts home and waits for the local notification of the app settings. */
    private static AlertDialog localNotif(HomeActivity[] home) throws Exception {
        home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Save your favourite recipes in your cookbook.".equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theSettingsTurnBatchOnAndOkOpensTheLocalNotificationForGood() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        AlertDialog dialog = localNotif(home);
        assertTrue(MarmitonTabApplication.getInstance().isBatchEnable());
        assertTrue(prefs().getBoolean("btach_enable", false));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://m.cooking-site.example/", shadowOf(home[0]).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("local_notif1", true));
    }

    @Test
    public void laterWaitsADayAndNeverStopsIt() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        localNotif(home).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getLong("local_notif1_time", 0) > 0);
        assertTrue(prefs().getBoolean("local_notif1", true));
        assertNull(shadowOf(home[0]).getNextStartedActivity());

        prefs().edit().remove("local_notif1_time").commit();
        localNotif(home).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("local_notif1", true));
    }
}
