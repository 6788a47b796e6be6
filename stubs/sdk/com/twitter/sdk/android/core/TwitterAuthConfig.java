// Stand-in for the Twitter Kit SDK, which no registry serves: the app's key and secret are not used.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
