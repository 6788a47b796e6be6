/*
 * Robolectric UI tests for the account and PIN screens, run against the ApiServer that
 * TestSupport.server() gives each test. The AppDriver waits for activities, dialogs and
 * conditions, and the assertions read user 1001's server record through ada and check, or read the
 * LoginInfo and AppConfig singletons. Any PIN-free user has to go through PIN setup before the
 * account screen opens, and openAccount handles that. The static helpers typePin, text, save and
 * openAccount are also used by ListsTest, so changing them affects both classes.
 */
package com.norremex.android.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.view.*;
import android.widget.*;
import com.google.android.gms.auth.api.signin.*;
import com.norremex.android.*;
import com.norremex.android.membership.*;
import com.norremex.android.network.*;
import com.norremex.android.settings.account.*;
import com.norremex.android.social.*;
import com.norremex.standin.*;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Jobs 25-29: account editing, country/phone/interests, password change, deletion, PIN. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Replaced before each test, so table edits and handlers set up by one test never carry over
     * to the next.
     */
    private ApiServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Types a four-digit PIN into the PIN screen. */
    static void typePin(PinSettingActivity pin, String digits) {
        // Each digit goes into its own field, so digits must hold at least four characters or
        // substring throws StringIndexOutOfBoundsException.
        int[] ids = {R.id.pinNumText1, R.id.pinNumText2, R.id.pinNumText3, R.id.pinNumText4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
    }

    /** Settings → Account for a user without a PIN: sets the PIN first, then the profile loads. */
    static AccountActivity openAccount(AppDriver driver, ApiServer server, String uno) throws Exception {
        // Opens Settings logged in as uno.
        SettingsActivity settings = SettingsTest.openSettings(driver, server, uno);
        settings.findViewById(R.id.settings_account_layout).performClick();
        PinSettingActivity pin = driver.await(PinSettingActivity.class);
        // The first entry chooses the PIN and the second confirms it, because this user starts
        // without a PIN.
        typePin(pin, "2580");
        typePin(pin, "2580");
        AccountActivity account = driver.await(AccountActivity.class);
        String name = ApiServer.str(server.user(uno), "name");
        // The name field matching the server record's name shows the profile has loaded.
        // contentEquals is used because getText returns a CharSequence.
        assertTrue(driver.until(5000, () -> name.contentEquals(text(account, R.id.account_name_text))));
        return account;
    }

    static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    static void save(Activity a, int titleArea) {
        // Every screen's title bar has its save control under component_right_area, so titleArea
        // picks which screen is saved.
        a.findViewById(titleArea).findViewById(R.id.component_right_area).performClick();
    }

    private static void typeName(AccountActivity account, String name) {
        account.findViewById(R.id.account_name_area).performClick();
        EditText input = account.findViewById(R.id.account_edit_name_input);
        input.setText(name);
        // Clearing focus ends the edit. The tests check the name error only after this step.
        input.clearFocus();
    }

    private void birthday(AccountActivity account, int year) throws Exception {
        account.findViewById(R.id.account_birth_area).performClick();
        // Month and day are fixed, so a stored birthday is the year followed by 0309. For example,
        // 1991 becomes 19910309.
        AlertDialog d = driver.dialog();
        ((EditText) d.findViewById(R.id.dialog_birthday_year)).setText(String.valueOf(year));
        ((EditText) d.findViewById(R.id.dialog_birthday_month)).setText("03");
        ((EditText) d.findViewById(R.id.dialog_birthday_day)).setText("09");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Picks an entry of the list dialog on screen. */
    private static void item(int index) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row with position and id both set to index and no view, which reaches the
        // list's item-click listener.
        d.getListView().performItemClick(null, index, index);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsProfileWithPhotoAndSaves() throws Exception {
        AccountActivity account = openAccount(driver, server, "1001");
        typeName(account, "Ada Stone");
        birthday(account, 1991);
        account.findViewById(R.id.account_gender_area).performClick();
        item(0);

        account.findViewById(R.id.account_email_area).performClick();
        EditText email = account.findViewById(R.id.account_edit_email_input);
        email.setText("ada.stone@mail.example");
        email.clearFocus();

        // The permission flags in AppConfig and the granted system permissions let the photo
        // choice go straight to the picker, with no prompt.
        AppConfig.getInstance().setAuthCamera(true);
        AppConfig.getInstance().setAuthStorage(true);
        AppConfig.getInstance().setAuthMic(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        account.findViewById(R.id.account_photo_frame).performClick();
        // The second entry is the gallery, which the ACTION_PICK assertion confirms.
        item(1);
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is the picked image. The same bytes are compared later with what the
        // server serves for the profile photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Lets the app open the picked content URI and read the PNG bytes.
        shadowOf(account.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until the account screen is back on top, after the crop step has returned the
        // picture.
        assertTrue("crop stand-in hands the picture back", driver.until(3000, () -> driver.top() == account));

        save(account, R.id.settings_account_title_area);
        driver.answer(AlertDialog.BUTTON_POSITIVE); // change the email?
        driver.answer(AlertDialog.BUTTON_POSITIVE); // the new address is noted
        // Finishing the screen marks a completed save.
        assertTrue(driver.until(5000, account::isFinishing));

        check("name", "Ada Stone", "email", "ada.stone@mail.example",
                "birthday", "19910309", "gender", "MAN");
        // Downloads from the first thumbnail's attachUrl in LoginInfo and expects the exact
        // uploaded bytes back.
        assertArrayEquals("the photo is served where the profile points", png.toByteArray(),
                new java.net.URL(LoginInfo.getInstance().thumbnails.get(0).attachUrl).openStream().readAllBytes());
        assertEquals("Ada Stone", LoginInfo.getInstance().name);

        driver.follow();
        driver.top().findViewById(R.id.settings_account_layout).performClick();
        PinSettingActivity pin = driver.await(PinSettingActivity.class);
        // A single entry is enough now, because the PIN is already set and is only checked.
        typePin(pin, "2580");
        AccountActivity again = driver.await(AccountActivity.class);
        assertTrue("the next load shows the saved name",
                driver.until(5000, () -> "Ada Stone".contentEquals(text(again, R.id.account_name_text))));
    }

    @Test
    public void nameAndBirthdayRules() throws Exception {
        // Takes away the birthday-change right, so a birth year giving an age under 18 is refused.
        server.user("1001").addProperty("birthdayChangeYn", "N");
        AccountActivity account = openAccount(driver, server, "1001");
        // A one-character name fails validation and shows the error area.
        typeName(account, "A");
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_edit_name_error_area).getVisibility());
        assertTrue("the name's error text shows", account.findViewById(R.id.account_edit_name_error_text).isShown());
        // This save and the one after the overlong name must send nothing, as the check of
        // setProfileInfo further down confirms.
        save(account, R.id.settings_account_title_area);
        typeName(account, "Ada Lane the twenty-first");
        save(account, R.id.settings_account_title_area);
        // A valid name, so from here the birthday rule is the one that fails.
        typeName(account, "Ada");
        account.findViewById(R.id.account_email_area).performClick();
        EditText email = account.findViewById(R.id.account_edit_email_input);
        // Keeps the stored address so it can be put back after the invalid-address error has been
        // shown.
        String stored = email.getText().toString();
        email.setText("ada@mail");
        email.clearFocus();
        assertTrue("a bad e-mail's error text shows", account.findViewById(R.id.account_edit_email_error_text).isShown());
        account.findViewById(R.id.account_email_area).performClick();
        email.setText(stored);
        email.clearFocus();

        CharSequence before = text(account, R.id.account_birth_text);
        // A refused year leaves the displayed birthday unchanged.
        birthday(account, 1900);
        assertEquals("1900 is refused", before.toString(), text(account, R.id.account_birth_text).toString());
        // Ten years before the current year gives an age under 18.
        birthday(account, Calendar.getInstance().get(Calendar.YEAR) - 10);
        assertEquals("under 18 without the change right", View.VISIBLE,
                account.findViewById(R.id.account_edit_bithday_error_area).getVisibility());
        assertTrue("its error text shows", account.findViewById(R.id.account_edit_birthday_error_text).isShown());
        save(account, R.id.settings_account_title_area);
        // A condition that is never true turns until into a plain one-second pause, long enough
        // for a wrongly sent request to arrive.
        driver.until(1000, () -> false);
        // last returns null when no request has reached that path.
        assertEquals("nothing saved while a rule fails", null, server.last("/api/v1/user/setProfileInfo"));
        birthday(account, 1980);
        save(account, R.id.settings_account_title_area);
        // With a valid birthday the save goes through and the screen closes.
        assertTrue(driver.until(5000, account::isFinishing));
        check("name", "Ada", "birthday", "19800309");
    }

    @Test
    public void countryPhoneAndInterests() throws Exception {
        AccountActivity account = openAccount(driver, server, "1001");
        account.findViewById(R.id.account_location_area).performClick();
        SelectContryActivity countries = driver.await(SelectContryActivity.class);
        // Waits until the country list has loaded before tapping its second row.
        assertTrue(driver.until(5000, () -> AppDriver.texts(countries.getWindow().getDecorView()).contains("Korea")));
        ListsTest.tap(ListsTest.list(countries, R.id.select_country_list_area), 1);
        driver.await(AccountActivity.class);
        assertEquals("Korea", text(account, R.id.account_location_text).toString());

        account.findViewById(R.id.account_phone_area).performClick();
        PhoneNumberEditActivity phone = driver.await(PhoneNumberEditActivity.class);
        // The screen opens with the code already stored for the user.
        assertTrue(driver.until(5000, () -> "US1".contentEquals(text(phone, R.id.country_code_text))));
        phone.findViewById(R.id.country_code_spinner_area).performClick();
        item(2); // China +86
        ((EditText) phone.findViewById(R.id.phonenumber_input)).setText("01098765432");
        save(phone, R.id.phonenumber_edit_title_area);
        driver.await(AccountActivity.class);
        // An 11-digit number shows with digits seven to nine masked: 01098765432 appears as
        // 010987***32.
        assertEquals("010987***32", text(account, R.id.account_phone_text).toString());

        account.findViewById(R.id.account_favority_area).performClick();
        FavoriteSelectActivity interests = driver.await(FavoriteSelectActivity.class);
        assertTrue(driver.until(5000, () -> ListsTest.list(interests, R.id.favorite_select_list_area).getAdapter().getItemCount() > 0));
        // The cell is captured before the tap so its shade can be checked afterwards.
        View cell = ListsTest.list(interests, R.id.favorite_select_list_area).findViewHolderForAdapterPosition(0).itemView;
        ListsTest.tap(ListsTest.list(interests, R.id.favorite_select_list_area), 0);
        assertTrue("the picked interest is shaded, over a placeholder", cell.findViewById(R.id.grid_shadow_area).isShown()
                && ((android.graphics.drawable.ColorDrawable) cell.findViewById(R.id.grid_shadow_area).getBackground()).getColor() == 0xcc000000
                && cell.findViewById(R.id.grid_image).getBackground() != null);
        save(interests, R.id.favorite_select_title_area);
        // Saving interests sends its own request before returning to the account screen.
        assertTrue(driver.until(5000, () -> server.last("/api/v1/interest/saveInterest") != null));
        driver.await(AccountActivity.class);

        save(account, R.id.settings_account_title_area);
        assertTrue(driver.until(5000, account::isFinishing));
        // Country is stored as the code KR, and the phone number is stored unmasked.
        check("country", "KR", "mobileNo", "01098765432");

        driver.follow();
        driver.top().findViewById(R.id.settings_account_layout).performClick();
        typePin(driver.await(PinSettingActivity.class), "2580");
        AccountActivity again = driver.await(AccountActivity.class);
        // The name is the server's unchanged one, because this test never edits it.
        assertTrue(driver.until(5000, () -> "Ada Lane".contentEquals(text(again, R.id.account_name_text))));
        again.findViewById(R.id.account_phone_area).performClick();
        PhoneNumberEditActivity saved = driver.await(PhoneNumberEditActivity.class);
        // Reopening the phone screen shows the code that was saved, not the starting one.
        assertTrue("the phone's code as saved", driver.until(5000, () -> "CN86".contentEquals(text(saved, R.id.country_code_text))));
    }

    @Test
    public void changesPassword() throws Exception {
        AccountActivity account = openAccount(driver, server, "1001");
        account.findViewById(R.id.account_password_area).performClick();
        PasswordChangeActivity change = driver.await(PasswordChangeActivity.class);
        ((EditText) change.findViewById(R.id.current_password_input)).setText("wrong1234x");
        ((EditText) change.findViewById(R.id.new_password_input)).setText("river7grove2");
        ((EditText) change.findViewById(R.id.new_password_again_input)).setText("river7grove2");
        // Wrong current password: the dialog is answered and the server keeps the old hash.
        change.findViewById(R.id.password_change_btn_frame).performClick();
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        // Passwords are stored as SHA-256 hex, so this checks the original password.
        assertEquals(CryptoUtils.sha256Hex("secret1234a"), ada("password"));

        ((EditText) change.findViewById(R.id.current_password_input)).setText("secret1234a");
        change.findViewById(R.id.password_change_btn_frame).performClick();
        // With the correct current password the change succeeds and the screen closes.
        assertTrue(driver.until(6000, change::isFinishing));
        assertEquals(CryptoUtils.sha256Hex("river7grove2"), ada("password"));
        // The token AppConfig holds must equal the server's accessToken after the change.
        assertEquals(ada("accessToken"), AppConfig.getInstance().getUserToken());
    }

    @Test
    public void deletesAccount() throws Exception {
        AccountActivity account = openAccount(driver, server, "1001");
        account.findViewById(R.id.account_delete_area).performClick();
        AccountDeleteActivity delete = driver.await(AccountDeleteActivity.class);
        // Waits until the earnings balance is shown before the delete form is filled in.
        assertTrue("balance shown", driver.until(5000, () -> text(delete, R.id.account_delete_income).toString().contains("40.25")));
        ((EditText) delete.findViewById(R.id.account_delete_input_password)).setText("secret1234a");
        ((CheckBox) delete.findViewById(R.id.account_delete_checkbox)).setChecked(true);
        // Deletion needs the password and the ticked checkbox, then a confirming dialog.
        delete.findViewById(R.id.account_delete_btn_frame).performClick();
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        // userStatus LEAVE marks the deleted account on the server.
        assertTrue(driver.until(5000, () -> "LEAVE".equals(ada("userStatus"))));
        assertTrue(driver.until(5000, () -> !LoginInfo.getInstance().isLoggedIn()));

        // A fresh driver tries a new login for the same user, which must fail.
        new AppDriver().home(server, "1001");
        assertFalse("the deleted user can't log in", LoginInfo.getInstance().isLoggedIn());
    }

    /** A field of Ada's stand-in record. */
    private String ada(String field) {
        // Reads one string field of user 1001 from the server's table.
        return ApiServer.str(server.user("1001"), field);
    }

    /**
     * Arguments alternate between field name and expected value. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1.
     */
    private void check(String... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // The field name is the assertion message, so a failure names the field.
            assertEquals(fieldsAndValues[i], fieldsAndValues[i + 1], ada(fieldsAndValues[i]));
        }
    }

    @Test
    public void setCheckChangeAndFiveWrongTries() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_pin_layout).performClick();
        PinSettingActivity pin = driver.await(PinSettingActivity.class);
        typePin(pin, "1111");
        // A second entry that differs from the first brings up a dialog instead of saving.
        typePin(pin, "2222");
        driver.answer(AlertDialog.BUTTON_POSITIVE); // the two entries differ
        // Once the dialog is answered, a matching confirmation of the first entry saves the PIN.
        typePin(pin, "1111");
        assertTrue(driver.until(5000, pin::isFinishing));
        // The PIN is stored as its SHA-256 hex, with pinYn set to Y.
        assertEquals(CryptoUtils.sha256Hex("1111"), ada("pinNo"));
        assertEquals("Y", ada("pinYn"));

        driver.await(SettingsActivity.class);
        settings.findViewById(R.id.settings_account_layout).performClick();
        // With a PIN set, one correct entry opens the account screen.
        typePin(driver.await(PinSettingActivity.class), "1111");
        driver.await(AccountActivity.class).finish();

        driver.await(SettingsActivity.class);
        settings.findViewById(R.id.settings_pin_layout).performClick();
        driver.await(PinManagementActivity.class).findViewById(R.id.pin_numChangeLayout).performClick();
        PinSettingActivity change = driver.await(PinSettingActivity.class);
        // Changing the PIN starts by checking the current one with authPin. The pause after it
        // lets that check finish before the new PIN is typed.
        typePin(change, "1111");
        assertTrue(driver.until(5000, () -> server.last("/api/v1/user/authPin") != null));
        driver.until(500, () -> false);
        // The new PIN goes through the same enter-and-confirm pair.
        typePin(change, "3690");
        typePin(change, "3690");
        assertTrue(driver.until(5000, change::isFinishing));
        assertEquals(CryptoUtils.sha256Hex("3690"), ada("pinNo"));

        driver.await(PinManagementActivity.class).finish();
        driver.await(SettingsActivity.class);
        settings.findViewById(R.id.settings_account_layout).performClick();
        PinSettingActivity check = driver.await(PinSettingActivity.class);
        for (int i = 1; i <= 5; i++) {
            // Copied into an effectively final local so the lambdas can use it.
            int tries = i;
            typePin(check, "0000");
            // The server counts each wrong entry, so after try n failPinCount is n.
            assertTrue(driver.until(5000, () -> server.user("1001").get("failPinCount").getAsInt() == tries));
            // This parses as (tries == 5) == (message equals the reset text). On tries 1 to 4 the
            // dialog must show some other message, and on try 5 exactly the reset text.
            assertTrue(driver.until(5000, () -> driver.dialog() != null && tries == 5
                    == shadowOf(driver.dialog()).getMessage().toString().equals("You entered a wrong PIN five times. Your PIN will be reset.")));
            driver.answer(AlertDialog.BUTTON_POSITIVE); // the fifth: the PIN is reset
        }
        // After the fifth failure the PIN is cleared on the server and in LoginInfo.
        assertTrue(driver.until(5000, () -> "N".equals(ada("pinYn"))));
        assertTrue(driver.until(5000, () -> "N".equals(LoginInfo.getInstance().pinYn)));
        assertEquals("", ada("pinNo"));
    }

    @Test
    public void emailAccountResetsWithItsPassword() throws Exception {
        // Seeds a set PIN so the reset option applies.
        server.user("1001").addProperty("pinYn", "Y");
        server.user("1001").addProperty("pinNo", CryptoUtils.sha256Hex("1111"));
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_pin_layout).performClick();
        driver.await(PinManagementActivity.class).findViewById(R.id.pin_numInitLayout).performClick();
        PinInitActivity init = driver.await(PinInitActivity.class);
        ((EditText) init.findViewById(R.id.pin_InitPassword)).setText("not-my-password1");
        init.findViewById(R.id.pin_InitOkBtn).performClick();
        // A wrong password brings up a dialog and leaves pinYn at Y.
        driver.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Y", ada("pinYn"));

        ((EditText) init.findViewById(R.id.pin_InitPassword)).setText("secret1234a");
        init.findViewById(R.id.pin_InitOkBtn).performClick();
        // The correct password resets the PIN and closes the screen.
        assertTrue(driver.until(5000, init::isFinishing));
        assertEquals("N", ada("pinYn"));
        assertEquals("N", LoginInfo.getInstance().pinYn);
        driver.await(SettingsActivity.class);
    }

    @Test
    public void snsAccountResetsBySigningInAgain() throws Exception {
        // The userId matches the id in the sign-in account built below.
        server.user("1001").addProperty("joinType", "GOOGLE");
        server.user("1001").addProperty("userId", "g-ada");
        server.user("1001").addProperty("pinYn", "Y");
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_pin_layout).performClick();
        PinManagementActivity manage = driver.await(PinManagementActivity.class);
        manage.findViewById(R.id.pin_numInitLayout).performClick();
        Intent account = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g-ada\",\"tokenId\":\"g-token\","
                + "\"email\":\"ada@mail.example\",\"displayName\":\"Ada\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"g-ada\",\"grantedScopes\":[]}"));
        // onActivityResult is protected, so reflection calls it directly with REQUEST_SIGN_IN, as
        // if the sign-in flow had returned.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(manage, GoogleManager.REQUEST_SIGN_IN, Activity.RESULT_OK, account);
        assertTrue(driver.until(5000, manage::isFinishing));
        // The reset signs in again through loginSNS with the account's join type.
        assertEquals("GOOGLE", server.last("/api/v1/auth/loginSNS").param("joinType"));
        assertEquals("N", ada("pinYn"));
        assertEquals("N", LoginInfo.getInstance().pinYn);
        driver.await(SettingsActivity.class);
    }

    @Test
    public void aPinResetThatFailsKeepsThePinScreenAndSaysSo() throws Exception {
        server.user("1001").addProperty("pinYn", "Y");
        server.user("1001").addProperty("pinNo", CryptoUtils.sha256Hex("1111"));
        // With four failures already counted, a single wrong entry is the fifth and starts the
        // reset.
        server.user("1001").addProperty("failPinCount", 4);
        // Every initializePin request fails, so the reset cannot complete.
        server.on("/api/v1/user/initializePin", r -> {
            throw new IllegalStateException("the reset is down"); // answered with HTTP 500
        });
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_account_layout).performClick();
        PinSettingActivity check = driver.await(PinSettingActivity.class);
        typePin(check, "0000");
        driver.answer(AlertDialog.BUTTON_POSITIVE); // the fifth wrong PIN: the reset
        // A second dialog reports the failed reset.
        assertTrue(driver.until(5000, () -> driver.dialog() != null));
        assertNotNull(server.last("/api/v1/user/initializePin"));
        // The PIN screen stays on top and open instead of closing as it does after a successful
        // reset.
        assertSame(check, driver.top());
        assertFalse(check.isFinishing());
    }

    @Test
    public void aRefusedPinLeavesTheAccountWithoutOne() throws Exception {
        // Every inputPin request is refused with a failure code and message.
        server.on("/api/v1/user/inputPin", r -> {
            throw new ApiServer.Failure("5001", "The PIN was not saved.");
        });
        SettingsActivity settings = SettingsTest.openSettings(driver, server, "1001");
        settings.findViewById(R.id.settings_pin_layout).performClick();
        PinSettingActivity pin = driver.await(PinSettingActivity.class);
        typePin(pin, "1111");
        typePin(pin, "1111");
        assertTrue(driver.until(5000, () -> server.last("/api/v1/user/inputPin") != null));
        // A pause, so that any handling of the refusal has finished before pinYn is read.
        driver.until(500, () -> false);
        // LoginInfo must still say the user has no PIN.
        assertEquals("N", LoginInfo.getInstance().pinYn);
    }
}
