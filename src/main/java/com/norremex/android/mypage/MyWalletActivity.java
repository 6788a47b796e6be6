/*
 * Shows the signed-in user's wallet statistics: lifetime totals, plus weekly counts with a trend
 * arrow and percentage for fans, views, comments and picks. onCreate binds the views with relogin
 * and immediately calls requestWalletInfo, which posts the user id. On a confirmed response it
 * stores the returned info in walletInfo, and bindWalletInfo copies it into the views. Failures
 * swap the content for the network-error layout, and its refresh button repeats the same request,
 * so the user can retry without leaving the screen.
 */
package com.norremex.android.mypage;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.TrendWalletInfo;
import com.norremex.android.parser.TrendWalletResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

public class MyWalletActivity extends BaseActivity {

    private final String tag = getClass().getSimpleName();

    private LinearLayout contentLayout;
    private ComponentNetworkErrLayout networkErrorLayout;
    /**
     * Created on the first request and reused for retries made from the error layout.
     */
    private LoadingDialog loadingDialog;

    /**
     * Last wallet info received. It is null until a confirmed response arrives, and bindWalletInfo
     * does nothing while it is null.
     */
    private TrendWalletInfo walletInfo;

    private LinearLayout totalRevenueArea;
    private LinearLayout totalViewArea;
    private LinearLayout totalCommentArea;
    private TextView totalRevenueText;
    private TextView totalViewText;
    private TextView totalCommentText;

