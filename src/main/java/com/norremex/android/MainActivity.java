/*
 * Hosts the app's main screen: a bottom tab bar whose buttons swap content fragments through the
 * shared FragmentStackManager singleton, plus a pop-up pair of buttons that start a video
 * recording or a project. onCreate gives that manager this activity and a tab-icon handler, then
 * shows the home fragment. It starts push-token registration when Play services is available and
 * posts intent handling (deep link or extras) to run after the callback returns; onNewIntent does
 * the same for later intents. onActivityResult turns gallery picks into RecordedVideoInfo lists
 * for EditingActivity and routes login and other results to the visible fragment. The flags
 * editMenuOpen, exitPending and receiverRegistered carry state from one callback to the next.
 */
package com.norremex.android;

import android.Manifest;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.fragment.CategoryFragment;
import com.norremex.android.camera.CameraActivity;
import com.norremex.android.camera.CameraConfig;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.ProjectActivity;
import com.norremex.android.gcm.RegistrationIntentService;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;
import com.norremex.android.membership.LoginActivity;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.mypage.MyPageFragment;
import com.norremex.android.parser.PopupInfo;
import com.norremex.android.search.SearchBarFragment;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentBitmapButton;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.DisplayUtil;
import com.norremex.android.util.EventPopupActivity;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.webview.CameraInfoWebFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.igaworks.IgawCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity {

    private final String TAG = "MainActivity";
    /**
     * Passed to the Play services error dialog in checkPlayServices as its request code.
     */
    private final int playServicesRequestCode = 9000;

    /**
     * The only action in the filter that actionReceiver is registered with in onCreate and
     * unregistered from in onDestroy.
     */
    public static final String mypageStatusAction = "mypage_status";
    /**
     * The camera tab checks all four with hasPermissions; if any one is missing, all four are
     * requested together in one call.
     */
    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shared by requestAppPermissions and onRequestPermissionsResult, which ignores results that
     * carry any other code.
     */
    private static final int permissionRequestCode = 1;

    private LinearLayout bottomMenuArea;
    private ComponentBitmapButton homeButton;
    private ComponentBitmapButton cameraButton;
    private ComponentBitmapButton searchButton;
    private ComponentBitmapButton categoryButton;
    private ComponentBitmapButton myButton;

    // 수정하기 버튼 영역
    private LinearLayout editButton;

    // 카메라 버튼 영역
    private LinearLayout videoButton;

    private final long doubleBackInterval = 1000;
    /**
     * True from the first back press on the home screen until a second press or until message 100
     * clears it 2000 ms later.
     */
    private boolean exitPending = false;
    private long lastBackPressTime = 0;

    /**
     * Time of the last LoginActivity launch from the my tab, so taps within 1000 ms of it start no
     * second login screen; taps at 5000 and 5600 ms differ by 600, so the second is skipped.
     */
    private long lastLoginAttemptTime = 0;

    // 비디오 수정하기 화면 열림 여부
    private boolean editMenuOpen = false;

    // 이벤트 팝업
    private PopupInfo popupInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);
        // Stored in a shared static field before any fragment is shown, so code that reads it
        // later finds it already set.
        CommonUtils.statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());
        CommonUtils.logDebug("test", "test1234 : nStatusH Main : " + CommonUtils.statusBarHeight);
        IgawCommon.startApplication(this);

        // The manager gets this activity before initBottomMenu hands it the tab-icon handler and
        // before the first fragment is shown.
        FragmentStackManager.INSTANCE.setActivity(this);

        initBottomMenu();

        CommonUtils.createAppDirs();

        // Home is the starting content; the tab buttons and back handling all compare against it.
        FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, false);

        // 카메라 초기화
        CameraConfig.CameraSettings.init(getApplicationContext());

        // gcm 등록
        registerTokenReceiver();
        // checkPlayServices also shows a resolution dialog when it can, so the registration
        // service starts only when Play services reports SUCCESS.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        IntentFilter intentFilter = buildFilter();
        registerReceiver(actionReceiver, intentFilter);

        if (getIntent() != null) {
            // Posted to the main looper so handleIntent runs after onCreate has finished and the
            // home fragment is in place, not in the middle of creation.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    handleIntent(getIntent());
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtils.logDebug(getClass().getSimpleName(), "**** OnNewIntent> : ");

        super.onNewIntent(intent);

        if (intent != null) {
            // The new intent is passed in directly, because getIntent() keeps returning the launch
            // intent unless setIntent is called.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    handleIntent(intent);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        CommonUtils.logDebug("MainActivity", "onResume");
        super.onResume();
        CommonUtils.detectLanguage();

        // onPause unregisters the token receiver, so it is registered again here; the flag keeps
        // onCreate followed by onResume from registering it twice.
        registerTokenReceiver();

        // 현재 탭이 MyPage이며 로그인 상태가 해제된 경우에는 MainHomeFragment로 이동
        if (!LoginInfo.getInstance().isLoggedIn()
                && FragmentStackManager.INSTANCE.getContentFragment().getClass() == MyPageFragment.class) {
            FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, true);
        }

        // 마이페이지 열기 요청이 있는 경우
        if (PublicFunction.openingMyPage) {
            // The flag is cleared before the fragment is shown, so each request opens the page
            // only once, with targetUno as the fragment's argument.
            PublicFunction.openingMyPage = false;
            Bundle bundle = new Bundle();
            bundle.putString("targetUno", PublicFunction.targetUno);
            FragmentStackManager.INSTANCE.showFragment(MyPageFragment.class, bundle, false);
        }
    }

    @Override
    public void onBackPressed() {

        // A content fragment that implements KeyEventListener handles the back press itself; any
        // other fragment falls through to goBackFragment.
        Fragment content = FragmentStackManager.INSTANCE.getContentFragment();
        if (content instanceof KeyEventListener) {
            ((KeyEventListener) content).onBackPressed();

            // When the camera info page consumes the press, the pop-up buttons are collapsed as
            // well.
            if (content.getClass() == CameraInfoWebFragment.class) {
            hideEditButtons();
            }

        } else {
            goBackFragment();
        }
    }

    private void goBackFragment() {
        CommonUtils.logDebug(TAG, "prevFragment");

        Fragment currentFragment = FragmentStackManager.INSTANCE.getContentFragment();

        // Back on the home fragment starts the two-press exit; on any other fragment it pops the
        // fragment stack.
        if (currentFragment != null && currentFragment.getClass() == MainHomeFragment.class) {
            handleBackExit();
        } else {
            FragmentStackManager.INSTANCE.goBack();
        }
    }

    /**
     * The first press shows the exit toast, sets the flag and schedules message 100 to clear it
     * after 2000 ms. A press while the flag is set finishes the activity if it comes within 2000
     * ms of the first. For example, a first press at 10000 and a second at 11500 gives 11500 <=
     * 12000, so the activity finishes.
     */
    private void handleBackExit() {
        if (!exitPending) {
            exitPending = true;
            lastBackPressTime = Calendar.getInstance().getTimeInMillis();
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.msg_exit));
            handler.sendEmptyMessageDelayed(100, 2000);
        } else {
            // The flag is reset before the time check, so the next press after this one starts the
            // sequence over again.
            exitPending = false;
            if (Calendar.getInstance().getTimeInMillis() <= lastBackPressTime + 2000) {
                finish();
            }
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread, the
     * same thread that reads and writes exitPending.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    exitPending = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        CommonUtils.logDebug("MainActivity", "onPause");

        // Unregistered on every pause, and the flag is reset so the next onResume registers the
        // receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        receiverRegistered = false;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CommonUtils.logDebug("MainActivity", "onDestroy");

        super.onDestroy();
        // Removes the tab-icon handler that initBottomMenu gave the singleton, then clears its
        // fragment stack.
        FragmentStackManager.INSTANCE.setHandler(null);
        FragmentStackManager.INSTANCE.clearStack();

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // here that is caught and only printed.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 동영상 촬영 결과 처리
        if (CameraConfig.CameraSettings.REQUEST_CODE_CAMERA == requestCode && Activity.RESULT_OK == resultCode) {
            // A successful camera result is only logged here.
            CommonUtils.logDebug(TAG, "onActivityResult : camera");
        }

        // 갤러리 결과 처리
        if (CameraConfig.CameraSettings.REQUEST_CODE_GALLERY == requestCode && Activity.RESULT_OK == resultCode) {

            // 복수선택을 고려하도록 동영상 Uri 처리
            ArrayList<Uri> videoList = new ArrayList<>();
            // A single pick arrives through getData(), a multiple pick through ClipData; if
            // neither is present the result is dropped.
            Uri singleVideo = data.getData();
            ClipData clipData = data.getClipData();

            // 갤러리에서 ClipData로 넘어올때와 getData()로 넘어올때를 구분
            // 단일선택일 경우 getData()로 바로 넘어옴
            if (singleVideo == null) {
                if (clipData != null) {
                    // 여러건 선택 시
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        // Clip items are added in their clip order, which becomes the order of the
                        // list sent to editing.
                        videoList.add(clipData.getItemAt(i).getUri());
                    }
                } else {
                    // 잘못된 데이터
                    return;
                }

            } else {
                // 한건 선택 시
                videoList.add(singleVideo);
            }

            // 선택된 동영상 정보 목록 생성
            ArrayList<RecordedVideoInfo> videoDataList = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                // Uri를 실제 경로로 변환해 줍니다.
                String path = CommonUtils.getFilePath(MainActivity.this, videoList.get(i));

                CommonUtils.logError(TAG, "실제경로 : " + path);

                // video 길이를 ms 단위로 구하기
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                long duration;
                try {
                    // METADATA_KEY_DURATION gives milliseconds as a string, for example "15300"
                    // for 15.3 s. The retriever is released in finally even when setDataSource or
                    // parsing throws; a failure inside release is only printed.
                    retriever.setDataSource(this, Uri.parse(path));
                    duration = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                videoDataList.add(new RecordedVideoInfo(path, duration));
            }

            // EditingActivity is started only when at least one video was collected, and it gets
            // the whole list under "videoList".
            if (videoDataList.size() > 0) {
                Intent intent = new Intent(MainActivity.this, EditingActivity.class);
                intent.putParcelableArrayListExtra("videoList", videoDataList);
                startActivity(intent);
            }
        }

        // 로그인 결과 처리
        if (36865 == requestCode && Activity.RESULT_OK == resultCode) {
            CommonUtils.logDebug(TAG, "Login Result is " + data.getExtras().getBoolean("result"));
            if (data.getExtras().getBoolean("result")) {

                Bundle bundle = new Bundle();
                bundle.putString("targetUno", LoginInfo.getInstance().uno);
                FragmentStackManager.INSTANCE.showFragment(MyPageFragment.class,
                        bundle, false);
            }
        }

        // 현재 화면으로 결과 전달
        if (requestCode == 4101) {
            // 마이페이지 탭인 경우
            if (FragmentStackManager.INSTANCE.getContentFragment().getClass() == MyPageFragment.class) {
                FragmentStackManager.INSTANCE.getContentFragment().onActivityResult(requestCode, resultCode, data);
            } else if (FragmentStackManager.INSTANCE.getContentFragment().getClass() == MainHomeFragment.class) {
                // 메인홈화면 인 경우
                FragmentStackManager.INSTANCE.getContentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }

        // 메인홈 화면인 경우 다시 띄워준다
        if (1536 == requestCode && Activity.RESULT_OK == resultCode) {

            // With this code and RESULT_OK, the home fragment is shown again only if it is already
            // the current content.
            if (FragmentStackManager.INSTANCE.getContentFragment().getClass() == MainHomeFragment.class) {
                FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The loop stops at the first denied permission, so any number of denials gives one alert.
        // A full grant shows nothing, and the user taps the camera tab again to continue.
        if (permissionRequestCode == requestCode && permissions != null && grantResults != null) {
            boolean result = true;
            for (int i = 0; i < permissions.length; i++) {
                CommonUtils.logDebug(TAG, "permission : " + permissions[i] + " result : " + grantResults[i]);

                // 거부당한 권한이 있을 경우...
                if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                    result = false;
                    break;
                }
            }

            if (!result) {
                DialogHelper.showAlert(this, getString(R.string.alert_title), getString(R.string.permission_request),
                        getString(R.string.alert_ok), null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    private IntentFilter buildFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mypageStatusAction);
        return intentFilter;
    }

    // 하단 메뉴 초기화
    @SuppressWarnings("deprecation")
    private void initBottomMenu() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        CommonUtils.logDebug(TAG, "getLocale : " + CommonUtils.getLocaleString());

        // Its height sets how far up showEditButtons lifts the pop-up buttons.
        bottomMenuArea = (LinearLayout) findViewById(R.id.bottom_menu_area);

        // HOME 탭
        homeButton = (ComponentBitmapButton) findViewById(R.id.bottom_menu_btn_home);
        // The pop-up buttons are collapsed first, and the switch waits 200 ms so the collapse
        // animation plays. No new fragment is shown if home is already the content; a null content
        // fragment also leads to home.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 닫기 애니메이션 후 200ms 뒤에 전환
                AnalyticsEvents.logMainArea("Home");
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "main", "button_press", "main_home");
                hideEditButtons();
                homeButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 홈 탭 중복 클릭시 처리
                        if (FragmentStackManager.INSTANCE.getContentFragment() == null
                                || FragmentStackManager.INSTANCE.getContentFragment().getClass() != MainHomeFragment.class) {
                            FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, true);
                        }
                    }
                }, 200);
            }
        });
        homeButton.setScaleEffect(true, 1.1f);

        // 카메라 탭
        cameraButton = (ComponentBitmapButton) findViewById(R.id.bottom_menu_btn_camera);
        // Checks run in this order: camera hardware, PublicFunction.checkAuthorization, runtime
        // permissions, network. Only when all pass does the tap open the pop-up buttons, or close
        // them if they are already open.
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AnalyticsEvents.logMainArea("Camera");

                AnalyticsTracker.getInstance().sendEvent(getApplication(), "camera", "button_press", "camera_home");

                // 디바이스에서 카메라 기능을 사용할 수 있는지 검사하고
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    DialogHelper.showAlert(MainActivity.this, getString(R.string.alert_title),
                            getResources().getString(R.string.camera_not_exist), getString(R.string.alert_ok), null);

                } else {
                    if (PublicFunction.checkAuthorization(MainActivity.this)) {
                        // 권한 설정 후 수정하기 메뉴를 출력합니다.
                        if (!hasPermissions(cameraPermissions)) {
                            // Asks for all four camera permissions and returns without opening the
                            // buttons; the result arrives in onRequestPermissionsResult.
                            requestAppPermissions(cameraPermissions, permissionRequestCode);
                        } else {
                            if (!NetworkStatus.getInstance().isNetworkConnected(MainActivity.this)) {
                                String msg = getResources().getString(R.string.network_error_main_text) + "\n"
                                        + getResources().getString(R.string.network_error_sub_text);
                                DialogHelper.showAlert(MainActivity.this, "", msg, "", null);
                            } else {
                                // 비디오 수정하기 메뉴를 출력합니다.
                                if (!editMenuOpen) {
                                    showEditButtons();
                                } else {
                                    // 이미 열린 상태라면 닫고 이전 화면으로 돌아간다.
                                    hideEditButtons();
                                    // Closing the menu from the camera tab also calls goBack after
                                    // the same 200 ms collapse delay.
                                    cameraButton.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            FragmentStackManager.INSTANCE.goBack();
                                        }
                                    }, 200);
                                }
                            }
                        }
                    }
                }
            }
        });

        // 검색 탭
        searchButton = (ComponentBitmapButton) findViewById(R.id.bottom_menu_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsEvents.logMainArea("Search");
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "search", "button_press", "search_home");

                hideEditButtons();

                // 검색 탭 중복시 처리
                if (FragmentStackManager.INSTANCE.getContentFragment().getClass() != SearchBarFragment.class) {
                    if (NetworkStatus.getInstance().isNetworkConnected(MainActivity.this)) {
                        FragmentStackManager.INSTANCE.showFragment(SearchBarFragment.class, null, false);
                    } else {
                        String msg = getResources().getString(R.string.network_error_main_text) + "\n"
                                + getResources().getString(R.string.network_error_sub_text);
                        DialogHelper.showAlert(MainActivity.this, "", msg, "", null);
                    }
                }
            }
        });
        searchButton.setScaleEffect(true, 1.1f);

        // 카테고리 탭
        categoryButton = (ComponentBitmapButton) findViewById(R.id.bottom_menu_btn_now);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logMainArea("Category");
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "category", "button_press", "category_home");

                hideEditButtons();

                // 카테고리 탭 중복시 처리
                if (FragmentStackManager.INSTANCE.getContentFragment().getClass() != CategoryFragment.class) {
                    if (NetworkStatus.getInstance().isNetworkConnected(MainActivity.this)) {
                        FragmentStackManager.INSTANCE.showFragment(CategoryFragment.class, null, false);
                    } else {
                        String msg = getResources().getString(R.string.network_error_main_text) + "\n"
                                + getResources().getString(R.string.network_error_sub_text);
                        DialogHelper.showAlert(MainActivity.this, "", msg, "", null);
                    }
                }
            }
        });
        categoryButton.setScaleEffect(true, 1.1f);

        // 마이페이지 탭
        myButton = (ComponentBitmapButton) findViewById(R.id.bottom_menu_btn_my);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsEvents.logMainArea("My");
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "my", "button_press", "my_home");

                hideEditButtons();

                // 닫기 애니메이션 후 200ms 뒤에 전환
                myButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (FragmentStackManager.INSTANCE.getContentFragment().getClass() != MyPageFragment.class) {
                            if (!NetworkStatus.getInstance().isNetworkConnected(MainActivity.this)) {

                                String msg = getResources().getString(R.string.network_error_main_text) + "\n"
                                        + getResources().getString(R.string.network_error_sub_text);

                                DialogHelper.showAlert(MainActivity.this, "", msg, "", null);
                            } else {

                                if (LoginInfo.getInstance().isLoggedIn()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("targetUno", LoginInfo.getInstance().uno);
                                    FragmentStackManager.INSTANCE.showFragment(MyPageFragment.class,
                                            bundle, false);
                                } else {
                                    if (System.currentTimeMillis() - lastLoginAttemptTime >= 1000) {
                                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                        startActivityForResult(intent, 36865);
                                        lastLoginAttemptTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    }
                }, 200);
            }
        });
        myButton.setScaleEffect(true, 1.1f);

        // 수정하기 버튼 초기화
        editButton = (LinearLayout) findViewById(R.id.edit_btn);
        // Both pop-up buttons start INVISIBLE; showEditButtons makes them VISIBLE and the end of
        // the hide animation sets them GONE.
        editButton.setVisibility(View.INVISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Logs a "Make Video" event with route "Project", opens ProjectActivity and
                // collapses the pop-up buttons.
                Answers.getInstance().logCustom(new
                        CustomEvent("Make Video")
                        .putCustomAttribute("Route", "Project"));

                Intent intent = new Intent(MainActivity.this, ProjectActivity.class);
                startActivity(intent);
                hideEditButtons();

                AnalyticsTracker.getInstance().sendEvent(getApplication(), "camera", "button_press", "camera_project");
            }
        });

        // 만드는 탭 버튼 초기화
        videoButton = (LinearLayout) findViewById(R.id.camera_btn);
        videoButton.setVisibility(View.INVISIBLE);
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // 액션 스타트 전에 용량 체크후 팝업 띄워주기
                boolean isEnoughFreeSpace = CommonUtils.hasEnoughFreeSpace();
                if (!isEnoughFreeSpace) {
                    String msg = getResources().getString(R.string.editing_noti_lack_of_available_capacity);
                    DialogHelper.showAlert(MainActivity.this, getString(R.string.alert_title), msg,
                            getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                } else {
                    Answers.getInstance().logCustom(new
                            CustomEvent("Make Video")
                            .putCustomAttribute("Route", "Video"));
                    Intent intent = new Intent(MainActivity.this, CameraActivity.class);

                    // Started for REQUEST_CODE_CAMERA, so the result comes back to
                    // onActivityResult, where a successful one is logged.
                    startActivityForResult(intent, CameraConfig.CameraSettings.REQUEST_CODE_CAMERA);
                    hideEditButtons();

                    AnalyticsTracker.getInstance().sendEvent(getApplication(), "camera", "button_press", "camera_video");
                }
            }
        });

        // 핸들러 할당
        FragmentStackManager.INSTANCE.setHandler(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // 탭 아이콘 변경 요청
                switch (msg.what) {
                    case -100:

                        updateTabIcons();
                        break;
                }
            }
        });
    }

    // 탭 아이콘 업데이트
    private void updateTabIcons() {

        // Each branch gives the current fragment's tab its selected (_s) image and the other three
        // their normal image. Any other content fragment leaves the icons unchanged, and the
        // camera tab's icon is set only by showEditButtons and hideEditButtons.
        Fragment currentFragment = FragmentStackManager.INSTANCE.getContentFragment();

        if (MainHomeFragment.class == currentFragment.getClass()) {
            homeButton.setImageResources(R.drawable.btn_tab_home_s, R.drawable.btn_tab_home_s);
            searchButton.setImageResources(R.drawable.btn_tab_search, R.drawable.btn_tab_search);
            myButton.setImageResources(R.drawable.btn_tab_my, R.drawable.btn_tab_my);
            categoryButton.setImageResources(R.drawable.btn_tab_category, R.drawable.btn_tab_category);

        } else if (MyPageFragment.class == currentFragment.getClass()) {
            homeButton.setImageResources(R.drawable.btn_tab_home, R.drawable.btn_tab_home);
            searchButton.setImageResources(R.drawable.btn_tab_search, R.drawable.btn_tab_search);
            myButton.setImageResources(R.drawable.btn_tab_my_s, R.drawable.btn_tab_my_s);
            categoryButton.setImageResources(R.drawable.btn_tab_category, R.drawable.btn_tab_category);

        } else if (CategoryFragment.class == currentFragment.getClass()) {
            homeButton.setImageResources(R.drawable.btn_tab_home, R.drawable.btn_tab_home);
            searchButton.setImageResources(R.drawable.btn_tab_search, R.drawable.btn_tab_search);
            myButton.setImageResources(R.drawable.btn_tab_my, R.drawable.btn_tab_my);
            categoryButton.setImageResources(R.drawable.btn_tab_category_s, R.drawable.btn_tab_category_s);

        } else if (SearchBarFragment.class == currentFragment.getClass()) {
            homeButton.setImageResources(R.drawable.btn_tab_home, R.drawable.btn_tab_home);
            searchButton.setImageResources(R.drawable.btn_tab_search_s, R.drawable.btn_tab_search_s);
            myButton.setImageResources(R.drawable.btn_tab_my, R.drawable.btn_tab_my);
            categoryButton.setImageResources(R.drawable.btn_tab_category, R.drawable.btn_tab_category);
        }

    }

    private void showEditButtons() {
        // Each tap on a tab or a launch button calls hideEditButtons, which clears this flag
        // again, so it stays true only while the buttons are open.
        editMenuOpen = true;

        // 버튼 아이콘 변경
        cameraButton.setImageResources(R.drawable.btn_tab_cancel, R.drawable.btn_tab_cancel);

        // 수정하기 버튼 애니메이션
        editButton.setVisibility(View.VISIBLE);
        // Both buttons fade from 0 to 1 while moving out sideways in opposite directions, by
        // videoButton width / 1.5 + 5 dp, and up by the menu height + 26 dp. For example, with a
        // 150 px width and 5 dp = 10 px, that is 100 + 10 = 110 px; editButton goes to +110 and
        // videoButton to -110.
        editButton.setAlpha(0);
        editButton.animate()
                .translationX((int) (((double) videoButton.getWidth() / 1.5) + DisplayUtil.dpToPx(this, 5)))
                .translationY(-(bottomMenuArea.getHeight() + DisplayUtil.dpToPx(this, 26))).alpha(1).setListener(null);

        // 만드는 버튼 애니메이션
        videoButton.setVisibility(View.VISIBLE);
        videoButton.setAlpha(0);
        videoButton.animate()
                .translationX((int) -(((double) videoButton.getWidth() / 1.5) + DisplayUtil.dpToPx(this, 5)))
                .translationY(-(bottomMenuArea.getHeight() + DisplayUtil.dpToPx(this, 26))).alpha(1).setListener(null);

        // 웹뷰 화면 열기
        Fragment currentFragment = FragmentStackManager.INSTANCE.getContentFragment();

        // 현재 화면이 웹뷰 화면이 아닌 경우에만...
        if (currentFragment != null && currentFragment.getClass() != CameraInfoWebFragment.class) {
            FragmentStackManager.INSTANCE.showFragment(CameraInfoWebFragment.class, null, true);
        }
    }

    /**
     * Reverses showEditButtons: clears the flag, restores the camera icon, slides both buttons
     * back to zero translation and fades them to 0. Each listener sets its button GONE when its
     * animation ends, so the buttons cannot be tapped once collapsed.
     */
    @SuppressLint("NewApi")
    private void hideEditButtons() {
        editMenuOpen = false;

        // 버튼 아이콘 원복
        cameraButton.setImageResources(R.drawable.btn_tab_camera, R.drawable.btn_tab_camera);

        // 수정하기 버튼 사라지는 애니메이션
        editButton.setAlpha(1);
        editButton.animate().translationX(0).translationY(0).alpha(0).setListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                editButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        // 만드는 버튼 사라지는 애니메이션
        videoButton.setAlpha(1);
        videoButton.animate().translationX(0).translationY(0).alpha(0).setListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                videoButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }


    /**
     * 앱에서 필요한 권한이 있는지 여부를 체크합니다.
     */
    private boolean hasPermissions(String[] permissions) {
        // Below Android M this returns true without checking, since permissions are granted at
        // install time. On M and above it returns false on the first permission that is not
        // granted.
        boolean result = true;
        // 마스멜로 이상일 경우에만.. (targetSdkVersion 와 permission 설정 구문을 체크해야 합니다.)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(getPackageName(), 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            int targetSdkVersion = 0;
            if (packageInfo != null) {
                // If the package lookup fails, targetSdkVersion stays 0 and the PermissionChecker
                // branch is used.
                targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            }

            // 마스멜로 이상 버전이고
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // targetSdk 버전도 마스멜로 이상일 경우...
                if (targetSdkVersion >= Build.VERSION_CODES.M) {

                    // 권한을 모두 확인
                    for (String permission : permissions) {

                        CommonUtils.logDebug("Permissions", permission + "  "
                                + ContextCompat.checkSelfPermission(this, permission));

                        // 거부한 권한이 하나라도 있다면 false를 반환합니다.
                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            result = false;
                            break;
                        }
                    }
                } else {
                    // 권한을 모두 확인
                    for (String permission : permissions) {

                        CommonUtils.logDebug("Permissions", permission + "  "
                                + PermissionChecker.checkSelfPermission(this, permission));

                        // 거부한 권한이 하나라도 있다면 false를 반환합니다.
                        if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 현재 안드로이드 버전이 마스멜로 이상일 때, 권한 요청을 처리합니다.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestAppPermissions(String[] permissionArray, int requestCode) {
        // Reached only after hasPermissions returned false, which can happen only on SDK M or
        // above, where requestPermissions exists.
        requestPermissions(permissionArray, requestCode);
    }

    /**
     * Guards registerTokenReceiver so the LocalBroadcastManager registration is added once per
     * resume cycle.
     */
    private boolean receiverRegistered = false;

    private void registerTokenReceiver() {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }
    }

    /**
     * Registered for the local "registrationComplete" broadcast; it reads the "sentTokenToServer"
     * preference, false when absent, and only logs it.
     */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences
                    .getBoolean("sentTokenToServer", false);
            CommonUtils.logDebug(TAG, "server send : " + sentToken);
        }
    };

    /**
     * 구글 플레이 서비스 확인
     */
    private boolean checkPlayServices() {
        // Any status other than SUCCESS returns false; a user-resolvable status also shows the
        // Play services error dialog first.
        boolean result = true;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int mResultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (mResultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(mResultCode)) {
                googleAPI.getErrorDialog(this, mResultCode, playServicesRequestCode).show();
            } else {
                CommonUtils.logDebug(TAG, "checkPlayServices : This Device is not supported.");
            }
            result = false;
        }
        return result;
    }

    public boolean handleIntent(Intent intent) {

        if (intent == null)
            return false;

        String deeplinkScheme = "sampleapp://detail";
        String s = intent.getDataString();

        CommonUtils.logDebug(getClass().getSimpleName(), "**** intent.getDataString(): " + s);

        // contains() matches the scheme anywhere in the data string, so query parameters after it
        // are still read from the parsed Uri.
        if (s != null && intent.getDataString().contains(deeplinkScheme)) {
            Uri uri = intent.getData();
            String type   = uri.getQueryParameter("landingType");
            String target = uri.getQueryParameter("landingTarget");

            PublicFunction.dispatchAction(this, type, target);
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {

                String type = bundle.getString("landingType");
                String target = bundle.getString("landingTarget");
                // Overwrites any earlier value in the field, including with null when the extras
                // carry no popup.
                popupInfo = (PopupInfo) bundle.getSerializable("popupInfo");

                CommonUtils.logDebug("type  : ", type);
                CommonUtils.logDebug("target : ", target);

                if (popupInfo != null) {
                    // Today is formatted as yyyyMMdd and compared, ignoring case, with the date
                    // AppConfig stores; when they match, EventPopupActivity is not started.
                    String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    String prefDate = AppConfig.getInstance().getEventPopupVisibleDate();
                    boolean isSameDate = prefDate.equalsIgnoreCase(todayDate) ? true : false;

                    if (!isSameDate) {
                        Intent toPopup = new Intent(this, EventPopupActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("popupInfo", popupInfo);
                        toPopup.putExtras(bundle1);
                        startActivity(toPopup);

                    }
                }

                // Dispatch needs both values; a missing one returns false even though the popup
                // may already have been started above.
                if (type != null && target != null) {
                    PublicFunction.dispatchAction(MainActivity.this, type, target);
                } else {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        return true;

    }

    /**
     * Receives the mypageStatusAction broadcasts allowed by buildFilter and only logs their
     * action.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtils.logDebug(TAG, "action : " + intent.getAction());
        }
    };

    /**
     * Shows the home fragment and refreshes the tab icons at once, without waiting for a -100
     * message.
     */
    public void relogin() {
        FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, true);
        updateTabIcons();
    }
}
