/*
 * Hosts the sign-up flow in content_frame, using the "toConfirmEmail" extra to choose between two
 * fragments. SignUpFragment receives the account data plus SNS profile data, and
 * ConfirmEmailFragment receives the user's details. A result flag set through setSucceeded is
 * reported to the caller as the "result" extra under RESULT_OK, from both the back button and the
 * system back key.
 */
package com.norremex.android.membership;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;

public class SignUpActivity extends BaseActivity
{
    private final String TAG = this.getClass().getSimpleName();

    private ImageView backButton;
    /**
     * Stays false unless setSucceeded is called; it is the value the caller receives as "result".
     */
    private boolean result = false;
    private boolean toConfirmEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        toConfirmEmail = getIntent().getBooleanExtra("toConfirmEmail", false);

        Bundle bundle = new Bundle();
        if (!toConfirmEmail)
        {
            bundle.putString("email", getIntent().getStringExtra("email"));
            //SNS유저일 경우 SNS 어스토큰을 넘겨받아야함
            bundle.putString("joinType", getIntent().getStringExtra("joinType"));
            bundle.putString("userId", getIntent().getStringExtra("userId"));
            // This path requires a joinType extra, since a missing one yields null and equals
            // would throw. Any value other than "EMAIL" also forwards name, birthday, gender and
            // snsToken.
            if (!getIntent().getStringExtra("joinType").equals("EMAIL"))
            {
                bundle.putString("name", getIntent().getStringExtra("name"));
                bundle.putString("birthday", getIntent().getStringExtra("birthday"));
                bundle.putString("gender", getIntent().getStringExtra("gender"));
                bundle.putString("snsToken", getIntent().getStringExtra("snsToken"));
            }

            replaceFragment(new SignUpFragment(), bundle);
        }
        else
        {
            bundle.putString("joinType", getIntent().getStringExtra("joinType"));
            bundle.putString("name", getIntent().getStringExtra("name"));
            bundle.putString("email", getIntent().getStringExtra("email"));
            bundle.putString("uno", getIntent().getStringExtra("uno"));

            // fromSignup is always false on this path.
            bundle.putBoolean("fromSignup", false);
            replaceFragment(new ConfirmEmailFragment(), bundle);
        }

        // Runs after the fragment transaction is committed; it only wires the back button.
        relogin();
    }

    private void relogin()
    {
        backButton = (ImageView) findViewById(R.id.sign_up_back_btn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                // RESULT_OK is sent even when result is false, so the caller must check the extra
                // rather than the result code.
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Arguments are attached before the transaction is committed, and the fragment replaces
     * whatever content_frame holds. Commit schedules the change rather than applying it
     * immediately.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle)
    {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.content_frame, fragment);
        fragmentManager.commit();
    }

    public void setSucceeded(boolean result)
    {
        this.result = result;
    }
}
