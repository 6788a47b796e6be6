/*
 * Runs the settings screen. onCreate binds every view, adds shadows and calls relogin. relogin
 * restores the three switches from AppConfig and attaches all listeners. onResume refreshes the
 * login label, the pin row and the alarm badge each time the screen returns. Switch changes are
 * saved to AppConfig and, while logged in, sent to the server as push flags. Row taps go through
 * one onClick, which mostly checks the network and then the login before opening another screen or
 * a web page. Logout builds its server requests first and only then clears the local session.
 * Shared state lives in the LoginInfo and AppConfig singletons and in the reused loadingDialog and
 * intent fields.
 */
package com.norremex.android.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.AppConfig;
import com.norremex.android.AuthAgreeActivity;
import com.norremex.android.BaseActivity;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainHomeFragment;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginActivity;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.NotificationCountResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.settings.account.PinManagementActivity;
import com.norremex.android.settings.account.PinSettingActivity;
import com.norremex.android.settings.alarm.AlarmActivity;
import com.norremex.android.settings.recentvideo.RecentVideoActivity;
import com.norremex.android.settings.report.ReportProblemActivity;
import com.norremex.android.settings.subscriptions.SubscriptionsActivity;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the click listener for every settings row, so one onClick dispatches them by view id.
 * The title area's menu button and the three switches get their own anonymous listeners inside
 * relogin.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE = 100;

    private Switch notificationSwitch;
    private Switch marketingSwitch;
    private Switch uploadSwitch;

    private TextView loginText;
    private TextView versionText;

    /**
     * Login state read once in relogin. onResume, the switch listeners and onClick ask LoginInfo
     * directly each time, so later state changes reach them even though this field is never
     * refreshed.
     */
    private boolean loggedIn;

    private ComponentTitleArea titleArea;

    private LinearLayout accountLayout;
    private LinearLayout subscriptionsLayout;
    private LinearLayout recentLayout;
    private LinearLayout reportLayout;
    private LinearLayout helpCenterLayout;
    private LinearLayout teamLayout;
    private LinearLayout policyLayout;
    private LinearLayout productLayout;
    private LinearLayout cartLayout;
    private LinearLayout receivershipLayout;
    private LinearLayout operationPolicyLayout;
    private LinearLayout openSourceLicenseLayout;
    private LinearLayout shopTermLayout;
    private LinearLayout logoutLayout;
    private LinearLayout authLayout;
    private LinearLayout pinLayout;

    private RelativeLayout notificationArea;
    private RelativeLayout marketingNotificationArea;
    private RelativeLayout uploadLayout;

    /**
     * Tag passed to every CommonUtils.logDebug call here, including the logs inside the network
     * callbacks.
     */
    private final String logTag = "SettingActivity";

    /**
     * Shared by every navigation branch. Each branch assigns a new Intent before startActivity, so
     * extras such as "state" or "account" from an earlier tap never carry over.
     */
    Intent intent = null;
    /**
     * Created by whichever of requestLogout or requestNotificationCount runs first, then reused by
     * both. Each callback dismisses it on success and on error, so the screen is not left with a
     * spinner after a failed call.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below; otherwise every lookup
        // returns null and relogin would fail when it attaches listeners.
        setContentView(R.layout.activity_settings);

        notificationSwitch = (Switch) findViewById(R.id.notification_switch);
        marketingSwitch = (Switch) findViewById(R.id.marketing_notification_switch);
        uploadSwitch = (Switch) findViewById(R.id.upload_switch);

        loginText = (TextView) findViewById(R.id.settings_login_text);

        titleArea = (ComponentTitleArea) findViewById(R.id.menu_settings_title_area);
        // Clears the title area's background so the screen behind it shows through.
        titleArea.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                android.R.color.transparent));
        accountLayout = (LinearLayout) findViewById(R.id.settings_account_layout);
        subscriptionsLayout = (LinearLayout) findViewById(R.id.settings_subscriptions_layout);
        recentLayout = (LinearLayout) findViewById(R.id.settings_recent_layout);
        reportLayout = (LinearLayout) findViewById(R.id.settings_report_layout);
        helpCenterLayout = (LinearLayout) findViewById(R.id.settings_helpcenter_layout);
        teamLayout = (LinearLayout) findViewById(R.id.settings_team_layout);
        policyLayout = (LinearLayout) findViewById(R.id.settings_policy_layout);
        productLayout = (LinearLayout) findViewById(R.id.settings_product_layout);
        cartLayout = (LinearLayout) findViewById(R.id.settings_cart_layout);
        logoutLayout = (LinearLayout) findViewById(R.id.settings_logout_layout);
        receivershipLayout = (LinearLayout) findViewById(R.id.settings_receivership_layout);

        notificationArea = (RelativeLayout) findViewById(R.id.settings_notification_area);
        marketingNotificationArea = (RelativeLayout) findViewById(R.id.settings_marketing_notification_area);
        uploadLayout = (RelativeLayout) findViewById(R.id.settings_upload_layout);

        operationPolicyLayout = (LinearLayout) findViewById(R.id.settings_operation_policy_layout);
        openSourceLicenseLayout = (LinearLayout) findViewById(R.id.settings_opensource_license_layout);
        shopTermLayout = (LinearLayout) findViewById(R.id.settings_shop_term_layout);

        versionText = (TextView) findViewById(R.id.settings_version);

        authLayout = (LinearLayout)findViewById(R.id.settings_auth_layout);

        // The pin row is bound and given a click listener, but it is the one row left out of the
        // shadow calls below. Its visibility is decided in onResume rather than here.
        pinLayout = (LinearLayout) findViewById(R.id.settings_pin_layout);

        // Must come after every view is bound, because relogin sets switch states and attaches
        // listeners to all of these fields.
        relogin();

        // Each clickable row and the three switch areas get the same shadow treatment from
        // PublicFunction.
        PublicFunction.applyShadow(accountLayout);
        PublicFunction.applyShadow(subscriptionsLayout);
        PublicFunction.applyShadow(recentLayout);
        PublicFunction.applyShadow(reportLayout);
        PublicFunction.applyShadow(helpCenterLayout);
        PublicFunction.applyShadow(teamLayout);
        PublicFunction.applyShadow(policyLayout);
        PublicFunction.applyShadow(productLayout);
        PublicFunction.applyShadow(cartLayout);
        PublicFunction.applyShadow(logoutLayout);
        PublicFunction.applyShadow(receivershipLayout);
        PublicFunction.applyShadow(notificationArea);
        PublicFunction.applyShadow(marketingNotificationArea);
        PublicFunction.applyShadow(uploadLayout);

        PublicFunction.applyShadow(operationPolicyLayout);
        PublicFunction.applyShadow(openSourceLicenseLayout);
        PublicFunction.applyShadow(shopTermLayout);
        PublicFunction.applyShadow(authLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged in: the bottom row reads as a logout action and the alarm badge count is fetched
        // from the server. Logged out: the row invites login and the badge resets.
        if (LoginInfo.getInstance().isLoggedIn()) {
            loginText.setText(getString(R.string.settings_logout_title));
            // Runs on every resume while logged in, so returning from any child screen shows the
            // loading dialog again until the count arrives or fails.
            requestNotificationCount();
        } else {
            loginText.setText(getString(R.string.alert_login));
            // Passed as the string "0", the same form the server count takes in
            // requestNotificationCount.
            titleArea.setAlarmCount("0");
        }

        // The pin row only exists for logged-in users. Because of this, the pin case in onClick
        // does not check login itself.
        if (LoginInfo.getInstance().isLoggedIn())
            pinLayout.setVisibility(View.VISIBLE);
        else
            pinLayout.setVisibility(View.GONE);

        // When the shared openingMyPage flag is set, this screen closes straight after resuming.
        // The label and visibility updates above still run first.
        if (PublicFunction.openingMyPage) finish();
    }

    private void relogin() {

        // Only this snapshot is taken here. The listeners below re-read LoginInfo when they fire,
        // so a login that happens after onCreate still takes effect.
        loggedIn = LoginInfo.getInstance().isLoggedIn();

        // The stored values are applied before any listener is attached. Restoring them therefore
        // sends no push request and shows no marketing dialog. Moving these lines below the
        // listeners would fire both on every launch.
        notificationSwitch.setChecked(AppConfig.getInstance().isPushOn());
        marketingSwitch.setChecked(AppConfig.getInstance().isMarketingPushOn());
        uploadSwitch.setChecked(AppConfig.getInstance().isWifiOnly());

        // Saves the new value to AppConfig before calling requestPushOn3, because that request
        // reads both flags back from AppConfig when it is built. Logged-out users only get the
        // local change.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChaked) {
                AppConfig.getInstance().setPushOn(isChaked);
                if (LoginInfo.getInstance().isLoggedIn()) {
                    requestPushOn3();
                }
            }
        });

        // Same save-then-sync order as the notification switch. The confirmation dialog is shown
        // whether or not the user is logged in, so it appears even when nothing is sent to the
        // server.
        marketingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChaked) {
                AppConfig.getInstance().setMarketingPushOn(isChaked);
                if (LoginInfo.getInstance().isLoggedIn()) {
                    requestPushOn3();
                }

                String message;
                // A new formatter is made per change. The pattern gives a four-digit year, a
                // two-digit month and a two-digit day joined by hyphens, and that text fills the
                // placeholder in the chosen message resource.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // The state just switched to picks the message: checked uses the receive text,
                // unchecked uses the don't-receive text. Both messages include today's date.
                if (isChaked){
                    message = String.format(getResources().getString(R.string.popup_message_push_marketing_receive), sdf.format(new Date()));
                } else {
                    message = String.format(getResources().getString(R.string.popup_message_push_marketing_dont_receive), sdf.format(new Date()));
                }

                DialogHelper.showAlert(SettingsActivity.this, getString(R.string.popup_title_push), message, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // The upload preference is stored only in AppConfig; no server request is made for it.
        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChaked) {
                AppConfig.getInstance().setWifiOnly(isChaked);
            }
        });

        // The title area's menu button checks the network before the login. Offline, it shows an
        // alert with empty title and button text and no listener, so no navigation happens.
        titleArea.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);

                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);

                } else {
                    if (LoginInfo.getInstance().isLoggedIn()) {
                        intent = new Intent(SettingsActivity.this, AlarmActivity.class);
                        startActivity(intent);

                        // The analytics page-view event is only sent on the logged-in path. Being
                        // redirected to login records nothing.
                        AnalyticsTracker.getInstance().sendEvent(getApplication(), "setting", "page_view", "setting_alarm");
                    } else {
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // The version label is the resource prefix followed directly by a version literal, with no
        // separator added.
        versionText.setText(getString(R.string.settings_version_info) + "1.2.0");

        // Every row routes to this activity's onClick. The view ids checked in its switch must
        // match these bound layouts, or the tap is ignored.
        accountLayout.setOnClickListener(this);
        subscriptionsLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        receivershipLayout.setOnClickListener(this);
        notificationArea.setOnClickListener(this);
        marketingNotificationArea.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);

        operationPolicyLayout.setOnClickListener(this);
        openSourceLicenseLayout.setOnClickListener(this);
        shopTermLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);

        pinLayout.setOnClickListener(this);
        // Raises the title area above its siblings, so its menu button stays visible and tappable
        // over the rest of the layout.
        titleArea.bringToFront();
    }

    /**
     * Sends both push flags in one request, mapping each AppConfig boolean to "Y" or "N". For
     * example, turning marketing on while notifications are off sends notificationYn=N and
     * marketingYn=Y. The uno and token are read at build time.
     */
    private void requestPushOn3() {
        HttpRequest request = new HttpRequest(SettingsActivity.this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("tokenId", AppConfig.getInstance().getGcmPushId());

        if ( AppConfig.getInstance().isPushOn() )
        {
            request.addParam("notificationYn", "Y");
            CommonUtils.logDebug(logTag, "notification : Y");
        }
        else
        {
            request.addParam("notificationYn", "N");
            CommonUtils.logDebug(logTag, "notification : N");
        }

        if ( AppConfig.getInstance().isMarketingPushOn() )
        {
            request.addParam("marketingYn", "Y");
            CommonUtils.logDebug(logTag, "marketingYn : Y");
        }
        else
        {
            request.addParam("marketingYn", "N");
            CommonUtils.logDebug(logTag, "marketingYn : N");
        }

        // A response that cannot be parsed, or parses to null, is skipped without a log. The super
        // handler is always called last, on both success and error paths.
        request.start("https://api.service.example/api/v1/push/on", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String value) {
                BaseResponse response = VGsonParser.parse(value, BaseResponse.class);
                if (response != null) {
                    if (VGsonParser.checkResult(response)) {
                        CommonUtils.logDebug(logTag, "\ud478\uc2dc on \uc131\uacf5");
                    } else {
                        CommonUtils.logDebug(logTag, response.message + response.code);
                    }
                }
                super.onSuccess(value);
            }

            @Override
            public void onError(String value) {
                CommonUtils.logDebug(logTag, "requestPushOn() Failed : " + value);
                super.onError(value);
            }
        });
    }

    /**
     * Only the token and uno are sent, with no flags. In the shown code it is called only from the
     * logout case, ahead of requestLogout.
     */
    private void requestPushOff3() {
        HttpRequest request = new HttpRequest(SettingsActivity.this);
        request.addParam("tokenId", AppConfig.getInstance().getGcmPushId());
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.start("https://api.service.example/api/v1/push/off", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String value) {
                BaseResponse response = VGsonParser.parse(value, BaseResponse.class);
                if (response != null) {
                    if (VGsonParser.checkResult(response)) {
                        CommonUtils.logDebug(logTag, "\ud478\uc2dc off \uc131\uacf5");
                    } else {
                        CommonUtils.logDebug(logTag, response.message + response.code);
                    }
                }
                super.onSuccess(value);
            }

            @Override
            public void onError(String value) {
                CommonUtils.logDebug(logTag, "requestPushOff() Failed : " + value);
                super.onError(value);
            }
        });
    }

    /**
     * Shows the shared loading dialog while the server logout runs. The caller clears the local
     * session right after this returns, without waiting for the reply.
     */
    private void requestLogout() {

        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        // Lazy creation means a single dialog instance is reused across calls, instead of one
        // being stacked per request.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        request.start("https://api.service.example/api/v1/auth/logout", HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String value) {
                        BaseResponse response = VGsonParser.parse(value, BaseResponse.class);
                        if (response != null) {
                            if (VGsonParser.checkResult(response)) {
                                CommonUtils.logDebug(logTag, "\ub85c\uadf8\uc544\uc6c3 \uc131\uacf5");
                            } else {
                                CommonUtils.logDebug(logTag, response.message + response.code);

                            }
                        }
                        // The dialog is dismissed whatever the parsed result was, including a null
                        // parse or a failed result check.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        super.onSuccess(value);
                    }

                    @Override
                    public void onError(String value) {
                        CommonUtils.logDebug(logTag, "\ub85c\uadf8\uc544\uc6c3 \uc2e4\ud328 : " + value);
                        if ( loadingDialog != null ) {
                            loadingDialog.dismiss();
                        }
                        super.onError(value);
                    }
                });
    }

    /**
     * Fetches the unread notification count for the title badge. It is called from onResume only
     * when logged in, because it reads uno from LoginInfo.
     */
    private void requestNotificationCount() {

        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        request.start("https://api.service.example/api/v1/log/notificationCount",
                HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String value) {
                        NotificationCountResponse response = VGsonParser.parse(value,
                                NotificationCountResponse.class);
                        if (response != null) {
                            if (VGsonParser.checkResult(response)) {
                                CommonUtils.logDebug(logTag, "requestNotiCount() \uc131\uacf5 : "
                                        + response.resultData.notificationCount);
                                // The badge changes only when the result check passes. If the
                                // parse fails or the result is not accepted, the badge keeps its
                                // earlier value.
                                titleArea.setAlarmCount(response.resultData.notificationCount);
                            }
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        super.onSuccess(value);
                    }

                    @Override
                    public void onError(String value) {
                        CommonUtils.logDebug(logTag, "requestNotiCount() \uc2e4\ud328");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        super.onError(value);
                    }
                });
    }

    /**
     * Handles every row tap by view id. Most branches check the network first, then the login, and
     * send logged-out users to LoginActivity. Ids not listed in the switch are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_account_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    if (LoginInfo.getInstance().isLoggedIn()) {
                        // pinYn is compared without regard to case. "Y" opens the pin check, "N"
                        // opens pin setup with account set to true, and any other value does
                        // nothing.
                        if(LoginInfo.getInstance().pinYn.equalsIgnoreCase("Y")){
                            intent = new Intent(SettingsActivity.this, PinSettingActivity.class);
                            intent.putExtra("state", "pinchk");
                            startActivity(intent);
                            CommonUtils.logDebug(logTag, "PinSettingActivity");
                        }
                        else if(LoginInfo.getInstance().pinYn.equalsIgnoreCase("N")){
                            intent = new Intent(SettingsActivity.this, PinSettingActivity.class);
                            intent.putExtra("state", "pinsetting");
                            intent.putExtra("account", true);
                            startActivity(intent);
                            CommonUtils.logDebug(logTag, "test1234 : PinSettingActivity click ");
                        }



                    } else {
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            // No login check is needed here, because onResume hides this row when logged out. "Y"
            // opens pin management, "N" opens setup with account set to false, and other values do
            // nothing.
            case R.id.settings_pin_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    if(LoginInfo.getInstance().pinYn.equalsIgnoreCase("Y")){
                        intent = new Intent(SettingsActivity.this, PinManagementActivity.class);
                        startActivity(intent);
                        CommonUtils.logDebug(logTag, "PinManagementActivity click ");
                    }
                    else if(LoginInfo.getInstance().pinYn.equalsIgnoreCase("N")){
                        intent = new Intent(SettingsActivity.this, PinSettingActivity.class);
                        intent.putExtra("state", "pinsetting");
                        intent.putExtra("account", false);
                        startActivity(intent);
                        CommonUtils.logDebug(logTag, "PinSettingActivity click ");
                    }
                }
                break;
            // This case and the product, cart, subscriptions, recent and report cases share one
            // pattern: offline shows the network alert, logged out goes to LoginActivity,
            // otherwise the target opens.
            case R.id.settings_receivership_layout:
                if(!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)){
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                }else{
                    if (LoginInfo.getInstance().isLoggedIn()) {
                        intent = new Intent(SettingsActivity.this, ReceivershipActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_product_layout:
                if(!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)){
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                }else{
                    if(LoginInfo.getInstance().isLoggedIn()){
                        // The product web pages get the user's uno and the locale string as
                        // request parameters. The help and policy pages further down get only the
                        // language.
                        HashMap<String, String> parameter = new HashMap<>();
                        parameter.put("uno", LoginInfo.getInstance().uno);
                        parameter.put("language", CommonUtils.getLocaleString());
                        PublicFunction.openProductWebPage(SettingsActivity.this, "https://api.service.example/web/shop/orderList",
                                getString(R.string.settings_my_order_title), parameter);
                    } else{
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_cart_layout:
                if(!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)){
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                }else{
                    if(LoginInfo.getInstance().isLoggedIn()){
                        HashMap<String, String> parameter = new HashMap<>();
                        parameter.put("uno", LoginInfo.getInstance().uno);
                        parameter.put("language", CommonUtils.getLocaleString());
                        PublicFunction.openProductWebPage(SettingsActivity.this, "https://api.service.example/web/shop/cartInfo",
                                getString(R.string.settings_cart_title), parameter);
                    }else{
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_subscriptions_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    if (LoginInfo.getInstance().isLoggedIn()) {
                        intent = new Intent(SettingsActivity.this, SubscriptionsActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_recent_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    if (LoginInfo.getInstance().isLoggedIn()) {
                        intent = new Intent(SettingsActivity.this, RecentVideoActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_report_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    if (LoginInfo.getInstance().isLoggedIn()) {
                        intent = new Intent(SettingsActivity.this, ReportProblemActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.settings_helpcenter_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    // This call differs from the other web page calls only in its first boolean
                    // argument, which is true here and false for the terms and policy pages.
                    HashMap<String, String> parameter = new HashMap<>();
                    parameter.put("language", CommonUtils.getLocaleString());
                    PublicFunction.openWebPage(SettingsActivity.this, "https://api.service.example/web/faq/faqCategoryList",
                            getString(R.string.settings_helpcenter_title), parameter, HttpRequest.RequestMethod.SEND_GET, true, false);
                }
                break;
            case R.id.settings_team_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    HashMap<String, String> parameter = new HashMap<>();
                    parameter.put("language", CommonUtils.getLocaleString());
                    PublicFunction.openWebPage(SettingsActivity.this, "https://api.service.example/web/policy/terms",
                            getString(R.string.settings_terms_title), parameter, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
                break;
            // This case runs without a network check. Its map is declared directly in the switch
            // block, not inside braces, so its name stays in scope for every later case. That is
            // why the policy cases below must use parameter2.
            case R.id.settings_shop_term_layout:
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("language", CommonUtils.getLocaleString());
                PublicFunction.openWebPage(SettingsActivity.this, "https://api.service.example/web/shop/policy",
                        getString(R.string.settings_shop_terms), parameter, HttpRequest.RequestMethod.SEND_GET, false, false);
                break;
            case R.id.settings_policy_layout:
                if (!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)) {
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                } else {
                    HashMap<String, String> parameter2 = new HashMap<>();
                    parameter2.put("language", CommonUtils.getLocaleString());
                    PublicFunction.openWebPage(SettingsActivity.this, "https://api.service.example/web/policy/privacy",
                            getString(R.string.settings_policy_title), parameter2, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
                break;
            case R.id.settings_operation_policy_layout:
                if(!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)){
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                }else{
                    HashMap<String, String> parameter2 = new HashMap<>();
                    parameter2.put("language", CommonUtils.getLocaleString());
                    PublicFunction.openWebPage(SettingsActivity.this, "https://api.service.example/web/policy/operation",
                            getString(R.string.settings_operation_policy), parameter2, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
                break;
            case R.id.settings_opensource_license_layout:
                if(!NetworkStatus.getInstance().isNetworkConnected(SettingsActivity.this)){
                    String networkErrorStr = getResources().getString(R.string.network_error_main_text)
                            + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SettingsActivity.this, "", networkErrorStr, "", null);
                }else{
                    HashMap<String, String> parameter2 = new HashMap<>();
                    parameter2.put("language", CommonUtils.getLocaleString());
                    PublicFunction.openWebPage(SettingsActivity.this, "https://api.service.example/web/opensource/opensourceList",
                            getString(R.string.settings_opensource_license), parameter2, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
                break;
            // Logout only runs while logged in. Otherwise the tap goes to the shared requireLogin
            // helper.
            case R.id.settings_logout_layout:
                if (LoginInfo.getInstance().isLoggedIn()) {
                    // The push-off and logout requests read uno when they are built, so they
                    // have to run while the session is still logged in. Keep them ahead of logout().
                    requestPushOff3();
                    requestLogout();
                    // The two requests above are asynchronous. The local session is cleared and
                    // auto-login is turned off immediately, so the UI changes whether or not the
                    // server calls succeed.
                    LoginInfo.getInstance().logout();
                    AppConfig.getInstance().setAutoLogin(false);

                    // Resets the labels, the badge and the pin row by hand, because onResume will
                    // not run again while this screen stays in front.
                    loginText.setText(getString(R.string.alert_login));
                    titleArea.setAlarmCount("0");
                    pinLayout.setVisibility(View.GONE);
                    // Switches the shared fragment stack back to the home fragment and marks this
                    // screen's result as OK for whoever started it.
                    FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, false);
                    setResult(RESULT_OK);
                } else {
                    PublicFunction.requireLogin(SettingsActivity.this);
                }
                break;
            case R.id.settings_upload_layout:
                // Tapping the row flips its switch with setChecked. This fires the switch's
                // listener, so a row tap and a direct switch tap take the same save-and-sync path.
                uploadSwitch.setChecked(uploadSwitch.isChecked() ? false : true);
                break;

            case R.id.settings_notification_area:
                notificationSwitch.setChecked(notificationSwitch.isChecked() ? false : true);
                break;

            case R.id.settings_marketing_notification_area:
                // Flipping the marketing switch this way also brings up its confirmation dialog,
                // just as a direct switch tap does.
                marketingSwitch.setChecked(marketingSwitch.isChecked() ? false : true);
                break;

            case R.id.settings_auth_layout:
                // Opens the agreement screen without any network or login check. The "first" extra
                // is set to false for this entry point.
                intent = new Intent(SettingsActivity.this, AuthAgreeActivity.class);
                intent.putExtra("first", false);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so the base activity still receives every result before the
        // check below.
        super.onActivityResult(requestCode, resultCode, data);

        // if the Main Home fragment is shown now then reload it
        if (requestCode == 36865 && resultCode == RESULT_OK) {
            // The content fragment's class is compared with == for an exact match, so a subclass
            // of MainHomeFragment would not trigger the reload.
            if (FragmentStackManager.INSTANCE.getContentFragment().getClass() == MainHomeFragment.class)
                FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, false);
        }
    }
}
