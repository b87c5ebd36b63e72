/*
 * Robolectric tests that sign in to MainActivity, tap through Home, the top-up method dialog and
 * the screens opened from the account tab, and check both the screen and the server state that
 * Host.SERVER reports. Each test waits on Host.waitFor until the UI or the server catches up, then
 * asserts. Tests that change an account's language, profile fields or PIN put them back in finally
 * blocks, so later tests start from the same data. The helpers at the end find views in the
 * current tab fragment, check and count dialogs, read toasts, enter PINs and redo a PIN reset.
 */
package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.CloudMessagingService;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.AppInfoActivity;
import sugar.dropfood.view.activity.CreditRechargeActivity;
import sugar.dropfood.view.activity.DeviceSettingsActivity;
import sugar.dropfood.view.activity.InviteFriendActivity;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.SupportActivity;
import sugar.dropfood.view.activity.UpdatePasswordActivity;
import sugar.dropfood.view.activity.UserProfileActivity;
import sugar.dropfood.view.activity.WebViewActivity;
import sugar.dropfood.view.dialog.FilterListDialog;
import sugar.dropfood.view.dialog.InputViewDialog;
import sugar.dropfood.view.dialog.NewestPromotionDialog;
import sugar.dropfood.view.dialog.PictureConfirmationDialog;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;
import sugar.dropfood.view.dialog.SimpleMessageDialog;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.dialog.TopupMethodDialog;
import sugar.dropfood.view.fragment.ScanFragment;

/** Jobs 8, 9, 23, 29-32, 34, 35: Home, the top-up method dialog, profile, settings and information screens. */
public class HomeProfileTest extends AppTest {
    /**
     * AN and BINH are the phone numbers of two accounts that Host.signIn accepts with the matching
     * PIN. The tests change BINH's language, profile and PIN and restore them afterwards.
     */
    private static final String AN = "+84901234567", AN_PIN = "123456";
    private static final String BINH = "+84912345678", BINH_PIN = "654321";

    // ---------------------------------------------------------------- job 8

    @Test
    public void homeShowsGreetingBalanceDotAndNewestPromotionsOnceAndTheNewBalanceAfterAResume() {
        MainActivity main = Host.signIn(BINH, BINH_PIN);
        // Both views are looked up once in the Home fragment's view and kept, so the checks after
        // the pause and resume read these same objects.
        TextView title = (TextView) tabView(main, R.id.tv_toolbar_title);
        TextView balance = (TextView) tabView(main, R.id.balance_view_value);
        String name = (String) Host.SERVER.user(BINH).get("full_name");
        // The expected greeting is the home_title format filled with the server's full_name, so it
        // follows the server data rather than a fixed name.
        Host.waitFor(() -> main.getString(R.string.home_title, name).equals(title.getText().toString()));
        // money formats the server balance with the same CurrencyUtils call the screen is expected
        // to use, so only the value can differ, not the formatting.
        assertEquals(money(Host.SERVER.balance(BINH)), balance.getText().toString());
        // hasRedDot is true when drawing the toolbar's first right button paints a circle.
        Host.waitFor(() -> hasRedDot(tabView(main, R.id.btn_toolbar_right_1)));
        // Exactly one promotion dialog after sign-in; the last assertion checks the count has not
        // grown after the resume.
        Host.waitFor(() -> shown(NewestPromotionDialog.class) == 1);

        // the balance changes on the server while Home is in the background
        Host.leave(main);
        // The reference from before the recharge lets the wait below tell a new payment apart from
        // one left by an earlier test.
        String before = Host.SERVER.lastRef(BINH);
        // A recharge of 30000 is started while Home is away, and markPaymentPaid completes it on
        // the server, so the balance grows without any action on the Home screen.
        NetworkRequest.startMakeCreditRechargeService(main, 30000);
        Host.waitFor(() -> Host.SERVER.lastRef(BINH) != null && !Host.SERVER.lastRef(BINH).equals(before));
        Host.SERVER.markPaymentPaid(Host.SERVER.lastRef(BINH), true);

        Host.comeBack(main);
        // The balance text can only match the new server value if Home reloads the balance when it
        // comes back.
        Host.waitFor(() -> money(Host.SERVER.balance(BINH)).equals(balance.getText().toString()));
        // One more step runs pending work before the count is checked, so a promotion dialog shown
        // late by the resume would still be counted.
        Host.step();
        assertEquals(1, shown(NewestPromotionDialog.class));
    }

