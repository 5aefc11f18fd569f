/*
 * Runs a RequestTask and reduces its JSON reply to success or failure. doInBackground sets success
 * when the reply has a "success" key and keeps the "error.message" text. onPostExecute reports the
 * result to a weakly held listener and shows the matching toast.
 */
package com.calvifen.common.task;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URL;

import org.json.JSONException;

public class BooleanRequestTask extends RequestTask {

    /**
     * True only when the response has a "success" key, whatever its value; it stays false when no
     * JSON was parsed.
     */
    protected boolean success = false;
    protected WeakReference<BooleanRequestTaskListener> weakBListener = null;
    private String successMessage;
    private String error;
    private String errorMessage;

    public BooleanRequestTask(Context ctx, BooleanRequestTaskListener listener, URL url, String successMessage, String errorMessage) {
        super(ctx, (RequestTaskListener) null, url);

        // Held weakly so the task does not keep its listener alive; a collected listener is simply
        // not notified.
        weakBListener = listener == null ? null : new WeakReference<BooleanRequestTaskListener>(listener);

        this.successMessage = successMessage;
        this.errorMessage = errorMessage;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        super.doInBackground(voids);

        if (jSon != null) {
            success = jSon.has("success");

            if(jSon.has("error")){
                try {
                    // Kept for getError; it stays null when the message cannot be read.
                    error = jSon.getJSONObject("error").getString("message");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A missing response counts as failure, so onError is called and the error toast is shown.
        if (success) {
            BooleanRequestTaskListener listener = null;
            if (weakBListener != null) {
                listener = weakBListener.get();
            }

            if (listener != null) {
                listener.onSuccess(this);
            }

            Context ctx = null;
            if (weakContext != null) {
                ctx = weakContext.get();
            }

            // A null or empty message means no toast; the listener is notified either way.
            if (ctx != null && successMessage != null && !successMessage.isEmpty()) {
                Toast.makeText(ctx, successMessage, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            BooleanRequestTaskListener listener = null;
            if (weakBListener != null) {
                listener = weakBListener.get();
            }

            if (listener != null) {
                listener.onError(this);
            }

            Context ctx = null;
            if (weakContext != null) {
                ctx = weakContext.get();
            }

            if (ctx != null && errorMessage != null && !errorMessage.isEmpty()) {
                Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }


}
