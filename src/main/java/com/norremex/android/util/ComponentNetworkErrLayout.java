/*
 * Inflates the network-error layout into itself when constructed, so callers only attach a retry
 * handler to the button frame inside it.
 */
package com.norremex.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norremex.android.R;

/**
 * The "network error" screen with a retry button (R.id.network_error_btn_frame).
 */
public class ComponentNetworkErrLayout extends FrameLayout {

    public ComponentNetworkErrLayout(Context context) {
        this(context, null);
    }

    public ComponentNetworkErrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // below finds the button frame.
        LayoutInflater.from(context).inflate(R.layout.component_network_error, this, true);
    }

    public void setOnClickRefreshListener(OnClickListener listener) {
        findViewById(R.id.network_error_btn_frame).setOnClickListener(listener);
    }
}
