/*
 * Covers buying at a machine by QR code under Robolectric. QREader.scan feeds a text payload to
 * the app's scanner, and the tests follow the resulting dialogs and screens. Balances and stock
 * are checked through Host.SERVER and Host.stock. Payloads take the forms
 * "cash:<machine>:<amount>:<phone>" and "buy:<machine>:<product>". The camera permission is
 * granted on the application shadow before the scan tab is opened, and denied once to show the
 * permission message. ok() and dialogText() always act on the latest dialog, so each step first
 * waits for its own dialog to appear.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import github.nisrulz.qreader.QREader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.ProductConfirmationActivity;
import sugar.dropfood.view.activity.ServiceResultActivity;
import sugar.dropfood.view.dialog.ProductCouponsDialog;

/** Job 11: buy at a machine by its QR code, cash top-up at a machine, and the scanner's other outcomes. */
public class ScanBuyTest extends AppTest {
    private static final String PIN = "246810";
    /** Where the stock is looked up from: machine A01's own place. */
    private static final double LAT = 10.7769, LNG = 106.7009;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void topUpInCashThenBuyAProductAtTheMachine() {
        String phone = Host.newUser(PIN, "Scan Tester", 0);
        // Granted before the scan tab is opened, so the scanner can start.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Host.signIn(phone, PIN);

        // cash top-up: the server's completed message, OK goes home
        openScan(main);
        // scan reports true while the camera is allowed; the denied case further down expects
        // false.
        assertTrue(QREader.scan("cash:A01:100000:" + phone));
        Host.waitFor(() -> dialogText(R.id.dialog_message).startsWith("Your balance was topped up by 100.000"));
        assertEquals("Completed", dialogText(R.id.dialog_title));
        ok(ShadowDialog.getLatestDialog());
        // The balance matches the 100000 named in the cash payload.
        assertEquals(100000, Host.SERVER.balance(phone));

        // buy: the product, its prices and the best coupon (5.000đ off from 20.000đ)
        int stock = Host.stock("A01", "P002", LAT, LNG);
        openScan(main);
        assertTrue(QREader.scan("buy:A01:P002"));
        ProductConfirmationActivity confirm = Host.next(ProductConfirmationActivity.class);
        assertEquals("Bánh mì thịt", text(confirm, R.id.pName));
        assertEquals("25,000đ", text(confirm, R.id.pOriginalPrice));
        // 25,000 minus this coupon's 5,000 gives the 20,000 sum.
        assertEquals("-5,000đ", text(confirm, R.id.pDiscount));
        assertEquals("20,000đ", text(confirm, R.id.pSum));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.pSelectedCoupon).getVisibility());
        assertEquals("Giảm ngay 5.000đ", text(confirm, R.id.item_coupon_title));

        Host.tap(confirm.findViewById(R.id.p_confirm));
        ServiceResultActivity result = Host.next(ServiceResultActivity.class);
        assertEquals("You bought Bánh mì thịt for 20,000đ.", text(result, R.id.tvResultMessage));
        // 100000 topped up minus 20000 paid leaves 80000.
        assertEquals(80000, Host.SERVER.balance(phone));
        assertEquals(stock - 1, Host.stock("A01", "P002", LAT, LNG));
        // Entry 0 of the parsed history is the newest transaction, this purchase.
        TransactionData order = AppParser.parseTransactionList(Host.history()).get(0);
        assertEquals("P002", order.getProductCode());
        assertEquals(20000f, order.getFinalPrice(), 0f);
    }

    @Test
    public void severalCouponsOpenTheCouponChoiceAndTheChosenOneIsCharged() {
        String phone = Host.newUser(PIN, "Scan Tester", 0);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Host.signIn(phone, PIN);
        // Applied through the app's own network call before scanning, so two coupons fit P002.
        Host.request(() -> NetworkRequest.startApplyPromoCode(mApp, "CUONG7"), "POST_APPLY_CODE"); // the invitation coupon: 10%
        openScan(main);
        QREader.scan("cash:A01:50000:" + phone);
        Host.waitFor(() -> dialogText(R.id.dialog_title).equals("Completed"));
        ok(ShadowDialog.getLatestDialog());

        openScan(main);
        QREader.scan("buy:A01:P002");
        ProductConfirmationActivity confirm = Host.next(ProductConfirmationActivity.class);
        // The 5,000 coupon beats 10% of 25,000 (2,500), so it is preselected.
        assertEquals("-5,000đ", text(confirm, R.id.pDiscount)); // the best of the two first
        Host.tap(confirm.findViewById(R.id.pSelectedCoupon).findViewById(R.id.item_coupon_action));
        Dialog coupons = ShadowDialog.getLatestDialog();
        assertTrue(coupons instanceof ProductCouponsDialog);
        ViewGroup rows = coupons.findViewById(R.id.message_layout);
        // One row per fitting coupon: the 5,000 one and the 10% one.
        assertEquals(2, rows.getChildCount());
        // Choosing row 1, the 10% coupon, closes the dialog and recomputes the sum: 25,000 - 2,500
        // = 22,500.
        Host.tap(rows.getChildAt(1).findViewById(R.id.item_coupon_action));
        assertFalse(coupons.isShowing());
        assertEquals("-2,500đ", text(confirm, R.id.pDiscount));
        assertEquals("22,500đ", text(confirm, R.id.pSum));

        Host.tap(confirm.findViewById(R.id.p_confirm));
        ServiceResultActivity result = Host.next(ServiceResultActivity.class);
        assertEquals("You bought Bánh mì thịt for 22,500đ.", text(result, R.id.tvResultMessage));
        // The server charged the chosen coupon's price, not the best one's: 50000 - 22500.
        assertEquals(50000 - 22500, Host.SERVER.balance(phone));
    }

    @Test
    public void anUnknownCodeShowsTheErrorAndScansAgainAndNoCameraShowsThePermissionMessage() {
        // The seeded user's balance, compared after the two unrecognised scans to show nothing was
        // charged.
        long balance = Host.SERVER.balance("+84912345678");
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Host.signIn("+84912345678", "654321");
        openScan(main);
        assertTrue(QREader.scan("buy:Z99:P002"));
        Host.waitFor(() -> dialogText(R.id.dialog_title).equals("Error"));
        assertEquals("This QR code is not recognised", dialogText(R.id.dialog_message));
        Dialog error = ShadowDialog.getLatestDialog();
        ok(error);
        assertTrue(QREader.scan("buy:Z99:P001")); // the reader runs and submits again
        // Requiring a dialog other than error proves this error came from the second scan, not the
        // first one still being latest.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != error && dialogText(R.id.dialog_title).equals("Error"));
        assertEquals(balance, Host.SERVER.balance("+84912345678"));

        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        openScan(main);
        assertEquals(mApp.getString(R.string.permission_camera_message), dialogText(R.id.dialog_message));
        // With the camera denied the scanner does not take the code, so scan reports false.
        assertFalse(QREader.scan("buy:A01:P001"));
    }

    @Test
    public void aPurchaseTheServerRefusesShowsItsMessageAndClosesTheConfirmation() {
        String phone = Host.newUser(PIN, "Scan Tester", 0); // no balance
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Host.signIn(phone, PIN);
        int stock = Host.stock("A01", "P001", LAT, LNG);
        openScan(main);
        QREader.scan("buy:A01:P001");
        ProductConfirmationActivity confirm = Host.next(ProductConfirmationActivity.class);
        // P001 costs 15,000 and no coupon fits, so the coupon row is hidden and the discount reads
        // "-".
        assertEquals(View.GONE, confirm.findViewById(R.id.pSelectedCoupon).getVisibility()); // no coupon fits 15.000đ
        assertEquals("-", text(confirm, R.id.pDiscount));
        assertEquals("15,000đ", text(confirm, R.id.pSum));

        Host.tap(confirm.findViewById(R.id.p_confirm));
        Host.waitFor(() -> dialogText(R.id.dialog_tv_message).equals("Your balance is not enough"));
        // btnHome on the refusal dialog finishes the confirmation screen.
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnHome));
        Host.waitFor(confirm::isFinishing);
        assertEquals(0, Host.SERVER.balance(phone));
        // A refused purchase changes neither the balance nor the stock.
        assertEquals(stock, Host.stock("A01", "P001", LAT, LNG));
    }

    /** OK on a message dialog: it closes at once and its action runs 100 ms later. */
    private static void ok(Dialog dialog) {
        Host.tap(dialog.findViewById(R.id.dialog_btn_positive));
        Host.step();
        Host.step();
    }

    private void openScan(MainActivity main) {
        Host.tap(main.findViewById(R.id.bottom_bar_scan));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog, it is hidden, or it lacks the view. Waits then keep
        // polling instead of throwing, and a closed dialog's text is never matched.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
