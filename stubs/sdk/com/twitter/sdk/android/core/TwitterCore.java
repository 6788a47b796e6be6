// Stand-in for the Twitter Kit SDK, which no registry serves: a kit that signs nobody in.
package com.twitter.sdk.android.core;

public class TwitterCore extends io.fabric.sdk.android.Kit {
    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
