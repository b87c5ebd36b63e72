/*
 * Builds request URLs for the backend's mobile API and its web pages, and starts network calls by
 * handing each one to DataNetworkService as an Intent. URL templates are fixed strings holding
 * placeholders such as ":lang" or ":id", which the methods fill with String.replace. The language
 * comes from AppPref on every call rather than being cached. The get* methods and
 * checkNewNotificationUrl only return a URL for the caller to use. Each start* method builds any
 * parameter map through NetworkRequestParams, puts an action string, the URL, a client tag and the
 * map into an Intent, and calls startService; no state is kept between calls, so the methods can
 * be called in any order.
 */
package sugar.dropfood.controller.network;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import sugar.dropfood.controller.service.DataNetworkService;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.pref.AppPref;

/**
 * Holds only static members and no instance fields, so every result depends on the arguments, the
 * settings language at call time and the host fixed at class initialisation.
 */
public class NetworkRequest
{
	/**
	 * Charset name passed to URLEncoder when the phone number is encoded for the check-phone
	 * query.
	 */
	public static final String UTF8 = "UTF-8";

	/**
	 * Placeholder tokens for the templates below; String.replace swaps every literal occurrence,
	 * so a template that repeated a token would get the same value in each place.
	 */
	public static final String VAR_ID = ":id";
	public static final String VAR_PAGE = ":page";
	public static final String VAR_LANG = ":lang";
	public static final String VAR_LIMIT = ":limit";
	public static final String VAR_FILTER = ":filter";
	public static final String VAR_PHONE = ":phone";
	public static final String VAR_LAT = ":lat";
	public static final String VAR_LNG = ":lng";

	// Request urls
	// the system property dropfood.host points the app at another backend, e.g. the stand-in server of this machine
	public static final String HOST_URL = System.getProperty("dropfood.host", "https://www.vendingshop.example");
	/**
	 * HOST_URL is read from the system property once, when the class is initialised, and every
	 * endpoint constant below is concatenated from it at that moment, so changing the property
	 * afterwards alters none of them.
	 */
	private static final String API_URL = HOST_URL + "/api/v4/mb/";
	
