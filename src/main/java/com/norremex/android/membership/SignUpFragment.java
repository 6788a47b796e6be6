/*
 * Runs a sign-up form for two kinds of join: an "EMAIL" join, where the user types a password, and
 * a social-login join, which sends a token and can prefill email, name, birthday and gender from
 * the fragment arguments. On start it reads the arguments, wires the views and fetches a country
 * list, which is sorted and used to preselect the device's country. Focus changes and taps either
 * open picker dialogs or run per-field validators, and each validator sets that field's error
 * label and background. The sign-up button runs every validator, copies the valid text into
 * fields, and posts a join request with most values passed through CryptoUtils. One shared loading
 * dialog covers both requests. The join response either maps server error codes back onto fields,
 * or stores the new profile and token and moves to the next screen.
 */
package com.norremex.android.membership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.norremex.android.AppConfig;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.KeyEventListener;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.GetLocaleInfoResponse;
import com.norremex.android.parser.JoinException;
import com.norremex.android.parser.JoinResponse;
import com.norremex.android.parser.LocaleInfo;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Key callbacks from KeyEventListener consume nothing: onKeyDown and onKeyUp return false, and
 * onKeyEvent is empty. Back presses go to the shared fragment stack.
 */
public class SignUpFragment extends Fragment implements KeyEventListener
{
    // logging tag
    private final String logTag = getClass().getSimpleName();

    // activity context
    private Context context = null;

    /**
     * Join responses and initViews make contentScroll visible and hide networkErrorLayout.
     * requestJoin gives the error layout a refresh action that sends the join again.
     */
    private ScrollView contentScroll;
    private ComponentNetworkErrLayout networkErrorLayout;

    // text edit fields
    private EditText emailEdit, nameEdit, passwordEdit, birthdayEdit, genderEdit, countryEdit;

    // text view fields
    private TextView emailError, nameError, passwordError;
    /**
     * Each error label sits under its field. It is shown with a message by a validator or by a
     * server exception code, and hidden when the field gains focus or passes validation.
     */
    private TextView birthdayError, genderError, countryError;

    /**
     * emailArea and passwordArea are wrappers. initViews hides exactly one of them, depending on
     * joinType.
     */
    private RelativeLayout emailArea;
    private RelativeLayout passwordArea;
    private ImageView passwordToggle;

    /**
     * checkboxError is one label shared by both agreement checkboxes, so it shows at most one of
     * their messages at a time.
     */
    private TextView checkboxError, termsAgree, privacyAgree, signUpButton;
    private CheckBox termsCheck, privacyCheck;

    // user data for the join request
    private String userId;
    /**
     * The SNS values come from the arguments. validateForm overwrites email, name, password and
     * birthday with the field text once each is valid, and birthday is stored as yyyyMMdd. gender
     * holds "MAN" or "WOMAN", never the displayed label, and these raw values are what requestJoin
     * sends.
     */
    private String email, name, password, birthday, gender, snsToken, joinType;

    // country-related locale information
    private Locale locale;
    /**
     * The sorted country names as an array. Index i matches localeInfos index i. It stays null
     * until setupCountryList runs, and the country field's click handler uses that to decide
     * whether to fetch first.
     */
    private CharSequence[] countryNames;
    /**
     * The code sent as the "locale" parameter. setupCountryList sets it from the device locale,
     * and the country dialog sets it from the user's choice.
     */
    private String countryCode;

    // for showing and hiding password
    private boolean passwordVisible = false;

    // locale (country) information list
    private ArrayList<LocaleInfo> localeInfos = new ArrayList<>();
    /**
     * Filled by setupCountryList in the same sorted order as localeInfos, so a dialog index picks
     * both the displayed name and the matching code.
     */
    private ArrayList<String> countryNameList = new ArrayList<>();

    // join result
    private boolean joined = false;

    // progress dialog
    private LoadingDialog loadingIndicator;

