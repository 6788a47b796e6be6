/*
 * Draws a horizontal timeline of video clips, where each clip becomes a strip whose width is
 * proportional to its trimmed length. The strip shows the clip's thumbnail image shifted so that
 * it begins at the trim start. The clips list and the children of clipRow are kept in the same
 * order, so index i in one is index i in the other. After each insert, refresh or clear,
 * updateTransitions places a transition icon over each boundary between neighbouring clips, using
 * the pixel widths stored on the clips, and can add a marker spanning all clips. The largest GL
 * texture size is queried once per view, so oversized thumbnails can be decoded at a reduced
 * sample size.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public class VideoTimelineView extends LinearLayout
{
    private final String tag = "VideoTimeLine";
    public ArrayList<VideoClip> clips = new ArrayList<>();
    /**
     * Element 0 holds GL_MAX_TEXTURE_SIZE, filled by queryMaxTextureSize in every constructor
     * before any clip can be inserted. insertVideo compares thumbnail widths against it.
     */
    private int[] maxTextureSize = new int[1];

    private Context context;
    private RelativeLayout timelineLayout = null;
    private LinearLayout clipRow = null;
    private RelativeLayout transitionLayer = null;
    private ImageView emptyView = null;
    /**
     * Set only by the constructor taking a boolean. When true, updateTransitions also draws the
     * end marker over all clips.
     */
    private boolean showEndMarker = false;
    private ImageView endMarkerView = null;

    public VideoTimelineView(Context context)
    {
        super(context);
        this.context = context;
        this.init2();
    }

    public VideoTimelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.init2();
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.init2();
    }

    public VideoTimelineView(Context context, boolean showEnd)
    {
        super(context);
        this.context = context;
        this.showEndMarker = showEnd;
        this.init2();
    }

    private void init2()
    {
        CommonUtils.logDebug(this.tag, "init()");
        clips.clear();
        this.queryMaxTextureSize();
        this.initLayers();
    }

    private void initLayers()
    {
        // clipRow is added to timelineLayout first and transitionLayer second, so transition icons
        // draw on top of the clip strips. The end marker is added later still and draws above
        // both.
        this.timelineLayout = new RelativeLayout(this.context);
        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.timelineLayout.setLayoutParams(params1);

        this.clipRow = new LinearLayout(this.context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.clipRow.setLayoutParams(params2);
        this.timelineLayout.addView(clipRow);

        this.transitionLayer = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.transitionLayer.setLayoutParams(params3);
        this.timelineLayout.addView(this.transitionLayer);

        this.addView(this.timelineLayout);
    }

    private void queryMaxTextureSize()
    {
        // 1. Get EGL Display
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        // 2. Initialise EGL
        int[] version = new int[2]; // EGL version [major, minor]
        EGL14.eglInitialize(display, version, 0, version, 1);

        // 3. Specify EGL configuration
        int[] configAttributes = {
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // Asks for at most one config that supports ES 2 rendering to a pbuffer, since only an
        // offscreen surface is needed to make a context current. numConfigs receives how many
        // configs were returned.
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, numConfigs, 0);
        if(numConfigs[0] == 0)
        {
            // TROUBLE! No config found.
        }
        EGLConfig config = configs[0];

        // 4. Create a surface
        int[] surfaceAttributes = {
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
        };

        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttributes, 0);

        // 5. Create a context
        int[] contextAttributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        EGLContext eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);

        // 6. Bind context to render surface
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

        // The query needs a current ES 2 context, which is why a throwaway 64-by-64 pbuffer and
        // context are made current just before it. Everything is released and the display
        // terminated right after.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglTerminate(display);

        CommonUtils.logDebug(this.tag, "MAX TEXTURE SIZE : " + maxTextureSize[0]);
    }

    public void addVideo2(VideoClip clip)
    {
        this.insertVideo(clip, this.clipRow.getChildCount());
    }

    /**
     * position is a child index in clipRow, from 0 to getChildCount(). The clip itself is inserted
     * at the same index in clips.
     */
    public void insertVideo(VideoClip clip, int position)
    {
        ImageView imageView = new ImageView(this.context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clip.getThumbnailPath(), options);
        int w = options.outWidth;
        int sampleSize = 1;
        // sampleSize doubles until the decoded width fits the max texture size. For example, an
        // outWidth of 10000 with a limit of 4096 goes 1, 2 (5000, still too wide), 4 (2500), so
        // the bitmap is decoded at a quarter of its width.
        while (w > maxTextureSize[0])
        {
            sampleSize *= 2;
            w = options.outWidth / sampleSize;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(clip.getThumbnailPath(), options);

        long disVideoDuration = clip.getTrimEnd() - clip.getTrimStart();
        // Fraction of the full clip trimmed off the front; for trimStart 2000 of duration 8000 it
        // is 0.25. A duration of 0 makes it NaN or infinite in float arithmetic.
        float offset = (float) clip.getTrimStart() / clip.getDuration();

        // Maps duration to pixels at SCALE_WIDTH per 4000 duration units: whole 4000-unit blocks
        // times SCALE_WIDTH, plus the remainder's share. A duration of 10000 gives 2 blocks plus
        // 2000/4000 of one, so 2.5 × SCALE_WIDTH. The trimmed span gives the strip width, and the
        // full duration gives the width of the whole image.
        float widthForOnlyDisVideo =
                (int)(disVideoDuration/4000.0f)*ScrollerView.SCALE_WIDTH + (disVideoDuration%4000L* (ScrollerView.SCALE_WIDTH/4000.0f));

        float originWidthForVideo =
                (int)(clip.getDuration()/4000.0f)*ScrollerView.SCALE_WIDTH + (clip.getDuration()%4000L* (ScrollerView.SCALE_WIDTH/4000.0f));

        LinearLayout.LayoutParams layoutParams = new LayoutParams((int) widthForOnlyDisVideo, LayoutParams.MATCH_PARENT);
        // The strip width in pixels is stored on the clip through setVersion. updateTransitions
        // sums these values to place the boundary icons and size the end marker.
        clip.setVersion((int)widthForOnlyDisVideo);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);

        Matrix parentMatrix = imageView.getImageMatrix();
        // Scaling by the sample size draws the reduced bitmap at its original pixel size. The
        // negative translation then moves it left by offset times the full-clip width, so the
        // strip starts at the trim start: with offset 0.25 and a full width of 2 × SCALE_WIDTH the
        // image shifts left by 0.5 × SCALE_WIDTH.
        parentMatrix.setScale(options.inSampleSize, options.inSampleSize);
        parentMatrix.postTranslate(-originWidthForVideo * offset, 0);
        imageView.setImageMatrix(parentMatrix);

        imageView.setTag(imageView);

        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) widthForOnlyDisVideo, ViewGroup.LayoutParams.WRAP_CONTENT));
        relativeLayout.addView(imageView);

        // getProgress 1 adds the intro badge at the top left, and 2 adds the outro badge aligned
        // top right; any other value adds no badge. refreshClips repeats the same rule.
        if(clip.getProgress() == 1)
        {
            ImageView badge = new ImageView(this.context);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = CommonUtils.dpToPx(context, 2);
            badgeParams.topMargin = CommonUtils.dpToPx(context, 2);
            badge.setLayoutParams(badgeParams);
            badge.setImageResource(R.drawable.img_intro);
            relativeLayout.addView(badge);
        }
        else if(clip.getProgress() == 2)
        {
            ImageView badge = new ImageView(this.context);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            badgeParams.rightMargin = CommonUtils.dpToPx(context, 2);
            badgeParams.topMargin = CommonUtils.dpToPx(context, 2);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badge.setLayoutParams(badgeParams);
            badge.setImageResource(R.drawable.img_outro);
            relativeLayout.addView(badge);
        }

        // Inserting the view and the clip at the same position keeps clipRow children and clips
        // aligned by index. position must lie between 0 and the current count.
        this.clipRow.addView(relativeLayout, position);

        // The clip keeps a reference to its ImageView, so refreshClips can later resize it and
        // reset its matrix without decoding the file again.
        clip.setThumbnailView(imageView);
        this.clips.add(position, clip);

        int videoWidth = (int)originWidthForVideo;
        CommonUtils.logDebug(this.tag, "addVideo() Layer width : " + videoWidth);

        this.updateTransitions();
    }

    public void refreshClips()
    {
        // Detaches every strip and rebuilds each one from the clip's current trim values. Widths
        // are computed only here and in insertVideo, so this is the path after trims change.
        this.clipRow.removeAllViews();
        for(int index = 0; index < this.clips.size(); index++)
        {
            long disVideoDuration = clips.get(index).getTrimEnd() - clips.get(index).getTrimStart();
            float offset = (float)clips.get(index).getTrimStart() / clips.get(index).getDuration();

            float widthForOnlyDisVideo =
                    (int)(disVideoDuration/4000.0f)*ScrollerView.SCALE_WIDTH + (disVideoDuration%4000L* (ScrollerView.SCALE_WIDTH/4000.0f));

            float originWidthForVideo =
                    (int)(clips.get(index).getDuration()/4000.0f)*ScrollerView.SCALE_WIDTH + (clips.get(index).getDuration()%4000L* (ScrollerView.SCALE_WIDTH/4000.0f));

            ViewGroup.LayoutParams thumbnailLayoutParams = clips.get(index).getThumbnailView().getLayoutParams();
            thumbnailLayoutParams.width = (int) widthForOnlyDisVideo;
            clips.get(index).setVersion((int)widthForOnlyDisVideo);
            clips.get(index).getThumbnailView().setLayoutParams(thumbnailLayoutParams);

            // Setting null first makes ImageView take d as a new drawable; setting the same
            // drawable again would be ignored.
            Drawable d = clips.get(index).getThumbnailView().getDrawable();
            clips.get(index).getThumbnailView().setImageDrawable(null);
            clips.get(index).getThumbnailView().setImageDrawable(d);

            // Only the x translation is rewritten, so the sample-size scale set in insertVideo is
            // kept while the image moves to the new trim start.
            Matrix parentMatrix = clips.get(index).getThumbnailView().getImageMatrix();
            float[] matrixValue1 = new float[9];
            parentMatrix.getValues(matrixValue1);
            matrixValue1[Matrix.MTRANS_X] = -originWidthForVideo * offset;
            parentMatrix.setValues(matrixValue1);
            clips.get(index).getThumbnailView().setImageMatrix(parentMatrix);

            clips.get(index).getThumbnailView().requestLayout();

            // The old wrapper still holds the thumbnail after clipRow.removeAllViews, and a view
            // can have only one parent. The thumbnail is therefore removed from that wrapper,
            // along with any old badge, before it goes into a fresh one. Each clip's thumbnail
            // view must already have a parent, which insertVideo gives it.
            ViewGroup relativeLayoutParent = (ViewGroup) clips.get(index).getThumbnailView().getParent();
            relativeLayoutParent.removeAllViews();

            RelativeLayout relativeLayout = new RelativeLayout(this.context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) widthForOnlyDisVideo, ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeLayout.addView(clips.get(index).getThumbnailView());

            if(clips.get(index).getProgress() == 1)
            {
                ImageView badge = new ImageView(this.context);
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                badgeParams.leftMargin = CommonUtils.dpToPx(context, 2);
                badgeParams.topMargin = CommonUtils.dpToPx(context, 2);
                badge.setLayoutParams(badgeParams);
                badge.setImageResource(R.drawable.img_intro);
                relativeLayout.addView(badge);
            }
            else if(clips.get(index).getProgress() == 2)
            {
                ImageView badge = new ImageView(this.context);
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                badgeParams.rightMargin = CommonUtils.dpToPx(context, 2);
                badgeParams.topMargin = CommonUtils.dpToPx(context, 2);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badge.setLayoutParams(badgeParams);
                badge.setImageResource(R.drawable.img_outro);
                relativeLayout.addView(badge);
            }

            this.clipRow.addView(relativeLayout);
        }

        this.updateTransitions();
    }

    /**
     * Rebuilds the overlays from scratch, one icon for each of the clips.size() − 1 boundaries.
     * There are none with fewer than two clips, since the loop bound is then 0 or −1.
     */
    public void updateTransitions()
    {
        this.transitionLayer.removeAllViews();

        int totalWidth = 0;
        for(int i = 0; i < this.clips.size() - 1; i++)
        {
            // The running sum of strip widths gives each boundary's x position; with widths 300
            // and 200, the icons sit at x 300 and 500.
            totalWidth += this.clips.get(i).getVersion();

            View lineLayout = LayoutInflater.from(this.context).inflate(R.layout.clip_line_layout,null, false);
            ImageView transitionIcon = (ImageView) lineLayout.findViewById(R.id.line_icon_transition);
            // The code is read from the clip left of the boundary, using the same 0–4 numbering as
            // ClipListView's TRANSITION constants. Other values leave the inflated icon's own
            // background.
            int transitionCode = this.clips.get(i).getThumbIndex();
            if(transitionCode == 0)
            {
                transitionIcon.setBackgroundResource(R.drawable.img_none_s);
            }
            else if(transitionCode == 1)
            {
                transitionIcon.setBackgroundResource(R.drawable.img_dissolve_s);
            }
            else if(transitionCode == 2)
            {
                transitionIcon.setBackgroundResource(R.drawable.img_slide_s);
            }
            else if(transitionCode == 3)
            {
                transitionIcon.setBackgroundResource(R.drawable.img_fade_b_s);
            }
            else if(transitionCode == 4)
            {
                transitionIcon.setBackgroundResource(R.drawable.img_fade_w_s);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    CommonUtils.dpToPx(this.context, 12),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Subtracting half the icon width centres the icon on the boundary; an icon 24 px wide
            // at x 300 gets a left margin of 288.
            params.leftMargin = totalWidth - CommonUtils.dpToPx(this.context, 12)/2;
            lineLayout.setLayoutParams(params);
            this.transitionLayer.addView(lineLayout);
        }

        // if this view shows end marker view, add end marker to timeline
        if(this.showEndMarker)
        {
            // The old marker is removed first so repeated calls never stack markers. With no
            // clips, the method then returns with no marker shown.
            if(this.endMarkerView != null)
            {
                this.timelineLayout.removeView(this.endMarkerView);
                this.endMarkerView = null;
            }
            if(this.clips.isEmpty())
            {
                return;
            }
            // The list has at least one clip here.
            int selectorWidth = totalWidth + this.clips.get(this.clips.size() - 1).getVersion();
            // selectorWidth is totalWidth, which after the loop covers every clip but the last,
            // plus the last clip's width, so the marker spans the whole timeline from x 0.
            this.endMarkerView = new ImageView(this.context);
            RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(
                    selectorWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.endMarkerView.setLayoutParams(selectParams);
            this.endMarkerView.setBackgroundResource(R.drawable.img_theme_sel);
            this.endMarkerView.setVisibility(VISIBLE);

            this.timelineLayout.addView(this.endMarkerView);
        }
    }

    public int getVideoCount()
    {
        return clips.size();
    }

    /**
     * Removes the strip and the clip at the same index to keep them aligned. Transition icons and
     * the end marker stay as they are until updateTransitions runs.
     */
    public void removeVideo(int index)
    {
        this.clipRow.removeViewAt(index);
        this.clips.remove(index);
    }

    public void clearAll()
    {
        this.clips.clear();
        this.clipRow.removeAllViews();
        this.transitionLayer.removeAllViews();
        // With clips empty, this call only removes the end marker, since the boundary loop runs
        // zero times.
        this.updateTransitions();
    }
}
