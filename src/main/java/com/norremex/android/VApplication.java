/*
 * Initializes process-wide libraries when the application starts: multidex, the Facebook SDK,
 * Fabric with Crashlytics and Twitter, fixed pixel sizes for the editing views, the Fresco image
 * pipeline, and LeakCanary outside its analyzer process. The two public fields hold launch state
 * for the life of the process, starting as false and null.
 */
package com.norremex.android;

import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.norremex.android.editing.clip.ClipBase;
import com.norremex.android.editing.view.ScrollerView;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ImagePipelineConfigFactory;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class VApplication extends android.support.multidex.MultiDexApplication {

    public boolean pendingLaunch = false;
    public Uri deepLinkUri;

    @Override
    public void onCreate() {
        super.onCreate();
        android.support.multidex.MultiDex.install(this);

        initFacebook();
        initTwitterAndCrashlytics();
        initScrollerSizes();
        initFresco();

        initLeakWatcher();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
    private void initTwitterAndCrashlytics() {

        // The Twitter key and secret are read from string resources, not from code.
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(getString(R.string.twitter_api_key), getString(R.string.twitter_api_secret));

        // Crashlytics is built with disabled(false), so crash reporting is active in every build
        // that runs this.
        io.fabric.sdk.android.Fabric.with(this,
                new Crashlytics.Builder().core(
                        new CrashlyticsCore.Builder().disabled(false).build())
                        .build(),
                new TwitterCore(authConfig),
                new TweetComposer());
    }

    private void initScrollerSizes() {
        // Static sizes are converted from dp for this device's display once at startup.
        // ScrollerView and ClipBase code that reads these fields before this point sees their
        // declared defaults instead.
        ScrollerView.SCALE_WIDTH = CommonUtils.dpToPx(this, 85);
        ScrollerView.SCALE_HEIGHT = CommonUtils.dpToPx(this, 48);
        ClipBase.CLIP_SIZE = CommonUtils.dpToPx(this, 51);
    }

    private void initFresco() {
        // Fresco must be initialized before any Drawee view is inflated, and here it gets the
        // app's own pipeline configuration.
        Fresco.initialize(this, ImagePipelineConfigFactory.getConfig(this));
    }

    private void initLeakWatcher() {
        // The install step is skipped in LeakCanary's own heap-analysis process.
        if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            com.squareup.leakcanary.LeakCanary.install(this);
        }
    }
}
