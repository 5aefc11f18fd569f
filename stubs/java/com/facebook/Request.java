/*
 * Stand-in for the Facebook SDK 3.x graph request. The graph can't be reached here, so requests
 * run against a small graph of this run's own: "me/permissions" lists the open session's
 * permissions, a POST to a "me/..." edge with an open session is kept and answered with its id
 * (the same action on the same object twice gives error 3501; feed posts may repeat), and anything
 * else answers an error.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public static final int ERROR_ALREADY_DONE = 3501;

    private static final List<String> posted = new ArrayList<String>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Response executeAndWait(Request request) {
        Response response = request.execute();
        if (request.callback != null) {
            request.callback.onCompleted(response);
        }
        return response;
    }

    public static RequestAsyncTask executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
        RequestAsyncTask task = new RequestAsyncTask(new Request(session, graphPath, null, HttpMethod.GET, callback));
        task.execute();
        return task;
    }

    Callback getCallback() {
        return callback;
    }

    Response execute() {
        if (session == null || !session.isOpened()) {
            return error(190, "An active access token must be used");
        }
        try {
            if (httpMethod == HttpMethod.GET && "me/permissions".equals(graphPath)) {
                JSONObject granted = new JSONObject();
                for (String permission : session.getPermissions()) {
                    granted.put(permission, 1);
                }
                return new Response(new GraphObject(new JSONObject().put("data", new JSONArray().put(granted))), null);
            }
            if (httpMethod == HttpMethod.POST && graphPath != null && graphPath.startsWith("me/")) {
                // Ids here count the posts kept so far in this run, so the third kept post answers
                // "3". They are not real graph ids.
                String key = graphPath + " " + parameters.toString();
                synchronized (posted) {
                    if (!"me/feed".equals(graphPath) && posted.contains(key)) {
                        return error(ERROR_ALREADY_DONE, "Action already done");
                    }
                    posted.add(key);
                    return new Response(new GraphObject(new JSONObject().put("id", Integer.toString(posted.size()))), null);
                }
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(803, "Unknown path " + graphPath);
    }

    private static Response error(int code, String message) {
        return new Response(null, new FacebookRequestError(code, message));
    }
}
