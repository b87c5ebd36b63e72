/*
 * Drives the home dashboard: a toolbar greeting with a notification dot, a banner that opens a
 * payment guide dialog, a balance card with top-up, and shortcut buttons that each log an
 * analytics "tap" event with their own label before routing. On resume it registers on AppBus and,
 * when online, requests the profile, the newest promotions if the preference flag asks for them,
 * and the new-notification count; it then draws from locally stored data at once. Bus events
 * refresh that display later: profile results redraw everything, promotion results show a one-time
 * dialog, and credit-change socket messages refresh the balance. The notification count is shared
 * state, written by the status request and read by displayInfo.
 */
package sugar.dropfood.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.NewestPromotionsEvent;
import sugar.dropfood.controller.event.ProfileEvent;
import sugar.dropfood.controller.event.SocketMessage;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.component.HomeBalanceView;
import sugar.dropfood.view.component.HomeBannerView;
import sugar.dropfood.view.component.HomeButtonView;
import sugar.dropfood.view.component.HomeMenuView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.dialog.NewestPromotionDialog;
import sugar.dropfood.view.dialog.SimpleMessageDialog;

public class HomeFragment extends BaseFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Count from the last successful notification-status response; it starts at 0 and keeps its
     * old value when a request fails or its body cannot be parsed, so the dot reflects the last
     * good result.
     */
    private int mNewNotificationCount = 0;

    public HomeFragment() {
        mFragmentType = FragmentType.HomeFragment;
    }

    private ToolbarView mToolbar;
    private HomeBalanceView mBalanceView;
    private FirebaseAnalytics mAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Analytics is obtained through the application context; each tap handler below checks it
        // for null before logging.
        mAnalytics = FirebaseAnalytics.getInstance(this.getContext().getApplicationContext());
        mToolbar = view.findViewById(R.id.toolbar);
        // Each tap handler logs a "tap" event with a "label" parameter before navigating, so taps
        // are told apart only by that label (here "notification").
        mToolbar.setActionRightFirst(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label","notification");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openNotificationListActivity(mContext);
        });

        HomeBannerView banner = view.findViewById(R.id.home_banner);
        banner.setAction(view1 -> {
            new SimpleMessageDialog.Builder(mContext)
                    .setTitle(R.string.dialog_guide_app_payment_title)
                    .setMessage(R.string.dialog_guide_app_payment_message)
                    .setIsLeftMessage(true)
                    .show();
        });

        mBalanceView = view.findViewById(R.id.home_balance);
        // The cast means top-up only works while the host activity is a MainActivity; any other
        // host throws ClassCastException.
        mBalanceView.setTopupAction(view1 -> ((MainActivity)mContext).doBalanceTopup());

        HomeButtonView button = view.findViewById(R.id.home_invite_friend);
        button.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label","invite_friends");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openInviteFriendActivity(mContext);
        });

        button = view.findViewById(R.id.home_promo_code);
        button.setOnRippleCompleteListener(view1 -> AppRoute.openRedeemPromotionActivity(mContext, null));

        HomeMenuView menu = view.findViewById(R.id.home_recharge);
        menu.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label","topup_mobile");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openMobileRechargeActivity(mContext);
        });

        menu = view.findViewById(R.id.home_buy_card);
        menu.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label", "buycard");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openMobileBuyCardActivity(mContext);
        });

        menu = view.findViewById(R.id.home_send_credit);
        menu.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label","sendcredit");
                mAnalytics.logEvent("tap", params);
            }
            // Sending and requesting credit open the same activity; the boolean picks the mode,
            // true here for sending and false below for requesting.
            AppRoute.openCreditMakeTransferActivity(mContext, true);

        });

        menu = view.findViewById(R.id.home_request_credit);
        menu.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label","requestcredit");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openCreditMakeTransferActivity(mContext, false);
        });

        menu = view.findViewById(R.id.home_delivery);
        menu.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label", "delivery_home");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openDeliveryNowActivity(mContext);
        });

        menu = view.findViewById(R.id.home_support);
        menu.setOnRippleCompleteListener(view1 -> {
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("label","support");
                mAnalytics.logEvent("tap", params);
            }
            AppRoute.openSupportActivity(mContext);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "resume");
        AppBus.register(this);
        if (DApplication.isNetworkConnected()) {
            // getContext is assigned straight to an AppCompatActivity here, so BaseFragment's
            // version must return that type.
            AppCompatActivity activity = getContext();
            NetworkRequest.startGetMyProfile(activity);
            // The promotions request depends on a stored flag. The flag is cleared only when a
            // successful promotions event is shown, so a failed or skipped result leads to another
            // request on the next resume.
            if (AppPref.needLoadNewestPromotion()) {
                NetworkRequest.startNewestPromotions(activity);
            }
            getNotificationStatus();
        }
        // Runs whether or not the network is available, drawing from stored preferences; the
        // requests above update the screen later through bus events.
        displayInfo();
    }

    @Override
    public void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onReceiveProfile(ProfileEvent event) {
        // The event's contents are not read: displayInfo reads the name and balance again from
        // stored data.
        displayInfo();
    }

    @Subscribe
    public void onReceiveNewestPromotions(NewestPromotionsEvent event) {
        // A result that fails, or that arrives while the fragment is not in the foreground, is
        // dropped without marking the flag, so the dialog can still appear after a later request.
        if (!isForeground || !event.isSuccess()) return;
        AppPref.markLoadedNewestPromotion();
        new NewestPromotionDialog.Builder(mContext).setData(event.getPromotions()).show();
    }

    @Subscribe
    public void onReceiveSocket(SocketMessage event) {
        // Only credit-change messages are handled, and only the balance card is redrawn; all other
        // socket messages are ignored.
        if (event.isUserCreditChanged()) {
            if (mBalanceView != null) {
                mBalanceView.displayOwnerBalance();
            }
        }
    }

    private void displayInfo() {
        String userName = AppPref.getUserDisplayName();
        // The title includes the stored display name when there is one; with an empty or missing
        // name a generic greeting from StringUtils is used instead.
        if (!TextUtils.isEmpty(userName)) {
            mToolbar.setTitle(getString(R.string.home_title, userName));
        } else {
            mToolbar.setTitle(StringUtils.helloString(getContext()));
        }
        // Uses the last known count, so before any status response arrives the dot is hidden.
        mToolbar.showRedPointRightFirst(mNewNotificationCount != 0);
        mBalanceView.displayOwnerBalance();
    }

    /********************************************************************************************************
     *
     * Get New Notification Status
     *
     ********************************************************************************************************/

    private void getNotificationStatus() {
        String url = NetworkRequest.checkNewNotificationUrl();
        DataNetworkDirectRequest.requestGet(mContext, url, "new", new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The body is expected to be a bare integer. For example "3" sets the count to
                    // 3 and shows the dot, and "0" hides it. An empty body or non-numeric text
                    // changes nothing, because the parse throws NumberFormatException and that is
                    // ignored.
                    if (! TextUtils.isEmpty(response)) {
                        mNewNotificationCount = Integer.valueOf(response);
                        LogUtils.d(TAG, "notifications:new[" + mNewNotificationCount + "]");
                        // The response may arrive after the toolbar has gone, hence the null check
                        // before touching the dot.
                        if (mToolbar != null) {
                            mToolbar.showRedPointRightFirst(mNewNotificationCount != 0);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            // Errors are ignored, so the count and dot keep their previous state.
            @Override
            public void onError(String errorCode, String message) {

            }
        });
    }
}
