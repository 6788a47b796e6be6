/*
 * Groups the RecyclerView holders, plus one plain View, that the detail screens use to bind rows.
 * Each constructor looks up its child views once by id and keeps them in public fields, so
 * adapters can fill rows by reading fields directly instead of searching the tree on every bind.
 * The comment adapter builds CommentViewHolder for both comment layouts and its footer, and
 * VideoInfoHeaderViewHolder for its header. The folder adapter builds VideoGridViewHolder. Every
 * cast assumes the view under that id is of the declared class. An id missing from the inflated
 * layout leaves its field null.
 */
package com.norremex.android.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.util.CustomTabLayout;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Detail View 에서 사용하는 ViewHolder
 */
public class DetailViewHolders {

    /* ================================================================================================= *
     *  빈 ViewHolder 정의                                                                                *
     * ================================================================================================= */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps no child views, so any layout can back it and binding has nothing to fill.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


    /* ================================================================================================= *
     *  댓글 영상정보 헤더 ViewHolder 정의                                                                 *
     * ================================================================================================= */
    public static class VideoInfoHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Assigned once in the constructor. Binding code reads and changes these public references
         * directly.
         */
        public LinearLayout totalLayout;
        public TextView titleText;
        public ImageButton openButton;
        public ImageButton closeButton;
        public TextView pickCountText;
        public TextView watchedCountText;
        public RelativeLayout pickButtonLayout;
        public TextView pickButtonText;
        public LinearLayout contentArea;
        public TextView dateText;
        public TextView categoryTitleText;
        public TextView categoryText;
        public TextView contentText;
        public TextView sharpText;
        public TextView sharpFullText;
        public SimpleDraweeView fanProfileImage;
        public TextView fanTitleText;
        public TextView fanCountText;
        public LinearLayout fanPlusButton;
        public ImageView fanButtonImage;
        public TextView fanButtonText;
        public ImageView shareButton;
        public LinearLayout contentDateLayout;
        public LinearLayout categoryLayout;
        public TextView contentCloseText;
        public CustomTabLayout tabLayout;

