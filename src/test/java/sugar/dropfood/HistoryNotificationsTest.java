/*
 * Checks the history and notification screens against a server that first receives real traffic
 * from the app. Each test makes its transactions through the app's own NetworkRequest calls and
 * collects every answer the app posts on AppBus in mEvents; only then does it sign in and read the
 * lists. setUp registers the test on the bus, and call() depends on that: it runs a request, waits
 * for the event count to grow and asserts that the first new event succeeded. Rows are read from
 * each list's adapter data rather than from views, and server balances show that acting on
 * notifications moves no money.
 */
package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.event.TransferCreditEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.NotificationData;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.DeliveryDetailActivity;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.NotificationListActivity;
import sugar.dropfood.view.activity.PromotionDetailActivity;
import sugar.dropfood.view.activity.TransactionDetailActivity;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.TopThreeTabView;

/** Jobs 20 (history and transaction detail), 21 (notifications) and 22 (notification categories). */
public class HistoryNotificationsTest extends AppTest {
    private static final String AN = "+84901234567", AN_PIN = "123456";
    /** Seeded for these tests alone: Dung for the history, Em for the notifications. */
    private static final String DUNG = "+84933123456", DUNG_PIN = "246810";
    private static final String EM = "+84933654321", EM_PIN = "135790";

    /**
     * Every event the app posts on the bus, in arrival order; call() and the decline check find
     * their events by the list's size before the request.
     */
    private final List<BaseEvent> mEvents = new ArrayList<>();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(BaseEvent event) {
        mEvents.add(event);
    }

    @Before
    public void setUp() {
        AppPref.saveSettingsLang("en"); // the Splash's part, for the calls made before it runs
        // Must run before every test, because AppTest drops the bus singleton after each one.
        AppBus.register(this);
    }

