// Stand-in for the Twitter Kit tweet composer, which no registry serves: the composer intent is a plain
// text share of the tweet's text and URL.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer extends io.fabric.sdk.android.Kit {
    public TweetComposer() {
    }

    public static class Builder {
        private String text = "";
        private URL url;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Intent createIntent() {
            String tweet = (url == null) ? text : text + " " + url;
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tweet);
        }
    }
}
