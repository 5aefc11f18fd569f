/*
 * Wraps the Facebook Android SDK session to log in and out, post "like" and "read" stories, open
 * share dialogs and read like counts and comments for a URL. Publishing methods share one pattern.
 * If no session is open they log in with a callback that calls the same method again. Otherwise
 * they ask the Graph API for "me/permissions", request the publish permission if it is missing and
 * call themselves again once the token is updated, then post. The active Session is the only
 * shared state. Several methods cast the Context to Activity, and the count readers run network
 * calls on the calling thread.
 */
package com.calvifen.android.world.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.calvifen.common.R;
import com.calvifen.common.object.Comment;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAction {

    /**
     * Request code attached to publish-permission requests, so the result delivered to the
     * Activity's onActivityResult carries 100.
     */
    public static final int REAUTH_ACTIVITY_CODE = 100;
    public static final int ERROR_ALREADY_LIKE_CODE = 3501;
    /**
     * Graph error code compared in the default read callback to tell an already-recorded read
     * apart from other failures.
     */
    public static final int ERROR_ALREADY_READ_CODE = 3501;

    /**
     * Makes sure an active session exists and opens it if needed. Context must be an Activity
     * because it is cast when opening. A null callback is replaced by one that only toasts on
     * success.
     */
    public static void loginToFacebook(final Context context, Session.StatusCallback facebookCallback) {
        if (facebookCallback == null) {
            // Default callback: toasts once the session reports open, then unregisters itself so
            // later state changes stay silent.
            facebookCallback = new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (context!=null){
                        // Si facebook est connecté, on informe l'utilisateur
                        if (isConnectedToFacebook()) {
                            Toast.makeText(context, context.getString(R.string.facebook_connect_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // On retire le callback
                    if (session != null) {
                        session.removeCallback(this);
                    }
                }

            };
        }

        Session activeSession = Session.getActiveSession();
        // A missing or closed session is replaced by a new one built with the app id from
        // resources and made active, so every later Session.getActiveSession() call sees it.
        if (activeSession == null || activeSession.getState().isClosed()) {
            activeSession = new Session.Builder(context).setApplicationId(context.getResources().getString(R.string.facebook_app_id)).build();
            Session.setActiveSession(activeSession);
        }

        // Si le statut n'est pas ouvert, on l'ouvre
        if (activeSession == null || !activeSession.isOpened()) {
            // Passing true allows the login UI to appear. The callback receives the resulting
            // state changes. A null return means nothing could be opened, and only a toast is
            // shown.
            Session session = Session.openActiveSession((Activity) context, true, facebookCallback);
            if (session == null) {
                Toast.makeText(context, context.getString(R.string.facebook_action_impossible), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Closes the active session but keeps its token information.
     */
    public static void logoutToFacebook() {
        Session session = Session.getActiveSession();
        session.close();
    }

    /**
     * Closes the active session and also discards its cached token, so the next open must log in
     * again.
     */
    public static void logoutToFacebookClean(){
        Session session = Session.getActiveSession();
        session.closeAndClearTokenInformation();
    }

    /**
     * Publishes an og.likes action for urlToLike. It may take several asynchronous rounds: login,
     * permission request, then the post. callbackLike receives only the final post response and is
     * passed to the request even when null.
     */
    public static void postLikeStory(final String urlToLike, final Context context, final Request.Callback callbackLike) {
        // Si l'utilisateur n'est pas connecté, on l'invite a le faire
        if (!isConnectedToFacebook()) {
            // Fires once. It removes itself and retries only on the plain OPENED state, so the
            // retry finds the session connected and takes the else branch.
            Session.StatusCallback callbackLogin = new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Si le callback retourne une session
                    if (session != null && session.isOpened()) {
                        session.removeCallback(this);
                        // On récupère l'état de la session émit par le callback
                        if (state.equals(SessionState.OPENED)) {
                            // Si la session est ouverte, on informe l'utilisateur de la réussite de la connexion
                            Toast.makeText(context, context.getString(R.string.facebook_connect_success), Toast.LENGTH_SHORT).show();

                            // Et on réessaie de poster la story
                            postLikeStory(urlToLike, context, callbackLike);
                        }
                    }
                }
            };

            // Enfin, on lance la session, qui appellera le callback en cas de réussite
            FacebookAction.loginToFacebook(context, callbackLogin);
        } else {

            // Runs when the permissions query returns and chooses between requesting
            // "publish_actions" and posting.
            Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    // On récupère les permissions facebook
                    List<String> permissionNeeded = Arrays.asList("publish_actions");
                    final List<String> permissionsToGet = new ArrayList<String>();
                    try {
                        //   Si la réponse n'est pas nulle
                        if (response != null) {
                            //   On récupère l'objet graph response
                            GraphObject graphObject = response.getGraphObject();
                            //   S'il n'est pas nul
                            if (graphObject != null) {
                                //   On récupère les data sous forme d'un tableau JSON
                                JSONArray jsonArray = (JSONArray) graphObject.getProperty("data");
                                // The first element of "data" is expected to map permission names
                                // to integer flags. An empty array or other shape throws and ends
                                // in the catch below.
                                JSONObject jsonObjectPermissions = (JSONObject) jsonArray.get(0);
                                //   On check si on possède bien les permissions nécessaires
                                boolean havePermission = jsonObjectPermissions.has(permissionNeeded.get(0));

                                // The permission counts as granted only if the key is present with
                                // value 1. Absent, 0 or any other number adds it to
                                // permissionsToGet.
                                if (!havePermission || jsonObjectPermissions.getInt(permissionNeeded.get(0)) != 1) {
                                    permissionsToGet.add(permissionNeeded.get(0));
                                }
                                //   On récupère les permissions accordée au compte en cours
                                List<String> permissions = getAccountPermission();

                                //   Si la liste des permission à accorder n'est pas vide
                                if (!permissionsToGet.isEmpty()) {
                                    // After new publish permissions are granted the session
                                    // reports OPENED_TOKEN_UPDATED. Only then is the like retried.
                                    // Any other state just toasts an error. The callback removes
                                    // itself so it fires once.
                                    Session.StatusCallback callbackPermissions = new Session.StatusCallback() {

                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session != null) {
                                                session.removeCallback(this);
                                                if (session.isOpened()) {
                                                    if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_success), Toast.LENGTH_SHORT).show();
                                                        FacebookAction.postLikeStory(urlToLike, context, callbackLike);
                                                    } else {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    Session activeSession = Session.getActiveSession();
                                    // Registered before the request is issued so that the state
                                    // change caused by the permission grant reaches it.
                                    activeSession.addCallback(callbackPermissions);

                                    FacebookAction.requestPublishPermissions(context, permissionNeeded);
                                    //   On liste les permissions de l'utilisateur
                                } else if (permissions != null && permissions.containsAll(permissionNeeded)) {
                                    // Ca les as, on publie le like
                                    // On construis notre graphe
                                    Bundle params = new Bundle();
                                    // The liked URL goes in the "object" parameter of a POST to
                                    // "me/og.likes", sent on a background task.
                                    params.putString("object", urlToLike);

                                    Request likeRequest = new Request(Session.getActiveSession(), "me/og.likes", params, HttpMethod.POST, callbackLike);
                                    RequestAsyncTask task = new RequestAsyncTask(likeRequest);
                                    task.execute();
                                } else {

                                    // Reached when the server reports the permission but the
                                    // session's list lacks it or is null. The permission is
                                    // requested again with the same retry callback.
                                    Session.StatusCallback callbackPermissions = new Session.StatusCallback() {

                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session != null) {
                                                session.removeCallback(this);
                                                if (session.isOpened()) {
                                                    if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_success), Toast.LENGTH_SHORT).show();
                                                        FacebookAction.postLikeStory(urlToLike, context, callbackLike);
                                                    } else {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    Session activeSession = Session.getActiveSession();
                                    activeSession.addCallback(callbackPermissions);

                                    FacebookAction.requestPublishPermissions(context, permissionNeeded);
                                }
                            } else {
                                // With no graph object, the session is closed and its token
                                // cleared. The recursive call then finds no connection and starts
                                // the login path.
                                FacebookAction.logoutToFacebookClean();
                                FacebookAction.postLikeStory(urlToLike, context, callbackLike);
                            }
                        } else {
                            FacebookAction.logoutToFacebookClean();
                            FacebookAction.postLikeStory(urlToLike, context, callbackLike);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Asynchronous permissions query. All further work happens in the callback above.
            Request.executeGraphPathRequestAsync(Session.getActiveSession(), "me/permissions", callback);
        }
    }

    /**
     * Same flow as postLikeStory, but needs "publish_stream" and posts a news.reads action with
     * the URL in "article". When callbackRead is null a default callback reports the outcome with
     * toasts.
     */
    public static void postReadStory(final String urlToRead, final Context context, final Request.Callback callbackRead) {
        // Si l'utilisateur n'est pas connecté, on l'invite a le faire
        if (!FacebookAction.isConnectedToFacebook()) {
            // Fires once and retries only when the state is exactly OPENED.
            Session.StatusCallback callbackLogin = new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Si le callback retourne une session
                    if (session != null && session.isOpened()) {
                        session.removeCallback(this);
                        // On récupère l'état de la session émit par le callback
                        if (state.equals(SessionState.OPENED)) {
                            // Si la session est ouverte, on informe l'utilisateur de la réussite de la connexion
                            Toast.makeText(context, context.getString(R.string.facebook_connect_success), Toast.LENGTH_SHORT).show();

                            // Et on réessaie de poster la story
                            FacebookAction.postReadStory(urlToRead, context, callbackRead);
                        }
                    }
                }
            };

            // Enfin, on lance la session, qui appellera le callback en cas de réussite
            FacebookAction.loginToFacebook(context, callbackLogin);
        } else {

            Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    // On récupère les permissions facebook
                    List<String> permissionNeeded = Arrays.asList("publish_stream");
                    final List<String> permissionsToGet = new ArrayList<String>();

                    try {
                        //   Si la réponse n'est pas nulle
                        if (response != null) {
                            //   On récupère l'objet graph response
                            GraphObject graphObject = response.getGraphObject();
                            //   S'il n'est pas nul
                            if (graphObject != null) {
                                //   On récupère les data sous forme d'un tableau JSON
                                JSONArray jsonArray = (JSONArray) graphObject.getProperty("data");
                                // Expects data[0] to be a map from permission name to flag. A
                                // missing key or a value other than 1 means the permission is
                                // requested.
                                JSONObject jsonObjectPermissions = (JSONObject) jsonArray.get(0);
                                //   On check si on possède bien les permissions nécessaires
                                boolean havePermission = jsonObjectPermissions.has(permissionNeeded.get(0));

                                if (!havePermission || jsonObjectPermissions.getInt(permissionNeeded.get(0)) != 1) {
                                    permissionsToGet.add(permissionNeeded.get(0));
                                }
                                //   On récupère les permissions accordée au compte en cours
                                List<String> permissions = FacebookAction.getAccountPermission();

                                //   Si la liste des permission à accorder n'est pas vide
                                if (!permissionsToGet.isEmpty()) {
                                    // Retries the read after the token is updated with the new
                                    // permission, otherwise reports a permission error. It removes
                                    // itself first.
                                    Session.StatusCallback callbackPermissions = new Session.StatusCallback() {

                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session != null) {
                                                session.removeCallback(this);
                                                if (session.isOpened()) {
                                                    if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_success), Toast.LENGTH_SHORT).show();
                                                        FacebookAction.postReadStory(urlToRead, context, callbackRead);
                                                    } else {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    Session activeSession = Session.getActiveSession();
                                    activeSession.addCallback(callbackPermissions);

                                    FacebookAction.requestPublishPermissions(context, permissionNeeded);
                                    //   On liste les permissions de l'utilisateur
                                } else if (permissions != null && permissions.containsAll(permissionNeeded)) {
                                    // Ca les as, on publie la lecture
                                    // On construis notre graphe
                                    Bundle params = new Bundle();
                                    params.putString("article", urlToRead);

                                    // Used only when callbackRead is null. It shows success,
                                    // "already read" for error code ERROR_ALREADY_READ_CODE, or a
                                    // generic error. Nothing is shown when context is null.
                                    Request.Callback callbackDefaultRead = new Request.Callback() {

                                        @Override
                                        public void onCompleted(Response response) {
                                            if (context != null) {
                                                if (response.getError() == null) {
                                                    Toast.makeText(context, context.getString(R.string.facebook_read_success), Toast.LENGTH_SHORT).show();
                                                } else if (response.getError().getErrorCode() == ERROR_ALREADY_READ_CODE) {
                                                    Toast.makeText(context, context.getString(R.string.facebook_read_already_done), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, context.getString(R.string.facebook_read_error), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    };

                                    Request readRequest;
                                    // A caller-supplied callback fully replaces the default one,
                                    // so no toast is shown for the post in that case.
                                    if (callbackRead == null) {
                                        readRequest = new Request(Session.getActiveSession(), "me/news.reads", params, HttpMethod.POST, callbackDefaultRead);
                                    } else {
                                        readRequest = new Request(Session.getActiveSession(), "me/news.reads", params, HttpMethod.POST, callbackRead);
                                    }
                                    RequestAsyncTask task = new RequestAsyncTask(readRequest);
                                    task.execute();
                                } else {
                                    // Server reports the permission but the session's list does
                                    // not contain it. The grant is requested again and the read is
                                    // retried after the token update.
                                    Session.StatusCallback callbackPermissions = new Session.StatusCallback() {

                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session != null) {
                                                session.removeCallback(this);
                                                if (session.isOpened()) {
                                                    if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_success), Toast.LENGTH_SHORT).show();
                                                        FacebookAction.postReadStory(urlToRead, context, callbackRead);
                                                    } else {
                                                        Toast.makeText(context, context.getString(R.string.facebook_add_permission_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    };

                                    Session activeSession = Session.getActiveSession();
                                    activeSession.addCallback(callbackPermissions);

                                    FacebookAction.requestPublishPermissions(context, permissionNeeded);
                                }
                            } else {
                                // A null graph object or response clears the session. The
                                // recursive call then goes through login before trying again.
                                FacebookAction.logoutToFacebookClean();
                                FacebookAction.postReadStory(urlToRead, context, callbackRead);
                            }
                        } else {
                            FacebookAction.logoutToFacebookClean();
                            FacebookAction.postReadStory(urlToRead, context, callbackRead);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            };
            // Starts the chain by asking the Graph API for the current user's permissions.
            Request.executeGraphPathRequestAsync(Session.getActiveSession(), "me/permissions", callback);
        }
    }

    /**
     * Opens the feed share dialog filled from string resources, logging in first if needed and
     * calling itself again on success.
     */
    public static void putShareCalvifen(final Context context) {
        // Turns on SDK request logging for the process. Each call adds the behaviour again.
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
        if (!FacebookAction.isConnectedToFacebook()) {
            // Retries the share only when the reported state is exactly OPENED.
            Session.StatusCallback callbackLogin = new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Si le callback retourne une session
                    if (session != null && session.isOpened()) {
                        // On récupère l'état de la session émit par le callback
                        if (state.equals(SessionState.OPENED)) {
                            // Si la session est ouverte, on informe l'utilisateur de la réussite de la connexion
                            Toast.makeText(context, context.getString(R.string.facebook_connect_success), Toast.LENGTH_SHORT).show();

                            // Et on réessaie de partager
                            FacebookAction.putShareCalvifen(context);
                        }
                    }
                }
            };

            // Enfin, on lance la session, qui appellera le callback en cas de réussite
            FacebookAction.loginToFacebook(context, callbackLogin);

        } else {
            Session activeSession = Session.getActiveSession();

            activeSession.addCallback(null);

            // Title, description, link and picture all come from resources, so the shared content
            // is fixed per build.
            Bundle params = new Bundle();
            params.putString("name", context.getResources().getString(R.string.facebook_share_title));
            params.putString("description", context.getResources().getString(R.string.facebook_share_description));
            params.putString("link", context.getResources().getString(R.string.facebook_share_link));
            params.putString("picture", context.getResources().getString(R.string.facebook_share_picture));

            WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(context,
                            Session.getActiveSession(),
                            params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // A success toast needs both no error and a "post_id" in the result. A
                    // completion without a post id shows nothing.
                    if (error == null) {
                        // When the story is posted, echo the success
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(context, context.getString(R.string.facebook_share_success), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Error de publication
                        Toast.makeText(context, context.getString(R.string.facebook_share_error), Toast.LENGTH_SHORT).show();
                    }
                }

            }).build();
            feedDialog.show();
        }

    }

    /**
     * Same as putShareCalvifen, but with caller-supplied texts. Each value is put into the dialog
     * parameters as given.
     */
    public static void putShare(final Context context, final String name, final String description, final String link, final String pictureUrl) {
        // Same login-then-retry flow as putShareCalvifen. The retry captures the same five
        // arguments, so they survive the login round trip.
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
        if (!FacebookAction.isConnectedToFacebook()) {
            Session.StatusCallback callbackLogin = new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Si le callback retourne une session
                    if (session != null && session.isOpened()) {
                        // On récupère l'état de la session émit par le callback
                        if (state.equals(SessionState.OPENED)) {
                            // Si la session est ouverte, on informe l'utilisateur de la réussite de la connexion
                            Toast.makeText(context, context.getString(R.string.facebook_connect_success), Toast.LENGTH_SHORT).show();

                            // Et on réessaie de partager
                            FacebookAction.putShare(context, name, description, link, pictureUrl);
                        }
                    }
                }
            };

            // Enfin, on lance la session, qui appellera le callback en cas de réussite
            FacebookAction.loginToFacebook(context, callbackLogin);

        } else {
            Session activeSession = Session.getActiveSession();

            activeSession.addCallback(null);

            // Null arguments are put as null values. No checks are made here.
            Bundle params = new Bundle();
            params.putString("name", name);
            params.putString("description", description);
            params.putString("link", link);
            params.putString("picture", pictureUrl);

            WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(context,
                            Session.getActiveSession(),
                            params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // Only a non-null error shows the failure toast. Success is reported only when
                    // "post_id" is present.
                    if (error == null) {
                        // When the story is posted, echo the success
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(context, context.getString(R.string.facebook_share_success), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Error de publication
                        Toast.makeText(context, context.getString(R.string.facebook_share_error), Toast.LENGTH_SHORT).show();
                    }
                }

            }).build();
            feedDialog.show();
        }

    }

    /**
     * Reads a like count through an FQL query and returns 0 if any step fails or yields nothing.
     */
    public static int getLikeStory(String urlStory) {
        int result = 0;

        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

        // urlStory is inserted as is between single quotes in the query text.
        String fqlQuery = "select like_count from link_stat where url='" + urlStory + "'";
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);

        // No session is passed, so the request is sent without the user's token.
        Request request = new Request(null,
                "/fql",
                params,
                HttpMethod.GET,
                null);

        // Synchronous call that blocks the calling thread until the response arrives.
        Response response = Request.executeAndWait(request);

        Map<String, Object> responseGraph = null;
        if (response != null && response.getGraphObject() != null) {
            responseGraph = response.getGraphObject().asMap();
        }

        if (responseGraph != null) {
            // Takes the response map's values and uses the first as a JSONArray whose first object
            // holds "like_count".
            ArrayList<Object> data = (ArrayList) responseGraph.values();
            if (data.size() > 0) {
                JSONObject jSonObj;
                try {
                    jSonObj = (JSONObject) ((JSONArray) data.get(0)).get(0);

                    if (jSonObj != null) {
                        // Parsing errors keep result at 0, so 0 can mean either no likes or a
                        // failed lookup.
                        result = jSonObj.getInt("like_count");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Fetches the comments posted on urlStory and, with one extra request per comment, each
     * comment's replies. It returns an empty list when the first request fails.
     */
    public static ArrayList<Comment> getCommentsStory(String urlStory) {
        ArrayList<Comment> comments = new ArrayList<Comment>();

        String baseUrl = "https://graph.facebook.com/comments/?ids=";

        // The story URL is appended without encoding. The response is read back under the same
        // string as key.
        String url = baseUrl + urlStory;

        JSONObject jsonResponse = FacebookAction.getJsonFromUrl(url);

        if (jsonResponse != null) {
            try {
                // Expected shape: { urlStory: { comments: { data: [ ... ] } } }.
                JSONArray jsonArrayComment = jsonResponse.getJSONObject(urlStory).getJSONObject("comments").getJSONArray("data");
                int count = jsonArrayComment.length();

                for (int i = 0; i < count; i++) {
                    JSONObject jSonObj = jsonArrayComment.getJSONObject(i);

                    Comment comment = new Comment(jSonObj);

                    // A second request per comment uses its id, so n comments cost n + 1 HTTP
                    // calls.
                    String urlComment = baseUrl + comment.getId();

                    JSONObject jsonComentResponse = FacebookAction.getJsonFromUrl(urlComment);

                    if (jsonComentResponse != null) {
                        try {
                            // Reply response expected as { commentId: { data: [ ... ] } }.
                            JSONArray jsonArrayCommentOfComment = jsonComentResponse.getJSONObject(comment.getId()).getJSONArray("data");
                            int countComment = jsonArrayCommentOfComment.length();

                            ArrayList<Comment> commentComments = new ArrayList<Comment>();

                            for (int j = 0; j < countComment; j++) {
                                JSONObject jSonObjComment = jsonArrayCommentOfComment.getJSONObject(j);

                                Comment commentComment = new Comment(jSonObjComment);

                                commentComments.add(commentComment);
                            }

                            comment.setCommentsRelated(commentComments);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A comment is kept only if its reply request returned JSON. If that fetch
                        // fails, the comment is dropped.
                        comments.add(comment);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return comments;
    }

    /**
     * Performs a blocking GET and parses the body as a JSON object. It returns null on a malformed
     * URL, I/O error or invalid JSON.
     */
    private static JSONObject getJsonFromUrl(String urlString) {
        JSONObject jsonResponse = null;

        URL targetURL = null;
        try {
            targetURL = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            if (targetURL != null) {
                // Proxy.NO_PROXY connects directly, ignoring any system proxy setting.
                conn = (HttpURLConnection) targetURL.openConnection(Proxy.NO_PROXY);
                // Reads time out after 10000 ms, which ends in the catch and a null result.
                conn.setReadTimeout(10000);
                is = conn.getInputStream();

                if (is != null) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                    StringBuilder sb = new StringBuilder();
                    int cp;
                    // Decodes the stream as UTF-8 and appends one char at a time until end of
                    // stream.
                    while ((cp = rd.read()) != -1) {
                        sb.append((char) cp);
                    }

                    String jsonText = sb.toString();
                    jsonResponse = new JSONObject(jsonText);

                    sb.delete(0, jsonText.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, so the connection and stream are released even after an
                // exception.
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonResponse;
    }

    /**
     * Returns the session's granted permissions, or null when no session is open. Callers must
     * handle null.
     */
    private static List<String> getAccountPermission() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            List<String> permissions = session.getPermissions();

            return permissions;
        }
        return null;
    }

    /**
     * Asks the active session for extra publish permissions. The result returns to the Activity
     * with REAUTH_ACTIVITY_CODE. Nothing happens without an active session, and context must be an
     * Activity.
     */
    private static void requestPublishPermissions(Context context, List<String> publishPermission) {
        Session session = Session.getActiveSession();
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) context, publishPermission).setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    /**
     * A session that exists but is not open counts as disconnected.
     */
    public static boolean isConnectedToFacebook() {
        Session session = Session.getActiveSession();
        // Connecté seulement si une session existe et qu'elle est ouverte
        if (session == null || !session.isOpened()) {
            return false;
        }
        return true;
    }

    /**
     * Reads like_count for one URL from the links.getStats endpoint with a blocking request. It
     * returns 0 for null or empty input and on any failure.
     */
    public static int getFacebookLikes(String urlUniqueArticle){
        int like = 0;

        if (urlUniqueArticle != null && !urlUniqueArticle.equals("")) {
            URL targetURL = null;
            try {
                // The URL is appended without encoding, and a MalformedURLException returns 0 at
                // once.
                targetURL = new URL("https://api.facebook.com/method/links.getStats?urls=" + urlUniqueArticle + "&format=json");
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return like;
            }

            InputStream is = null;
            HttpURLConnection conn = null;

            try {
                conn = (HttpURLConnection) targetURL.openConnection(Proxy.NO_PROXY);
                conn.setReadTimeout(10000);
                is = conn.getInputStream();

                if (is != null) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                    StringBuilder sb = new StringBuilder();
                    int cp;
                    while ((cp = rd.read()) != -1) {
                        sb.append((char) cp);
                    }

                    String jsonText = sb.toString();
                    // The body is a JSON array. The count is read from its first object, so an
                    // empty array throws and the result stays 0.
                    JSONArray json = new JSONArray(jsonText);

                    sb.delete(0, jsonText.length());

                    JSONObject jSon = json.getJSONObject(0);
                    like = jSon.getInt("like_count");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return like;
    }

}
