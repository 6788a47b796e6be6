package com.norremex.android.editing.clip;

import com.norremex.android.editing.view.ScrollerView;

/**
 * Timeline sizes shared by the clip kinds. CLIP_SIZE is set by VApplication from dp; the minimum
 * layer widths are one second of timeline (SCALE_WIDTH pixels are 4000 ms).
 */
public abstract class ClipBase {
    public static int CLIP_SIZE = 51;
    public static int MIN_WIDTH = ScrollerView.SCALE_WIDTH / 4;
    public static int MIN_LAYER_WIDTH = ScrollerView.SCALE_WIDTH / 4;
}
