/*
 * Drives the account flows end to end under Robolectric: each test starts an activity through
 * Host, moves from screen to screen with Host.next, types into fields and taps views, then checks
 * AppPref, the visible text and the server stub Host.SERVER. Each helper at the bottom follows one
 * pattern: change a field or tap, then call Host.step or Host.waitFor before anything is read
 * back. Dialogs and toasts are found through Robolectric's ShadowDialog and ShadowToast, so
 * assertions compare what the user would see. Tests expect the stub to know accounts such as
 * "+84912345678" with PIN "654321", and they make new ones with Host.newUser or Host.freshPhone.
 */
package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.AuthInfoActivity;
import sugar.dropfood.view.activity.AuthOTPActivity;
import sugar.dropfood.view.activity.AuthPasswordActivity;
import sugar.dropfood.view.activity.AuthUsernameActivity;
import sugar.dropfood.view.activity.CreatePasswordActivity;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.ResetPasswordActivity;
import sugar.dropfood.view.activity.SignUpActivity;
import sugar.dropfood.view.activity.SplashActivity;
import sugar.dropfood.view.activity.WalkthroughActivity;
import sugar.dropfood.view.dialog.ActionSheetDialog;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

/** Jobs 1–7: launch, phone entry, sign in, sign up, PIN reset and sign out, from the app's own start. */
public class AccountAccessTest extends AppTest {
    @Test
    @Config(qualifiers = "vi")
    public void firstLaunchOnAVietnameseSystemPicksVnAndSkipOpensThePhoneScreen() {
        // The "vi" qualifier gives the device a Vietnamese locale, and the first launch must store
        // "vn" as the language setting.
        Host.launch(SplashActivity.class);
        assertEquals("vn", AppPref.getSettingsLang());

        // Skip leads to the phone screen, yet isShowedWalkthrough stays false, so skipping does
        // not count as having seen the walkthrough.
        WalkthroughActivity walkthrough = Host.next(WalkthroughActivity.class);
        Host.tap(walkthrough.findViewById(R.id.view_walkthrough_button_skip));
        Host.next(AuthUsernameActivity.class);
        assertFalse(AppPref.isShowedWalkthrough());
    }

    @Test
    public void launchSignsInSilentlyAndSignsOutWhenTheStoredPinIsRefused() {
        Host.signIn("+84912345678", "654321");
        assertTrue(AppPref.isLoggedIn());
        assertEquals("Trần Thị Bình", AppPref.getUserDisplayName());

        // Swapping the stored PIN for one the server refuses makes the next launch's silent
        // sign-in fail; the token must then be gone and the phone prefilled in "0…" form, just as
        // removeCountryCode turns "+84912345678" into "0912345678".
        AppPref.saveLocalPIN("000000");
        Host.launch(SplashActivity.class);
        AuthUsernameActivity phone = Host.next(AuthUsernameActivity.class);
        assertFalse(AppPref.isLoggedIn());
        assertTrue(TextUtils.isEmpty(AppPref.getUserToken()));
        assertEquals("0912345678", text(phone, R.id.username_view_value));
    }

    @Test
    public void phoneEntryRoutesToPinSignUpOrForcedReset() {
        AuthUsernameActivity screen = phoneScreen();
        Button next = screen.findViewById(R.id.auth_btn_next);
        // A five-digit partial number keeps next disabled, and the full ten-digit "0…" number
        // below enables it.
        type(screen, R.id.username_view_value, "09012");
        assertFalse(next.isEnabled());

        type(screen, R.id.username_view_value, "0901234567");
        assertTrue(next.isEnabled());
        Host.tap(next);
        AuthPasswordActivity pin = Host.next(AuthPasswordActivity.class);
        assertEquals("Nguyễn Văn An", text(pin, R.id.auth_title));

        // The same phone screen is typed into again for each route; an unknown number leads to
        // sign-up with the typed number shown unchanged.
        String fresh = Host.freshPhone();
        type(screen, R.id.username_view_value, fresh);
        Host.tap(next);
        assertEquals(fresh, text(Host.next(SignUpActivity.class), R.id.sign_up_phone));

        // This account is expected to need a new PIN: the must-change message appears, and
        // confirming opens OTP with the number in "+84" form and the reset type.
        type(screen, R.id.username_view_value, "0987654321");
        Host.tap(next);
        Dialog dialog = confirmation();
        assertEquals(screen.getString(R.string.sign_in_change_password_content_must_change_pw), text(dialog, R.id.dialog_message));
        Host.tap(dialog.findViewById(R.id.dialog_btn_positive));
        AuthOTPActivity otp = Host.next(AuthOTPActivity.class);
        assertEquals("+84987654321", otp.getIntent().getStringExtra("p_username"));
        assertEquals("v_create_password_reset", otp.getIntent().getStringExtra("p_create_password_type"));
    }

