/*
 * Runs the editing screen: onCreate turns the incoming project into the shared VideoEditor.clips
 * list, restores the undo history and the BGM, subtitle and product layers, then prepares
 * playback. Timeline views and the filter, theme and frame lists report user actions as messages
 * to actionHandler, which updates the project and the preview. Buttons reach onClick, and picker
 * screens return through onActivityResult. The static currentProject, undoManager and clips list
 * are state shared with other screens.
 */
package com.norremex.android.editing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.editing.clip.ClipInfo;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.download.AssetDownloader;
import com.norremex.android.editing.shaders.OverlayFilter;
import com.norremex.android.editing.undo.EditAction;
import com.norremex.android.editing.undo.UndoManager;
import com.norremex.android.editing.view.BgmLayer;
import com.norremex.android.editing.view.ClipListView;
import com.norremex.android.editing.view.LayerView;
import com.norremex.android.editing.view.PlayerOverlay;
import com.norremex.android.editing.view.ProductLayerContainer;
import com.norremex.android.editing.view.ProductView;
import com.norremex.android.editing.view.ScrollerView;
import com.norremex.android.editing.view.SubtitleTrackLayout;
import com.norremex.android.editing.view.SubtitleView;
import com.norremex.android.editing.view.ThumbnailRecyclerBar;
import com.norremex.android.editing.view.ThumbnailTimeBar;
import com.norremex.android.editing.view.VideoTimelineView;
import com.norremex.android.editing.view.adapter.FilterListView;
import com.norremex.android.editing.view.adapter.FrameListView;
import com.norremex.android.editing.view.adapter.ThemeListView;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.FilterInfo;
import com.norremex.android.parser.FilterResponse;
import com.norremex.android.parser.ThemeInfo;
import com.norremex.android.parser.ThemeResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Product;
import com.norremex.android.provider.EditProjectProvider;

import java.util.ArrayList;

/**
 * The editor. The project comes in through currentProject (ProjectActivity, CameraActivity) or as
 * an intent extra videoList of recorded videos, for which a new project is created. Every change
 * is written to EditProjectProvider as it happens; undoable ones also go to undoManager.
 */
