/*
 * Opens the app's screens from one place: callers pass plain values and objects, and each method
 * turns them into Intent extras and, where needed, a request code. Methods that take a Context
 * just start the target screen. Most methods that take an Activity call startActivityForResult, so
 * the result reaches that activity's onActivityResult under the fixed code. The key strings act as
 * the contract with each target screen, so a renamed key silently delivers nothing. Going home and
 * signing in clear the task, so no screen from before stays behind.
 */
package sugar.dropfood.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brarador.authentication.VNP_AuthenticationActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sugar.dropfood.BuildConfig;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.SimpleOrderData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.view.activity.AppInfoActivity;
import sugar.dropfood.view.activity.AuthInfoActivity;
import sugar.dropfood.view.activity.AuthOTPActivity;
import sugar.dropfood.view.activity.AuthPasswordActivity;
import sugar.dropfood.view.activity.AuthUsernameActivity;
import sugar.dropfood.view.activity.CreatePasswordActivity;
import sugar.dropfood.view.activity.CreditRechargeActivity;
import sugar.dropfood.view.activity.DeliveryBasketActivity;
import sugar.dropfood.view.activity.DeliveryChooseCouponActivity;
import sugar.dropfood.view.activity.DeliveryDetailActivity;
import sugar.dropfood.view.activity.DeliveryMachinesActivity;
import sugar.dropfood.view.activity.DeliveryNowActivity;
import sugar.dropfood.view.activity.DeviceSettingsActivity;
import sugar.dropfood.view.activity.InviteFriendActivity;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.activity.MyCouponsActivity;
import sugar.dropfood.view.activity.NotificationListActivity;
import sugar.dropfood.view.activity.ProductConfirmationActivity;
import sugar.dropfood.view.activity.PromotionDetailActivity;
import sugar.dropfood.view.activity.PromotionRedeemActivity;
import sugar.dropfood.view.activity.ResetPasswordActivity;
import sugar.dropfood.view.activity.SearchContactActivity;
import sugar.dropfood.view.activity.ServiceCreditActivity;
import sugar.dropfood.view.activity.ServiceMobileActivity;
import sugar.dropfood.view.activity.ServiceResultActivity;
import sugar.dropfood.view.activity.ServiceResultActivity.ServiceType;
import sugar.dropfood.view.activity.SignUpActivity;
import sugar.dropfood.view.activity.SupportActivity;
import sugar.dropfood.view.activity.TopUpInstructionActivity;
import sugar.dropfood.view.activity.TransactionDetailActivity;
import sugar.dropfood.view.activity.UpdatePasswordActivity;
import sugar.dropfood.view.activity.UserProfileActivity;
import sugar.dropfood.view.activity.WalkthroughActivity;
import sugar.dropfood.view.activity.WebViewActivity;

/**
 * Screen-to-screen navigation. Each method writes its extras under the key and of the type the
 * target activity reads. Request codes: 163 contact, 164 machines, 165 basket, 166 coupon list,
 * 167 promotion detail, 169 address search, 170 payment gateway, 172 gallery, 173 camera.
 */
public class AppRoute {

    /**
     * Tag for LogUtils; the gateway method is the only one that logs.
     */
    private static final String TAG = AppRoute.class.getSimpleName();

    // ---------------------------------------------------------------------------------------------
    // Start, sign in, sign up
    // ---------------------------------------------------------------------------------------------

    public static void switchWalkthroughView(Context context) {
        context.startActivity(new Intent(context, WalkthroughActivity.class));
    }

    /**
     * Main starts a fresh task: the sign-in and sign-up screens below it are gone, and the intent
     * carries no action, so it never reuses a "NEW_NOTIFICATION" launch.
     */
    public static void switchHomeView(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets this start work even when context is not an Activity. CLEAR_TASK only
        // takes effect together with NEW_TASK, and it removes every activity in the task before
        // Main starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The phone screen starts a fresh task, so after sign-out no screen of the old session stays
     * underneath.
     */
    public static void switchLogin(Context context) {
        Intent intent = new Intent(context, AuthUsernameActivity.class);
        // Uses the same flag pair as switchHomeView; without CLEAR_TASK, the back key could return
        // to screens from the signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openPasswordView(Context context, String username, String fullName) {
        Intent intent = new Intent(context, AuthPasswordActivity.class);
        // Every sign-in and sign-up route writes the phone number under p_username, so the same
        // value can be handed from one step to the next under one key.
        intent.putExtra("p_username", username);
        intent.putExtra("p_fullname", fullName);
        context.startActivity(intent);
    }

    public static void openEnterOTP(Context context, String username, String type) {
        Intent intent = new Intent(context, AuthOTPActivity.class);
        intent.putExtra("p_username", username);
        // p_create_password_type is also the key openCreatePassword writes, so a type string can
        // be carried unchanged from the OTP step to the password step.
        intent.putExtra("p_create_password_type", type);
        context.startActivity(intent);
    }

    public static void openSignUp(Context context, String username) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("p_username", username);
        context.startActivity(intent);
    }

