package com.norremex.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Header view inflated from view_pull_to_refresh, whose SimpleDraweeView shows refresh_ani.
 */
public class RefreshHeaderView extends RelativeLayout implements b.a.a.a.a.g {
	
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String tag = getClass().getSimpleName();
	
	private Context context;
	private b.a.a.a.a.e refreshLayout;
	private b.a.a.a.a.b.b_2 indicator;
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
	
	/**
	 * Each call installs a new indicator on the given layout. refreshLayout and indicator stay
	 * null until this runs.
	 */
	public void setUp(b.a.a.a.a.e refreshLayout) {
		this.refreshLayout = refreshLayout;
		this.indicator = new b.a.a.a.a.b.b_2();
		this.refreshLayout.setPtrIndicator(this.indicator);
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this RelativeLayout.
		inflater.inflate(R.layout.view_pull_to_refresh, this, true);
		progressView = (SimpleDraweeView) findViewById(R.id.pull_to_refresh_progress);
		PublicFunction.loadResourceImage(progressView, R.drawable.refresh_ani);
	}

	@Override
	public void a(b.a.a.a.a.e frame) {
		CommonUtils.logDebug(tag, "onUIReset()");
	}

	@Override
	public void b(b.a.a.a.a.e frame) {
		CommonUtils.logDebug(tag, "onUIRefreshPrepare()");
	}

	@Override
	public void c(b.a.a.a.a.e frame) {
		CommonUtils.logDebug(tag, "onUIRefreshBegin()");
		// Loads refresh_ani again, though initView already loaded it at construction.
		PublicFunction.loadResourceImage(progressView, R.drawable.refresh_ani);
	}

	@Override
	public void d(b.a.a.a.a.e frame) {
		CommonUtils.logDebug(tag, "onUIRefreshComplete()");
		progressView.setBackground(null);
	}

	@Override
	public void a(b.a.a.a.a.e frame, boolean isUnderTouch, byte status, b.a.a.a.a.b.a_2 indicator) {
		CommonUtils.logDebug(tag, "onUIPositionChange()");
		invalidate();
	}

}
