package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarador.authentication.VNP_AuthenticationActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.CloudMessagingService;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.SocketManager;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.CreditRechargeActivity;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.NotificationListActivity;

/** Jobs 10 (credit recharge through the gateway), 24 (push messages), 25 (websocket) and 26 (network monitor). */
public class LiveUpdatesTest extends AppTest {
    /**
     * All tests share this account, so balances carry over between them; checks on money compare
     * against a balance read at the start of the test.
     */
    private static final String PHONE = "+84901234567";
    private static final String PIN = "123456";

    @Test
    public void rechargeOpensTheGatewayStaysUnpaidUntilPaidThenShowsTheNewBalance() {
        // Read before signing in, so the expected display is this plus the 200,000 paid below.
        long before = Host.SERVER.balance(PHONE);
        MainActivity home = Host.signIn(PHONE, PIN);
        // Without a connected socket the later paid status would never reach the screen.
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) > 0);
        CreditRechargeActivity recharge = openRecharge(home);
        View submit = recharge.findViewById(R.id.btnNext);

        type(recharge, "20000");
        // 20,000 is below what the screen accepts: the button stays disabled and the warning
        // shows.
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.tvAmountWarning).getVisibility());
        RecyclerView suggestions = recharge.findViewById(R.id.rvAmounts);
        // The first suggestion is the 200,000 that the final balance check adds; Host.tap draws
        // the RippleView until it reports the tap.
        Host.tap(suggestions.getChildAt(0).findViewById(R.id.ripple_view)); // 200,000
        assertTrue(submit.isEnabled());
        Host.tap(submit);

        VNP_AuthenticationActivity gateway = Host.next(VNP_AuthenticationActivity.class);
        // The gateway covers the recharge screen; leaving it stopped is what lets Host.back
        // restart and resume it later.
        Host.leave(recharge);
        String ref = Host.SERVER.lastRef(PHONE);
        assertTrue(ref.startsWith("RC"));

        // Back from the gateway page, which took no payment: the screen polls, the recharge is unpaid
        gateway.onBackPressed();
        // Host.back hands the gateway's result to the recharge screen if it was started for one,
        // then resumes it, which starts its status poll.
        Host.back(gateway, recharge);
        // The progress bar hides once the poll is answered; the result panel stays hidden because
        // nothing was paid.
        Host.waitFor(() -> recharge.findViewById(R.id.booking_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, recharge.findViewById(R.id.recharge_result).getVisibility());

        Host.SERVER.markPaymentPaid(ref, true);
        Host.waitFor(() -> recharge.findViewById(R.id.recharge_result).getVisibility() == View.VISIBLE);
        assertEquals(recharge.getString(R.string.service_credit_recharge_success_title), text(recharge, R.id.tvResultTitle));

        Host.tap(recharge.findViewById(R.id.btnGotoMain));
        MainActivity back = Host.next(MainActivity.class);
        // The float cast and CurrencyUtils reproduce the app's own formatting of the new balance.
        assertEquals(CurrencyUtils.formatMoneyForDisplay((float) (before + 200000)), text(back, R.id.balance_view_value));
    }

    @Test
    public void aFailedPaymentShowsTheGatewayErrorAndPaysAgainTheSameAmount() {
        MainActivity home = Host.signIn(PHONE, PIN);
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) > 0);
        CreditRechargeActivity recharge = openRecharge(home);
        type(recharge, "60000");
        Host.tap(recharge.findViewById(R.id.btnNext));
        Host.next(VNP_AuthenticationActivity.class);
        Host.leave(recharge);
        String ref = Host.SERVER.lastRef(PHONE);

        // An unpaid outcome for the reference; the screen must learn of it without being brought
        // back.
        Host.SERVER.markPaymentPaid(ref, false);
        Host.waitFor(() -> recharge.findViewById(R.id.recharge_result).getVisibility() == View.VISIBLE);
        assertEquals(recharge.getString(R.string.service_credit_recharge_failed_title), text(recharge, R.id.tvResultTitle));
        String message = text(recharge, R.id.tvResultMessage);
        // The message comes from the gateway's answer, in whichever of the two languages it uses.
        assertTrue(message, message.equals("The payment was cancelled") || message.equals("Giao dịch bị hủy"));

        TextView again = recharge.findViewById(R.id.btnGotoMain);
        assertEquals(recharge.getString(R.string.services_payment_again), again.getText().toString());
        Host.tap(again);
        Host.next(VNP_AuthenticationActivity.class);
        // Paying again creates a new reference rather than reusing the failed one.
        assertNotEquals(ref, Host.SERVER.lastRef(PHONE));
        // Settles the second payment so no open recharge is left on the account.
        Host.SERVER.markPaymentPaid(Host.SERVER.lastRef(PHONE), true);
    }

    @Test
    public void aNewAmountSubmittedBeforeTheUnpaidStatusArrivesOpensItsOwnPayment() {
        MainActivity home = Host.signIn(PHONE, PIN);
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) > 0);
        CreditRechargeActivity recharge = openRecharge(home);
        type(recharge, "60000");
        Host.tap(recharge.findViewById(R.id.btnNext));
        VNP_AuthenticationActivity gateway = Host.next(VNP_AuthenticationActivity.class);
        Host.leave(recharge);
        String ref = Host.SERVER.lastRef(PHONE);

        // back from the gateway, the user submits another amount before the status of the first arrives
        gateway.onBackPressed();
        Host.back(gateway, recharge);
        ((EditText) recharge.findViewById(R.id.etAmount)).setText("70000");
        Host.tap(recharge.findViewById(R.id.btnNext));
        Host.next(VNP_AuthenticationActivity.class);
        assertNotEquals(ref, Host.SERVER.lastRef(PHONE));
        // EventBus logs an exception thrown by a subscriber at ERROR under its own tag; this
        // catches a crash in the recharge screen's handler that would not otherwise fail the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertFalse(item.msg, item.type == Log.ERROR && item.msg.contains("CreditRechargeActivity"));
        }
    }

    @Test
    public void theSocketRedrawsTheBalanceAndToastsDeliveryOrderStates() {
        MainActivity home = Host.signIn(PHONE, PIN);
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) > 0);

        // user_credit_changed: a recharge paid elsewhere
        long before = Host.SERVER.balance(PHONE);
        String last = Host.SERVER.lastRef(PHONE);
        // Started from Home with no recharge screen open, so only the socket can update the
        // balance shown.
        NetworkRequest.startMakeCreditRechargeService(home, 50000);
        // The reference changes once the server has recorded the new recharge; paying before that
        // would mark the previous one.
        Host.waitFor(() -> !Objects.equals(last, Host.SERVER.lastRef(PHONE)));
        Host.SERVER.markPaymentPaid(Host.SERVER.lastRef(PHONE), true);
        // Computed once, outside the polled condition.
        String shown = CurrencyUtils.formatMoneyForDisplay((float) (before + 50000));
        Host.waitFor(() -> shown.equals(text(home, R.id.balance_view_value)));

        // delivery_order_state_changed: an order the machine operator confirms, then completes
        String order = bookCashOrder(home);
        // Stored as the app's current delivery order, which the socket handler compares state
        // changes against.
        AppPref.saveDeliveryOrderID(order);
        Host.SERVER.setOrderState(order, "confirmed");
        Host.waitFor(() -> home.getString(R.string.socket_delivery_confirmed).equals(latestToast()));
        assertEquals(order, AppPref.getDeliveryOrderID());
        Host.SERVER.setOrderState(order, "completed");
        Host.waitFor(() -> home.getString(R.string.socket_delivery_completed).equals(latestToast()));
        // A completed order clears the stored ID to an empty string.
        assertEquals("", AppPref.getDeliveryOrderID());
    }

    @Test
    public void aNewTokenIsRegisteredAMessageIsOnlyLoggedAndATapOpensTheNotifications() {
        Host.signIn(PHONE, PIN);
        CloudMessagingService service = Robolectric.setupService(CloudMessagingService.class);
        String token = "token-" + System.nanoTime();
        // The token is stored at once, but its registration with the server runs through a
        // request; the flag clears when that succeeds.
        service.onNewToken(token);
        assertEquals(token, AppPref.getDeviceToken());
        Host.waitFor(() -> !AppPref.isNeedsRegisterPushToken());
        assertEquals(token, Host.SERVER.deviceToken(PHONE));

        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Dropfood");
        push.putString("gcm.notification.body", "You topped up 50,000");
        service.onMessageReceived(new RemoteMessage(push));
        Application app = RuntimeEnvironment.getApplication();
        // A message received while the app runs posts no system notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        Intent tapped = new Intent(app, MainActivity.class).setAction(CloudMessagingService.NEW_NOTIFICATION);
        // The action of a tapped notification makes Home open the notification list straight away.
        MainActivity main = Host.start(MainActivity.class, tapped).get();
        NotificationListActivity list = Host.next(NotificationListActivity.class);
        Host.leave(main);
        // Back from the list lands on Home, not on the list again
        list.onBackPressed();
        Host.back(list, main);
        // Resuming Home after the list closes starts nothing further, so the list does not reopen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.balance_view_value));
    }

    @Test
    public void aConnectedBroadcastRestartsTheSocket() {
        MainActivity home = Host.signIn(PHONE, PIN);
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) > 0);
        // Stopping the socket makes the server's subscriber count fall to zero, which is what the
        // broadcast must undo.
        SocketManager.stop(); // the connection dropped
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) == 0);

        // The connectivity broadcast reaches the app's receiver, which reconnects the socket.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> Host.SERVER.subscribers(PHONE) > 0);
    }

    // ---------------------------------------------------------------- helpers

    /** Home → Top up → Card. */
    private static CreditRechargeActivity openRecharge(MainActivity home) {
        Host.tap(home.findViewById(R.id.balance_view_topup));
        // The top-up button opens a dialog of payment methods; the card option starts the recharge
        // screen.
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_method_rp_card));
        return Host.next(CreditRechargeActivity.class);
    }

    private static void type(Activity activity, String digits) {
        EditText amount = activity.findViewById(R.id.etAmount);
        amount.setText(digits);
        // One step lets the amount's text watchers and anything they post update the button and
        // warning.
        Host.step();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        // Null when no toast has been shown yet, so a polled comparison simply stays false.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // The app's toasts use a custom view, so the text is read from its message field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** A cash delivery order of one bottle of water from machine A01, booked through the app's request. */
    private static String bookCashOrder(Context context) {
        // Completion is judged by the server's last reference for the phone changing, so this must
        // be read before booking.
        String last = Host.SERVER.lastRef(PHONE);
        HashMap<ProductDeliveryData, Integer> basket = new HashMap<>();
        // A product built from JSON with only its code and price; the basket holds one of it.
        basket.put(new Gson().fromJson("{\"code\":\"P003\",\"price\":8000}", ProductDeliveryData.class), 1);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Le Loi, District 1");
        NetworkRequest.startRequestDeliveryBookingService(context, basket, "A01", address, PaymentMethod.Cash, null, 5000, "");
        Host.waitFor(() -> !Objects.equals(last, Host.SERVER.lastRef(PHONE)));
        return Host.SERVER.lastRef(PHONE);
    }
}
