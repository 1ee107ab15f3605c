// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage: the sender ("from")
// and the String data fields of a delivered push.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();

    /**
     * Every String entry of the bundle becomes a data field, except "from" (the sender) and the
     * transport's own "google."/"gcm." keys and "collapse_key".
     */
    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Unlike Firebase, "message_type" is kept as a data field here.
            if (!(value instanceof String) || key.equals("from") || key.equals("collapse_key")
                    || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            data.put(key, (String) value);
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
