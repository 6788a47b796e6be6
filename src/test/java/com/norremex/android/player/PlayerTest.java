/*
 * Tests the player screen end to end: controls acting on the VideoView shadow, rotation, next and
 * previous through related videos, the ad log sent once at 30 s, resetting the static next-video
 * fields for a new screen, and playing the next video at the end of one unless cancelled. The ad
 * test reads VideoDetailActivity's private playerController by reflection and replaces its ads
 * loader through PlayerFixture.serveAd. calls() counts server requests for one exact path, so
 * tests compare counts before and after an action.
 */
package com.norremex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.SeekBar;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.android.vplayer.VideoPlayer;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

/** Job 36: the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Exact match only; paths with query parts or other prefixes are not counted.
     */
    private long calls(String path) {
        return server.received().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void homeRowPlaysTheVideoWithItsControls() throws Exception {
        server.find("videos", "videoId", "5001").addProperty("adExposureYn", "Y"); // the ad step answers "no ad"
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1001", "Morning run by the river");
        VideoPlayer p = PlayerFixture.player(a);
        // Playback starts once the video's info is loaded, before the file is reported prepared.
        assertTrue(driver.until(10000, () -> p.isPlaying()));
        ShadowVideoView device = PlayerFixture.prepared(p, 20000);
        assertEquals("https://api.service.example/media/5001.mp4", device.getVideoPath());
        // Opening the video records it in the server's watched table.
        assertEquals("5001", server.table("watched").get(0).getAsJsonObject().get("videoId").getAsString());

        a.findViewById(R.id.pause).performClick();
        assertFalse(p.isPlaying());
        p.seekTo(3000);
        // Fast-forward adds 15 s: 3000 becomes 18000.
        a.findViewById(R.id.ffwd).performClick();
        assertEquals(18000, p.getCurrentPosition());
        // Rewind takes 15 s back: 18000 becomes 3000.
        a.findViewById(R.id.rew).performClick();
        assertEquals(3000, p.getCurrentPosition());
        SeekBar bar = (SeekBar) a.findViewById(R.id.mediacontroller_progress);
        // Progress 250 seeks to 5000 ms of the 20-second file: 250 / 1000 × 20000 = 5000.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 250, true);
        assertEquals(5000, p.getCurrentPosition());
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 900, false);
        assertEquals("a programmatic bar change doesn't seek", 5000, p.getCurrentPosition());
        // The same button resumes playback.
        a.findViewById(R.id.pause).performClick();
        assertTrue(p.isPlaying());

        // The rotation button toggles between sensor landscape and portrait.
        a.findViewById(R.id.change_rotation_button).performClick();
        assertTrue(driver.until(2000, () -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
        a.findViewById(R.id.change_rotation_button).performClick();
        assertTrue(driver.until(2000, () -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        // next plays the first related video, prev goes back to the one before
        assertTrue(driver.until(10000, () -> VideoDetailActivity.nextTitle.equals(server.find("videos", "videoId", "5002").get("title").getAsString())));
        // Next plays the first related video, 5002.
        a.findViewById(R.id.next).performClick();
        assertTrue(driver.until(10000, () -> calls("/api/v1/video/5002") > 0 && p.isPlaying()));
        assertEquals("https://api.service.example/media/5002.mp4", device.getVideoPath());
        // Video 5001 was already fetched once, so only a rise in the count proves prev fetched it
        // again.
        long before = calls("/api/v1/video/5001");
        a.findViewById(R.id.prev).performClick();
        assertTrue(driver.until(10000, () -> calls("/api/v1/video/5001") > before));
        assertTrue(driver.until(10000, () -> "https://api.service.example/media/5001.mp4".equals(device.getVideoPath())));

        assertNull("no ad played, nothing to settle", server.last("/api/v1/advertisement/log"));
        // The close button finishes the player.
        a.findViewById(R.id.player_more_close).performClick();
        assertTrue(driver.until(3000, () -> a.isFinishing()));
    }

    @Test
    public void aSecondVideosAdIsSettledOnceAt30Seconds() throws Exception {
        // Only the second video carries an ad flag, so the first plays with no ad.
        server.find("videos", "videoId", "5002").addProperty("adExposureYn", "Y");
        VideoDetailActivity a = PlayerFixture.open(driver, server, "1001", "Morning run by the river");
        VideoPlayer p = PlayerFixture.player(a);
        assertTrue(driver.until(10000, () -> VideoDetailActivity.nextTitle.equals("Street food tour") && p.isPlaying()));
        java.lang.reflect.Field controller = VideoDetailActivity.class.getDeclaredField("playerController");
        controller.setAccessible(true);
        // The controller serving the first video; a new instance replaces it when next is tapped.
        Object first = controller.get(a);
        a.findViewById(R.id.next).performClick();
        // up to the switch to the next video, whose info request is then under way
        for (int i = 0; i < 20 && controller.get(a) == first; i++) {
            // Runs main-looper tasks one at a time, at most 20, stopping once the field holds a
            // new controller, so the stub loader is in place before that controller requests ads.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // When the controller requests ads, the stub reports LOADED, CONTENT_PAUSE_REQUESTED and
        // STARTED to the listener the controller registered; ad[0] is that listener.
        AdEvent.AdEventListener[] ad = PlayerFixture.serveAd(controller.get(a));
        assertTrue(driver.until(10000, () -> ad[0] != null));
        p.seekTo(29000); // into the ad
        driver.until(1000, () -> false);
        // At 29 s no ad log has been sent.
        assertEquals(0, calls("/api/v1/advertisement/log"));
        p.seekTo(30500);
        // Past 30 s exactly one log is sent.
        assertTrue(driver.until(3000, () -> calls("/api/v1/advertisement/log") == 1));
        assertEquals("5002", server.last("/api/v1/advertisement/log").param("videoId"));
        assertEquals("vh-adlog-5002", server.last("/api/v1/advertisement/log").param("advertisementLog"));
        // Ending the ad resumes the content.
        ad[0].onAdEvent(() -> AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        ad[0].onAdEvent(() -> AdEvent.AdEventType.ALL_ADS_COMPLETED);
        assertTrue(driver.until(3000, () -> p.isPlaying()));
        driver.until(1000, () -> false);
        // Resuming past 30 s again sends no second log.
        assertEquals("settled once", 1, calls("/api/v1/advertisement/log"));
    }

    @Test
    public void aNewPlayerScreenStartsWithoutTheLastOnesNextTitle() throws Exception {
        // Opens video 5001 by id, signed out.
        PlayerFixture.open(driver, server, null, 5001);
        assertTrue(driver.until(10000, () -> VideoDetailActivity.nextTitle.equals(server.find("videos", "videoId", "5002").get("title").getAsString())));
        PlayerFixture.destroy(driver);
        // Every later related-IDs request answers with an empty list.
        server.on("/api/v1/video/relatedVideoIds", r -> { // the next screen's video has no related videos
            JsonObject data = new JsonObject();
            data.add("videoInfo", new JsonArray());
            return data;
        });
        PlayerFixture.open(driver, server, null, 5003);
        // The second request belongs to the new screen.
        assertTrue(driver.until(10000, () -> calls("/api/v1/video/relatedVideoIds") == 2));
        driver.until(500, () -> false);
        // With no related videos, the static fields are cleared to empty rather than keeping
        // 5002's values.
        assertEquals("", VideoDetailActivity.nextTitle);
        assertEquals("", VideoDetailActivity.nextName);
    }

    @Test
    public void theEndOfAVideoPlaysTheNextUnlessCancelled() throws Exception {
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, "Morning run by the river");
        VideoPlayer p = PlayerFixture.player(a);
        String next = server.find("videos", "videoId", "5002").get("title").getAsString();
        assertTrue(driver.until(10000, () -> next.equals(VideoDetailActivity.nextTitle) && p.isPlaying()));
        PlayerFixture.prepared(p, 20000);
        // Sets the shadow's state to STOP and fires its completion listener, as the end of the
        // file would.
        PlayerFixture.completed(p);
        // After completion, video 5002 is fetched within 6 s.
        assertTrue(driver.until(6000, () -> calls("/api/v1/video/5002") > 0));
        assertTrue(driver.until(6000, () -> p.isPlaying()));

        // nextTitle changes once the new video's related list arrives, so the next completion
        // would move to a different video.
        assertTrue(driver.until(6000, () -> !next.equals(VideoDetailActivity.nextTitle)));
        PlayerFixture.prepared(p, 20000);
        PlayerFixture.completed(p);
        a.findViewById(R.id.video_controller_cancel).performClick();
        // Counts requests for any path ending in /video/ and digits, such as the fetch of 5002.
        long before = server.received().stream().filter(r -> r.path.matches(".*/video/\\d+")).count();
        driver.until(5000, () -> false);
        // Five seconds after the cancel, no further video has been fetched.
        assertEquals("cancelled: no next video", before, server.received().stream().filter(r -> r.path.matches(".*/video/\\d+")).count());
    }
}
