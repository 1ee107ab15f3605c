/*
 * Stand-in only (no such SDK class): the data the Graph stand-in answers from, in place of
 * Facebook's servers. It holds objects by id (e.g. app requests sent through WebDialog) and edge
 * lists by path ("me/friends" and "me/invitable_friends" start empty).
 */
package com.facebook.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class GraphStore {
    private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    private static final Map<String, JSONArray> edges = new HashMap<String, JSONArray>();
    private static long nextId = 1000000000000001L;

    static {
        edges.put("me/friends", new JSONArray());
        edges.put("me/invitable_friends", new JSONArray());
    }

    private GraphStore() {
    }

    /** Stores the object under a new numeric id, also put into it as "id", and returns the id. */
    public static synchronized String addObject(JSONObject object) {
        String id = String.valueOf(nextId++);
        try {
            object.put("id", id);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        objects.put(id, object);
        return id;
    }

    public static synchronized JSONObject getObject(String id) {
        return objects.get(id);
    }

    /** Replaces the list answered for an edge path such as "me/friends". */
    public static synchronized void putEdge(String path, JSONArray data) {
        edges.put(path, data);
    }

    public static synchronized JSONArray getEdge(String path) {
        return edges.get(path);
    }
}