        /**
         * Built by CommentAdapter.createHeaderViewHolder from video_detail_info_header_layout. A
         * view under one of these ids that has another class throws ClassCastException here, when
         * the holder is created, not later during binding.
         */
        public VideoInfoHeaderViewHolder(View itemView) {
            super(itemView);

            totalLayout = (LinearLayout)itemView.findViewById(R.id.video_detail_info_header_total_layout);
            titleText = (TextView) itemView.findViewById(R.id.detail_view_info_header_title);
            openButton = (ImageButton) itemView.findViewById(R.id.detail_view_info_header_open_btn);
            closeButton = (ImageButton) itemView.findViewById(R.id.detail_view_info_header_close_btn);
            pickCountText = (TextView) itemView.findViewById(R.id.detail_view_info_header_text_pick);
            watchedCountText = (TextView) itemView.findViewById(R.id.detail_view_info_header_text_watched);
            pickButtonLayout = (RelativeLayout) itemView.findViewById(R.id.detail_view_info_header_pick_btn);
            pickButtonText = (TextView) itemView.findViewById(R.id.detail_view_info_header_pick_btn_text);
            contentArea = (LinearLayout) itemView.findViewById(R.id.detail_view_info_header_content_area);
            dateText = (TextView) itemView.findViewById(R.id.detail_view_info_header_content_date);
            categoryTitleText = (TextView) itemView.findViewById(R.id.detail_view_info_header_title_category);
            categoryText = (TextView) itemView.findViewById(R.id.detail_view_info_header_content_category);
            contentText = (TextView) itemView.findViewById(R.id.detail_view_info_header_content_text);
            sharpText = (TextView) itemView.findViewById(R.id.detail_view_info_header_content_sharp);
            sharpFullText = (TextView) itemView.findViewById(R.id.detail_view_info_header_content_sharp_full);
            // SimpleDraweeView is Fresco's image view. The adapters here fill such views with
            // PublicFunction.loadImage or clear them through setImageURI.
            fanProfileImage = (SimpleDraweeView) itemView.findViewById(R.id.detail_view_info_header_fan_profile_img);
            fanTitleText = (TextView) itemView.findViewById(R.id.detail_view_info_header_fan_text_title);
            fanCountText = (TextView) itemView.findViewById(R.id.detail_view_info_header_fan_text_fan);
            fanPlusButton = (LinearLayout) itemView.findViewById(R.id.detail_view_info_header_fan_plus_btn);
            fanButtonImage = (ImageView) itemView.findViewById(R.id.detail_view_info_header_fan_btn_img);
            fanButtonText = (TextView) itemView.findViewById(R.id.detail_view_info_header_fan_btn_text);
            shareButton = (ImageView) itemView.findViewById(R.id.detail_view_info_header_share_btn);
            contentDateLayout = (LinearLayout) itemView.findViewById(R.id.detail_view_info_header_content_date_layout);
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.detail_view_info_header_category_layout);
            contentCloseText = (TextView) itemView.findViewById(R.id.detail_view_info_header_content_close);
            // The tab strip must be the project's CustomTabLayout class for this cast to succeed.
            tabLayout = (CustomTabLayout) itemView.findViewById(R.id.video_info_tab);
        }
    }


    /* ================================================================================================= *
     *  영상정보 헤더 View 정의                                                                            *
     * ================================================================================================= */
    public static class VideoInfoHeaderView extends View {
        /**
         * Same fields as VideoInfoHeaderViewHolder plus mainLayout, so the same header widgets can
         * be reached without a RecyclerView holder.
         */
        public LinearLayout totalLayout;
        public TextView titleText;
        public ImageButton openButton;
        public ImageButton closeButton;
        public TextView pickCountText;
        public TextView watchedCountText;
        public RelativeLayout pickButtonLayout;
        public TextView pickButtonText;
        public LinearLayout contentArea;
        public TextView dateText;
        public TextView categoryTitleText;
        public TextView categoryText;
        public TextView contentText;
        public TextView sharpText;
        public TextView sharpFullText;
        public SimpleDraweeView fanProfileImage;
        public TextView fanTitleText;
        public TextView fanCountText;
        public LinearLayout fanPlusButton;
        public ImageView fanButtonImage;
        public TextView fanButtonText;
        public ImageView shareButton;
        public LinearLayout contentDateLayout;
        public LinearLayout categoryLayout;
        public TextView contentCloseText;
        public RelativeLayout mainLayout;
        public CustomTabLayout tabLayout;

        /**
         * This View subclass is not inflated itself. super only receives the given view's context,
         * and every lookup runs on the passed view, so the fields point into that view's tree
         * while this object holds no children of its own.
         */
        public VideoInfoHeaderView(View view) {
            super(view.getContext());

            totalLayout = (LinearLayout) view.findViewById(R.id.video_detail_info_header_total_layout);
            titleText = (TextView) view.findViewById(R.id.detail_view_info_header_title);
            openButton = (ImageButton) view.findViewById(R.id.detail_view_info_header_open_btn);
            closeButton = (ImageButton) view.findViewById(R.id.detail_view_info_header_close_btn);
            pickCountText = (TextView) view.findViewById(R.id.detail_view_info_header_text_pick);
            watchedCountText = (TextView) view.findViewById(R.id.detail_view_info_header_text_watched);
            pickButtonLayout = (RelativeLayout) view.findViewById(R.id.detail_view_info_header_pick_btn);
            pickButtonText = (TextView) view.findViewById(R.id.detail_view_info_header_pick_btn_text);
            contentArea = (LinearLayout) view.findViewById(R.id.detail_view_info_header_content_area);
            dateText = (TextView) view.findViewById(R.id.detail_view_info_header_content_date);
            categoryTitleText = (TextView) view.findViewById(R.id.detail_view_info_header_title_category);
            categoryText = (TextView) view.findViewById(R.id.detail_view_info_header_content_category);
            contentText = (TextView) view.findViewById(R.id.detail_view_info_header_content_text);
            sharpText = (TextView) view.findViewById(R.id.detail_view_info_header_content_sharp);
            sharpFullText = (TextView) view.findViewById(R.id.detail_view_info_header_content_sharp_full);
            fanProfileImage = (SimpleDraweeView) view.findViewById(R.id.detail_view_info_header_fan_profile_img);
            fanTitleText = (TextView) view.findViewById(R.id.detail_view_info_header_fan_text_title);
            fanCountText = (TextView) view.findViewById(R.id.detail_view_info_header_fan_text_fan);
            fanPlusButton = (LinearLayout) view.findViewById(R.id.detail_view_info_header_fan_plus_btn);
            fanButtonImage = (ImageView) view.findViewById(R.id.detail_view_info_header_fan_btn_img);
            fanButtonText = (TextView) view.findViewById(R.id.detail_view_info_header_fan_btn_text);
            shareButton = (ImageView) view.findViewById(R.id.detail_view_info_header_share_btn);
            contentDateLayout = (LinearLayout) view.findViewById(R.id.detail_view_info_header_content_date_layout);
            categoryLayout = (LinearLayout) view.findViewById(R.id.detail_view_info_header_category_layout);
            contentCloseText = (TextView) view.findViewById(R.id.detail_view_info_header_content_close);
            // Only this class looks up fragment_detail_info_main. The field is non-null only if
            // the passed view's tree contains that id.
            mainLayout = (RelativeLayout) view.findViewById(R.id.fragment_detail_info_main);
            tabLayout = (CustomTabLayout) view.findViewById(R.id.video_info_tab);
        }
    }


    /* ================================================================================================= *
     *  댓글 헤더 ViewHolder 정의                                                                          *
     * ================================================================================================= */
    public static class CommentHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView headerImage;
        public EditText commentInput;

        /**
         * commentInput is cast to EditText although its id ends in _btn, so the view under that id
         * must be an EditText.
         */
        public CommentHeaderViewHolder(View itemView) {
            super(itemView);

            headerImage = (ImageView) itemView.findViewById(R.id.detail_comment_header_img);
            commentInput = (EditText) itemView.findViewById(R.id.detail_comment_header_btn);
        }
    }


    /* ================================================================================================= *
     *  댓글 ViewHolder 정의                                                                               *
     * ================================================================================================= */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView userImage;
        public TextView userNameText;
        public TextView commentText;
        public TextView timeText;
        /**
         * CommentAdapter gives this layout, itemView and userImage the same click listener and the
         * same position tag. A click handler tells them apart only by the clicked View.
         */
        public RelativeLayout commentLayout;

        /**
         * Resolved separately for each layout it wraps: the reply and non-reply comment layouts
         * and the footer's empty layout. An id missing from one of them leaves that field null for
         * that holder only.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);

            userImage = (SimpleDraweeView) itemView.findViewById(R.id.detail_comment_img);
            userNameText = (TextView) itemView.findViewById(R.id.detail_comment_user);
            commentText = (TextView) itemView.findViewById(R.id.detail_comment_text);
            timeText = (TextView) itemView.findViewById(R.id.detail_comment_time);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.detail_comment_comment);
        }
    }


    /**
     * Holds the six text and image views of a product row, all looked up under product_list_ ids.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView titleText;
        public TextView brandText;
        public TextView makerText;
        public TextView buyText;
        public TextView priceText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.product_list_img_thumb);
            titleText = (TextView) itemView.findViewById(R.id.product_list_txt_title);
            brandText = (TextView) itemView.findViewById(R.id.product_list_txt_brand);
            makerText = (TextView) itemView.findViewById(R.id.product_list_txt_maker);
            buyText = (TextView) itemView.findViewById(R.id.product_list_txt_buy);
            priceText = (TextView) itemView.findViewById(R.id.product_list_txt_price);
        }
    }


    /**
     * MyFolderAdapter binds this holder. It swaps selectedImage between a selected and a
     * deselected stroke drawable and shows or hides watchedLabel on each bind.
     */
    public static class VideoGridViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public ImageView selectedImage;
        public TextView watchedLabel;
        public TextView durationText;
        public TextView titleText;
        public TextView userText;
        public TextView pickCountText;
        public TextView watchedCountText;
        public TextView dateText;

        /**
         * All lookups use type3_ ids, so the inflated layout must provide them. The adapter
         * inflates basic_type3_listview_layout_dark.
         */
        public VideoGridViewHolder(View itemView) {
            super(itemView);

            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.type3_cover_img);
            selectedImage = (ImageView) itemView.findViewById(R.id.type3_cover_img_selected);
            watchedLabel = (TextView) itemView.findViewById(R.id.type3_cover_watched);
            durationText = (TextView) itemView.findViewById(R.id.type3_cover_time);
            titleText = (TextView) itemView.findViewById(R.id.type3_text_title);
            userText = (TextView) itemView.findViewById(R.id.type3_text_user);
            pickCountText = (TextView) itemView.findViewById(R.id.type3_text_pick);
            watchedCountText = (TextView) itemView.findViewById(R.id.type3_text_watched);
            dateText = (TextView) itemView.findViewById(R.id.type3_text_time);
        }
    }
}
