/*
 * Lists Subtitle captions as numbered rows and reports a tap on a row to a Handler supplied with
 * setHandler. It extends RecyclerView.Adapter directly and does its own view typing: every row has
 * a single type, is built by createCaptionViewHolder and is filled by bindCaptionViewHolder. The
 * caller's list is used as passed in, and refresh redraws all rows after it changes.
 */
package com.norremex.android.list.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.parser.Subtitle;

import java.util.List;

public class EditCaptionAdapter extends RecyclerView.Adapter
{
	public static class CaptionViewHolder extends RecyclerView.ViewHolder
    {   
        private TextView indexText;
        private TextView subtitleText;
        private LinearLayout captionLayout;

        public CaptionViewHolder(View v)
        {
            super(v);

            captionLayout = (LinearLayout) v.findViewById(R.id.edit_caption_layout);
            indexText = (TextView) v.findViewById(R.id.edit_caption_txt_index);
            subtitleText = (TextView) v.findViewById(R.id.edit_caption_txt_subtitle);
        }
    }
	
	private static final String TAG = "EditCaptionRecyclerViewAdapter";
	private Context context = null;
	private List<Subtitle> items = null;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast always holds, because onCreateViewHolder only ever builds a CaptionViewHolder;
		// its second parameter is the view type despite its name, and the layout ignores it.
		bindCaptionViewHolder((CaptionViewHolder)holder, position);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int position) {
		return createCaptionViewHolder(vg, position);
	}
	@Override
	public int getItemCount() {
        return (this.items == null) ? 0 : items.size();
	}
	@Override
	public int getItemViewType(int position) {
		// The result is always 2147483645 + 2, which is Integer.MAX_VALUE, so all rows share one
		// view type.
		return getContentItemType(position) + 2;
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	public EditCaptionAdapter(Context context, List<Subtitle> items) {
		this.context = context;
		this.items = items;
	}
	 
	
	public CaptionViewHolder createCaptionViewHolder(ViewGroup parent, int viewType) {
		
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.edit_caption_listview_layout, parent, false);
		
		return  new CaptionViewHolder(v);
	}

	public void bindCaptionViewHolder(CaptionViewHolder viewHolder, final int position) {
		//put data in item
        Subtitle caption = items.get(position);

        // Numbers rows from 1 with at least two digits: position 0 shows "01", position 11 shows
        // "12" and position 99 shows "100".
        viewHolder.indexText.setText(String.format("%02d", position + 1));
        viewHolder.subtitleText.setText(caption.body);
        // The position is saved at bind time and read back on click under the same key -1. It is
        // current only as of the most recent rebind, such as one that refresh triggers.
        viewHolder.captionLayout.setTag(-1, position);
        viewHolder.captionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // handler is read when the tap happens, so setHandler can run after binding; with
                // no handler set, the tap is dropped.
                int pos = (Integer) v.getTag(-1);
                // message 1 asks the handler to edit the caption at pos
                if (handler != null) {
                    // The position travels in arg1; arg2 is always 0.
                    Message msg = handler.obtainMessage(1, pos, 0);
                    handler.sendMessage(msg);
                }
            }
        });
		
	}

	public int getContentItemType(int position) {
		return 2147483645;
	}
	
	private Handler handler = null;
	public void setHandler(final Handler handler) {
		this.handler = handler;
	}
}
