/*
 * Presents a dimmed share sheet for one video and, after a tap, fetches a short link before
 * sharing through the chosen target. onCreate reads the video id and share text from the intent
 * extras. relogin then binds the views, builds the full list of six targets, creates the
 * per-service helpers and drops targets ruled out by language or installed apps, and
 * populateShareButtons places the rest into slots. A slot tap records selectedType and calls
 * requestShortUrl, whose success callback stores the link and calls performSelectedShare.
 */
package com.norremex.android.vplayer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.ShortUrlResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.social.BaseUiListener;
import com.norremex.android.social.FacebookManager;
import com.norremex.android.social.GoogleManager;
import com.norremex.android.social.QqManager;
import com.norremex.android.social.ShareContent;
import com.norremex.android.social.TwitterManager;
import com.norremex.android.social.WechatManager;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;
import com.facebook.login.LoginResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class VideoShareActivity extends BaseActivity implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();
	/**
	 * Sent as the videoId parameter of the short-URL request; onCreate replaces it with the extra,
	 * which reads as 0 when the key is absent.
	 */
	private long videoId = -1;
	private ImageView closeButton;
    private LoadingDialog loadingDialog;
    /**
     * Targets still offered after the filtering in relogin; the list order decides which slot each
     * target takes.
     */
    private ArrayList<ShareItem> shareItems;

	private RelativeLayout shareBackground;
	private LinearLayout sharePanel;
    private LinearLayout shareRow1;
    private LinearLayout shareRow2;
	/**
	 * Six fixed containers, one per possible target, filled by index in populateShareButtons; six
	 * is also the size of the full target list.
	 */
	private RelativeLayout[] shareSlots = new RelativeLayout[6];
	/**
	 * Set by a slot tap and read only when the short-URL response arrives, so the share uses
	 * whichever slot was tapped last.
	 */
	private ShareType selectedType;

	/**
	 * Holds the title, summary and image from the extras and the short URL from the server; each
	 * service helper receives this same object.
	 */
	private ShareContent shareContent = new ShareContent();
	private FacebookManager facebookHelper = null;
	private WechatManager wechatHelper = null;
    private QqManager qqHelper = null;
    private TwitterManager twitterHelper = null;
    private GoogleManager webShareHelper = null;

	public static final String KEY_TITLE = "title";
	public static final String KEY_PIC_URL = "pic_url";
	public static final String KEY_EXPLANATION = "explanation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// The window attributes are edited in place, and FLAG_DIM_BEHIND darkens the area behind
		// the sheet by the 0.4 amount.
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to share, so the sheet closes at once; the return keeps
		// relogin from running.
		if (bundle == null) {
			finish();
			return;
		}
		videoId = bundle.getLong("video_id");
		shareContent.title = bundle.getString(KEY_TITLE, "");
		shareContent.summary = bundle.getString(KEY_EXPLANATION, "");
		// When an extra is missing, the title and summary fall back to empty strings and the image
		// URL to a fixed default.
		shareContent.imageUrl = bundle.getString(KEY_PIC_URL, "http://~");
		relogin();
	}

	/**
	 * Does all view and helper setup, so it must run after setContentView: every findViewById here
	 * reads that layout.
	 */
	private void relogin() {
		shareBackground = (RelativeLayout) findViewById(R.id.share_bg);
		sharePanel = (LinearLayout) findViewById(R.id.share_panel);
        shareRow1 = (LinearLayout) findViewById(R.id.share_row1);
        shareRow2 = (LinearLayout) findViewById(R.id.share_row2);
		shareSlots[0] = (RelativeLayout) findViewById(R.id.share_slot1);
		shareSlots[1] = (RelativeLayout) findViewById(R.id.share_slot2);
		shareSlots[2] = (RelativeLayout) findViewById(R.id.share_slot3);
		shareSlots[3] = (RelativeLayout) findViewById(R.id.share_slot4);
		shareSlots[4] = (RelativeLayout) findViewById(R.id.share_slot5);
		shareSlots[5] = (RelativeLayout) findViewById(R.id.share_slot6);
		closeButton = (ImageView) findViewById(R.id.share_close_btn);

        // Built in the fixed order copy, Facebook, Twitter, WeChat, QQ, more. The tmpShare
        // references are kept so that items can be removed by identity below.
        shareItems = new ArrayList<ShareItem>();
        ShareItem tmpShare1 = new ShareItem();
        tmpShare1.iconRes = R.drawable.ico_share_copy;
        tmpShare1.label = getString(R.string.share_copy);
        tmpShare1.type = ShareType.COPY;
        ShareItem tmpShare2 = new ShareItem();
        tmpShare2.iconRes = R.drawable.ico_share_sns1;
        tmpShare2.label = getString(R.string.share_facebook);
        tmpShare2.type = ShareType.FACEBOOK;
        ShareItem tmpShare3 = new ShareItem();
        tmpShare3.iconRes = R.drawable.ico_share_sns2;
        tmpShare3.label = getString(R.string.share_twitter);
        tmpShare3.type = ShareType.TWITTER;
        ShareItem tmpShare4 = new ShareItem();
        tmpShare4.iconRes = R.drawable.ico_share_sns4;
        tmpShare4.label = getString(R.string.share_wechat);
        tmpShare4.type = ShareType.WECHAT;
        ShareItem tmpShare5 = new ShareItem();
        tmpShare5.iconRes = R.drawable.ico_share_sns5;
        tmpShare5.label = getString(R.string.share_qq);
        tmpShare5.type = ShareType.QQ;
        ShareItem tmpShare6 = new ShareItem();
        tmpShare6.iconRes = R.drawable.ico_share_more;
        tmpShare6.label = getString(R.string.share_more);
        tmpShare6.type = ShareType.MORE;

        shareItems.add(tmpShare1);
        shareItems.add(tmpShare2);
        shareItems.add(tmpShare3);
        shareItems.add(tmpShare4);
        shareItems.add(tmpShare5);
        shareItems.add(tmpShare6);

        facebookHelper = new FacebookManager(this, new FacebookManager.FacebookListener() {
            // FacebookLogin Listener===================================
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
            }

            @Override
            public void onLoginFailed() {
            }


            // FacebookShare Listener===================================
            @Override
            public void onShareSuccess() {
                CommonUtils.logDebug(tag, "Facebook 공유 성공");
            }

            @Override
            public void onShareFailed() {
                CommonUtils.logDebug(tag, "Facebook 공유 실패");
            }

        });

        wechatHelper = new WechatManager(this, new WechatManager.WechatListener() {
            // Wechat Auth Listener===================================
            @Override
            public void onAuthResult() {
            }

            @Override
            public void onNotInstalled() {
                CommonUtils.logDebug(tag, "wechat 설치 안되어있음");
            }

        });

        // The first listener handles QQ login and does nothing with its result; the second
        // receives share outcomes and only logs them.
        qqHelper = new QqManager(this, new BaseUiListener() {
            // QqLogin Listener===================================
            @Override
            protected void handleResult(JSONObject response) {
            }

        }, new IUiListener() {
            // QqShare Listener==================================
            // 공유 결과를 넘겨주는 리스너
            @Override
            public void onComplete(Object result) {
                CommonUtils.logDebug(tag, "qq 공유 성공");
            }

            @Override
            public void onError(UiError uiError) {
                CommonUtils.logDebug(tag, "qq 공유 실패");
            }

            @Override
            public void onCancel() {
                CommonUtils.logDebug(tag, "qq 공유 취소");
            }
        });

        twitterHelper = new TwitterManager(this, new TwitterManager.TwitterListener() {
            @Override
            public void onShareSuccess() {
            }

            @Override
            public void onShareFailed() {
            }
        });

        webShareHelper = new GoogleManager(this, null);

        // Two separate language checks each drop Facebook and Twitter: this one uses the app's
        // locale string, the later one the device locale. Removing an item that is already gone
        // does nothing, so both checks may match.
        String language = CommonUtils.getLocaleString();
        if (language.equalsIgnoreCase(CommonUtils.Language.INITIAL.ZH)) {
            shareItems.remove(tmpShare2);
            shareItems.remove(tmpShare3);
        }

        // The panel gets this listener even though onClick has no case for it. Being clickable, it
        // takes taps inside the sheet so they do not reach the background, which would close the
        // sheet.
        shareBackground.setOnClickListener(this);
		sharePanel.setOnClickListener(this);
		closeButton.setOnClickListener(this);


		// For example, a device without WeChat and not in Chinese keeps copy, Facebook, Twitter,
		// QQ and more, five items.
		if (!wechatHelper.isWechatInstalled()) {
			shareItems.remove(tmpShare4);
		}

		// 기기 언어가 중국어이면 페이스북과 트위터를 리스트에서 제외
		if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			shareItems.remove(tmpShare2);
			shareItems.remove(tmpShare3);
		}

        // Must follow all removals, because slot positions are assigned from the final list.
        populateShareButtons();
	}

	private void populateShareButtons() {
        // Row 2 is needed only beyond three items. A Chinese-language device with WeChat keeps
        // copy, WeChat, QQ and more, so row 2 shows with its last two slots empty; if WeChat is
        // also missing, three items fit row 1 and row 2 is hidden.
        if (shareItems.size() > 3) {
            shareRow2.setVisibility(View.VISIBLE);
        } else {
            shareRow2.setVisibility(View.GONE);
        }

        for (int i = 0; i < shareItems.size(); i++) {
            final ShareItem item = shareItems.get(i);
            LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.share_btn, null);
            ImageView iconView = (ImageView) itemLayout.findViewById(R.id.share_btn_img);
            TextView labelView = (TextView) itemLayout.findViewById(R.id.share_btn_txt);
            iconView.setImageResource(item.iconRes);
            labelView.setText(item.label);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            shareSlots[i].addView(itemLayout, layoutParams);

            // The listener goes on the slot container, so a tap anywhere in the slot counts; item
            // is final, so each listener keeps its own target.
            shareSlots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedType = item.type;
                    // The share itself happens only after the short URL returns, inside the
                    // request's success callback.
                    requestShortUrl();
                    // Analytics action names: QQ keeps its upper-case name, giving share_QQ, and
                    // the others are lower-cased, such as share_facebook. Copy also gets URL
                    // appended, giving share_copyURL.
                    String action;
                    if (item.type.name().equals("QQ")) {
                        action = "share_" + item.type.name();
                    } else {
                        action = "share_" + item.type.name().toLowerCase();
                    }
                    if (item.type.name().equalsIgnoreCase(("copy"))) {
                        action = action + "URL";
                    }
                    AnalyticsTracker.getInstance().sendEvent(getApplication(), "detail", "button_press", action);
                }
            });
        }
	}

    /**
     * Runs only after shareContent.url has been set from the server response. Every branch closes
     * the sheet except QQ when the QQ app is missing.
     */
    private void performSelectedShare() {
        switch (selectedType) {
            case COPY:
                copyToClipboard(shareContent.url);
                finish();
                break;
            case FACEBOOK:
                facebookHelper.share(shareContent);
                finish();
                break;
            case TWITTER:
                twitterHelper.share(shareContent);
                finish();
                break;
            case WECHAT:
                wechatHelper.share(shareContent);
                finish();
                break;
            case QQ:
                // If the QQ app is missing, a market details intent for its package opens and the
                // sheet stays open. If no activity can take that intent, the exception path falls
                // back to QQ login.
                if (qqHelper.isQqInstalled(this)) {
                    qqHelper.share(shareContent);
                    finish();
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.tencent.mobileqq"));
                        this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qqHelper.login();
                    }
                }
                break;
            case MORE:
                shareViaIntent(shareContent.url);
                finish();
                break;
        }
    }

	/**
	 * Puts the URL on the clipboard as plain text, also using it as the clip's label, then
	 * confirms with a toast.
	 */
	private void copyToClipboard(String url) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(url, url);
		clipboard.setPrimaryClip(clip);
		ToastUtil.showToast(this, getString(R.string.share_link_copied));
	}

	/**
	 * Offers the URL as plain text to apps that accept ACTION_SEND, through a system chooser
	 * titled with the share menu string.
	 */
	private void shareViaIntent(String url) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.video_detail_menu_share)));
	}

	/**
	 * Gives the WeChat helper a chance to handle an auth result each time the activity returns to
	 * the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		wechatHelper.onAuthCallback();
	}

	/**
	 * Every result is passed to all three helpers, whatever its request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookHelper.onActivityResult(requestCode, resultCode, data);
		twitterHelper.onActivityResult(requestCode, resultCode, data);
        qqHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the background and the close button dismiss the sheet; taps on the panel fall through
	 * with no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_bg:
			finish();
			break;
		case R.id.share_close_btn:
			finish();
			break;
		}

	}

    /**
     * POSTs the video id and shows a loading dialog until either callback dismisses it; the dialog
     * is created once and reused across taps.
     */
    private void requestShortUrl() {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addParam("videoId", String.valueOf(videoId));
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(VideoShareActivity.this);
        loadingDialog.show();
        httpRequest.start("https://api.videoapp.example/api/v1/shortUrl", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A response that cannot be parsed only closes the dialog: nothing is shared and
                // no message is shown.
                ShortUrlResponse urlResponse = VGsonParser.parse(response, ShortUrlResponse.class);
                if (urlResponse != null) {
                    // A result the checker rejects shows the server's message and leaves the sheet
                    // open, so another target can be tried.
                    if (VGsonParser.checkResult(urlResponse)) {
                        shareContent.url = urlResponse.resultData.url;
                        performSelectedShare();
                    } else {
                        ToastUtil.showToast(VideoShareActivity.this, urlResponse.message);
                    }
                }
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            // On failure the dialog closes and the error text is shown; the sheet stays open.
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ToastUtil.showToast(VideoShareActivity.this, errorMsg);
            }
        });
    }

    /**
     * Every exit, including the early one in onCreate, uses no enter animation and slides this
     * sheet down.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_down);
    }


    /**
     * The constant names feed the analytics action strings, so renaming one changes the reported
     * events.
     */
    private enum ShareType {
        COPY,
        FACEBOOK,
        TWITTER,
        WECHAT,
        QQ,
        MORE
    }

    private class ShareItem {
        int iconRes;
        String label;
        ShareType type;
    }
}
