package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brarador.authentication.VNP_AuthenticationActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.activity.DeliveryBasketActivity;
import sugar.dropfood.view.activity.DeliveryChooseCouponActivity;
import sugar.dropfood.view.activity.DeliveryDetailActivity;
import sugar.dropfood.view.activity.DeliveryMachinesActivity;
import sugar.dropfood.view.activity.DeliveryNowActivity;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.NotificationListActivity;
import sugar.dropfood.view.activity.PromotionDetailActivity;
import sugar.dropfood.view.adapter.ProductGridAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;

/** Jobs 27 (order delivery from a machine) and 28 (follow a delivery order). */
@Config(shadows = DeliveryTest.ShadowStreetGeocoder.class)
public class DeliveryTest extends AppTest {
    /**
     * Every user here is created with this PIN and signs in with it, so newUser and signIn must
     * receive the same value.
     */
    private static final String PIN = "975310";
    /** The device's position: about 2.2 km north of machine A01 (fee 2 × 5,000đ), 4.3 km from B02. */
    private static final double LAT = 10.7969, LNG = 106.7009;
    /**
     * The address the shadow geocoder returns for LAT, LNG, and so the toolbar title after the
     * default fix.
     */
    private static final String HOME = "8 Hai Bà Trưng, Quận 1";
    /** A typed address about 400 m from machine B02. */
    private static final String SEARCHED = "280 An Dương Vương, Quận 5";
    /**
     * Robolectric's application, shared by permission grants, string lookups and the app's network
     * requests.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Grants both location permissions before each test; the approximate-only test then denies the
     * fine one on top of this.
     */
    @Before
    public void setUp() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void orderFromAChosenMachineWithAShipFeeCouponAndPayByCredit() {
        // Starts with 100,000đ so the credit payment at the end can succeed; the balance is read
        // again just before submitting rather than assumed.
        String phone = Host.newUser(PIN, "Delivery Tester", 100000);
        Host.request(() -> NetworkRequest.startRedeemPromotion(mApp, "2"), "POST_REDEEM_COUPON"); // claims 15,000đ off the fee, credit only
        DeliveryNowActivity delivery = openDelivery(phone);
        // The title is the geocoder's address line for the fix, HOME here, because locate put the
        // device exactly on HOME's coordinates.
        assertEquals(HOME, text(delivery, R.id.tv_toolbar_title));
        assertEquals("12 Lê Lợi, Bến Nghé, Quận 1", text(delivery, R.id.tv_machine_address)); // the nearest first

        // the machines' map: a marker tap picks B02; the list picks A01 again
        DeliveryMachinesActivity sheet = openMachines(delivery);
        GoogleMap map = map(sheet);
        assertEquals(4, map.getMarkers().size()); // the receiver and three machines
        assertTrue(map.clickMarker(marker(map, "Dropfoods B02")));
        Host.back(sheet, delivery);
        assertEquals("227 Nguyễn Văn Cừ, Quận 5", text(delivery, R.id.tv_machine_address));
        sheet = openMachines(delivery);
        Host.tap(row(sheet.findViewById(R.id.rc_machine_list_view), "A01"));
        Host.back(sheet, delivery);
        assertEquals("12 Lê Lợi, Bến Nghé, Quận 1", text(delivery, R.id.tv_machine_address));

        // the product search finds a name with or without its accents
        Host.tap(delivery.findViewById(R.id.delivery_search_product).findViewById(R.id.view_touch_root));
        Dialog search = ShadowDialog.getLatestDialog();
        ProductGridAdapter found = (ProductGridAdapter) ((RecyclerView) search.findViewById(R.id.rc_product_list_view)).getAdapter();
        // Each pair is a typed keyword and the one product name the filtered grid must then hold;
        // the accentless keyword must still match the accented name.
        for (String[] keyword : new String[][]{{"nước", "Nước suối"}, {"nuoc", "Nước suối"}, {"suối", "Nước suối"}, {"cola", "Coca Cola"}}) {
            ((EditText) search.findViewById(R.id.view_search_box_content)).setText(keyword[0]);
            // Polls because the grid filters some time after the text changes; the count must be
            // exactly one, so a filter that lets other products through fails.
            Host.waitFor(() -> found.getItemCount() == 1 && found.getItemAt(0).getName().equals(keyword[1]));
        }
        Host.tap(search.findViewById(R.id.btnClose));

        // two Coca Cola (15,000đ), then one in the basket; the fee from the server's tiers
        int stock = Host.stock("A01", "P001", LAT, LNG);
        add(delivery, "P001", 2);
        assertEquals("2", text(delivery, R.id.tv_toolbar_badge));
        DeliveryBasketActivity basket = openBasket(delivery);
        // With A01 about 2.2 km away the server's tiers charge two 5,000đ steps, 10,000đ, so the
        // total is 2 × 15,000đ + 10,000đ = 40,000đ.
        assertEquals("10,000đ", text(basket, R.id.view_summary_ship));
        assertEquals("40,000đ", text(basket, R.id.view_summary_total));
        Host.tap(basket.findViewById(R.id.view_product_btn_edit));
        quantity(1);
        // After the edit leaves one can the total is 15,000đ + 10,000đ = 25,000đ.
        assertEquals("25,000đ", text(basket, R.id.view_summary_total));

        // the coupons for this basket; the ship-fee coupon takes the 10,000đ fee, not 15,000đ
        Host.tap(basket.findViewById(R.id.view_promo_rv_action));
        DeliveryChooseCouponActivity coupons = Host.next(DeliveryChooseCouponActivity.class);
        RecyclerView list = ((RecycleViewWithNoData) coupons.findViewById(R.id.promotion_list)).getList();
        Host.tap(row(list, "15.000đ phí giao hàng"));
        Host.back(coupons, basket);
        assertEquals(mApp.getString(R.string.order_free_ship), text(basket, R.id.view_summary_ship));
        // The 15,000đ fee coupon is capped at the 10,000đ fee, so the fee reads as free and the
        // total falls from 25,000đ to 15,000đ, not to 10,000đ.
        assertEquals("15,000đ", text(basket, R.id.view_summary_total));

        // cash does not take this coupon; credit does
        method(basket, R.string.payment_method_cash);
        // Choosing cash drops the credit-only coupon with a toast and puts the total back to
        // 25,000đ; choosing credit again reapplies it.
        assertEquals(mApp.getString(R.string.coupon_invalid_for_cash), toast());
        assertEquals("25,000đ", text(basket, R.id.view_summary_total));
        method(basket, R.string.payment_method_credit);
        assertEquals("15,000đ", text(basket, R.id.view_summary_total));

        ((EditText) basket.findViewById(R.id.view_note_input)).setText("Ring at gate 2");
        // Read right before submit, so the check below measures only this order: 15,000đ out of
        // the balance and one can out of A01's stock.
        long balance = Host.SERVER.balance(phone);
        Host.tap(basket.findViewById(R.id.booking_btn_submit));
        DeliveryDetailActivity result = Host.next(DeliveryDetailActivity.class);
        // texts() flattens every visible text under the header, so the success line is searched
        // for in all of them rather than read from one view.
        assertTrue(texts(result.findViewById(R.id.orderSuccessHeader)).contains(mApp.getString(R.string.service_order_success_message, 1, "A01")));
        assertEquals(balance - 15000, Host.SERVER.balance(phone));
        assertEquals(stock - 1, Host.stock("A01", "P001", LAT, LNG));
    }