    // ---------------------------------------------------------------- job 9

    @Test
    public void topUpOffersCashAndCardAndExplainsBoth() {
        MainActivity main = Host.signIn(AN, AN_PIN);
        View topup = tabView(main, R.id.balance_view_topup);

        Host.tap(topup);
        // Each round reopens TopupMethodDialog, because choosing any entry leaves it. The info
        // rows open a SimpleMessageDialog whose title tells which method is explained.
        Host.tap(latest(TopupMethodDialog.class).findViewById(R.id.dialog_info_cash));
        assertEquals(main.getString(R.string.dialog_topup_cash_title), dialogTitle(latest(SimpleMessageDialog.class)));
        // The message dialog is dismissed because latest() requires the newest dialog to be of the
        // asked type and showing.
        ShadowDialog.getLatestDialog().dismiss();

        Host.tap(topup);
        Host.tap(latest(TopupMethodDialog.class).findViewById(R.id.dialog_info_card));
        assertEquals(main.getString(R.string.dialog_topup_gateway_title), dialogTitle(latest(SimpleMessageDialog.class)));
        ShadowDialog.getLatestDialog().dismiss();

        Host.tap(topup);
        Host.tap(latest(TopupMethodDialog.class).findViewById(R.id.dialog_method_rp_card));
        // The card method starts CreditRechargeActivity, which Host.next returns.
        Host.next(CreditRechargeActivity.class);

        Host.tap(topup);
        Host.tap(latest(TopupMethodDialog.class).findViewById(R.id.dialog_method_rp_cash));
        // The cash method starts no activity; it switches MainActivity's content area to
        // ScanFragment.
        assertTrue(tab(main) instanceof ScanFragment);
    }

    // ---------------------------------------------------------------- job 23

    @Test
    public void deviceSettingsSwitchPushAndLanguageAndTellTheServer() {
        MainActivity main = Host.signIn(BINH, BINH_PIN);
        // Firebase's part: the device gets its push token
        Robolectric.buildService(CloudMessagingService.class).get().onNewToken("home-test-token");
        // isNeedsRegisterPushToken turning false shows that the app itself considers the token
        // registered, not just that the server has it.
        Host.waitFor(() -> "home-test-token".equals(Host.SERVER.deviceToken(BINH)) && !AppPref.isNeedsRegisterPushToken());
        // English is the starting language that the finally block below restores.
        assertEquals("en", Host.SERVER.user(BINH).get("lang"));

        DeviceSettingsActivity settings = openFromAccount(main, R.id.account_setting, DeviceSettingsActivity.class);
        // Each click on the push row's switch toggles it; the server's enabled flag and AppPref
        // must follow both the off and the on click.
        View push = settings.findViewById(R.id.setting_notification).findViewById(R.id.view_switcher);
        push.performClick();
        Host.waitFor(() -> Boolean.FALSE.equals(Host.SERVER.user(BINH).get("enabled")));
        assertFalse(AppPref.isEnablePushNotification());
        push.performClick();
        Host.waitFor(() -> Boolean.TRUE.equals(Host.SERVER.user(BINH).get("enabled")));
        assertTrue(AppPref.isEnablePushNotification());

        // The try makes sure the language goes back to English even when an assertion fails, since
        // the other tests expect English.
        try {
            Host.tap(settings.findViewById(R.id.setting_language).findViewById(R.id.view_tv_action));
            FilterListDialog languages = latest(FilterListDialog.class);
            // Row 1 of the language list is the one that leads to the "vn" setting asserted below.
            pick(languages, 1);
            Host.tap(languages.findViewById(R.id.btnApply));
            // Applying a language opens a new MainActivity, so the greeting is read from home and
            // not from main.
            MainActivity home = Host.next(MainActivity.class);
            assertEquals("vn", AppPref.getSettingsLang());
            assertEquals("vn", Host.SERVER.user(BINH).get("lang"));
            TextView title = (TextView) tabView(home, R.id.tv_toolbar_title);
            // The greeting is compared with a literal prefix plus the server name, which only
            // matches once the Vietnamese texts are in use.
            Host.waitFor(() -> title.getText().toString().equals("Xin chào, " + Host.SERVER.user(BINH).get("full_name")));
        } finally {
            // the account's language back to English on the server, as the Splash registers the device
            AppPref.saveSettingsLang("en");
            NetworkRequest.startRegisterDeviceToken(RuntimeEnvironment.getApplication());
            // Waiting for "en" on the server keeps the next test from starting while the language
            // change is still being sent.
            Host.waitFor(() -> "en".equals(Host.SERVER.user(BINH).get("lang")));
        }
    }

