/*
 * Represents one source video in an edit. It reads duration, size and base rotation from the file
 * once at construction, then tracks user trims, quarter-turn rotation, mirror and flip, along with
 * paths to cached preview images. createThumbnailStrip, createTrimStrip and createLastFrame decode
 * frames with MediaMetadataRetriever, tile or save them as images in the app's files directory
 * keyed by the source file name, and record the paths in this object. commitTrim converts the trim
 * points through TrimTimeConverter, recomputes duration and writes the clip back through
 * EditProjectProvider for the current project. Times are in milliseconds except frame requests,
 * which take microseconds.
 */
package com.norremex.android.editing.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.encoder.util.TrimTimeConverter;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;
import com.norremex.android.editing.shaders.Rotation;
import com.norremex.android.editing.view.ScrollerView;
import com.norremex.android.provider.EditProjectProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class VideoClip extends ClipBase {

    private static final String TAG = VideoClip.class.getName();

    /**
     * Shared across all instances; getAndIncrement gives each clip a distinct id in creation
     * order, starting at 0, even when clips are built on several threads.
     */
    static final AtomicLong idCounter = new AtomicLong(0);
    final long clipId = idCounter.getAndIncrement();

    private String path;
    private String cachedPath = null;
    private String thumbnailPath = null;
    private String trimViewPath = null;
    private String lastFramePath = null;

    private int thumbIndex = 0;

    private boolean mirrored = false;
    private boolean flipped = false;

    /**
     * Trim points in milliseconds from the start of the file; both are 0 until set.
     */
    private long trimStart = 0;
    private long trimEnd = 0;
    /**
     * originalDuration keeps the file's length, while duration becomes the trimmed span.
     */
    private long originalDuration = 0;
    private long duration = 0;
    private int width = 0;
    private int height = 0;
    private int orientation = 0;
    private int selectedIndex = -1;
    private int displayWidth;
    private int displayHeight;
    private int progress = 0;
    private int flag = 0;
    private int version = 0;
    /**
     * Quarter turns the user adds on top of baseRotation, kept to 0, 90, 180 or 270 by
     * rotateClockwise.
     */
    private int rotationDegrees = 0;

    private Rotation baseRotation = Rotation.NORMAL;

    private ImageView thumbnailView;

    private boolean dirty = false;

    public VideoClip(String path) {
        this.path = path;

        // get video clip duration
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Durations are in milliseconds. If any read fails, every field after it keeps its
            // default (0, or NORMAL for baseRotation) and the exception is only printed.
            retriever.setDataSource(this.path);
            this.duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            this.originalDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            this.baseRotation = VideoFormatChecker.getVideoRotation(this.path);
            this.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
            }
        }
    }

    public long getClipId() {
        return clipId;
    }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public long getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int width) {
        this.displayWidth = width;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int height) {
        this.displayHeight = height;
    }

    public long getDuration() { return duration; }

    public long getOriginalDuration() { return originalDuration; }

    public ImageView getThumbnailView() { return thumbnailView; }

    public void setThumbnailView(ImageView thumbnailView){ this.thumbnailView = thumbnailView; }

    public void setOrientation(int orientation){ this.orientation = orientation; }

    public int getOrientation(){ return this.orientation; }

    /**
     * Trimming from 2000 to 7000 ms leaves a 5000 ms duration. Both trim points need setting
     * first, since they default to 0.
     */
    public void recalcDuration() {
        duration = getTrimEnd() - getTrimStart();
    }

    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    public int getSelectedIndex(){ return selectedIndex; }

    public void setThumbIndex(int index) {
        thumbIndex = index;
    }

    public int getThumbIndex(){ return thumbIndex; }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    public int getProgress(){ return progress; }

    public int getFlag() { return flag; }

    public void setFlag(boolean set) {
        if (set) {
            this.flag = 1;
        } else {
            this.flag = 0;
        }
    }

    public int getVersion() { return this.version; }

    public void setVersion(int version) { this.version = version; }

    public String getLastFramePath() { return lastFramePath; }

    public void setLastFramePath(String framePath) { this.lastFramePath = framePath; }

    public void setBaseRotation(Rotation rotation) { this.baseRotation = rotation; }

    public Rotation getRotation() {
        // baseRotation comes from the constructor or setBaseRotation. One subtraction suffices
        // while rotationDegrees stays in 0–270: base 270 plus 180 is 450, giving 90.
        int rotation = this.baseRotation.asInt();
        rotation += rotationDegrees;
        if (rotation >= 360) {
            rotation -= 360;
        }
        Rotation rotationResult = Rotation.fromInt(rotation);
        return rotationResult;
    }

    public void rotateClockwise() {
        rotationDegrees += 90;
        // Wraps so that repeated calls cycle 0, 90, 180, 270, 0, which keeps getRotation's single
        // wrap enough.
        if (rotationDegrees == 360) {
            rotationDegrees = 0;
        }
    }

    public int getRotationDegrees() { return this.rotationDegrees; }

    public void setRotationDegrees(int degrees) { this.rotationDegrees = degrees; }

    public void toggleMirrored() {
        mirrored = !mirrored;
    }

    public void toggleFlipped() {
        flipped = !flipped;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setMirrored(boolean newMirror) {
        mirrored = newMirror;
    }

    public void setFlipped(boolean newFlip) {
        flipped = newFlip;
    }

    /**
     * Builds a horizontal strip with one SCALE_WIDTH-wide tile per started 4 s of duration and
     * returns 0. A strip already saved for a file of the same name is reused without decoding.
     * Only IOException is caught and ignored; other exceptions reach the caller.
     */
    public int createThumbnailStrip(Context context) {

        try {
            String myPath = context.getFilesDir().getAbsolutePath();
            int lastDot = path.lastIndexOf("/");

            // The cache file is named after the source file name alone, so sources with the same
            // name in different folders share one strip.
            String thumbViewPath = myPath + "/" + (new File(path)).getName() + ".png";
            if ((new File(thumbViewPath)).exists() == true) {
                this.setThumbnailPath(thumbViewPath);
                return 0;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            int durationMs = (int)this.getDuration();

            // For example, 9500 ms gives 2 + 1 = 3 tiles, sampled at 0, 4 and 8 s. Exactly 8000 ms
            // also gives 3 tiles, but the loop stops below 8 s, so the third tile is left blank.
            int thumbCount = (int)((float)durationMs / 4000.0f) + 1;

            // RGB_565 stores two bytes per pixel and no alpha.
            Bitmap thumbnailStrip = Bitmap.createBitmap(ScrollerView.SCALE_WIDTH * thumbCount, ScrollerView.SCALE_HEIGHT, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(thumbnailStrip);

            int curThumb = 0;
            Bitmap last = null;
            // one frame every 4 seconds; a missing frame reuses the previous one
            for (long i = 0; i < durationMs * 1000L && curThumb < thumbCount; i += 4000000) {
                // getFrameAtTime takes microseconds, hence durationMs * 1000 and the 4,000,000
                // step. That product is computed in long.
                Bitmap tmpbmp = retriever.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (tmpbmp == null) {
                    tmpbmp = last;
                }
                last = tmpbmp;
                if (tmpbmp != null) {
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(tmpbmp, ScrollerView.SCALE_WIDTH, ScrollerView.SCALE_HEIGHT, true);
                    canvas.drawBitmap(scaledBmp, ScrollerView.SCALE_WIDTH * curThumb, 0, null);
                }
                curThumb++;
            }
            retriever.release();
            // The path is recorded before the file is written. saveBitmap only prints its own
            // failures, so the path can name a file that was never written.
            thumbnailPath = thumbViewPath;

            saveBitmap(thumbnailStrip, thumbViewPath);
        } catch (java.io.IOException e) {

        }

        return 0;
    }

    /**
     * Builds a strip of six frames spread evenly from 0 to the full duration, cached as the source
     * name plus _trimview.png, and returns 0.
     */
    public int createTrimStrip(Context context) {
        try {
            String myPath = context.getFilesDir().getAbsolutePath();
            String trimPath = myPath + "/" + (new File(path)).getName() + "_trimview.png";

            if ((new File(trimPath)).exists() == true) {
                this.setTrimViewPath(trimPath);
                return 0;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            int numThumb = 5;

            int durationMs = (int)this.getDuration();
            // averageTime is the step in ms, and max(1, …) keeps the loop advancing for clips
            // under 5 ms. For 10000 ms the step is 2000, so samples fall at 0, 2, 4, 6, 8 and 10 s
            // and fill all six tiles allowed by numThumb++.
            int averageTime = Math.max(1, durationMs / numThumb);

            numThumb++;

            Bitmap thumbnailStrip = Bitmap.createBitmap(ScrollerView.SCALE_WIDTH * numThumb, ScrollerView.SCALE_HEIGHT, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(thumbnailStrip);

            int curThumb = 0;
            for (long i = 0; i <= durationMs * 1000L; i += averageTime * 1000L) {
                Bitmap tmpbmp = retriever.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A frame that fails to decode does not advance curThumb, so later frames shift
                // left and the rightmost tiles stay blank.
                if (tmpbmp != null) {
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(tmpbmp, ScrollerView.SCALE_WIDTH, ScrollerView.SCALE_HEIGHT, true);
                    canvas.drawBitmap(scaledBmp, ScrollerView.SCALE_WIDTH * curThumb, 0, null);

                    curThumb++;
                }
            }
            retriever.release();
            this.setTrimViewPath(trimPath);

            saveBitmap(thumbnailStrip, trimPath);
        } catch (java.io.IOException e) {

        }

        return 0;
    }

    /**
     * Saves the sync frame nearest the clip's end as the source name plus _lastframe.png and
     * returns 0. Unlike the strips, it is regenerated on every call and marked for removal when
     * the JVM exits normally. lastFramePath is set even if no frame was decoded; in that case
     * saveBitmap writes nothing.
     */
    public int createLastFrame(Context context) {

        try {
            String myPath = context.getFilesDir().getAbsolutePath();

            String framePath = myPath + "/" + (new File(path)).getName() + "_lastframe.png";
            (new File(framePath)).deleteOnExit();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            Bitmap bmp;

            // Multiplies by 1000 because duration is in ms and getFrameAtTime takes microseconds;
            // OPTION_CLOSEST_SYNC may return a keyframe before that point.
            bmp = retriever.getFrameAtTime(this.getDuration() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            retriever.release();

            this.setLastFramePath(framePath);

            saveBitmap(bmp, framePath);
        } catch (java.io.IOException e) {

        }

        return 0;
    }

    /**
     * Encodes to JPEG at quality 40 in memory, whatever extension the path has, then writes the
     * bytes out; createNewFile leaves an existing file in place and FileOutputStream truncates it.
     * A null bitmap is skipped, and any exception is printed, never thrown.
     */
    public void saveBitmap(Bitmap bitmap, String path) {

        if (bitmap != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                File pictureFile = new File(path);

                pictureFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(out.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTrimViewPath(){
        return this.trimViewPath;
    }

    public void setTrimViewPath(String path) {
        this.trimViewPath = path;
    }

    /**
     * Trim points still at their defaults (0 for the start, originalDuration for the end) are kept
     * as they are; moved ones are passed through TrimTimeConverter for this file and truncated to
     * int. Duration is recomputed from the results before the clip is saved, so the stored layer
     * carries the converted span.
     */
    public void commitTrim() {
        // if left trimmer is updated
        if (this.getTrimStart() != 0) {
            int startTrim = (int)TrimTimeConverter.convertTrimTime(this.getPath(), this.getTrimStart());
            this.setTrimStart(startTrim);
        }

        // if right trimmer is updated
        if (this.getTrimEnd() != this.getOriginalDuration()) {
            int endTrim = (int)TrimTimeConverter.convertTrimTime(this.getPath(), this.getTrimEnd());
            this.setTrimEnd(endTrim);
        }

        this.recalcDuration();

        // EditingActivity.currentProject must be set here; a null project throws.
        EditProjectProvider.updateVideoLayer(EditingActivity.currentProject.id, this);
    }
}