    @Test
    public void followAnOrderPaidThroughTheGatewayWhileTheMachineMovesIt() {
        // No credit at all: this order is paid through the VNPay method and its gateway screen,
        // never from the balance.
        String phone = Host.newUser(PIN, "Delivery Tester", 0);
        DeliveryNowActivity delivery = openDelivery(phone);
        add(delivery, "P003", 1);
        DeliveryBasketActivity basket = openBasket(delivery);
        method(basket, R.string.payment_method_vnpay);
        Host.tap(basket.findViewById(R.id.booking_btn_submit));

        // the payment SDK's screen opens; the stand-in gateway takes no payment, Back leaves the order unpaid
        VNP_AuthenticationActivity gateway = Host.next(VNP_AuthenticationActivity.class);
        // The order number is the server's last reference for this phone, read right after submit,
        // which created the order.
        String number = Host.SERVER.lastRef(phone);
        gateway.onBackPressed();
        Host.back(gateway, basket);
        // Backing out of the gateway leaves the basket open with a toast, and its submit button is
        // relabelled as a pay button.
        Host.waitFor(() -> toast().equals(mApp.getString(R.string.order_created_order_message)));
        assertTrue(text(basket, R.id.booking_btn_submit).startsWith(mApp.getString(R.string.service_result_btn_payment)));

        // the payment fails: the result screen offers to pay again; the second payment goes through
        Host.waitFor(() -> Host.SERVER.subscribers(phone) > 0);
        Host.SERVER.markPaymentPaid(number, false);
        DeliveryDetailActivity result = Host.next(DeliveryDetailActivity.class);
        Host.close(basket);
        assertTrue(texts(result.findViewById(R.id.orderSuccessHeader)).contains(mApp.getString(R.string.services_payment_failed)));
        Host.tap(result.findViewById(R.id.btnBack));
        // Paying again from the result screen opens the gateway anew; marking the same order
        // number paid then turns that same result screen to success.
        Host.next(VNP_AuthenticationActivity.class);
        Host.SERVER.markPaymentPaid(number, true);
        Host.waitFor(() -> texts(result.findViewById(R.id.orderSuccessHeader)).contains(mApp.getString(R.string.service_result_success_title)));

        // back home; the operator confirms the order and its notification opens the order's status
        Host.tap(result.findViewById(R.id.btnBack));
        MainActivity main = Host.next(MainActivity.class);
        Host.close(result);
        // Setting the state on the server pushes a socket message, which the home screen shows as
        // a toast and keeps as a notification.
        Host.SERVER.setOrderState(number, "confirmed");
        Host.waitFor(() -> toast().equals(mApp.getString(R.string.socket_delivery_confirmed)));
        Host.tap(main.findViewById(R.id.btn_toolbar_right_1));
        NotificationListActivity notes = Host.next(NotificationListActivity.class);
        Host.tap(row(((RecycleViewWithNoData) notes.findViewById(R.id.notification_list)).getList(),
                mApp.getString(R.string.notification_item_delivery)));
        DeliveryDetailActivity status = Host.next(DeliveryDetailActivity.class);
        // Reached steps are drawn at full alpha and later steps at half, so a confirmed order has
        // reached the second step but not the third.
        Host.waitFor(() -> status.findViewById(R.id.tvStep2).getAlpha() == 1f);
        assertEquals(0.5f, status.findViewById(R.id.tvStep3).getAlpha(), 0f);
        assertEquals(View.GONE, status.findViewById(R.id.btnBack).getVisibility()); // paid: nothing to pay
        assertEquals(View.GONE, status.findViewById(R.id.btnCancel).getVisibility()); // confirmed: no cancel

        // the machine's next steps arrive over the socket
        Host.SERVER.setOrderState(number, "delivering");
        Host.waitFor(() -> status.findViewById(R.id.tvStep3).getAlpha() == 1f);
        // Each state change is pushed to the open status screen, which updates in place without
        // being reopened.
        Host.SERVER.setOrderState(number, "completed");
        Host.waitFor(() -> text(status, R.id.orderResultMessage).equals(mApp.getString(R.string.order_state_completed_message)));

        // once finished, the history opens the order's read-only detail
        status.onBackPressed();
        // Backs out through the notification list to home, so the history check starts from the
        // home screen.
        Host.back(status, notes);
        notes.onBackPressed();
        Host.back(notes, main);
        assertDetailShows(main, R.string.order_state_completed);
    }

