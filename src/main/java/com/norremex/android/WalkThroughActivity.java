/*
 * Shows the first-run walkthrough: an intro layout whose next button swaps it for a five-page
 * ViewPager. On the last page a start button appears that opens MainActivity. The pager adapter
 * inflates each page and hands it to bindPage, which fills the activity's shared title, text and
 * image fields and loads the page image through Fresco. A Handler delays showing the start button,
 * the back key is ignored, and the navigation bar is hidden again whenever the window gains focus.
 */
package com.norremex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.parser.PopupInfo;
import com.norremex.android.util.CommonUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class WalkThroughActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();

    private RelativeLayout page1Layout;
    private RelativeLayout page2Layout;
    private TextView nextButton;
    private ViewPager viewPager;
    private TextView titleView;
    private TextView contentView;
    private SimpleDraweeView imageView;
    private TextView startButton;
    /**
     * One dot per pager page. This array's size, the loop bound in onPageSelected, getCount and
     * the image table in loadPageImage are all 5 and must change together.
     */
    private ImageView[] indicators;

    private PopupInfo popupInfo = null;

    private WalkThroughPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        // The first-run flag is cleared right after the views are set up. It is saved as NO as
        // soon as the screen is created, even if the user leaves before pressing start.
        initViews();

        // 더이상 이 화면을 보여주지 않도록 설정한다.
        AppConfig.getInstance().setAppFirst(false);
    }

    private void initViews(){
        page1Layout = (RelativeLayout) findViewById(R.id.walkthrough1);
        page2Layout = (RelativeLayout) findViewById(R.id.walkthrough2);
        nextButton = (TextView) findViewById(R.id.walkthrough_next_btn);
        viewPager = (ViewPager) findViewById(R.id.walkthrough2_viewpager);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visibility changes; both layouts stay in the hierarchy, and nothing here
                // shows the intro again.
                page1Layout.setVisibility(View.GONE);
                page2Layout.setVisibility(View.VISIBLE);
            }
        });

        indicators = new ImageView[5];
        pagerAdapter = new WalkThroughPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        startButton = (TextView) findViewById(R.id.walkthrough2_start_btn);

        indicators[0] = (ImageView) findViewById(R.id.walkthrough2_indicator0);
        indicators[1] = (ImageView) findViewById(R.id.walkthrough2_indicator1);
        indicators[2] = (ImageView) findViewById(R.id.walkthrough2_indicator2);
        indicators[3] = (ImageView) findViewById(R.id.walkthrough2_indicator3);
        indicators[4] = (ImageView) findViewById(R.id.walkthrough2_indicator4);

        // Registered after setAdapter, so it is not called for the first page. Until the first
        // swipe, the dots and start button keep their layout state.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // 현재 페이지에 해당하는 Indicator 를 켜 준다.
                for (int i=0; i<5; i++) {
                    // For example, position 2 sets indicator 2 to the selected image and
                    // indicators 0, 1, 3 and 4 to the normal one.
                    if (i == position) {
                        indicators[i].setImageResource(R.drawable.walkthrough_page_s);
                    } else {
                        indicators[i].setImageResource(R.drawable.walkthrough_page_n);
                    }
                }

                // Pages 0 to 3 cancel any pending reveal and hide the button, so swiping back from
                // page 4 within 300 ms leaves it hidden. Page 4 shows it after 300 ms.
                switch (position) {
                    case 0:
                        handler.removeCallbacks(showStartButtonRunnable);
                        startButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        handler.removeCallbacks(showStartButtonRunnable);
                        startButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        handler.removeCallbacks(showStartButtonRunnable);
                        startButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        handler.removeCallbacks(showStartButtonRunnable);
                        startButton.setVisibility(View.GONE);
                        break;
                    case 4:
                        handler.postDelayed(showStartButtonRunnable, 300);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the launching intent's data URI and extras so that MainActivity still
                // receives them. finish then removes the walkthrough from the back stack.
                Intent intent = new Intent(WalkThroughActivity.this, MainActivity.class);
                intent.setData(getIntent().getData());
                if (getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            }
        });

        // Assigned within onCreate, before any page can be selected, so onPageSelected does not
        // see it null.
        handler = new Handler();

        PublicFunction.attachPressEffect(nextButton);
    }

    private Handler handler;
    private Runnable showStartButtonRunnable = new Runnable() {
        @Override
        public void run() {
            startButton.setVisibility(View.VISIBLE);
        }
    };

    public class WalkThroughPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;

        public WalkThroughPagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without a parent, then added at index 0 of the container. The returned view
            // itself is the key that isViewFromObject compares.
            View itemView = inflater.inflate(R.layout.viewpager_walkthrough, null);

            bindPage(itemView, position);

            container.addView(itemView, 0);

            return itemView;
        }

        /**
         * Removes the view that instantiateItem returned. ViewPager keeps only nearby pages, so a
         * revisited page is inflated and bound again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Writes into the activity's titleView, contentView and imageView fields, so after each call
     * they point at the page just bound. loadPageImage relies on imageView having been set here
     * first.
     */
    private void bindPage(View v, int position) {
        titleView = (TextView) v.findViewById(R.id.walkthrough2_title);
        contentView = (TextView) v.findViewById(R.id.walkthrough2_content);
        imageView = (SimpleDraweeView) v.findViewById(R.id.walkthrough2_img);

        // Positions outside 0 to 4 match no case. The pager never asks for them because getCount
        // returns 5.
        switch (position) {
            case 0:
                titleView.setText(getString(R.string.walk_through2_title1));
                contentView.setText(getString(R.string.walk_through2_text1));
                loadPageImage(position);
                break;
            case 1:
                titleView.setText(getString(R.string.walk_through2_title2));
                contentView.setText(getString(R.string.walk_through2_text2));
                loadPageImage(position);
                break;
            case 2:
                titleView.setText(getString(R.string.walk_through2_title3));
                contentView.setText(getString(R.string.walk_through2_text3));
                loadPageImage(position);
                break;
            case 3:
                titleView.setText(getString(R.string.walk_through2_title4));
                contentView.setText(getString(R.string.walk_through2_text4));
                loadPageImage(position);
                break;
            case 4:
                titleView.setText(getString(R.string.walk_through2_title5));
                contentView.setText(getString(R.string.walk_through2_text5));
                loadPageImage(position);
                break;
        }
    }

    /**
     * 워크스루 페이지 이미지 표시
     */
    private void loadPageImage(int positon){
        int[] imgSrc = new int[]{
                R.drawable.walkthrough_img_01, R.drawable.walkthrough_img_02, R.drawable.walkthrough_img_03,
                R.drawable.walkthrough_img_04, R.drawable.walkthrough_img_05};

        // Indexes the table directly by page position; bindPage passes only 0 to 4, matching the
        // five entries.
        ImageRequest request= ImageRequestBuilder.newBuilderWithResourceId(imgSrc[positon]).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        // The second page's image is cropped to fill the view, while the others are scaled to fit
        // whole inside it.
        if(positon == 1)
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        else
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setHierarchy(hierarchy);
        imageView.setController(controller);
    }

    /**
     * Empty so the back key neither closes the walkthrough nor returns to an earlier screen.
     * Leaving goes through the start button.
     */
    @Override
    public void onBackPressed() {
        // disable back key.
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        CommonUtils.logDebug(TAG, "onWindowFocusChanged() focused : " + focused);

        // Reapplied on every focus gain because the system clears the hide-navigation flag on user
        // interaction and can show the bar while the window is unfocused.
        if(focused) {
            hideNavigationBar2();
        }
    }

    /**
     *  하단 네비게이션 바 숨기기
     */
    private View decorView;
    private int systemUiFlags;

    private void hideNavigationBar2() {
        CommonUtils.logDebug(TAG, "hideNavigationBar() called");

        decorView = getWindow().getDecorView();

        // Starts from the current flags so existing ones are kept; the checks below only add bits.
        systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();

        // hide navigation bar
        if(Build.VERSION.SDK_INT >= 14) {
            // Hiding the navigation bar needs API 14. Immersive sticky needs API 19 and keeps the
            // bar hidden, showing it only briefly after an edge swipe.
            systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // immersive sticky mode
        if(Build.VERSION.SDK_INT >= 19){
            systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(systemUiFlags);
    }
}