    // handle focus changing of edit fields
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // On gaining focus the field's error state is cleared. The birthday, gender and
            // country fields also hide the soft keyboard and open their picker dialog, so their
            // values come only from dialogs.
            if (hasFocus)
            {
                switch (v.getId())
                {
                    case R.id.email_edit_text:
                        emailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        emailError.setVisibility(View.GONE);
                        break;

                    case R.id.name_edit_text:
                        nameEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        nameError.setVisibility(View.GONE);
                        break;

                    case R.id.password_edit_text:
                        passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        passwordError.setVisibility(View.GONE);
                        break;

                    // The error label is hidden before the dialog opens, and the background is
                    // reset afterwards. Confirming a date only sets the text; it does not run
                    // validateBirthday again until focus leaves.
                    case R.id.birthday_text_view:
                        // to hide the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        birthdayError.setVisibility(View.GONE);

                        showBirthdayDialog();

                        birthdayEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        break;

                    case R.id.gender_text_view:
                        // to hide the soft keyboard
                        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        genderEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        genderError.setVisibility(View.GONE);

                        showGenderDialog();
                        break;

                    // The picker is opened directly here, unlike the click handler, which fetches
                    // the list first when it is empty. While countryNames is empty,
                    // showCountryDialog builds a dialog but never shows it.
                    case R.id.country_text_view:
                        // to hide the soft keyboard
                        InputMethodManager imm3 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm3.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        countryEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        countryError.setVisibility(View.GONE);

                        showCountryDialog();
                        break;
                }
            }
            else
            {
                // On losing focus only that field's validator runs, so its error appears as soon
                // as the user moves on, without waiting for the sign-up button.
                switch (v.getId())
                {
                    case R.id.email_edit_text:
                        validateEmail();
                        break;

                    case R.id.name_edit_text:
                        validateName();
                        break;

                    case R.id.password_edit_text:
                        validatePassword();
                        break;

                    case R.id.birthday_text_view:
                        validateBirthday();
                        break;

                    case R.id.gender_text_view:
                        validateGender();
                        break;

                    case R.id.country_text_view:
                        validateCountry();
                        break;
                }
            }
        }
    };

    /**
     * Set true only by the country click handler when no names are loaded. It tells localeCallback
     * to open the country dialog after the response and to show the server's error message.
     * onSuccess resets it, so the automatic fetch at startup never opens the dialog.
     */
    private boolean countryListRequested = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The order below matters. context and locale must be set before the views and the country
        // list use them. readArguments must fill joinType before initViews compares against it, or
        // the first comparison throws.
        super.onActivityCreated(savedInstanceState);

        // save the activity context
        context = getActivity();

        // Only the country part of this locale is used, in setupCountryList, to preselect the
        // matching entry once the server list arrives.
        locale = getResources().getConfiguration().locale;

        readArguments();

        // set view variables
        initViews();

        // countryListRequested is still false here, so when the response arrives it only fills the
        // list and the default country, without opening a dialog.
        requestLocaleInfo();
    }

    private void initViews()
    {
        // content and error views
        contentScroll = (ScrollView) getView().findViewById(R.id.sign_up_content);
        networkErrorLayout = (ComponentNetworkErrLayout) getView().findViewById(R.id.sign_up_network_error_layout);

        // views for input area
        emailArea = (RelativeLayout) getView().findViewById(R.id.email_area);
        passwordArea = (RelativeLayout) getView().findViewById(R.id.password_area);

        // edit fields
        emailEdit = (EditText) getView().findViewById(R.id.email_edit_text);
        emailError = (TextView) getView().findViewById(R.id.signup_error_email);

        nameEdit = (EditText) getView().findViewById(R.id.name_edit_text);
        nameError = (TextView) getView().findViewById(R.id.signup_error_name);

        passwordEdit = (EditText) getView().findViewById(R.id.password_edit_text);
        passwordToggle = (ImageView) getView().findViewById(R.id.pw_toggle_btn);
        passwordError = (TextView) getView().findViewById(R.id.signup_error_password);

        birthdayEdit = (EditText) getView().findViewById(R.id.birthday_text_view);
        birthdayError = (TextView) getView().findViewById(R.id.signup_error_birthday);

        genderEdit = (EditText) getView().findViewById(R.id.gender_text_view);
        genderError = (TextView) getView().findViewById(R.id.signup_error_gender);

        countryEdit = (EditText) getView().findViewById(R.id.country_text_view);
        countryError = (TextView) getView().findViewById(R.id.signup_error_country);

        // input area for terms and privacy agreements
        termsCheck = (CheckBox) getView().findViewById(R.id.sign_up_terms_check);
        checkboxError = (TextView) getView().findViewById(R.id.signup_checkbox_error);
        termsAgree = (TextView) getView().findViewById(R.id.sign_up_terms_agree);

        privacyCheck = (CheckBox) getView().findViewById(R.id.sign_up_privacy_check);
        privacyAgree = (TextView) getView().findViewById(R.id.sign_up_privacy_agree);

        signUpButton = (TextView) getView().findViewById(R.id.sign_up_btn);

        // determine which layout to show
        if (joinType.equals("EMAIL"))
        {
            // An "EMAIL" join hides the email area and uses the email from the arguments. Any
            // other join type hides the password area, because it sends snsToken instead of a
            // password.
            emailArea.setVisibility(View.GONE);
        }
        else
        {
            passwordArea.setVisibility(View.GONE);
        }

        // combine the term strings
        String termsString = getString(R.string.sign_up_terms_text);
        String termsColoredString = getString(R.string.sign_up_terms_colored_text);
        String privacyString = getString(R.string.sign_up_privacy_text);
        String privacyColoredString = getString(R.string.sign_up_privacy_colored_text);

        // make a spannable text for "Terms and Conditions"
        SpannableString termsSpannale = new SpannableString(termsString);

        // Tapping the colored part of the terms text opens the terms page in a web view with the
        // app's locale string as the "language" parameter. With no network, a two-line network
        // error alert is shown instead.
        ClickableSpan termsClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                CommonUtils.logDebug(logTag, "show the terms and conditions");

                // check if the network is connected
                if (!NetworkStatus.getInstance().isNetworkConnected(context))
                {
                    String message = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);

                    DialogHelper.showAlert(context, "", message, "", null);
                }
                // network is connected, load the terms
                else
                {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("language", CommonUtils.getLocaleString());

                    PublicFunction.openWebPage(getActivity(), "https://api.app.example/web/policy/terms", getString(R.string.settings_terms_title), params, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // super applies the default link styling, and the underline is then switched off.
                // The color comes from the separate ForegroundColorSpan added below.
                super.updateDrawState(ds);

                // remove the underlines from the string
                ds.setUnderlineText(false);
            }
        };

        // make a spannable text for "Privacy Notice"
        SpannableString privacySpannale = new SpannableString(privacyString);

        // Same flow as the terms span, but it opens the privacy summary page under the privacy
        // notice title.
        ClickableSpan privacyClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                CommonUtils.logDebug(logTag, "show the terms and conditions");

                // check if the network is connected
                if (!NetworkStatus.getInstance().isNetworkConnected(context))
                {
                    String message = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);

                    DialogHelper.showAlert(context, "", message, "", null);
                }
                // network is connected
                else
                {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("language", CommonUtils.getLocaleString());

                    PublicFunction.openWebPage(getActivity(), "https://api.app.example/web/policy/summary", getString(R.string.sign_up_privacy_notice), params, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);

                // remove the underlines from the string
                ds.setUnderlineText(false);
            }
        };

        // make the colored parts clickable and give them a different color
        // "Terms and conditions" with color
        termsSpannale.setSpan(termsClickableSpan, termsString.indexOf(termsColoredString), termsString.indexOf(termsColoredString) + termsColoredString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsSpannale.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_b2bfff)), termsString.indexOf(termsColoredString), termsString.indexOf(termsColoredString) + termsColoredString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // "Privacy Notice" with color
        privacySpannale.setSpan(privacyClickableSpan, privacyString.indexOf(privacyColoredString), privacyString.indexOf(privacyColoredString) + privacyColoredString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpannale.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_b2bfff)), privacyString.indexOf(privacyColoredString), privacyString.indexOf(privacyColoredString) + privacyColoredString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // terms string
        termsAgree.setText(termsSpannale);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        termsAgree.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from flashing a selection color.
        termsAgree.setHighlightColor(Color.TRANSPARENT);

        // privacy policy string
        privacyAgree.setText(privacySpannale);
        privacyAgree.setMovementMethod(LinkMovementMethod.getInstance());
        privacyAgree.setHighlightColor(Color.TRANSPARENT);

        // All six fields share one listener, which picks its branch by view id. Each id used in
        // its switch must match these views.
        emailEdit.setOnFocusChangeListener(focusListener);
        nameEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        birthdayEdit.setOnFocusChangeListener(focusListener);
        genderEdit.setOnFocusChangeListener(focusListener);
        countryEdit.setOnFocusChangeListener(focusListener);

        // show or hide the password toggle button
        passwordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The show/hide toggle is visible only while the password field has text, so it
                // disappears again when the field is cleared.
                if (editable.toString().length() == 0)
                {
                    passwordToggle.setVisibility(View.GONE);
                }
                else
                {
                    passwordToggle.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // passwordVisible tracks the current mode. Hidden mode uses
                // PasswordTransformationMethod, and visible mode uses
                // HideReturnsTransformationMethod, which shows the characters as typed. The icon
                // changes to match.
                if (passwordVisible)
                {
                    passwordToggle.setImageResource(R.drawable.btn_login_not_view);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the cursor back to the end after the transformation changes, so typing
                    // continues where it left off.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    passwordVisible = false;
                }
                else
                {
                    passwordToggle.setImageResource(R.drawable.btn_login_view);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    passwordVisible = true;
                }
            }
        });

        // A tap on the birthday field also opens the date dialog, so it can be reopened while the
        // field already has focus.
        birthdayEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showBirthdayDialog();
            }
        });

        genderEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showGenderDialog();
            }
        });

        countryEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // request the countries first if they are not available yet
                if (countryNames == null || countryNames.length == 0)
                {
                    // No names are loaded yet, so the flag makes localeCallback open the dialog
                    // once the fetch completes.
                    countryListRequested = true;

                    // request locale information
                    requestLocaleInfo();
                }
                // show the country list without a request to the API server if the countries are already available
                else
                {
                    showCountryDialog();
                }
            }
        });

        // The sign-up flow checks the network first, then runs validateForm, which marks every
        // invalid field at once. requestJoin is called only when all checks pass.
        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // check if the network is connected
                if (!NetworkStatus.getInstance().isNetworkConnected(context))
                {
                    String message = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);

                    DialogHelper.showAlert(context, "", message, "", null);
                }
                // network is connected
                else
                {
                    // validate all the inputs
                    if (validateForm())
                    {
                        // request join to the API server
                        requestJoin();
                    }
                }
            }
        });

        termsCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value)
            {
                // Either checkbox changing, in either direction, hides the shared error.
                // validateForm shows it again on the next attempt if an agreement is still
                // missing.
                checkboxError.setVisibility(View.GONE);
            }
        });

        privacyCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value)
            {
                checkboxError.setVisibility(View.GONE);
            }
        });

        // SNS signup
        if (!joinType.equals("EMAIL"))
        {
            // Only for SNS joins. Each prefilled value is written into its field only when it
            // differs from the empty string.
            if (!"".equals(email))
            {
                // set the SNS mail address to the field
                emailEdit.setText(email);
            }

            if (!"".equals(name))
            {
                // set the SNS name to the field
                nameEdit.setText(name);
            }

            // Converts the prefilled birthday from slashes to the dotted display form, for example
            // "03/07/1990" becomes "03.07.1990". If it cannot be parsed, formatDate returns null.
            if (!"".equals(birthday))
            {
                // set the birthday date, converted to the display format
                birthdayEdit.setText(formatDate(birthday, "MM/dd/yyyy", "MM.dd.yyyy"));
            }

            if (!"".equals(gender))
            {
                // Accepts "MAN"/"male" or "WOMAN"/"female", ignoring case. It shows the localized
                // label and stores the normalized request value. Any other value leaves the field
                // empty and gender unchanged, so validateGender will flag it.
                if (gender.equalsIgnoreCase("MAN") || gender.equalsIgnoreCase("male"))
                {
                    // set the gender
                    genderEdit.setText(getString(R.string.sign_up_male));

                    // normalise the gender string for the join request
                    gender = "MAN";
                }
                else if (gender.equalsIgnoreCase("WOMAN") || gender.equalsIgnoreCase("female"))
                {
                    // set the gender
                    genderEdit.setText(getString(R.string.sign_up_female));

                    // normalise the gender string for the join request
                    gender = "WOMAN";
                }
            }
        }

        // set button animation
        PublicFunction.attachPressEffect(signUpButton);

        // use the default typeface for the password field
        passwordEdit.setTypeface(Typeface.DEFAULT);
        // The default typeface is set before the transformation, so the masked dots and the
        // revealed text use the same font.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        // The form is shown and the network error layout hidden once wiring is complete.
        contentScroll.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true only if every applicable check passes. It copies each valid field into the
     * request fields as it goes.
     */
    private boolean validateForm()
    {
        // Every check runs even after one fails, so all invalid fields get their error shown in
        // one pass.
        boolean result = true;

        // the email field is only shown for SNS signup
        if (!joinType.equals("EMAIL"))
        {
            // Email is checked only for SNS joins, because the email area is hidden for "EMAIL"
            // joins.
            if (!validateEmail())
            {
                result = false;
            }
            else
            {
                // The validated text replaces any prefilled SNS email, so an edit by the user is
                // what gets sent.
                email = emailEdit.getText().toString();
            }
        }

        if (!validateName())
        {
            result = false;
        }
        else
        {
            name = nameEdit.getText().toString();
        }

        if (joinType.equals("EMAIL"))
        {
            if (!validatePassword())
            {
                result = false;
            }
            else
            {
                // The password is read and checked only for "EMAIL" joins. SNS joins leave it
                // unset and send the token instead.
                password = passwordEdit.getText().toString();
            }
        }

        if (!validateBirthday())
        {
            result = false;
        }
        else
        {
            // Converts the display form to the request form, for example "03.07.1990" becomes
            // "19900307".
            birthday = formatDate(birthdayEdit.getText().toString(), "MM.dd.yyyy", "yyyyMMdd");
        }

        // Gender and country are not copied here. The dialogs and prefill already wrote gender and
        // countryCode, and these checks only confirm the display text is not empty.
        if (!validateGender())
        {
            result = false;
        }

        if (!validateCountry())
        {
            result = false;
        }

        // Terms are checked before privacy. If both are unchecked, only the terms message shows,
        // and the privacy one appears on the next attempt.
        if (!termsCheck.isChecked())
        {
            checkboxError.setText(getString(R.string.sign_up_terms_error));
            checkboxError.setVisibility(View.VISIBLE);
            result = false;
        }
        else if (!privacyCheck.isChecked())
        {
            checkboxError.setText(getString(R.string.sign_up_privacy_error));
            checkboxError.setVisibility(View.VISIBLE);
            result = false;
        }

        return result;
    }

    /**
     * Reads the join inputs from the fragment arguments. The bundle must exist and carry joinType,
     * because joinType is compared directly here and throughout the class.
     */
    private void readArguments()
    {
        Bundle extras = getArguments();

        email = extras.getString("email");
        joinType = extras.getString("joinType");
        userId = extras.getString("userId");

        // The profile values and the token are read only for SNS joins. For "EMAIL" joins they
        // stay null until validateForm or the gender dialog fills them.
        if (!joinType.equals("EMAIL"))
        {
            name = extras.getString("name");
            birthday = extras.getString("birthday");
            gender = extras.getString("gender");
            snsToken = extras.getString("snsToken");
        }
    }

    // convert a date string from one format to another, returns null if it cannot be parsed
    public String formatDate(String fromDate, String fromFormat, String toFormat)
    {
        // to parse a given date
        SimpleDateFormat inputFormat = new SimpleDateFormat(fromFormat);

        // to format the parsed date
        SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat);

        // Stays null when parsing fails. Callers then get null instead of an exception, and the
        // stack trace is printed.
        String outputString = null;

        try
        {
            // These formats are lenient by default, so out-of-range parts roll over rather than
            // fail. For example, month 13 of 1990 parses as January 1991.
            Date parsedDate = inputFormat.parse(fromDate);

            outputString = outputFormat.format(parsedDate);
        }
        catch (ParseException parseException)
        {
            parseException.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return outputString;
    }

    // return the date in this fragment's strict format ("MM.dd.yyyy") string in a calendar instance
    private Calendar toCalendar(String date)
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");

        try
        {
            calendar.setTime(sdf.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Offers male and female. The listener maps index 0 to "MAN" and index 1 to "WOMAN", so the
     * order of items must stay in step with those branches.
     */
    private Dialog showGenderDialog()
    {
        final CharSequence[] items =
                {
                        getString(R.string.sign_up_male),
                        getString(R.string.sign_up_female)
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int index)
            {
                // set the gender
                genderEdit.setText(items[index]);

                // set the gender to the instance variable (this user input data will be sent to the API server)
                if (index == 0)
                {
                    // male
                    gender = "MAN";
                }
                else if (index == 1)
                {
                    // female
                    gender = "WOMAN";
                }
            }
        });

        Dialog dialog;

        // The dialog is shown right away. It is also returned, though the callers here ignore it.
        dialog = builder.create();
        dialog.show();

        return dialog;
    }

    // return null if the dialog wasn't shown (only in the case the locale info is empty, therefore the locale list is empty which means countryNames has no elements in it)
    private Dialog showCountryDialog()
    {
        // The chosen index reads both countryNameList and localeInfos. This works only while both
        // hold the same sorted order that setupCountryList produced.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(countryNames, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int index)
            {
                // set the name to the UI
                countryEdit.setText(countryNameList.get(index));

                // set the country code to an instance variable (this user input data will be sent to the API server)
                countryCode = localeInfos.get(index).code;

                CommonUtils.logDebug(logTag, "Country Code : " + countryCode);
            }
        });

        Dialog dialog;

        dialog = builder.create();

        // The dialog is always built, but shown only when names exist. Otherwise null is returned
        // and nothing appears.
        if (countryNames == null || countryNames.length == 0)
        {
            dialog = null;
        }
        else
        {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Prepares the country data after a locale response. It sorts localeInfos by name, copies the
     * names into countryNameList and countryNames in that order, then preselects the device's
     * country.
     */
    private void setupCountryList()
    {
        // localeInfos can be null if the response carried no list. In that case nothing is set up
        // and countryNames keeps its previous value.
        if (localeInfos != null)
        {
            // sort the countries by name
            Collections.sort(localeInfos, new Comparator<Object>()
            {
                @Override
                public int compare(Object lhs, Object rhs)
                {
                    return compareLocales((LocaleInfo) lhs, (LocaleInfo) rhs);
                }

                public int compareLocales(LocaleInfo aLocaleInfo, LocaleInfo otherLocaleInfo)
                {
                    // String.compareTo orders by character code and is case-sensitive. For
                    // example, "America, ..." sorts before "China", and any lowercase-initial name
                    // sorts after every uppercase one.
                    return aLocaleInfo.name.compareTo(otherLocaleInfo.name);
                }
            });

            // server result contains the countries
            for (int i = 0; i < localeInfos.size(); i++)
            {
                // Names are taken after the sort, so index i here matches localeInfos index i.
                countryNameList.add(localeInfos.get(i).name);
            }

            ///////////////////////////////////////////////////////////
            // GET USER COUNTRY LIST's COUNTRY NAMES
            ///////////////////////////////////////////////////////////

            // convert the country names to an array
            countryNames = countryNameList.toArray(new CharSequence[countryNameList.size()]);

            ///////////////////////////////////////////////////////////
            // SET DEFAULT COUNTRY NAME AND COUNTRY ID
            ///////////////////////////////////////////////////////////

            if (locale != null)
            {
                // Compares each code with the device locale's country, ignoring case; for example
                // "KR" matches a device country of "kr". The loop does not stop, so with several
                // matches the last one wins. With no match, the country field and countryCode stay
                // as they were.
                for (int idx = 0; idx < localeInfos.size(); idx++)
                {
                    if (localeInfos.get(idx).code.equalsIgnoreCase(locale.getCountry()))
                    {
                        countryEdit.setText(localeInfos.get(idx).name);

                        // set the country code to an instance variable (this user input data will be sent to the API server)
                        countryCode = localeInfos.get(idx).code;
                    }
                }
            }
        }
    }

    /**
     * Sends the join with the values validateForm stored. gender and countryCode come from the
     * dialogs or prefill, and a reply is handled by joinCallback.
     */
    private void requestJoin()
    {
        // create a request instance
        HttpRequest request = new HttpRequest(getActivity());

        CommonUtils.logDebug(logTag, "Join Request");

        // add proper fields according to the join type
        if (joinType.equals("EMAIL"))
        {
            // "EMAIL" joins send the password through CryptoUtils.encrypt. SNS joins send the
            // token through CryptoUtils.sha256Hex instead.
            request.addParam("password", CryptoUtils.encrypt(password));
        }
        else
        {
            request.addParam("snsToken", CryptoUtils.sha256Hex(snsToken));
        }

        // add fields common to both join types
        request.addParam("birthday", CryptoUtils.encrypt(birthday));
        request.addParam("email", CryptoUtils.encrypt(email));
        request.addParam("gender", CryptoUtils.encrypt(gender));
        // joinType is the only parameter sent as plain text. Every other value goes through
        // CryptoUtils.encrypt.
        request.addParam("joinType", joinType);
        request.addParam("locale", CryptoUtils.encrypt(countryCode));
        request.addParam("name", CryptoUtils.encrypt(name));
        request.addParam("userId", CryptoUtils.encrypt(userId));

        CommonUtils.logDebug(logTag, "birthday : " + CryptoUtils.encrypt(birthday));
        CommonUtils.logDebug(logTag, "email : " + CryptoUtils.encrypt(email));
        CommonUtils.logDebug(logTag, "gender : " + CryptoUtils.encrypt(gender));
        CommonUtils.logDebug(logTag, "joinType : " + joinType);
        CommonUtils.logDebug(logTag, "locale : " + CryptoUtils.encrypt(countryCode));
        CommonUtils.logDebug(logTag, "name : " + CryptoUtils.encrypt(name));
        CommonUtils.logDebug(logTag, "userId : " + CryptoUtils.encrypt(userId));

        // show the progress dialog
        if (loadingIndicator == null)
        {
            // The loading dialog is created once and shared with requestLocaleInfo. Each response
            // handler dismisses it on both success and error.
            loadingIndicator = new LoadingDialog(getActivity());
        }

        loadingIndicator.show();

        // The refresh action on the network error layout repeats this whole request, rebuilding
        // the parameters from the current field values.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestJoin();
            }
        });

        // The request is posted, and joinCallback receives the reply on success or error.
        request.start("https://api.app.example/api/v1/join", HttpRequest.RequestMethod.SEND_POST, joinCallback);
    }

    /**
     * Fetches the country list with no parameters. localeCallback dismisses the loader and, on
     * error, closes the whole activity.
     */
    private void requestLocaleInfo()
    {
        HttpRequest request = new HttpRequest(getActivity());

        // show the progress dialog
        if (loadingIndicator == null)
        {
            loadingIndicator = new LoadingDialog(getActivity());
        }

        loadingIndicator.show();

        request.start("https://api.app.example/api/v1/user/getLocaleInfo", HttpRequest.RequestMethod.SEND_POST, localeCallback);
    }

    public boolean validateEmail()
    {
        boolean result = false;

        if (emailEdit.getText().length() == 0)
        {
            emailError.setText(getString(R.string.login_error_empty));
            emailError.setVisibility(View.VISIBLE);

            emailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        else if (Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(emailEdit.getText().toString()).matches())
        {
            // the email is in a correct format
            emailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
            emailError.setVisibility(View.GONE);

            result = true;
        }
        else
        {
            // the email is in a wrong format
            emailError.setText(getString(R.string.login_sign_up_error_not_email));
            emailError.setVisibility(View.VISIBLE);

            emailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }

        return result;
    }

    /**
     * The length is counted in UTF-16 units and must be 2 to 20. For example, "Al" passes and "A"
     * fails. The third branch is the exact complement of the second, so it handles every other
     * non-empty name.
     */
    private boolean validateName()
    {
        boolean result = false;

        if (nameEdit.getText().toString().length() == 0)
        {
            nameError.setText(R.string.sign_up_error_name_empty);
            nameError.setVisibility(View.VISIBLE);
            nameEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        // the name must be 2 to 20 characters long
        else if (nameEdit.getText().toString().length() < 2 || nameEdit.getText().toString().length() > 20)
        {
            // Names of 1 or of 21 or more characters get the condition message. The background
            // turns to the error style, just as for an empty name.
            nameError.setText(R.string.sign_up_error_name_condition);
            nameError.setVisibility(View.VISIBLE);
            nameEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        // 2 <= length <= 20
        else if (nameEdit.getText().toString().length() >= 2 && nameEdit.getText().toString().length() <= 20)
        {
            nameError.setVisibility(View.GONE);
            nameEdit.setBackgroundResource(R.drawable.login_edittext_bg);

            result = true;
        }

        return result;
    }

    /**
     * Checks run in order: the field is not empty; the length is 10 to 16; no four-character piece
     * of the email's local part appears; there is a letter and a digit; only allowed characters
     * are used; and there is no run of four repeated or ascending characters. The first failure
     * sets its message and returns false.
     */
    private boolean validatePassword()
    {
        boolean result = false;

        if (passwordEdit.getText().toString().length() == 0)
        {
            passwordError.setText(R.string.no_input_password_message);
            passwordError.setVisibility(View.VISIBLE);
            passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        // length: 10~16
        else if (passwordEdit.getText().toString().length() < 10 || passwordEdit.getText().toString().length() > 16)
        {
            passwordError.setText(R.string.sign_up_error_password_condition);
            passwordError.setVisibility(View.VISIBLE);
            passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        // length: 10~16
        else if (passwordEdit.getText().toString().length() >= 10 && passwordEdit.getText().toString().length() <= 16)
        {
            // The local part is everything before the first "@" of the email field value. Every
            // four-character window of it is tested against the password.
            try
            {
                // the password must not contain 4 consecutive characters of the email id
                String emailId = email.split("@")[0];

                String password = passwordEdit.getText().toString();

                if (emailId.length() > 3)
                {
                    // There are length minus 3 windows. For example, "john99" gives "john", "ohn9"
                    // and "hn99", so a password containing "ohn9" is rejected.
                    for (int index = 0; index < emailId.length() - 3; index++)
                    {
                        if (password.contains(emailId.substring(index, index + 4)))
                        {
                            passwordError.setText(R.string.password_input_4letter_in_id);
                            passwordError.setVisibility(View.VISIBLE);
                            passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);

                            return false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // If splitting or slicing throws, the exception is only printed and the remaining
                // checks still run.
                e.printStackTrace();
            }

            // at least, 1 number and letter should be found in the password
            if (Pattern.compile("^((?=\\S*?[a-zA-Z])(?=\\S*?[0-9])([!\\\"#$%&'()*+,\\-.\\/:;<=>?@\\[\uff3c\\]^_`{|}~\\\\]?).{0,})\\S$").matcher(passwordEdit.getText().toString()).matches())
            {
                // check if there are no prohibited special characters
                if (Pattern.compile("^([a-zA-Z0-9!\\\"#$%&'()*+,\\-.\\/:;<=>?@\\[\uff3c\\]^_`{|}~\\\\]){0,}$").matcher(passwordEdit.getText().toString()).matches())
                {
                    // 문자를 분리해서 3자리이상 겹쳤을때 처리

                    char[] cPw = passwordEdit.getText().toString().toCharArray();
                    // cCount counts consecutive equal neighbours and sCount counts consecutive +1
                    // steps. Each resets when the other kind of step or any other difference
                    // appears.
                    int sCount = 0;
                    int cCount = 0;

                    for (int i = 0; i < cPw.length - 1; i++)
                    {
                        // The difference between neighbouring character codes: 0 means a repeat, 1
                        // means the next character in sequence, for example 'a' to 'b' or '3' to
                        // '4'.
                        int num = cPw[i + 1] - cPw[i];

                        if (num == 0)
                        {
                            cCount++;
                            sCount = 0;
                        }
                        else if (num == 1)
                        {
                            sCount++;
                            cCount = 0;
                        }
                        else
                        {
                            sCount = 0;
                            cCount = 0;
                        }

                        // Three equal steps in a row mean four characters. For example, "aaaa"
                        // (0,0,0) or "1234" (1,1,1) is rejected. Descending runs like "4321" reset
                        // the counters and pass.
                        if (cCount >= 3 || sCount >= 3)
                        {
                            passwordError.setText(R.string.sign_up_error_password_not_safe);
                            passwordError.setVisibility(View.VISIBLE);
                            passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                            return false;
                        }
                    }

                    // Reached only when every check passed, and only the error label is hidden
                    // here. Focusing the field resets the background.
                    passwordError.setVisibility(View.GONE);
                    result = true;
                }
                // prohibited special character found in the password
                else
                {
                    passwordError.setText(getString(R.string.password_error_message_special_character));
                    passwordError.setVisibility(View.VISIBLE);
                    passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                }
            }
            // the password does not follow the password policy
            else
            {
                // The first pattern failed. It needs a letter and a digit, each reachable from the
                // start without crossing whitespace, and a non-whitespace last character.
                passwordError.setText(R.string.sign_up_error_password_condition);
                passwordError.setVisibility(View.VISIBLE);
                passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
            }
        }

        return result;
    }

    /**
     * An empty field shows the empty message. Otherwise the dotted date must be at least 14 years
     * old, counted from today's date with the time removed.
     */
    private boolean validateBirthday()
    {
        boolean result = false;

        // check if the birthday is empty
        if ("".equals(birthdayEdit.getText().toString()))
        {
            birthdayError.setText(R.string.sign_up_error_birthday_empty);
            birthdayError.setVisibility(View.VISIBLE);
            birthdayEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        // non-blank date input
        else
        {
            // the format to be used for all formatting in this method
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");

            // used to compute the date 14 years before today
            Calendar cal = Calendar.getInstance();

            // Strict parsing rejects impossible dates such as "02.30.1990" instead of rolling them
            // forward.
            sdf.setLenient(false);

            Date birthday = null;
            Date birthdate = null;

            try
            {
                // date entered by the user
                birthday = sdf.parse(birthdayEdit.getText().toString());

                // today's date without the time
                birthdate = sdf.parse(sdf.format(new Date()));

                // today - 14 years
                cal.setTime(birthdate);

                // Moves the cutoff back 14 calendar years. For example, on 03.07.2024 the cutoff
                // is 03.07.2010.
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 14);

                birthdate = cal.getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            // hide the error if the user is at least 14 years old
            if (!birthday.after(birthdate))
            {
                CommonUtils.logDebug(logTag, "가입 가능 (14세 이상)");

                birthdayError.setVisibility(View.GONE);
            }

            // A birthday on or before the cutoff passes, and the cutoff day itself counts as old
            // enough. On failure no message is set here, so the label keeps whatever it showed
            // before.
            result = !birthday.after(birthdate);
        }

        return result;
    }

    /**
     * Passes when the gender field has any text. The stored request value was set separately by
     * the dialog or by prefill.
     */
    private boolean validateGender()
    {
        boolean result = false;

        if (genderEdit.getText().toString().length() == 0)
        {
            genderError.setText(R.string.sign_up_error_gender);
            genderError.setVisibility(View.VISIBLE);
            genderEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        else
        {
            genderError.setVisibility(View.GONE);

            result = true;
        }

        return result;
    }

    /**
     * Passes when the country field has any text. It does not check countryCode, which
     * setupCountryList or the dialog sets alongside the text.
     */
    private boolean validateCountry()
    {
        boolean result = false;

        if (countryEdit.getText().toString().length() == 0)
        {
            countryError.setText(R.string.sign_up_error_country);
            countryError.setVisibility(View.VISIBLE);
            countryEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
        }
        else
        {
            countryError.setVisibility(View.GONE);

            result = true;
        }

        return result;
    }

    // returns true in case the passed date String is in the strict format
    public static boolean isValidBirthday(String strDate)
    {
        // initialise
        boolean result = false;

        // strict date format
        SimpleDateFormat sdfrmt = new SimpleDateFormat("MM.dd.yyyy");

        // non-lenient date format
        sdfrmt.setLenient(false);

        // check if the parse is successful or not by causing a ParseException
        try
        {
            // Surrounding spaces are trimmed, then parsed strictly as MM.dd.yyyy. A ParseException
            // leaves the result false, so for example "02.30.1990" returns false.
            sdfrmt.parse(strDate.trim());

            result = true;
        }
        catch (ParseException e)
        {
            // the date is in the wrong format - do nothing
        }

        return result;
    }

    private void addSampleLocales()
    {
        LocaleInfo locale1 = new LocaleInfo();
        LocaleInfo locale2 = new LocaleInfo();
        LocaleInfo locale3 = new LocaleInfo();

        locale1.code = "CN";
        locale2.code = "US";
        locale3.code = "KR";

        locale1.name = "China";
        locale2.name = "America, UnitedStates of";
        locale3.name = "Korea, Republic of";

        locale1.imageUrl = "china.jpg";
        locale2.imageUrl = "use.jpg";
        locale3.imageUrl = "korea.jpg";

        locale1.internationalNum = "+86";
        locale2.internationalNum = "+1";
        locale3.internationalNum = "+82";

        localeInfos.add(locale1);
        localeInfos.add(locale2);
        localeInfos.add(locale3);

        setupCountryList();
    }

    /**
     * Opens a dialog with separate month, day and year inputs. It prefills them from the current
     * field and writes back "MM.dd.yyyy" only when the date checks pass.
     */
    private void showBirthdayDialog()
    {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_birthday, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_account_birthday));
        builder.setView(view);

        final EditText yearEdit = (EditText) view.findViewById(R.id.dialog_birthday_year);
        final EditText monthEdit = (EditText) view.findViewById(R.id.dialog_birthday_month);
        final EditText dayEdit = (EditText) view.findViewById(R.id.dialog_birthday_day);

        int[] birthday = {0, 0, 0};

        if (birthdayEdit.getText().length() != 0)
        {
            // The field text is split on dots into month, day and year, in that order. It must
            // hold three numeric tokens, as written by this dialog or by the SNS prefill.
            StringTokenizer st = new StringTokenizer(birthdayEdit.getText().toString(), ".");

            for (int i = 0; i < 3; i++)
            {
                // Integer.valueOf throws on a non-numeric token, and nextToken throws if fewer
                // than three are present.
                birthday[i] = Integer.valueOf(st.nextToken());
            }

            if (birthday[0] != 0)
            {
                // Zero parts are left blank. The others are zero-padded, for example month 3 shows
                // as "03".
                monthEdit.setText(String.format("%02d", birthday[0]));
            }

            if (birthday[1] != 0)
            {
                dayEdit.setText(String.format("%02d", birthday[1]));
            }

            if (birthday[2] != 0)
            {
                yearEdit.setText(String.format("%04d", birthday[2]));
            }
        }

        // An empty listener just creates the positive button. Its real handler is attached after
        // show.
        builder.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, so its color is set in the show
                // listener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_color10));
            }
        });

        dialog.show();

        // Replacing the button's click listener after show overrides the built-in dismiss, so the
        // dialog stays open while the input is rejected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any of the three inputs is empty, the tap does nothing and the dialog stays
                // open.
                if (yearEdit.getText().length() != 0 && monthEdit.getText().length() != 0 && dayEdit.getText().length() != 0) {
                    // Each part is normalized with padding. For example, month "3", day "7" and
                    // year "1990" become "03.07.1990".
                    String dateString = String.format("%02d", Integer.valueOf(monthEdit.getText().toString())) + "." + String.format("%02d", Integer.valueOf(dayEdit.getText().toString())) + "." + String.format("%04d", Integer.valueOf(yearEdit.getText().toString()));
                    int thisYear = Calendar.getInstance().get(Calendar.YEAR);

                    // The year must be after 1900 and no later than the current year, and the full
                    // date must parse strictly. Either failure shows the same invalid-date toast.
                    if (Integer.valueOf(yearEdit.getText().toString()) > 1900 && Integer.valueOf(yearEdit.getText().toString()) <= thisYear) {
                        if (isValidBirthday(dateString)) {
                            birthdayEdit.setText(dateString);
                            dialog.dismiss();
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.invalid_date));
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.invalid_date));
                    }
                }
            }
        });
    }

    /**
     * Handles the country-list reply. It stores the list on success, then always runs
     * setupCountryList, opens the dialog if the user asked for it, dismisses the loader and clears
     * the request flag.
     */
    private HttpResponseHandler localeCallback = new HttpResponseHandler()
    {
        @Override
        public void onSuccess(String response)
        {
            // parse the response
            GetLocaleInfoResponse localeResponse = VGsonParser.parse(response, GetLocaleInfoResponse.class);

            if (localeResponse != null)
            {
                // check the response result
                if (VGsonParser.checkResult(localeResponse))
                {
                    CommonUtils.logDebug(logTag, "국가 리스트 조회 성공");

                    // The list reference is replaced by the response's list, which may be null;
                    // setupCountryList checks for that.
                    localeInfos = localeResponse.resultData.localeInfo;
                }
                // error occurred
                else
                {
                    // user error feedback
                    CommonUtils.logDebug(logTag, "국가 리스트 조회 실패 : " + localeResponse.code);

                    // The server's message is shown only when the user tapped the country field.
                    // The startup fetch fails silently.
                    if (countryListRequested)
                    {
                        DialogHelper.showAlert(getActivity(), "", localeResponse.message, "", null);
                    }
                }
            }

            // Runs even after a failed or unparsable reply, so it works on whatever localeInfos
            // currently holds.
            setupCountryList();

            if (countryListRequested)
            {
                // If the list is still empty, showCountryDialog shows nothing.
                showCountryDialog();
            }

            if (loadingIndicator != null)
            {
                loadingIndicator.dismiss();
            }

            // avoid automatically requesting country list
            countryListRequested = false;

            super.onSuccess(response);
        }

        @Override
        public void onError(String errorMessage)
        {
            CommonUtils.logDebug(logTag, "국가 리스트 조회 에러 : " + errorMessage);

            // dismiss the progress dialog
            if (loadingIndicator != null)
            {
                loadingIndicator.dismiss();
            }

            // show error dialog
            DialogHelper.showAlert(context, "", errorMessage, "", new DialogInterface.OnClickListener()
            {
                // Dismissing the error alert finishes the hosting activity, so a transport error
                // on the country fetch ends the sign-up screen.
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // close the screen
                    getActivity().finish();
                }
            });

            super.onError(errorMessage);
        }
    };

    // 회원 가입 요청 콜백
    private HttpResponseHandler joinCallback = new HttpResponseHandler()
    {
        // Handles the join reply. Success stores the profile and token and navigates away; a
        // failed result marks the fields named by the server's exception codes. The form is then
        // shown and the loader dismissed in either case.
        @Override
        public void onSuccess(String response)
        {
            // parse the response
            JoinResponse joinResponse = VGsonParser.parse(response, JoinResponse.class);

            if (joinResponse != null)
            {
                // check the response result
                if (VGsonParser.checkResult(joinResponse))
                {
                    CommonUtils.logDebug(logTag, "가입 성공");

                    // A successful result with no userInfo changes nothing except showing the
                    // content and dismissing the loader below.
                    Profile userInfo = joinResponse.resultData.userInfo;

                    if (userInfo != null)
                    {
                        // The profile is stored in the LoginInfo singleton first, because the
                        // analytics labels below read it back from there.
                        LoginInfo.getInstance().setProfile(userInfo);

                        // check which type of join it has been and set the join type accordingly
                        String joinType = "";

                        // Maps the stored join type to an analytics label. Unmatched types leave
                        // it empty, and this local joinType hides the field of the same name.
                        if ("EMAIL".equals(LoginInfo.getInstance().joinType))
                        {
                            joinType = "Email";
                        }
                        else if ("FACEBOOK".equals(LoginInfo.getInstance().joinType))
                        {
                            joinType = "FaceBook";
                        }
                        else if ("GOOGLE".equals(LoginInfo.getInstance().joinType))
                        {
                            joinType = "Google+";
                        }
                        else if ("QQ".equals(LoginInfo.getInstance().joinType))
                        {
                            joinType = "QQ";
                        }
                        else if ("WECHAT".equals(LoginInfo.getInstance().joinType))
                        {
                            joinType = "Wechat";
                        }

                        // Fabric stats - log the join event for both SNS & email
                        String gender = "man".equalsIgnoreCase(LoginInfo.getInstance().gender) ? "Man" : "Woman";
                        // Any gender other than "man", ignoring case, is labelled "Woman". The
                        // country label is the name in the stored profile's countryLocale.
                        String country = LoginInfo.getInstance().countryLocale.name;

                        // send the stats to Fabric.io
                        Answers.getInstance().logSignUp(
                                new SignUpEvent().putMethod(joinType).putSuccess(true)
                                        .putCustomAttribute("Gender", gender)
                                        .putCustomAttribute("Locale", country)
                        );

                        CommonUtils.logDebug(logTag, "회원 가입 통계 : " + joinType + ", " + gender + ", " + country);

                        // data for the next screen (email confirmation for a normal user, interest selection for an SNS user)
                        Bundle extras = new Bundle();

                        // if the join event was a success, pass the data to the next screen
                        extras.putString("uno", userInfo.uno);
                        // The next screen gets this fragment's email and name, not the ones from
                        // the profile.
                        extras.putString("email", email);
                        extras.putString("name", name);
                        // The explicit outer reference reads the request's join type, not the
                        // local analytics label.
                        extras.putString("joinType", SignUpFragment.this.joinType);
                        extras.putBoolean("fromSignup", true);

                        // store the user token
                        AppConfig.getInstance().setUserToken(userInfo.userToken.accessToken);

                        // go to the interest recommendation screen instead of email verification
                        if ("FACEBOOK".equals(SignUpFragment.this.joinType) || "GOOGLE".equals(SignUpFragment.this.joinType))
                        {
                            // Facebook and Google joins skip email confirmation. They open
                            // interest selection, turn push on, mark the user logged in, return
                            // RESULT_OK with the result flag and finish. Every other join type
                            // replaces this fragment with ConfirmEmailFragment using extras.
                            Intent intent = new Intent(getActivity(), SelectInterestActivity.class);
                            intent.putExtra("uno", userInfo.uno);
                            startActivity(intent);

                            // enable push for the SNS user
                            LoginManager2 loginManager = new LoginManager2(getActivity());
                            loginManager.logLoginStats();
                            loginManager.requestPushOn2();

                            // joined becomes true only on this path, just before it is returned in
                            // the result intent.
                            joined = true;

                            // mark the new user as logged in
                            AppConfig.getInstance().setAutoLogin(true);
                            LoginInfo.getInstance().markLoggedIn();

                            // pass the join result
                            Intent intent2 = new Intent();

                            intent2.putExtra("result", joined);
                            getActivity().setResult(Activity.RESULT_OK, intent2);
                            getActivity().finish();
                        }
                        // send the user to the email verification screen for normal sign up
                        else
                        {
                            ((SignUpActivity) getActivity()).replaceFragment(new ConfirmEmailFragment(), extras);
                        }
                    }
                }
                // error occurred
                else
                {
                    // user error feedback
                    CommonUtils.logDebug(logTag, "가입 실패 : " + joinResponse.code);
                    CommonUtils.logDebug(logTag, "메시지 : " + joinResponse.message);

                    // Each server exception is matched by code. Codes outside the listed groups
                    // are only logged, and several can mark different fields in one reply.
                    ArrayList<JoinException> exceptions = joinResponse.resultData.exception;

                    if (exceptions != null)
                    {
                        for (JoinException exception : exceptions)
                        {
                            CommonUtils.logDebug(logTag, "code : " + exception.code);
                            CommonUtils.logDebug(logTag, "message : " + exception.message);

                            // 4041 to 4043 belong to password, 4044 and 4052 to name, 4045 to
                            // gender, 4046 to country, 4047 to 4049 to birthday, and 4050 and 4051
                            // to email. The server's own message is shown in the matching label.
                            if (exception.code.equals("4041") || exception.code.equals("4042") || exception.code.equals("4043"))
                            {
                                passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                passwordError.setText(exception.message);
                                passwordError.setVisibility(View.VISIBLE);
                            }
                            else if (exception.code.equals("4044") || exception.code.equals("4052"))
                            {
                                nameEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                nameError.setText(exception.message);
                                nameError.setVisibility(View.VISIBLE);
                            }
                            else if (exception.code.equals("4045"))
                            {
                                genderEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                genderError.setText(exception.message);
                                genderError.setVisibility(View.VISIBLE);
                            }
                            else if (exception.code.equals("4046"))
                            {
                                countryEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                countryError.setText(exception.message);
                                countryError.setVisibility(View.VISIBLE);
                            }
                            else if (exception.code.equals("4047") || exception.code.equals("4048") || exception.code.equals("4049"))
                            {
                                birthdayEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                birthdayError.setText(exception.message);
                                birthdayError.setVisibility(View.VISIBLE);
                            }
                            else if (exception.code.equals("4050") || exception.code.equals("4051"))
                            {
                                emailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                emailError.setText(exception.message);
                                emailError.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // show the content and hide the error view
            contentScroll.setVisibility(View.VISIBLE);
            // Runs for every parsed or unparsed reply, so a null parse result still restores the
            // form.
            networkErrorLayout.setVisibility(View.GONE);

            // stop the loading indicator
            if (loadingIndicator != null)
            {
                // The loader is shared with the locale request, so it is dismissed whichever
                // branch ran above.
                loadingIndicator.dismiss();
            }

            super.onSuccess(response);
        }

        @Override
        public void onError(String errorMessage)
        {
            // dismiss the progress dialog
            if (loadingIndicator != null)
            {
                loadingIndicator.dismiss();
            }

            CommonUtils.logDebug(logTag, "가입 에러 : " + errorMessage);

            // A transport error keeps the form as it was and only shows the message. The user can
            // press the button to try again.
            DialogHelper.showAlert(context, "", errorMessage, "", null);
            super.onError(errorMessage);
        }
    };

    @Override
    public void onBackPressed()
    {
        // Back navigation is delegated to the shared fragment stack manager.
        FragmentStackManager.INSTANCE.goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // Returning false leaves key events to default handling.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        return false;
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent msg)
    {

    }
}
