/*
 * Stand-in for the Facebook SDK's GraphRequestBatch: runs its requests in order, answering them
 * from the Graph stand-in and delivering the callbacks on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> requests = new ArrayList<GraphRequest>();

    public GraphRequestBatch() {
    }

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void executeAsync() {
        final List<GraphRequest> toRun = new ArrayList<GraphRequest>(requests);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : toRun) {
                    request.executeAndWait();
                }
            }
        });
    }
}
