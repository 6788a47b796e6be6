/*
 * Hosts a MyPageFragment for another user's page, identified by the targetUno extra and an
 * optional landing extra. onCreate binds the frame and passes the extras to openMyPageWithLanding,
 * which puts them into the fragment's arguments and swaps the fragment into the content frame.
 * Results from started activities are forwarded to that fragment. The screen closes itself on
 * resume whenever the shared opening flag is set.
 */
package com.norremex.android.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norremex.android.BaseActivity;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainHomeFragment;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.util.ToastUtil;

public class OthersMyActivity extends BaseActivity {

    private RelativeLayout contentFrame;

    private String targetUno;
    /**
     * Stays -1 when the intent has no landing extra and is passed to the fragment unchanged.
     */
    private int landing = -1;

    /**
     * The same key names both the intent extra and the fragment argument.
     */
    public static final String TARGET_UNO_KEY = "targetUno";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_others_my);
        relogin();

        handleIntent();
    }

    private void relogin() {
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.showToast(OthersMyActivity.this, "Data is null");
            finish();

        } else {
            targetUno = intent.getStringExtra(TARGET_UNO_KEY);
            landing = intent.getIntExtra("landing", -1);
            // A missing or empty user id closes the screen after a toast rather than opening an
            // empty page.
            if (targetUno == null || TextUtils.isEmpty(targetUno)) {
                ToastUtil.showToast(OthersMyActivity.this, "Data is null");
                finish();

            } else {
                openMyPageWithLanding(targetUno, landing);
            }
        }
    }


    /**
     * Same as openMyPageWithLanding, except the argument bundle carries no landing entry.
     */
    public void openMyPage(String uno) {
        if (uno == null || TextUtils.isEmpty(uno)) {
            ToastUtil.showToast(OthersMyActivity.this, "Data is null");
            return;
        }

        Bundle args = new Bundle();
        args.putString(TARGET_UNO_KEY, uno);

        replaceFragment(new MyPageFragment(), args);
    }

    public void openMyPageWithLanding(String uno, int landing) {
        if (uno == null || TextUtils.isEmpty(uno)) {
            ToastUtil.showToast(OthersMyActivity.this, "Data is null");
            return;
        }

        Bundle args = new Bundle();
        args.putString(TARGET_UNO_KEY, uno);
        args.putInt("landing", landing);

        replaceFragment(new MyPageFragment(), args);
    }


    /**
     * Replace fragment
     * @param fragment Fragment to replace
     * @param bundle Arguments to pass
     */
    private void replaceFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // replace removes any fragment already in the frame, so repeated opens keep a single page.
        ft.replace(R.id.content_frame, fragment, "MY");
        ft.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The flag is a static field on PublicFunction; while it is true, this activity finishes
        // every time it returns to the foreground.
        if (PublicFunction.openingMyPage) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cast assumes the frame holds a MyPageFragment, which is what replaceFragment puts
        // there.
        MyPageFragment fragment = (MyPageFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // After forwarding, a successful result for this request code re-shows the home fragment,
        // but only when it is already the global stack's content fragment.
        if (36865 == requestCode && RESULT_OK == resultCode) {
            if (FragmentStackManager.INSTANCE.getContentFragment().getClass() == MainHomeFragment.class) {
                FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, false);
            }
        }
    }
}
