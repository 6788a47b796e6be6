/*
 * Holds one editing project as public mutable fields: its clips, subtitle, product and audio
 * items, undo history, media paths, export settings and timestamps. The constructor sets nothing,
 * so the list fields stay null until a caller assigns them. generateThumbnail fills the thumbnail
 * bitmap from the project's clips.
 */
package com.norremex.android.editing;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.norremex.android.editing.clip.ClipInfo;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.undo.EditAction;
import com.norremex.android.editing.shaders.OverlayFilter;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;

import java.io.File;
import java.util.ArrayList;

public class VideoProject {
    public int id = -1;

    public ArrayList<VideoClip> clips;
    public ArrayList<SubtitleItem> subtitleItems;
    public ArrayList<ProductItem> productItems;
    public ArrayList<ClipInfo> audioClips;

    public ArrayList<EditAction> undoHistory;
    public ArrayList<String> imagePaths, audioPaths;

    public String title = "", description = "", resultFilePath = "";
    public long startTime = 0, endTime = 0;
    public Bitmap thumbnail = null;
    public boolean modified = false;
    public int quality = 50;
    public OverlayFilter overlayFilter = null;
    public int audioTrack = -1;
    public int textTrack = -1;
    public String musicPath = "", voicePath = "";
    public int volume = 0, speed = 0;
    public boolean autoSave = true, locked = false;
    public ArrayList<RecordedVideoInfo> videos = null;
    public boolean exported = false;
    public String thumbnailPath = "", filtergroupName = "", themeName = "";
    public long createDate = 0, updateDate = 0;
    public int productNumber = 0, subtitleNumber = 0, filtergroupId = -1, themeId = -1, frameIndex = -1;
    public boolean error = false, isLeft = true, saveToGallery = false, selected = false;
    public long lastErrorTime = 0;

    public VideoProject() {
    }

    /**
     * Walks the clips in order and takes a mini thumbnail from the first one whose path is
     * non-empty and exists on disk; if none qualifies, thumbnail keeps its previous value.
     */
    public void generateThumbnail() {
        try {
            if (clips != null && clips.size() > 0) {
                //Use the first clip whose file exists on disk
                for (int i = 0; i < clips.size(); i++) {
                    if (!"".equals(clips.get(i).getPath()) && (new File(clips.get(i).getPath())).exists()) {
                        thumbnail = ThumbnailUtils.createVideoThumbnail(clips.get(i).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
