/*
 * Collects view holders for several row types, plus suffix strings that are appended to counts.
 * Each holder caches its child views through findViewById once, when the row is created. A binder
 * casts a RecyclerView.ViewHolder to the matching class and writes straight to its public fields.
 * A holder must therefore be built from a layout that contains its ids, since a missing id leaves
 * that field null. The holders store only view lookups, with no data or listeners of their own.
 */
package com.norremex.android.list.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.util.CustomViewPager;
import com.norremex.android.util.EqualizerView;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeViewHolders
{
    /**
     * Each suffix starts with a space so it can follow a number directly: 12 + VIEWS_SUFFIX gives
     * "12 Views", and 3 + FAN_SUFFIX gives "3 FAN".
     */
    public static final String VIEWS_SUFFIX = " Views";
    public static final String PICK_SUFFIX = " PICKs";
    public static final String VIDEOS_SUFFIX = " Videos";
    public static final String FAN_SUFFIX = " FAN";
    public static final String COMMENTS_SUFFIX = " Comments";


    /**
     * Caches a paging view and exactly five indicator dot views, one field per dot, so showing
     * more indicators needs new fields and ids.
     */
    public static class InvenViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Typed as CustomViewPager, so the layout's view with this id must be that class or the
         * cast fails when the holder is created.
         */
        public CustomViewPager viewPager;
        public ImageView dot0, dot1, dot2, dot3, dot4;

        public InvenViewHolder(View itemView) {
            super(itemView);
            viewPager = (CustomViewPager) itemView.findViewById(R.id.home_type_inven_viewpager);
            dot0 = (ImageView) itemView.findViewById(R.id.home_type_inven_pot0);
            dot1 = (ImageView) itemView.findViewById(R.id.home_type_inven_pot1);
            dot2 = (ImageView) itemView.findViewById(R.id.home_type_inven_pot2);
            dot3 = (ImageView) itemView.findViewById(R.id.home_type_inven_pot3);
            dot4 = (ImageView)itemView.findViewById(R.id.home_type_inven_pot4);
        }

    }

    /**
     * Pairs a module title with a nested RecyclerView, which scrolls and recycles its own rows
     * independently of the outer list.
     */
    public static class CreatorsViewHolder extends RecyclerView.ViewHolder
    {
        public TextView moduleTitle;
        public RecyclerView creatorRecycler;

        public CreatorsViewHolder(View itemView) {
            super(itemView);
            moduleTitle = (TextView)itemView.findViewById(R.id.home_module_title);
            creatorRecycler = (RecyclerView)itemView.findViewById(R.id.home_type_creator_recylerview);
        }
    }

    /**
     * Caches only the title and the tag container; individual tag views are not looked up here.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder
    {
        public TextView moduleTitle;
        public LinearLayout tagWrapper;

        public TagViewHolder(View itemView) {
            super(itemView);
            moduleTitle = (TextView)itemView.findViewById(R.id.home_module_title);
            tagWrapper = (LinearLayout) itemView.findViewById(R.id.home_type_tag_wrapper);
        }

    }

    /**
     * Caches the views of one video row: the spacer and video areas, thumbnail, title, pick and
     * watch counts, two time labels from separate ids, and an equalizer area with five equalizer
     * views.
     */
    public static class BasicViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout topEmptyArea;
        public RelativeLayout videoArea;
        public SimpleDraweeView thumbnail;
        public TextView title;
        public TextView pickCount;
        public TextView watchedCount;
        public TextView time;
        public TextView playerTime;
        public LinearLayout playerEqArea;
        public EqualizerView eq1;
        public EqualizerView eq2;
        public EqualizerView eq3;
        public EqualizerView eq4;
        public EqualizerView eq5;

        public BasicViewHolder(View itemView) {
            super(itemView);
            topEmptyArea = (RelativeLayout) itemView.findViewById(R.id.home_type_basic_top_empty);
            videoArea = (RelativeLayout) itemView.findViewById(R.id.home_type_basic_video_area);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.home_type_basic_img);
            title = (TextView) itemView.findViewById(R.id.home_type_basic_title2);
            pickCount = (TextView) itemView.findViewById(R.id.home_type_basic_pick);
            watchedCount = (TextView) itemView.findViewById(R.id.home_type_basic_watched);
            time = (TextView) itemView.findViewById(R.id.home_type_basic_time);
            playerTime = (TextView) itemView.findViewById(R.id.home_type_basic_player_time);
            playerEqArea = (LinearLayout) itemView.findViewById(R.id.home_type_basic_player_eq_area);
            eq1 = (EqualizerView) itemView.findViewById(R.id.home_type_basic_eq1);
            eq2 = (EqualizerView) itemView.findViewById(R.id.home_type_basic_eq2);
            eq3 = (EqualizerView) itemView.findViewById(R.id.home_type_basic_eq3);
            eq4 = (EqualizerView) itemView.findViewById(R.id.home_type_basic_eq4);
            eq5 = (EqualizerView) itemView.findViewById(R.id.home_type_basic_eq5);

        }
    }

    /**
     * Caches the banner image and the LinearLayout behind it.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout background;
        public SimpleDraweeView image;

        public BannerViewHolder(View itemView) {
            super(itemView);
            background = (LinearLayout)itemView.findViewById(R.id.home_type_banner_bg);
            image = (SimpleDraweeView)itemView.findViewById(R.id.home_type_banner_img);
        }
    }

    /**
     * Holds four recommendation slots as parallel arrays, where index i in every array belongs to
     * the same slot, so code can loop over 0 to 3 and set one slot's area, texts, image and time
     * together.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder
    {
        public TextView moduleTitle;
        /**
         * Every array has length 4, so index 4 or above throws ArrayIndexOutOfBoundsException;
         * adding a slot means resizing all seven arrays and adding their lookups.
         */
        public RelativeLayout[] recomAreas = new RelativeLayout[4];
        public LinearLayout[] recomTextAreas = new LinearLayout[4];
        public TextView[] recomTitles = new TextView[4];
        public TextView[] recomNames = new TextView[4];
        public FrameLayout[] weekRecomImgAreas = new FrameLayout[4];
        public SimpleDraweeView[] weekRecomImgs = new SimpleDraweeView[4];
        public TextView[] weekRecomTimes = new TextView[4];


        /**
         * Array index and id suffix differ by one: slot 0 uses the unsuffixed ids, slot 1 uses ids
         * ending in 2, and slot 3 uses ids ending in 4. The image, image-area and time arrays use
         * weekrecom ids, while the other arrays use recom ids for the same slot.
         */
        public RecommendViewHolder(View itemView) {
            super(itemView);
            moduleTitle = (TextView)itemView.findViewById(R.id.home_module_title);

            // 0
            recomAreas[0] = (RelativeLayout)itemView.findViewById(R.id.home_type_recom_area);
            recomTextAreas[0] = (LinearLayout)itemView.findViewById(R.id.home_type_recom_text_area);
            recomTitles[0] = (TextView) itemView.findViewById(R.id.home_type_recom_title);
            recomNames[0] = (TextView) itemView.findViewById(R.id.home_type_recom_name);
            weekRecomImgAreas[0] = (FrameLayout) itemView.findViewById(R.id.home_type_weekrecom_img_area);
            weekRecomImgs[0] = (SimpleDraweeView) itemView.findViewById(R.id.home_type_weekrecom_img);
            weekRecomTimes[0] = (TextView) itemView.findViewById(R.id.home_type_weekrecom_time);
            // 1
            recomAreas[1] = (RelativeLayout)itemView.findViewById(R.id.home_type_recom_area2);
            recomTextAreas[1] = (LinearLayout)itemView.findViewById(R.id.home_type_recom_text_area2);
            recomTitles[1] = (TextView) itemView.findViewById(R.id.home_type_recom_title2);
            recomNames[1] = (TextView) itemView.findViewById(R.id.home_type_recom_name2);
            weekRecomImgAreas[1] = (FrameLayout) itemView.findViewById(R.id.home_type_weekrecom_img_area2);
            weekRecomImgs[1] = (SimpleDraweeView) itemView.findViewById(R.id.home_type_weekrecom_img2);
            weekRecomTimes[1] = (TextView) itemView.findViewById(R.id.home_type_weekrecom_time2);
            // 2
            recomAreas[2] = (RelativeLayout)itemView.findViewById(R.id.home_type_recom_area3);
            recomTextAreas[2] = (LinearLayout)itemView.findViewById(R.id.home_type_recom_text_area3);
            recomTitles[2] = (TextView) itemView.findViewById(R.id.home_type_recom_title3);
            recomNames[2] = (TextView) itemView.findViewById(R.id.home_type_recom_name3);
            weekRecomImgAreas[2] = (FrameLayout) itemView.findViewById(R.id.home_type_weekrecom_img_area3);
            weekRecomImgs[2] = (SimpleDraweeView) itemView.findViewById(R.id.home_type_weekrecom_img3);
            weekRecomTimes[2] = (TextView) itemView.findViewById(R.id.home_type_weekrecom_time3);
            // 3
            recomAreas[3] = (RelativeLayout)itemView.findViewById(R.id.home_type_recom_area4);
            recomTextAreas[3] = (LinearLayout)itemView.findViewById(R.id.home_type_recom_text_area4);
            recomTitles[3] = (TextView) itemView.findViewById(R.id.home_type_recom_title4);
            recomNames[3] = (TextView) itemView.findViewById(R.id.home_type_recom_name4);
            weekRecomImgAreas[3] = (FrameLayout) itemView.findViewById(R.id.home_type_weekrecom_img_area4);
            weekRecomImgs[3] = (SimpleDraweeView) itemView.findViewById(R.id.home_type_weekrecom_img4);
            weekRecomTimes[3] = (TextView) itemView.findViewById(R.id.home_type_weekrecom_time4);

        }
    }
}
