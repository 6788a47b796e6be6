package com.norremex.android.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.media.MediaPlayer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.norremex.android.AppDriver;
import com.norremex.android.MainActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.android.vplayer.VideoPlayer;
import com.norremex.standin.ApiServer;
import java.lang.reflect.Proxy;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

/** The way into the player, and the media device under it. */
public final class PlayerFixture {
    private PlayerFixture() {
    }

    /**
     * Robolectric's VideoView shadow is the device: it keeps the path and position and plays
     * nothing, so the test reports the prepared file (its duration) as the media framework would.
     */
    static ShadowVideoView prepared(VideoPlayer p, int durationMs) {
        ShadowVideoView device = Shadows.shadowOf(p);
        device.setDuration(durationMs);
        device.getOnPreparedListener().onPrepared(new MediaPlayer());
        return device;
    }

    /** The device stops at the end of the file and reports it. */
    static void completed(VideoPlayer p) throws Exception {
        java.lang.reflect.Field state = ShadowVideoView.class.getDeclaredField("currentState");
        state.setAccessible(true);
        state.setInt(Shadows.shadowOf(p), ShadowVideoView.STOP);
        Shadows.shadowOf(p).getOnCompletionListener().onCompletion(new MediaPlayer());
    }

    /**
     * The ad server has one ad for the video the controller plays next: the test is the IMA SDK,
     * which loads the ad, starts it and reports its events to the listener it hands back.
     */
    static AdEvent.AdEventListener[] serveAd(Object controller) throws Exception {
        AdEvent.AdEventListener[] to = new AdEvent.AdEventListener[1];
        AdsManager ad = (AdsManager) Proxy.newProxyInstance(AdsManager.class.getClassLoader(), new Class<?>[] {AdsManager.class}, (o, m, args) -> {
            if (m.getName().equals("addAdEventListener")) {
                to[0] = (AdEvent.AdEventListener) args[0];
            } else if (m.getName().equals("init")) {
                to[0].onAdEvent(() -> AdEvent.AdEventType.LOADED);
            } else if (m.getName().equals("start")) {
                to[0].onAdEvent(() -> AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                to[0].onAdEvent(() -> AdEvent.AdEventType.STARTED);
            }
            return null;
        });
        java.lang.reflect.Field loader = controller.getClass().getDeclaredField("adsLoader");
        loader.setAccessible(true);
        loader.set(controller, Proxy.newProxyInstance(AdsLoader.class.getClassLoader(), new Class<?>[] {AdsLoader.class}, (o, m, args) -> {
            if (m.getName().equals("requestAds")) {
                ((AdsLoader.AdsLoadedListener) controller).onAdsManagerLoaded(() -> ad);
            }
            return null;
        }));
        return to;
    }

    /** The player's poll threads (captions, products, the 30-second monitor) alive in this JVM. */
    static long pollThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.norremex.android.vplayer.")).count();
    }

    /** Home as uno (or logged out), then a tap on the home row of the title. */
    public static VideoDetailActivity open(AppDriver d, ApiServer s, String uno, String title) throws Exception {
        MainActivity main = d.home(s, uno);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.home_recylerview);
        View[] row = new View[1];
        d.until(10000, () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppDriver.texts(rows.getChildAt(i)).contains(title)) {
                    row[0] = rows.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // a tall screen for the player, so its tabs' lists lay out rows under the info header
        org.robolectric.RuntimeEnvironment.setQualifiers("+w360dp-h1400dp");
        row[0].performClick();
        return d.await(VideoDetailActivity.class);
    }

    /** Home as uno, then the player of a video as the app's other lists open it. */
    public static VideoDetailActivity open(AppDriver d, ApiServer s, String uno, long videoId) throws Exception {
        MainActivity main = d.home(s, uno);
        org.robolectric.RuntimeEnvironment.setQualifiers("+w360dp-h1400dp");
        PublicFunction.openVideoRelation(main, videoId, -1, VideoDetailActivity.PlaybackSection.Main);
        return d.await(VideoDetailActivity.class);
    }

    /** Closes the players for good: their overlay threads stop with them. */
    public static void destroy(AppDriver d) {
        for (android.app.Activity a : d.stack) {
            if (a instanceof VideoDetailActivity) {
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        d.stack.removeIf(a -> a instanceof VideoDetailActivity);
    }

    public static VideoPlayer player(VideoDetailActivity a) {
        return (VideoPlayer) a.findViewById(R.id.video_detail_player);
    }
}