    @Test
    public void historyListsTabsFiltersPagesAndOpensEachKind() {
        // Volley thread count before any request, the baseline the last wait must return to.
        long threads = volleyThreads();
        // the user's money moves, made through the app's own calls to the server
        call(() -> NetworkRequest.startSignIn(mContext, DUNG, DUNG_PIN));
        // Ten cash purchases by QR, each payload ending in its own nanoTime so that no two are the
        // same.
        for (int i = 0; i < 10; i++) {
            call(() -> NetworkRequest.startSubmitQRDataService(mContext, "cash:A01:10000:" + System.nanoTime()));
        }
        call(() -> NetworkRequest.startMakeCreditRechargeService(mContext, 50000));
        // A recharge goes through the gateway, so the server marks its last reference paid to make
        // it count.
        Host.SERVER.markPaymentPaid(Host.SERVER.lastRef(DUNG), true);
        call(() -> NetworkRequest.startMobileRechargeService(mContext, "0933123456", "MB", 20000));
        call(() -> NetworkRequest.startMobileBuyCardService(mContext, "VT10"));
        call(() -> NetworkRequest.startCreditMakeTransferService(mContext, true, "30000", AN, "Lunch"));
        CouponData coupon = new CouponData();
        coupon.setId("5");
        call(() -> NetworkRequest.startConfirmBuyProductService(mContext, "buy:A01:P002", coupon));
        // Sixteen transactions in all: ten by QR, the recharge, the mobile top-up, the card, the
        // transfer, the product purchase and the delivery order.
        String order = bookDelivery();

        MainActivity main = Host.signIn(DUNG, DUNG_PIN);
        Host.tap(main.findViewById(R.id.bottom_bar_history));
        RecyclerView list = list(main, R.id.history_list);
        // The first page holds at least 15 rows, newest first, so the six newest are the calls
        // above in reverse.
        Host.waitFor(() -> this.<TransactionData>rows(list).size() >= 15);
        assertEquals(List.of("delivery::deliveryorder", "order", "send_credits", "buycard_mobile", "topup_mobile", "topup"),
                types(list).subList(0, 6));

        list.scrollToPosition(14); // the next page comes as the list scrolls
        // 16 once the second page has added the rest.
        Host.waitFor(() -> rows(list).size() == 16);

        // each kind opens its view
        Host.tapRow(list, 0);
        DeliveryDetailActivity delivery = Host.next(DeliveryDetailActivity.class);
        assertEquals(order, delivery.getIntent().getStringExtra("p_delivery_number"));
        Host.waitFor(() -> order.equals(text(delivery.findViewById(R.id.orderTransInfo), R.id.view_transaction_detail_transId_value)));
        assertEquals(main.getString(R.string.transaction_detail_title), text(delivery, R.id.tv_toolbar_title));
        // The expected section for each of the first six rows; 0 matches no id, so the delivery
        // and top-up rows show none of the four sections.
        int[] sections = {0, R.id.transaction_detail_coupon, R.id.transaction_detail_credit_transfer,
                R.id.transaction_detail_mobile_card, R.id.transaction_detail_mobile_recharge, 0};
        // titles[0] stays null because the delivery row opens DeliveryDetailActivity, which the
        // loop below skips.
        String[] titles = {null, main.getString(R.string.transaction_item_buy_item, "Bánh mì thịt"),
                main.getString(R.string.transaction_detail_type_send_money), main.getString(R.string.transaction_detail_type_mobile_buy_card, "Viettel"),
                main.getString(R.string.transaction_detail_type_mobile_recharge), main.getString(R.string.transaction_detail_type_topup)};
        for (int i = 1; i < 6; i++) {
            Host.tapRow(list, i);
            TransactionDetailActivity detail = Host.next(TransactionDetailActivity.class);
            assertEquals(titles[i], text(detail, R.id.view_transaction_detail_type));
            for (int id : new int[]{R.id.transaction_detail_coupon, R.id.transaction_detail_credit_transfer,
                    R.id.transaction_detail_mobile_card, R.id.transaction_detail_mobile_recharge}) {
                // Each section must be visible exactly when it is that row's section; the row's
                // title serves as the assertion message.
                assertEquals(titles[i], id == sections[i], detail.findViewById(id).getVisibility() == View.VISIBLE);
            }
            if (i == 5) {
                assertEquals("VNPay - NCB", text(detail, R.id.view_transaction_detail_payment_value));
            }
        }

        // tabs: income, outcome
        TopThreeTabView tabs = main.findViewById(R.id.history_list_tab);
        Host.tap(tabs.getTab2().getRippleView());
        // Income is the ten QR rows plus the recharge, 11 in all, each of type topup.
        Host.waitFor(() -> rows(list).size() == 11);
        assertTrue(types(list).stream().allMatch("topup"::equals));
        Host.tap(tabs.getTab3().getRippleView());
        // Outcome is the five spending rows, in the same order as in the full list.
        Host.waitFor(() -> rows(list).size() == 5);
        assertEquals(List.of("delivery::deliveryorder", "order", "send_credits", "buycard_mobile", "topup_mobile"), types(list));

        // the payment-method filter, on all transactions
        Host.tap(tabs.getTab1().getRippleView());
        Host.waitFor(() -> rows(list).size() >= 15);
        Host.tap(main.findViewById(R.id.toolbar).findViewById(R.id.btn_toolbar_right_1));
        Dialog filter = ShadowDialog.getLatestDialog();
        Host.tapRow(filter.findViewById(R.id.dialog_filter_recycle_view), 2); // VNPay
        // Only the 50,000đ recharge went through VNPay, so the filter leaves one row.
        Host.waitFor(() -> rows(list).size() == 1);
        TransactionData recharge = this.<TransactionData>rows(list).get(0);
        assertEquals("topup", recharge.getType());
        assertEquals(50000f, recharge.getFinalPrice(), 0.5f);

        // each request's queue and its threads end once it is answered, on both network paths
        Host.waitFor(() -> volleyThreads() <= threads);
    }

