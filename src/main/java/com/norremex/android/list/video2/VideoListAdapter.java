/*
 * Builds a vertical feed of video cards, where a Video whose pickVideoYn is "P" (in any case)
 * becomes a progress row instead. getItemViewType maps each row to type 2 for progress or 0 for a
 * card, and createContentViewHolder inflates the matching layout. bindContentViewHolder casts the
 * holder by the same test, so the two must agree. A card is sized to the screen width at 16:9,
 * filled from the video and its user, and given a new horizontal RecyclerView of its products
 * driven by ProductListAdapter. Taps on the profile image, the name, the more button and the card
 * go to the caller's listener, with the position stored on each view.
 */
package com.norremex.android.list.video2;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter2.ProgressHolder;
import com.norremex.android.list.adapter2.ViewHolders;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.Product;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DisplayUtil;

import java.util.ArrayList;

public class VideoListAdapter extends HeaderRecyclerViewAdapter {

	private final String tag = getClass().getSimpleName();
	private Context context;
	/**
	 * The constructor replaces this empty list with its argument, held by reference. setVideos
	 * clears and refills that same list.
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();
	private ArrayList<Product> products= new ArrayList<Product>();
	private View.OnClickListener clickListener = null;
	SpacingItemDecoration decoration;
	public VideoListAdapter(Context context, ArrayList<Video> data) {
		this.context 		= context;
		videos 		= data;
	}

	private long videoId = -1;
	private Boolean hasMore = true;
	private Handler handler = null;
	public void setVideos(ArrayList<Video>nowVideos){
		// A null argument leaves the list unchanged. Passing the list this adapter already holds
		// keeps its items, because they are copied before clear runs.
		if(nowVideos != null){
			ArrayList<Video> items = new ArrayList<Video>(nowVideos);
			videos.clear();
			for(Video item : items){
				videos.add(item);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {

		CommonUtils.logDebug(tag, "######getItemViewType : " + position);
		int type = 0;
		// hasHeader and hasFooter both return false here, so every position reaches the last
		// branch.
		if(position == 0 && hasHeader()) {
			type = Integer.MIN_VALUE;
		} else if(position == (getItemCount() -1) && hasFooter()) {
			type = -2147483647;
		} else{
			if(getContentItemType(position) != 2147483645) {
				new IllegalStateException("");
			}

			// Type 2 marks a progress row and 0 marks a card. createContentViewHolder and
			// bindContentViewHolder branch on the same pickVideoYn test, so the holder class
			// matches the cast in the bind.
			type = "P".equalsIgnoreCase(videos.get(position).pickVideoYn) ? 2 : 0;
		}
		return type;
	}

	public void setOnItemClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	/**
	 * Reads clickListener at tap time; with no listener set, taps are ignored.
	 */
	private final View.OnClickListener internalClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if(clickListener != null)
				clickListener.onClick(v);
		}
	};

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type is passed through unshifted, so 2 here is the progress type from
		// getItemViewType.
		return createContentViewHolder(parent, viewType);
	}

	@Override
	public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {

		CommonUtils.logDebug(tag, "######onCreateBasicItemViewHolder : " + viewType);
		RecyclerView.ViewHolder holder = null;
		LayoutInflater vi = LayoutInflater.from(parent.getContext());
		final View v;
		switch(viewType) {
			case 2:
				v = vi.inflate(R.layout.progress_layout, parent, false);
				holder = new ProgressHolder(v);
				v.setTag(holder);
				break;
			default:
				v = vi.inflate(R.layout.list_instant_video_layout4, parent, false);
				holder = new ViewHolders.ProductVideoHolder(v);
				v.setTag(holder);
				break;
		}

		return holder;
	}





	@Override
	public void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {

		CommonUtils.logDebug(tag, "######onBindBasicItemView : " + position);

		if(holder != null){
			final Video _data = videos.get(position);
			if("P".equalsIgnoreCase(_data.pickVideoYn)){
				ProgressHolder viewHolder = (ProgressHolder)holder;
				// A progress row only sets its bar to indeterminate. No listeners or tags are set
				// on it.
				viewHolder.progressBar.setIndeterminate(true);
			}else{

				final ViewHolders.ProductVideoHolder itemHolder = (ViewHolders.ProductVideoHolder) holder;

				int maxPreviewWidth = DisplayUtil.getScreenWidth(context);
				int maxPreviewHeight = DisplayUtil.widthToHeight16x9(maxPreviewWidth);

				int result = maxPreviewHeight + 1;

				itemHolder.playerArea.getLayoutParams().height = result;
				videoId = _data.videoId;

				// topSpace shows only above the first card and footer only below the last one.
				// Both branches run, so a recycled holder loses them again.
				if(position==0){
					itemHolder.topSpace.setVisibility(View.VISIBLE);
				}else{
					itemHolder.topSpace.setVisibility(View.GONE);
				}

				if(videos.size()-1 == position){
					itemHolder.footer.setVisibility(View.VISIBLE);
				}else{
					itemHolder.footer.setVisibility(View.GONE);
				}

				itemHolder.cover.setVisibility(View.VISIBLE);
				if(_data.thumbnails != null && _data.thumbnails.size() > 0) {
					PublicFunction.loadImage(itemHolder.cover, _data.thumbnails.get(0).attachUrl);
				}else{
					PublicFunction.loadImage(itemHolder.cover, "");
				}

				if( _data.user.thumbnails != null && _data.user.thumbnails.size() > 0)
					PublicFunction.loadImage(itemHolder.profileImage, _data.user.thumbnails.get(0).attachUrl);
				else
					PublicFunction.loadImage(itemHolder.profileImage,"");


				itemHolder.profileName.setText(CryptoUtils.decrypt(_data.user.name));

				itemHolder.updateTime.setText(_data.createdDateDisplay);
				// The PICKs and Comments labels are fixed text, while the views label comes from
				// the search_item_views string.
				itemHolder.pickCount.setText(_data.pickCountDisplay + " " + "PICKs");
				itemHolder.viewCount.setText(_data.viewCountDisplay + " " + context.getString(R.string.search_item_views) );
				itemHolder.commentCount.setText(_data.commentCountDisplay + " " + "Comments");

				try{
					if(_data.videoMeta != null && _data.videoMeta.size() > 0) {

						// substring(3, 8) turns "00:04:35" into "04:35". A shorter value is shown as
						// it is; a null one throws, and the catch then shows "00:00".
						String playtime = _data.videoMeta.get(0).durationPlaytime;
						itemHolder.duration.setText(playtime.length() >= 8 ? playtime.substring(3, 8) : playtime);
					}else{

						itemHolder.duration.setText("00:00");
					}
				}catch (Exception e){

					itemHolder.duration.setText("00:00");
					e.printStackTrace();
				}

				// The posting view is hidden only when videoStatus is COMPLETE_TRANSCODING; a null
				// or any other status shows it. Its visibility is read again below to decide
				// whether product taps work.
				if (_data.videoStatus!= null && "COMPLETE_TRANSCODING".equals(_data.videoStatus)) {

					itemHolder.posting.setVisibility(View.GONE);
				}else{

					itemHolder.posting.setVisibility(View.VISIBLE);
				}

				// The profile area gets an 8dp top margin on the first card and 0 on the others.
				// The reset to 0 matters because a holder first bound at position 0 may be reused
				// lower down.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemHolder.profileArea.getLayoutParams();
				if(position == 0){
					params.topMargin = CommonUtils.dpToPx(context, 8);
				}else{
					params.topMargin = CommonUtils.dpToPx(context, 0);

				}


				itemHolder.profileArea.setLayoutParams(params);

				itemHolder.title.setText(_data.title);

				itemHolder.profileImage.setOnClickListener(internalClickListener);
				itemHolder.profileImage.setTag(-1, position);


				itemHolder.profileName.setOnClickListener(internalClickListener);
				itemHolder.profileName.setTag(-1, position);

				itemHolder.moreButtonFrame.setOnClickListener(internalClickListener);
				itemHolder.moreButtonFrame.setTag(-1, position);

				holder.itemView.setOnClickListener(internalClickListener);
				holder.itemView.setTag(-1, position );


				if (_data.products != null && !_data.products.isEmpty()) {
					ArrayList<Product> nowVideoProducts = _data.products;
					// A new nested RecyclerView and ProductListAdapter are built on every bind.
					// removeAllViews first drops any strip a recycled holder still holds, so the
					// frame keeps a single strip.
					RecyclerView videoProductsView = new RecyclerView(context);
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
					videoProductsView.setLayoutManager(mLayoutManager);
					videoProductsView.setHasFixedSize(true);
					// This adapter shows at most six of the products and marks any overflow with a
					// "+N" tile.
					final ProductListAdapter adapter = new ProductListAdapter(context, nowVideoProducts);

					videoProductsView.addItemDecoration(new SpacingItemDecoration());
					videoProductsView.setAdapter(adapter);
					itemHolder.productListFrame.removeAllViews();
					itemHolder.productListFrame.addView(videoProductsView);
					itemHolder.productArea.setVisibility(View.VISIBLE);

					// Product taps are wired only when the posting view is hidden. Otherwise the
					// nested adapter has no listener and ignores taps.
					if(itemHolder.posting.getVisibility() == View.GONE) {
						adapter.setOnItemClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CommonUtils.logDebug("Product Item Click : ", "item item!!");
								// Uses the position captured when this card was bound to read the
								// video id from videos. It then dispatches action "2" with that id
								// and sends a detail page_view analytics event.
								PublicFunction.dispatchAction(context,"2",String.valueOf(videos.get(position).videoId));
								AnalyticsTracker.getInstance().sendEvent(
										context.getApplicationContext(), "detail", "page_view", "detail_product_list");

							}
						});
					}
				} else {
					// Hiding the area also covers a product strip left in the frame from the
					// holder's previous row.
					itemHolder.productArea.setVisibility(View.GONE);
				}


			}

		}




	}



	@Override
	public int getContentCount() {

		// A null list yields 0 rows.
		return videos != null ? videos.size() : 0;
	}

	@Override
	public int getContentItemType(int position) {
		return 0;
	}

	@Override
	public boolean hasHeader() {
		return false;
	}

	@Override
	public boolean hasFooter() {
		return false;
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

}
