/*
 * Stand-in for the Facebook Messenger SDK's MessengerThreadParams: the metadata Messenger sent
 * back when the app was opened from a Messenger thread.
 */
package com.facebook.messenger;

public class MessengerThreadParams {
    public final String metadata;

    public MessengerThreadParams(String metadata) {
        this.metadata = metadata;
    }
}