    @Test
    public void notificationSegmentsReadAndActOnEachType() {
        // a credit request from An, then Em's own moves
        call(() -> NetworkRequest.startSignIn(mContext, AN, AN_PIN));
        // Signed in as AN, this leaves EM a credit request that shows as a transfercredit
        // notification.
        call(() -> NetworkRequest.startCreditMakeTransferService(mContext, false, "15000", EM, "Coffee"));
        call(() -> NetworkRequest.startSignIn(mContext, EM, EM_PIN));
        call(() -> NetworkRequest.startApplyPromoCode(mContext, "AN2024")); // An's invite code: a coupon for Em
        call(() -> NetworkRequest.startConfirmBuyProductService(mContext, "buy:A01:P003", null));
        String order = bookDelivery();
        Host.SERVER.setOrderState(order, "confirmed");
        // Balances taken after all setup, so the checks at the end show that opening and declining
        // moved no money.
        long emBalance = Host.SERVER.balance(EM), anBalance = Host.SERVER.balance(AN);

        MainActivity home = Host.signIn(EM, EM_PIN);
        View bell = home.findViewById(R.id.toolbar).findViewById(R.id.btn_toolbar_right_1);
        // The bell only gets its dot once the unread notifications are known, so this polls by
        // drawing the button.
        Host.waitFor(() -> hasDot(bell));
        Host.tap(bell);
        NotificationListActivity screen = Host.next(NotificationListActivity.class);
        Host.leave(home);
        RecyclerView list = list(screen, R.id.notification_list);

        // the four segments: unread, transactions, news, coupons
        String[][] segments = {{"deliveryorder", "order", "coupon", "transfercredit", "news"},
                {"deliveryorder", "order", "transfercredit"}, {"news"}, {"coupon"}};
        // Walks from coupons back to unread, so the list ends on the unread segment, whose five
        // rows the taps below open in order.
        for (int s = 3; s >= 0; s--) {
            selectSegment(screen, s);
            String[] expected = segments[s];
            Host.waitFor(() -> List.of(expected).equals(notificationTypes(list)));
        }
        // Row 1 is the product purchase, titled with the buy-product string.
        TextView orderTitle = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_notification_type);
        assertEquals(screen.getString(R.string.notification_item_buy_product), orderTitle.getText().toString());

        // each type acts as the code says, and each opened one is read on the server
        Host.tapRow(list, 0);
        assertEquals(order, Host.next(DeliveryDetailActivity.class).getIntent().getStringExtra("p_delivery_number"));
        Host.tapRow(list, 1);
        assertEquals(screen.getString(R.string.transaction_item_buy_item, "Nước suối"),
                text(Host.next(TransactionDetailActivity.class), R.id.view_transaction_detail_type));
        Host.tapRow(list, 2);
        Host.next(PromotionDetailActivity.class);
        Host.tapRow(list, 3);
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        assertEquals(screen.getString(R.string.btn_accept), text(request, R.id.btnAccept));
        int answers = mEvents.size();
        Host.tap(request.findViewById(R.id.btnDecline));
        // Only events after the decline are searched; the last transfer event overall must then
        // have succeeded.
        Host.waitFor(() -> mEvents.subList(answers, mEvents.size()).stream().anyMatch(e -> e instanceof TransferCreditEvent));
        assertTrue(mEvents.stream().filter(e -> e instanceof TransferCreditEvent).reduce((a, b) -> b).get().isSuccess());
        Host.tapRow(list, 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("A new vending machine is now open in District 7!", text(ShadowDialog.getLatestDialog(), R.id.dialog_tv_message));
        assertEquals(emBalance, Host.SERVER.balance(EM));
        assertEquals(anBalance, Host.SERVER.balance(AN));

        // the first row taken out: the next, of the same day, takes over its header and the one after keeps none
        ((BaseRecycleViewAdapter<?, ?>) list.getAdapter()).removeAtPosition(0);
        // One step lets the removal be laid out before the headers are read.
        Host.step();
        assertEquals(View.VISIBLE, Host.row(list, 0).findViewById(R.id.adapter_notification_session).getVisibility());
        assertEquals(View.GONE, Host.row(list, 1).findViewById(R.id.adapter_notification_session).getVisibility());

        // The unread segment reloads into a new adapter; with all five opened and marked read on
        // the server, it comes back empty.
        RecyclerView.Adapter<?> read = list.getAdapter();
        selectSegment(screen, 0);
        Host.waitFor(() -> list.getAdapter() != read);
        assertTrue(rows(list).isEmpty());

        // back on Home, the unread dot follows the server
        screen.finish();
        // Finishing the list returns to home, which asks the server again and drops the dot.
        Host.back(screen, home);
        Host.waitFor(() -> !hasDot(bell));
    }

