/*
 * Shows the app information screen, where each ripple button opens a page and a text line shows
 * the version. onCreate wires every button to a private open method. Most of these methods build a
 * URL from a path through NetworkRequest.getAppPolicyUrl and pass it, with a localized title, to
 * AppRoute.openWebActivity. The terms page takes its URL from NetworkRequest.getTOS instead, and
 * the rating button opens the Play Store through AppRoute. No state is kept between calls.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.RippleButtonView;

public class AppInfoActivity extends BaseActivity {

    /**
     * Constructor
     */
    public AppInfoActivity() {
        // Stores the activity kind in the field inherited from BaseActivity; the constructor runs
        // before onCreate, so the value is already in place when the lifecycle starts.
        mActivityType = BaseActivity.ActivityType.AppInfoActivity;
    }
    /*
     * Overridden Methods
     *
     *
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addBackButtonEvent();
        trackViewName("app_info");

        // One local variable is reused for every button. findViewById returns null when an id is
        // missing from the layout, and the listener call on the next line would then throw.
        RippleButtonView rippleButtonView = findViewById(R.id.app_info_rating);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> AppRoute.openPlayStore(AppInfoActivity.this));

        rippleButtonView = findViewById(R.id.app_info_features);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openFeatures());

        rippleButtonView = findViewById(R.id.app_info_owner);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openOwnerInfo());

        rippleButtonView = findViewById(R.id.app_info_delivery);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openDeliveryPolicy());

        rippleButtonView = findViewById(R.id.app_info_refund);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openRefundPolicy());

        rippleButtonView = findViewById(R.id.app_info_shopping);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openShoppingGuide());

        rippleButtonView = findViewById(R.id.app_info_payment_method);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openPaymentMethod());

        rippleButtonView = findViewById(R.id.app_info_privacy);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openPrivacyPolicy());

        rippleButtonView = findViewById(R.id.app_info_regulation);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openOperationRegulation());

        rippleButtonView = findViewById(R.id.app_info_terms);
        rippleButtonView.setOnRippleCompleteListener(rippleView -> openTerms());

        TextView appInfoView = findViewById(R.id.app_info_version);
        // The version name and build number are literal format arguments to the app_info_version
        // string, so they do not follow the build and must be changed here by hand.
        appInfoView.setText(getString(R.string.app_info_version, "3.7.0", 77));
    }

    /*
     * Private Methods
     *
     *
     */
    private void openFeatures() {
        // The ':lang' segment is passed to getAppPolicyUrl unchanged, so any language substitution
        // happens inside that call.
        String url = NetworkRequest.getAppPolicyUrl(":lang/technology-apps");
        AppRoute.openWebActivity(this, getString(R.string.app_info_features), url);
    }

    private void openOwnerInfo() {
        // Owner info, payment method and privacy policy share the operation-regulation page and
        // differ only in the fragment after '#'.
        String url = NetworkRequest.getAppPolicyUrl(":lang/operation-regulation#general_regulations");
        AppRoute.openWebActivity(this, getString(R.string.app_info_owner_info), url);
    }

    private void openDeliveryPolicy() {
        String url = NetworkRequest.getAppPolicyUrl(":lang/delivery-policy");
        AppRoute.openWebActivity(this, getString(R.string.app_info_delivery_policy), url);
    }

    private void openRefundPolicy() {
        String url = NetworkRequest.getAppPolicyUrl(":lang/return-refund-policy");
        AppRoute.openWebActivity(this, getString(R.string.app_info_refund_policy), url);
    }

    private void openShoppingGuide() {
        String url = NetworkRequest.getAppPolicyUrl(":lang/shopping-guide");
        AppRoute.openWebActivity(this, getString(R.string.app_info_shopping_guide), url);
    }

    private void openPaymentMethod() {
        String url = NetworkRequest.getAppPolicyUrl(":lang/operation-regulation#payment_process");
        AppRoute.openWebActivity(this, getString(R.string.app_info_payment_method), url);
    }

    private void openPrivacyPolicy() {
        String url = NetworkRequest.getAppPolicyUrl(":lang/operation-regulation#customer_info_protection");
        AppRoute.openWebActivity(this, getString(R.string.app_info_privacy_policy), url);
    }

    private void openOperationRegulation() {
        String url = NetworkRequest.getAppPolicyUrl(":lang/operation-regulation");
        AppRoute.openWebActivity(this, getString(R.string.app_info_operation_regulation), url);
    }

    private void openTerms() {
        // Unlike the other pages, the terms URL comes from its own getter and takes no path.
        String url = NetworkRequest.getTOS();
        AppRoute.openWebActivity(this, getString(R.string.app_info_terms), url);
    }
}
