/*
 * Fills a vertical home feed from a list of VisibilityTracker rows, where each row's getPosition()
 * value picks its layout, and always appends one progress footer row after the content.
 * onCreateViewHolder sends sentinel view types to the header or footer creators and every other
 * type to createContentViewHolder. bindContentViewHolder then sends each holder to a bind method
 * that casts the row to AnotherItem, BannerListItem or HomeVideoItem. The banner slider shares the
 * static currentPage and pageCount with autoScrollHandler, which re-posts itself through
 * startAutoScroll to keep the pager moving. Row and inner-view clicks all pass through
 * clickListener to the listener from setItemClickListener, carrying a position under tag key -1 or
 * a payload under key -2.
 */
package com.norremex.android.list.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.MainHomeInvenFragment;
import com.norremex.android.MainHomeInvenPagerAdapter;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.list.adapter.DetailViewHolders;
import com.norremex.android.list.adapter2.ProgressHolder;
import com.norremex.android.list.adapter2.ViewHolders;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.list.video2.ProductListAdapter;
import com.norremex.android.list.video2.SpacingItemDecoration;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.BannerVideoInfo;
import com.norremex.android.parser.ModuleBannerInfo;
import com.norremex.android.parser.ModuleBannerList;
import com.norremex.android.parser.ModuleCreatorList;
import com.norremex.android.parser.ModuleSearchList;
import com.norremex.android.parser.ModuleVideoInfo;
import com.norremex.android.parser.ModuleVideoList;
import com.norremex.android.parser.PageInfo;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.CustomViewPager;
import com.norremex.android.util.DisplayUtil;

import java.util.ArrayList;

public class HomeRecyclerViewAdapter extends HeaderRecyclerViewAdapter {

    private final String logTag = "HomeRecyclerViewAdapter";

    /**
     * Rows behind the list, set by setItems and emptied in place by clear; each bind method casts
     * the entry at its position to the subtype its view type expects.
     */
    private ArrayList<? extends VisibilityTracker> items = null;
    /**
     * Outer listener that clickListener forwards to; while it is null, clicks are dropped.
     */
    private View.OnClickListener itemClickListener = null;

    /**
     * One adapter shared by every creator row, created on the first creator bind and then given
     * each new creator list.
     */
    private CreatorListAdapter creatorAdapter = null;
    private Context context;

    /**
     * Play icon of the most recently created video holder; each new video holder overwrites it.
     */
    private ImageView playImage;
    /**
     * Most recently created footer holder; setProgressVisibility acts on this one without a
     * rebind.
     */
    private ProgressHolder progressHolder = null;
    /**
     * Replaced with a new fade each time a video row is bound.
     */
    private Animation fadeAnimation = null;

    /**
     * Static, so it is shared by every instance: the slider page taken as showing, read by
     * startAutoScroll and autoScrollHandler.
     */
    public static int currentPage;
    private PageInfo pageInfo;
    /**
     * Static count of slider pages, which includes the copy of the first banner that bindSlider
     * appends.
     */
    public static int pageCount;
    /**
     * The Message.what code for an auto-scroll tick; it is also used to remove pending ticks.
     */
    private final static int scrollMessage = 1;
    /**
     * Scratch lists for bindTags, shared by all tag rows and cleared at the start of each tag
     * bind.
     */
    protected ArrayList<Integer> tagWidths = new ArrayList<>();
    protected ArrayList<TextView> tagViews = new ArrayList<>();
    /**
     * Pager from the latest slider bind; autoScrollHandler moves this pager.
     */
    private CustomViewPager bannerPager;
    final Handler handler = new Handler();
    /**
     * Recomputed on every startAutoScroll call: 500 ms when the next tick wraps to page 0,
     * otherwise 5000 ms.
     */
    private long autoScrollDelay = 5000;
    /**
     * List that pickRandomSelection draws from.
     */
    private ArrayList<Selection> selections;
    /**
     * Index returned by the last pick; it starts at -1, so the first draw is never rejected.
     */
    private int lastRandomIndex = -1;

    private Handler externalHandler = null;
    /**
     * Records whether startAutoScroll or stopAutoScroll was called last.
     */
    private boolean autoScrolling = false;
    /**
     * Created once and reused, so bindSlider can remove it before adding it and a pager never
     * holds it twice.
     */
    private ViewPager.OnPageChangeListener sliderPageListener = null;

    /**
     * A start and end pair, with -1 meaning the value is unset.
     */
    private class Selection{
        public int start = -1;
        public int end = -1;
    }

