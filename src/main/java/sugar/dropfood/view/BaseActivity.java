/*
 * Base for the app's activities. It sets the content view from the subclass's ActivityType and
 * tracks whether the activity is in the foreground. On API 23 and later it registers a network
 * monitor receiver in onCreate and unregisters it in onDestroy. It also provides keyboard
 * handling, one blocking progress dialog, fragment replacement, and Firebase Analytics logging
 * whose instance is fetched on first use. The socket manager is started on each resume.
 */
package sugar.dropfood.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import sugar.dropfood.R;
import sugar.dropfood.controller.service.NetworkMonitorReceiver;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.PermissionUtils;
import sugar.dropfood.util.SocketManager;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.component.ToolbarView;

@SuppressWarnings("unused")
public class BaseActivity extends LocalizationActivity {
    /**
     * Must be assigned by the subclass before super.onCreate; if it is still null, reading its
     * layout id throws a NullPointerException.
     */
    protected ActivityType mActivityType;
    /**
     * Holds the tag last passed to openFragmentAndClearBackstack.
     */
    protected BaseFragment.FragmentType mFragmentType;
    protected FirebaseAnalytics mAnalytics;
    /**
     * True only from onResume until the next onPause, onStop or onDestroy.
     */
    protected boolean isForeground = false;
    private MaterialDialog progressDialog;
    /**
     * Stays null below API 23, so onDestroy checks it before unregistering.
     */
    private NetworkMonitorReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mActivityType.getLayoutId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNetworkReceiver = new NetworkMonitorReceiver();
            mNetworkReceiver.register(BaseActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // Runs on every resume, so start is called again each time the activity returns to the
        // front.
        SocketManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        isForeground = false;
        if (mNetworkReceiver != null) {
            mNetworkReceiver.unregister(BaseActivity.this);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The subclass hook runs only when PermissionUtils reports the result as granted, and it
        // receives the request code to tell requests apart.
        if (PermissionUtils.onResultPermission(BaseActivity.this, permissions, grantResults)) {
            onGrantedPermission(requestCode);
        }
    }

    /**
     * Empty by default; subclasses override it to act on a granted request.
     */
    protected void onGrantedPermission(int requestCode) {

    }

    protected void addBackButtonEvent() {
        // Needs a ToolbarView with id toolbar in the current layout; its left button then behaves
        // like the back key.
        ToolbarView toolbarView = findViewById(R.id.toolbar);
        toolbarView.setActionLeftButton(view -> onBackPressed());
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void addTouchOutTextBox() {
        View rootView = findViewById(R.id.root_touch);
        // Needs a view with id root_touch. Only ACTION_UP is handled: it hides the keyboard and
        // consumes the event. Other actions return false.
        rootView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                hideKeyboard();
                return true;
            }
            return false;
        });
    }

    protected void hideKeyboard() {
        View view = this.getCurrentFocus();
        LogUtils.i("BaseActivity", "Focus: " + view);
        // With no focused view there is no window token to hide the keyboard from.
        if (view == null) return;
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void requestFocus(EditText view) {
        if (view == null) return;
        // Focus is taken first because showSoftInput works on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only shows the keyboard, so one that is already showing stays.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void displayProgressDialog() {
        // Returns early if a dialog is already showing, so repeated calls keep a single dialog
        // instead of stacking them.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // Not cancelable and showing an indeterminate bar, so it stays until dismissProgressDialog
        // runs.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_processing_title)
                .content(R.string.dialog_processing_message)
                .backgroundColorRes(R.color.text_white)
                .titleColorRes(R.color.text_main)
                .contentColorRes(R.color.text_main)
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    public void dismissProgressDialog() {
        try {
            // Does nothing when no dialog exists or it is already closed; any exception from
            // cancel is swallowed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    public void openFragmentAndClearBackstack(Fragment fragment, int layoutId, BaseFragment.FragmentType tag) {
        mFragmentType = tag;
        try {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            // Pops only the top back-stack entry, synchronously, before the replace; deeper
            // entries remain.
            mFragmentManager.popBackStackImmediate();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // The tag is the FragmentType name, so the fragment can be found by tag; the
            // transaction is not added to the back stack. Failures such as committing after state
            // is saved are swallowed.
            mFragmentTransaction.replace(layoutId, fragment, tag.getName());
            mFragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

    public void refreshLastFragment(int layoutId) {
        try {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            // Finds whatever fragment sits in the container and calls its onResume directly,
            // outside the normal lifecycle; an empty container does nothing.
            Fragment mFragment = mFragmentManager.findFragmentById(layoutId);
            if (mFragment != null) {
                mFragment.onResume();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hook that DApplication calls when VNP_AuthenticationActivity resumes again after its first
     * resume; empty by default.
     */
    public void appBecomeInVNPayView() {
        // Nothing to do
    }

    /**
     * Each constant carries a number, the layout resource that onCreate inflates, and a name.
     */
    public enum ActivityType {
        SplashActivity(0, R.layout.activity_splash, "SplashActivity"),
        WalkthroughActivity(1, R.layout.activity_walkthrough, "WalkthroughActivity"),
        AuthUsernameActivity(2, R.layout.activity_auth_username, "AuthUsernameActivity"),
        AuthPasswordActivity(3, R.layout.activity_auth_password, "AuthPasswordActivity"),
        SignUpActivity(4, R.layout.activity_signup, "SignUpActivity"),
        ResetPasswordActivity(5, R.layout.activity_reset_password, "ResetPasswordActivity"),
        EnterOTPActivity(6, R.layout.activity_auth_otp, "EnterOTPActivity"),
        CreatePasswordActivity(7, R.layout.activity_create_password, "CreatePasswordActivity"),
        AuthInfoActivity(8, R.layout.activity_auth_info, "AuthInfoActivity"),
        MainActivity(9, R.layout.activity_main, "MainActivity"),
        NotificationListActivity(10, R.layout.activity_notification_list, "NotificationListActivity"),
        SupportActivity(11, R.layout.activity_support, "SupportActivity"),
        InviteFriendActivity(12, R.layout.activity_invite_friend, "InviteFriendActivity"),
        PromotionRedeemActivity(13, R.layout.activity_redeem_promotion, "PromotionRedeemActivity"),
        TransactionDetailActivity(14, R.layout.activity_transaction_detail, "TransactionDetailActivity"),
        MyCouponsActivity(15, R.layout.activity_my_coupons, "MyCouponsActivity"),
        PromotionDetailActivity(16, R.layout.activity_promotion_detail, "PromotionDetailActivity"),
        TopUpInstructionActivity(17, R.layout.activity_top_up_instruction, "TopUpInstructionActivity"),
        SearchContactActivity(18, R.layout.activity_search_contact, "SearchContactActivity"),
        DeviceSettingsActivity(19, R.layout.activity_device_settings, "DeviceSettingsActivity"),
        UpdatePasswordActivity(20, R.layout.activity_update_password, "UpdatePasswordActivity"),
        UserProfileActivity(21, R.layout.activity_user_profile, "UserProfileActivity"),
        AppInfoActivity(22, R.layout.activity_app_info, "AppInfoActivity"),
        WebViewActivity(23, R.layout.activity_webview, "WebViewActivity"),
        ProductConfirmationActivity(24, R.layout.activity_product_confirmation, "ProductConfirmationActivity"),
        ServiceMobileActivity(25, R.layout.activity_service_mobile, "ServiceMobileActivity"),
        ServiceCreditActivity(26, R.layout.activity_service_credit, "ServiceCreditActivity"),
        ServiceResultActivity(27, R.layout.activity_service_result, "ServiceResultActivity"),
        CreditRechargeActivity(28, R.layout.activity_credit_recharge, "CreditRechargeActivity"),
        DeliveryNowActivity(29, R.layout.activity_delivery, "DeliveryNowActivity"),
        DeliveryBasketActivity(30, R.layout.activity_delivery_basket, "DeliveryBasketActivity"),
        DeliveryCouponListActivity(31, R.layout.activity_delivery_choose_coupon, "DeliveryCouponListActivity"),
        DeliveryDetailActivity(31, R.layout.activity_delivery_detail, "DeliveryDetailActivity");

        private int id;
        private int layoutId;
        private String name;

        ActivityType(int id, int layoutId, String name) {
            this.id = id;
            this.layoutId = layoutId;
            this.name = name;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Logging analytic events using Firebase
     **/
    protected void trackViewName(String viewName) {
        // Fetched lazily with the application context, while the trackEvent and user-property
        // paths use the activity; whichever runs first sets the field.
        if (mAnalytics == null) {
            Log.d("BaseActivity", "Get analytics instance");
            mAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        // Reports this activity's screen name with no class override.
        mAnalytics.setCurrentScreen(this, viewName, null);
    }

    protected void trackEventOpen(String viewName) {
        // Logs an "open" event labelled with the view name.
        trackEvent("open", viewName);
    }

    protected void trackEvent(String eventName, String viewName) {
        Bundle params = new Bundle();
        // The view name goes under the "label" key; for example, trackEvent("tap", "Home") logs
        // tap with label=Home.
        params.putString("label", viewName);
        trackEvent(eventName, params);
    }

    protected void trackEvent(String eventName, Bundle params) {
        if (mAnalytics == null) {
            Log.d("BaseActivity", "Get analytics instance");
            mAnalytics = FirebaseAnalytics.getInstance(BaseActivity.this);
        }
        mAnalytics.logEvent(eventName, params);
    }

    protected void setTrackUserProperties() {
        if (mAnalytics == null) {
            Log.d("BaseActivity", "Get analytics instance");
            mAnalytics = FirebaseAnalytics.getInstance(BaseActivity.this);
        }
        // The stored phone number serves as the user id, and null is sent as an empty string.
        String userId = AppPref.getUserPhone();
        if (userId == null) {
            userId = "";
        }
        mAnalytics.setUserProperty("userID", userId);
    }

}
