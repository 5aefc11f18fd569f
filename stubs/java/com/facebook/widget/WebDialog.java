/*
 * Stand-in for the Facebook SDK 3.x feed dialog. Shown with an open session, it posts the feed
 * story through the stand-in graph (Request) and completes with its post_id; without one it
 * completes with an error.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * show() posts the parameters to me/feed through Request with no web page, dismisses itself, then
 * reports the post_id or an error to the listener.
 */
public class WebDialog extends Dialog {

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        Response response = Request.executeAndWait(new Request(session, "me/feed", parameters, HttpMethod.POST, null));
        dismiss();
        if (listener == null) {
            return;
        }
        if (response.getError() != null) {
            listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
        } else {
            Bundle values = new Bundle();
            values.putString("post_id", (String) response.getGraphObject().getProperty("id"));
            listener.onComplete(values, null);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, listener);
        }
    }
}