    @Test
    public void aPendingUnpaidOrderIsCancelledFromItsStatusAndItsStockComesBack() {
        String phone = Host.newUser(PIN, "Delivery Tester", 0);
        DeliveryNowActivity delivery = openDelivery(phone);
        // The cash-back coupon is claimed before the basket opens its coupon list, so the list
        // already holds it.
        Host.request(() -> NetworkRequest.startRedeemPromotion(mApp, "6"), "POST_REDEEM_COUPON"); // claims the cash-back coupon
        int stock = Host.stock("A01", "P003", LAT, LNG);
        add(delivery, "P003", 2);
        DeliveryBasketActivity basket = openBasket(delivery);
        method(basket, R.string.payment_method_cash);

        // the cash-back coupon, chosen, is removed again from its detail
        Host.tap(basket.findViewById(R.id.view_promo_rv_action));
        DeliveryChooseCouponActivity coupons = Host.next(DeliveryChooseCouponActivity.class);
        // The row is matched by the text it shows, through row(), which waits until that row is
        // laid out.
        Host.tap(row(((RecycleViewWithNoData) coupons.findViewById(R.id.promotion_list)).getList(), "Hoàn 10%"));
        Host.back(coupons, basket);
        Host.tap(basket.findViewById(R.id.view_promo_rv_action));
        PromotionDetailActivity detail = Host.next(PromotionDetailActivity.class);
        // With a coupon chosen, the promo row opens that coupon's detail, and its redeem button
        // there takes the coupon off the basket again.
        Host.tap(detail.findViewById(R.id.btnPromotionRedeem));
        Host.back(detail, basket);
        assertEquals(mApp.getString(R.string.booking_promotion_none), text(basket, R.id.view_promo_tv_title));
        Host.tap(basket.findViewById(R.id.booking_btn_submit));
        DeliveryDetailActivity result = Host.next(DeliveryDetailActivity.class);
        // A cash order takes both items from A01's stock when it is booked, before anything is
        // paid.
        assertEquals(stock - 2, Host.stock("A01", "P003", LAT, LNG));

        // the history's order opens its status: cash is not paid online, a pending order can be cancelled
        Host.tap(result.findViewById(R.id.btnBack));
        MainActivity main = Host.next(MainActivity.class);
        Host.close(result);
        Host.tap(main.findViewById(R.id.bottom_bar_history));
        RecyclerView history = ((RecycleViewWithNoData) main.findViewById(R.id.history_list)).getList();
        Host.tap(row(history, mApp.getString(R.string.transaction_item_delivery, "A01")));
        DeliveryDetailActivity status = Host.next(DeliveryDetailActivity.class);
        // Cash is not paid online, so the pay-again button stays hidden while the cancel button
        // appears for a pending order.
        Host.waitFor(() -> status.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, status.findViewById(R.id.btnBack).getVisibility());

        Host.tap(status.findViewById(R.id.btnCancel));
        // Cancelling asks for confirmation first; the positive button of that dialog sends the
        // cancel to the server.
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive));
        Host.waitFor(() -> text(status, R.id.orderResultMessage).equals(mApp.getString(R.string.order_state_cancelled_message)));
        assertEquals(View.GONE, status.findViewById(R.id.btnCancel).getVisibility());
        // Cancelling gives both items back, so the stock returns to its value from before the
        // order.
        assertEquals(stock, Host.stock("A01", "P003", LAT, LNG));
        status.onBackPressed();
        Host.back(status, main);
        assertDetailShows(main, R.string.order_state_cancelled);
    }

    @Test
    public void aSearchedAddressReplacesTheLocationAndEmptiesTheBag() {
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the user allowed the approximate location only
        DeliveryNowActivity delivery = openDelivery(Host.newUser(PIN, "Delivery Tester", 0));
        // One item in the bag, so the badge shows before the address changes and its disappearance
        // can be checked.
        add(delivery, "P003", 1);
        Host.tap(delivery.findViewById(R.id.container_toolbar_title));
        AutocompleteActivity search = Host.next(AutocompleteActivity.class);
        ((EditText) search.findViewById(android.R.id.edit)).setText(SEARCHED);
        Host.tap(search.findViewById(android.R.id.button1));
        Host.back(search, delivery);
        // The new position is about 400 m from B02, so B02 becomes the machine; the bag, filled
        // for A01, is emptied and its badge hidden.
        Host.waitFor(() -> text(delivery, R.id.tv_machine_address).equals("227 Nguyễn Văn Cừ, Quận 5"));
        assertEquals(SEARCHED, text(delivery, R.id.tv_toolbar_title));
        assertEquals(View.GONE, delivery.findViewById(R.id.tv_toolbar_badge).getVisibility());
    }

    @Test
    public void theBasketKeepsToTheStockAndTheBagRefusesToBeEmpty() {
        // Starts with 15,000đ; the home screen is kept so that the delivery screen can be closed
        // and opened again from it.
        MainActivity main = Host.signIn(Host.newUser(PIN, "Delivery Tester", 15000), PIN);
        DeliveryNowActivity delivery = openDelivery(main);
        Host.tap(delivery.findViewById(R.id.btn_toolbar_right));
        // Tapping the bag while it is empty opens the empty-cart dialog instead of the basket.
        assertEquals(mApp.getString(R.string.dialog_cart_empty_title), dialogText(R.id.dialog_tv_title));

        // the add dialog stops at the stock; the bag outlives the screen
        int stock = Host.stock("A01", "P001", LAT, LNG);
        // Asks for two more than the stock; quantity() stops once + no longer moves the count, so
        // the bag holds exactly the stock.
        add(delivery, "P001", stock + 2);
        assertEquals(String.valueOf(stock), text(delivery, R.id.tv_toolbar_badge));
        // The toolbar's left button and the close end this delivery screen; the reopened screen
        // must still show the same badge count.
        Host.tap(delivery.findViewById(R.id.btn_toolbar_left));
        Host.close(delivery);
        delivery = openDelivery(main);
        assertEquals(String.valueOf(stock), text(delivery, R.id.tv_toolbar_badge));

        // the stock falls before the order: the server refuses it and the basket closes
        DeliveryBasketActivity basket = openBasket(delivery);
        // A purchase of the same product from A01, made outside the basket with the app's own
        // request, drops the stock below the bag's count, so the basket's order must be refused.
        Host.request(() -> NetworkRequest.startConfirmBuyProductService(mApp, "buy:A01:P001", null), "POST_CONFIRM_BUY_PRODUCT");
        Host.tap(basket.findViewById(R.id.booking_btn_submit));
        Host.waitFor(() -> dialogText(R.id.dialog_tv_message).startsWith("Not enough stock"));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnHome));
        // The dialog's home button finishes the basket; the test waits for that before closing it
        // itself.
        Host.waitFor(basket::isFinishing);

        // emptying the basket leaves it
        Host.close(basket);
        basket = openBasket(delivery);
        Host.tap(basket.findViewById(R.id.view_product_btn_edit));
        // Quantity 0 through the edit dialog is how the bag is emptied; the basket then leaves by
        // itself.
        quantity(0);
        Host.back(basket, delivery);
        assertEquals(View.GONE, delivery.findViewById(R.id.tv_toolbar_badge).getVisibility());
        Host.tap(delivery.findViewById(R.id.btn_toolbar_right));
        assertEquals(mApp.getString(R.string.dialog_cart_empty_title), dialogText(R.id.dialog_tv_title));
    }

    @Test
    public void theBagOpensForTheMachineItsProductsCameFrom() {
        MainActivity main = Host.signIn(Host.newUser(PIN, "Delivery Tester", 0), PIN);
        Host.tap(main.findViewById(R.id.home_delivery));
        DeliveryNowActivity delivery = Host.next(DeliveryNowActivity.class);
        locate(delivery, 10.7900, LNG); // a position the geocoder has no address for; A01 nearest
        Host.waitFor(() -> text(delivery, R.id.tv_machine_address).startsWith("12 Lê Lợi"));
        add(delivery, "P003", 1);

        // back on the screen, which asks for a position again: B02 is nearest now, the bag stays A01's
        Host.leave(delivery);
        Host.comeBack(delivery);
        // These are SEARCHED's coordinates, about 400 m from B02, so the nearest machine changes
        // while the bag stays tied to A01.
        locate(delivery, 10.7600, 106.6800);
        Host.waitFor(() -> text(delivery, R.id.tv_machine_address).startsWith("227 Nguyễn Văn Cừ"));
        DeliveryBasketActivity basket = openBasket(delivery);
        // The basket's machine is read from the extra it was opened with, not from the screen.
        assertEquals("A01", machine(basket));

        // the bag emptied there, a product of B02 makes it B02's
        Host.tap(basket.findViewById(R.id.view_product_btn_edit));
        quantity(0);
        Host.back(basket, delivery);
        // With the bag empty, a product of B02 ties the bag to B02, which the reopened basket's
        // machine extra shows.
        add(delivery, "P004", 1);
        assertEquals("B02", machine(openBasket(delivery)));
    }

    // ---------------------------------------------------------------- the user's steps

    private DeliveryNowActivity openDelivery(String phone) {
        // Signs the user in with the shared PIN, then goes on to the delivery screen from home.
        return openDelivery(Host.signIn(phone, PIN));
    }

    /** Home → Delivery; the device finds its position. */
    private static DeliveryNowActivity openDelivery(MainActivity main) {
        // Returns only after the machine address is filled, that is after the fix was taken and a
        // machine chosen, so callers can read or tap it at once.
        Host.tap(main.findViewById(R.id.home_delivery));
        DeliveryNowActivity delivery = Host.next(DeliveryNowActivity.class);
        locate(delivery, LAT, LNG);
        Host.waitFor(() -> text(delivery, R.id.tv_machine_address).length() > 0);
        return delivery;
    }

    /** The device's position fix. */
    private static void locate(DeliveryNowActivity delivery, double lat, double lng) {
        // A GPS fix stamped with the current time; Robolectric's LocationManager shadow hands it
        // to the listeners the screen registered.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) delivery.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** History → the order: the detail's header shows the order's state on its badge. */
    private static void assertDetailShows(MainActivity main, int state) {
        // Opens the history tab and the A01 delivery row, then polls until the detail's status
        // badge is shown with the expected state's string.
        Host.tap(main.findViewById(R.id.bottom_bar_history));
        RecyclerView history = ((RecycleViewWithNoData) main.findViewById(R.id.history_list)).getList();
        Host.tap(row(history, main.getString(R.string.transaction_item_delivery, "A01")));
        TextView badge = Host.next(DeliveryDetailActivity.class).findViewById(R.id.view_transaction_detail_status);
        Host.waitFor(() -> badge.isShown() && badge.getText().toString().equals(main.getString(state)));
    }

    private static DeliveryMachinesActivity openMachines(DeliveryNowActivity delivery) {
        // The machine row's touch container opens the machines sheet as the next activity.
        Host.tap(delivery.findViewById(R.id.delivery_shop).findViewById(R.id.rvTouchContainer));
        return Host.next(DeliveryMachinesActivity.class);
    }

    private static GoogleMap map(DeliveryMachinesActivity sheet) {
        // getMapAsync answers through a callback, so the map is caught in a one-slot array that
        // the lambda can write and the poll below can read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) sheet.getSupportFragmentManager().findFragmentById(R.id.machine_map_view)).getMapAsync(m -> map[0] = m);
        Host.waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Fails with an AssertionError naming the title when no marker carries it.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** Taps the product in the grid and sets its quantity in the add dialog. */
    private static void add(DeliveryNowActivity delivery, String code, int quantity) {
        // A product counts as found only once its row is bound, since the tap needs that row's
        // view; if the code occurs twice, the last matching position wins.
        RecyclerView grid = delivery.findViewById(R.id.delivery_list_product);
        ProductGridAdapter adapter = (ProductGridAdapter) grid.getAdapter();
        int[] at = {-1};
        Host.waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (code.equals(adapter.getItemAt(i).getCode()) && grid.findViewHolderForAdapterPosition(i) != null) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        Host.tap(grid.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.ripple_view));
        quantity(quantity);
    }

    /** In the open add dialog: − or + until the count shows the quantity (or stops moving), then the action. */
    private static void quantity(int quantity) {
        // Works on the latest dialog, so it must be called right after the tap that opened the add
        // or edit dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView count = dialog.findViewById(R.id.dialog_product_quantity);
        String last = "";
        // Stops at the target or when a tap left the count unchanged; last starts empty, so the
        // first check never counts as unchanged. Example: target 7, stock 5: the count climbs to
        // 5, one more + leaves "5", which equals last, and the loop ends.
        while (!count.getText().toString().equals(last) && Integer.parseInt(count.getText().toString()) != quantity) {
            last = count.getText().toString();
            Host.tap(dialog.findViewById(Integer.parseInt(last) < quantity ? R.id.dialog_product_add : R.id.dialog_product_remove));
        }
        // The action button then applies whatever count the dialog shows, including 0, which is
        // how the tests empty the bag.
        Host.tap(dialog.findViewById(R.id.dialog_product_action));
    }

    /** The bag opens the basket, which loads the fee tiers. */
    private static DeliveryBasketActivity openBasket(DeliveryNowActivity delivery) {
        Host.tap(delivery.findViewById(R.id.btn_toolbar_right));
        DeliveryBasketActivity basket = Host.next(DeliveryBasketActivity.class);
        // Waits until the fee tiers no longer need loading and the ship line is longer than one
        // character, so the fee and total are final before they are read.
        Host.waitFor(() -> !AppPref.isNeedLoadShipmentFees() && text(basket, R.id.view_summary_ship).length() > 1);
        return basket;
    }

    /** The machine the basket was opened for. */
    private static String machine(DeliveryBasketActivity basket) {
        // The machine comes from the BOOKING_MACHINE parcelable the basket was started with.
        return ((MachineDeliveryData) basket.getIntent().getParcelableExtra("BOOKING_MACHINE")).getMachineCode();
    }

    private void method(DeliveryBasketActivity basket, int title) {
        // Opens the payment picker and taps the row whose text is the method's title string.
        Host.tap(basket.findViewById(R.id.view_payment_rv_action));
        Host.tap(row(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_filter_recycle_view), mApp.getString(title)));
    }

    /** The device's geocoder, as a street map of the two places these tests use. */
    @Implements(Geocoder.class)
    public static class ShadowStreetGeocoder {
        /**
         * Answers the reverse lookup at once with the matching entries from streets(); maxResults
         * is ignored.
         */
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            listener.onGeocode(streets(null, latitude, longitude));
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                           double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            // A lookup by name only: the coordinates 0, 0 lie far from both entries, so only an
            // exact name can match.
            listener.onGeocode(streets(name, 0, 0));
        }

        private static List<Address> streets(String name, double latitude, double longitude) {
            List<Address> found = new ArrayList<>();
            Object[][] streets = {{HOME, LAT, LNG}, {SEARCHED, 10.7600, 106.6800}};
            for (Object[] street : streets) {
                // The distance is the sum of the latitude and longitude differences in degrees.
                // LAT, LNG matches HOME exactly, while 10.7900 is 0.0069 from LAT and matches
                // nothing, giving an empty list.
                if (street[0].equals(name) || Math.abs((double) street[1] - latitude) + Math.abs((double) street[2] - longitude) < 0.001) {
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, (String) street[0]);
                    // The feature name is the text before the first space, "8" for HOME.
                    address.setFeatureName(((String) street[0]).split(" ")[0]);
                    address.setLocality("Hồ Chí Minh");
                    address.setCountryName("Việt Nam");
                    address.setLatitude((double) street[1]);
                    address.setLongitude((double) street[2]);
                    found.add(address);
                }
            }
            return found;
        }
    }

    // ---------------------------------------------------------------- reading the screen and the server

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, one a line. */
    private static String texts(View view) {
        // Hidden and gone views add nothing, so text behind a hidden section never satisfies a
        // contains check.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView adds its text and a newline, and its children are not searched.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The tappable row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Searches only the list's attached children, so the row must be laid out; the first match
        // wins, and polling covers lists that are still loading.
        View[] found = new View[1];
        Host.waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        // The ripple view inside the row is what a tap must hit.
        return found[0].findViewById(R.id.ripple_view);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty text when no dialog was shown or the latest one is dismissed, so callers
        // can poll with equals or startsWith without null checks.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns empty text when no toast exists or it has no custom toast_message view, so the
        // waits above can compare it at any time.
        TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
        return message == null ? "" : message.getText().toString();
    }
}
