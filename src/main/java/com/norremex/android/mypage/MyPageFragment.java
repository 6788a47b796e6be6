/*
 * Builds a user's page from two independent POST requests made on every resume: one fills the
 * profile and album list, the other fills the fan videos and recommended channels. One
 * RecyclerView switches between the album adapter and the fan video adapter by tab, while a second
 * horizontal list shows only on the fan tab. Fan toggles go through toggleFan; the page owner's
 * toggle reloads everything, and a channel row's toggle only flips that row. Every response
 * handler returns early once the fragment has lost its context.
 */
package com.norremex.android.mypage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter.MyFolderAdapter;
import com.norremex.android.list.adapter2.FanListAdapter;
import com.norremex.android.list.adapter2.VideoPickerAdapter;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Album;
import com.norremex.android.parser.FanInfoResponse;
import com.norremex.android.parser.MyPickInfoResponse;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.SaveFanResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CircularImageView;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.util.ArrayList;

/**
 * A user's page: profile, fan toggle (others) or wallet and new folder (one's own), and two tabs:
 * the "MY" and "PICK" albums, and the fan tab with the videos of followed channels and
 * recommended channels. Args: targetUno (encrypted, as the server sends it) and landing (the
 * first tab, -1 for the default).
 */
public class MyPageFragment extends Fragment {
    private static final int REQUEST_ALBUM = 36866;

    /**
     * Kept in the form received; it is sent to the server as is and decrypted only for the owner
     * comparison.
     */
    private String targetUno;
    /**
     * True only when a logged-in user is viewing their own page; it decides between the fan button
     * and the wallet button, and whether the add-folder button shows.
     */
    private boolean myPage;
    /**
     * Last server state of the owner's fan toggle; toggleFan uses it to choose between delete and
     * save.
     */
    private boolean fan;

    private CircularImageView profileImage;
    private TextView nameText;
    private TextView fanCountText;
    private TextView fanButton;
    private View addFolderButton;
    private TabLayout tabs;
    private RecyclerView list;
    private RecyclerView channelList;