    public static void openResetPassword(Context context, String username) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("p_username", username);
        context.startActivity(intent);
    }

    public static void openCreatePassword(Context context, String username, String type, String token) {
        Intent intent = new Intent(context, CreatePasswordActivity.class);
        intent.putExtra("p_username", username);
        intent.putExtra("p_create_password_type", type);
        // p_username and p_token are the same keys openAuthInfo writes, so these values can be
        // passed on under the same names.
        intent.putExtra("p_token", token);
        context.startActivity(intent);
    }

    public static void openAuthInfo(Context context, String username, String password, String token) {
        Intent intent = new Intent(context, AuthInfoActivity.class);
        intent.putExtra("p_username", username);
        intent.putExtra("p_password", password);
        intent.putExtra("p_token", token);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Main, home menu, account
    // ---------------------------------------------------------------------------------------------

    /**
     * Rebuilds every screen, for example in a newly chosen language.
     */
    public static void openRefreshHomeView(Activity activity) {
        // Nothing is reset here; the clear-task flags of switchHomeView are what force each screen
        // to be created again.
        switchHomeView(activity);
    }

    /**
     * Used as the body of onBackPressed, so it also takes the caller off the stack.
     */
    public static void backToMain(Activity activity) {
        switchHomeView(activity);
        activity.finish();
    }

    public static void openNotificationListActivity(Context context) {
        context.startActivity(new Intent(context, NotificationListActivity.class));
    }

    public static void openInviteFriendActivity(Context context) {
        context.startActivity(new Intent(context, InviteFriendActivity.class));
    }

    public static void openMobileRechargeActivity(Context context) {
        Intent intent = new Intent(context, ServiceMobileActivity.class);
        // Top-up and card buying open the same activity, and only this action string tells them
        // apart; openMobileBuyCardActivity sets no action.
        intent.setAction("OPEN_MOBILE_RECHARGE_ACTIVITY");
        context.startActivity(intent);
    }

    public static void openMobileBuyCardActivity(Context context) {
        context.startActivity(new Intent(context, ServiceMobileActivity.class));
    }

    public static void openCreditMakeTransferActivity(Context context, boolean isSend) {
        Intent intent = new Intent(context, ServiceCreditActivity.class);
        // putServiceTypeTo writes the chosen type into the Bundle: true writes SEND_CREDIT and
        // false writes REQUEST_CREDIT. The result screen uses the same mechanism.
        Bundle bundle = new Bundle();
        if (isSend) {
            ServiceType.SEND_CREDIT.putServiceTypeTo(bundle);
        } else {
            ServiceType.REQUEST_CREDIT.putServiceTypeTo(bundle);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openDeliveryNowActivity(Context context) {
        context.startActivity(new Intent(context, DeliveryNowActivity.class));
    }

    public static void openSupportActivity(Context context) {
        context.startActivity(new Intent(context, SupportActivity.class));
    }

    public static void openMyProfileActivity(Context context) {
        context.startActivity(new Intent(context, UserProfileActivity.class));
    }

    public static void openDeviceSettingActivity(Context context) {
        context.startActivity(new Intent(context, DeviceSettingsActivity.class));
    }

    public static void openUpdatePasswordActivity(Context context) {
        context.startActivity(new Intent(context, UpdatePasswordActivity.class));
    }

    public static void openMyCouponsActivity(Context context) {
        context.startActivity(new Intent(context, MyCouponsActivity.class));
    }

    public static void openAppInfoActivity(Context context) {
        context.startActivity(new Intent(context, AppInfoActivity.class));
    }

    public static void openCreditTopupActivity(Context context) {
        context.startActivity(new Intent(context, CreditRechargeActivity.class));
    }

    public static void openRechargeMoneyGuideActivity(Context context) {
        context.startActivity(new Intent(context, TopUpInstructionActivity.class));
    }

    public static void openWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The title and url are passed exactly as given; neither is checked for null or empty
        // here.
        intent.putExtra("WEB_TITLE", title);
        intent.putExtra("WEB_URL", url);
        context.startActivity(intent);
    }

    public static void openPlayStore(Context context) {
        // The market: scheme is built with this build's application id, so the store listing shown
        // follows BuildConfig.APPLICATION_ID.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }

    /**
     * No EXTRA_OUTPUT: MainActivity reads the thumbnail Bitmap from the result's "data" extra.
     */
    public static void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo result returns to the given activity under request code 173.
        activity.startActivityForResult(intent, 173);
    }

    public static void openGallery(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // createChooser wraps the picker, so title becomes the chooser's heading. The picked image
        // comes back as a Uri in the result Intent's data, under request code 172.
        activity.startActivityForResult(Intent.createChooser(intent, title), 172);
    }

    // ---------------------------------------------------------------------------------------------
    // Promotions, history, notifications
    // ---------------------------------------------------------------------------------------------

    /**
     * A null coupon opens the general promotion code entry.
     */
    public static void openRedeemPromotionActivity(Context context, CouponData coupon) {
        Intent intent = new Intent(context, PromotionRedeemActivity.class);
        // Both promotion screens read the coupon under p_promotion. A null coupon is written as a
        // null extra, not left out.
        intent.putExtra("p_promotion", coupon);
        context.startActivity(intent);
    }

    /**
     * Opened for an order, the detail reports back with 167 (RESULT_OK = coupon removed).
     */
    public static void openPromotionDetailActivity(Context context, CouponData coupon, boolean isForOrder) {
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("p_promotion", coupon);
        intent.putExtra("p_is_for_order", isForOrder);
        // Only an Activity can start a screen for a result. With any other Context the detail
        // still opens, but nothing reports back under 167.
        if (isForOrder && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 167);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * A delivery order is shown by the delivery screen, found by its number; any other transaction
     * goes as its raw JSON, which the detail screen parses again.
     */
    public static void openTransactionDetailActivity(Context context, TransactionData transaction) {
        Intent intent;
        // Both checks are needed: a delivery order without a number falls through to the generic
        // detail with its raw JSON. Because the constant comes first in equals, a null type also
        // falls through instead of throwing.
        if ("delivery::deliveryorder".equals(transaction.getType()) && !TextUtils.isEmpty(transaction.orderNumber)) {
            intent = new Intent(context, DeliveryDetailActivity.class);
            // openDeliveryStatusActivity uses the same key, so both routes reach
            // DeliveryDetailActivity with just the order number.
            intent.putExtra("p_delivery_number", transaction.orderNumber);
        } else {
            intent = new Intent(context, TransactionDetailActivity.class);
            // getResponseData is not checked for null, so any transaction that reaches this branch
            // must already carry its ResponseData.
            intent.putExtra("p_transaction", transaction.getResponseData().getResponse());
        }
        context.startActivity(intent);
    }

    public static void openCreditTransferDetailActivity(Context context, CreditTransferData transferData) {
        Intent intent = new Intent(context, TransactionDetailActivity.class);
        // Only p_is_transfer is set and no p_transaction, so the detail screen receives exactly
        // one of the two keys, depending on which method opened it.
        intent.putExtra("p_is_transfer", transferData);
        context.startActivity(intent);
    }

    /**
     * The stored current order opens its live status; any other order its read-only detail.
     */
    public static void openDeliveryStatusActivity(Context context, DeliveryOrderData order) {
        Intent intent = new Intent(context, DeliveryDetailActivity.class);
        // Only the number is passed. openDeliveryResultActivity opens the same screen with the
        // whole order under SERVICE_DATA instead.
        intent.putExtra("p_delivery_number", order.number);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Services: machine purchase, mobile, credit
    // ---------------------------------------------------------------------------------------------

    public static void openProductConfirmation(Context context, SimpleOrderData order, String qrCode) {
        Intent intent = new Intent(context, ProductConfirmationActivity.class);
        // The order object and the QR code string are passed as given, under p_order and p_qrcode.
        intent.putExtra("p_order", order);
        intent.putExtra("p_qrcode", qrCode);
        context.startActivity(intent);
    }

    /**
     * The picked contact comes back with result code 163 and the "SERVICE_CONTACT" extra.
     */
    public static void openSearchContactActivity(Activity activity, boolean skipOwner) {
        Intent intent = new Intent(activity, SearchContactActivity.class);
        // The flag is passed through unchanged under CONTACT_SKIP_OWNER; the result comes back to
        // this activity under request code 163.
        intent.putExtra("CONTACT_SKIP_OWNER", skipOwner);
        activity.startActivityForResult(intent, 163);
    }

    /**
     * The approve screen reads the amount as an int and never checks the sender's phone, so the
     * amount ("50000.0") is converted and the sender is marked as having an account.
     */
    public static void openCreditApproveTransferActivity(Context context, String transId, String senderName, String senderPhone, String amount) {
        ContactData contact = new ContactData();
        contact.setName(senderName);
        contact.setPhoneNumber(senderPhone);
        contact.setHasAccount(true);

        Intent intent = new Intent(context, ServiceCreditActivity.class);
        intent.setAction("OPEN_CREDIT_APPROVE_TRANSFER_ACTIVITY");
        intent.putExtra("SERVICE_TRANS_ID", transId);
        intent.putExtra("SERVICE_CONTACT", contact);
        // parseFloat followed by the int cast drops any fraction: "50000.0" gives 50000, and
        // "49999.9" gives 49999. A null amount throws NullPointerException, and text that is not a
        // number throws NumberFormatException, both before any screen opens.
        intent.putExtra("SERVICE_AMOUNT", (int) Float.parseFloat(amount));
        context.startActivity(intent);
    }

    // The result screen reads the amount as a String.

    public static void openBuyProductResult(Context context, String productName, String amount) {
        // Each result method writes the service type into its Bundle first, then the values that
        // type shows. The amount stays the string the caller passed, with no parsing.
        Bundle bundle = new Bundle();
        ServiceType.BUY_PRODUCT.putServiceTypeTo(bundle);
        bundle.putString("SERVICE_PRODUCT_NAME", productName);
        bundle.putString("SERVICE_AMOUNT", amount);
        context.startActivity(new Intent(context, ServiceResultActivity.class).putExtras(bundle));
    }

    public static void openMobileRechargeResult(Context context, ContactData contact, String amount) {
        Bundle bundle = new Bundle();
        ServiceType.MOBILE_RECHARGE.putServiceTypeTo(bundle);
        // The contact goes as a Parcelable under SERVICE_CONTACT, the same key the
        // approve-transfer route uses for the sender.
        bundle.putParcelable("SERVICE_CONTACT", contact);
        bundle.putString("SERVICE_AMOUNT", amount);
        context.startActivity(new Intent(context, ServiceResultActivity.class).putExtras(bundle));
    }

    public static void openMobileBuyCardResult(Context context, String network, String amount, String pinCode) {
        Bundle bundle = new Bundle();
        ServiceType.MOBILE_BUY_CARD.putServiceTypeTo(bundle);
        bundle.putString("SERVICE_NETWORK", network);
        bundle.putString("SERVICE_AMOUNT", amount);
        bundle.putString("SERVICE_PIN_CODE", pinCode);
        context.startActivity(new Intent(context, ServiceResultActivity.class).putExtras(bundle));
    }

    /**
     * Only a new credit request is not completed; it shows the request result.
     */
    public static void openCreditMakeTransferResult(Context context, ContactData contact, boolean isCompletedRequest, String amount) {
        Bundle bundle = new Bundle();
        // true gives SEND_CREDIT, the same type openCreditMakeTransferActivity writes for sending;
        // false gives REQUEST_CREDIT.
        if (isCompletedRequest) {
            ServiceType.SEND_CREDIT.putServiceTypeTo(bundle);
        } else {
            ServiceType.REQUEST_CREDIT.putServiceTypeTo(bundle);
        }
        bundle.putParcelable("SERVICE_CONTACT", contact);
        bundle.putString("SERVICE_AMOUNT", amount);
        context.startActivity(new Intent(context, ServiceResultActivity.class).putExtras(bundle));
    }

    // ---------------------------------------------------------------------------------------------
    // Delivery and payment
    // ---------------------------------------------------------------------------------------------

    /**
     * DeliveryNowActivity reads the name, address and position of the place. A known location
     * biases the search to about 10 km around it.
     */
    public static void openSearchAddressActivity(Activity activity, Location location) {
        // Only these three fields are requested, so any other field of the returned Place reads as
        // null.
        List<Place.Field> fields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields);
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // The bias box reaches 0.1 degree each way, so it is 0.2 degrees on a side. For
            // example, lat 10.8 and lng 106.7 give corners (10.7, 106.6) and (10.9, 106.8).
            // East-west, the box narrows in kilometres away from the equator.
            builder.setLocationBias(RectangularBounds.newInstance(new LatLng(lat - 0.1, lng - 0.1), new LatLng(lat + 0.1, lng + 0.1)));
        }
        // OVERLAY shows the search over the caller. The chosen place, a cancel or an error status
        // returns under request code 169.
        activity.startActivityForResult(builder.build(activity), 169);
    }

    public static void openDeliveryMachinesActivity(Activity activity, Address address, ArrayList<MachineDeliveryData> machines) {
        Intent intent = new Intent(activity, DeliveryMachinesActivity.class);
        // Only the first address line is sent, as text, along with the coordinates as doubles. A
        // null address throws before the screen opens.
        intent.putExtra("DELIVERY_ADDRESS", address.getAddressLine(0));
        intent.putExtra("DELIVERY_LATITUDE", address.getLatitude());
        intent.putExtra("DELIVERY_LONGITUDE", address.getLongitude());
        // A Parcelable list extra must be an ArrayList, which is why the parameter is ArrayList
        // rather than List.
        intent.putParcelableArrayListExtra("DELIVERY_MACHINES", machines);
        activity.startActivityForResult(intent, 164);
    }

    public static void openCartBookingActivity(Activity activity, MachineDeliveryData machine, HashMap<ProductDeliveryData, Integer> products, Address address) {
        Intent intent = new Intent(activity, DeliveryBasketActivity.class);
        intent.putExtra("BOOKING_MACHINE", machine);
        // The product map travels as a Serializable HashMap, so every ProductDeliveryData key must
        // itself be Serializable, or writing the extras fails.
        intent.putExtra("BOOKING_PRODUCTS", products);
        // Here the whole Address goes as a Parcelable, while openDeliveryMachinesActivity sends
        // only its first line and coordinates.
        intent.putExtra("BOOKING_ADDRESS", address);
        activity.startActivityForResult(intent, 165);
    }

    /**
     * params is the encoded payload from NetworkRequestParams.createParamsForDeliveryCoupons.
     */
    public static void openDeliveryCouponsActivity(Activity activity, String params) {
        Intent intent = new Intent(activity, DeliveryChooseCouponActivity.class);
        // The key is the bare "params", not a prefixed name like the other extras use.
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, 166);
    }

    public static void openDeliveryResultActivity(Activity activity, DeliveryOrderData order, String message) {
        Intent intent = new Intent(activity, DeliveryDetailActivity.class);
        intent.putExtra("SERVICE_DATA", order);
        intent.putExtra("SERVICE_MESSAGE", message);
        // SERVICE_RESULT true marks this opening as the outcome of placing the order. The other
        // routes to DeliveryDetailActivity send only the order number.
        intent.putExtra("SERVICE_RESULT", true);
        activity.startActivity(intent);
    }

    /**
     * schemeResId is the string resource of the deep-link scheme the gateway returns through. The
     * SDK screen wants the page url, that scheme and the terminal code under extras keys it keeps
     * hidden, so they cannot be written here and the screen cannot load the page. Whatever it returns,
     * the callers take the payment state from the server.
     */
    public static void openVNPayGatewayActivity(Activity activity, String url, int schemeResId) {
        // Logs the resolved scheme string and the url before opening. getString throws
        // Resources.NotFoundException if schemeResId is not a string resource.
        LogUtils.i(TAG, "gateway:open[" + activity.getString(schemeResId) + "] " + url);
        // The outcome returns to the caller's onActivityResult under request code 170.
        activity.startActivityForResult(new Intent(activity, VNP_AuthenticationActivity.class), 170);
    }
}
