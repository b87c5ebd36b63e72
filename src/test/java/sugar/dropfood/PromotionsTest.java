/*
 * Drives the promotion screens end to end under Robolectric. Each test signs up a fresh user
 * through Host, opens the Promotions tab from the bottom bar, then acts on rows, detail screens,
 * dialogs and toasts while the server's answers arrive asynchronously. Every server-dependent
 * condition is awaited with Host.waitFor. The helpers read results back from views, CouponAdapter
 * data, the latest Robolectric toast or dialog, and recorded canvas draw calls. An activity that
 * stays under other screens is passed to Host.leave while covered and to Host.comeBack once
 * uncovered.
 */
package sugar.dropfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import sugar.dropfood.data.CouponData;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.MyCouponsActivity;
import sugar.dropfood.view.activity.PromotionDetailActivity;
import sugar.dropfood.view.activity.PromotionRedeemActivity;
import sugar.dropfood.view.activity.TopUpInstructionActivity;
import sugar.dropfood.view.adapter.CouponAdapter;
import sugar.dropfood.view.component.MaterialEditText;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.TopThreeTabView;
import sugar.dropfood.view.dialog.NewestPromotionDialog;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

/**
 * Jobs 17 (promotions, detail, newest-promotion pop-up, badge), 17a (claim a coupon), 17b (promo code),
 * 18 (top-up instructions) and 19 (my coupons). Each test signs up an account of its own, since reads and
 * claims change the server's state for that user.
 */
public class PromotionsTest extends AppTest {
    /**
     * Shared PIN for every user these tests create and sign in with.
     */
    private static final String PIN = "246810";

    @Test
    public void promotionsListOpenTheirDetailPopUpOnceAndTheBadgeFollowsUnread() {
        MainActivity main = Host.signIn(Host.newUser(PIN, "Promo Tester", 0), PIN);
        // Kept for the badge checks: redPoint draws this view and looks for a drawn circle.
        View promoTab = main.findViewById(R.id.bottom_bar_promo);

        // Home shows the newest promotions one after another; Close steps through them
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewestPromotionDialog);
        // The same Dialog instance shows each newest promotion in turn, so the loop reads its
        // title and taps Close until it hides, collecting titles in the order shown.
        Dialog popUp = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        while (popUp.isShowing()) {
            shown.add(text(popUp.findViewById(R.id.tvTitle)));
            Host.tap(popUp.findViewById(R.id.btnClose));
        }
        // After the pop-ups are closed, the promotions are still unread, so the tab's red point is
        // expected to appear.
        Host.waitFor(() -> redPoint(promoTab));
        // Home again: the pop-up is not shown twice
        Host.tap(main.findViewById(R.id.bottom_bar_home));
        // assertSame rather than a type check: a second visit to Home must not create a new
        // dialog, so the latest one is still the instance closed above.
        assertSame(popUp, ShadowDialog.getLatestDialog());

