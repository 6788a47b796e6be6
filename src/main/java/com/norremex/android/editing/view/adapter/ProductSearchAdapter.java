/*
 * Shows searched products in a RecyclerView list and lets the user select at most one by tapping.
 * A tap toggles the selection and repaints every row so only the chosen one gets the highlight
 * background. It then posts message 1 to the owner's Handler with the new selected index, or -1
 * after a deselect.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.parser.Product;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 검색된 상품 목록 어댑터
 */
public class ProductSearchAdapter extends RecyclerView.Adapter<ProductSearchAdapter.ProductViewHolder> {

	private static final String TAG = "SearchProductRecyclerViewAdapter";

	private Context context = null;
	private List<Product> products = null;
	private Handler actionHandler = null;
	/**
	 * -1 means nothing is selected; any other value is an index into products.
	 */
	private int selectedPosition = -1; // 선택되지 않은 상태
	private long lastChangeTime = 0;

	public ProductSearchAdapter(Context context, List<Product> products) {
		this.context = context;
		this.products = products;
	}

	public void setActionHandler(Handler handler) {
		this.actionHandler = handler;
	}

	/**
	 * Changes the highlight from outside without sending a handler message.
	 */
	public void setSelectedPosition(int index) {
		selectedPosition = index;
		notifyDataSetChanged();
	}

	@Override
	public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_search_list_layout, parent, false);
		return new ProductSearchAdapter.ProductViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ProductViewHolder holder, int position) {
		// Adapter positions equal product indexes because this list has no header or footer.
		Product product = products.get(position);

		PublicFunction.loadImage(holder.thumbnail, product.imageUrl);
		holder.nameText.setText(product.name);
		holder.brandText.setText(product.brand);
		holder.makerText.setText(product.manufacturer);
		holder.priceText.setText(product.priceV2);

		// The selected row gets the color_f0f0f0 background and every other row gets
		// color_color01, so recycled rows never keep an old highlight.
		if(selectedPosition == position) {
			holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));
		} else {
			holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_color01));
		}

		// The position is stored on the row layout so the shared listener reads the tapped index.
		holder.itemLayout.setTag(-1, position);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = (int) view.getTag(-1);
				Message sendMsg;
				// Tapping the selected product deselects it. Example: with product 2 selected,
				// tapping 2 sends arg1 -1 and tapping 4 sends arg1 4.
				if(selectedPosition == index) {
					selectedPosition = -1;
				} else {
					selectedPosition = index;
				}
				notifyDataSetChanged();
				if(actionHandler != null) {
					// 1: 상품 선택 알림
					sendMsg = actionHandler.obtainMessage(1, selectedPosition, 0);
					actionHandler.sendMessage(sendMsg);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list gives an empty list.
		return (products == null) ? 0 : products.size();
	}

	private static final int BASIC_ITEM_TYPE_OFFSET = 2;

	@Override
	public int getItemViewType(int position) {
		// Every row gets the same type, Integer.MAX_VALUE, from MAX_VALUE - 2 plus the offset of
		// 2.
		return getBasicItemType(position) + BASIC_ITEM_TYPE_OFFSET;
	}

	public int getBasicItemType(int position) {
		return Integer.MAX_VALUE - 2;
	}

	/**
	 * Holds the row's child views found by id.
	 */
	public static class ProductViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout itemLayout;
		private SimpleDraweeView thumbnail;
		private TextView nameText;
		private TextView brandText;
		private TextView makerText;
		private TextView priceText;

		public ProductViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.product_search_list_main);
			thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.product_search_list_img_thumb);
			nameText = (TextView) itemView.findViewById(R.id.product_search_list_txt_title);
			brandText = (TextView) itemView.findViewById(R.id.product_search_list_txt_brand);
			makerText = (TextView) itemView.findViewById(R.id.product_search_list_txt_maker);
			priceText = (TextView) itemView.findViewById(R.id.product_search_list_txt_price);
		}
	}
}