    /**
     * Draws random indexes until one differs from the previous pick, giving up after twice the
     * list size. For example, with size 3 and last pick 1, a draw of 1 is rejected and a draw of 2
     * returns selections.get(2). With size 1 every draw is 0, so after the first pick the same
     * element is returned again.
     */
    private Selection pickRandomSelection() {
        Selection ri = null;
        try {
            int idx = 0;
            while (idx < selections.size() * 2) {
                int ridx = (int) (Math.random() * selections.size());
                if (lastRandomIndex != ridx) {
                    lastRandomIndex = ridx;
                    CommonUtils.logDebug(logTag, "RandomSet Idx : " + lastRandomIndex);
                    break;
                }
                idx++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during the draw falls back to the first element.
            lastRandomIndex = 0;
        }
        ri = selections.get(lastRandomIndex);

        return ri;
    }

    /**
     * Only writes a debug log.
     */
    public void refreshCreatorData() {
        CommonUtils.logDebug(logTag, "CreatorDataRefresh 시킨다.");
    }

    /**
     * The context is kept for screen-size lookups, for building tag views and, when it is a
     * FragmentActivity, for its fragment manager.
     */
    public HomeRecyclerViewAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear
     * after the next refresh.
     */
    public void setItems(ArrayList<? extends VisibilityTracker> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, which also empties the list the caller passed to setItems. With
     * no list it only triggers a refresh.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the footer reads the new value the next time it is bound.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setExternalHandler(Handler handler) {
        this.externalHandler = handler;
    }

    /**
     * Content rows plus one footer, since hasFooter is always true and hasHeader always false. For
     * example, 5 items give 6 rows, and index 5 is the footer.
     */
    @Override
    public int getItemCount() {
        int count = getContentCount();
        if (hasFooter()) {
            count += 1;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These sentinel types are the values getItemViewType returns for the header and the
        // footer.
        if (viewType == Integer.MIN_VALUE) {
            return createHeaderViewHolder(parent, viewType);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            return createFooterViewHolder(parent, viewType);
        } else {
            return createContentViewHolder(parent, viewType);
        }
    }

    /**
     * With no header, position 0 is never the header, and the position equal to the content count
     * is the footer. Every other position takes its type from the row.
     */
    @Override
    public int getItemViewType(int position) {
        int res = -1;
        if (position == 0 && hasHeader()) {
            res = Integer.MIN_VALUE;
        } else if (position == (getContentCount()) && hasFooter()) {
            res = Integer.MIN_VALUE + 1;
        } else {
            if (items == null) {
                res = ListViewType.I.TYPE_HOME_EMPTY;
            } else {
                // The row's getPosition() value is the view type, not the row's index.
                res = items.get(position).getPosition();
            }
        }
        return res;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Inflates the layout for each home row type. Any other type, including TYPE_HOME_EMPTY, gets
     * a plain margin row.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        if (ListViewType.I.TYPE_HOME_INVEN == viewType) {
            View v1 = layoutInflater.inflate(R.layout.home_type_inven_layout, parent, false);
            // Uses the shorter screen side as the width, so turning the device to landscape does
            // not make the slider taller. The row height is the 16:9 height for that width plus
            // 56dp.
            int displayWidth = DisplayUtil.getScreenWidth(context);
            int displayHeight = DisplayUtil.getScreenHeight(context);
            int dispWidth = (displayWidth <= displayHeight ? displayWidth : displayHeight);
            int dispHeight = DisplayUtil.widthToHeight16x9(dispWidth);
            v1.getLayoutParams().height = dispHeight + (int) DisplayUtil.dpToPx(context, 56);
            viewHolder = new HomeViewHolders.InvenViewHolder(v1);
        } else if (ListViewType.I.TYPE_HOME_BANNER == viewType) {
            View v5 = layoutInflater.inflate(R.layout.home_type_banner_layout, parent, false);
            viewHolder = new HomeViewHolders.BannerViewHolder(v5);
        } else if (ListViewType.I.TYPE_HOME_TAG == viewType) {
            View v3 = layoutInflater.inflate(R.layout.home_type_tag_layout, parent, false);
            viewHolder = new HomeViewHolders.TagViewHolder(v3);
        } else if (ListViewType.I.TYPE_HOME_CREATOR == viewType) {
            View v6 = layoutInflater.inflate(R.layout.home_type_creator_layout, parent, false);
            viewHolder = new HomeViewHolders.CreatorsViewHolder(v6);
        } else if (ListViewType.I.TYPE_HOME_WEEKLY == viewType) {
            View v4 = layoutInflater.inflate(R.layout.home_type_weekrecom_layout, parent, false);
            viewHolder = new HomeViewHolders.RecommendViewHolder(v4);
        } else if (ListViewType.I.TYPE_HOME_VIDEO == viewType) {
            View v2 = layoutInflater.inflate(R.layout.list_instant_video_layout4, parent, false);
            viewHolder = new ViewHolders.ProductVideoHolder(v2);
            // Overwritten by every video holder that is created.
            playImage = (ImageView)v2.findViewById(R.id.list_instant_video_play_img);
        } else {
            // Fallback for types not listed above.
            View v = layoutInflater.inflate(R.layout.main_margin_btm_layout, parent, false);
            viewHolder = new DetailViewHolders.EmptyViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * 선언한 리스너를 지정하여 리스너를 호출하게 한다.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Clicks that arrive before setItemClickListener has been called are ignored.
        @Override
        public void onClick(View v) {
            if (HomeRecyclerViewAdapter.this.itemClickListener != null) {
                HomeRecyclerViewAdapter.this.itemClickListener.onClick(v);
            }
        }
    };

    /**
     * Binds the holder by its type, then makes the whole row clickable with its position under tag
     * key -1. Unknown types get only the click and the tag.
     */
    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;

        int viewType = holder.getItemViewType();
        if (ListViewType.I.TYPE_HOME_INVEN == viewType) {
            bindSlider(holder, position);
        } else if (ListViewType.I.TYPE_HOME_BANNER == viewType) {
            bindBanner(holder, position);
        } else if (ListViewType.I.TYPE_HOME_TAG == viewType) {
            bindTags(holder, position);
        } else if (ListViewType.I.TYPE_HOME_CREATOR == viewType) {
            bindCreators(holder, position);
        } else if (ListViewType.I.TYPE_HOME_WEEKLY == viewType) {
            bindWeekRecommend(holder, position);
        } else if (ListViewType.I.TYPE_HOME_VIDEO == viewType) {
            bindInstantVideo(holder, position);
        }

        // This runs for every row type, so even margin rows reach the outer listener.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(-1, position);
    }

    /**
     * Shows only the first banner in the module list. Tapping the image hands its
     * ModuleBannerInfo, under tag key -2, to the outer listener.
     */
    private void bindBanner(final RecyclerView.ViewHolder holder, final int pos) {
        HomeViewHolders.BannerViewHolder bannerViewHolder = (HomeViewHolders.BannerViewHolder) holder;

        if (bannerViewHolder != null) {
            AnotherItem anotherItem = (AnotherItem) items.get(pos);
            if (anotherItem != null && anotherItem.getData() instanceof ModuleBannerList) {
                ModuleBannerList bannerList = (ModuleBannerList) anotherItem.getData();
                if (bannerList != null && bannerList.bannerList != null && !bannerList.bannerList.isEmpty()) {
                    ModuleBannerInfo bannerInfo = bannerList.bannerList.get(0);
                    if (bannerInfo != null) {
                        bannerViewHolder.image.setOnClickListener(clickListener);
                        bannerViewHolder.image.setTag(-2, bannerInfo);
                        PublicFunction.loadImage(bannerViewHolder.image, bannerInfo.bannerImgUrl);
                        try {
                            // If the color string cannot be parsed, the exception is caught and
                            // the recycled view keeps whatever background it already had.
                            int bgColor = Color.parseColor(bannerInfo.bgColor);
                            bannerViewHolder.background.setBackgroundColor(bgColor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new pager adapter on every bind, with one MainHomeInvenFragment per banner. It then
     * sets the dots, restores the pager position, attaches the page listener and restarts auto
     * scroll. Nothing happens unless the context is a FragmentActivity.
     */
    private void bindSlider(final RecyclerView.ViewHolder holder, final int pos) {
        HomeViewHolders.InvenViewHolder bannerViewHolder = (HomeViewHolders.InvenViewHolder) holder;

        if (bannerViewHolder != null && items.get(pos) instanceof BannerListItem) {
            BannerListItem bannerItem = (BannerListItem)items.get(pos);

            ArrayList<ImageView> dotImageViews = new ArrayList<ImageView>();
            dotImageViews.add(bannerViewHolder.dot0);
            dotImageViews.add(bannerViewHolder.dot1);
            dotImageViews.add(bannerViewHolder.dot2);
            dotImageViews.add(bannerViewHolder.dot3);
            dotImageViews.add(bannerViewHolder.dot4);

            // Appends the first banner to the end so the last page matches the first, and the
            // handler's jump back to page 0 looks seamless. The check compares references, so
            // [A,B,C] becomes [A,B,C,A] once and later binds leave it unchanged. A single banner
            // [A] becomes [A,A].
            if (bannerItem.getBanners().size() == 1 || bannerItem.getBanners().get(bannerItem.getBanners().size() - 1) != bannerItem.getBanners().get(0)) bannerItem.getBanners().add(bannerItem.getBanners().size(), bannerItem.getBanners().get(0));
            int size = bannerItem.getBanners().size();
            if (context instanceof FragmentActivity) {
                MainHomeInvenPagerAdapter adapter = new MainHomeInvenPagerAdapter(((FragmentActivity)context).getSupportFragmentManager());

                for (int i = 0; i < size; i++) {
                    Fragment fragment = new MainHomeInvenFragment();
                    Bundle args = new Bundle();
                    BannerVideoInfo bannerTxt = bannerItem.getBanners().get(i);
                    args.putParcelable("data", bannerTxt);
                    fragment.setArguments(args);
                    // The banner's titleTop is used as the page title.
                    adapter.addFragment(bannerTxt.titleTop, fragment);
                }

                // dot의 visibility를 결정한다.
                for (int i = 0; i < dotImageViews.size(); i++) {
                    ImageView iView = dotImageViews.get(i);

                    if (iView != null) {
                        // Dots are shown only below size - 1, so the appended copy has no dot. For
                        // example, 3 banners give size 4, so dots 0 to 2 are shown and dots 3 and
                        // 4 are hidden.
                        if (i < size - 1) {
                            iView.setVisibility(View.VISIBLE);
                        } else {
                            iView.setVisibility(View.GONE);
                        }
                    }
                }

                bannerViewHolder.viewPager.setMainHomeAdpter(adapter);
                bannerViewHolder.viewPager.setDotImageViews(dotImageViews);

                int masterPos = bannerViewHolder.viewPager.getCurPos();
                pageCount = size;
                // 범위를 벗어난 위치는 처음으로 되돌린다.
                if ((size > 0 && masterPos <= 0) || size < masterPos) {
                    masterPos = 0;
                }

                // 참조 저장
                bannerPager = bannerViewHolder.viewPager;
                // currentPage is set from the same value so the first tick advances from the page
                // that is actually shown.
                bannerViewHolder.viewPager.setCurrentItem(masterPos);
                currentPage = masterPos;
                if (sliderPageListener == null) sliderPageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        CommonUtils.logDebug("test", "test1234 : scrolled " + position);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        CommonUtils.logDebug("test", "test1234 : " + position);
                        // Besides the initial sync in bindSlider, the only place that writes
                        // currentPage; the auto-scroll ticks do not change it themselves.
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                };
                // Removing the listener before adding it stops repeated binds of the same pager
                // from stacking copies.
                bannerViewHolder.viewPager.removeOnPageChangeListener(sliderPageListener);
                bannerViewHolder.viewPager.addOnPageChangeListener(sliderPageListener);

                // Returns false so the pager still gets every touch; this listener takes no
                // action.
                bannerViewHolder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                        } else if (arg1.getAction() == MotionEvent.ACTION_MOVE) {

                        } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                        }

                        return false;
                    }
                });

                // Start : ImagePager 자동 이동.
                startAutoScroll();

                // 배너의 할당이 끝났으므로, 자동 스크롤을 시킨다.
            }
        }
    }


    /**
     * Removes any pending tick before queueing the next one, so only one is ever waiting. With
     * pageCount 4, currentPage 2 gives a 5000 ms delay, and currentPage 3 gives 500 ms, so the
     * copy of the first page shows only briefly before the jump to 0.
     */
    public void startAutoScroll(){
        if(autoScrollHandler != null) {
            autoScrollHandler.removeMessages(scrollMessage);
            if(pageCount <= currentPage+1) autoScrollDelay = 500;
            else autoScrollDelay = 5000;
            autoScrollHandler.sendEmptyMessageDelayed(scrollMessage, autoScrollDelay);
        }
        autoScrolling = true;
    }
    /**
     * Clears the pending tick; the loop stops because only handleMessage queues the next tick.
     */
    public void stopAutoScroll(){
        if(autoScrollHandler != null) {
            autoScrollHandler.removeMessages(scrollMessage);
        }
        autoScrolling  =false;
    }

    /**
     * Created on the thread that builds the adapter and uses that thread's looper. Each tick moves
     * to the next page, or jumps to page 0 without animation once the next page reaches pageCount,
     * then schedules the next tick. For example, with pageCount 4 and currentPage 3, the next page
     * is 4, so the pager jumps to 0.
     */
    public final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case scrollMessage:
                    int next = currentPage + 1;
                    if(pageCount <= next){
                        bannerPager.setCurrentItem(0, false);
                    }else {
                        bannerPager.setCurrentItem(next, true);
                    }

                    // Chains the next tick, which uses the currentPage that onPageSelected set
                    // after this move.
                    startAutoScroll();
                    break;
            }
        }
    };
    /**
     * Wraps hashtag chips into lines in two passes. First every tag is added to a throwaway
     * one-line layout so its natural width can be measured. Then, after the current pass, new tag
     * views are placed greedily into horizontal lines no wider than the screen, and the measuring
     * layout is removed.
     */
    private void bindTags(final RecyclerView.ViewHolder holder, final int pos) {
        final HomeViewHolders.TagViewHolder tagViewHolder = (HomeViewHolders.TagViewHolder) holder;
        if (tagViewHolder != null) {
            AnotherItem anotherItem = (AnotherItem) items.get(pos);
            if (anotherItem != null && anotherItem.getData() instanceof ModuleSearchList) {
                final ModuleSearchList searchList = (ModuleSearchList) anotherItem.getData();
                if (searchList != null && searchList.searchList != null && searchList.searchList.size() > 0) {
                    // Title
                    tagViewHolder.moduleTitle.setText(searchList.moduleName);
                    // Tag Views 추가
                    tagWidths.clear();
                    tagViews.clear();
                    // Clears the lines left by a previous bind of this recycled holder.
                    tagViewHolder.tagWrapper.removeAllViews();

                    final LinearLayout layoutSamples = new LinearLayout(context);
                    layoutSamples.setPadding((int)DisplayUtil.dpToPx(context, 14), 0, (int)DisplayUtil.dpToPx(context, 14), 0);
                    tagViewHolder.tagWrapper.addView(layoutSamples, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    for (int i = 0; i < searchList.searchList.size(); i++) {
                        TextView tv = createTagView(searchList.searchList.get(i).searchWord, i);
                        layoutSamples.addView(tv);
                        // measure(0, 0) measures without limits, so each recorded width is the
                        // tag's full width and is not clipped by the screen.
                        layoutSamples.measure(0, 0);

                        tagWidths.add(tv.getMeasuredWidth());
                    }

                    // Deferred until after the current pass. If a later bind has already cleared
                    // the wrapper, the measuring layout is no longer its child and this stale
                    // runnable exits without adding lines.
                    layoutSamples.post(new Runnable() {
                        @Override
                        public void run() {
                            if (layoutSamples.getParent() != tagViewHolder.tagWrapper) return;
                            LinearLayout lineLayout = new LinearLayout(context);
                            lineLayout.setPadding((int)DisplayUtil.dpToPx(context, 14), 0, (int)DisplayUtil.dpToPx(context, 14), 0);
                            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                            tagViewHolder.tagWrapper.addView(lineLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            // Usable line width is the screen width minus 14dp on each side.
                            int displayWidth = DisplayUtil.getScreenWidth(context) - (int) DisplayUtil.dpToPx(context, 14) - (int) DisplayUtil.dpToPx(context, 14);
                            int holderWidth = 0;
                            int lineIndex = 0;

                            for (int i = 0; i < tagWidths.size(); i++) {
                                // Each tag takes its measured width plus its 14dp right margin.
                                holderWidth += tagWidths.get(i);
                                holderWidth += (int) DisplayUtil.dpToPx(context, 14);

                                // For a 360dp screen the limit is 332dp. Tags 100dp wide add 114dp
                                // each, so two fit (228) and the third (342) starts a new line.
                                if (holderWidth > displayWidth) {
                                    // 해당 라인의 마지막의 오른 쪽 Margin값을 0으로 설정한다.
                                    int lastTagIndex = tagViews.size() - 1;
                                    try {
                                        if (tagViews.get(lastTagIndex) != null) {

                                            ((LinearLayout.LayoutParams)tagViews.get(lastTagIndex).getLayoutParams()).rightMargin = 0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    lineIndex++;

                                    holderWidth = 0;
                                    lineLayout = new LinearLayout(context);
                                    lineLayout.setPadding((int) DisplayUtil.dpToPx(context, 14), 0, (int) DisplayUtil.dpToPx(context, 14), 0);
                                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);

                                    // 라인과 라인과의 간격을 맞추기 위해 지정한다.
                                    LinearLayout.LayoutParams lineLayoutParam = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);

                                    // lineIndex is at least 1 here, so every new line gets a 6dp
                                    // top gap; the first line, made before the loop, has none.
                                    if (lineIndex != 0) {
                                        lineLayoutParam.topMargin = (int) DisplayUtil.dpToPx(context, 6);
                                    }

                                    tagViewHolder.tagWrapper.addView(lineLayout, lineLayoutParam);

                                    // The new line starts with this tag's width plus 14dp, the
                                    // same step used above.
                                    holderWidth += tagWidths.get(i);
                                    holderWidth += (int) DisplayUtil.dpToPx(context, 14);
                                }

                                // A new view is placed rather than the measured one, which is
                                // still inside the measuring layout.
                                final TextView tv = createTagView(searchList.searchList.get(i).searchWord, i);
                                LinearLayout.LayoutParams tvParam = (LinearLayout.LayoutParams) tv.getLayoutParams();
                                tvParam.rightMargin = (int) DisplayUtil.dpToPx(context, 14);
                                lineLayout.addView(tv, tvParam);
                                tv.setVisibility(View.VISIBLE);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tag holds the bare search word, without the '#', and
                                        // that word is what gets searched after the analytics
                                        // events are sent.
                                        if (v.getTag() == null || !(v.getTag() instanceof String)) return;
                                        AnalyticsEvents.logMainArea("Hot keyword");
                                        AnalyticsTracker.getInstance().sendEvent(context, "search", "button_press", "search_main_recommend");
                                        String label = (String) v.getTag();
                                        PublicFunction.openSearchResult(context, label);
                                    }
                                });
                                // Tracked so the right margin of the last tag on a line can be
                                // cleared when the line wraps.
                                tagViews.add(tv);
                            }

                            // Removing the measuring layout also makes later runs of this runnable
                            // for the same bind exit at the parent check.
                            tagViewHolder.tagWrapper.removeView(layoutSamples);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds one "#word" chip with a 14dp right margin. It starts INVISIBLE so the measuring pass
     * shows nothing, and the tag is made visible when it is placed. The view tag keeps the plain
     * word for the click handler.
     */
    private TextView createTagView(String word, int index) {
        TextView tv = new TextView(context);
        tv.setPadding((int)DisplayUtil.dpToPx(context, 14), 0, (int)DisplayUtil.dpToPx(context, 14), 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setText("#" + word);
        tv.setVisibility(View.INVISIBLE);
        tv.setMaxLines(1);
        tv.setTag(word);
        tv.setMinHeight((int)DisplayUtil.dpToPx(context, 26));
        tv.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_333333));
        tv.setBackgroundResource(R.drawable.home_btn_tag);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.rightMargin = (int)DisplayUtil.dpToPx(context, 14);
        param.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(param);

        return tv;
    }

    /**
     * Sets a new horizontal layout manager on every bind, then shares one adapter across creator
     * rows.
     */
    private void bindCreators(final RecyclerView.ViewHolder holder, final int pos) {
        HomeViewHolders.CreatorsViewHolder creatorsViewHolder = (HomeViewHolders.CreatorsViewHolder) holder;
        if (creatorsViewHolder != null) {
            AnotherItem anotherItem = (AnotherItem) items.get(pos);
            if (anotherItem != null && anotherItem.getData() instanceof ModuleCreatorList) {
                ModuleCreatorList list = (ModuleCreatorList) anotherItem.getData();
                if (list != null) {
                    // Title
                    creatorsViewHolder.moduleTitle.setText(list.moduleName);

                    // Creator List
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    manager.setAutoMeasureEnabled(true);
                    creatorsViewHolder.creatorRecycler.setLayoutManager(manager);
                    // One creator adapter is shared. It is attached to any holder's RecyclerView
                    // that lacks it; later binds also hand it the new creator list.
                    if (creatorAdapter == null) {
                        creatorAdapter = new CreatorListAdapter(context, list.creatorList);
                        creatorsViewHolder.creatorRecycler.setAdapter(creatorAdapter);
                    } else {
                        creatorAdapter.setCreators(list.creatorList);
                        if (creatorsViewHolder.creatorRecycler.getAdapter() != creatorAdapter) {
                            creatorsViewHolder.creatorRecycler.setAdapter(creatorAdapter);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills four fixed slots in order. A slot past the end of the list, or with a null entry, is
     * hidden. For example, 2 videos hide slots 2 and 3. A tapped slot sends its videoId under tag
     * key -2.
     */
    private void bindWeekRecommend(final RecyclerView.ViewHolder holder, final int pos) {
        HomeViewHolders.RecommendViewHolder recommendViewHolder = (HomeViewHolders.RecommendViewHolder) holder;
        if (recommendViewHolder != null) {
            AnotherItem anotherItem = (AnotherItem) items.get(pos);
            if (anotherItem != null && anotherItem.getData() instanceof ModuleVideoList) {
                ModuleVideoList list = (ModuleVideoList) anotherItem.getData();
                if (list != null) {
                    recommendViewHolder.moduleTitle.setText(list.moduleName);
                    for (int i = 0; i < 4; i++) {
                        if (list.videoList.size() <= i) {
                            recommendViewHolder.recomAreas[i].setVisibility(View.GONE);
                        } else {
                            ModuleVideoInfo info = list.videoList.get(i);
                            if (info != null) {
                                recommendViewHolder.recomAreas[i].setVisibility(View.VISIBLE);
                                try {
                                    int bgColor = Color.parseColor(info.bgColor);
                                    recommendViewHolder.recomTextAreas[i].setBackgroundColor(bgColor);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int setWidth;
                                recommendViewHolder.recomTitles[i].setText(info.title);
                                recommendViewHolder.recomNames[i].setText(info.creatorName);

                                ViewGroup.LayoutParams params = recommendViewHolder.weekRecomImgAreas[i].getLayoutParams();
                                // Uses the width declared in the image area's layout params, not a
                                // measured width, to get a 16:9 height.
                                setWidth = params.width;
                                params.height = DisplayUtil.widthToHeight16x9(setWidth);
                                recommendViewHolder.weekRecomImgAreas[i].setLayoutParams(params);
                                // The whole slot takes the image height so the text area lines up
                                // with the image.
                                recommendViewHolder.recomAreas[i].getLayoutParams().height = params.height;

                                recommendViewHolder.recomAreas[i].setVisibility(View.VISIBLE);
                                PublicFunction.loadImage(recommendViewHolder.weekRecomImgs[i], info.thumbnailImgUrl);
                                if (CommonUtils.isEmptyString(info.durationPlaytime)) {
                                    recommendViewHolder.weekRecomTimes[i].setVisibility(View.GONE);
                                } else {
                                    recommendViewHolder.weekRecomTimes[i].setVisibility(View.VISIBLE);
                                    // Keeps characters 3 to 7, so "01:23:45" shows as "23:45". A
                                    // shorter string is shown as it is.
                                    recommendViewHolder.weekRecomTimes[i].setText(info.durationPlaytime.length() >= 8 ? info.durationPlaytime.substring(3, 8) : info.durationPlaytime);
                                }
                                recommendViewHolder.recomAreas[i].setOnClickListener(clickListener);
                                recommendViewHolder.recomAreas[i].setTag(-2, info.videoId);
                            } else {
                                recommendViewHolder.recomAreas[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds a video card. Rows that are not a HomeVideoItem return early. The player area is the
     * 16:9 height of the screen width plus 1 px.
     */
    private void bindInstantVideo(final RecyclerView.ViewHolder holder, final int pos) {
        final ViewHolders.ProductVideoHolder videoHolder = (ViewHolders.ProductVideoHolder) holder;
        if (videoHolder == null || items.get(pos) == null || !(items.get(pos) instanceof HomeVideoItem)) return;

        final Video video = ((HomeVideoItem) items.get(pos)).getVideo();
        if (video != null) {
            int displayWidth = DisplayUtil.getScreenWidth(context);
            int videoPlayHeight = DisplayUtil.widthToHeight16x9(displayWidth) + 1;

            videoHolder.playerArea.getLayoutParams().height = videoPlayHeight;

            videoHolder.cover.setVisibility(View.VISIBLE);
            if (video.thumbnails != null && video.thumbnails.size() > 0) {
                PublicFunction.loadImage(videoHolder.cover, video.thumbnails.get(0).attachUrl);
            } else {
                // When there is no thumbnail, an empty URL is still passed, so every bind calls
                // loadImage for this row.
                PublicFunction.loadImage(videoHolder.cover, "");
            }

            if (video.user.thumbnails != null && video.user.thumbnails.size() > 0) {
                PublicFunction.loadImage(videoHolder.profileImage, video.user.thumbnails.get(0).attachUrl);
            } else {
                PublicFunction.loadImage(videoHolder.profileImage, "");
            }
            // The user name arrives encoded and goes through CryptoUtils.decrypt before it is
            // shown.
            videoHolder.profileName.setText(CryptoUtils.decrypt(video.user.name));
            videoHolder.updateTime.setText(video.createdDateDisplay);
            videoHolder.pickCount.setText(video.pickCountDisplay + " PICKs");
            videoHolder.viewCount.setText(video.viewCountDisplay + " Views");
            videoHolder.commentCount.setText(video.commentCountDisplay + " Comments");

            // A null duration shows as 00:00, and a shorter string is shown as it is.
            try {
                if (video.videoMeta != null && video.videoMeta.size() > 0) {
                    String durationPlaytime = video.videoMeta.get(0).durationPlaytime;
                    videoHolder.duration.setText(durationPlaytime == null ? "00:00" : durationPlaytime.length() >= 8 ? durationPlaytime.substring(3, 8) : durationPlaytime);
                } else {
                    videoHolder.duration.setText("00:00");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoHolder.title.setText(video.title);
            // Both the posting view and the product strip start hidden, and the strip is shown
            // again only when the video has products.
            videoHolder.posting.setVisibility(View.GONE);
            videoHolder.productArea.setVisibility(View.GONE);

            if (video.products != null && !video.products.isEmpty()) {
                final ProductListAdapter productAdapter = new ProductListAdapter(context, video.products);
                // A new horizontal product list is built on every bind and replaces whatever the
                // frame held before.
                RecyclerView recyclerView = new RecyclerView(context);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(new SpacingItemDecoration());
                recyclerView.setAdapter(productAdapter);
                productAdapter.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on a product reports the product area, with the videoId under tag
                        // key -2, just like a tap on the area itself.
                        View parentHolder = videoHolder.productArea;
                        parentHolder.setTag(-2, video.videoId);
                        clickListener.onClick(parentHolder);
                    }
                });

                videoHolder.productListFrame.removeAllViews();
                videoHolder.productListFrame.addView(recyclerView);
                videoHolder.productArea.setVisibility(View.VISIBLE);
                videoHolder.productArea.setOnClickListener(clickListener);
                videoHolder.productArea.setTag(-2, video.videoId);
            } else {
                videoHolder.productArea.setVisibility(View.GONE);
            }

            videoHolder.profileImage.setOnClickListener(clickListener);
            // Profile taps carry the user object, not a position, under tag key -2.
            videoHolder.profileImage.setTag(-2, video.user);
            videoHolder.profileName.setOnClickListener(clickListener);
            videoHolder.profileName.setTag(-2, video.user);

            videoHolder.moreButtonFrame.setOnClickListener(clickListener);
            // The more button carries the row position under tag key -1, as the row itself does.
            videoHolder.moreButtonFrame.setTag(-1, pos);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(-1, pos);
        }
        // The play icon fades in over 2 seconds on every bind, even when the video is null.
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(2000);
        videoHolder.playImage.startAnimation(fadeAnimation);
        if (videoHolder.playImage != null) {
            videoHolder.playImage.setVisibility(View.VISIBLE);
        }
        fadeAnimation.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationStart(Animation arg0) {
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    @Override
    public int getContentCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the position itself, or 0 when there is no list.
     */
    @Override
    public int getContentItemType(int position) {
        return items == null ? 0 : position;
    }

    @Override
    public boolean hasHeader() {
        // Always false, so getItemViewType never returns the header type and
        // createHeaderViewHolder is never reached through it.
        return false;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Remembers the newly created holder for setProgressVisibility and also stores it in the
     * view's tag.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.progress_layout, parent, false);
        progressHolder = new ProgressHolder(v);
        v.setTag(progressHolder);
        return progressHolder;
    }

    /**
     * Hides the spinner when no page info is set or when the last page is reached. For example,
     * page 2 of 5 shows it and page 5 of 5 hides it.
     */
    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressHolder) {
            if (pageInfo == null) {
                ((ProgressHolder)holder).footer.setVisibility(View.GONE);
            } else if (pageInfo.page == pageInfo.totalPageCount) {
                ((ProgressHolder)holder).footer.setVisibility(View.GONE);
            } else {
                ((ProgressHolder) holder).progressBar.setIndeterminate(true);
                ((ProgressHolder) holder).footer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes the last created footer directly, without a rebind. Before any footer exists it does
     * nothing.
     */
    public void setProgressVisibility(int visibility) {
        if(progressHolder != null) {
            progressHolder.footer.setVisibility(visibility);
        }
    }


}