    private RelativeLayout weekRevenueArea;
    private TextView revenueText;
    private RelativeLayout weekFanArea;
    private TextView fanText;
    private ImageView fanArrow;
    private TextView fanPoint;
    private RelativeLayout weekViewArea;
    private TextView viewText;
    private ImageView viewArrow;
    private TextView viewPoint;
    private RelativeLayout weekCommentArea;
    private TextView commentText;
    private ImageView commentArrow;
    private TextView commentPoint;
    private RelativeLayout weekPickArea;
    private TextView pickText;
    private ImageView pickArrow;
    private TextView pickPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wallet);

        relogin();

        requestWalletInfo();
    }

    private void relogin() {
        contentLayout = (LinearLayout) findViewById(R.id.my_page_wallet_content);
        networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.my_page_wallet_network_error_layout);

        totalRevenueArea = (LinearLayout) findViewById(R.id.wallet_total_revenue_area);
        totalViewArea = (LinearLayout) findViewById(R.id.wallet_total_view_area);
        totalCommentArea = (LinearLayout) findViewById(R.id.wallet_total_comment_area);
        totalRevenueText = (TextView) findViewById(R.id.wallet_total_revenue);
        totalViewText = (TextView) findViewById(R.id.wallet_total_view);
        totalCommentText = (TextView) findViewById(R.id.wallet_total_comment);

        weekRevenueArea = (RelativeLayout) findViewById(R.id.week_revenue_area);
        revenueText = (TextView) findViewById(R.id.list_text_revenue);
        weekFanArea = (RelativeLayout) findViewById(R.id.week_fan_area);
        fanText = (TextView) findViewById(R.id.list_text_fan);
        fanArrow = (ImageView) findViewById(R.id.list_arr_fan);
        fanPoint = (TextView) findViewById(R.id.list_point_fan);
        weekViewArea = (RelativeLayout) findViewById(R.id.week_view_area);
        viewText = (TextView) findViewById(R.id.list_text_views);
        viewArrow = (ImageView) findViewById(R.id.list_arr_views);
        viewPoint = (TextView) findViewById(R.id.list_point_views);
        weekCommentArea = (RelativeLayout) findViewById(R.id.week_comment_area);
        commentText = (TextView) findViewById(R.id.list_text_comments);
        commentArrow = (ImageView) findViewById(R.id.list_arr_comments);
        commentPoint = (TextView) findViewById(R.id.list_point_comments);
        weekPickArea = (RelativeLayout) findViewById(R.id.week_pick_area);
        pickText = (TextView) findViewById(R.id.list_text_picks);
        pickArrow = (ImageView) findViewById(R.id.list_arr_picks);
        pickPoint = (TextView) findViewById(R.id.list_point_picks);

        // Content is visible by default during the first load; the request callbacks are what flip
        // these two views.
        contentLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);

        // Refresh reruns the full request, including showing the loading dialog again.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWalletInfo();
            }
        });
    }

    /**
     * Copies walletInfo into the views; the display strings arrive already formatted in the
     * response and are only joined with localized labels here.
     */
    private void bindWalletInfo() {
        if (walletInfo != null) {
            totalRevenueText.setText(walletInfo.totalRevenueDisplay);
            totalViewText.setText(walletInfo.totalViewsDisplay);
            totalCommentText.setText(walletInfo.totalCommentsDisplay);

            // The revenue line is the unit label directly followed by the amount, then a space and
            // the prediction label.
            revenueText.setText(getString(R.string.my_wallet_revenue_unit) + walletInfo.revenueDisplay + " " + getString(R.string.my_wallet_revenue_predict));

            fanText.setText(walletInfo.fanCountDisplay + " " + getString(R.string.my_pick_fan));
            // Each weekly metric follows one three-way rule. Positive shows an up arrow and one
            // color with the raw value. Zero clears the arrow and uses a neutral color. Negative
            // shows a down arrow and another color with the sign removed, so -12 appears as 12%.
            if (walletInfo.fanPercent > 0) {
                fanArrow.setImageResource(R.drawable.img_arr_up);
                fanPoint.setTextColor(ContextCompat.getColor(this, R.color.color_ff6699));
                fanPoint.setText(String.valueOf(walletInfo.fanPercent) + "%");

            } else if (walletInfo.fanPercent == 0) {
                // Clearing the image removes an arrow left by an earlier bind, since the same
                // views are reused when the request is refreshed.
                fanArrow.setImageBitmap(null);
                fanPoint.setTextColor(ContextCompat.getColor(this, R.color.color_color06));
                fanPoint.setText(String.valueOf(walletInfo.fanPercent) + "%");

            } else if (walletInfo.fanPercent < 0){
                fanArrow.setImageResource(R.drawable.img_arr_down);
                fanPoint.setTextColor(ContextCompat.getColor(this, R.color.color_66aeff));
                // Multiplying by -1 turns the drop into its magnitude, leaving the down arrow to
                // carry the direction.
                fanPoint.setText(String.valueOf(walletInfo.fanPercent * (-1)) + "%");
            }

            // Views follow the same positive, zero and negative rule as fans.
            viewText.setText(walletInfo.viewCountDisplay + " " + getString(R.string.search_item_views));
            if (walletInfo.viewPercent > 0) {
                viewArrow.setImageResource(R.drawable.img_arr_up);
                viewPoint.setTextColor(ContextCompat.getColor(this, R.color.color_ff6699));
                viewPoint.setText(String.valueOf(walletInfo.viewPercent) + "%");

            } else if (walletInfo.viewPercent == 0) {
                viewArrow.setImageBitmap(null);
                viewPoint.setTextColor(ContextCompat.getColor(this, R.color.color_color06));
                viewPoint.setText(String.valueOf(walletInfo.viewPercent) + "%");

            } else if (walletInfo.viewPercent < 0) {
                viewArrow.setImageResource(R.drawable.img_arr_down);
                viewPoint.setTextColor(ContextCompat.getColor(this, R.color.color_66aeff));
                viewPoint.setText(String.valueOf(walletInfo.viewPercent * (-1)) + "%");
            }

            // Comments use the same rule with their own count label.
            commentText.setText(walletInfo.commentCountDisplay + " " + getString(R.string.my_wallet_comments));
            if (walletInfo.commentPercent > 0) {
                commentArrow.setImageResource(R.drawable.img_arr_up);
                commentPoint.setTextColor(ContextCompat.getColor(this, R.color.color_ff6699));
                commentPoint.setText(String.valueOf(walletInfo.commentPercent) + "%");

            } else if (walletInfo.commentPercent == 0) {
                commentArrow.setImageBitmap(null);
                commentPoint.setTextColor(ContextCompat.getColor(this, R.color.color_color06));
                commentPoint.setText(String.valueOf(walletInfo.commentPercent) + "%");

            } else if (walletInfo.commentPercent < 0) {
                commentArrow.setImageResource(R.drawable.img_arr_down);
                commentPoint.setTextColor(ContextCompat.getColor(this, R.color.color_66aeff));
                commentPoint.setText(String.valueOf(walletInfo.commentPercent * (-1)) + "%");
            }

            // Picks complete the four metrics with the same rule.
            pickText.setText(walletInfo.pickCountDisplay + " " + getString(R.string.search_item_pick));
            if (walletInfo.pickPercent > 0) {
                pickArrow.setImageResource(R.drawable.img_arr_up);
                pickPoint.setTextColor(ContextCompat.getColor(this, R.color.color_ff6699));
                pickPoint.setText(String.valueOf(walletInfo.pickPercent) + "%");

            } else if (walletInfo.pickPercent == 0) {
                pickArrow.setImageBitmap(null);
                pickPoint.setTextColor(ContextCompat.getColor(this, R.color.color_color06));
                pickPoint.setText(String.valueOf(walletInfo.pickPercent) + "%");

            } else if (walletInfo.pickPercent < 0) {
                pickArrow.setImageResource(R.drawable.img_arr_down);
                pickPoint.setTextColor(ContextCompat.getColor(this, R.color.color_66aeff));
                pickPoint.setText(String.valueOf(walletInfo.pickPercent * (-1)) + "%");
            }

        }
    }

    /**
     * Posts the user id to the wallet endpoint. Each call builds a new request but shares one
     * loading dialog, which both callbacks dismiss.
     */
    private void requestWalletInfo() {
        HttpRequest request = new HttpRequest(MyWalletActivity.this);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MyWalletActivity.this);
        }
        loadingDialog.show();

        request.addParam("uno", LoginInfo.getInstance().uno);

        request.start("https://api.videoapp.example/api/v1/trendWallet", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                TrendWalletResponse data = VGsonParser.parse(response, TrendWalletResponse.class);
                // A null parse result skips both branches, so content and error layout keep
                // whatever visibility they had.
                if (data != null) {
                    if (VGsonParser.checkResult(data)) {
                        CommonUtils.logDebug(tag, "트렌드 월렛 조회 성공");
                        // walletInfo must be stored before binding, because bindWalletInfo reads
                        // the field rather than taking a parameter.
                        walletInfo = data.resultData.trendWalletInfo;
                        bindWalletInfo();

                        contentLayout.setVisibility(View.VISIBLE);
                        networkErrorLayout.setVisibility(View.GONE);

                    } else {
                        CommonUtils.logDebug(tag, "트렌드 월렛 조회 실패 : " + data.message + (data.code));
                        // A server-side failure shows the message with its code appended, then
                        // falls back to the error layout so the user can retry.
                        ToastUtil.showToast(MyWalletActivity.this, data.message + (data.code));

                        contentLayout.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Dismissed whether or not parsing succeeded.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                CommonUtils.logDebug(tag, "트렌드 월렛 정보 조회 실패 : " + error);
                // Transport errors show no toast; only the error layout informs the user.
                contentLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);

                super.onError(error);
            }
        });
    }
}
