/*
 * Starts the home screen under Robolectric against the stubbed server of the test base class and
 * checks the app settings. The settings turn the batch flag on and bring up a local notification
 * dialog, whose buttons store the user's answer in the "com.calvifen.common" shared preferences
 * that each test reads back. Leaving the app schedules a reminder alarm that posts a notification
 * opening home, and coming back cancels it.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calvifen.common.appsettings.remindnotif.RemindNotifService;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTaskTest extends StubTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE; the name must match the file the settings code writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.common", 0);
    }

    /** Starts home and waits for the local notification of the app settings. */
    private static AlertDialog localNotif(HomeActivity[] home) throws Exception {
        // home is a one-element array so the helper can hand back the started activity as well as
        // the dialog.
        home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Matching the message keeps the wait going until this dialog is the latest one, not just
        // any dialog.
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

        // Idling the main looper runs the work the click posted before anything is asserted; OK
        // must open the site and set local_notif1 to false so the dialog is not offered again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://m.cooking-site.example/", shadowOf(home[0]).getNextStartedActivity().getDataString());
        assertFalse(prefs().getBoolean("local_notif1", true));
    }

    @Test
    public void laterWaitsADayAndNeverStopsIt() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        // Later stores a time in local_notif1_time, keeps local_notif1 true and opens nothing.
        localNotif(home).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getLong("local_notif1_time", 0) > 0);
        assertTrue(prefs().getBoolean("local_notif1", true));
        assertNull(shadowOf(home[0]).getNextStartedActivity());

        // Removing the stored time lets the dialog come back at once on the next start, so the
        // negative button can be checked in the same run; it must also set the flag to false.
        prefs().edit().remove("local_notif1_time").commit();
        localNotif(home).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("local_notif1", true));
    }

    @Test
    public void leavingTheAppSetsTheReminderOfTheSettingsAndComingBackCancelsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(alarms.peekNextScheduledAlarm());

        // Pausing and stopping stands for leaving the app, which is what schedules the reminder.
        home.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The reminder must fall at 18:30 local time and more than two days ahead: 2 * 24 * 3600 *
        // 1000L is 172800000 ms.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 2 * 24 * 3600 * 1000L);

        alarms.fireAlarm(alarm);
        // The shadow only records the service the alarm starts, so the test builds
        // RemindNotifService with that intent and runs it by hand.
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RemindNotifService.class, fired).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals("Hungry?", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Starting home again must cancel the alarm; the fired intent also had to carry a message
        // id.
        home.start();
        assertNull(alarms.peekNextScheduledAlarm());
        assertNotNull(fired.getStringExtra(RemindNotifService.INTENT_MESSAGE_ID));
    }
}
