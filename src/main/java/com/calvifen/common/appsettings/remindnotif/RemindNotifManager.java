/*
 * Process-wide holder that schedules a single reminder alarm. Callers set a RemindNotif (typically
 * from parseJSONObject) and a listener, then call startRemindNotifAlarm, which registers a
 * PendingIntent for RemindNotifService with AlarmManager. cancelRemindNotifAlarm builds a matching
 * PendingIntent with the same class and request code and removes it. remindNotifRegister stops a
 * second start from rescheduling until a cancel.
 */
package com.calvifen.common.appsettings.remindnotif;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvifen.common.appsettings.AppSettingsConstant;
import com.calvifen.common.util.DebugHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindNotifManager {

	/**
	 * Created lazily by getInstance with the application context.
	 */
	private static RemindNotifManager INSTANCE = null;
	
	private RemindNotif remindNotif;
	private Context context;
	/**
	 * Set true after scheduling and false after cancelling; it lives only in memory, so a new
	 * process starts with false.
	 */
	private boolean remindNotifRegister = false;
	private RemindNotifListener remindNotifListener;
	
	public static final String TAG = RemindNotifManager.class.getSimpleName();
	
	public RemindNotifManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance; later calls ignore their
	 * context argument.
	 */
	public synchronized static RemindNotifManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new RemindNotifManager(context.getApplicationContext());
		}
		return INSTANCE;
	}
	
	/**
	 * Same envelope as LocalNotifManager.parseJSONObject, but reads "remindNotif" from the first
	 * item; returns null when it is absent or on a JSONException.
	 */
	public static RemindNotif parseJSONObject(JSONObject jSon) {
		JSONObject jObj = null;

		try {
			if (jSon.has("data")) {
				jObj = jSon.getJSONObject("data");
			}

			if (jObj != null) {
				JSONObject jsonItem = jObj.getJSONArray("items").getJSONObject(0);
				if (jsonItem.has("remindNotif")) {
					JSONObject jsonRemindNotif = jsonItem.getJSONObject("remindNotif");
					return new RemindNotif(jsonRemindNotif);
				}
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public void setRemindNotif(RemindNotif remindNotif) {
		this.remindNotif = remindNotif;
	}
	
	public void setRemindNotifListener(RemindNotifListener remindNotifListener) {
		this.remindNotifListener = remindNotifListener;
	}
	
	public RemindNotifListener getRemindNotifListener() {
		return this.remindNotifListener;
	}
	
	
	/**
	 * Intent matching ignores extras, so this bare intent with the same service and request code
	 * finds the PendingIntent scheduled by startRemindNotifAlarm; both the PendingIntent and the
	 * alarm are cancelled.
	 */
	public void cancelRemindNotifAlarm() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, RemindNotifService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, AppSettingsConstant.REQUEST_CODE_REMIND_NOTIF, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);
		remindNotifRegister = false;
		if (DebugHelper.isDebugBuild(context)) {
			Log.i(TAG, "remind notif cancelled");
		}
	}
	
	public void startRemindNotifAlarm() {
		// Does nothing without a reminder or while one is already registered.
		if (remindNotif != null && !remindNotifRegister) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, RemindNotifService.class);
			
			long duration;
			
			Calendar calendar = Calendar.getInstance();
			
			if (DebugHelper.isDebugBuild(context)) {
				// Debug builds fire two minutes from now and ignore the configured days, hour and
				// minute.
				duration = 1000 * 60 * 2;
				calendar.setTimeInMillis(System.currentTimeMillis() + duration);
			} else {
				// The delay is added first and then the time of day is replaced, keeping the
				// current seconds: at Monday 15:20:07 with duration 3, hour 9 and minute 30, the
				// alarm lands on Thursday 09:30:07.
				duration = 1000 * 60 * 60 * 24 * remindNotif.getDuration();
				calendar.setTimeInMillis(System.currentTimeMillis() + duration);
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 
						remindNotif.getHour(), remindNotif.getMinute());
			}
			
			
			// Calendar.MONTH is zero-based, so January appears as 0; the id depends only on the
			// firing day.
			String messageId = "remind notif "	+ calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			
			Bundle bundle = new Bundle();
			bundle.putString(RemindNotifService.INTENT_MESSAGE_ID, messageId);
			bundle.putParcelable(RemindNotifService.INTENT_REMIND_NOTIF, remindNotif);
			
			
			
			intent.putExtras(bundle);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
			// the new message id and reminder reach the service.
			PendingIntent pendingIntent = PendingIntent.getService(context, AppSettingsConstant.REQUEST_CODE_REMIND_NOTIF, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC does not wake the device; the alarm is delivered when the device is next awake.
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			remindNotifRegister = true;
			if (DebugHelper.isDebugBuild(context)) {
				Log.i(TAG, "remind notif at " 
						+ calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " "
						+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND)
						);
			}
		}
	}
	
}
