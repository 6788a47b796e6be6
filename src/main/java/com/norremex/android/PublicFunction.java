/*
 * Static helpers that turn action codes and UI requests into screen changes, plus a few view,
 * image and permission utilities. dispatchAction maps a string type code and a target string to
 * one of the open methods. Most open methods first require an Activity context and show a shared
 * network-error alert when offline; otherwise they start an activity, often for a result, or swap
 * the content fragment through FragmentStackManager. Several of them are login-gated and fall back
 * to openLoginWithLanding. Requests for the user's own page from outside MainActivity are recorded
 * in the static openingMyPage and targetUno fields before the current activity finishes.
 */
package com.norremex.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norremex.android.fragment.CategoryFragment;
import com.norremex.android.camera.CameraActivity;
import com.norremex.android.editing.ProjectActivity;
import com.norremex.android.membership.LoginActivity;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.mypage.MyPageFragment;
import com.norremex.android.mypage.MyWalletActivity;
import com.norremex.android.mypage.OthersMyActivity;
import com.norremex.android.mypage.VideoInfoActivity;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.search.SearchBarFragment;
import com.norremex.android.search.SearchResultActivity;
import com.norremex.android.settings.ReceivershipActivity;
import com.norremex.android.settings.SettingsActivity;
import com.norremex.android.settings.account.AccountActivity;
import com.norremex.android.settings.alarm.AlarmActivity;
import com.norremex.android.settings.recentvideo.RecentVideoActivity;
import com.norremex.android.settings.report.ReportProblemActivity;
import com.norremex.android.settings.subscriptions.SubscriptionsActivity;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.vplayer.EditCaptionActivity;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.norremex.android.vplayer.VideoShareActivity;
import com.norremex.android.webview.EventWebviewActivity;
import com.norremex.android.webview.ProductWebviewActivity;
import com.norremex.android.webview.PromotionWebviewActivity;
import com.norremex.android.webview.PublicWebviewActivity;
import com.effect.shadow.ShadowEffect;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;

/**
 * Only static members live here, so callers never need an instance; all mutable state is in the
 * static fields below and is shared by every caller.
 */
public class PublicFunction {
    private static final String TAG = "PublicFunction";

    /**
     * Radius, alpha and colour are the fixed parameters that applyShadow passes to ShadowEffect on
     * every call.
     */
    public static final int DEFAULT_RADIUS = 200;
    public static final float DIM_ALPHA = 0.1f;
    public static final int GRAY_COLOR = Color.GRAY;

    public static boolean pendingFlag = false;

    /**
     * openingMyPage is set to true together with targetUno by callUserPage2 and
     * openOthersPageWithLanding when the user's own page is requested from outside MainActivity.
     * This class sets both fields but never resets them.
     */
    public static boolean openingMyPage = false;
    /**
     * Holds the uno exactly as it was passed in, still in the form that CryptoUtils.decrypt
     * accepts. The decrypted value is only used for the own-page comparison.
     */
    public static String targetUno = "";

