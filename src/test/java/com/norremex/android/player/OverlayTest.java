/*
 * Drives the player's overlay frame for video 5010 against the scripted server. Each check opens
 * the screen, reports a 20-second file as prepared, seeks the VideoView shadow and polls until the
 * overlay shows exactly the expected captions and products. The first test also requires every
 * player poll thread to end once the screen is destroyed, including threads of managers started
 * and stopped in a burst. The second checks caption choice on a French device and that a focused
 * caption keeps its text when hidden. tearDown destroys any player still open so its threads do
 * not outlive the test.
 */
package com.norremex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.norremex.android.AppDriver;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.vplayer.CaptionManager;
import com.norremex.android.vplayer.ProductSyncManager;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.android.vplayer.VideoPlayer;
import com.norremex.standin.ApiServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 41: caption and product overlays follow the playback position. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * One driver per test; PlayerFixture.destroy walks its activity stack.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs after every test; when the test already destroyed its players, the stack holds none and
     * nothing more is destroyed.
     */
    @After
    public void tearDown() {
        PlayerFixture.destroy(driver);
    }

    /**
     * True only when, of the four known overlay texts, exactly the given ones are shown. n counts
     * the known texts present, then drops one for each given text present. With "Good morning" and
     * "Trail shoes" shown and both given, n = 2 - 2 = 0. If "Water bottle" were also shown, n = 1
     * and the result is false. With no texts given, it holds only when none of the four is shown.
     */
    private boolean shows(ViewGroup overlay, String... texts) {
        String shown = AppDriver.texts(overlay);
        int n = 0;
        for (String t : new String[] {"Good morning", "Almost there", "Trail shoes", "Water bottle"}) {
            n += shown.contains(t) ? 1 : 0;
        }
        for (String t : texts) {
            n -= shown.contains(t) ? 1 : 0;
        }
        // n == 0 alone does not prove each given text is present, so allMatch checks that too.
        return n == 0 && java.util.Arrays.stream(texts).allMatch(shown::contains);
    }

    @Test
    public void captionsAndProductsShowWhileThePositionIsInTheirSpan() throws Exception {
        ApiServer server = TestSupport.server();
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, 5010);
        VideoPlayer p = PlayerFixture.player(a);
        ViewGroup overlay = (ViewGroup) a.findViewById(R.id.video_detail_overlay_frame);
        // two products, two English captions, each kind followed by its poll thread
        assertTrue(driver.until(5000, () -> overlay.getChildCount() == 4 && PlayerFixture.pollThreads() == 2));
        // Fires the shadow's prepared listener with a 20-second duration, so every later seek
        // falls inside the file.
        PlayerFixture.prepared(p, 20000);
        p.seekTo(3000);
        assertTrue(driver.until(3000, () -> shows(overlay, "Good morning", "Trail shoes")));
        // At 7 s no caption or product span is active, so all four texts must be gone.
        p.seekTo(7000);
        assertTrue(driver.until(3000, () -> shows(overlay)));
        p.seekTo(11000);
        assertTrue(driver.until(3000, () -> shows(overlay, "Almost there", "Water bottle")));
        // At 13 s the second caption's span has ended while the second product's has not.
        p.seekTo(13000);
        assertTrue(driver.until(3000, () -> shows(overlay, "Water bottle")));
        for (int i = 0; i < 20; i++) { // the screen's managers stopped at once, before their threads run
            // Each manager is built on the live screen and stopped right after start; the thread
            // count below covers any threads these leave behind.
            ProductSyncManager products = new ProductSyncManager(a);
            products.start();
            products.stop();
            CaptionManager captions = new CaptionManager(a);
            captions.start();
            captions.stop();
        }
        PlayerFixture.destroy(driver); // the screen closes
        // pollThreads counts live threads whose class is in the vplayer package; all must end
        // within a second.
        assertTrue(driver.until(1000, () -> PlayerFixture.pollThreads() == 0));
    }

    @Test
    public void aDeviceInAnotherLanguageShowsTheCaptionsThereAreAndATapOnOneIsKept() throws Exception {
        RuntimeEnvironment.setQualifiers("fr"); // a French device; the video has no French captions,
        ApiServer server = TestSupport.server(); // and none in Korean, its first list
        // Empties the first list's subtitles, so the overlay can only show captions from a later
        // list, as the English "Good morning" below.
        server.find("subtitles", "videoId", "5010").getAsJsonArray("subtitleList").get(0).getAsJsonObject().add("subtitles", new JsonArray());
        VideoDetailActivity a = PlayerFixture.open(driver, server, null, 5010);
        VideoPlayer p = PlayerFixture.player(a);
        ViewGroup overlay = (ViewGroup) a.findViewById(R.id.video_detail_overlay_frame);
        assertTrue(driver.until(5000, () -> overlay.getChildCount() == 4));
        PlayerFixture.prepared(p, 20000);
        p.seekTo(3000);
        assertTrue(driver.until(3000, () -> shows(overlay, "Good morning", "Trail shoes")));
        // Keeps the last shown caption field; if none is shown it stays null and the requestFocus
        // line fails with a NullPointerException.
        EditText caption = null;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View v = overlay.getChildAt(i).findViewById(R.id.subtitle_edittxt1);
            caption = v != null && v.isShown() ? (EditText) v : caption;
        }
        assertTrue(caption.requestFocus()); // the tap
        p.seekTo(7000); // the caption hides and loses focus
        assertTrue(driver.until(3000, () -> shows(overlay)));
        // The hidden, unfocused caption still holds the text it showed.
        assertEquals("Good morning", caption.getText().toString());
    }
}