        // the tab lists the server's promotions (all new to this user), with their images
        RecycleViewWithNoData list = promotions(main);
        // The adapter's data is read directly, so titles come from the model rather than from
        // bound row views.
        CouponAdapter adapter = (CouponAdapter) list.getList().getAdapter();
        List<String> titles = new ArrayList<>();
        for (CouponData coupon : adapter.getData()) {
            titles.add(coupon.getTitle());
        }
        // TreeSets drop order and duplicates, so only the set of titles is compared; for example,
        // pop-ups B then A against list A, B passes.
        assertEquals(new TreeSet<>(shown), new TreeSet<>(titles));
        ImageView image = Host.row(list.getList(), 0).findViewById(R.id.item_coupon_image);
        // Only row 0's image is awaited, since it loads asynchronously and is a BitmapDrawable
        // only once done.
        Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // a tap opens the detail, which the server counts as read
        Host.leave(main);
        // Every listed promotion is opened once, in list order, so none is left unread for the
        // badge check after the loop.
        for (int i = 0; i < titles.size(); i++) {
            Host.tap(Host.row(list.getList(), i).findViewById(R.id.ripple_view));
            // Host.next returns the detail activity the tap started; its title must match the row
            // title at the same index.
            PromotionDetailActivity detail = Host.next(PromotionDetailActivity.class);
            assertEquals(titles.get(i), text(detail.findViewById(R.id.fragment_promotion_detail_title)));
            ImageView banner = detail.findViewById(R.id.fragment_promotion_detail_image);
            Host.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
            // finish() then Host.close, so each detail is gone before the next row on main is
            // tapped.
            detail.finish();
            Host.close(detail);
        }
        Host.comeBack(main);
        // With every promotion read on the server, the red point must disappear once main is back.
        Host.waitFor(() -> !redPoint(promoTab));
    }

    @Test
    public void redeemClaimsTheCouponAndASecondClaimIsRefused() {
        MainActivity main = Host.signIn(Host.newUser(PIN, "Promo Tester", 0), PIN);
        RecycleViewWithNoData list = promotions(main);
        // Index of the first claimable, non-cash-back promotion; position fails the test if there
        // is none.
        int position = position(list, "claim");

        // a double tap on the row opens the promotion twice, one screen over the other
        View item = Host.row(list.getList(), position).findViewById(R.id.ripple_view);
        // Both taps land before any screen opens, so two detail activities start: below is the
        // first and top is the second.
        Host.tap(item);
        Host.tap(item);
        PromotionDetailActivity below = Host.next(PromotionDetailActivity.class);
        PromotionDetailActivity top = Host.next(PromotionDetailActivity.class);
        Host.leave(below);
        Button redeem = top.findViewById(R.id.btnPromotionRedeem);
        // A claimable promotion labels its button with the redeem string, unlike the cash-back
        // case in a later test.
        assertEquals(top.getString(R.string.promo_detail_button_redeem), redeem.getText().toString());

        Host.tap(redeem);
        // A successful claim hides the whole bottom button bar and shows the success toast.
        Host.waitFor(() -> top.findViewById(R.id.rlBottomButtons).getVisibility() == View.GONE);
        assertEquals(top.getString(R.string.promo_redeem_success), lastToast());

        // back on the screen below, Redeem tapped before its refresh arrives: the server refuses
        top.finish();
        Host.close(top);
        Host.comeBack(below);
        // below still shows its Redeem button from data fetched before the claim, so the refusal
        // has to come from the server as a toast.
        Host.tap(below.findViewById(R.id.btnPromotionRedeem));
        Host.waitFor(() -> "You already have this promotion".equals(lastToast()));
        // After the refusal, below hides its buttons too, matching top.
        Host.waitFor(() -> below.findViewById(R.id.rlBottomButtons).getVisibility() == View.GONE);
    }

    @Test
    public void aPromoCodeIsAppliedOnceAndAnUnknownOrEmptyOneIsNot() {
        MainActivity main = Host.signIn(Host.newUser(PIN, "Promo Tester", 0), PIN);
        Host.tap(main.findViewById(R.id.home_promo_code));
        PromotionRedeemActivity screen = Host.next(PromotionRedeemActivity.class);
        Button button = screen.findViewById(R.id.view_redeem_promotion_redeem);

        Host.tap(button);
        // Checked with no wait for the server, and the button stays enabled for another try.
        assertEquals(screen.getString(R.string.redeem_promo_code_is_empty), lastToast());
        assertTrue(button.isEnabled());

        // type replaces the field's whole text, so each code is sent alone.
        type(screen, "NOSUCHCODE");
        Host.tap(button);
        Host.waitFor(() -> "The code is not valid".equals(lastToast()));

        type(screen, "SUMMER10");
        Host.tap(button);
        // A valid code is answered with a SimpleConfirmationDialog naming what was received; its
        // positive button finishes the redeem screen.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleConfirmationDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertTrue(text(done.findViewById(R.id.dialog_message)).contains("You received: "));
        Host.tap(done.findViewById(R.id.dialog_btn_positive));
        Host.waitFor(screen::isFinishing);
        Host.leave(screen);

        // the server holds the claim: the same code a second time is refused
        Host.tap(main.findViewById(R.id.home_promo_code));
        PromotionRedeemActivity second = Host.next(PromotionRedeemActivity.class);
        type(second, "SUMMER10");
        Host.tap(second.findViewById(R.id.view_redeem_promotion_redeem));
        // The same refusal as a second claim from a detail screen: the user already holds this
        // code's coupon.
        Host.waitFor(() -> "You already have this promotion".equals(lastToast()));
    }

    @Test
    public void theCashBackPromotionOpensTheTopUpInstructions() {
        MainActivity main = Host.signIn(Host.newUser(PIN, "Promo Tester", 0), PIN);
        RecycleViewWithNoData list = promotions(main);
        // Opens the detail of the first cash-back promotion in the list.
        Host.tap(Host.row(list.getList(), position(list, "cashback")).findViewById(R.id.ripple_view));
        PromotionDetailActivity detail = Host.next(PromotionDetailActivity.class);
        Button button = detail.findViewById(R.id.btnPromotionRedeem);
        // A cash-back promotion's button offers the top-up instructions instead of redeem.
        assertEquals(detail.getString(R.string.promo_detail_button_instruction_topup), button.getText().toString());

        Host.tap(button);
        TopUpInstructionActivity instructions = Host.next(TopUpInstructionActivity.class);
        // The toolbar's left button finishes the instructions screen.
        Host.tap(instructions.findViewById(R.id.btn_toolbar_left));
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void myCouponsListTheUsersClaimsAsNewExpiringAndUsed() {
        MainActivity main = Host.signIn(Host.newUser(PIN, "Promo Tester", 0), PIN);
        RecycleViewWithNoData list = promotions(main);
        // Titles in claim order, which is list order; My Coupons' first tab is expected in this
        // same order.
        List<String> claimed = new ArrayList<>();
        // Title of a claimed ship-fee coupon; if several were claimed, it holds the last one.
        String expiring = null;
        for (int i = 0; i < list.getList().getAdapter().getItemCount(); i++) {
            CouponData coupon = ((CouponAdapter) list.getList().getAdapter()).getData().get(i);
            // Same test as position() uses: every claimable promotion that is not cash-back is
            // claimed through its detail.
            if (coupon.canRedeemByClaim() && !coupon.isCashBack()) {
                Host.tap(Host.row(list.getList(), i).findViewById(R.id.ripple_view));
                PromotionDetailActivity detail = Host.next(PromotionDetailActivity.class);
                Host.tap(detail.findViewById(R.id.btnPromotionRedeem));
                // Waiting for the bottom bar to hide confirms each claim before the next row is
                // tapped.
                Host.waitFor(() -> detail.findViewById(R.id.rlBottomButtons).getVisibility() == View.GONE);
                detail.finish();
                Host.close(detail);
                claimed.add(coupon.getTitle());
                if (coupon.isShipFee()) {
                    expiring = coupon.getTitle(); // the seed's free-shipping coupon ends in 2 days
                }
            }
        }

        // The toolbar belongs to the fragment in activity_main_content, which after promotions()
        // is the Promotions one; its right button opens My Coupons.
        View toolbar = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content).getView().findViewById(R.id.toolbar);
        Host.tap(toolbar.findViewById(R.id.btn_toolbar_right_1));
        MyCouponsActivity mine = Host.next(MyCouponsActivity.class);
        RecycleViewWithNoData coupons = mine.findViewById(R.id.historyList);
        // First tab: every claim in claim order; null lets any non-empty adapter count.
        assertEquals(claimed, titles(coupons, null));

        TopThreeTabView tabs = mine.findViewById(R.id.fragment_coupon_tab);
        // The first tab's adapter, kept so titles() waits for a different adapter after the tab
        // switch.
        Object newTab = coupons.getList().getAdapter();
        Host.tap(tabs.getTab2().getRippleView());
        // The second tab holds only the ship-fee coupon.
        assertEquals(Arrays.asList(expiring), titles(coupons, newTab));

        Host.tap(tabs.getTab3().getRippleView());
        View empty = coupons.findViewById(R.id.view_recycle_view_with_nodata_empty);
        // Third tab: nothing has been used, so the empty view shows.
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // Expiring, then Used before Expiring's list arrives: Used stays empty
        tapTogether(tabs.getTab2().getRippleView(), tabs.getTab3().getRippleView());
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        for (int turn = 0; turn < 20; turn++) {
            Host.step(); // time for Expiring's answer too
        }
        // Even after Expiring's late answer has had time to land, tab 3 stays selected with an
        // empty list, so a stale answer is not shown.
        assertTrue(tabs.isTab3Selected());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, coupons.getList().getAdapter().getItemCount());

        // a coupon of the list opens its detail, claimed already
        Host.tap(tabs.getTab1().getRippleView());
        // The returned titles are ignored; the call only waits for the first tab's non-empty list
        // to come back.
        titles(coupons, null);
        Host.tap(Host.row(coupons.getList(), 0).findViewById(R.id.ripple_view));
        PromotionDetailActivity detail = Host.next(PromotionDetailActivity.class);
        assertEquals(claimed.get(0), text(detail.findViewById(R.id.fragment_promotion_detail_title)));
        // The detail of a coupon already claimed hides the bottom buttons, as after a claim.
        assertEquals(View.GONE, detail.findViewById(R.id.rlBottomButtons).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the Promotions tab and waits for its first page. */
    private static RecycleViewWithNoData promotions(MainActivity main) {
        Host.tap(main.findViewById(R.id.bottom_bar_promo));
        RecycleViewWithNoData list = main.findViewById(R.id.promotion_list);
        // Requires both an adapter and at least one item, so a tab with no promotions never
        // satisfies this wait.
        Host.waitFor(() -> list.getList().getAdapter() != null && list.getList().getAdapter().getItemCount() > 0);
        return list;
    }

    /** The first promotion that can be claimed from its detail ("claim") or is a cash-back one ("cashback"). */
    private static int position(RecycleViewWithNoData list, String kind) {
        List<CouponData> data = ((CouponAdapter) list.getList().getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            CouponData coupon = data.get(i);
            // Any kind other than "cashback" selects claimable, non-cash-back promotions, for
            // example position(list, "claim").
            if ("cashback".equals(kind) ? coupon.isCashBack() : coupon.canRedeemByClaim() && !coupon.isCashBack()) {
                return i;
            }
        }
        // Fails the calling test when no row matches.
        throw new AssertionError("no " + kind + " promotion listed");
    }

    /** Waits for a list other than the one given (a new tab's first page) and returns its titles. */
    private static List<String> titles(RecycleViewWithNoData list, Object previous) {
        // Compared by identity with previous: only a newly set adapter object counts. A null
        // previous accepts any adapter that holds items.
        Host.waitFor(() -> list.getList().getAdapter() != null && list.getList().getAdapter() != previous
                && list.getList().getAdapter().getItemCount() > 0);
        List<String> titles = new ArrayList<>();
        for (CouponData coupon : ((CouponAdapter) list.getList().getAdapter()).getData()) {
            titles.add(coupon.getTitle());
        }
        return titles;
    }

    private static void type(PromotionRedeemActivity screen, String code) {
        ((MaterialEditText) screen.findViewById(R.id.view_redeem_promotion_code)).getEditText().setText(code);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives "" when no toast has been shown, so callers' equals checks just fail or keep
        // waiting instead of throwing.
        return toast == null ? "" : text(toast.getView().findViewById(R.id.toast_message));
    }

    /** Two ripples tapped one right after the other: both end in the same frame, before any answer is taken. */
    private static void tapTogether(RippleView first, RippleView second) {
        // One timestamp for both gestures, so the two taps read as made together.
        long now = SystemClock.uptimeMillis();
        for (RippleView view : new RippleView[]{first, second}) {
            // Each ripple gets down at now and up 50 ms later, first before second, all before the
            // looper runs.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // Each round draws both ripples and idles the main looper 10 ms, 60 times (600 ms of
        // looper time), so both animations advance side by side and finish in the same round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            first.draw(canvas);
            second.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Whether the view draws its red point. */
    private static boolean redPoint(View view) {
        // A 100x100 canvas is enough, since only whether a circle was drawn matters, as
        // Robolectric's legacy canvas shadow records it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).hasDrawnCircle();
    }
}