    @Test
    public void pinSignInCountsTriesDownThenOffersTheResetAndTheRightPinOpensHome() {
        AuthPasswordActivity pin = pinScreen("0912345678");
        // Five wrong PINs each give a toast with the tries left, counting 5, 4, 3, 2, 1; waitFor
        // polls until the newest toast shows that count. The sixth wrong PIN brings the reset
        // offer instead.
        for (int left = 5; left >= 1; left--) {
            type(pin, R.id.password_view_pin, "000000");
            String expected = pin.getString(R.string.auth_login_fail_message, left);
            Host.waitFor(() -> expected.equals(lastToast()));
        }
        type(pin, R.id.password_view_pin, "000000");
        Dialog dialog = confirmation();
        assertEquals(pin.getString(R.string.sign_in_change_password_content), text(dialog, R.id.dialog_message));
        Host.tap(dialog.findViewById(R.id.dialog_btn_positive));
        assertEquals("v_create_password_reset", Host.next(AuthOTPActivity.class).getIntent().getStringExtra("p_create_password_type"));

        // The PIN screen is still usable after the OTP screen opened; the right PIN reaches home
        // and stores the token, the "+84" phone, the name and the PIN.
        type(pin, R.id.password_view_pin, "654321");
        Host.next(MainActivity.class);
        assertTrue(AppPref.getUserToken().length() > 0);
        assertEquals("+84912345678", AppPref.getUserPhone());
        assertEquals("Trần Thị Bình", AppPref.getUserDisplayName());
        assertEquals("654321", AppPref.getLocalPIN());
    }