    /**
     * type is a numeric code held in a string and compared case-insensitively. target carries that
     * code's argument, such as a video id, an encrypted uno, a category id, a keyword or a URL. A
     * null or unknown type fails every comparison and does nothing.
     */
    public static void dispatchAction(final Context context, String type, String target){
        CommonUtils.logDebug(TAG, "PublicF >> type : " + type +  " target : " + target);

        // -1 means no usable id. It stays -1 when parsing fails, and Long.parseLong also throws
        // NumberFormatException for a null target, so the open call is skipped. For example, a
        // target of "abc" leaves -1 and nothing opens. A target that really is "-1" is skipped the
        // same way.
        long targetId = -1L;

        // Types 1, 2 and 3 all open the video detail screen with album id -1 from the Main
        // section. Only the landing string differs: relation, product or comment.
        if("1".equalsIgnoreCase(type)){
            try {
                targetId = Long.parseLong(target);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(-1L != targetId)
                openVideoDetail(context, targetId, -1, "relation", VideoDetailActivity.PlaybackSection.Main);
        } else if("2".equalsIgnoreCase(type)) {
            try {
                targetId = Long.parseLong(target);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(-1L != targetId)
                openVideoDetail(context, targetId, -1, "product", VideoDetailActivity.PlaybackSection.Main);
        } else if("3".equalsIgnoreCase(type)) {	// Landing - 댓글
            try {
                targetId = Long.parseLong(target);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(-1L != targetId)
                openVideoDetail(context, targetId, -1, "comment", VideoDetailActivity.PlaybackSection.Main);
        } else if("4".equalsIgnoreCase(type)) {
            // Types 4 and 5 open login with landing 0 or 1, and only for a logged-out user. A
            // logged-in user gets no action at all.
            if(!LoginInfo.getInstance().isLoggedIn())
                openLoginWithLanding(context, 0);
        } else if("5".equalsIgnoreCase(type)){
            if(!LoginInfo.getInstance().isLoggedIn())
                openLoginWithLanding(context, 1);
        } else if("6".equalsIgnoreCase(type))
            openMainPage(context);
        else if("7".equalsIgnoreCase(type)) // Landing - My Page > Wallet
            openWallet(context);
        else if("8".equalsIgnoreCase(type)) {   // Landing - 남의 페이지
            // Types 8 and 9 open the page of the user whose encrypted uno is in target, with
            // landing 0 or 1. If that uno is the logged-in user's, the own-page path is taken
            // instead.
            openOthersPageWithLanding(context, target, 0);
        } else if("9".equalsIgnoreCase(type)) { // Landing - 남의 페이지
            openOthersPageWithLanding(context, target, 1);
        } else if("10".equalsIgnoreCase(type)) { // Category List
            // A non-empty target selects a category by id. A null or empty target shows the
            // category page with no id.
            if(target != null && !target.equals(""))
                openCategoryPageById(context, target);
            else
                openCategoryPage(context);
        } else if("11".equalsIgnoreCase(type))  // Landing - Alarm
            openAlarm(context);
        else if("12".equalsIgnoreCase(type))    // Landing - Recent Videos
            openRecentVideoList(context);
        else if("13".equalsIgnoreCase(type))    // Landing - Search
            openSearch(context);
        else if("14".equalsIgnoreCase(type)) {  // Landing - Search Result
            // A null or empty keyword does nothing, so no empty search screen is opened.
            if(target != null && !TextUtils.isEmpty(target))
                openSearchResult(context, target);
        } else if("15".equalsIgnoreCase(type))  // Landing - Account
            openAccount(context);
        else if("16".equalsIgnoreCase(type))
            openSettings(context);
        else if("17".equalsIgnoreCase(type))
            openReportProblem(context);
        else if("18".equalsIgnoreCase(type))
            openSubscriptions(context);
        else if("19".equalsIgnoreCase(type))
            openOperationPolicy(context);
        else if("20".equalsIgnoreCase(type))
            openPrivacyPolicy(context);
        else if("21".equalsIgnoreCase(type))
            openHelpCenter(context);
        else if("22".equalsIgnoreCase(type)) { // Landing - 비디오 선택
            // The id parsing works as for types 1 to 3: an unparsable target leaves -1 and skips
            // the call.
            try {
                targetId = Long.parseLong(target);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(-1L != targetId)
                handleVideoSelected(context, targetId);
        } else if("23".equalsIgnoreCase(type))
            openReceivership(context);
        else if("24".equalsIgnoreCase(type))
            openUri(context, target);
        else if("25".equalsIgnoreCase(type)) {
            // Type 25 opens target in the generic web view, titled with the app name, sent as POST
            // with no data, and with menu and export both off.
            if(context != null)
                openWebPage(context, target, context.getString(R.string.app_name), null, HttpRequest.RequestMethod.SEND_POST, false, false);
        } else if("26".equalsIgnoreCase(type)) {
            // Type 26 loads target in the promotion web view with no other extras.
            if(context != null)
                openPromotionWebPage(context, target);
        } else if("27".equalsIgnoreCase(type)) {  // Camera
            // Types 27 and 28 continue only when the device has a camera and every permission in
            // MainActivity.cameraPermissions is granted. Otherwise checkCameraPermission has
            // already shown an alert and nothing opens.
            if(checkCameraPermission(context))
                openCamera(context);
        } else if("28".equalsIgnoreCase(type)) {  // Project
            if(checkCameraPermission(context))
                openProject(context);
        } else if("29".equalsIgnoreCase(type)) {
            // Type 29 opens target in the event web view as a POST request.
            if(context != null)
                openEventWebPage(context, target, HttpRequest.RequestMethod.SEND_POST);
        } else if("100".equalsIgnoreCase(type)) {
            // Type 100 closes the calling activity. A null or non-Activity context is ignored.
            if(context != null && context instanceof Activity)
                ((Activity) context).finish();
        }
    }

    /**
     * Opens the logged-in user's own page. Inside MainActivity it pushes MyPageFragment directly.
     * From any other activity it only records the request in openingMyPage and targetUno and then
     * finishes that activity. A null or non-Activity context does nothing, and no network alert is
     * shown in that case.
     */
    public static void callUserPage2(final Context context, String uno) {
        CommonUtils.logDebug(TAG, "callUserPage() Target Uno : " + uno);

        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                // Both fields are set before either branch runs, so a request made from
                // MainActivity also leaves them set.
                openingMyPage = true;
                targetUno = uno;

                if (!(context instanceof MainActivity)) {
                    ((Activity) context).finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("targetUno", targetUno);

                    // The bundle carries only the uno under the key targetUno. Unlike
                    // openOthersPageWithLanding, no landing value is added.
                    FragmentStackManager.INSTANCE.showFragment(MyPageFragment.class, bundle, false);
                }
            }
        }
    }

    /**
     * Chooses between the user's own page and another user's page by decrypting the given uno and
     * the logged-in uno and comparing the results. The own page goes through callUserPage2; any
     * other page goes to OthersMyActivity.
     */
    public static void openOthersPage(final Context context, String uno) {
        if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
            DialogHelper.showAlert(context,
                    "",
                    context.getResources().getString(R.string.network_error_main_text)
                            + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                    "", null);
        } else {
            // A null context or an empty uno does nothing once the network check has passed.
            if(context != null && !TextUtils.isEmpty(uno)) {
                boolean myPage = false;

                // The comparison uses the decrypted forms, while the original encrypted uno is the
                // value passed on to the next screen.
                String targetUno = CryptoUtils.decrypt(uno);

                // When the user is logged out, myPage stays false, so every uno opens as another
                // user's page.
                if(LoginInfo.getInstance().isLoggedIn()) {
                    String myUno = CryptoUtils.decrypt(LoginInfo.getInstance().uno);
                    if(myUno.equals(targetUno)) myPage = true;
                }

                CommonUtils.logDebug(TAG, "Target Uno : " + uno);
                CommonUtils.logDebug(TAG, "My Page : " + myPage);

                if(myPage) {
                    callUserPage2(context, uno);
                } else {
                    // When already inside OthersMyActivity, the page is switched in place instead
                    // of stacking a new activity on top.
                    if(context instanceof OthersMyActivity) {
                        ((OthersMyActivity)context).openMyPage(uno);
                    } else {
                        Intent intent = new Intent(context, OthersMyActivity.class);
                        // REORDER_TO_FRONT brings an existing OthersMyActivity in the task forward
                        // instead of creating another one. NEW_TASK is added only in this method.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("targetUno", uno);
                        ((Activity)context).startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Makes the same own-page versus other-page decision as openOthersPage but forwards landing to
     * both destinations. The own-page branch repeats callUserPage2 inline so that landing can be
     * put into the fragment bundle.
     */
    public static void openOthersPageWithLanding(final Context context, String uno, int landing) {
        if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
            DialogHelper.showAlert(context,
                    "",
                    context.getResources().getString(R.string.network_error_main_text)
                            + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                    "", null);
        } else {
            if(context != null && !TextUtils.isEmpty(uno)) {
                boolean myPage = false;

                String targetUno = CryptoUtils.decrypt(uno);

                if(LoginInfo.getInstance().isLoggedIn()) {
                    String myUno = CryptoUtils.decrypt(LoginInfo.getInstance().uno);
                    if(myUno.equals(targetUno)) myPage = true;
                }

                CommonUtils.logDebug(TAG, "Target Uno : " + uno);
                CommonUtils.logDebug(TAG, "My Page : " + myPage);

                if(myPage) {
                    if(context != null && context instanceof Activity) {
                        openingMyPage = true;
                        // The class name is needed because the local targetUno shadows the static
                        // field. The field receives the encrypted uno, not the decrypted local
                        // value.
                        PublicFunction.targetUno = uno;

                        // Outside MainActivity only the flag and the uno are recorded before
                        // finishing; the landing value is not stored anywhere.
                        if (!(context instanceof MainActivity)) {
                            ((Activity) context).finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("targetUno", PublicFunction.targetUno);
                            bundle.putInt("landing", landing);

                            FragmentStackManager.INSTANCE.showFragment(MyPageFragment.class, bundle, false);
                        }
                    }
                } else {
                    if(context instanceof OthersMyActivity) {
                        ((OthersMyActivity)context).openMyPageWithLanding(uno, landing);
                    } else {
                        Intent intent = new Intent(context, OthersMyActivity.class);
                        // Only REORDER_TO_FRONT is set here, without the NEW_TASK flag that
                        // openOthersPage adds.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("targetUno", uno);
                        intent.putExtra("landing", landing);
                        ((Activity)context).startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Starts LoginActivity for a result with request code 36865, the same code
     * openLoginWithLanding uses. The two differ only by the landing extra.
     */
    public static void requireLogin(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                ((Activity) context).startActivityForResult(intent, 36865);
            }
        }
    }

    /**
     * landing travels as an int extra. dispatchAction passes 0 or 1, and every login-gated open
     * method in this class passes 0.
     */
    public static void openLoginWithLanding(final Context context, int landing) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("landing", landing);
                ((Activity) context).startActivityForResult(intent, 36865);
            }
        }
    }

    /**
     * Works like requireLogin, except that the caller chooses the request code, so its
     * onActivityResult can tell this login apart from the others.
     */
    public static void requireLoginForResult(final Context context, int resultId) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                ((Activity) context).startActivityForResult(intent, resultId);
            }
        }
    }

    /**
     * Opens VideoDetailActivity for a result with request code 4101. It passes the video id, the
     * album id, the section's enum name as inflow_route, and the landing string. An album id of -1
     * is what every dispatchAction call passes.
     */
    public static void openVideoDetail(final Context context, final long videoId, final long albumId, final String landing, final VideoDetailActivity.PlaybackSection section) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                // When Wi-Fi-only is on and the network type is anything other than 1, the user is
                // asked first. Confirming clears the Wi-Fi-only setting and calls this method
                // again.
                if (AppConfig.getInstance().isWifiOnly() && NetworkStatus.getInstance().getNetworkType() != 1) {
                    String message = context.getResources().getString(R.string.detail_noti_wifi_only);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.getInstance().setWifiOnly(false);
                            // The retry repeats the network check. Because the setting is now off,
                            // it reaches the intent branch unless the device has gone offline in
                            // the meantime.
                            openVideoDetail(context, videoId, albumId, landing, section);
                            dialog.dismiss();
                        }
                    };

                    // Declining uses a null listener, so the video does not open and the setting
                    // stays on.
                    DialogHelper.showConfirm(context, context.getString(R.string.alert_title), message,
                            context.getResources().getString(R.string.alert_use),
                            context.getResources().getString(R.string.alert_dontuse),
                            listener, null);
                } else {
                    Intent intent = new Intent(context, VideoDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putLong("video_id", videoId);
                    bundle.putLong("album_id", albumId);
                    // Stored as the enum constant name, for example "Main" for
                    // PlaybackSection.Main.
                    bundle.putString("inflow_route", section.name());
                    bundle.putString("landing", landing);

                    intent.putExtras(bundle);

                    ((Activity) context).startActivityForResult(intent, 4101);
                }
            }
        }
    }

    /**
     * Shortcut for openVideoDetail with the landing string fixed to relation.
     */
    public static void openVideoRelation(final Context context, final long videoId, final long albumId, final VideoDetailActivity.PlaybackSection section) {
        openVideoDetail(context, videoId, albumId, "relation", section);
    }

    /**
     * Opens the caption editor for one video with request code 1001, so the caller can react when
     * editing ends.
     */
    public static void openEditCaption(final Context context, final long videoId) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, EditCaptionActivity.class);
                intent.putExtra("video_id", videoId);
                ((Activity) context).startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * Uses a plain startActivity, not for a result. The slide_up animation applies to the entering
     * screen, and 0 means the leaving screen has no animation.
     */
    public static void shareVideo(final Context context, final long videoId, final String picUrl, final String title, final String explanation) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, VideoShareActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("pic_url", picUrl);
                intent.putExtra("title", title);
                intent.putExtra("explanation", explanation);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_up, 0);
            }
        }
    }

    /**
     * Passes the URI to whichever app handles ACTION_VIEW for it. The offline alert comes before
     * the empty check, so an empty URI still shows the alert when offline. If no app can handle
     * the URI, the exception is logged and swallowed.
     */
    public static void openUri(final Context context, final String uri) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(TextUtils.isEmpty(uri)) return;
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    context.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pushes CategoryFragment only when it is not already the content fragment, so repeated calls
     * do not stack duplicates. The empty bundle means no category is preselected.
     */
    public static void openCategoryPage(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if (FragmentStackManager.INSTANCE.getContentFragment().getClass() != CategoryFragment.class) {
                    Bundle bundle = new Bundle();

                    FragmentStackManager.INSTANCE.showFragment(CategoryFragment.class, bundle, false);
                }
            }
        }
    }

    /**
     * When CategoryFragment is already showing, this call does nothing, and the new categoryId is
     * not applied to the current fragment.
     */
    public static void openCategoryPageById(final Context context, final String categoryId) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if (FragmentStackManager.INSTANCE.getContentFragment().getClass() != CategoryFragment.class) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryId", categoryId);

                    FragmentStackManager.INSTANCE.showFragment(CategoryFragment.class, bundle, false);
                }
            }
        }
    }

    /**
     * The login test comes first here, so a logged-out user gets no login screen and no network
     * alert, unlike openRecentVideoList.
     */
    public static void openRecentVideos(final Context context) {
        if(LoginInfo.getInstance().isLoggedIn() && context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, RecentVideoActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Generic web view launcher that forwards every argument as an extra: method under send_type,
     * menu under use_menu, and data, which may be null, under data.
     */
    public static void openWebPage(final Context context, String url, String title, HashMap<String, String> data, HttpRequest.RequestMethod method, boolean menu, boolean export) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, PublicWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("export", export);
                intent.putExtra("data", data);
                intent.putExtra("send_type", method);
                intent.putExtra("use_menu", menu);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Same as openWebPage but without the send_type, use_menu and export extras.
     */
    public static void openProductWebPage(final Context context, String url, String title, HashMap<String, String> data) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, ProductWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("data", data);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The promotion web view receives only the URL.
     */
    public static void openPromotionWebPage(final Context context, String url) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, PromotionWebviewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The event web view receives the URL and the request method, without title or data.
     */
    public static void openEventWebPage(final Context context, String url, HttpRequest.RequestMethod method) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, EventWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("send_type", method);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the video info screen for a result with request code 50004.
     */
    public static void openVideoInfo(final Context context, final long videoId) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, VideoInfoActivity.class);
                intent.putExtra("video_id", videoId);
                ((Activity) context).startActivityForResult(intent, 50004);
            }
        }
    }

    /**
     * From MainActivity it calls relogin() instead of starting itself again. From elsewhere,
     * CLEAR_TOP returns to an existing MainActivity in the task and closes the activities above
     * it, with no transition animation.
     */
    public static void openMainPage(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(context instanceof MainActivity) {
                    ((MainActivity) context).relogin();
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Login-gated: a logged-in user gets the wallet screen, and anyone else gets the login screen
     * with landing 0. The alarm, recent-video list, account, subscriptions and receivership
     * methods below follow the same pattern.
     */
    public static void openWallet(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(LoginInfo.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, MyWalletActivity.class);
                    context.startActivity(intent);
                } else {
                    openLoginWithLanding(context, 0);
                }
            }
        }
    }

    /**
     * Same login gate as openWallet, leading to AlarmActivity.
     */
    public static void openAlarm(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(LoginInfo.getInstance().isLoggedIn()) {
                    context.startActivity(new Intent(context, AlarmActivity.class));
                } else {
                    openLoginWithLanding(context, 0);
                }
            }
        }
    }

    /**
     * Same login gate as openWallet. Unlike openRecentVideos, a logged-out user is sent to login
     * instead of being ignored.
     */
    public static void openRecentVideoList(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(LoginInfo.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, RecentVideoActivity.class);
                    context.startActivity(intent);
                } else {
                    openLoginWithLanding(context, 0);
                }
            }
        }
    }

    /**
     * Like openCategoryPage, SearchBarFragment is pushed only when it is not already the content
     * fragment.
     */
    public static void openSearch(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(FragmentStackManager.INSTANCE.getContentFragment().getClass() != SearchBarFragment.class) {
                    Bundle bundle = new Bundle();

                    FragmentStackManager.INSTANCE.showFragment(SearchBarFragment.class, bundle, false);
                }
            }
        }
    }

    /**
     * Starts a new SearchResultActivity for each call, passing keyword under the key keyword.
     */
    public static void openSearchResult(final Context context, String keyword) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, SearchResultActivity.class);
                intent.putExtra("keyword", keyword);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same login gate as openWallet, leading to AccountActivity.
     */
    public static void openAccount(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(LoginInfo.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, AccountActivity.class);
                    context.startActivity(intent);
                } else {
                    openLoginWithLanding(context, 0);
                }
            }
        }
    }

    /**
     * No login gate; only the network check comes first.
     */
    public static void openSettings(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * No login gate; only the network check comes first.
     */
    public static void openReportProblem(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                Intent intent = new Intent(context, ReportProblemActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same login gate as openWallet, leading to SubscriptionsActivity.
     */
    public static void openSubscriptions(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(LoginInfo.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, SubscriptionsActivity.class);
                    context.startActivity(intent);
                } else {
                    openLoginWithLanding(context, 0);
                }
            }
        }
    }

    /**
     * Loads the operation policy page with GET and sends the device locale string as the language
     * parameter. The network is checked here and again inside openWebPage.
     */
    public static void openOperationPolicy(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                HashMap<String, String> data = new HashMap<>();
                data.put("language", CommonUtils.getLocaleString());
                openWebPage(context, "https://api.videoapp.example/web/policy/operation", context.getString(R.string.settings_operation_policy), data, HttpRequest.RequestMethod.SEND_GET, false, false);
            }
        }
    }

    /**
     * Same as the operation policy page apart from the page address and the title.
     */
    public static void openPrivacyPolicy(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                HashMap<String, String> data = new HashMap<>();
                data.put("language", CommonUtils.getLocaleString());

                openWebPage(context, "https://api.videoapp.example/web/policy/privacy", context.getString(R.string.settings_policy_title), data, HttpRequest.RequestMethod.SEND_GET, false, false);
            }
        }
    }

    /**
     * The help center is the only one of the three policy-style pages opened with use_menu set to
     * true.
     */
    public static void openHelpCenter(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                HashMap<String, String> data = new HashMap<>();
                data.put("language", CommonUtils.getLocaleString());
                openWebPage(context, "https://api.videoapp.example/web/faq/faqCategoryList", context.getString(R.string.settings_helpcenter_title), data, HttpRequest.RequestMethod.SEND_GET, true, false);
            }
        }
    }

    public static void handleVideoSelected(final Context context, final long videoId) {
    }

    /**
     * Same login gate as openWallet, leading to ReceivershipActivity.
     */
    public static void openReceivership(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!NetworkStatus.getInstance().isNetworkConnected(context)) {
                DialogHelper.showAlert(context,
                        "",
                        context.getResources().getString(R.string.network_error_main_text)
                                + "\n" + context.getResources().getString(R.string.network_error_sub_text),
                        "", null);
            } else {
                if(LoginInfo.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, ReceivershipActivity.class);
                    context.startActivity(intent);
                } else {
                    openLoginWithLanding(context, 0);
                }
            }
        }
    }

    /**
     * Checks free storage instead of the network. When CommonUtils.hasEnoughFreeSpace reports too
     * little, an alert is shown in place of the camera, and OK only dismisses it.
     */
    public static void openCamera(final Context context) {
        if(context != null && context instanceof Activity) {
            if(!CommonUtils.hasEnoughFreeSpace()) {
                String message = context.getResources().getString(R.string.editing_noti_lack_of_available_capacity);
                DialogHelper.showAlert(context,
                        context.getString(R.string.alert_title),
                        message,
                        context.getResources().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                Intent intent = new Intent(context, CameraActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Only the Activity test applies here; there is no network or storage check.
     */
    public static void openProject(final Context context) {
        if(context != null && context instanceof Activity) {
            Intent intent = new Intent(context, ProjectActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * A null target is ignored. Otherwise the shadow is enabled and animated with the class
     * constants.
     */
    public static void applyShadow(View target) {
        if(target != null) {
            ShadowEffect.of(target).enabled(true).animated(true).radius(DEFAULT_RADIUS).alpha(DIM_ALPHA).color(GRAY_COLOR).apply();
        }
    }

    /**
     * Bounds of the last pressed view, in its parent's coordinates. Every view using pressListener
     * shares this one field, so it tracks a single touch sequence at a time.
     */
    private static Rect pressedBounds;

    /**
     * Dims a view to 30% opacity on touch down. It restores full opacity on any other action, or
     * once a move leaves the bounds the view had at touch down. It returns false so the view's own
     * click and long-press handling still receives every event.
     */
    private static View.OnTouchListener pressListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.3f);
                pressedBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // getX and getY are relative to the view, so adding left and top converts them to
                // the parent coordinates pressedBounds uses. For example, with left at 100, a
                // touch x of 250 becomes 350, which is outside bounds ending at 300, so opacity
                // resets. Moving back inside does not dim the view again.
                if(!pressedBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                    v.setAlpha(1.0f);
                }
            } else {
                // UP, CANCEL and any other action restore full opacity.
                v.setAlpha(1.0f);
            }

            return false;
        }
    };

    /**
     * target must not be null. Any touch listener already set on it is replaced by the shared
     * pressListener.
     */
    public static void attachPressEffect(View target) {
        target.setOnTouchListener(pressListener);
    }

    /**
     * Logs the VM heap limit, the current heap size, the free part of it, and their difference as
     * the in-use amount, all in bytes.
     */
    public static void logMemoryUsage(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryClass();
        CommonUtils.logDebug(TAG, "메모리 한계 : " + Runtime.getRuntime().maxMemory());
        CommonUtils.logDebug(TAG, "Footprint : " + Runtime.getRuntime().totalMemory());
        CommonUtils.logDebug(TAG, "heap free : " + Runtime.getRuntime().freeMemory());
        // For example, a total of 64 MB with 16 MB free logs 48 MB allocated.
        CommonUtils.logDebug(TAG, "allocated : " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
    }

    /**
     * Builds a Fresco request for url and installs it on target. A null url leaves the current
     * image in place, and target must not be null.
     */
    public static void loadImage(SimpleDraweeView target, String url) {
        if(url != null) {
            Uri uri = Uri.parse(url);
            Fresco.getImagePipeline().isInBitmapMemoryCache(uri);

            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);

            // For local sources, this lets a stored thumbnail show before the full image is
            // decoded.
            builder.setLocalThumbnailPreviewsEnabled(true);

            // Network images render progressively as they download. Local images are instead
            // downsized to the layout size when both dimensions are positive. For example, a
            // 4000x3000 photo in a 200x150 view decodes near 200x150, while MATCH_PARENT or
            // WRAP_CONTENT, which are negative, skip resizing.
            if(UriUtil.isNetworkUri(uri)) {
                builder.setProgressiveRenderingEnabled(true); // 다운로드 중인 이미지를 부분적으로 보여주도록 설정
            } else if(target.getLayoutParams() != null && target.getLayoutParams().width > 0 && target.getLayoutParams().height > 0) {
                builder.setResizeOptions(new ResizeOptions(target.getLayoutParams().width, target.getLayoutParams().height));
            }

            ImageRequest request = builder.build();

            // Animated images do not play on their own, and passing the old controller lets Fresco
            // reuse it for the new request.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(false)
                    .setOldController(target.getController())
                    .build();

            target.setController(controller);
        }
    }

    /**
     * Loads a drawable resource id, and ids of zero or below are ignored. Unlike loadImage,
     * animations play automatically and the view's old controller is not passed in.
     */
    public static void loadResourceImage(SimpleDraweeView target, int resource) {
        if(resource > 0) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resource)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();

            target.setController(controller);
        }
    }

    /**
     * Returns true only when the device has a camera and hasPermissions passes for
     * MainActivity.cameraPermissions. Each failing case shows its own alert and returns false. The
     * method never requests permissions itself.
     */
    public static boolean checkCameraPermission(Context context) {
        boolean isAuthorized = false;
        PackageManager pm = context.getPackageManager();

        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            //카메라 사용 불가능
            DialogHelper.showAlert(context,
                    context.getString(R.string.alert_title),
                    context.getResources().getString(R.string.camera_not_exist),
                    context.getString(R.string.alert_ok),
                    null);
        } else {
            //카메라 사용 가능
            if(hasPermissions(context, MainActivity.cameraPermissions)) {
                isAuthorized = true;
            } else {
                DialogHelper.showAlert(context,
                        context.getString(R.string.alert_title),
                        context.getResources().getString(R.string.permission_request),
                        context.getString(R.string.alert_ok),
                        null);
            }
        }

        return isAuthorized;
    }

    /**
     * Before Android 6.0 (M), the loop checks nothing and returns true, since permissions are
     * granted at install time. From M on, apps targeting M or later use ContextCompat, and older
     * targets use PermissionChecker, which also honours app-ops revocations. Any result other than
     * 0, which is PERMISSION_GRANTED, returns false at once, and an empty array returns true.
     */
    private static boolean hasPermissions(Context context, String[] permissions) {
        int targetSdkVersion = 0;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (String permission : permissions) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
                    CommonUtils.logDebug("Permissions", permission + "  " + ContextCompat.checkSelfPermission(context, permission));

                    if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                        return false;
                    }
                } else {
                    CommonUtils.logDebug("Permissions", permission + "  " + PermissionChecker.checkSelfPermission(context, permission));

                    if (PermissionChecker.checkSelfPermission(context,
                            permission) != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Decides only from the three stored AppConfig flags, never from the system permission state.
     * With all three set it returns true. Otherwise it lists the missing ones in a confirm dialog
     * and returns false at once, without waiting for the dialog.
     */
    public static boolean checkAuthorization(Context context) {
        boolean isAuthorized = false;

        if (AppConfig.getInstance().isAuthCamera() && AppConfig.getInstance().isAuthStorage() && AppConfig.getInstance().isAuthMic()) {
            isAuthorized = true;
        } else {
            String auth = "";

            String sber = (AppConfig.getInstance().isAuthStorage() ? "" : context.getString(R.string.auth_sd_req_title) + "/");
            String scb = (AppConfig.getInstance().isAuthCamera() ? "" : context.getString(R.string.auth_page_func_title3) + "/");
            String sbm = (AppConfig.getInstance().isAuthMic() ? "" : context.getString(R.string.auth_page_func_title4));

            auth += (sber + scb + sbm);

            // Example: with only storage missing, auth is the storage title plus "/", and the
            // trailing slash is cut off. The mic title never carries a slash, so when the mic is
            // missing nothing is trimmed, as in "storage/camera/mic".
            if(auth.length() > 0 && auth.lastIndexOf('/') == auth.length() - 1) auth = auth.substring(0, auth.length() - 1);
            // The joined names fill the format placeholder in auth_camera_req_msg.
            String message = String.format(context.getString(R.string.auth_camera_req_msg), auth);

            DialogHelper.showConfirm(context,
                    context.getString(R.string.alert_title),
                    message,
                    context.getString(R.string.alert_ok),
                    context.getString(R.string.alert_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // OK sets each flag that is still false, so a later call returns true.
                            // Cancel passes a null listener and leaves the flags unchanged.
                            if(!AppConfig.getInstance().isAuthStorage()) AppConfig.getInstance().setAuthStorage(true);
                            if(!AppConfig.getInstance().isAuthCamera()) AppConfig.getInstance().setAuthCamera(true);
                            if(!AppConfig.getInstance().isAuthMic()) AppConfig.getInstance().setAuthMic(true);
                        }
                    },
                    null);
        }

        return isAuthorized;
    }
}