public class EditingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes; the results of REQUEST_BGM, REQUEST_VOLUME and REQUEST_PRODUCT are handled in
     * onActivityResult.
     */
    public static final int REQUEST_BGM = 10007;
    public static final int REQUEST_VOLUME = 10008;
    public static final int REQUEST_PRODUCT = 10006;
    public static final int REQUEST_ENCODING = 10009;

    /**
     * Set by the screen that opens the editor and read once in onCreate; a videoList extra
     * replaces it with a newly created project.
     */
    public static VideoProject currentProject = null;
    /**
     * Replaced in onCreate with a manager holding the project's saved undoHistory; the undo button
     * pops from it.
     */
    public static UndoManager undoManager = new UndoManager();

    private VideoProject project;
    private VideoEditor videoEditor;
    private PlayerOverlay playerView;
    private RelativeLayout overlayLayout;
    private ScrollerView scrollerView;
    private VideoTimelineView videoTimeline;
    private BgmLayer bgmLayer;
    private ProductLayerContainer productLayer;
    private SubtitleTrackLayout subtitleLayer;
    private ThumbnailTimeBar timeBar;
    private ThumbnailRecyclerBar thumbnailBar;
    private ClipListView clipListView;
    private View loadingView;
    /**
     * Last timeline selection from message 9: type 0 clip, 1 BGM, 2 product, 3 subtitle or -1 for
     * none; the index is the position within that type's list, and deleteSelected reads both.
     */
    private int selectedType = -1;
    private int selectedIndex = -1;
    private FilterListView filterList;
    private ThemeListView themeList;
    private FrameListView frameList;
    /**
     * Empty until the filter list request succeeds, so updatePreview and message 1 find no match
     * before then.
     */
    private ArrayList<FilterInfo> filters = new ArrayList<>();
    private ArrayList<ThemeInfo> themes = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private final Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // texture frame at position arg1: it brings the filter of id arg2
                    // The loop has no break, so with duplicate filter ids the last match stays
                    // selected.
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).androidFilterId == msg.arg2) {
                            selectFilter(i);
                        }
                    }
                    // fall through: the frame is taken as a preset frame is
                case 2: // frame at position arg1
                    // A negative frameIndex makes updatePreview draw without a frame bitmap.
                    project.frameIndex = msg.arg1;
                    frameList.setSelectedPosition(msg.arg1);
                    saveProject();
                    updatePreview();
                    break;
                case 3: // filter at position arg1
                    selectFilter(msg.arg1);
                    saveProject();
                    updatePreview();
                    break;
                case 4: // theme at position arg1
                    themeList.setSelectedPosition(msg.arg1);
                    // applyTheme saves the project itself, so this case doesn't call saveProject.
                    applyTheme(themes.get(msg.arg1));
                    updatePreview();
                    break;
                case 6: // the transition thumb of clip arg1, showing type arg2, takes the next of the five types
                    VideoClip clip = VideoEditor.clips.get(msg.arg1);
                    // The modulus wraps the type after TRANSITION_FADE_WHITE back to 0, e.g. with
                    // five types a thumb showing 4 moves to 0.
                    clip.setThumbIndex((msg.arg2 + 1) % (ClipListView.TRANSITION_FADE_WHITE + 1));
                    EditProjectProvider.updateVideoLayer(project.id, clip);
                    clipListView.reloadAdapter();
                    videoTimeline.updateTransitions();
                    break;
                case 7: // clips reordered
                    for (int i = 0; i < VideoEditor.clips.size(); i++) {
                        // setOrientation receives the clip's new list position, so the stored
                        // order matches VideoEditor.clips after a drag.
                        VideoEditor.clips.get(i).setOrientation(i);
                        EditProjectProvider.updateVideoLayer(project.id, VideoEditor.clips.get(i));
                    }
                    refreshClips();
                    videoEditor.preparePlayback();
                    break;
                case 9: // selection: arg1 0 clip, 1 BGM, 2 product, 3 subtitle; arg2 index
                    // A negative index means nothing is selected, so the type is cleared too and
                    // deleteSelected then does nothing.
                    selectedType = msg.arg2 < 0 ? -1 : msg.arg1;
                    selectedIndex = msg.arg2;
                    // Only a clip selection inside the list bounds moves the editor's current
                    // clip, which rotate and mirror act on.
                    if (msg.arg1 == 0 && msg.arg2 >= 0 && msg.arg2 < VideoEditor.clips.size()) {
                        VideoEditor.setCurrentIndex(msg.arg2);
                        timeBar.refreshThumbnails(msg.arg2);
                    }
                    break;
                default: // 8 layer moved, 11 badge: the views saved their own state
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<RecordedVideoInfo> videoList = getIntent().getParcelableArrayListExtra("videoList");
        // A videoList extra means fresh recordings: a new project is created and made current,
        // replacing any earlier currentProject.
        if (videoList != null) {
            currentProject = EditProjectProvider.createProject(this);
            currentProject.videos = videoList;
        }
        project = currentProject;
        // With no project from either source there is nothing to edit.
        if (project == null) {
            finish();
            return;
        }

        // The clip views bind to VideoEditor.clips when they are inflated, so fill it first (the
        // editor clears the old list, which may be this project's).
        ArrayList<VideoClip> clips = project.clips == null ? null : new ArrayList<>(project.clips);
        videoEditor = new VideoEditor(this);
        VideoEditor.clips = new ArrayList<>();
        if (project.videos != null) {
            for (RecordedVideoInfo video : project.videos) {
                VideoClip clip = new VideoClip(video.getPath());
                videoEditor.addClip(clip);
                EditProjectProvider.addVideoLayer(project.id, clip);
            }
            // Clearing videos after turning them into stored clips means a later onCreate with the
            // same project restores from clips instead of adding the recordings again.
            project.videos = null;
        } else if (clips != null) {
            VideoEditor.clips.addAll(clips);
        }
        // project.clips and VideoEditor.clips become the same list object, so later editor changes
        // show in the project without copying.
        project.clips = VideoEditor.clips;
        for (VideoClip clip : VideoEditor.clips) {
            // A strip failure for one clip is only logged; the remaining clips still get their
            // strips.
            try {
                clip.createThumbnailStrip(this);
                clip.createTrimStrip(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        undoManager = new UndoManager();
        // The manager is rebuilt from the history saved with the project.
        undoManager.setActions(project.undoHistory);

        setContentView(R.layout.activity_editing);
        // The views must exist before loadLayers adds the stored layers to them and before
        // setPlayerView is given the player.
        initViews();
        loadLayers();
        videoEditor.setPlayerView(playerView);
        videoEditor.setVolume2(project.volume);
        // A runtime failure while preparing is only logged, so the editor still opens.
        try {
            videoEditor.preparePlayback();
            videoEditor.prepareAudio();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        playerView = (PlayerOverlay) findViewById(R.id.editing_player);
        overlayLayout = (RelativeLayout) findViewById(R.id.editing_overlay);
        loadingView = findViewById(R.id.editing_loading);
        // One drag layout is shared by the product and subtitle tracks for dragging their layers.
        RelativeLayout dragLayout = (RelativeLayout) findViewById(R.id.editing_drag_layout);
        scrollerView = (ScrollerView) findViewById(R.id.editing_scroller);
        timeBar = (ThumbnailTimeBar) findViewById(R.id.editing_time_bar);
        thumbnailBar = (ThumbnailRecyclerBar) findViewById(R.id.editing_thumbnail_bar);
        clipListView = (ClipListView) findViewById(R.id.editing_clip_list);

        // The four timeline tracks are built in code and handed to scrollerView; the product and
        // subtitle tracks also get the editor and video timeline to place their layers.
        videoTimeline = new VideoTimelineView(this);
        bgmLayer = new BgmLayer(this);
        productLayer = new ProductLayerContainer(this);
        subtitleLayer = new SubtitleTrackLayout(this);
        productLayer.setVideoEditor(videoEditor);
        productLayer.setVideoTimeline(videoTimeline);
        productLayer.setDragDropLayout(dragLayout);
        subtitleLayer.setVideoEditor(videoEditor);
        subtitleLayer.setVideoTimeline(videoTimeline);
        subtitleLayer.setDragDropLayout(dragLayout);
        scrollerView.setVideoTimeLine(videoTimeline);
        scrollerView.setBGMTimeLine(bgmLayer);
        scrollerView.setProductTimeLine(productLayer);
        scrollerView.setSubtitleTimeLine(subtitleLayer);

        bgmLayer.setActionHandler(actionHandler);
        productLayer.setActionHandler(actionHandler);
        subtitleLayer.setActionHandler(actionHandler);
        timeBar.setActionHandler(actionHandler);
        thumbnailBar.setActionHandler(actionHandler);
        clipListView.setActionHandler(actionHandler);
        filterList = (FilterListView) findViewById(R.id.editing_filter_list);
        filterList.setActionHandler(actionHandler);
        themeList = (ThemeListView) findViewById(R.id.editing_theme_list);
        themeList.setActionHandler(actionHandler);
        loadFiltersAndThemes();
        frameList = (FrameListView) findViewById(R.id.editing_frame_list);
        frameList.setActionHandler(actionHandler);
        frameList.loadPresetFrames();
        frameList.setSelectedPosition(project.frameIndex);
        // At this point the filter list is still empty, so the first preview has only the frame;
        // the filter request calls updatePreview again on success.
        updatePreview();

        // All twelve buttons share onClick, which tells them apart by id.
        int[] buttons = {R.id.editing_btn_back, R.id.editing_btn_play, R.id.editing_btn_undo, R.id.editing_btn_bgm,
                R.id.editing_btn_volume, R.id.editing_btn_subtitle, R.id.editing_btn_product, R.id.editing_btn_save,
                R.id.editing_btn_upload, R.id.editing_btn_delete, R.id.editing_btn_rotate, R.id.editing_btn_mirror};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** The filter and theme lists come from the service; a theme's filter and intro/outro go with it. */
    private void loadFiltersAndThemes() {
        new HttpRequest(this).start("https://api.service.example/api/v1/filter/list", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                FilterResponse resp = VGsonParser.parse(response, FilterResponse.class);
                // Only a parsed, successful response with a filterInfo list replaces filters;
                // anything else keeps the current list.
                if (resp != null && VGsonParser.checkResult(resp) && resp.resultData.filterInfo != null) {
                    filters = resp.resultData.filterInfo;
                    filterList.setListData(filters);
                    updatePreview();
                }
            }
        });
        new HttpRequest(this).start("https://api.service.example/api/v1/theme/list", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ThemeResponse resp = VGsonParser.parse(response, ThemeResponse.class);
                if (resp != null && VGsonParser.checkResult(resp) && resp.resultData.themeInfo != null) {
                    themes = resp.resultData.themeInfo;
                    themeList.setListData(themes);
                    for (int i = 0; i < themes.size(); i++) {
                        // Only marks the project's saved theme in the list; applyTheme is not run,
                        // so the clips are untouched.
                        if (themes.get(i).themeId == project.themeId) {
                            themeList.setSelectedPosition(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the filter id and name at this list position into the project and marks the entry;
     * callers save and refresh the preview themselves.
     */
    private void selectFilter(int position) {
        FilterInfo filter = filters.get(position);
        project.filtergroupId = filter.androidFilterId;
        project.filtergroupName = filter.filterName;
        filterList.setSelectedPosition(position);
    }

    /** The preview draws with the project's filter and frame; the filter list marks that filter. */
    private void updatePreview() {
        // A project filter id missing from the list leaves filter null, and OverlayFilter is built
        // with no filter.
        FilterInfo filter = null;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).androidFilterId == project.filtergroupId) {
                filter = filters.get(i);
                filterList.setSelectedPosition(i);
            }
        }
        // The frame bitmap is decoded again from the frame list's resource on every call.
        project.overlayFilter = new OverlayFilter(filter, project.frameIndex < 0 ? null
                : BitmapFactory.decodeResource(getResources(), frameList.getFrame(project.frameIndex).imageResId));
        playerView.getRenderer().setFilter(project.overlayFilter);
    }

    /**
     * The theme's filter and transition are taken, the clips of the previous theme (progress 1
     * intro, 2 outro) leave, and the theme's intro and outro are downloaded and put first and last.
     */
    private void applyTheme(final ThemeInfo theme) {
        project.themeId = theme.themeId;
        project.themeName = theme.themeName;
        // The theme's own filter, when it has one, replaces the project's filter before saving.
        if (theme.androidFilter != null) {
            project.filtergroupId = theme.androidFilter.androidFilterId;
            project.filtergroupName = theme.androidFilter.filterName;
        }
        saveProject();
        // Walks backwards so removing a clip doesn't shift the ones still to visit; each clip with
        // a nonzero progress, the intro or outro of the previous theme, is removed.
        for (int i = VideoEditor.clips.size() - 1; i >= 0; i--) {
            if (VideoEditor.clips.get(i).getProgress() != 0) {
                videoEditor.removeClip(i);
            }
        }
        // An empty transition keeps each clip's own transition; otherwise that number is applied
        // to every remaining clip.
        final int transition = "".equals(theme.transition) ? -1 : Integer.parseInt(theme.transition);
        for (int i = 0; i < VideoEditor.clips.size(); i++) {
            VideoEditor.clips.get(i).setOrientation(i);
            if (transition >= 0) {
                VideoEditor.clips.get(i).setThumbIndex(transition);
            }
            EditProjectProvider.updateVideoLayer(project.id, VideoEditor.clips.get(i));
        }
        // A none theme or one without an HD intro ends here with only the user's clips; otherwise
        // the refresh waits for the downloads.
        if (theme.isNone || theme.hdIntroUrl == null || "".equals(theme.hdIntroUrl)) {
            refreshClips();
            videoEditor.preparePlayback();
            return;
        }
        // The intro is inserted at position 0, then the outro download starts and its clip is
        // appended; the views refresh only after the outro finishes, or through ThemeDownload when
        // a download is aborted or cancelled.
        new AssetDownloader().startDownload(this, theme.hdIntroUrl, theme.hdIntroUrl, AssetDownloader.TYPE_INTRO, new ThemeDownload() {
            @Override
            public void onDownloadComplete(String introPath) {
                VideoClip intro = themeClip(introPath, 1, transition);
                EditProjectProvider.addVideoLayer(project.id, intro);
                videoEditor.insertClip(intro, 0);
                new AssetDownloader().startDownload(EditingActivity.this, theme.hdOutroUrl, theme.hdOutroUrl, AssetDownloader.TYPE_OUTRO, new ThemeDownload() {
                    @Override
                    public void onDownloadComplete(String outroPath) {
                        VideoClip outro = themeClip(outroPath, 2, transition);
                        videoEditor.addClip(outro);
                        EditProjectProvider.addVideoLayer(project.id, outro);
                        // Reuses the abort handler to refresh the views and playback with the new
                        // intro and outro in place.
                        onDownloadAborted(outroPath);
                    }
                });
            }
        });
    }

    /**
     * Progress 1 or 2 tags the clip so the next applyTheme removes it; the trim spans the whole
     * file, and a negative transition leaves the clip's own transition.
     */
    private VideoClip themeClip(String path, int progress, int transition) {
        VideoClip clip = new VideoClip(path);
        clip.setProgress(progress);
        if (transition >= 0) {
            clip.setThumbIndex(transition);
        }
        clip.setTrimStart(0);
        clip.setTrimEnd(clip.getDuration());
        try {
            clip.createThumbnailStrip(this);
            clip.createTrimStrip(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clip;
    }

    /**
     * Shared ending for both theme downloads: an abort or a dialog cancel refreshes the clips and
     * re-prepares playback, so clips already added stay shown.
     */
    private abstract class ThemeDownload implements AssetDownloader.DownloadListener {
        @Override
        public void onDownloadAborted(String filePath) {
            refreshClips();
            videoEditor.preparePlayback();
        }

        @Override
        public void onDialogCancel() {
            onDownloadAborted(null);
        }
    }

    /**
     * Replays the stored BGM, subtitle and product layers into the editor and their timeline
     * tracks; each list may be null for a project that never had that layer.
     */
    private void loadLayers() {
        refreshClips();
        if (project.audioClips != null) {
            for (ClipInfo bgm : project.audioClips) {
                videoEditor.addAudioTrack(bgm);
                bgmLayer.addItem(bgm);
            }
        }
        if (project.subtitleItems != null) {
            for (SubtitleItem item : project.subtitleItems) {
                subtitleLayer.addLayer(item);
                addSubtitleView(item);
            }
        }
        if (project.productItems != null) {
            for (ProductItem item : project.productItems) {
                productLayer.restoreLayer(item);
                addProductView(item);
            }
        }
    }

    /**
     * Rebuilds the video track and clip lists from VideoEditor.clips; the time bar is skipped with
     * no clips, since it needs a current clip index.
     */
    private void refreshClips() {
        videoTimeline.clearAll();
        for (VideoClip clip : VideoEditor.clips) {
            videoTimeline.addVideo2(clip);
        }
        thumbnailBar.refreshThumbnails();
        clipListView.reloadAdapter();
        if (!VideoEditor.clips.isEmpty()) {
            timeBar.refreshThumbnails(VideoEditor.getCurrentIndex());
        }
    }

    private void addSubtitleView(SubtitleItem item) {
        SubtitleView view = new SubtitleView(this, item.getStyleIndex(), item);
        // The item keeps its overlay view so deleteSelected can remove it later.
        item.setView(view);
        item.refreshSubtitle();
        overlayLayout.addView(view);
    }

    /** A subtitle's text, typed in its view, shows on its bar in the timeline (a deleted one has none). */
    public void refreshSubtitleBar(SubtitleItem item) {
        LayerView bar = subtitleLayer.getViewForLayer(item);
        if (bar != null) {
            bar.setTitleText(item.getText());
        }
    }

    private void addProductView(ProductItem item) {
        ProductView view = new ProductView(this, item.getLayerIndex());
        // The view's index is the item's position in productItems, so the item must already be in
        // that list.
        view.setIndex(project.productItems.indexOf(item));
        view.setEditMode(true);
        item.setView(view);
        item.updateProductView();
        overlayLayout.addView(view);
    }

    /**
     * Stamps the update time and recounts subtitles and products before writing, counting a null
     * list as 0.
     */
    private void saveProject() {
        project.updateDate = System.currentTimeMillis();
        project.subtitleNumber = project.subtitleItems == null ? 0 : project.subtitleItems.size();
        project.productNumber = project.productItems == null ? 0 : project.productItems.size();
        EditProjectProvider.updateProject(project);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editing_btn_back) {
            finish();
        } else if (id == R.id.editing_btn_play) {
            if (videoEditor.isPlaying()) {
                videoEditor.pausePlayback();
            } else {
                videoEditor.play();
            }
        } else if (id == R.id.editing_btn_undo) {
            // undo returns at once when pop gives no action.
            undo(undoManager.pop());
        } else if (id == R.id.editing_btn_bgm) {
            startActivityForResult(new Intent(this, BGMSelectActivity.class), REQUEST_BGM);
        } else if (id == R.id.editing_btn_volume) {
            startActivityForResult(new Intent(this, VolumeControlPopupActivity.class).putExtra("volume", project.volume), REQUEST_VOLUME);
        } else if (id == R.id.editing_btn_subtitle) {
            SubtitleItem item = new SubtitleItem(getString(R.string.editing_txt_subtitle_default), SubtitleView.TYPE_0);
            // addLayerAt places the layer at the current scroll position and can refuse it; only
            // an accepted layer joins the project and storage.
            if (subtitleLayer.addLayerAt(item, scrollerView.getScrollX())) {
                if (project.subtitleItems == null) {
                    project.subtitleItems = new ArrayList<>();
                }
                project.subtitleItems.add(item);
                EditProjectProvider.addSubtitleLayer(project.id, item);
                addSubtitleView(item);
                saveProject();
            }
        } else if (id == R.id.editing_btn_product) {
            ProductItem item = new ProductItem(getString(R.string.detail_vv_tab_product), 1);
            // A blank Product until the picker returns one through REQUEST_PRODUCT.
            item.setProduct(new Product());
            if (productLayer.addLayerAt(item, scrollerView.getScrollX())) {
                if (project.productItems == null) {
                    project.productItems = new ArrayList<>();
                }
                project.productItems.add(item);
                EditProjectProvider.addProductLayer(project.id, item);
                addProductView(item);
                saveProject();
            }
        } else if (id == R.id.editing_btn_rotate || id == R.id.editing_btn_mirror) {
            // Acts on the editor's current clip, which message 9 sets when a clip is selected.
            VideoClip clip = VideoEditor.clips.get(VideoEditor.getCurrentIndex());
            if (id == R.id.editing_btn_rotate) {
                clip.rotateClockwise();
            } else {
                clip.toggleMirrored();
            }
            EditProjectProvider.updateVideoLayer(project.id, clip);
        } else if (id == R.id.editing_btn_delete) {
            deleteSelected();
        } else if (id == R.id.editing_btn_save || id == R.id.editing_btn_upload) {
            // Playback is paused and the project saved before EncodingActivity starts; it gets the
            // subtitle texts and product layer image URLs as extras, and savetogallery is true
            // only for the save button.
            videoEditor.pausePlayback();
            saveProject();
            ArrayList<String> subtitles = new ArrayList<>();
            ArrayList<String> products = new ArrayList<>();
            if (project.subtitleItems != null) {
                for (SubtitleItem item : project.subtitleItems) {
                    subtitles.add(item.getText());
                }
            }
            if (project.productItems != null) {
                for (ProductItem item : project.productItems) {
                    products.add(item.getProduct().layerImageUrl);
                }
            }
            startActivityForResult(new Intent(this, EncodingActivity.class)
                    .putExtra("savetogallery", id == R.id.editing_btn_save)
                    .putStringArrayListExtra("subtitles", subtitles)
                    .putStringArrayListExtra("products", products), REQUEST_ENCODING);
        }
    }

    /** Removes the layer last selected on the timeline; the last clip stays. */
    private void deleteSelected() {
        int index = selectedIndex;
        // selectedIndex is non-negative whenever selectedType is, since message 9 clears the type
        // for a negative index; the upper bound still guards a list that shrank, and one clip
        // always stays.
        if (selectedType == 0 && VideoEditor.clips.size() > 1 && index < VideoEditor.clips.size()) {
            videoEditor.removeClip(index);
            refreshClips();
            videoEditor.preparePlayback();
        } else if (selectedType == 1 && project.audioClips != null && index < project.audioClips.size()) {
            bgmLayer.removeItem(index);
            // remove(index) returns the removed ClipInfo, which is then deleted from storage.
            EditProjectProvider.deleteBgmLayer(project.id, project.audioClips.remove(index));
            videoEditor.removeAudioTrack(index);
        } else if (selectedType == 2 && project.productItems != null && index < project.productItems.size()) {
            // The project list, the track and the overlay view are all updated for the same index,
            // keeping them in step.
            ProductItem item = project.productItems.remove(index);
            productLayer.removeLayerAt(index);
            EditProjectProvider.deleteProductLayer(project.id, item);
            overlayLayout.removeView(item.getView());
        } else if (selectedType == 3 && project.subtitleItems != null && index < project.subtitleItems.size()) {
            SubtitleItem item = project.subtitleItems.remove(index);
            subtitleLayer.removeLayer(index);
            EditProjectProvider.deleteSubtitleLayer(project.id, item);
            overlayLayout.removeView(item.getView());
        } else {
            return;
        }
        // Only a successful delete clears the selection and saves; an unmatched selection returned
        // above without saving.
        selectedType = -1;
        saveProject();
    }

    /** Puts the layer back to the times the action recorded. */
    private void undo(EditAction action) {
        if (action == null) {
            return;
        }
        // layerType 1 is a video clip, matched through each clip's getSelectedIndex; actionType 3
        // undoes a reorder and 4 a trim.
        if (action.layerType == 1 && action.actionType == 3) {
            // a reorder: the dragged clip goes back to the place it was dragged from
            for (VideoClip clip : VideoEditor.clips) {
                if (clip.getSelectedIndex() == action.layerId) {
                    // The break follows the move at once, so the loop never goes on over the
                    // changed list; message 7 then renumbers, stores and refreshes.
                    VideoEditor.clips.remove(clip);
                    VideoEditor.clips.add(action.videoIndex, clip);
                    actionHandler.sendEmptyMessage(7);
                    break;
                }
            }
        } else if (action.layerType == 1) {
            for (VideoClip clip : VideoEditor.clips) {
                // Only trim actions are undone for clips, but the views refresh either way.
                if (clip.getSelectedIndex() == action.layerId && action.actionType == 4) {
                    clip.setTrimStart(action.startTime);
                    clip.setTrimEnd(action.endTime);
                    clip.recalcDuration();
                    EditProjectProvider.updateVideoLayer(project.id, clip);
                }
            }
            refreshClips();
        } else if (action.layerType == 3 && project.subtitleItems != null) {
            for (int i = 0; i < project.subtitleItems.size(); i++) {
                SubtitleItem item = project.subtitleItems.get(i);
                if (item.getSelectedIndex() == action.layerId) {
                    item.setStartTime(action.startTime);
                    item.setEndTime(action.endTime);
                    // Duration is derived from the restored times, e.g. 2000 to 5000 gives 3000.
                    item.setDuration(action.endTime - action.startTime);
                    EditProjectProvider.updateSubtitleLayer(project.id, item);
                    subtitleLayer.refreshLayerAt(i);
                }
            }
        } else if (action.layerType == 4 && project.productItems != null) {
            for (int i = 0; i < project.productItems.size(); i++) {
                ProductItem item = project.productItems.get(i);
                if (item.getIndex() == action.layerId) {
                    // Times convert to pixels as time × SCALE_WIDTH / 4000 and are cut to int, so
                    // a startTime of 8000 lands at 2 × SCALE_WIDTH; the width follows from the two
                    // pixel ends.
                    item.setStartPx((int) (action.startTime * ScrollerView.SCALE_WIDTH / 4000f));
                    item.setEndPx((int) (action.endTime * ScrollerView.SCALE_WIDTH / 4000f));
                    item.setWidth(item.getEndPx() - item.getStartPx());
                    item.setDuration(action.endTime - action.startTime);
                    EditProjectProvider.updateProductLayer(project.id, item);
                    productLayer.updateLayerView(i);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and ones without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_BGM) {
            ClipInfo bgm = new ClipInfo(data.getStringExtra("bgmName"), data.getStringExtra("bgmPath"),
                    (int) data.getLongExtra("bgmDuration", 0));
            // The new BGM is trimmed to its full length.
            bgm.setTrimEnd(bgm.getDuration());
            if (project.audioClips != null) {
                // Each pass removes the track at position 0 from the layer and the editor, so
                // after the loop all old tracks are gone and the project then holds only the new
                // BGM.
                for (ClipInfo old : project.audioClips) {
                    bgmLayer.removeItem(0);
                    EditProjectProvider.deleteBgmLayer(project.id, old);
                    videoEditor.removeAudioTrack(0);
                }
            }
            project.audioClips = new ArrayList<>();
            project.audioClips.add(bgm);
            EditProjectProvider.addBgmLayer(project.id, bgm);
            videoEditor.addAudioTrack(bgm);
            bgmLayer.addItem(bgm);
            videoEditor.prepareAudio();
        } else if (requestCode == REQUEST_VOLUME) {
            // The current volume stays if the result lacks the extra.
            project.volume = data.getIntExtra("volume", project.volume);
            videoEditor.applyVolume(project.volume);
            saveProject();
        } else if (requestCode == REQUEST_PRODUCT) {
            int position = data.getIntExtra("position", -1);
            // A position outside productItems is ignored.
            if (project.productItems == null || position < 0 || position >= project.productItems.size()) {
                return;
            }
            // A new Product is filled from the result's extras; a missing id defaults to -1, price
            // to 0, and visibility and status to 1.
            Product product = new Product();
            product.id = data.getLongExtra("id", -1);
            product.sku = data.getStringExtra("sku");
            product.name = data.getStringExtra("name");
            product.price = data.getFloatExtra("price", 0);
            product.brand = data.getStringExtra("brand");
            product.manufacturer = data.getStringExtra("manufacturer");
            product.visibility = data.getIntExtra("visibility", 1);
            product.status = data.getIntExtra("status", 1);
            product.imageUrl = data.getStringExtra("imageUrl");
            product.layerImageUrl = data.getStringExtra("layerImageUrl");
            product.layerImageUrl1 = data.getStringExtra("layerImageUrl1");
            product.layerImageUrl2 = data.getStringExtra("layerImageUrl2");
            product.layerImageUrl3 = data.getStringExtra("layerImageUrl3");
            product.layerImageUrl4 = data.getStringExtra("layerImageUrl4");
            product.layerImageUrl5 = data.getStringExtra("layerImageUrl5");
            product.urlKey = data.getStringExtra("urlKey");
            ProductItem item = project.productItems.get(position);
            item.setProduct(product);
            item.setTitle(product.name);
            item.updateProductView();
            EditProjectProvider.updateProductLayer(project.id, item);
            productLayer.updateLayerView(position);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerView stays null when onCreate finished early for lack of a project.
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoEditor is null when onCreate finished early, so nothing is paused or committed
        // then.
        if (videoEditor != null) {
            videoEditor.pausePlayback();
            playerView.onPause();
            // trims are moved to key frames and stored when the editor is left
            for (VideoClip clip : VideoEditor.clips) {
                clip.commitTrim();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoEditor != null) {
            // Skipped when onCreate never created the editor.
            videoEditor.releasePlayers();
        }
    }
}
