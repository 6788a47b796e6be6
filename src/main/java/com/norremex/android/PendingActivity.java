package com.norremex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norremex.android.util.ActivityStack;

/**
 * Opened by a push notification tap. Passes the landing extras on to the running MainActivity
 * (onNewIntent), or starts the app from IntroActivity, which forwards them.
 */
public class PendingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (ActivityStack.getInstance().hasActivity(MainActivity.class)) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, IntroActivity.class);
        }
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