	/**
	 * The only template whose value is URL-encoded before substitution; see
	 * startCheckServicePhone.
	 */
	private static final String CHECK_SERVICES_PHONE = API_URL + "services/check-phone?phone=" + VAR_PHONE;
	private static final String CHECK_USERS_PHONE = API_URL + "users/check-phone";
	private static final String SIGN_UP = API_URL + "signup";
	private static final String SIGN_IN = API_URL + "signin";
	private static final String SIGN_OUT = API_URL + "logout";
	private static final String FORGOT_PASSWORD = API_URL + "users/forgot-password";
	private static final String VERIFY_FORGOT_PASSWORD = API_URL + "users/forgot-password-verify";
	private static final String VERIFY_NEW_ACCOUNT = API_URL + "verify";
	private static final String NEW_PASSWORD = API_URL + "users/new-password";
	private static final String UPDATE_PASSWORD = API_URL + "account";
	private static final String MY_PROFILE = API_URL + "me";
	public static final String UPLOAD_AVATAR = API_URL + "users/upload-avatar";
	private static final String UPDATE_MY_PROFILE = API_URL + "account";
	private static final String REGISTER_DEVICE = API_URL + "devices";
	/**
	 * Uses its own ":token" placeholder rather than one of the VAR_ constants, and
	 * startUpdateDeviceSettings replaces that literal directly.
	 */
	private static final String UPDATE_DEVICE = API_URL + "devices/:token";
	public static final String SOCKET_CONFIG = API_URL + "websocket/configuration";
	/**
	 * Filled by both getNotificationList and checkNewNotificationUrl, which differ only in page,
	 * limit and the filter appended afterwards.
	 */
	private static final String NOTIFICATION_LIST
			= API_URL + "notifications?lang=" + VAR_LANG + "&page=" + VAR_PAGE + "&limit=" + VAR_LIMIT;
	private static final String NOTIFICATION_ACTION = API_URL + "notifications/" + VAR_ID;
	private static final String SUPPORT_LIST = API_URL + "supports?lang=" + VAR_LANG;
	private static final String HISTORY_LIST = API_URL + "transactions/histories?lang=" + VAR_LANG + "&page=" + VAR_PAGE + "&limit=" + VAR_LIMIT;
	/**
	 * These fixed filter parameters are part of every promotion list URL; getPromotionListWithSize
	 * and getUnreadPromotionList append their own parameters after the language is filled in.
	 */
	private static final String PROMOTION_LIST = API_URL + "coupons?lang=" + VAR_LANG
			+ "&promotion_for_features=6&promotion_for_payment_methods=3";
	private static final String PROMOTION_NEWEST_LIST = API_URL + "coupons/check-newest-promotions?lang=" + VAR_LANG;
	/**
	 * VAR_FILTER appears only in this template, and getUserCouponList is what fills it.
	 */
	private static final String MY_COUPON_LIST = API_URL + "me/coupons?lang=" + VAR_LANG +
			"&page=" + VAR_PAGE + "&limit=" + VAR_LIMIT + "&filter=" + VAR_FILTER;
	private static final String COUPON_DETAIL_BY_ID = API_URL + "coupons/" + VAR_ID + "?lang=" + VAR_LANG;
	private static final String APPLY_INVITATION_CODE = API_URL + "code/use";
	/**
	 * Shared by startClaimPromotion and startRedeemPromotion, which differ in client tag and in
	 * whether a code is sent.
	 */
	private static final String REDEEM_COUPON = API_URL + "coupons";
	private static final String MOBILE_RECHARGE = API_URL + "services/topup";
	private static final String MOBILE_BUY_CARD = API_URL + "services/buy-card";
	private static final String TRANSFER_CREDIT = API_URL + "transfer-credits";
	private static final String TRANSFER_ACTION = API_URL + "transfer-credits/" + VAR_ID;
	private static final String RECHARGE_CREDIT_MAKE = API_URL + "recharges";
	private static final String RECHARGE_CREDIT_STATUS = API_URL + "recharges/" + VAR_ID + "?lang=" + VAR_LANG;
	/**
	 * Shared by startSubmitQRDataService and startConfirmBuyProductService, which are told apart
	 * only by their parameters and client tags.
	 */
	private static final String SUBMIT_QRCODE = API_URL + "qrcode";
	/**
	 * The only template with coordinates; startGetDeliveryMachineListService fills the language
	 * first, then latitude, then longitude.
	 */
	private static final String DELIVERY_MACHINE_LIST = API_URL + "delivery/vending_machines?lat=" + VAR_LAT + "&lng=" + VAR_LNG + "&lang=" + VAR_LANG;
	private static final String DELIVERY_SHIPMENT_FEE = API_URL + "delivery/shipment_fees";
	private static final String DELIVERY_COUPON_LIST = API_URL + "delivery/orders/applicable_coupons";
	private static final String DELIVERY_BOOKING = API_URL + "delivery/orders";
	private static final String DELIVERY_ORDER_PAYMENT = API_URL + "delivery/orders/request_payment";
	private static final String DELIVERY_ORDER_CANCEL = API_URL + "delivery/orders/cancel";
	private static final String DELIVERY_ORDER_STATUS = API_URL + "delivery/orders/" + VAR_ID + "?lang=" + VAR_LANG;

    // Web urls
    private static final String TOS = "terms-and-conditions?lang=" + VAR_LANG;
	/**
	 * Page paths relative to HOST_URL that begin with a literal ":lang", the same text as
	 * VAR_LANG, so getAppPolicyUrl can fill it; any part after "#" is a fragment that stays in the
	 * final URL.
	 */
	public static final String OWNER_INFO_PAGE = ":lang/operation-regulation#general_regulations";
	public static final String POLICY_DELIVERY = ":lang/delivery-policy";
	public static final String POLICY_REFUND = ":lang/return-refund-policy";
	public static final String APP_FEATURES = ":lang/technology-apps";
	public static final String OPERATION_REGULATION = ":lang/operation-regulation";
	public static final String PRIVACY_POLICY = ":lang/operation-regulation#customer_info_protection";
	public static final String PAYMENT_METHOD_PAGE = ":lang/operation-regulation#payment_process";
	public static final String SHOPPING_GUIDE = ":lang/shopping-guide";


