/*
 * Runs the money services end to end under Robolectric against two seeded users, AN and BINH, and
 * a fixed phone book served by PhoneBook. The services covered are phone top-up, phone cards,
 * sending and requesting credit, and answering a request from the notifications. Each test signs
 * in, walks screens and dialogs through the helpers, then compares balances and history read from
 * Host. Before each test the instance registers on AppBus, and its two subscribers count
 * CheckPhoneEvent and TransferCreditEvent deliveries. Helpers snapshot a counter, start an action
 * and wait for the counter to rise; that is how asynchronous account checks and transfers are
 * awaited.
 */
package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sugar.dropfood.controller.event.CheckPhoneEvent;
import sugar.dropfood.controller.event.TransferCreditEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.NotificationListActivity;
import sugar.dropfood.view.activity.SearchContactActivity;
import sugar.dropfood.view.activity.ServiceCreditActivity;
import sugar.dropfood.view.activity.ServiceMobileActivity;
import sugar.dropfood.view.activity.ServiceResultActivity;
import sugar.dropfood.view.component.EnterAmountView;
import sugar.dropfood.view.fragment.HomeFragment;

/** Jobs 12-16 and 33: phone top-up, phone card, send, request and answer credit, passcode. */
public class ServicesTest extends AppTest {
    /**
     * AN signs in with 123456 and BINH with 654321 throughout.
     */
    private static final String AN = "+84901234567";
    private static final String BINH = "+84912345678";
    /**
     * Raised by onCheckPhone; callers read it before an action and wait for it to grow.
     */
    private int mChecks;
    /**
     * Raised by onTransfer; used the same way to await transfer, request, decline and cancel
     * answers.
     */
    private int mTransfers;

    /** The phone book Robolectric is given: ContactsContract's phone rows, by display name. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and order, and returns the same three rows on
         * every query. The column names match ContactsContract's display name and phone number.
         * The tests pick row 0 expecting Bình (BINH's number) and row 1 expecting Chi (no
         * account); the third number is AN's own.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            cursor.addRow(new Object[]{"Bình", "0912 345 678"});
            cursor.addRow(new Object[]{"Chi", "0977 000 111"});
            cursor.addRow(new Object[]{"Me", "0901234567"});
            return cursor;
        }

        /**
         * The provider is read-only here: no MIME type, and insert, delete and update change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Called only while this instance is registered on AppBus by setUp.
     */
    @Subscribe
    public void onCheckPhone(CheckPhoneEvent event) {
        mChecks++;
    }

    @Subscribe
    public void onTransfer(TransferCreditEvent event) {
        mTransfers++;
    }

    @Before
    public void setUp() {
        // Installed under the contacts authority before each test, so the app's contact queries
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Subscribes this instance so the two counters see events caused by this test's actions.
        AppBus.register(this);
    }

    // ------------------------------------------------------------------ job 12 and 33

