/*
 * Stand-in for the Facebook SDK 3.x session (a sign-in service that can't be reached here).
 * A session opens when asked, with the basic permissions; new publish permissions are granted
 * when requested. State changes reach the callbacks on the main thread, as with the real SDK.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions open with no login screen, and each state change is posted on the main looper to the
 * callbacks registered at that moment.
 */
public class Session {

    private static Session activeSession;

    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;
        private int requestCode;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * With allowLoginUI true, the session opens at once with only public_profile, where the real
     * SDK shows its login UI; the activity is ignored.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session == null || session.state.isClosed()) {
            session = new Session(null);
            activeSession = session;
        }
        session.addCallback(callback);
        if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
            session.permissions.clear();
            session.permissions.add("public_profile");
            session.setState(SessionState.OPENED);
        }
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void close() {
        setState(SessionState.CLOSED);
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Grants the permissions directly with no dialog; the request code is never read.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * Handles no result; only reports whether the session is open.
     */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return isOpened();
    }

    private void setState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> toCall;
        synchronized (callbacks) {
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : toCall) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

}
