/*
 * Adapts a list of themes for a RecyclerView, with an optional header view before them and an
 * optional footer view after them. getItemViewType tags each position as header, footer or theme.
 * onCreateViewHolder and onBindViewHolder route through makeViewHolder and bindViewHolder, which
 * use those tags and subtract the header count from the adapter position to get a theme index.
 * Theme rows show a thumbnail, a name or a "none" label, a "new" badge backed by EditPreferences,
 * and a selected mark, and a thumbnail tap is reported through the Handler. The selected mark
 * moves only when setSelectedPosition is called.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.editing.EditPreferences;
import com.norremex.android.parser.ThemeInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Theme효과를 표시하는 RecyclerView.Adapter
 */
class FilterAdapter2 extends RecyclerView.Adapter {
    private static final String TAG = "FilterRecyclerViewAdapter";

    /**
     * 헤더 버튼
     */
    private View headerView = null;

    /**
     * 푸터 버튼
     */
    private View footerView = null;

    /**
     * 헤더의 표시여부
     */
    private boolean hasHeader = false;

    /**
     * 푸터의 표시여부
     */
    private boolean hasFooter = false;

    /**
     * Theme 이름등을 표시할 Context. 즉 Activity
     */
    private Context context = null;

    /**
     * 표시할 Theme List
     */
    private List<ThemeInfo> themes = null;

    /**
     * Theme 선택이 되면 바로 상위 계층에 통지하기 위한 Handler
     */
    private Handler handler = null;

    private long lastItemId = 0;

    /**
     * Index into themes (not the adapter position) of the selected theme; -1 matches no row.
     */
    private int selectedPosition = -1;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from makeViewHolder, so the cast to FilterViewHolder always holds.
        this.bindViewHolder((FilterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.makeViewHolder(parent, viewType);
    }

    /**
     * 생성자.
     * @param context   Theme 이름등을 표시할 Context, 즉 Activity
     * @param themes    표시할 Theme List
     */
    public FilterAdapter2(Context context, List<ThemeInfo> themes) {
        this.context = context;
        this.themes = themes;
    }

    /**
     * Handler 설정
     * Theme 선택이 되면 바로 상위계층에 통지할 때 필요함.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 선택된 Theme의 위치 설정함
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * viewType에 따라 헤더, 푸터, Theme ViewHolder를 생성
     */
    public FilterViewHolder makeViewHolder(ViewGroup parent, int viewType) {
        FilterViewHolder viewHolder;

        // Integer.MIN_VALUE and MIN_VALUE + 1 are the header and footer types from
        // getItemViewType; every theme row has type Integer.MAX_VALUE and reaches the last branch.
        if (viewType == Integer.MIN_VALUE) {
            viewHolder = this.createHeaderViewHolder(parent, viewType);
        } else if (viewType == (Integer.MIN_VALUE + 1)) {
            viewHolder = this.createFooterViewHolder(parent, viewType);
        } else {
            // Removes the offset of 2 added in getItemViewType, e.g. MAX_VALUE becomes MAX_VALUE -
            // 2; createThemeViewHolder does not read the value.
            viewHolder = this.createThemeViewHolder(parent, viewType - 2);
        }

        return viewHolder;
    }

    /**
     * Theme ViewHolder 생성
     */
    public FilterViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent applies its layout params, while attachToRoot false leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_filter_listview_layout, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);

