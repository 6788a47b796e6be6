/*
 * Shows frame choices from FrameListView in a RecyclerView list with an optional header and
 * footer, using the same view type and position scheme as the filter list. Each tap goes to the
 * owner's Handler as message 1 for texture frames, carrying the frame index and its filterIndex,
 * or as message 2 for preset frames. Taps do not move the selected mark; the owner calls
 * setSelectedPosition to show which frame is chosen. A new badge is cleared on the first tap and
 * saved in EditPreferences under the frame's label.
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

import com.norremex.android.R;
import com.norremex.android.editing.EditPreferences;

import java.util.List;

/**
 * 프레임 선택 목록이 사용하는 어댑터
 */
class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

	private static final String TAG = "FrameRecyclerViewAdapter";

	private View headerView = null;
	private View footerView = null;
	private boolean hasHeader = false;
	private boolean hasFooter = false;
	private Context context = null;
	private List<FrameListView.FrameItem> frames = null;
	private Handler actionHandler = null;
	/**
	 * -1 means no row shows the selected mark; any other value is a data index.
	 */
	private int selectedPosition = -1; // 선택되지 않은 상태
	private long lastChangeTime = 0;

	public FrameAdapter(Context context, List<FrameListView.FrameItem> filters) {
		this.context = context;
		this.frames = filters;
	}

	public void setActionHandler(Handler handler) {
		this.actionHandler = handler;
	}

	/**
	 * This is the only place the mark changes; the click handler below leaves it alone.
	 */
	public void setSelectedPosition(int index) {
		selectedPosition = index;
		notifyDataSetChanged();
	}

	@Override
	public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// MIN_VALUE and -MAX_VALUE are reserved for the header and footer; any other type is a
		// data row carrying the offset.
		if(viewType == Integer.MIN_VALUE) {
			return createHeaderViewHolder(parent, viewType);
		} else if(viewType == -Integer.MAX_VALUE) {
			return createFooterViewHolder(parent, viewType);
		} else {
			return createItemViewHolder(parent, viewType - BASIC_ITEM_TYPE_OFFSET);
		}
	}

	public FrameAdapter.FrameViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_frame_listview_layout, parent, false);
		return new FrameAdapter.FrameViewHolder(v);
	}

	public FrameAdapter.FrameViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
		if(headerView != null) {
			return new FrameAdapter.FrameViewHolder(headerView);
		}
		return null;
	}

	public FrameAdapter.FrameViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
		if(footerView != null) {
			return new FrameAdapter.FrameViewHolder(footerView);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(FrameViewHolder holder, int position) {
		// With a header, adapter position 1 becomes frame 0; without one, positions match frame
		// indexes.
		if(position == 0 && holder.getItemViewType() == Integer.MIN_VALUE){
			bindHeader(holder, position);
		} else if(position == dataCount() + headerCount() && holder.getItemViewType() == -Integer.MAX_VALUE) {
			bindFooter(holder, position);
		} else {
			bindItem(holder, position - (hasHeader() ? 1 : 0));
		}
	}

	public void bindItem(FrameAdapter.FrameViewHolder holder, int position) {
		FrameListView.FrameItem frame = frames.get(position);

		// Thumbnails come from local drawable resources rather than URLs.
		holder.thumbnail.setImageResource(frame.imageResId);
		holder.nameText.setText(frame.label);

		if(selectedPosition == position) {
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
		}

		// 신규 뱃지를 표시해야 하는 상태인가?
		if(frame.isNew) {
			// isNew is set from preferences when the list is built and cleared on the first tap,
			// so it alone decides the badge.
			holder.newBadge.setVisibility(View.VISIBLE);
		} else {
			holder.newBadge.setVisibility(View.GONE);
		}

		// Storing the data index as a tag lets the shared listener read which frame was tapped.
		holder.thumbnail.setTag(-1, position);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = (int) view.getTag(-1);
				FrameListView.FrameItem frame = frames.get(index);
				Message sendMsg;

				// The first tap on a new frame clears the flag and saves true under its label, the
				// same key loadTextureFrames reads. It then redraws the rows before message 11 is
				// sent.
				if(frame.isNew) {
					frame.isNew = false;
					new EditPreferences(context).setBoolean(frame.label, true);
					notifyDataSetChanged();
					if(actionHandler != null) {
						// 11: 신규 표시 갱신 알림
						sendMsg = actionHandler.obtainMessage(11, 0, 0);
						actionHandler.sendMessage(sendMsg);
					}
				}

				// A tap on the frame already selected still sends its message, so the handler
				// receives repeats.
				if(actionHandler != null) {
					// Example: tapping T3, at index 2 of the texture list, sends message 1 with
					// arg1 2 and arg2 5.
					if(frame.type == FrameListView.FrameItem.TYPE_TEXTURE) {
						// 1: 텍스처 프레임 선택
						sendMsg = actionHandler.obtainMessage(1, index, frame.filterIndex);
					} else {
						// 2: 프리셋 프레임 선택
						sendMsg = actionHandler.obtainMessage(2, index, 0);
					}
					actionHandler.sendMessage(sendMsg);
				}

			}
		});
	}

	public void bindHeader(FrameAdapter.FrameViewHolder holder,
	                             int position) {
	}

	public void bindFooter(FrameAdapter.FrameViewHolder holder,
	                             int position) {
	}

	/**
	 * A null list counts as zero rows.
	 */
	public int dataCount() {
		return ((frames == null) ? 0 : frames.size());
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public boolean hasFooter() {
		return hasFooter;
	}

	@Override
	public int getItemCount() {
		// Counts data rows plus one each for the header and footer; 11 texture frames with neither
		// gives 11.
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
	 * Keeps data view types clear of the two reserved header and footer values.
	 */
	private static final int BASIC_ITEM_TYPE_OFFSET = 2;

	@Override
	public int getItemViewType(int position) {
		int returnType = 0;
		if (position == 0 && hasHeader()) {
			returnType = Integer.MIN_VALUE; // header view
		} else if (position == dataCount() + headerCount() && hasFooter()) {
			returnType = -Integer.MAX_VALUE; // footer view
		} else {
			if (getBasicItemType(position) != Integer.MAX_VALUE - 2) {
				new IllegalStateException("GenieRecomRecyclerViewAdapter offsets your BasicItemType by "+BASIC_ITEM_TYPE_OFFSET+".");
			}
			// Evaluates to Integer.MAX_VALUE for every data row, so one holder type serves all
			// frames.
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
	 * @param v
	 *          footer view
	 */
	public void setFooterView(View v) {
		this.footerView = v;
		hasFooter = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the footer only when given the same instance, and returns whether it did.
	 */
	public boolean removeFooterView(View v) {
		boolean returnValue = false;
		if(v == this.footerView) {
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
	 * @param v
	 *          header view
	 */
	public void setHeaderView(View v) {
		this.headerView = v;
		hasHeader = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Header counterpart of removeFooterView, with the same identity check.
	 */
	public boolean removeHeaderView(View v) {
		boolean returnValue = false;
		if(v == this.headerView) {
			this.headerView = null;
			hasHeader = false;
			notifyDataSetChanged();
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * Caches the frame row's child views found by id.
	 */
	public static class FrameViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView nameText;
		private ImageView selectedMark;
		private ImageView newBadge;

		public FrameViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.edit_frame_img);
			nameText = (TextView) itemView.findViewById(R.id.edit_frame_txt_name);
			selectedMark = (ImageView) itemView.findViewById(R.id.edit_frame_layout_selected);
			newBadge = (ImageView) itemView.findViewById(R.id.edit_frame_img_new);
		}
	}
}
