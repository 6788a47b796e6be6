/*
 * Header view for a pull-to-refresh frame from the in.srain.cube ptr library: it inflates a layout
 * holding a progress image and reacts to the frame's UI callbacks. Each constructor stores the
 * context and calls initView, which inflates view_pull_to_refresh into this layout and hands
 * refresh_ani to PublicFunction.loadResourceImage for the progress image. setUp must be called
 * with the hosting PtrFrameLayout to install a tension indicator on it. The callbacks log, pass
 * the image again when a refresh begins and clear its background when one completes.
 */
package com.norremex.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RefreshHeaderView extends RelativeLayout implements in.srain.cube.views.ptr.PtrUIHandler {
	
	private final String tag = getClass().getSimpleName();
	
	/**
	 * Must be set before initView runs, because initView gets the inflater service from it.
	 */
	private Context context;
	private in.srain.cube.views.ptr.PtrFrameLayout refreshLayout;
	private in.srain.cube.views.ptr.indicator.PtrTensionIndicator indicator;
	private SimpleDraweeView progressView;
	
	public RefreshHeaderView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public RefreshHeaderView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();
	}

	public RefreshHeaderView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		initView();
	}
	
	public void setUp(in.srain.cube.views.ptr.PtrFrameLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
		this.indicator = new in.srain.cube.views.ptr.indicator.PtrTensionIndicator();
		this.refreshLayout.setPtrIndicator(this.indicator);
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the inflated children go straight into this RelativeLayout, so
		// the findViewById call on this view that follows finds the progress image.
		inflater.inflate(R.layout.view_pull_to_refresh, this, true);
		progressView = (SimpleDraweeView) findViewById(R.id.pull_to_refresh_progress);
		PublicFunction.loadResourceImage(progressView, R.drawable.refresh_ani);
	}

	@Override
	public void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
		CommonUtils.logDebug(tag, "onUIReset()");
	}

	@Override
	public void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
		CommonUtils.logDebug(tag, "onUIRefreshPrepare()");
	}

	@Override
	public void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
		CommonUtils.logDebug(tag, "onUIRefreshBegin()");
		PublicFunction.loadResourceImage(progressView, R.drawable.refresh_ani);
	}

	@Override
	public void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
		CommonUtils.logDebug(tag, "onUIRefreshComplete()");
		progressView.setBackground(null);
	}

	@Override
	public void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator indicator) {
		CommonUtils.logDebug(tag, "onUIPositionChange()");
		// Redraws the header on each position change, both while the user drags and while the
		// frame moves back.
		invalidate();
	}

}