    /**
     * Own albums first, then picked albums, refilled on each successful load.
     */
    private final ArrayList<Album> albums = new ArrayList<>();
    private final ArrayList<Video> fanVideos = new ArrayList<>();
    private final ArrayList<Profile> channels = new ArrayList<>();
    /**
     * Created once and reading albums directly, so a notify is enough after a refill.
     */
    private final AlbumAdapter albumAdapter = new AlbumAdapter();
    private MyFolderAdapter fanVideoAdapter;
    /**
     * Replaced on every fan load, and null until the first one succeeds; channel rows, and so
     * clicks on them, exist only after that.
     */
    private FanListAdapter channelAdapter;
    /**
     * Kept in a field so each new channel adapter gets the same listener.
     */
    private View.OnClickListener channelClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_page, container, false);
        Bundle args = getArguments();
        targetUno = args == null ? null : args.getString("targetUno");
        // With no argument the page belongs to the logged-in user.
        if (targetUno == null) targetUno = LoginInfo.getInstance().uno;
        // Both ids are decrypted before comparing, so an encoded copy and a plain copy of the same
        // id still match; a logged-out viewer never owns the page.
        myPage = LoginInfo.getInstance().isLoggedIn()
                && TextUtils.equals(CryptoUtils.decrypt(LoginInfo.getInstance().uno), CryptoUtils.decrypt(targetUno));

        profileImage = (CircularImageView) view.findViewById(R.id.my_page_profile_img);
        nameText = (TextView) view.findViewById(R.id.my_page_name);
        fanCountText = (TextView) view.findViewById(R.id.my_page_fan_count);
        fanButton = (TextView) view.findViewById(R.id.my_page_fan_btn);
        addFolderButton = view.findViewById(R.id.my_page_add_folder_btn);
        View walletButton = view.findViewById(R.id.my_page_wallet_btn);
        tabs = (TabLayout) view.findViewById(R.id.my_page_tabs);
        list = (RecyclerView) view.findViewById(R.id.my_page_list);
        channelList = (RecyclerView) view.findViewById(R.id.my_page_channel_list);

        fanButton.setVisibility(myPage ? View.GONE : View.VISIBLE);
        walletButton.setVisibility(myPage ? View.VISIBLE : View.GONE);
        fanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginInfo.getInstance().isLoggedIn()) {
                    PublicFunction.requireLogin(getActivity());
                } else {
                    // Position -1 marks the page owner rather than a channel row.
                    toggleFan(targetUno, fan, -1);
                }
            }
        });
        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicFunction.openWallet(getActivity());
            }
        });
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFolderActivity.class);
                intent.putExtra("albumType", "MY");
                startActivityForResult(intent, AddFolderActivity.REQUEST_CODE_ALBUM);
            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        channelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        fanVideoAdapter = new MyFolderAdapter(getContext(), fanVideos);
        fanVideoAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read from the view tag stored under key -1.
                Video video = fanVideos.get((Integer) v.getTag(-1));
                PublicFunction.openVideoRelation(getActivity(), video.videoId, -1, VideoDetailActivity.PlaybackSection.My);
            }
        });
        channelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(-1);
                // A tap anywhere on a row except its fan button opens that channel's page.
                if (v.getId() != R.id.list_fan_btn) {
                    PublicFunction.openOthersPage(getActivity(), channels.get(position).uno);
                } else if (!LoginInfo.getInstance().isLoggedIn()) {
                    PublicFunction.requireLogin(getActivity());
                } else {
                    // The row's checked state is its current fan state and decides delete or save.
                    toggleFan(channels.get(position).uno, channelAdapter.isChecked(position), position);
                }
            }
        };

        // Tab positions 0 and 1 are the values showTab expects.
        tabs.addTab(tabs.newTab().setText("MY / PICK"));
        tabs.addTab(tabs.newTab().setText("FAN"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Any value other than 1, including 0 and the default -1, lands on the first tab.
        int landing = args == null ? -1 : args.getInt("landing", -1);
        // The first added tab is already selected, so selecting it would not fire the listener;
        // tab 1 goes through the listener, and tab 0 is shown directly.
        if (landing == 1) tabs.getTabAt(1).select();
        else showTab(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also after each result (4101, login, folder, album): results arrive before onResume.
        // The page is open: screens that close themselves while this flag is set may stay.
        PublicFunction.openingMyPage = false;
        // Reloads on every resume, so changes made on other screens appear when the user comes
        // back.
        load();
    }

    private void showTab(int position) {
        // The add-folder button shows only on one's own page and only on the first tab.
        addFolderButton.setVisibility(myPage && position == 0 ? View.VISIBLE : View.GONE);
        channelList.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // The same list swaps adapters, so each tab keeps its data across switches.
        list.setAdapter(position == 0 ? albumAdapter : fanVideoAdapter);
    }

    private void load() {
        // The two requests are not ordered; either response may arrive first.
        HttpRequest http = new HttpRequest(getContext());
        http.addParam("uno", LoginInfo.getInstance().uno);
        http.addParam("targetUno", targetUno);
        http.start("https://api.service.example/api/v1/mypage/myPickInfo", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                MyPickInfoResponse r = VGsonParser.parse(result, MyPickInfoResponse.class);
                // A null context means the fragment was detached before the response came back.
                if (r == null || getContext() == null) return;
                if (!VGsonParser.checkResult(r) || r.resultData == null) {
                    ToastUtil.showToast(getContext(), r.message);
                    return;
                }
                // Updates the fan state and profile before the album list.
                showProfile(r.resultData.profile, r.resultData.subscriptionYn);
                albums.clear();
                if (r.resultData.albums != null) albums.addAll(r.resultData.albums);
                // Picked albums are appended after own albums, so they come later in the list.
                if (r.resultData.pickAlbums != null) albums.addAll(r.resultData.pickAlbums);
                albumAdapter.notifyDataSetChanged();
            }
        });

        HttpRequest fanHttp = new HttpRequest(getContext());
        fanHttp.addParam("uno", LoginInfo.getInstance().uno);
        fanHttp.addParam("targetUno", targetUno);
        fanHttp.addParam("pageToken", "");
        fanHttp.start("https://api.service.example/api/v1/mypage/fanInfo", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                FanInfoResponse r = VGsonParser.parse(result, FanInfoResponse.class);
                // On failure the fan tab keeps its previous contents without a message.
                if (r == null || getContext() == null || !VGsonParser.checkResult(r) || r.resultData == null) return;
                fanVideos.clear();
                if (r.resultData.fanVideos != null) fanVideos.addAll(r.resultData.fanVideos);
                fanVideoAdapter.notifyDataSetChanged();
                channels.clear();
                if (r.resultData.recommendedChannels != null) channels.addAll(r.resultData.recommendedChannels);
                // A new adapter, so no row keeps the checked state of an earlier list.
                channelAdapter = new FanListAdapter(getContext(), channels);
                channelAdapter.setOnItemClickListener(channelClick);
                channelList.setAdapter(channelAdapter);
            }
        });
    }

    private void showProfile(Profile profile, String subscriptionYn) {
        // Only "Y", in any case, counts as a fan; null or anything else does not.
        fan = "Y".equalsIgnoreCase(subscriptionYn);
        fanButton.setText(fan ? "FAN \u2713" : "FAN +");
        // The fan button is updated even when there is no profile.
        if (profile == null) return;
        nameText.setText(CryptoUtils.decrypt(profile.name));
        fanCountText.setText(profile.subscriberCountDisplay + " " + getString(R.string.my_pick_fan));
        if (profile.thumbnails == null || profile.thumbnails.isEmpty()) {
            profileImage.setImageResource(R.drawable.default_profile_thumb_4);
            return;
        }
        // Only the first thumbnail is used.
        ImageRequest request = ImageRequest.fromUri(Uri.parse(profile.thumbnails.get(0).attachUrl));
        // Callbacks run on the UI thread, so the view can be set directly.
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap once this returns, so the view gets a copy.
                if (bitmap != null) profileImage.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Fans or un-fans publisherUno (fan/save or fan/delete). position -1 is the page's owner,
     * otherwise the row of the recommended channels.
     */
    private void toggleFan(String publisherUno, boolean isFan, final int position) {
        HttpRequest http = new HttpRequest(getContext());
        http.addParam("subscriberUno", LoginInfo.getInstance().uno);
        http.addParam("publisherUno", publisherUno);
        // The current state picks the call: a fan is removed, a non-fan is added.
        http.start(isFan ? "https://api.service.example/api/v1/fan/delete" : "https://api.service.example/api/v1/fan/save",
                HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        SaveFanResponse r = VGsonParser.parse(result, SaveFanResponse.class);
                        if (r == null || getContext() == null) return;
                        if (!VGsonParser.checkResult(r)) {
                            ToastUtil.showToast(getContext(), r.message);
                        } else if (position == -1) {
                            // Reloads the whole page so the fan count and button show the server's
                            // new state.
                            load();
                        } else {
                            // Only the changed row flips locally; the channel list is not
                            // refetched.
                            channelAdapter.toggleChecked(position);
                        }
                    }
                });
    }

    /** One row per album: name, count and its first videos; a tap opens the album. */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_page_album, parent, false);
            RecyclerView videos = (RecyclerView) row.findViewById(R.id.my_page_album_videos);
            // Set once per holder; each bind only swaps the nested adapter.
            videos.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Album album = albums.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.my_page_album_type)).setText(album.albumType);
            ((TextView) row.findViewById(R.id.my_page_album_name)).setText(album.albumName);
            ((TextView) row.findViewById(R.id.my_page_album_count)).setText(album.videoCountDisplay);
            // Shared by the row and its video thumbnails, so both open the same album.
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AlbumVideoListActivity.class);
                    intent.putExtra("albumId", album.albumId);
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
            };
            row.setOnClickListener(open);
            // A new adapter per bind; a null video list becomes empty, while the album's count is
            // still passed on.
            VideoPickerAdapter adapter = new VideoPickerAdapter(getContext(),
                    album.videos == null ? new ArrayList<Video>() : album.videos, album.videoCount);
            adapter.setOnItemClickListener(open);
            ((RecyclerView) row.findViewById(R.id.my_page_album_videos)).setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }
}
