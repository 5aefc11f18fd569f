package com.calvifen.common.object;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A comment of a Facebook story, with the comments made on it.
 */
public class Comment extends AbstractObject {

    private String id;
    private String message;
    private ArrayList<Comment> commentsRelated;

    /**
     * Only id and message come from the JSON; the related comments are set afterwards through
     * setCommentsRelated.
     */
    public Comment(JSONObject json) {
        id = getJSONStringData(json, "id");
        message = getJSONStringData(json, "message");
    }

    public String getId() {
        return id;
    }

    public void setCommentsRelated(ArrayList<Comment> commentsRelated) {
        this.commentsRelated = commentsRelated;
    }
}
