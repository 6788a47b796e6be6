/*
 * Shows filter thumbnails in a RecyclerView list, with an optional single header and footer view
 * around the data rows, and reports taps to the owner's Handler. Row positions map to data indexes
 * by subtracting one when a header is set. Header, footer and data rows are told apart by three
 * reserved view type values. Tapping an unselected filter clears its new badge, saves that in
 * EditPreferences, marks the filter selected, redraws every row and then posts messages to the
 * handler. No messages are sent until setActionHandler has been called.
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
import com.norremex.android.parser.FilterInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 필터 목록 어댑터
 */
class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

	private static final String TAG = "FilterRecyclerViewAdapter";

	/**
	 * The header and footer are each one shared view instance, wrapped in a holder when
	 * RecyclerView asks for their view type; the has flags drive the row count and position
	 * checks.
	 */
	private View headerView = null;
	private View footerView = null;
	private boolean hasHeader = false;
	private boolean hasFooter = false;
	private Context context = null;
	private List<FilterInfo> filters = null;
	private Handler actionHandler = null;
	private long lastChangeTime = 0;
	/**
	 * Index into filters, not an adapter position, of the row drawn with the selected mark; it
	 * starts at the first filter.
	 */
	private int selectedIndex = 0;

	public FilterAdapter(Context context, List<FilterInfo> filters) {
		this.context = context;
		this.filters = filters;
	}

	public void setActionHandler(Handler handler) {
		this.actionHandler = handler;
	}

	/**
	 * Sets the selection from outside without sending any handler message, then rebinds every row
	 * so the old mark is hidden and the new one shown.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Reverses getItemViewType: MIN_VALUE is the header, -MAX_VALUE is the footer, and any
		// other type is a data row whose type had the offset added.
		if(viewType == Integer.MIN_VALUE) {
			return createHeaderViewHolder(parent, viewType);
		} else if(viewType == -Integer.MAX_VALUE) {
			return createFooterViewHolder(parent, viewType);
		} else {
			return createItemViewHolder(parent, viewType - BASIC_ITEM_TYPE_OFFSET);
		}
	}

	public FilterAdapter.FilterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_filter_listview_layout, parent, false);
		return new FilterAdapter.FilterViewHolder(v);
	}

	public FilterAdapter.FilterViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
		if(headerView != null) {
			return new FilterAdapter.FilterViewHolder(headerView);
		}
		return null;
	}

	public FilterAdapter.FilterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
		if(footerView != null) {
			return new FilterAdapter.FilterViewHolder(footerView);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(FilterViewHolder holder, int position) {
		// Both the position and the holder's type are checked, so a data row is never bound as a
		// header. With a header and 5 filters, position 0 is the header, positions 1 to 5 map to
		// filters 0 to 4, and position 6 is the footer.
		if(position == 0 && holder.getItemViewType() == Integer.MIN_VALUE){
			bindHeader(holder, position);
		} else if(position == dataCount() + headerCount() && holder.getItemViewType() == -Integer.MAX_VALUE) {
			bindFooter(holder, position);
		} else {
			bindItem(holder, position - (hasHeader() ? 1 : 0));
		}
	}

	public void bindItem(FilterAdapter.FilterViewHolder holder, int position) {
		FilterInfo filter = filters.get(position);

		// A none entry shows only the none label and clears the thumbnail; any other entry hides
		// that label and loads its image from imageUrl.
		if(filter.isNone) {
			holder.noneText.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageBitmap(null);
			holder.nameText.setVisibility(View.GONE);
		} else {
			holder.noneText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.VISIBLE);
			PublicFunction.loadImage(holder.thumbnail, filter.imageUrl);
		}

		// 신규 뱃지를 표시해야 하는 상태인가?
		if("Y".equals(filter.isNew)) {
			// The badge stays hidden once "filter" plus androidFilterId is stored as true, which
			// the click handler below does the first time the filter is chosen.
			boolean isChecked = new EditPreferences(context).getBoolean("filter" + filter.androidFilterId, false);
			if(isChecked) {
				holder.newBadge.setVisibility(View.GONE);
			} else {
				holder.newBadge.setVisibility(View.VISIBLE);
			}
		} else {
			holder.newBadge.setVisibility(View.GONE);
		}

		holder.nameText.setText(filter.filterName);
		// position is already the data index here, which is how selectedIndex is stored.
		if(selectedIndex == position) {
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
		}
		// The data index is stored on the thumbnail so the shared listener reads the row's current
		// index at click time.
		holder.thumbnail.setTag(-1, position);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = (int) view.getTag(-1);
				Message sendMsg;

				// Tapping the filter that is already selected does nothing and sends no message.
				if(selectedIndex != index) {
					FilterInfo filter = filters.get(index);
					// Clearing isNew on the shared FilterInfo and saving the preference keeps the
					// badge off for later rebinds; message 11 carries no arguments.
					if("Y".equals(filter.isNew)) {
						filter.isNew = "N";
						new EditPreferences(context).setBoolean("filter" + filter.androidFilterId, true);
						if(actionHandler != null) {
							// 11: 신규 표시 갱신 알림
							sendMsg = actionHandler.obtainMessage(11, 0, 0);
							actionHandler.sendMessage(sendMsg);
						}
					}

					// The selection changes before message 3 is sent with the data index in arg1,
					// so the handler sees the list already updated.
					selectedIndex = index;
					notifyDataSetChanged();
					if(actionHandler != null) {
						// 3: 필터 선택 알림
						sendMsg = actionHandler.obtainMessage(3, index, 0);
						actionHandler.sendMessage(sendMsg);
					}
				}
			}
		});
	}

	/**
	 * Header and footer views arrive already built, so nothing is bound to them.
	 */
	public void bindHeader(FilterAdapter.FilterViewHolder holder,
	                             int position) {
	}

	public void bindFooter(FilterAdapter.FilterViewHolder holder,
	                             int position) {
	}

	/**
	 * A null list counts as zero rows, so the adapter then shows only its header and footer.
	 */
	public int dataCount() {
		return ((filters == null) ? 0 : filters.size());
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public boolean hasFooter() {
		return hasFooter;
	}

	@Override
	public int getItemCount() {
		// Example: 5 filters with both a header and a footer gives 7 rows.
		int count = dataCount();
		// 헤더 위치 조정
		if(hasHeader())
			count = count + 1;

		// 풋터 위치 조정
		if(hasFooter())
			count = count + 1;

		return count;
	}

	/**
	 * Added to every data row's basic type so that data types never equal the header or footer
	 * types.
	 */
	private static final int BASIC_ITEM_TYPE_OFFSET = 2;

	@Override
	public int getItemViewType(int position) {
		int returnType;
		// The footer sits right after the last data row, at dataCount plus headerCount.
		if (position == 0 && hasHeader()) {
			returnType = Integer.MIN_VALUE; // header view
		} else if (position == dataCount() + headerCount() && hasFooter()) {
			returnType = -Integer.MAX_VALUE; // footer view
		} else {
			if (getBasicItemType(position) != Integer.MAX_VALUE - 2) {
				new IllegalStateException("GenieRecomRecyclerViewAdapter offsets your BasicItemType by " + BASIC_ITEM_TYPE_OFFSET + ".");
			}
			// Integer.MAX_VALUE - 2 plus 2 gives Integer.MAX_VALUE, which differs from MIN_VALUE
			// and -MAX_VALUE, so all data rows share one view type.
			returnType = getBasicItemType(position) + BASIC_ITEM_TYPE_OFFSET;
		}
		return returnType;
	}

	public int getBasicItemType(int position) {
		return Integer.MAX_VALUE - 2;
	}

	///////////////////////////////////////////////////////////
	/*          Footer View management                      */
	///////////////////////////////////////////////////////////

	/**
	 * Add a footer view.
	 * <p>
	 * Only one footer view is supported.</p>
	 *
	 * @param v footer view
	 */
	public void setFooterView(View v) {
		this.footerView = v;
		hasFooter = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the footer only when v is the same instance as the one that was set; otherwise it
	 * returns false and changes nothing.
	 */
	public boolean removeFooterView(View v) {
		boolean returnValue = false;
		if (v == this.footerView) {
			this.footerView = null;
			hasFooter = false;
			notifyDataSetChanged();
			returnValue = true;
		}

		return returnValue;
	}

	public int footerCount() {
		return (hasFooter) ? 1 : 0;
	}

	public int headerCount() {
		return (hasHeader) ? 1 : 0;
	}

	///////////////////////////////////////////////////////////
	/*          Header View management                      */
	///////////////////////////////////////////////////////////

	/**
	 * Add a header view.
	 * <p>
	 * Only one header view is supported.</p>
	 *
	 * @param v header view
	 */
	public void setHeaderView(View v) {
		this.headerView = v;
		hasHeader = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Uses the same identity check as removeFooterView, applied to the header.
	 */
	public boolean removeHeaderView(View v) {
		boolean returnValue = false;
		if (v == this.headerView) {
			this.headerView = null;
			hasHeader = false;
			notifyDataSetChanged();
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Looks up the row's child views once so binding only sets their content; a header or footer
	 * view without these ids leaves the fields null.
	 */
	public static class FilterViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView thumbnail;
		private ImageView selectedMark;
		private TextView noneText;
		private TextView nameText;
		private ImageView newBadge;

		public FilterViewHolder(View itemView) {
			super(itemView);
			thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.edit_filter_img);
			selectedMark = (ImageView) itemView.findViewById(R.id.edit_filter_selected);
			noneText = (TextView) itemView.findViewById(R.id.edit_filter_txt_none);
			nameText = (TextView) itemView.findViewById(R.id.edit_filter_txt_name);
			newBadge = (ImageView) itemView.findViewById(R.id.edit_filter_img_new);
		}
	}
}
