/*
 * Stand-in for the Facebook SDK's FacebookSdkNotInitializedException: thrown by calls made before
 * FacebookSdk.sdkInitialize.
 */
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {

    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
