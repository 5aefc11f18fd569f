/*
 * Stand-in for the old GCM client library: registration goes through the GCM stand-in, and its
 * result reaches the app as GCM delivers it, a REGISTRATION broadcast with "registration_id".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // Registers on the calling thread and broadcasts before returning. The real library
        // registers asynchronously.
        try {
            String regId = GoogleCloudMessaging.getInstance(context).register(senderIds);
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).apply();
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("registration_id", regId);
            context.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