        return viewHolder;
    }

    /**
     * Wraps the view given to setHeaderView as the item itself, and returns null when no header
     * view is set.
     */
    public FilterViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        FilterViewHolder viewHolder = null;

        if (headerView != null) {
            viewHolder = new FilterViewHolder(headerView);
        }

        return viewHolder;
    }

    /**
     * Same as the header case, using the view given to setFooterView.
     */
    public FilterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        FilterViewHolder viewHolder = null;

        if (footerView != null) {
            viewHolder = new FilterViewHolder(footerView);
        }

        return viewHolder;
    }


    /**
     * ViewHolder에 그려넣기
     */
    public void bindViewHolder(FilterViewHolder viewHolder, int position) {
        // Both position 0 and the header type must match, so position 0 binds as a theme when no
        // header is shown.
        if ((position == 0) && viewHolder.getItemViewType() == Integer.MIN_VALUE) {
            this.bindHeader(viewHolder, position);
        } else if ((position == this.getThemeCount() + this.getHeaderCount()) && viewHolder.getItemViewType() == Integer.MIN_VALUE + 1) {
            this.bindFooter(viewHolder, position);
        } else {
            // Converts the adapter position to a theme index: with a header shown, position 1
            // binds themes.get(0).
            this.bindThemeItem(viewHolder, position - (this.isHeaderShown() ? 1 : 0));
        }
    }

    /**
     * Theme Item 값 설정
     */
    public void bindThemeItem(FilterViewHolder viewHolder, int position) {
        // The position here is already the theme index, with the header offset removed.
        ThemeInfo theme = themes.get(position);

        //Theme 썸네일 설정
        if (theme.isNone) {
            // A "none" theme shows only the label, and clearing the bitmap stops a recycled row
            // from showing an earlier theme's image.
            viewHolder.noneText.setVisibility(View.VISIBLE);
            viewHolder.thumbnail.setImageBitmap(null);
            viewHolder.nameText.setVisibility(View.GONE);
        } else {
            viewHolder.noneText.setVisibility(View.GONE);
            viewHolder.nameText.setVisibility(View.VISIBLE);

            PublicFunction.loadImage(viewHolder.thumbnail, theme.imageUrl);
        }

        //New 표시 여부 설정
        if ("Y".equals(theme.isNew)) {
            // The badge shows only while the theme is flagged "Y" and the preference "theme" +
            // themeId is not yet true; e.g. themeId 7 reads key "theme7".
            EditPreferences ep = new EditPreferences(context);
            boolean readTheme = ep.getBoolean("theme" + theme.themeId, false);

            if (readTheme == true) {
                viewHolder.newBadge.setVisibility(View.GONE);
            } else {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        //Theme Name 설정
        viewHolder.nameText.setText(theme.themeName);

        // The comparison is against the theme index, so setSelectedPosition must be given an index
        // without the header offset.
        if (selectedPosition == position) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }

        //RecyclerView의 Theme Item 선택 처리
        viewHolder.thumbnail.setTag(-1, Integer.valueOf(position));
        // The position tag is reset on every bind, so a recycled row's listener reads the index of
        // the theme it shows now; the same key -1 is read back in onClick.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(-1);
                ThemeInfo theme = themes.get(position);

                // The first tap on a new theme clears the flag in memory and stores "theme" +
                // themeId as true, so later binds hide the badge, then it sends message 11 with
                // the index in arg1.
                if ("Y".equals(theme.isNew)) {
                    theme.isNew = "N";

                    EditPreferences ep = new EditPreferences(context);
                    ep.setBoolean("theme" + theme.themeId, true);

                    if (handler != null) {
                        Message msg = handler.obtainMessage(11, position, 0);
                        handler.sendMessage(msg);
                    }
                }

                // Message 4 with the theme index in arg1 is sent on every tap, after message 11
                // when that one is sent; the adapter does not change selectedPosition here.
                if (handler != null) {
                    Message msg = handler.obtainMessage(4, position, 0);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Header and footer views are supplied ready-made, so binding them does nothing.
     */
    public void bindHeader(FilterViewHolder viewHolder, int position) {
    }

    public void bindFooter(FilterViewHolder viewHolder, int position) {
    }

    /**
     * 총 아이템 수를 반환
     */
    @Override
    public int getItemCount() {
        // Themes plus one for each shown header and footer; e.g. 3 themes with both gives 5.
        int count = this.getThemeCount();

        //헤더표시
        if (this.isHeaderShown()) {
            count++;
        }
        //풋터표시
        if (this.isFooterShown()) {
            count++;
        }

        return count;
    }

    public int getThemeCount() {
        // A null list counts as empty, so no theme row is ever bound from it.
        return themes == null ? 0 : themes.size();
    }

    public boolean isHeaderShown() {
        return hasHeader;
    }

    public boolean isFooterShown() {
        return hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int theType;

        // The header takes position 0 only while hasHeader is set, and the footer takes the
        // position right after the last theme.
        if (position == 0 && isHeaderShown()) {
            theType = Integer.MIN_VALUE; // = 헤더(ViewHolder)
        } else if (position == this.getThemeCount() + this.getHeaderCount() && this.isFooterShown()) {
            theType = Integer.MIN_VALUE + 1; // = 풋터(ViewHolder)
        } else {
            if (this.getBasicItemType(position) != Integer.MAX_VALUE - 2) {
                new IllegalStateException("GenieRecomRecyclerViewAdapter offsets your BasicItemType by 2.");
            }
            // Every theme row ends up with type MAX_VALUE - 2 + 2 = MAX_VALUE, which never equals
            // the header or footer type.
            theType = this.getBasicItemType(position) + 2;
        }

        return theType;
    }

    /**
     * Base type for theme rows; getItemViewType adds 2 and makeViewHolder subtracts it again.
     */
    public int getBasicItemType(int position) {
        return Integer.MAX_VALUE - 2;
    }

    /**
     * Marks the footer as shown and redraws the whole list; the view becomes the footer item
     * through createFooterViewHolder.
     */
    public void setFooterView(View footer) {
        this.footerView = footer;
        this.hasFooter = true;
        this.notifyDataSetChanged();
    }

    /**
     * Removes the footer only when the same instance is passed (reference comparison); any other
     * view returns false and leaves the footer in place.
     */
    public boolean removeFooterView(View footer) {
        if (footer == this.footerView) {
            this.footerView = null;
            this.hasFooter = false;
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public int getFooterCount() {
        return this.hasFooter ? 1 : 0;
    }

    /**
     * Marks the header as shown and redraws the whole list, which shifts every theme row down by
     * one position.
     */
    public void setHeaderView(View header) {
        this.headerView = header;
        this.hasHeader = true;
        this.notifyDataSetChanged();
    }

    /**
     * Removes the header only for the same instance; any other view returns false and changes
     * nothing.
     */
    public boolean removeHeaderView(View header) {
        if (header == this.headerView) {
            this.headerView = null;
            this.hasHeader = false;
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public int getHeaderCount() {
        return this.hasHeader ? 1 : 0;
    }

    /**
     * ViewHolder 정의
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumbnail;  //썸네일 이미지
        private ImageView selectedIcon;      //Theme 선택 아이콘 표시용
        private TextView noneText;           //NONE Theme 이름표시용
        private TextView nameText;           //Theme 이름표시용
        private ImageView newBadge;          //New 표시용

        /**
         * Looks up the row's child views once per holder; a header or footer view without these
         * ids leaves the fields null, and bindHeader and bindFooter never read them.
         */
        public FilterViewHolder(View view) {
            super(view);

            thumbnail = (SimpleDraweeView) view.findViewById(R.id.edit_filter_img);
            selectedIcon = (ImageView) view.findViewById(R.id.edit_filter_selected);
            noneText = (TextView) view.findViewById(R.id.edit_filter_txt_none);
            nameText = (TextView) view.findViewById(R.id.edit_filter_txt_name);
            newBadge = (ImageView) view.findViewById(R.id.edit_filter_img_new);
        }
    }
}
