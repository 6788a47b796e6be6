/*
 * Wraps a content list with an optional header at position 0 and an optional footer at the last
 * position; subclasses describe the content through the abstract methods. getItemViewType maps the
 * header and footer to reserved codes and shifts content types up by 2. onCreateViewHolder routes
 * on those codes and undoes the shift before createContentViewHolder, while onBindViewHolder turns
 * adapter positions into content positions by removing the header slot.
 */
package com.norremex.android.list.listener;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class HeaderRecyclerViewAdapter extends RecyclerView.Adapter{
	
	// Integer.MIN_VALUE marks the header, Integer.MIN_VALUE + 1 the footer;
	// content view types are shifted up by 2.
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return viewType == Integer.MIN_VALUE 
				? createHeaderViewHolder(parent, viewType) 
				: viewType == Integer.MIN_VALUE + 1 
					? createFooterViewHolder(parent, viewType)
					: createContentViewHolder(parent, viewType - 2);
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The header test comes first, so with a header present, position 0 goes to
		// bindHeaderViewHolder. The holder type is also checked, so a content holder at position 0
		// still binds as content.
		if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeaderViewHolder(holder, position);
        } else if (position == getItemCount() - 1 && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            bindFooterViewHolder(holder, position);
        } else {
        	// Example: with a header and 10 content items, adapter position 5 binds content item
        	// 4.
        	int holderOffset = (hasHeader() ? 1 : 0);
        	bindContentViewHolder(holder, position - holderOffset);
        }
	}

	@Override
	public int getItemCount() {
		// Adds one slot each for the header and the footer: 10 content items with both give 12,
		// with the footer at position 11.
		int count = getContentCount();
		
		if (hasHeader()) {
			count++;
		}
		
		if (hasFooter()) {
			count++;
		}

		return count;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemType;
		if (position == 0 && hasHeader()) {
        	itemType = Integer.MIN_VALUE;
        } else if (position == getItemCount() - 1 && hasFooter()) {
        	itemType = Integer.MIN_VALUE + 1;
        } else {
            // Uses the same header offset as onBindViewHolder, so getContentItemType and
            // bindContentViewHolder see the same content position.
            int contentPosition = position - (hasHeader() ? 1 : 0);
            if (getContentItemType(contentPosition) != 2147483645) {
                new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by 2.");
            }
        	// Content types must not exceed 2147483645, because adding 2 to a larger value wraps
        	// past Integer.MAX_VALUE onto the header and footer codes.
        	itemType = getContentItemType(contentPosition) + 2;
        }
		
		return itemType;
	}
	
	public abstract boolean hasHeader();
	public abstract boolean hasFooter();

	public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);
	public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);
	public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

	public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);
	public abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
	public abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

	public abstract int getContentCount();
	public abstract int getContentItemType(int position);
}