	/**
	 * Returns one page of the notification list, 15 per page, with a filter chosen by type; any
	 * type other than 0 to 3 adds no filter and so lists every kind. For type 0, page 2 and
	 * language "en" the result is API_URL followed by
	 * "notifications?lang=en&page=2&limit=15&read=false".
	 */
	public static String getNotificationList(int type, int page)
	{
		String lang = AppPref.getSettingsLang();
		String request = NOTIFICATION_LIST.replace(VAR_LANG, lang)
				.replace(VAR_PAGE, String.valueOf(page)).replace(VAR_LIMIT, "15");

		if (type == 0)	// Unread
		{
			request += "&read=false";
		}
		else if (type == 1)	// Transactions
		{
			// Type 1 repeats the array-style key notification_type[] once per transaction kind,
			// whereas types 2 and 3 send a single plain notification_type value.
			request += "&notification_type[]=transfercredit";
			request += "&notification_type[]=phone_top_up";
			request += "&notification_type[]=recharge";
			request += "&notification_type[]=topup_mobile";
			request += "&notification_type[]=buycard_mobile";
			request += "&notification_type[]=order";
			request += "&notification_type[]=deliveryorder";
		}
		else if (type == 2)
		{
			request += "&notification_type=news";
		}
		else if (type == 3)
		{
			request += "&notification_type=coupon";
		}

		return request;
	}

	/**
	 * Asks for page 1 with a limit of 1 and no type filter, so the response holds at most the
	 * single newest notification.
	 */
	public static String checkNewNotificationUrl()
	{
		String lang = AppPref.getSettingsLang();
		return NOTIFICATION_LIST.replace(VAR_LANG, lang)
				.replace(VAR_PAGE, "1").replace(VAR_LIMIT, "1");
	}

	public static String getFaqs()
	{
		String lang = AppPref.getSettingsLang();
		return SUPPORT_LIST.replace(VAR_LANG, lang);
	}

	/**
	 * Unlike getAppPolicyUrl, the stored language goes into the query unchanged, with no "vn" to
	 * "vi" mapping.
	 */
	public static String getTOS()
	{
		String lang = AppPref.getSettingsLang();
		return HOST_URL + "/" + TOS.replace(VAR_LANG, lang);
	}

	/**
	 * Expects a path template such as POLICY_DELIVERY that starts with ":lang"; with the stored
	 * language "vn" it yields HOST_URL + "/vi/delivery-policy", and any other language is used as
	 * stored.
	 */
	public static String getAppPolicyUrl(String policy)
	{
		String lang = AppPref.getSettingsLang();

		// This mapping happens only here, for web pages; every API URL in this class carries the
		// stored value unchanged.
		if ("vn".equals(lang))
			lang = "vi";

		return HOST_URL + "/" + policy.replace(VAR_LANG, lang);
	}

	/**
	 * Page size and page number are appended after the fixed filters, so size 10 and page 3 end
	 * the URL with "&limit=10&page=3".
	 */
	public static String getPromotionListWithSize(int size, int page)
	{
		String lang = AppPref.getSettingsLang();
		return PROMOTION_LIST.replace(VAR_LANG, lang) + "&limit=" + size + "&page=" + page;
	}

	/**
	 * Adds only the unread flag, with no page or limit.
	 */
	public static String getUnreadPromotionList()
	{
		String lang = AppPref.getSettingsLang();
		return PROMOTION_LIST.replace(VAR_LANG, lang) + "&unread=true";
	}