    @Test
    public void aCategorySwitchedOffShowsTheDisabledViewUntilSwitchedOn() {
        MainActivity main = Host.signIn(EM, EM_PIN);
        Host.tap(main.findViewById(R.id.toolbar).findViewById(R.id.btn_toolbar_right_1));
        NotificationListActivity screen = Host.next(NotificationListActivity.class);
        RecyclerView list = list(screen, R.id.notification_list);
        View disabled = screen.findViewById(R.id.notification_settings);
        selectSegment(screen, 2);
        Host.waitFor(() -> notificationTypes(list).contains("news"));

        Host.tap(screen.findViewById(R.id.toolbar).findViewById(R.id.btn_toolbar_right_2));
        Dialog settings = ShadowDialog.getLatestDialog();
        // The switch is clicked directly to turn news off, and Apply both saves this to AppPref
        // and hides the list.
        settings.findViewById(R.id.notification_setting_news).findViewById(R.id.view_switcher).performClick();
        Host.tap(settings.findViewById(R.id.btnApply));
        assertFalse(AppPref.isEnableNewsNotification());
        assertEquals(View.VISIBLE, disabled.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.notification_list).getVisibility());

        // The disabled view's enable button turns news back on at once, without the settings
        // dialog, and the list reloads.
        Host.tap(disabled.findViewById(R.id.btn_enable));
        assertTrue(AppPref.isEnableNewsNotification());
        assertEquals(View.GONE, disabled.getVisibility());
        Host.waitFor(() -> notificationTypes(list).contains("news"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_list).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Runs one request of the app's network path and waits for its answer on the bus. */
    private void call(Runnable request) {
        // Only the first event after the request is checked, so a request that posts several
        // events is judged by its first.
        int before = mEvents.size();
        request.run();
        Host.waitFor(() -> mEvents.size() > before);
        assertTrue(mEvents.get(before).getMessage(), mEvents.get(before).isSuccess());
    }

    /** A delivery order paid in cash, booked with the app's request; returns its number. */
    private String bookDelivery() {
        // One P001 at 15,000đ, built from JSON, is booked at A01 and paid in cash; the number is
        // then the server's last reference for the signed-in phone.
        HashMap<ProductDeliveryData, Integer> products = new HashMap<>();
        products.put(new Gson().fromJson("{\"code\":\"P001\",\"price\":15000}", ProductDeliveryData.class), 1);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Lê Lợi, Quận 1");
        call(() -> NetworkRequest.startRequestDeliveryBookingService(mContext, products, "A01", address, PaymentMethod.Cash, null, 5000, ""));
        return Host.SERVER.lastRef(AppPref.getUserPhone());
    }

    /** The live dispatcher threads of Volley's request queues. */
    private static long volleyThreads() {
        // Counts the threads of every queue still alive by the package of their class, since
        // Volley names no pool to ask.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    private static RecyclerView list(Activity activity, int id) {
        return ((RecycleViewWithNoData) activity.findViewById(id)).getList();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> rows(RecyclerView list) {
        // No adapter yet gives an empty list, so polls can check sizes before the first load.
        return list.getAdapter() == null ? new ArrayList<>() : ((BaseRecycleViewAdapter<T, ?>) list.getAdapter()).getData();
    }

    private List<String> types(RecyclerView list) {
        List<String> types = new ArrayList<>();
        for (TransactionData row : this.<TransactionData>rows(list)) {
            types.add(row.getType());
        }
        return types;
    }

    private List<String> notificationTypes(RecyclerView list) {
        List<String> types = new ArrayList<>();
        for (NotificationData row : this.<NotificationData>rows(list)) {
            types.add(row.getType());
        }
        return types;
    }

    private static void selectSegment(Activity screen, int index) {
        Host.tapRow(screen.findViewById(R.id.view_segment_list), index);
        for (int i = 0; i < 3; i++) {
            Host.step(); // the segment reports the tap 100 ms later
        }
    }

    private static String text(Object parent, int id) {
        // Looks the id up on an Activity, a Dialog or a View, so one helper serves screens,
        // dialogs and rows.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The red dot the toolbar button draws over its icon. */
    private static boolean hasDot(View button) {
        // A 10×10 bitmap is enough: the check is only whether a circle was drawn, which
        // Robolectric's ShadowCanvas records.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        return ((ShadowCanvas) Shadow.extract(canvas)).hasDrawnCircle();
    }
}