    @Test
    public void signUpWithOtpPinAndNameCreatesTheAccountAndOpensHome() {
        String phone = Host.freshPhone();
        AuthUsernameActivity screen = phoneScreen();
        type(screen, R.id.username_view_value, phone);
        Host.tap(screen.findViewById(R.id.auth_btn_next));
        Host.tap(Host.next(SignUpActivity.class).findViewById(R.id.sign_up_send));

        AuthOTPActivity otp = Host.next(AuthOTPActivity.class);
        Host.waitFor(() -> Host.SERVER.lastOtp(phone) != null);
        String code = Host.SERVER.lastOtp(phone);
        // Changing the first digit, "1" to "2" and anything else to "1", gives a code that surely
        // differs, e.g. "482913" becomes "182913", and it must be refused with the toast.
        type(otp, R.id.enter_otp_token, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        Host.waitFor(() -> "The OTP is not correct".equals(lastToast()));
        type(otp, R.id.enter_otp_token, code);

        CreatePasswordActivity create = Host.next(CreatePasswordActivity.class);
        // Submit stays disabled while the fields are empty; mismatched "246810" and "246811" still
        // enable it, and the mismatch is only reported on tap.
        assertFalse(create.findViewById(R.id.create_password_submit).isEnabled());
        typePin(create, R.id.create_password_new, "246810");
        typePin(create, R.id.create_password_confirm, "246811");
        assertTrue(create.findViewById(R.id.create_password_submit).isEnabled());
        Host.tap(create.findViewById(R.id.create_password_submit));
        assertEquals(create.getString(R.string.create_password_not_match), lastToast());
        typePin(create, R.id.create_password_confirm, "246810");
        Host.tap(create.findViewById(R.id.create_password_submit));

        AuthInfoActivity info = Host.next(AuthInfoActivity.class);
        // Completing with no name shows the empty-name toast and stays on the screen; with a name
        // filled in it goes on to home.
        Host.tap(info.findViewById(R.id.auth_btn_complete));
        assertEquals(info.getString(R.string.auth_user_info_name_empty), lastToast());
        type(info, R.id.auth_edt_name, "Phạm Thu Hà");
        Host.tap(info.findViewById(R.id.auth_btn_complete));

        Host.next(MainActivity.class);
        // A newly created account must start with a zero balance on the server.
        assertEquals(0, Host.SERVER.balance(phone));
        assertEquals(phone, AppPref.getUserPhone());
        assertEquals("Phạm Thu Hà", AppPref.getUserDisplayName());
        assertEquals("246810", AppPref.getLocalPIN());
    }

    @Test
    public void forgotPinResetsItWithOtpSignsInAndTheOldPinIsRefused() {
        // The returned phone is in "+84" form, as the reset screen below shows "0" plus everything
        // after its first three characters.
        String phone = Host.newUser("135790", "Đỗ Minh Khang", 0);
        AuthPasswordActivity pin = pinScreen(phone);
        // The toolbar's right button opens an action sheet; the test waits until both actions are
        // laid out and taps the first to start the reset.
        Host.tap(pin.findViewById(R.id.btn_toolbar_right_1));
        RecyclerView actions = latest(ActionSheetDialog.class).findViewById(R.id.dialog_action_list);
        Host.waitFor(() -> actions.getChildCount() == 2);
        Host.tap(actions.getChildAt(0).findViewById(R.id.ripple_view));

        ResetPasswordActivity reset = Host.next(ResetPasswordActivity.class);
        assertEquals("0" + phone.substring(3), text(reset, R.id.username_view_value));
        // The last OTP is kept so waitFor can tell when submitting the reset has sent a new one.
        String before = Host.SERVER.lastOtp(phone);
        Host.tap(reset.findViewById(R.id.reset_password_submit));
        AuthOTPActivity otp = Host.next(AuthOTPActivity.class);
        Host.waitFor(() -> !Host.SERVER.lastOtp(phone).equals(before));

        // the 30 s resend countdown goes on while the user is away, and frees the button when it ends
        Button resend = otp.findViewById(R.id.enter_otp_resend);
        // Waits until the countdown has disabled resend before leaving the screen.
        Host.waitFor(() -> !resend.isEnabled());
        Host.leave(otp);
        // Ten seconds away plus 21 after returning make 31 s, just past the 30 s countdown; at the
        // 10 s mark resend must still be disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.comeBack(otp);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(resend.isEnabled());
        type(otp, R.id.enter_otp_token, Host.SERVER.lastOtp(phone));

        CreatePasswordActivity create = Host.next(CreatePasswordActivity.class);
        typePin(create, R.id.create_password_new, "864209");
        typePin(create, R.id.create_password_confirm, "864209");
        Host.tap(create.findViewById(R.id.create_password_submit));
        Host.next(MainActivity.class);
        assertEquals("864209", AppPref.getLocalPIN());
        assertEquals(phone, AppPref.getUserPhone());

        // Signing in straight through NetworkRequest with the old PIN must fail, so the reset
        // replaced the PIN on the server.
        assertFalse(Host.request(() -> NetworkRequest.startSignIn(RuntimeEnvironment.getApplication(), phone, "135790"),
                "POST_SIGN_IN").isSuccess());
    }

    @Test
    public void signOutWipesTheSessionClosesTheSocketAndTheNextUserGetsTheirOwn() {
        // A second account is made first so it can sign in right after the sign-out.
        String other = Host.newUser("975310", "Đỗ Minh Khang", 0);
        MainActivity home = Host.signIn("+84901234567", "123456");
        // A subscriber count above zero shows the server sees this user's live connection before
        // sign-out.
        Host.waitFor(() -> Host.SERVER.subscribers("+84901234567") > 0);

        // Opens the settings tab, taps the logout row's touch container and confirms the dialog.
        Host.tap(home.findViewById(R.id.bottom_bar_settings));
        Host.tap(home.findViewById(R.id.account_logout).findViewById(R.id.rvTouchContainer));
        Dialog dialog = confirmation();
        assertEquals(home.getString(R.string.logout_confirm_message), text(dialog, R.id.dialog_message));
        Host.tap(dialog.findViewById(R.id.dialog_btn_positive));

        AuthUsernameActivity phone = Host.next(AuthUsernameActivity.class);
        // Sign-out must clear the token and local PIN but keep the number prefilled, and the
        // server's subscriber count for it must fall to zero.
        assertFalse(AppPref.isLoggedIn());
        assertTrue(TextUtils.isEmpty(AppPref.getUserToken()));
        assertTrue(TextUtils.isEmpty(AppPref.getLocalPIN()));
        assertEquals("0901234567", text(phone, R.id.username_view_value));
        Host.waitFor(() -> Host.SERVER.subscribers("+84901234567") == 0);

        // The other user signs in from the same phone screen and must get a subscription of their
        // own.
        type(phone, R.id.username_view_value, other);
        Host.tap(phone.findViewById(R.id.auth_btn_next));
        type(Host.next(AuthPasswordActivity.class), R.id.password_view_pin, "975310");
        Host.next(MainActivity.class);
        Host.waitFor(() -> Host.SERVER.subscribers(other) > 0);
    }

    // ------------------------------------------------------------------------------------ helpers

    /** A returning user who has seen the walkthrough: Splash, then the phone screen. */
    private AuthUsernameActivity phoneScreen() {
        // Marking the walkthrough as seen sends Splash straight to the phone screen, unlike on a
        // first launch.
        AppPref.markShowedWalkthrough(true);
        Host.launch(SplashActivity.class);
        return Host.next(AuthUsernameActivity.class);
    }

    private AuthPasswordActivity pinScreen(String phone) {
        AuthUsernameActivity screen = phoneScreen();
        type(screen, R.id.username_view_value, phone);
        Host.tap(screen.findViewById(R.id.auth_btn_next));
        return Host.next(AuthPasswordActivity.class);
    }

    /**
     * Setting the text fires the field's text watchers; Host.step follows so the screen reacts
     * before the test reads anything.
     */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        Host.step();
    }

    private static void typePin(Activity activity, int passwordViewId, String pin) {
        // Each PIN input is a compound view, so the EditText is the inner password_view_pin inside
        // the given view.
        EditText field = activity.findViewById(passwordViewId).findViewById(R.id.password_view_pin);
        field.setText(pin);
        Host.step();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        // Reads the toast's own message view rather than its text, and gives null when no toast
        // has shown yet.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    private static Dialog confirmation() {
        return latest(SimpleConfirmationDialog.class);
    }

    /** Waits for a dialog of this type to show and returns the newest. */
    private static Dialog latest(Class<? extends Dialog> type) {
        // A one-element array lets the lambda hand back its result; the loop keeps the last
        // showing dialog of the type in the shown list.
        Dialog[] found = new Dialog[1];
        Host.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