	/**
	 * The filter is placed in the URL as given, without URL encoding, and the page size is fixed
	 * at 15.
	 */
	public static String getUserCouponList(String filter, int page)
	{
		String lang = AppPref.getSettingsLang();
		return MY_COUPON_LIST.replace(VAR_LANG, lang)
				.replace(VAR_FILTER, filter)
				.replace(NetworkRequest.VAR_PAGE, String.valueOf(page))
				.replace(NetworkRequest.VAR_LIMIT, "15");
	}

	/**
	 * Type and payment method are each appended only when non-empty; TextUtils.isEmpty is also
	 * true for null, so passing null omits that parameter. With type "x", no payment method and
	 * page 1, the URL ends "&page=1&limit=15&type=x".
	 */
	public static String getUserTransactionHistory(String type, String paymentMethod, int page)
	{
		String url = HISTORY_LIST.replace(VAR_LANG, AppPref.getSettingsLang())
				.replace(VAR_PAGE, String.valueOf(page)).replace(VAR_LIMIT, "15");

		if (!TextUtils.isEmpty(type))
			url = url + "&type=" + type;

		if (!TextUtils.isEmpty(paymentMethod))
			url = url + "&payment_method=" + paymentMethod;

		return url;
	}

	// =================================================================================
	/*
	 *	AUTH
	 */
	// =================================================================================
	public static void startCheckServicePhone(Context context, String phone)
	{
		// phone must not be null, since replaceAll is called on it first; all whitespace is
		// removed, so "+12 345" becomes "+12345".
		phone = phone.replaceAll("\\s", "");

		// Encoding turns characters such as "+" into "%2B" so they survive the query string; if
		// encoding throws, the whitespace-stripped number is used unencoded.
		try
		{
			phone = URLEncoder.encode(phone, UTF8);
		}
		catch (Exception e) {}

		String url = CHECK_SERVICES_PHONE.replace(VAR_PHONE, phone);
		// This Intent shape is repeated by every start method: target class, action, request_url
		// and request_client, plus request_post_params for calls that carry a map.
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "GET_CHECK_PHONE_NUMBER");
		context.startService(intent);
	}
	
	/**
	 * Posts the OTP request to the users check-phone endpoint; startRequestForgotPassword builds
	 * the same parameter map but posts it to the forgot-password URL with a different client tag.
	 */
	public static void startRequestSignup(Context context, String phone)
	{
		HashMap<String, String> params = NetworkRequestParams.createRequestOTPParams(phone);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", CHECK_USERS_PHONE);
		intent.putExtra("request_client", "POST_REQUEST_OTP_REGISTER");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startSignIn(Context context, String phone, String password)
	{
		HashMap<String, String> params = NetworkRequestParams.createSignInParams(phone, password);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", SIGN_IN);
		intent.putExtra("request_client", "POST_SIGN_IN");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startSignOut(Context context)
	{
		// The sign-out parameters are attached as a map even though the action names a delete.
		HashMap<String, String> params = NetworkRequestParams.createSignOutParams();

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_delete");
		intent.putExtra("request_url", SIGN_OUT);
		intent.putExtra("request_client", "DELETE_SIGN_OUT");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startRequestForgotPassword(Context context, String phone)
	{
		HashMap<String, String> params = NetworkRequestParams.createRequestOTPParams(phone);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", FORGOT_PASSWORD);
		intent.putExtra("request_client", "POST_REQUEST_OTP_PASSWORD");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}
	
	public static void startVerifyForgotPassword(Context context, String phone, String otpCode)
	{
		HashMap<String, String> params = NetworkRequestParams.createVerifyForgotPasswordParams(phone, otpCode);
		
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", VERIFY_FORGOT_PASSWORD);
		intent.putExtra("request_client", "POST_VERIFY_FORGOT_PASSWORD");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startVerifyNewAccount(Context context, String phone, String otpCode)
	{
		HashMap<String, String> params = NetworkRequestParams.createVerifyNewAccountParams(phone, otpCode);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", VERIFY_NEW_ACCOUNT);
		intent.putExtra("request_client", "POST_VERIFY_NEW_ACCOUNT");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startCreateNewPassword(Context context, String phone, String password, String verifyCode)
	{
		// The builder takes the verify code before the password, the reverse of this method's own
		// parameter order.
		HashMap<String, String> params = NetworkRequestParams.createNewPasswordParams(phone, verifyCode, password);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", NEW_PASSWORD);
		intent.putExtra("request_client", "POST_NEW_PASSWORD");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}
	
	public static void startSignUp(Context context, String phone, String password, String name)
	{
		HashMap<String, String> params = NetworkRequestParams.createSignUpParams(phone, password, name);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", SIGN_UP);
		intent.putExtra("request_client", "POST_SIGN_UP");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	/**
	 * Uses the same "account" URL as startUpdateMyProfile; only the parameter map and client tag
	 * set the two apart.
	 */
	public static void startUpdatePassword(Context context, String oldPassword, String newPassword)
	{
		HashMap<String, String> params = NetworkRequestParams.createUpdatePasswordParams(oldPassword, newPassword);
		
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_put");
		intent.putExtra("request_url", UPDATE_PASSWORD);
		intent.putExtra("request_client", "PUT_UPDATE_PASSWORD");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	// =================================================================================
	/*
	 *	MY USERS
	 */
	// =================================================================================
	public static void startRegisterDeviceToken(Context context, String action)
	{
		// The caller picks the client tag, so this one endpoint can serve several flows; the
		// no-argument overload below passes "POST_REGISTER_DEVICE".
		HashMap<String, String > params = NetworkRequestParams.createRegisterDeviceParams();

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", REGISTER_DEVICE);
		intent.putExtra("request_client", action);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startUpdateDeviceSettings(Context context, String action, String token)
	{
		// The token goes into the path as given, with no encoding.
		String url = UPDATE_DEVICE.replace(":token", token);
		HashMap<String, String > params = NetworkRequestParams.createUpdateDeviceSettingsParams();

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_put");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", action);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	/**
	 * Overload that uses the default registration client tag.
	 */
	public static void startRegisterDeviceToken(Context context)
	{
		startRegisterDeviceToken(context, "POST_REGISTER_DEVICE");
	}

	public static void startGetMyProfile(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", MY_PROFILE);
		intent.putExtra("request_client", "GET_MY_PROFILE");
		context.startService(intent);
	}

	/**
	 * Sends one key and value, turned into the request map by NetworkRequestParams, to the account
	 * endpoint with a put action.
	 */
	public static void startUpdateMyProfile(Context context, String key, String value)
	{
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_put");
		intent.putExtra("request_url", UPDATE_MY_PROFILE);
		intent.putExtra("request_client", "PUT_UPDATE_MY_PROFILE");
		HashMap<String, String> params = NetworkRequestParams.createParamsForUpdateProfile(key, value);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	// =================================================================================
	/*
	 *	NOTIFICATION
	 */
	// =================================================================================
	public static void startMarkAsReadNotification(Context context, int id)
	{
		// The numeric id fills the path, so id 42 targets "notifications/42".
		String url = NOTIFICATION_ACTION.replace(VAR_ID, String.valueOf(id));

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_put");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "PUT_MARK_AS_READ_NOTIFICATION");
		HashMap<String, String> params = NetworkRequestParams.createParamsForMarkNotificationAsRead();
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	// =================================================================================
	/*
	 *	INVITATION
	 */
	// =================================================================================
	public static void startNewestPromotions(Context context)
	{
		// Fills only the language; no paging parameters are added.
		String url = PROMOTION_NEWEST_LIST.replace(VAR_LANG, AppPref.getSettingsLang());

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "GET_NEW_PROMOTION_INFO");
		context.startService(intent);
	}

	public static void startGetPromotionDetail(Context context, String couponId)
	{
		String lang = AppPref.getSettingsLang();
		// The coupon id is substituted before the language.
		String url = COUPON_DETAIL_BY_ID.replace(VAR_ID, couponId).replace(VAR_LANG, lang);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "GET_COUPON_DETAIL");
		context.startService(intent);
	}

	/**
	 * Posts to the code-use endpoint, not to REDEEM_COUPON, which the claim and redeem calls
	 * share.
	 */
	public static void startApplyPromoCode(Context context, String promoCode)
	{
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", APPLY_INVITATION_CODE);
		intent.putExtra("request_client", "POST_APPLY_CODE");
		HashMap<String, String> params = NetworkRequestParams.createParamsForApplyCode(promoCode);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startClaimPromotion(Context context, String couponId, String code)
	{
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", REDEEM_COUPON);
		intent.putExtra("request_client", "POST_CLAIM_COUPON_CODE");
		// Unlike startRedeemPromotion, the builder receives the code along with the coupon id.
		HashMap<String, String> params = NetworkRequestParams.createParamsForRedeemCoupon(couponId, code);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	// =================================================================================
	/*
	 *	TRANSACTIONS
	 */
	// =================================================================================
	public static void startRedeemPromotion(Context context, String couponId)
	{
		Intent intent = new Intent();
		intent.setAction("method_post");
		intent.setClass(context, DataNetworkService.class);
		intent.putExtra("request_url", REDEEM_COUPON);
		intent.putExtra("request_client", "POST_REDEEM_COUPON");
		// Single-argument builder overload, so no code is sent.
		HashMap<String, String> params = NetworkRequestParams.createParamsForRedeemCoupon(couponId);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startMobileRechargeService(Context context,
	                                              String phoneNumber, String telcoCode, int amount)
	{
		// amount is passed to the builder as an int, while the transfer methods pass amounts as
		// strings.
		HashMap<String, String> params = NetworkRequestParams.createParamsForMobileRecharge(phoneNumber, telcoCode, amount);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", MOBILE_RECHARGE);
		intent.putExtra("request_client", "POST_MOBILE_RECHARGE");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startMobileBuyCardService(Context context, String stampCode)
	{
		HashMap<String, String> params = NetworkRequestParams.createParamsForBuyCard(stampCode);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", MOBILE_BUY_CARD);
		intent.putExtra("request_client", "POST_BUY_CARD");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startCreditMakeTransferService(Context context, boolean isSend,
	                                                  String amount, String phone, String message)
	{
		// isSend is forwarded to the builder, which shapes the body; URL and client tag are the
		// same for both directions.
		HashMap<String, String> params = NetworkRequestParams.createParamsForMakeTransfer(isSend, amount, phone, message);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", TRANSFER_CREDIT);
		intent.putExtra("request_client", "POST_TRANSFER_CREDIT");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startCreditUpdateTransferService(Context context, String transferId,
	                                                    boolean isApproved, String amount, String message)
	{
		// transferId goes into the URL path, while amount, approval and message go into the body.
		HashMap<String, String> params = NetworkRequestParams.createParamsForUpdateTransfer(amount, isApproved, message);
		String url = TRANSFER_ACTION.replace(VAR_ID, transferId);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_put");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "PUT_UPDATE_TRANSFER_CREDIT");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startMakeCreditRechargeService(Context context, int amount)
	{
		HashMap<String, String> params = NetworkRequestParams.createParamsForMakeCreditRecharge(amount);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", RECHARGE_CREDIT_MAKE);
		intent.putExtra("request_client", "POST_MAKE_CREDIT_RECHARGE");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startGetCreditRechargeStatusService(Context context, String rechargeCreditId)
	{
		String lang = AppPref.getSettingsLang();
		// Id is replaced first, then the language.
		String url = RECHARGE_CREDIT_STATUS.replace(VAR_ID, rechargeCreditId).replace(VAR_LANG, lang);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "GET_CREDIT_RECHARGE_STATUS");
		context.startService(intent);
	}

	public static void startSubmitQRDataService(Context context, String qrCode)
	{
		// false and null select the plain submission; startConfirmBuyProductService passes true
		// and a coupon to the same builder.
		HashMap<String, String> params = NetworkRequestParams.createParamsForSubmitQRCode(qrCode, false, null);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", SUBMIT_QRCODE);
		intent.putExtra("request_client", "POST_SUBMIT_QRCODE");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startConfirmBuyProductService(Context context, String qrCode, CouponData couponData)
	{
		// Same URL as the plain submission; only the flag, the coupon and the client tag
		// "POST_CONFIRM_BUY_PRODUCT" differ.
		HashMap<String, String> params = NetworkRequestParams.createParamsForSubmitQRCode(qrCode, true, couponData);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", SUBMIT_QRCODE);
		intent.putExtra("request_client", "POST_CONFIRM_BUY_PRODUCT");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startGetDeliveryMachineListService(Context context, String lat, String lng)
	{
		String lang = AppPref.getSettingsLang();
		// Latitude and longitude are inserted as the given strings, with no formatting or
		// encoding.
		String url = DELIVERY_MACHINE_LIST.replace(VAR_LANG, lang).replace(VAR_LAT, lat).replace(VAR_LNG, lng);
		// Writes the full URL to the debug log through LogUtils.
		LogUtils.d("NetworkRequest", "URL -> " + url);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "GET_MACHINE_DELIVERY_LIST");
		context.startService(intent);
	}

	public static void startGetDeliveryShipmentFeeService(Context context)
	{
		// Fixed URL with no language or parameters.
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", DELIVERY_SHIPMENT_FEE);
		intent.putExtra("request_client", "GET_DELIVERY_SHIPMENT_FEE");
		context.startService(intent);
	}

	public static void startGetDeliveryCouponListService(Context context, String encodedParams)
	{
		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", DELIVERY_COUPON_LIST);
		intent.putExtra("request_client", "POST_DELIVERY_PROMOTION_LIST");
		// The caller's already encoded string is handed to createEncryptedParams, which produces
		// the posted map.
		HashMap<String, String> params = NetworkRequestParams.createEncryptedParams(encodedParams);
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startRequestDeliveryBookingService(Context context,
	                                                      HashMap<ProductDeliveryData, Integer> products, String machineCode,
	                                                      Address address, PaymentMethod paymentMethod, CouponData couponData,
	                                                      int totalFeeAmount, String note)
	{
		// All booking details, including the product map and total fee, are folded into one string
		// map by the builder before the Intent is built.
		HashMap<String, String> params = NetworkRequestParams.createParamsForDeliveryBooking(products, machineCode, address,
				paymentMethod, couponData, totalFeeAmount, note);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", DELIVERY_BOOKING);
		intent.putExtra("request_client", "POST_DELIVERY_BOOKING");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startRequestDeliveryPaymentService(Context context, String transactionId)
	{
		HashMap<String, String> params = NetworkRequestParams.createParamsForRequestPayment(transactionId);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", DELIVERY_ORDER_PAYMENT);
		intent.putExtra("request_client", "POST_DELIVERY_REQUEST_PAYMENT");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startRequestDeliveryCancelService(Context context, String transactionId)
	{
		// Uses the same parameter builder as startRequestDeliveryPaymentService; only the URL and
		// the client tag differ.
		HashMap<String, String> params = NetworkRequestParams.createParamsForRequestPayment(transactionId);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_post");
		intent.putExtra("request_url", DELIVERY_ORDER_CANCEL);
		intent.putExtra("request_client", "POST_DELIVERY_REQUEST_CANCEL");
		intent.putExtra("request_post_params", params);
		context.startService(intent);
	}

	public static void startGetDeliveryOrderStatusService(Context context, String transactionId)
	{
		String lang = AppPref.getSettingsLang();
		// Order id is replaced first, then the language.
		String url = DELIVERY_ORDER_STATUS.replace(VAR_ID, transactionId).replace(VAR_LANG, lang);

		Intent intent = new Intent();
		intent.setClass(context, DataNetworkService.class);
		intent.setAction("method_get");
		intent.putExtra("request_url", url);
		intent.putExtra("request_client", "GET_DELIVERY_ORDER_STATUS");
		context.startService(intent);
	}

	/**
	 * Returns a fixed absolute address that is not built from HOST_URL, so the host property has
	 * no effect on it.
	 */
	public static String getGovMarkedLink()
	{
		return "http://online.gov.vn/Home/AppDetails/1160";
	}
}
