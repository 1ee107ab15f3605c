/*
 * Stand-in for the Facebook SDK's GraphRequest: there is no server; a request is answered from
 * the stand-in's own state. "me" gives the current Profile (fields id, name, first_name,
 * last_name, email, limited to the "fields" parameter when given), an edge path such as
 * "me/friends" gives {"data": [...]} from GraphStore, an object id (e.g. a sent app request)
 * gives the stored object. No valid token, or an unknown path, gives a FacebookRequestError.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.internal.GraphStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private static final String TAG = "FacebookStub";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();
    private String version = null;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        if (parameters != null) {
            this.parameters = new Bundle(parameters);
        }
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject object = response.getJSONObject();
                    callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, callback);
    }

    /** Runs the requests one after another on the main looper. */
    public static void executeBatchAsync(GraphRequest... requests) {
        GraphRequestBatch batch = new GraphRequestBatch();
        for (GraphRequest request : requests) {
            batch.add(request);
        }
        // This stub returns nothing here, whereas the SDK's method returns the
        // GraphRequestAsyncTask it starts.
        batch.executeAsync();
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void setVersion(String version) {
        // The version is only logged and does not change the answer, unlike the SDK, which puts it
        // in the request path.
        this.version = version;
    }

    /** Answers the request on the calling thread, runs its callback there and returns the answer. */
    public GraphResponse executeAndWait() {
        GraphResponse response = answer();
        Log.d(TAG, "graph " + version + " /" + path() + " -> " + response);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private String path() {
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(190, "OAuthException",
                    "An active access token must be used to query information about the current user."));
        }
        String path = path();
        try {
            if (path.equals("me")) {
                return new GraphResponse(me(), null);
            }
            JSONArray edge = GraphStore.getEdge(path);
            if (edge != null) {
                JSONObject answer = new JSONObject();
                answer.put("data", new JSONArray(edge.toString()));
                return new GraphResponse(answer, null);
            }
            JSONObject object = GraphStore.getObject(path);
            if (object != null) {
                return new GraphResponse(new JSONObject(object.toString()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, "JSONException", e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError(803, "OAuthException",
                "(#803) Some of the aliases you requested do not exist: " + path));
    }

    private JSONObject me() throws JSONException {
        JSONObject user = new JSONObject();
        user.put("id", accessToken.getUserId());
        Profile profile = Profile.getCurrentProfile();
        // Name and email come only from the current Profile, and only when its id equals the
        // token's user id. Otherwise "me" gives just the id.
        if (profile != null && profile.getId() != null && profile.getId().equals(accessToken.getUserId())) {
            user.put("name", profile.getName());
            user.put("first_name", profile.getFirstName());
            user.put("last_name", profile.getLastName());
            if (profile.getEmail() != null) {
                user.put("email", profile.getEmail());
            }
        }
        // In this stub the fields parameter limits only the answer for "me". Edge and object
        // answers ignore it, unlike the Graph API.
        String fields = parameters.getString("fields");
        if (fields != null && !fields.equals("")) {
            // Like the Graph API: only the asked-for fields, and always the id.
            List<String> wanted = Arrays.asList(fields.split(","));
            JSONObject limited = new JSONObject();
            limited.put("id", user.get("id"));
            for (String field : wanted) {
                if (user.has(field.trim())) {
                    limited.put(field.trim(), user.get(field.trim()));
                }
            }
            return limited;
        }
        return user;
    }
}