    @Test
    public void wrongPasscodeIsRefusedAndSendsNothing() {
        long before = Host.SERVER.balance(AN);
        // toPasscode stops at the keypad, where a wrong PIN is then entered.
        toPasscode(Host.signIn(AN, "123456"), "0932 111 222");
        passcode("111111");

        assertEquals(string(R.string.confirmation_pin_dialog_wrong_pin), toastText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No service was started, so no top-up request left the app.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(before, Host.SERVER.balance(AN));
    }

    @Test
    public void phoneTopUpForATypedNumberMovesTheBalanceAndIsRecorded() throws Exception {
        long before = Host.SERVER.balance(AN);
        toPasscode(Host.signIn(AN, "123456"), "0932 111 222");
        passcode("123456");

        ServiceResultActivity result = Host.next(ServiceResultActivity.class);
        // The number typed as "0932 111 222" is shown as +84932111222, while the history keeps it
        // as 0932111222.
        assertEquals(string(R.string.service_result_mobile_recharge_success_message, money(10000), "+84932111222"), resultMessage(result));
        // Denomination row 0 is 10,000, charged in full.
        assertEquals(before - 10000, Host.SERVER.balance(AN));
        JSONObject txn = latestTransaction();
        assertEquals("topup_mobile", txn.getString("transtype"));
        // Carrier row 0, picked by toPasscode, is recorded as telco MB.
        assertEquals("MB", txn.getJSONObject("info").getString("telco_code"));
        assertEquals("0932111222", txn.getJSONObject("info").getString("mobile_no"));
    }

    @Test
    public void phoneTopUpAboveTheBalanceIsRefusedWithTheServersMessage() {
        long before = Host.SERVER.balance(BINH);
        // Guards the purchase below: denomination row 5 is the 500,000 card, which must exceed
        // this balance for the server to refuse.
        assertTrue("the seeded balance stays under the 500,000 card", before < 500000);
        ServiceMobileActivity mobile = open(Host.signIn(BINH, "654321").findViewById(R.id.home_recharge), ServiceMobileActivity.class);
        tapItem(mobile.findViewById(R.id.rvChooseCarriers), 1);
        tapItem(mobile.findViewById(R.id.rv_denomination_list), 5);
        confirmAndPay(mobile.findViewById(R.id.top_up_next), "654321");

        // The refusal dialog follows the passcode dialog; waiting until the latest dialog has a
        // dialog_tv_message view tells the two apart.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_message);
        assertEquals("Your balance is not enough", message.getText().toString());
        assertEquals(before, Host.SERVER.balance(BINH));
    }

    // ------------------------------------------------------------------ job 13

    @Test
    public void buyPhoneCardShowsCodeAndSerialThatShareAndDial() {
        long before = Host.SERVER.balance(AN);
        ServiceMobileActivity mobile = open(Host.signIn(AN, "123456").findViewById(R.id.home_buy_card), ServiceMobileActivity.class);
        // A phone card needs no receiver, so that field is hidden.
        assertEquals(View.GONE, mobile.findViewById(R.id.top_up_receiver).getVisibility());
        tapItem(mobile.findViewById(R.id.rv_denomination_list), 1);
        confirmAndPay(mobile.findViewById(R.id.top_up_next), "123456");

        ServiceResultActivity result = Host.next(ServiceResultActivity.class);
        String code = ((TextView) result.findViewById(R.id.view_transaction_detail_code_value)).getText().toString();
        String serial = ((TextView) result.findViewById(R.id.view_transaction_detail_serial_value)).getText().toString();
        assertTrue(code, code.matches("\\d{12}"));
        assertTrue(serial, serial.matches("\\d{14}"));
        // Denomination row 1 is charged as 20,000.
        assertEquals(before - 20000, Host.SERVER.balance(AN));

        result.findViewById(R.id.btnDetailShare).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text carries the code and
        // serial on two lines.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Code: " + code + "\nSerial: " + serial, send.getStringExtra(Intent.EXTRA_TEXT));
        result.findViewById(R.id.btnDetailTopupNow).performClick();
        Intent dial = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dial URIs may percent-encode * as %2A and # as %23, so these are turned back before
        // comparing with the *100*code# form.
        assertEquals("tel:*100*" + code + "#", dial.getData().toString().replace("%2A", "*").replace("%23", "#"));
    }

    // ------------------------------------------------------------------ job 14

    @Test
    public void sendCreditToAPhoneBookContactMovesBothBalances() {
        long an = Host.SERVER.balance(AN);
        long binh = Host.SERVER.balance(BINH);
        ServiceCreditActivity credit = open(Host.signIn(AN, "123456").findViewById(R.id.home_send_credit), ServiceCreditActivity.class);
        // Row 0 of PhoneBook is Bình, whose number belongs to BINH.
        pickFromBook(credit, 0);
        ((EditText) credit.findViewById(R.id.etAmount)).setText("20000");
        ((EditText) credit.findViewById(R.id.et_message)).setText("lunch");
        confirmAndPay(credit.findViewById(R.id.btnNext), "123456");

        ServiceResultActivity result = Host.next(ServiceResultActivity.class);
        // The result names the receiver as the phone book lists it, with the number in +84 form.
        assertTrue(resultMessage(result), resultMessage(result).contains("Bình (+84912345678)"));
        assertEquals(an - 20000, Host.SERVER.balance(AN));
        // The 20,000 leaves AN and reaches BINH.
        assertEquals(binh + 20000, Host.SERVER.balance(BINH));
    }

    @Test
    public void sendCreditToAReceiverWithoutAccountShowsTheWarning() {
        long an = Host.SERVER.balance(AN);
        ServiceCreditActivity credit = open(Host.signIn(AN, "123456").findViewById(R.id.home_send_credit), ServiceCreditActivity.class);
        // Row 1, Chi, has no account.
        pickFromBook(credit, 1);
        ((EditText) credit.findViewById(R.id.etAmount)).setText("10000");
        // A plain tap with no passcode: the warning dialog comes up instead of a payment.
        Host.tap(credit.findViewById(R.id.btnNext));

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_message);
        assertEquals(string(R.string.service_warning_send_unregistered, "+84977000111"), message.getText().toString());
        assertEquals(an, Host.SERVER.balance(AN));
    }

