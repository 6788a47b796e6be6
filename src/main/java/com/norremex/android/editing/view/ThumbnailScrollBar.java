/*
 * Shows clip thumbnails as a horizontally scrolling row with one entry highlighted. initViews,
 * which every constructor runs, places a ThumbnailStrip inside a HorizontalScrollView and hands
 * the strip that scroll view. showThumbnails then clears the strip and adds one 44 by 38 dp cell
 * for each entry of VideoEditor.clips. Each cell holds an image taken from that clip's own
 * thumbnail view plus a selection overlay that is shown only for the chosen index.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.VideoEditor;
import com.norremex.android.util.CommonUtils;

/**
 * Clip thumbnails
 */
public class ThumbnailScrollBar extends RelativeLayout {
	
	private final String className = getClass().getSimpleName();
	
	private HorizontalScrollView scrollView = null;
	private ThumbnailStrip strip = null;
	
	private Context context;
	private int selectedIndex = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ThumbnailScrollBar(Context context) {
		super(context);
		
		this.context = context;
		
		// Init thumbnail view
		initViews();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public ThumbnailScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Init thumbnail view
		initViews();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ThumbnailScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		// Init thumbnail view
		initViews();
	}
	
	/**
	 * Initialize views
	 */
	private void initViews() {
		scrollView = new HorizontalScrollView(this.context);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Fill viewport stretches the strip to the scroll view's width when the thumbnails are
		// narrower than it.
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.color_2e2f31));
		this.addView(scrollView);
		
		strip = new ThumbnailStrip(this.context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(CommonUtils.dpToPx(this.context, 9), CommonUtils.dpToPx(this.context, 52), CommonUtils.dpToPx(this.context, 9), 0);
		strip.setLayoutParams(lp);
		strip.setContainerScrollView(scrollView);
		strip.setScrollSensitiveWidth(100);
		scrollView.addView(strip);
	}
	
	/**
	 * Show thumbnails
	 * 
	 * @param currentIndex
	 */
	public void showThumbnails(int currentIndex) {
		// Clearing first means each call rebuilds the whole row, so calling it again after the
		// clips or the selection change leaves no stale cells. An index outside 0 to size minus
		// one leaves every overlay hidden.
		strip.removeAllViews();
		selectedIndex = currentIndex;
		
		for (int i = 0; i < VideoEditor.clips.size(); i++) {
			RelativeLayout layout = new RelativeLayout(this.context);
			LinearLayout.LayoutParams layoutlp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutlp.rightMargin = CommonUtils.dpToPx(this.context, 4);
			layout.setLayoutParams(layoutlp);
			
			ImageView imageView = new ImageView(this.context);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			
			imageView.setImageDrawable(VideoEditor.clips.get(i).getThumbnailView().getDrawable());
			
			// Reuse the clip's matrix without translation
			Matrix matrix = new Matrix(VideoEditor.clips.get(i).getThumbnailView().getImageMatrix());
			// Copying the matrix and zeroing only MTRANS_X and MTRANS_Y keeps the clip's scale but
			// anchors the image at the cell's top-left. For example, a matrix that scales by 0.5
			// and shifts by (-12, 3) becomes a plain 0.5 scale. The MATRIX scale type set above is
			// what makes the view apply it.
			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);
			matrixValues[Matrix.MTRANS_X] = 0;
			matrixValues[Matrix.MTRANS_Y] = 0;
			matrix.setValues(matrixValues);
			imageView.setImageMatrix(matrix);
			
			layout.addView(imageView, new RelativeLayout.LayoutParams(CommonUtils.dpToPx(context, 44), CommonUtils.dpToPx(context, 38)));
			
			// Selection overlay
			RelativeLayout sel = new RelativeLayout(this.context);
			sel.setBackgroundResource(R.drawable.img_movie_sel);
			
			// The overlay is added after the image and has the same 44 by 38 dp size, so it draws
			// over the whole thumbnail.
			layout.addView(sel, new ViewGroup.LayoutParams(CommonUtils.dpToPx(context, 44), CommonUtils.dpToPx(context, 38)));
			sel.setVisibility(View.GONE);
			
			if (i == selectedIndex) {
				sel.setVisibility(View.VISIBLE);
			}
			strip.addItem(layout, layout);
		}
	}
	
}
