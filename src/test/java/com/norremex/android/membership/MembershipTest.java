/*
 * Robolectric tests that drive the app's membership screens end to end against a local API server:
 * email login and automatic login, field checks and refusals, password recovery, suspended and
 * dormant accounts, the sign-up form, email confirmation, interest choice, SNS logins and relogin
 * after a restored process. Each test opens screens through AppDriver, types and clicks by view
 * id, and waits with driver.until or driver.await for results that arrive asynchronously. It then
 * checks both the text on screen and what the server kept: its user records, the mails it sent and
 * the last request on each path. The helpers at the end share view lookup, form filling, dialog
 * answers and the reflection needed for a Facebook result.
 */
package com.norremex.android.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norremex.android.AppConfig;
import com.norremex.android.AppDriver;
import com.norremex.android.BaseActivity;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.android.TestSupport;
import com.norremex.android.main.MainKit;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.social.GoogleManager;
import com.norremex.android.wxapi.WXEntryActivity;
import com.norremex.standin.ApiServer;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-23: sign-in, sign-up, confirmation, password, suspension, interests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainKit.PlayServicesPresent.class)
public class MembershipTest {
    /**
     * The API server the app talks to; tests edit its user records directly and read back
     * requests, users and mails through it.
     */
    private ApiServer server;
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test reads the server handle TestSupport hands out at
        // that point.
        server = TestSupport.server();
    }

    @Test
    public void emailLoginStoresTheTokenAndTheNextStartLogsInByItself() throws Exception {
        // openLogin reaches the login screen through the main screen's my-page button while nobody
        // is logged in.
        View page = loginPage(openLogin());
        submit(page, "ada@mail.example", "secret1234a");

        // Login runs asynchronously, so the test blocks until the main screen is on top before
        // reading the session.
        driver.await(MainActivity.class);
        assertTrue(LoginInfo.getInstance().isLoggedIn());
        assertEquals("1001", LoginInfo.getInstance().uno);
        assertEquals("tok-ada-1001", AppConfig.getInstance().getUserToken());
        // The auto-login flag is what lets the second launch below log in without the form.
        assertTrue(AppConfig.getInstance().isAutoLogin());

        // Only the in-memory session is dropped; the stored token and auto-login flag must stay
        // for the new driver's launch to log in.
        LoginInfo.getInstance().logout(); // the process ends; the next start logs in by itself
        AppDriver next = new AppDriver();
        next.launch();
        next.await(MainActivity.class);
        assertTrue(LoginInfo.getInstance().isLoggedIn());
        // The second start sends the saved token to loginAuto, which shows the session came from
        // storage rather than from the password form.
        assertEquals("tok-ada-1001", server.last("/api/v1/auth/loginAuto").param("accessToken"));
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheServersRefusals() throws Exception {
        View page = loginPage(openLogin());
        TextView error = page.findViewById(R.id.login_err_msg);
        // These three cases fail on the device, so no login request reaches the server, as the
        // next assertion checks.
        assertEquals(str(R.string.login_error_empty), login(page, "", "", error));
        assertEquals(str(R.string.login_error_not_email), login(page, "ada@mail", "x", error));
        assertEquals(str(R.string.no_input_password_message), login(page, "ada@mail.example", "", error));
        assertEquals(null, server.last("/api/v1/auth/login"));
        // Refusals from the server are shown in the same error view with the server's own wording.
        assertEquals("No account uses this email.", login(page, "nobody@mail.example", "secret1234a", error));
        // The loop runs for i = 1 to 4, so four wrong passwords each give the plain wrong-password
        // message.
        for (int i = 1; i < 5; i++) {
            assertEquals("The password is wrong.", login(page, "ada@mail.example", "wrong" + i, error));
        }
        // The fifth wrong password is sent without the login helper because its outcome is a
        // dialog, which driver.answer reads and dismisses.
        type(page, R.id.pw_edit_text, "wrong5");
        click(page, R.id.login_btn);
        assertEquals(str(R.string.temporary_password_mail), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        // The lock-out also makes the server mail a temporary password to the account.
        assertEquals("tempPassword", mail("ada@mail.example").get("kind").getAsString());
        assertFalse(LoginInfo.getInstance().isLoggedIn());
    }

    @Test
    public void findPasswordMailsATemporaryPasswordThatLogsIn() throws Exception {
        LoginActivity login = openLogin();
        View page = loginPage(login);
        // The forgotten-password link opens FindPasswordActivity on top of the login screen.
        click(page, R.id.login_forget_pw);
        FindPasswordActivity find = driver.await(FindPasswordActivity.class);
        TextView error = find.findViewById(R.id.find_password_error);
        // Empty and malformed addresses are refused on the device, so their error text is set at
        // once and can be read without waiting.
        click(find, R.id.find_password_ok);
        assertEquals(str(R.string.login_error_empty), error.getText().toString());
        type(find, R.id.find_password_email, "ben@mail");
        click(find, R.id.find_password_ok);
        assertEquals(str(R.string.login_error_not_email), error.getText().toString());
        type(find, R.id.find_password_email, "nobody@mail.example");
        click(find, R.id.find_password_ok);
        // An unknown address needs the server's answer, so this case waits up to five seconds for
        // the text.
        assertTrue(driver.until(5000, () -> "No account uses this email.".equals(error.getText().toString())));

        type(find, R.id.find_password_email, "ben@mail.example");
        click(find, R.id.find_password_ok);
        TextView guide = find.findViewById(R.id.find_password_guide);
        // On success the guide text changes to the completion message, and the same OK button then
        // closes the screen.
        assertTrue(driver.until(5000, () -> str(R.string.find_password_complete).equals(guide.getText().toString())));
        click(find, R.id.find_password_ok);
        driver.await(LoginActivity.class);

        // The temporary password is read from the body of the last mail sent to that address and
        // typed on the original login page.
        submit(page, "ben@mail.example", mail("ben@mail.example").get("text").getAsString());
        driver.await(MainActivity.class);
        assertEquals("1002", LoginInfo.getInstance().uno);
        // Logging in with a temporary password shows a toast asking for a new one; the trailing
        // newline matches what AppDriver.texts returns for it.
        assertEquals(str(R.string.temp_password_change) + "\n", AppDriver.texts(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void suspendedAccountsRestoreReportOrWakeByEmail() throws Exception {
        // The leave record carries a request date and a reserve date; the suspension screen shows
        // the reserve date.
        JsonObject leave = new JsonObject();
        leave.addProperty("leaveRequestDate", "2026.12.01");
        leave.addProperty("leaveReserveDate", "2026.12.31");
        server.user("1001").addProperty("userStatus", "LEAVE");
        server.user("1001").add("userLeave", leave);
        View page = loginPage(openLogin());

        // left: restore
        AccountSuspensionActivity screen = suspension(page);
        // The screen text is collected from the whole window so the check does not depend on which
        // view holds the date.
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains("2026.12.31"));
        click(screen, R.id.account_suspension_restore_btn);
        // Restoring is asynchronous; the OK button only becomes visible once the server has set
        // the status back to NORMAL.
        assertTrue(driver.until(5000, () -> screen.findViewById(R.id.account_suspension_ok_btn).getVisibility() == View.VISIBLE));
        assertEquals("NORMAL", ApiServer.str(server.user("1001"), "userStatus"));
        click(screen, R.id.account_suspension_ok_btn);
        driver.await(LoginActivity.class);

        // dormant: mail, not yet confirmed, confirmed
        server.user("1001").addProperty("userStatus", "SLEEP");
        AccountSuspensionActivity sleep = suspension(page);
        assertTrue(AppDriver.texts(sleep.getWindow().getDecorView()).contains("ada@mail.example"));
        click(sleep, R.id.account_suspension_restore_btn);
        // For a dormant account the restore button mails a wake link and switches to the second
        // layout instead of restoring at once.
        assertTrue(driver.until(5000, () -> sleep.findViewById(R.id.account_suspension_second_layout).getVisibility() == View.VISIBLE));
        assertEquals("wake", mail("ada@mail.example").get("kind").getAsString());
        // Pressing OK before the mail's link is opened shows the not-confirmed dialog and keeps
        // the screen open.
        click(sleep, R.id.account_suspension_sleep_ok_btn);
        assertEquals(str(R.string.confirm_email_not_confirm), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        server.user("1001").addProperty("emailAuthYn", "Y"); // the link in the mail is opened
        click(sleep, R.id.account_suspension_sleep_ok_btn);
        // Once emailAuthYn is Y, the same button reports the account as restored and returns to
        // the login screen.
        assertEquals(str(R.string.account_suspension_restore_sleep), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        driver.await(LoginActivity.class);
        assertEquals("NORMAL", ApiServer.str(server.user("1001"), "userStatus"));

        // suspended: the objection goes to the report screen
        server.user("1001").addProperty("userStatus", "SUSPEND");
        server.user("1001").add("userLeave", leave);
        AccountSuspensionActivity suspended = suspension(page);
        click(suspended, R.id.account_suspension_restore_btn);
        driver.await(com.norremex.android.settings.report.ReportProblemActivity.class);
        assertFalse(LoginInfo.getInstance().isLoggedIn());
    }


    @Test
    public void signUpChecksTheEmailAndTheFormThenJoins() throws Exception {
        // The second user's email is moved to the domain the local site answers for, so the
        // address passes the domain probe and reaches the server's duplicate check.
        server.user("1002").addProperty("email", "ben@events.example");
        // The site binds a fixed port, so it is stopped in the finally block even when an
        // assertion fails, letting later tests bind it again.
        HttpServer site = site();
        try {
            LoginActivity login = openLogin();
            View page = signUpPage(login);
            TextView error = page.findViewById(R.id.signup_err_msg);
            // A domain with no web site is refused on the device, so no checkEmail request is
            // made.
            type(page, R.id.email_edit_text, "dan@nowhere.example"); // no web site at the domain
            click(page, R.id.signup_btn);
            assertEquals(str(R.string.login_sign_up_error_not_email), error.getText().toString());
            assertEquals(null, server.last("/api/v1/join/checkEmail"));
            type(page, R.id.email_edit_text, "ben@events.example");
            click(page, R.id.signup_btn);
            // The duplicate check needs the server, hence the wait for the text.
            assertTrue(driver.until(5000, () -> "This email is already in use.".equals(error.getText().toString())));

            SignUpActivity form = openForm(page, "daniel@events.example");
            // The country is filled in asynchronously, so the form is only used after it appears.
            assertTrue(driver.until(5000, () -> "United States".equals(text(form, R.id.country_text_view))));
            // Submitting the empty form sets all five error views in one pass.
            click(form, R.id.sign_up_btn);
            assertEquals(str(R.string.sign_up_error_name_empty), text(form, R.id.signup_error_name));
            assertEquals(str(R.string.no_input_password_message), text(form, R.id.signup_error_password));
            assertEquals(str(R.string.sign_up_error_birthday_empty), text(form, R.id.signup_error_birthday));
            assertEquals(str(R.string.sign_up_error_gender), text(form, R.id.signup_error_gender));
            assertEquals(str(R.string.sign_up_terms_error), text(form, R.id.signup_checkbox_error));
            // Each row pairs a password with the error it must produce; the loop types each one
            // and submits, reading the password error after every click.
            Object[][] passwords = {{"short1", R.string.sign_up_error_password_condition}, {"onlyletters", R.string.sign_up_error_password_condition},
                    {"xdaniel2024", R.string.password_input_4letter_in_id}, {"x1234abcdzz", R.string.sign_up_error_password_not_safe}};
            for (Object[] p : passwords) {
                type(form, R.id.password_edit_text, (String) p[0]);
                click(form, R.id.sign_up_btn);
                assertEquals(str((Integer) p[1]), text(form, R.id.signup_error_password));
            }
            type(form, R.id.password_edit_text, "river7stone");
            click(form, R.id.sign_up_btn);
            // A password that passes every rule hides the password error view entirely rather than
            // leaving it empty.
            assertEquals(View.GONE, form.findViewById(R.id.signup_error_password).getVisibility());
            type(form, R.id.name_edit_text, "D");
            click(form, R.id.sign_up_btn);
            // A one-letter name fails the name length rule.
            assertEquals(str(R.string.sign_up_error_name_condition), text(form, R.id.signup_error_name));
            ((CheckBox) form.findViewById(R.id.sign_up_terms_check)).setChecked(true);
            click(form, R.id.sign_up_btn);
            // With only the terms box checked, the box error moves on to the privacy agreement.
            assertEquals(str(R.string.sign_up_privacy_error), text(form, R.id.signup_checkbox_error));
            // A birthday ten years before the current year makes the user too young, and the form
            // stops before any join request.
            fillForm(form, "Ada Lane", Calendar.getInstance().get(Calendar.YEAR) - 10);
            click(form, R.id.sign_up_btn);
            assertEquals("under 14 is refused", null, server.last("/api/v1/join"));

            fillForm(form, "Ada Lane", 1995); // a name the stand-in already has
            click(form, R.id.sign_up_btn);
            assertTrue(driver.until(5000, () -> "This name is already in use.".equals(text(form, R.id.signup_error_name))));
            fillForm(form, "Dan Cole", 1995);
            click(form, R.id.sign_up_btn);
            // On success the same activity switches to its confirmation layout, shown by the
            // confirmation email view appearing.
            assertTrue(driver.until(5000, () -> form.findViewById(R.id.confirm_email_email) != null));
            assertEquals("daniel@events.example", text(form, R.id.confirm_email_email));
            JsonObject joined = server.find("users", "email", "daniel@events.example");
            // The record combines fillForm's choices: birthday from month 1 day 15 of 1995, the
            // second gender item, the detected country, and an unconfirmed email.
            assertEquals("Dan Cole|19950115|WOMAN|US|N", ApiServer.str(joined, "name") + "|" + ApiServer.str(joined, "birthday") + "|"
                    + ApiServer.str(joined, "gender") + "|" + ApiServer.str(joined, "country") + "|" + ApiServer.str(joined, "emailAuthYn"));
            // The server keeps the SHA-256 hex of the password, not the typed text.
            assertEquals(CryptoUtils.sha256Hex("river7stone"), ApiServer.str(joined, "password"));
            assertEquals("confirm", mail("daniel@events.example").get("kind").getAsString());
        } finally {
            // A delay of 0 stops the site at once.
            site.stop(0);
        }
    }

    @Test
    public void anUnconfirmedEmailIsResentToAChangedAddressAndConfirmed() throws Exception {
        // With the email marked unconfirmed, a correct login opens SignUpActivity in its
        // confirmation layout instead of the main screen.
        server.user("1001").addProperty("emailAuthYn", "N");
        View page = loginPage(openLogin());
        submit(page, "ada@mail.example", "secret1234a");
        SignUpActivity confirm = driver.await(SignUpActivity.class);
        assertTrue(driver.until(5000, () -> confirm.findViewById(R.id.confirm_email_email) != null));
        assertEquals("ada@mail.example", text(confirm, R.id.confirm_email_email));
        click(confirm, R.id.confirm_email_btn);
        // Pressing confirm before the link is opened only shows the not-confirmed dialog.
        assertEquals(str(R.string.confirm_email_not_confirm), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());

        click(confirm, R.id.confirm_email_request);
        // The resend link opens a popup prefilled with the current address.
        SendEmailPopupActivity popup = driver.await(SendEmailPopupActivity.class);
        assertEquals("ada@mail.example", text(popup, R.id.dialog_email_email));
        TextView error = popup.findViewById(R.id.dialog_email_error);
        // The popup applies the same checks as sign-up: malformed addresses are refused on the
        // device, taken ones by the server.
        type(popup, R.id.dialog_email_email, "ada@");
        click(popup, R.id.dialog_email_ok);
        assertEquals(str(R.string.login_sign_up_error_not_email), error.getText().toString());
        type(popup, R.id.dialog_email_email, "ben@mail.example");
        click(popup, R.id.dialog_email_ok);
        assertTrue(driver.until(5000, () -> "This email is already in use.".equals(error.getText().toString())));
        type(popup, R.id.dialog_email_email, "ada.lane@mail.example");
        click(popup, R.id.dialog_email_ok);
        // An accepted address closes the popup, updates the address shown on the confirmation
        // screen and mails a new link there.
        driver.await(SignUpActivity.class);
        assertEquals("ada.lane@mail.example", text(confirm, R.id.confirm_email_email));
        assertEquals("confirm", mail("ada.lane@mail.example").get("kind").getAsString());

        server.user("1001").addProperty("emailAuthYn", "Y"); // the link in the mail is opened
        click(confirm, R.id.confirm_email_btn);
        // After confirmation the app logs in, goes to the main screen and turns on automatic
        // login.
        assertEquals(str(R.string.confirm_email_complete_message), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        driver.await(MainActivity.class);
        assertTrue(LoginInfo.getInstance().isLoggedIn());
        assertTrue(AppConfig.getInstance().isAutoLogin());
    }

    @Test
    public void interestsChosenAfterSignUpAreKept() throws Exception {
        // The site is only needed while the form is submitted, so it is stopped before the
        // confirmation steps.
        HttpServer site = site();
        try {
            SignUpActivity form = openForm(signUpPage(openLogin()), "eve@events.example");
            assertTrue(driver.until(5000, () -> "United States".equals(text(form, R.id.country_text_view))));
            type(form, R.id.password_edit_text, "river7stone");
            ((CheckBox) form.findViewById(R.id.sign_up_terms_check)).setChecked(true);
            fillForm(form, "Eve Moss", 1990);
            click(form, R.id.sign_up_btn);
            assertTrue(driver.until(5000, () -> form.findViewById(R.id.confirm_email_btn) != null));
        } finally {
            site.stop(0);
        }
        // The sign-up activity is still on top, now showing its confirmation layout.
        SignUpActivity confirm = (SignUpActivity) driver.top();
        JsonObject eve = server.find("users", "email", "eve@events.example");
        // The test edits and later reads this same object, so it relies on find returning the
        // server's own record.
        eve.addProperty("emailAuthYn", "Y"); // the link in the mail is opened
        click(confirm, R.id.confirm_email_btn);
        // Dismisses the confirmation-complete dialog, which leads on to the interest screen.
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        SelectInterestActivity interests = interestScreen(confirm);
        // The interest list is the first child of its area view.
        RecyclerView grid = (RecyclerView) ((ViewGroup) interests.findViewById(R.id.select_interest_list_area)).getChildAt(0);
        // The interests load from the server, so the test waits for at least four items before
        // laying out the list.
        assertTrue(driver.until(5000, () -> grid.getAdapter().getItemCount() >= 4));
        // A RecyclerView creates no child views until it is measured and laid out, so clickItem
        // would find nothing without these two calls.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        // The OK button stays hidden until an interest is chosen.
        assertEquals(View.GONE, interests.findViewById(R.id.select_interest_ok).getVisibility());
        clickItem(grid, "Travel");
        clickItem(grid, "Sports");
        click(interests, R.id.select_interest_ok);
        // Saving the choice finishes the interest screen once the server has answered.
        assertTrue(driver.until(5000, interests::isFinishing));
        assertEquals("3,12", ApiServer.str(eve, "interests"));
        assertTrue(LoginInfo.getInstance().isLoggedIn());
        click(driver.await(MainActivity.class), R.id.bottom_menu_btn_my);
        // The new member's my page is read from the top window; the pattern requires the two album
        // names in this order.
        assertTrue("the new member's my page lists the two default albums", driver.until(5000, () -> AppDriver.texts(
                driver.top().getWindow().getDecorView()).matches("(?s).*My videos.*My picks.*")));
    }

    @Test
    public void snsLoginThroughQqWechatGoogleAndFacebook() throws Exception {
        // Registering these packages makes the app treat QQ and WeChat as installed, which the SNS
        // buttons need.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        LoginActivity login = openLogin();

        // QQ: a QQ account that is no member gets the closed sign-up notice; a member logs in
        click(login, R.id.qq_btn);
        // A QQ account with no member record gets the closed-sign-up notice; the request it sent
        // carries the join type and an encrypted user id.
        assertEquals(str(R.string.service_end), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        ApiServer.Request sent = server.last("/api/v1/auth/loginSNS");
        assertEquals("QQ", sent.param("joinType"));
        // The decrypted user id from that request is stored on the second user, so the next QQ
        // click matches a member.
        member("1002", "QQ", CryptoUtils.decrypt(sent.param("userId")));
        click(login, R.id.qq_btn);
        driver.await(MainActivity.class);
        assertEquals("1002", LoginInfo.getInstance().uno);

        // WeChat: the app asks WeChat, WeChat answers WXEntryActivity with a code
        login = openLogin();
        member("1003", "WECHAT", "wx-open-cleo");
        // The server matches WeChat members on the SHA-256 hex of the union id as well as the open
        // id.
        server.user("1003").addProperty("snsToken", CryptoUtils.sha256Hex("wx-union-cleo"));
        click(login, R.id.wechat_btn);
        // The WeChat button starts an activity for result in WeChat's package, so nothing answers
        // it in the test.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getPackageName());
        // WeChat's callback is played by starting WXEntryActivity directly and handing it a
        // successful response with a code.
        login.startActivity(new Intent(login, WXEntryActivity.class));
        driver.until(1000, () -> driver.top() instanceof WXEntryActivity);
        WXEntryActivity entry = (WXEntryActivity) driver.top();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-cleo";
        entry.onResp(resp);
        assertTrue(driver.until(5000, () -> driver.top() instanceof LoginActivity));
        // The login screen is paused and resumed as when returning from WeChat, after which the
        // test expects the main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        driver.await(MainActivity.class);
        assertEquals("1003", LoginInfo.getInstance().uno);

        // Google: sign-in hands back its account through onActivityResult
        login = openLogin();
        member("1001", "GOOGLE", "g-ada");
        click(login, R.id.google_btn);
        Intent account = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g-ada\",\"tokenId\":\"g-token\","
                + "\"email\":\"ada@mail.example\",\"displayName\":\"Ada\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"g-ada\",\"grantedScopes\":[]}"));
        // The Google account is handed back through the request code GoogleManager uses for
        // sign-in.
        login.onActivityResult(GoogleManager.REQUEST_SIGN_IN, Activity.RESULT_OK, account);
        driver.await(MainActivity.class);
        assertEquals("1001", LoginInfo.getInstance().uno);
        // The app sends the SHA-256 hex of the Google id token as snsToken.
        assertEquals(CryptoUtils.sha256Hex("g-token"), server.last("/api/v1/auth/loginSNS").param("snsToken"));

        // Facebook: its login screen hands back a token (the profile call can't reach Facebook here)
        login = openLogin();
        member("1002", "FACEBOOK", "fb-ben");
        click(login, R.id.facebook_btn);
        // Facebook login opens the SDK's FacebookActivity for result.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The result goes back under the SDK's login request code, with the extra key under which
        // the SDK reads its login result.
        login.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", facebookResult("fb-at-ben", "fb-ben")));
        driver.await(MainActivity.class);
        assertEquals("1002", LoginInfo.getInstance().uno);
    }

    @Test
    public void aFailedWechatAnswerClosesTheWechatScreen() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        LoginActivity login = openLogin();
        click(login, R.id.wechat_btn);
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getPackageName());
        // The WeChat entry screen is started directly, and the response below carries a failed
        // send.
        login.startActivity(new Intent(login, WXEntryActivity.class)); // WeChat answers: the send failed
        driver.until(1000, () -> driver.top() instanceof WXEntryActivity);
        WXEntryActivity entry = (WXEntryActivity) driver.top();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        entry.onResp(resp);
        // A failed response finishes the entry screen without logging in.
        assertTrue("the transparent WeChat screen closes", entry.isFinishing());
        assertTrue(driver.until(5000, () -> driver.top() instanceof LoginActivity));
        assertFalse(LoginInfo.getInstance().isLoggedIn());
    }

    @Test
    public void reloginAfterARestoredProcessBroadcastsItsOutcome() throws Exception {
        // driver.home starts the app already logged in as the first user.
        MainActivity main = driver.home(server, "1001");
        Bundle saved = new Bundle();
        // The saved state is what a recreated MainActivity receives after the system kills the
        // process.
        main.onSaveInstanceState(saved);
        LoginInfo.getInstance().logout(); // the process was killed
        // Recreating MainActivity from that state starts a relogin, which reports its outcome as a
        // broadcast.
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertTrue(driver.until(5000, () -> broadcast(BaseActivity.ACTION_RELOGIN_SUCCESS)));
        assertTrue(LoginInfo.getInstance().isLoggedIn());
        assertEquals("1001", LoginInfo.getInstance().uno);

        // Changing the server's token makes the stored one stop matching, so the second relogin
        // fails.
        server.user("1001").addProperty("accessToken", "tok-renewed"); // the stored token is no longer valid
        LoginInfo.getInstance().logout();
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        // Robolectric keeps every broadcast sent during the test, so the earlier success broadcast
        // is still in the list and only the failure action proves this outcome.
        assertTrue(driver.until(5000, () -> broadcast(BaseActivity.ACTION_RELOGIN_FAILED)));
        assertFalse(LoginInfo.getInstance().isLoggedIn());
        // A failed relogin also turns off automatic login.
        assertFalse(AppConfig.getInstance().isAutoLogin());
    }

    // ---- helpers ----

    private LoginActivity openLogin() throws Exception {
        // A null user number starts the app with nobody logged in, so the my-page button opens the
        // login screen.
        MainActivity main = driver.home(server, null);
        click(main, R.id.bottom_menu_btn_my);
        LoginActivity login = driver.await(LoginActivity.class);
        // The class-level shadow reports Play services as present, so no alert should be showing.
        assertNull("no Play services alert on a phone with them", driver.dialog());
        return login;
    }

    /** The pager page holding the given view (both pages use the same field ids). */
    static View loginPage(Activity login) {
        return pageWith(login, R.id.login_btn);
    }

    private static View pageWith(Activity login, int id) {
        // Returns the first pager child that contains the given id; the login and sign-up pages
        // are told apart by their buttons.
        ViewGroup pager = login.findViewById(R.id.membership_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test rather than returning null, so a missing page shows up here instead of as
        // a null pointer later.
        throw new AssertionError("no page with " + id);
    }

    /**
     * setText sets the field directly, without key events.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    static void click(View root, int id) {
        // performClick runs the view's click listener synchronously on the test thread.
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Types the email and password on the login page and logs in. */
    static void submit(View page, String email, String password) {
        type(page, R.id.email_edit_text, email);
        type(page, R.id.pw_edit_text, password);
        click(page, R.id.login_btn);
    }

    /**
     * Reads resources from the running application, so expected messages follow the app's own
     * strings.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in on the email page and returns the error shown. */
    private String login(View page, String email, String password, TextView error) throws Exception {
        submit(page, email, password);
        // Waits up to five seconds for the error view to show, then returns its text.
        assertTrue(driver.until(5000, () -> error.getVisibility() == View.VISIBLE));
        return error.getText().toString();
    }

    private AccountSuspensionActivity suspension(View page) throws Exception {
        submit(page, "ada@mail.example", "secret1234a");
        // Waits for the suspension screen the login opens for an account that is not in the normal
        // state.
        return driver.await(AccountSuspensionActivity.class);
    }

    /** Makes the stand-in's user a member through the SNS account. */
    private void member(String uno, String joinType, String snsId) {
        // Setting the join type and SNS user id on an existing record lets an SNS login with that
        // id match the user.
        server.user(uno).addProperty("joinType", joinType);
        server.user(uno).addProperty("userId", snsId);
    }

    private boolean broadcast(String action) {
        // Scans every broadcast the application has sent so far and reports whether any has the
        // action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The sign-up tab: it first tells that sign-up has ended and turns back, its page stays. */
    private View signUpPage(LoginActivity login) throws Exception {
        ((ViewPager) login.findViewById(R.id.membership_pager)).setCurrentItem(1);
        assertEquals(str(R.string.service_end), driver.answer(AlertDialog.BUTTON_POSITIVE).toString());
        return pageWith(login, R.id.signup_btn);
    }

    private SignUpActivity openForm(View page, String email) throws Exception {
        type(page, R.id.email_edit_text, email);
        click(page, R.id.signup_btn);
        // Waits for the sign-up form the email check opens.
        return driver.await(SignUpActivity.class);
    }

    /** Name, birthday (through its dialog, 01.15.year), gender (female) and the privacy box. */
    private void fillForm(SignUpActivity form, String name, int year) {
        type(form, R.id.name_edit_text, name);
        click(form, R.id.birthday_text_view);
        // The birthday dialog is the latest alert dialog; its three fields are typed and OK
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog.getWindow().getDecorView(), R.id.dialog_birthday_year, String.valueOf(year));
        type(dialog.getWindow().getDecorView(), R.id.dialog_birthday_month, "1");
        type(dialog.getWindow().getDecorView(), R.id.dialog_birthday_day, "15");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(form, R.id.gender_text_view);
        // Item 1 is the second entry in the gender list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((CheckBox) form.findViewById(R.id.sign_up_privacy_check)).setChecked(true);
    }

    /** The interest screen the confirmation opens above the new main screen. */
    private SelectInterestActivity interestScreen(Activity confirm) throws Exception {
        // Waits up to one second for the interest screen to come on top.
        driver.until(1000, () -> driver.top() instanceof SelectInterestActivity);
        if (driver.top() instanceof SelectInterestActivity) {
            return (SelectInterestActivity) driver.top();
        }
        // Otherwise it reads the activities the confirmation screen started, one per call, and
        // builds the interest screen from the matching intent.
        for (Intent i; (i = shadowOf(confirm).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(SelectInterestActivity.class.getName())) {
                return Robolectric.buildActivity(SelectInterestActivity.class, i).setup().get();
            }
        }
        // Reached when the queue runs out with no interest screen intent.
        throw new AssertionError("no interest screen");
    }

    private static void clickItem(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Matches the first laid-out item whose text contains the name and clicks it.
            if (AppDriver.texts(grid.getChildAt(i)).contains(name)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no interest " + name);
    }

    /** What Facebook's login screen hands back: LoginClient.Result, which the SDK keeps package-private. */
    private static Parcelable facebookResult(String token, String id) throws Exception {
        // Builds the SDK's package-private request through reflection, since the result factory
        // needs one.
        Class<?> request = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> c = request.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class, String.class);
        c.setAccessible(true);
        Set<String> granted = new HashSet<>(Arrays.asList("public_profile", "email", "user_birthday"));
        String app = str(R.string.facebook_app_id);
        // The request carries the same permission set that is granted in the token below.
        Object asked = c.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, granted, DefaultAudience.FRIENDS, "rerequest", app, "auth-1");
        Method m = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request, AccessToken.class);
        m.setAccessible(true);
        // The token uses the app's Facebook app id and the given user id, which member above
        // stored on the server.
        return (Parcelable) m.invoke(null, asked, new AccessToken(token, app, id, granted, null, AccessTokenSource.WEB_VIEW, null, null, null));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A web site answering at www.events.example, which the sign-up's domain check probes. */
    private static HttpServer site() throws Exception {
        // Binds port 80 on the address the host name resolves to, so the domain probe during
        // sign-up gets an answer.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.events.example"), 80), 0);
        site.createContext("/", x -> {
            // A length of -1 sends a 200 response with no body.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        site.start();
        return site;
    }

    /** The last mail the stand-in sent to the address. */
    private JsonObject mail(String to) {
        JsonObject last = null;
        // Goes through every stored mail in order and keeps overwriting the match, so the last
        // mail to the address wins.
        for (JsonElement m : server.table("mails")) {
            if (ApiServer.str(m.getAsJsonObject(), "to").equals(to)) {
                last = m.getAsJsonObject();
            }
        }
        // Fails when no mail went to the address, so callers can read fields without a null check.
        assertNotNull("a mail to " + to, last);
        return last;
    }
}