    @Test
    public void sendCreditRefusesASmallAmountAndTheUsersOwnNumber() {
        ServiceCreditActivity credit = open(Host.signIn(AN, "123456").findViewById(R.id.home_send_credit), ServiceCreditActivity.class);
        ((EditText) credit.findViewById(R.id.etAmount)).setText("4000");
        // 4,000 is under the 5,000 minimum, so a toast refuses it.
        Host.tap(credit.findViewById(R.id.btnNext));
        assertEquals(string(R.string.service_min_amount_message, money(5000)), toastText());

        SearchContactActivity search = open(credit.findViewById(R.id.choose_contact_action), SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.view_search_box_content)).setText("0901 234 567");
        // AN's own number was typed with spaces; the step lets the search update.
        Host.step();
        // The user's own number is rejected: the empty message shows and the list has no rows.
        assertEquals(string(R.string.contact_list_error_choose_yours), ((TextView) search.findViewById(R.id.tvContactEmptyMessage)).getText().toString());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.activity_search_contact_list)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ job 15

    @Test
    public void requestCreditReachesTheOtherUsersNotifications() {
        long an = Host.SERVER.balance(AN);
        ServiceCreditActivity credit = open(Host.signIn(AN, "123456").findViewById(R.id.home_request_credit), ServiceCreditActivity.class);
        SearchContactActivity search = open(credit.findViewById(R.id.choose_contact_action), SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.view_search_box_content)).setText("0912345678");
        // The number is typed rather than picked from the book, so the result names the account's
        // full name.
        Host.step();
        pickReceiver(credit, search, 0);
        ((EditText) credit.findViewById(R.id.etAmount)).setText("15000");
        confirmAndPay(credit.findViewById(R.id.btnNext), "123456");

        ServiceResultActivity result = Host.next(ServiceResultActivity.class);
        assertEquals(string(R.string.service_result_request_credit_success_message, "Trần Thị Bình (+84912345678)", money(15000)), resultMessage(result));
        // A request moves no money.
        assertEquals(an, Host.SERVER.balance(AN));

        // BINH signs in and opens notifications; the newest one is AN's request, shown with AN's
        // full name.
        View item = firstNotification(notifications(Host.signIn(BINH, "654321")));
        assertEquals(string(R.string.notification_item_request_me, "Nguyễn Văn An"),
                ((TextView) item.findViewById(R.id.adapter_notification_type)).getText().toString());
    }

    // ------------------------------------------------------------------ job 16

    @Test
    public void acceptARequestFromTheNotificationsPaysThePrefilledAmount() {
        long an = Host.SERVER.balance(AN);
        long binh = Host.SERVER.balance(BINH);
        // A pending 30,000 request made as AN.
        request(AN, "123456", BINH, 30000);
        NotificationListActivity list = notifications(Host.signIn(BINH, "654321"));
        Host.tap(firstNotification(list).findViewById(R.id.ripple_view));
        // Accepting opens a credit screen prefilled with the requested amount.
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept));

        ServiceCreditActivity approve = Host.next(ServiceCreditActivity.class);
        assertEquals(30000, ((EnterAmountView) approve.findViewById(R.id.enter_amount)).getAmount());
        confirmAndPay(approve.findViewById(R.id.btnNext), "654321");

        Host.next(ServiceResultActivity.class);
        // Paying moves 30,000 from BINH to AN.
        assertEquals(an + 30000, Host.SERVER.balance(AN));
        assertEquals(binh - 30000, Host.SERVER.balance(BINH));
    }

    @Test
    public void declineByThePayerAndCancelByTheRequesterEndTheRequest() throws Exception {
        long an = Host.SERVER.balance(AN);
        long binh = Host.SERVER.balance(BINH);
        request(AN, "123456", BINH, 40000);
        NotificationListActivity list = notifications(Host.signIn(BINH, "654321"));
        Host.tap(firstNotification(list).findViewById(R.id.ripple_view));
        // Snapshot, so the wait below sees the decline's own transfer event.
        int transfers = mTransfers;
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnDecline));
        Host.waitFor(() -> mTransfers > transfers);
        // latestTransaction reads the signed-in user's history, here BINH's, whose newest entry is
        // the declined request.
        assertEquals("cancelled", latestTransaction().getString("status"));

        // request returns AN's MainActivity, so this time the requester opens the notification of
        // a 45,000 request.
        list = notifications(request(AN, "123456", BINH, 45000));
        Host.tap(firstNotification(list).findViewById(R.id.ripple_view));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The requester sees a sent request to Bình; its btnAccept is what cancels the request.
        assertEquals(string(R.string.dialog_message_sent_request, "Trần Thị Bình (+84912345678)"),
                ((TextView) dialog.findViewById(R.id.view_dialog_type_title)).getText().toString());
        int sent = mTransfers;
        Host.tap(dialog.findViewById(R.id.btnAccept));
        Host.waitFor(() -> mTransfers > sent);
        assertEquals("cancelled", latestTransaction().getString("status"));
        assertEquals(an, Host.SERVER.balance(AN));
        // Neither request moved any money.
        assertEquals(binh, Host.SERVER.balance(BINH));
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T open(View button, Class<T> type) {
        Host.tap(button);
        return Host.next(type);
    }

    /** Top-up of 10,000 with Mobifone for a number typed in the contact search, up to the passcode. */
    private void toPasscode(MainActivity main, String typed) {
        // Carrier row 0 and denomination row 0 are the Mobifone 10,000 choice. The receiver is row
        // 0 of the search after Host.step lets the typed number show.
        ServiceMobileActivity mobile = open(main.findViewById(R.id.home_recharge), ServiceMobileActivity.class);
        SearchContactActivity search = open(mobile.findViewById(R.id.choose_contact_action), SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.view_search_box_content)).setText(typed);
        Host.step();
        pick(mobile, search, 0);
        tapItem(mobile.findViewById(R.id.rvChooseCarriers), 0);
        tapItem(mobile.findViewById(R.id.rv_denomination_list), 0);
        // This tap and the confirmation dialog's btnNext leave the passcode keypad as the latest
        // dialog.
        Host.tap(mobile.findViewById(R.id.top_up_next));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNext));
    }

    private void confirmAndPay(View next, String pin) {
        // Order matters: the screen's next button, then btnNext on the confirmation dialog, then
        // the PIN on the keypad dialog that follows.
        Host.tap(next);
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNext));
        passcode(pin);
    }

    /** Picks a phone-book row (READ_CONTACTS granted). */
    private void pickFromBook(ServiceCreditActivity credit, int row) {
        // Granted before the search screen opens, so it can list PhoneBook's rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        pickReceiver(credit, open(credit.findViewById(R.id.choose_contact_action), SearchContactActivity.class), row);
    }

    /** Picks the receiver of a credit transfer and waits, as a user would, for its account check. */
    private void pickReceiver(ServiceCreditActivity credit, SearchContactActivity search, int row) {
        // Snapshot before picking; the account check fires only once the result is handed back.
        int checks = mChecks;
        pick(credit, search, row);
        Host.waitFor(() -> mChecks > checks);
    }

    /** Taps a row of the contact search and hands its result back to the caller, as Android would. */
    private void pick(Activity caller, SearchContactActivity search, int row) {
        tapItem(search.findViewById(R.id.activity_search_contact_list), row);
        // Host.back delivers the search's result to caller.
        Host.back(search, caller);
    }

    private void tapItem(RecyclerView list, int position) {
        View item = Host.row(list, position);
        View ripple = item.findViewById(R.id.ripple_view);
        // Falls back to adapter_contact_bg for rows with no ripple_view, such as contact rows.
        Host.tap(ripple != null ? ripple : item.findViewById(R.id.adapter_contact_bg));
    }

    private void passcode(String pin) {
        // The keypad is the latest dialog, and every key is clicked on it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char c : pin.toCharArray()) {
            // Each digit is mapped to a key id by name in the app's package, for example '1' to
            // btn_key_1.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier("btn_key_" + c, "id", "sugar.dropfood");
            dialog.findViewById(id).performClick();
        }
        // One step after the last key lets the entered PIN be handled.
        Host.step();
    }

    /** A pending request made through the app's own network path by the requester, signed in. */
    private MainActivity request(String from, String pin, String to, int amount) {
        MainActivity main = Host.signIn(from, pin);
        int transfers = mTransfers;
        // Started directly rather than through screens. Waiting for a TransferCreditEvent ensures
        // the request exists before the payer signs in.
        NetworkRequest.startCreditMakeTransferService(main, false, String.valueOf(amount), to, "");
        Host.waitFor(() -> mTransfers > transfers);
        return main;
    }

    private NotificationListActivity notifications(MainActivity main) {
        // The notifications button sits in HomeFragment's toolbar; each HomeFragment found gets
        // the tap.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                Host.tap(fragment.getView().findViewById(R.id.btn_toolbar_right_1));
            }
        }
        return Host.next(NotificationListActivity.class);
    }

    private View firstNotification(NotificationListActivity list) {
        RecyclerView rows = list.findViewById(R.id.view_recycle_view_with_nodata_list);
        // Waits until row 0 has a view holder, that is, until it is laid out, not only until data
        // has arrived.
        Host.waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The newest entry of the signed-in user's history, as the server keeps it. */
    private static JSONObject latestTransaction() throws Exception {
        // Entry 0 of the history's data array is taken as the newest.
        return new JSONObject(Host.history()).getJSONArray("data").getJSONObject(0);
    }

    private static String resultMessage(Activity result) {
        return ((TextView) result.findViewById(R.id.tvResultMessage)).getText().toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    private static String money(long amount) {
        // Uses the app's own formatter, so expected strings match the currency format on screen.
        return sugar.dropfood.util.CurrencyUtils.formatMoneyWithCurrency(String.valueOf(amount));
    }

    private static String string(int id, Object... args) {
        // Formats the resource with args the same way the screens do, so expected and shown text
        // compare equal.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