    // ---------------------------------------------------------------- job 29

    @Test
    public void profileEditsAreSavedOnTheServerAndShownAfterAReload() {
        MainActivity main = Host.signIn(BINH, BINH_PIN);
        Host.tap(main.findViewById(R.id.bottom_bar_settings));
        // The arrow is in the account tab's header, shown after tapping the bottom bar's settings
        // entry.
        Host.tap(tabView(main, R.id.view_iv_arrow));
        UserProfileActivity profile = Host.next(UserProfileActivity.class);
        try {
            // type returns the dialog, so its input field can still be checked after saving.
            InputViewDialog name = type(profile, R.id.user_profile_name, "Trần Bình Minh"); // a text keyboard for it
            // Masking with TYPE_MASK_CLASS keeps only the class bits. For example, TYPE_CLASS_TEXT
            // with a capitalization flag added still masks to TYPE_CLASS_TEXT, so flags don't
            // affect the check.
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) name.findViewById(R.id.input_view_box)).getInputType() & InputType.TYPE_MASK_CLASS);
            Host.waitFor(() -> lastToast() != null);
            // The success toast is the app's own string resource, shown after the server accepted
            // the name.
            assertEquals(profile.getString(R.string.user_profile_update_success), lastToast());
            assertEquals("Trần Bình Minh", Host.SERVER.user(BINH).get("full_name"));

            Host.tap(profile.findViewById(R.id.user_profile_gender).findViewById(R.id.rvTouchContainer));
            FilterListDialog genders = latest(FilterListDialog.class);
            // Row 0 of the gender list is the one the server stores as "male".
            pick(genders, 0);
            Host.tap(genders.findViewById(R.id.btnApply));
            Host.waitFor(() -> "male".equals(Host.SERVER.user(BINH).get("gender")));

            // The date is typed as eight digits, day, month, year: "15081992" is stored as
            // "1992-08-15" and shown later as "15/08/1992".
            type(profile, R.id.user_profile_dob, "15081992");
            Host.waitFor(() -> "1992-08-15".equals(Host.SERVER.user(BINH).get("dob")));

            // an unreadable date keeps the dialog open and sends nothing
            InputViewDialog open = type(profile, R.id.user_profile_dob, "3");
            // The dialog is still showing after the save tap, so the entry was refused in the app.
            // It is dismissed so the next type() finds a new dialog.
            assertTrue(open.isShowing());
            open.dismiss();
            // a readable but impossible date is refused by the server with its message
            ShadowToast.reset();
            // ShadowToast.reset above clears the earlier toast, so the wait only ends on the reply
            // to this request. "31021990" reads as 31 February 1990, a date that does not exist,
            // and the server keeps the earlier date.
            type(profile, R.id.user_profile_dob, "31021990");
            Host.waitFor(() -> lastToast() != null);
            assertEquals("Invalid date of birth", lastToast());
            assertEquals("1992-08-15", Host.SERVER.user(BINH).get("dob"));

            // The profile is closed and opened again, so the values below come from a fresh load
            // and not from the edited screen.
            profile.finish();
            Host.tap(tabView(main, R.id.view_iv_arrow));
            UserProfileActivity reloaded = Host.next(UserProfileActivity.class);
            assertEquals("Trần Bình Minh", value(reloaded, R.id.user_profile_name));
            assertEquals(reloaded.getString(R.string.user_gender_male), value(reloaded, R.id.user_profile_gender));
            assertEquals("15/08/1992", value(reloaded, R.id.user_profile_dob));
        } finally {
            // The original profile is restored with direct requests that bypass the screens. The
            // date is sent as "01/07/1995" and is read back as "1995-07-01"; the wait covers all
            // three fields.
            Context context = RuntimeEnvironment.getApplication();
            NetworkRequest.startUpdateMyProfile(context, "full_name", "Trần Thị Bình");
            NetworkRequest.startUpdateMyProfile(context, "gender", "female");
            NetworkRequest.startUpdateMyProfile(context, "dob", "01/07/1995");
            Host.waitFor(() -> "1995-07-01".equals(Host.SERVER.user(BINH).get("dob"))
                    && "female".equals(Host.SERVER.user(BINH).get("gender")) && "Trần Thị Bình".equals(Host.SERVER.user(BINH).get("full_name")));
        }
    }

    // ---------------------------------------------------------------- job 30

    @Test
    public void avatarFromTheGalleryAndFromTheCameraIsUploaded() throws Exception {
        MainActivity main = Host.signIn(AN, AN_PIN);
        Host.tap(main.findViewById(R.id.bottom_bar_settings));
        Application app = RuntimeEnvironment.getApplication();

        // gallery: storage permission asked, granted, picture picked and confirmed
        String first = (String) Host.SERVER.user(AN).get("avatar");
        // The avatar row opens a FilterListDialog: row 1 is the gallery, row 0 the camera.
        Host.tap(tabView(main, R.id.view_group_avatar));
        pick(latest(FilterListDialog.class), 1);
        // The storage permission must have been requested before it is granted.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is handed to the activity directly, after first granting the permission on the
        // application so that a later permission check agrees.
        main.onRequestPermissionsResult(153, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.step();
        // The gallery is started for a result as a chooser; the started intent is kept so the
        // result can be addressed to it.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri picture = Uri.parse("content://gallery.example/images/7");
        byte[] png = png();
        // The content resolver serves a real 32x32 PNG for the picked URI, so the app has image
        // bytes to decode and upload.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        Host.step();
        // Confirming in PictureConfirmationDialog starts the upload; the server avatar must
        // change, then AppPref must hold the new value.
        Host.tap(latest(PictureConfirmationDialog.class).findViewById(R.id.btnApply));
        Host.waitFor(() -> !first.equals(Host.SERVER.user(AN).get("avatar")));
        String second = (String) Host.SERVER.user(AN).get("avatar");
        Host.waitFor(() -> second.equals(AppPref.getUserAvatar()));
        assertEquals(main.getString(R.string.message_upload_avatar_success), lastToast());

        // camera: camera permission already granted, the photo comes back as a bitmap
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Host.tap(tabView(main, R.id.view_group_avatar));
        pick(latest(FilterListDialog.class), 0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo comes back as a 40x40 bitmap in the "data" extra, the form
        // ACTION_IMAGE_CAPTURE uses for a thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photo);
        // No confirmation dialog is tapped on this path; the upload follows the camera result
        // directly.
        Host.waitFor(() -> !second.equals(Host.SERVER.user(AN).get("avatar")));
        Host.waitFor(() -> Host.SERVER.user(AN).get("avatar").equals(AppPref.getUserAvatar()));
    }

    // ---------------------------------------------------------------- job 31

    @Test
    public void inviteShowsTheCodeCopiesAndShares() {
        MainActivity main = Host.signIn(AN, AN_PIN);
        Host.tap(tabView(main, R.id.home_invite_friend));
        InviteFriendActivity invite = Host.next(InviteFriendActivity.class);
        String code = (String) Host.SERVER.user(AN).get("invite_code");
        // The screen must show the invite code exactly as the server holds it.
        assertEquals(code, ((TextView) invite.findViewById(R.id.tvYourCode)).getText().toString());

        Host.tap(invite.findViewById(R.id.ibCopy));
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the code in the first item of the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The confirmation's positive button leads to sharing, checked as a chooser that wraps an
        // ACTION_SEND whose text contains the code.
        Host.tap(latest(SimpleConfirmationDialog.class).findViewById(R.id.dialog_btn_positive));
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    // ---------------------------------------------------------------- job 32

    @Test
    public void changePinChecksEachStepAndTheNewPinSignsIn() {
        MainActivity main = Host.signIn(BINH, BINH_PIN);
        DeviceSettingsActivity settings = openFromAccount(main, R.id.account_setting, DeviceSettingsActivity.class);
        Host.tap(settings.findViewById(R.id.setting_change_password).findViewById(R.id.rvTouchContainer));
        UpdatePasswordActivity update = Host.next(UpdatePasswordActivity.class);
        TextView message = update.findViewById(R.id.update_password_message);
        try {
            // The steps are: current PIN, new PIN, confirmation. A wrong current PIN shows
            // current_wrong. Repeating the current PIN as the new one shows same_current.
            typePin(update, "111111");
            assertEquals(update.getString(R.string.update_password_current_wrong), message.getText().toString());
            typePin(update, BINH_PIN);
            typePin(update, BINH_PIN);
            assertEquals(update.getString(R.string.update_password_same_current), message.getText().toString());
            typePin(update, "246810");
            // When the confirmation does not match, the new PIN "246810" is kept, so a single
            // correct entry on the next line completes the change.
            typePin(update, "246811");
            assertEquals(update.getString(R.string.update_password_not_matched), message.getText().toString());
            typePin(update, "246810");
            Host.waitFor(update::isFinishing);
            assertEquals(update.getString(R.string.update_password_updated_success), lastToast());

            // Signing in with the new PIN proves that the server stored it.
            Host.signIn(BINH, "246810");
        } finally {
            // The PIN goes back through the reset flow, since the old PIN no longer signs in.
            resetPinOnServer(BINH, BINH_PIN);
        }
    }

    @Test
    public void changePinRefusedByTheServerShowsItsMessage() {
        MainActivity main = Host.signIn(BINH, BINH_PIN);
        try {
            // the PIN is reset on another phone; this one still holds the old PIN
            resetPinOnServer(BINH, "135790");
            DeviceSettingsActivity settings = openFromAccount(main, R.id.account_setting, DeviceSettingsActivity.class);
            Host.tap(settings.findViewById(R.id.setting_change_password).findViewById(R.id.rvTouchContainer));
            UpdatePasswordActivity update = Host.next(UpdatePasswordActivity.class);
            // The app still holds BINH_PIN locally, so its own current-PIN check passes and the
            // server is the one that refuses.
            typePin(update, BINH_PIN);
            typePin(update, "246810");
            typePin(update, "246810");
            Host.waitFor(() -> lastToast() != null);
            // The server's message is shown in the toast word for word.
            assertEquals("The current PIN is not correct", lastToast());
            assertFalse(update.isFinishing());
            // After the refusal the screen stays open and the local PIN is unchanged.
            assertEquals(BINH_PIN, AppPref.getLocalPIN());
        } finally {
            resetPinOnServer(BINH, BINH_PIN);
        }
    }

    // ---------------------------------------------------------------- job 34

    @Test
    public void supportListsTheServersFaqAndOpensTheContactChannels() {
        MainActivity main = Host.signIn(AN, AN_PIN);
        SupportActivity support = openFromAccount(main, R.id.account_support, SupportActivity.class);
        RecyclerView list = ((RecycleViewWithNoData) support.findViewById(R.id.support_faq_list)).getList();
        // The FAQ list must lay out exactly three rows from the server.
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("How do I top up?", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_support_content)).getText().toString());
        Host.tap(list.getChildAt(1).findViewById(R.id.ripple_view));
        // The answer opens in a dialog whose WebView gets its HTML through loadDataWithBaseURL.
        WebView answer = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("Scan the QR code on the machine"));
        ShadowDialog.getLatestDialog().dismiss();

        // The contact tab must be selected before the contact buttons are tapped.
        Host.tap(((View) support.findViewById(R.id.support_tab_contact)).findViewById(R.id.view_ripple_container));
        Host.tap(support.findViewById(R.id.support_btn_phone).findViewById(R.id.rvTouchContainer));
        // Dialing uses "tel:" plus the phone number string resource.
        Intent dial = started(Intent.ACTION_DIAL);
        assertEquals("tel:" + support.getString(R.string.support_contact_phone), dial.getDataString());
        Host.tap(support.findViewById(R.id.support_btn_contact).findViewById(R.id.rvTouchContainer));
        // Email goes through a chooser whose wrapped intent has the support address as its first
        // EXTRA_EMAIL entry.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(support.getString(R.string.support_contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Host.tap(support.findViewById(R.id.support_btn_web).findViewById(R.id.rvTouchContainer));
        // Both the web and the Facebook buttons start ACTION_VIEW with the URL from their string
        // resource.
        assertEquals(support.getString(R.string.support_contact_web), started(Intent.ACTION_VIEW).getDataString());
        Host.tap(support.findViewById(R.id.support_btn_fb).findViewById(R.id.rvTouchContainer));
        assertEquals(support.getString(R.string.support_contact_fb), started(Intent.ACTION_VIEW).getDataString());
    }

    // ---------------------------------------------------------------- job 35

    @Test
    public void appInfoPagesOpenOnTheServerInTheCurrentLanguage() {
        // The language is saved before sign-in, so every page opens under the Vietnamese paths.
        AppPref.saveSettingsLang("vn"); // a user who chose Vietnamese earlier
        MainActivity main = Host.signIn(AN, AN_PIN);
        AppInfoActivity info = openFromAccount(main, R.id.account_app_info, AppInfoActivity.class);
        // The expected base comes from the dropfood.host system property, so the test follows the
        // configured server.
        String host = System.getProperty("dropfood.host");
        int[] rows = {R.id.app_info_features, R.id.app_info_owner, R.id.app_info_delivery, R.id.app_info_refund, R.id.app_info_shopping,
                R.id.app_info_payment_method, R.id.app_info_privacy, R.id.app_info_regulation, R.id.app_info_terms};
        // pages runs parallel to rows: entry i is the path for row i. The terms page uses a lang
        // query instead of a path prefix.
        String[] pages = {"/vi/technology-apps", "/vi/operation-regulation#general_regulations", "/vi/delivery-policy",
                "/vi/return-refund-policy", "/vi/shopping-guide", "/vi/operation-regulation#payment_process",
                "/vi/operation-regulation#customer_info_protection", "/vi/operation-regulation", "/terms-and-conditions?lang=vn"};
        // Each tap opens a new WebViewActivity. For i = 0, the loaded URL must be host +
        // "/vi/technology-apps".
        for (int i = 0; i < rows.length; i++) {
            Host.tap(info.findViewById(rows[i]).findViewById(R.id.rvTouchContainer));
            WebViewActivity web = Host.next(WebViewActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(host + pages[i], url);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for the next started activity with this action (any action when null). */
    private static Intent started(String action) {
        // A one-element array lets the lambda store the match where the method can return it.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent intent;
            // The loop takes started activities in order and drops any that don't match. It stops
            // pulling once a match is found, so later intents stay queued for the next call. If
            // the queue runs dry, it returns false and the wait goes on.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action == null || action.equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The bottom bar's settings entry is tapped first so the account tab is the current fragment
     * when the entry is looked up.
     */
    private static <T extends Activity> T openFromAccount(MainActivity main, int entry, Class<T> type) {
        Host.tap(main.findViewById(R.id.bottom_bar_settings));
        Host.tap(tabView(main, entry).findViewById(R.id.rvTouchContainer));
        return Host.next(type);
    }

    private static Fragment tab(MainActivity main) {
        // tab is whatever fragment is currently shown in activity_main_content, and it changes
        // when the tab changes.
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    private static View tabView(MainActivity main, int id) {
        // Only the current fragment's view is searched, so an id from another tab gives null.
        return tab(main).getView().findViewById(id);
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure message is the dialog's toString, so a wrong or missing dialog shows what
        // was found instead.
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return type.cast(dialog);
    }

    private static int shown(Class<? extends Dialog> type) {
        // All dialogs shown so far are counted, dismissed ones included, so the count shows how
        // many times a dialog type appeared.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                count++;
            }
        }
        return count;
    }

    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString();
    }

    /** Taps a row of a FilterListDialog once the list has laid it out. */
    private static void pick(FilterListDialog dialog, int row) {
        RecyclerView list = dialog.findViewById(R.id.dialog_filter_recycle_view);
        // Rows are tapped only after the list has laid out more children than the index, because a
        // row that is not laid out cannot be found yet.
        Host.waitFor(() -> list.getChildCount() > row);
        Host.tap(list.getChildAt(row).findViewById(R.id.ripple_view));
    }

    /** Opens a profile row's input dialog, types the text and saves. */
    private static InputViewDialog type(Activity profile, int row, String text) {
        // Each profile row opens its own InputViewDialog, and saving goes through that dialog's
        // save button.
        Host.tap(profile.findViewById(row).findViewById(R.id.rvTouchContainer));
        InputViewDialog dialog = latest(InputViewDialog.class);
        ((EditText) dialog.findViewById(R.id.input_view_box)).setText(text);
        Host.tap(dialog.findViewById(R.id.btn_save));
        return dialog;
    }

    private static String value(Activity activity, int row) {
        // Reads the value text that a settings or profile row shows next to its label.
        return ((TextView) activity.findViewById(row).findViewById(R.id.view_tv_value)).getText().toString();
    }

    private static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            // Digits are tapped on buttons found by resource name: "246810" taps btn_key_2,
            // btn_key_4, and so on.
            Host.tap(activity.findViewById(activity.getResources().getIdentifier("btn_key_" + digit, "id", activity.getPackageName())));
        }
        // Four steps after the last digit let the screen handle the entry before the caller checks
        // the message.
        for (int i = 0; i < 4; i++) {
            Host.step();
        }
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast text is read from the app's custom toast layout; null means no toast has been
        // shown since the last reset.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    private static boolean hasRedDot(View view) {
        // Drawing into a 60x60 bitmap lets the shadow canvas report whether any circle, the dot,
        // was painted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).hasDrawnCircle();
    }

    private static String money(long amount) {
        // The amount is passed as a float, the type formatMoneyForDisplay takes here.
        return CurrencyUtils.formatMoneyForDisplay((float) amount);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a 32x32 bitmap as PNG bytes, for the gallery stream.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Another phone's part: the forgotten-PIN reset (OTP from the server's log) sets the PIN on the server. */
    private static void resetPinOnServer(String phone, String pin) {
        Context context = RuntimeEnvironment.getApplication();
        // The three requests run in order, each waited on by its event name: ask for an OTP,
        // verify it, set the PIN. The OTP is read from the server's log between the first and
        // second step.
        Host.request(() -> NetworkRequest.startRequestForgotPassword(context, phone), "POST_REQUEST_OTP_PASSWORD");
        String otp = Host.SERVER.lastOtp(phone);
        Host.request(() -> NetworkRequest.startVerifyForgotPassword(context, phone, otp), "POST_VERIFY_FORGOT_PASSWORD");
        BaseEvent done = Host.request(() -> NetworkRequest.startCreateNewPassword(context, phone, pin, otp), "POST_NEW_PASSWORD");
        // The event's message is shown if the final request fails.
        assertTrue(done.getMessage(), done.isSuccess());
    }
}
