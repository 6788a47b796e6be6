/*
 * Binds up to five creator entries into a list that starts with a spacer header, showing each
 * creator's avatar, name, video count and a fan button. The constructor and setCreators copy at
 * most the first five entries into the adapter's own list. View types route the header and content
 * rows to their factories, and binding stores each row's position in view tags that the click
 * handlers read back. Tapping the avatar opens that creator's page. Tapping the fan button either
 * asks the user to log in or posts a fan save or delete request, and on success flips the cached
 * isFan flag and redraws the list.
 */
package com.norremex.android.list.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.list.adapter.DetailViewHolders;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.ModuleCreatorInfo;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.SaveFanResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.DisplayUtil;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CreatorListAdapter extends HeaderRecyclerViewAdapter {
    private final String logTag = this.getClass().getSimpleName();

    /**
     * Cap on stored creators: with 8 input entries, subList(0, 5) keeps indices 0 to 4, and with 3
     * entries all are kept.
     */
    private final int maxCreators = 5;
    private Context context = null;
    /**
     * Adapter-owned list, so later changes to the caller's list do not affect it; the entry
     * objects themselves are shared, and toggleFan mutates their isFan field.
     */
    private ArrayList<ModuleCreatorInfo> creators = new ArrayList<ModuleCreatorInfo>();
    /**
     * Created on the first fan toggle and reused for every later one.
     */
    private LoadingDialog loadingDialog;
    private View.OnClickListener itemClickListener = null;
    // Forwards clicks to the listener set from outside, if any
    private final View.OnClickListener itemClickDelegate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    };

    /**
     * Applies the same five-entry cap as setCreators; a null creatorList fails at size().
     */
    public CreatorListAdapter(Context context, ArrayList<ModuleCreatorInfo> creatorList) {
        this.context = context;

        if (creatorList.size() > maxCreators) {
            this.creators.addAll(creatorList.subList(0, maxCreators));
        } else {
            this.creators.addAll(creatorList);
        }
    }

    /**
     * Only redraws; call it after setCreators, which changes the data without notifying the list.
     */
    public void updateList() {
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Clears and refills with at most maxCreators entries; creatorList must not be null because
     * size() is called on it.
     */
    public void setCreators(ArrayList<ModuleCreatorInfo> creatorList) {
        this.creators.clear();

        if (creatorList.size() > maxCreators) {
            this.creators.addAll(creatorList.subList(0, maxCreators));
        } else {
            this.creators.addAll(creatorList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer.MIN_VALUE marks the header and -2147483647 (Integer.MIN_VALUE + 1) the footer,
        // matching what getItemViewType returns; every other type inflates a creator row.
        if (viewType == Integer.MIN_VALUE) return createHeaderViewHolder(parent, viewType);
        if (viewType == -2147483647) return createFooterViewHolder(parent, viewType);

        return createContentViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Content rows plus one header row, so 5 creators give 6; no footer row is counted, and
        // hasFooter returns false.
        int count = getContentCount();
        if (hasHeader()) count += 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        // Position 0 is always the header because hasHeader returns true; any other row takes
        // getContentItemType's value, which is the position itself, so position 3 gets view type
        // 3.
        if (position == 0 && hasHeader()) viewType = Integer.MIN_VALUE;
        else if (position == getItemCount() && hasFooter()) viewType = -2147483647;
        else {
            int contentType = getContentItemType(position);
            if (contentType != 2147483645) new IllegalStateException("");
            viewType = getContentItemType(position);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to parent; RecyclerView attaches it when the
        // row is laid out.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_type_creator_list_layout, parent, false);
        CreatorViewHolder viewHolder = new CreatorViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreatorViewHolder vh = (CreatorViewHolder) holder;
        // A row binds only when the holder and list are present and the list is non-empty; a null
        // entry leaves a reused holder showing whatever it was last bound to.
        if (!(vh == null) && !(creators == null) && !(creators.isEmpty())) {
            final ModuleCreatorInfo info = (ModuleCreatorInfo) creators.get(position);

            if (!(info == null)) {
                PublicFunction.loadImage(vh.avatar, info.profileImgUrl);

                // The listener reads the position from the view tag at click time rather than
                // capturing it, so a recycled view acts on the position it was most recently bound
                // to.
                vh.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag(-1);

                        if (pos != -1) {
                            Profile creator = (Profile) creators.get(pos);

                            AnalyticsEvents.logMainArea("Rising Creator");
                            PublicFunction.openOthersPage(context, creator.uno);
                        }
                    }
                });

                vh.avatar.setTag(-1, position);

                vh.nameText.setText(info.name);
                // A videoCount of 12 shows as "12 Videos".
                vh.videoCountText.setText(info.videoCount + " Videos");

                // 구독 처리
                if (LoginInfo.getInstance().isLoggedIn()) {
                    // The comparison ignores case, so "y" also selects the filled fan drawable;
                    // any other value, including null, gets the plain one.
                    if ("Y".equalsIgnoreCase(info.isFan))
                    {
                        vh.fanButton.setBackgroundResource(R.drawable.home_btn_faned);
                    }
                    else
                    {
                        vh.fanButton.setBackgroundResource(R.drawable.home_btn_fan);
                    }
                    vh.fanButton.setVisibility(View.VISIBLE);

                } else {
                    // The logged-out branch resets the drawable as well as hiding the button, so a
                    // recycled holder does not keep a filled state from an earlier bind.
                    vh.fanButton.setBackgroundResource(R.drawable.home_btn_fan);
                    vh.fanButton.setVisibility(View.GONE);
                }

                vh.fanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Login is checked again at click time instead of relying on the
                        // visibility set during binding.
                        if (!LoginInfo.getInstance().isLoggedIn()) // 로그인 하지 않은 경우
                        {
                            // Confirming only starts the login flow with request code 1536; the
                            // fan state is not changed here.
                            DialogHelper.showConfirm(context, null,
                                    context.getResources().getString(R.string.login_request),
                                    context.getResources().getString(R.string.alert_login), null,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 로그인 유도
                                            PublicFunction.requireLoginForResult(context, 1536);
                                        }
                                    }, null);
                        } else {
                            // Reads the row position stored under tag key -1 during binding.
                            int pos = (int) v.getTag(-1);

                            if (pos != -1) {
                                CommonUtils.logDebug(logTag, "fan click pos : " + pos);
                                toggleFan(pos);
                            }
                        }
                    }
                });

                vh.fanButton.setTag(-1, position);

            }
        }
    }

    @Override
    public int getContentCount() {
        // Counts content rows only; getItemCount adds the header row.
        int count = 0;
        if (creators != null) {
            count = creators.size();
        }
        return count;
    }

    @Override
    public int getContentItemType(int position) {
        // Returns the position itself, so each row has its own type; the 0 fallback applies only
        // when creators is null.
        int itemType = 0;
        if (creators != null) {
            itemType = position;
        }

        return itemType;
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header is a blank view 14 dp wide with wrap-content height that acts as a leading
        // spacer; the float from dpToPx is truncated to int.
        View empty = new View(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) DisplayUtil.dpToPx(context, 14.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        empty.setLayoutParams(lp);
        return new DetailViewHolders.EmptyViewHolder(empty);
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


    /**
     * Looks up the four row views once per inflated row, so binding sets them without searching
     * the hierarchy; a missing id would leave that field null.
     */
    public class CreatorViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public ImageView fanButton;
        public TextView nameText;
        public TextView videoCountText;

        public CreatorViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.home_type_creator_img);
            fanButton = (ImageView) itemView.findViewById(R.id.home_type_creator_fan_btn);
            nameText = (TextView) itemView.findViewById(R.id.home_type_creator_name);
            videoCountText = (TextView) itemView.findViewById(R.id.home_type_creator_video);
        }
    }

    /**
     * Sends the fan request opposite to the creator's current isFan state; pos must be a valid
     * index, because creators.get(pos) throws otherwise.
     */
    private void toggleFan(final int pos) {
        if (creators == null || creators.isEmpty()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }

        final ModuleCreatorInfo creatorInfo = creators.get(pos);

        String url;

        HttpRequest request = new HttpRequest(context);
        // subscriberUno is the logged-in user's uno and publisherUno is the creator's uno, so the
        // request links the two.
        request.addParam("subscriberUno", LoginInfo.getInstance().uno);
        request.addParam("publisherUno", creatorInfo.uno);

        // "Y" in any case means the user is already a fan, so delete is sent; any other value,
        // including null, sends save.
        if ("Y".equalsIgnoreCase(creatorInfo.isFan))
        {
            url = "https://api.service.example/api/v1/fan/delete";
        }
        else
        {
            url = "https://api.service.example/api/v1/fan/save";
        }

        // The dialog is shown before the request starts and is dismissed in both callbacks, so it
        // stays up until a response or an error arrives.
        loadingDialog.show();
        request.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // A null parse result is only logged, and both isFan and the button stay
                // unchanged.
                SaveFanResponse response = VGsonParser.parse(result, SaveFanResponse.class);

                if (!(response == null)) {
                    if (VGsonParser.checkResult(response)) {

                        // The flag is re-read through creators.get(pos) when the response arrives
                        // rather than from creatorInfo; "y" becomes "N", and anything else becomes
                        // "Y".
                        if ("Y".equalsIgnoreCase(creators.get(pos).isFan))
                        {
                            creators.get(pos).isFan = "N";
                        }
                        else
                        {
                            creators.get(pos).isFan = "Y";
                        }

                        // Redraws all rows so the bound fan drawable reflects the flipped flag.
                        updateList();

                    } else {
                        // A rejected result leaves isFan unchanged and only logs the server code
                        // and message.
                        CommonUtils.logDebug(logTag, "requestSaveFan() : " + response.code + "-" + response.message);
                    }
                } else {
                    CommonUtils.logDebug(logTag, "requestSaveFan() : unparsable response");
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Errors are only logged, and isFan is left as it was.
                CommonUtils.logDebug(logTag, "onFailure : " + errorMsg);
            }
        });
    }
}
