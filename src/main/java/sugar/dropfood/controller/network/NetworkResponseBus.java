/*
 * Converts the server's reply for each kind of request into a typed event and posts it on AppBus,
 * so screens subscribe to results instead of handling raw responses. Each response method follows
 * the same path: it builds the event, copies the client tag plus the server's message and status,
 * and parses the JSON body when the call succeeded. Parse problems either downgrade the status to
 * BaseEvent.FAILURE or are only logged, depending on the method. Several handlers also write to
 * AppPref (token, user, local PIN, settings, shipment fees, caches), which is the only state they
 * share. Each method ends by posting exactly one event.
 */
package sugar.dropfood.controller.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.event.AuthEvent;
import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.event.CheckPhoneEvent;
import sugar.dropfood.controller.event.CouponDetailEvent;
import sugar.dropfood.controller.event.CreatePasswordEvent;
import sugar.dropfood.controller.event.CreditRechargeEvent;
import sugar.dropfood.controller.event.DeliveryOrderEvent;
import sugar.dropfood.controller.event.DeviceSettingsEvent;
import sugar.dropfood.controller.event.MachineDeliveryEvent;
import sugar.dropfood.controller.event.MobileServiceEvent;
import sugar.dropfood.controller.event.NewestPromotionsEvent;
import sugar.dropfood.controller.event.NotificationEvent;
import sugar.dropfood.controller.event.OTPEvent;
import sugar.dropfood.controller.event.ProfileEvent;
import sugar.dropfood.controller.event.PromotionListEvent;
import sugar.dropfood.controller.event.QRCodeEvent;
import sugar.dropfood.controller.event.RedeemCouponEvent;
import sugar.dropfood.controller.event.ResultEvent;
import sugar.dropfood.controller.event.SubmitCodeEvent;
import sugar.dropfood.controller.event.TransferCreditEvent;
import sugar.dropfood.controller.event.UpdatePasswordEvent;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.ShipmentFeeData;
import sugar.dropfood.data.SimpleOrderData;
import sugar.dropfood.data.UserData;
import sugar.dropfood.util.JsonUtils;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;

/**
 * Has no instance fields, so one instance can serve any number of responses; every handler works
 * only on its arguments and on AppPref.
 */
public class NetworkResponseBus {
    /**
     * Request tags that callers pass in as the client argument; each handler copies the tag into
     * its event so subscribers can tell which call a result belongs to, and within this class only
     * POST_BUY_CARD is ever compared.
     */
    public static final String POST_REQUEST_OTP_PASSWORD = "POST_REQUEST_OTP_PASSWORD";
    public static final String POST_VERIFY_FORGOT_PASSWORD = "POST_VERIFY_FORGOT_PASSWORD";
    public static final String POST_NEW_PASSWORD = "POST_NEW_PASSWORD";

    public static final String DELETE_SIGN_OUT = "DELETE_SIGN_OUT";

    public static final String PUT_UPLOAD_AVATAR = "PUT_UPLOAD_AVATAR";
    public static final String GET_MY_PROFILE = "GET_MY_PROFILE";
    public static final String PUT_UPDATE_MY_PROFILE = "PUT_UPDATE_MY_PROFILE";
    public static final String PUT_MARK_AS_READ_NOTIFICATION = "PUT_MARK_AS_READ_NOTIFICATION";
    public static final String GET_NEW_PROMOTION_INFO = "GET_NEW_PROMOTION_INFO";

    public static final String POST_CLAIM_COUPON_CODE = "POST_CLAIM_COUPON_CODE";
    public static final String POST_REDEEM_COUPON = "POST_REDEEM_COUPON";

    public static final String GET_COUPON_DETAIL = "GET_COUPON_DETAIL";
    public static final String POST_APPLY_CODE = "POST_APPLY_CODE";

    public static final String POST_MAKE_CREDIT_RECHARGE = "POST_MAKE_CREDIT_RECHARGE";
    public static final String POST_SUBMIT_QRCODE = "POST_SUBMIT_QRCODE";
    public static final String GET_CREDIT_RECHARGE_STATUS = "GET_CREDIT_RECHARGE_STATUS";
    public static final String POST_MOBILE_RECHARGE = "POST_MOBILE_RECHARGE";
    public static final String POST_BUY_CARD = "POST_BUY_CARD";
    public static final String POST_TRANSFER_CREDIT = "POST_TRANSFER_CREDIT";
    public static final String PUT_UPDATE_TRANSFER_CREDIT = "PUT_UPDATE_TRANSFER_CREDIT";

    public static final String POST_DELIVERY_PROMOTION_LIST = "POST_DELIVERY_PROMOTION_LIST";
    public static final String GET_DELIVERY_SHIPMENT_FEE = "GET_DELIVERY_SHIPMENT_FEE";
    public static final String GET_DELIVERY_ORDER_STATUS = "GET_DELIVERY_ORDER_STATUS";
    public static final String GET_MACHINE_DELIVERY_LIST = "GET_MACHINE_DELIVERY_LIST";
    public static final String POST_SIGN_IN = "POST_SIGN_IN";
    public static final String GET_CHECK_PHONE_NUMBER = "GET_CHECK_PHONE_NUMBER";
    public static final String POST_VERIFY_NEW_ACCOUNT = "POST_VERIFY_NEW_ACCOUNT";
    public static final String POST_REQUEST_OTP_REGISTER = "POST_REQUEST_OTP_REGISTER";
    public static final String POST_REGISTER_DEVICE = "POST_REGISTER_DEVICE";
    public static final String PUT_UPDATE_NOTIFICATION = "PUT_UPDATE_NOTIFICATION";
    public static final String PUT_UPDATE_PASSWORD = "PUT_UPDATE_PASSWORD";
    public static final String PUT_UPDATE_LANGUAGE = "PUT_UPDATE_LANGUAGE";
    public static final String POST_SIGN_UP = "POST_SIGN_UP";
    public static final String POST_DELIVERY_BOOKING = "POST_DELIVERY_BOOKING";
    public static final String POST_DELIVERY_REQUEST_PAYMENT = "POST_DELIVERY_REQUEST_PAYMENT";
    public static final String POST_DELIVERY_REQUEST_CANCEL = "POST_DELIVERY_REQUEST_CANCEL";
    public static final String POST_CONFIRM_BUY_PRODUCT = "POST_CONFIRM_BUY_PRODUCT";


    /**
     * Log tag, taken from the class name.
     */
    private static final String TAG = NetworkResponseBus.class.getSimpleName();

    /**
     * The phone number comes from the caller rather than the response, so the event carries it
     * even when the server fails. On success, carrier and full_name are read with getString, which
     * throws when a key is missing and turns the event into FAILURE; has_account and changed_pass
     * fall back to false when absent.
     */
    public void responseCheckPhoneNumber(String client, String phoneNumber, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[CheckPhone] " + response.toString());
        CheckPhoneEvent event = new CheckPhoneEvent();
        event.setNumber(phoneNumber);
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            try {
                // The useful fields sit under a nested "data" object, not at the top level of the
                // body.
                JSONObject mJson = new JSONObject(response.getData());
                mJson = mJson.getJSONObject("data");
                event.setCarrier(mJson.getString("carrier"));
                event.setName(mJson.getString("full_name"));
                event.setHasAccount(JsonUtils.boolValue(mJson, "has_account", false));
                event.setChangedPass(JsonUtils.boolValue(mJson, "changed_pass", false));
            } catch (Exception e) {
                LogUtils.e(TAG, "Response[CheckPhone] cause exception: " + e.getMessage());
                event.setStatus(BaseEvent.FAILURE);
            }
        }
        AppBus.post(event);
    }

    /**
     * Sign-in counts as successful only when the body has auth_token and a user object, AppParser
     * returns a non-null UserData, and the request's own password parameter is non-empty; any
     * other outcome becomes FAILURE with the event's default message.
     */
    public void responseSignIn(String client, DataNetworkResponse response, HashMap<String, String> params) {
        LogUtils.d(TAG, "Response[SignIn] " + response.toString());
        AuthEvent event = new AuthEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            try {
                JSONObject mJson = new JSONObject(response.getData());
                mJson = mJson.getJSONObject("data");
                // getString throws JSONException when auth_token is absent, which sends control to
                // the catch below before anything is stored.
                String token = mJson.getString("auth_token");

                UserData userData = AppParser.parseUserData(mJson.getJSONObject("user"));
                if (userData != null) {
                    // The PIN is read from the request parameters, not from the response, because
                    // the server does not echo the password back.
                    String pin = AppParser.getParameter(params, "password");
                    if (!TextUtils.isEmpty(pin)) {
                        // The status is set explicitly here because the checks below can still
                        // replace it with FAILURE on the other branches.
                        event.setStatus(BaseEvent.SUCCESS);
                        event.setToken(token);
                        event.setData(userData);
                        // Token, user and PIN are saved only on this branch, so a partial failure
                        // never leaves a token stored without its matching user.
                        AppPref.saveUserToken(token);
                        AppPref.saveUserData(userData);
                        AppPref.saveLocalPIN(pin);
                        // The push-token flag is changed only when AppPref reports that
                        // registration is still needed.
                        if (AppPref.isNeedsRegisterPushToken()) {
                            AppPref.markDidRegistryPushToken(true);
                        }
                    } else {
                        // setDefaultMessage replaces the server's message, because the server
                        // reported success for a reply the app cannot use.
                        event.setDefaultMessage();
                        event.setStatus(BaseEvent.FAILURE);
                    }
                } else {
                    event.setDefaultMessage();
                    event.setStatus(BaseEvent.FAILURE);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "Response[SignIn] cause exception: " + e.getMessage());
                event.setDefaultMessage();
                event.setStatus(BaseEvent.FAILURE);
            }
        }

        AppBus.post(event);
    }

    /**
     * The server's status and message are ignored. Basket and delivery-order caches are cleared
     * first, and SUCCESS is reported, so a sign-out always finishes locally even when the server
     * call failed.
     */
    public void responseSignOut(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[SignOut] " + response.toString());
        AppPref.clearBasketCache();
        AppPref.clearDeliveryOrderInfo();

        ResultEvent event = new ResultEvent();
        event.setClient(client);
        event.setStatus(BaseEvent.SUCCESS);
        AppBus.post(event);
    }

    /**
     * Status and message come straight from the server. The phone number is recovered from the map
     * returned by NetworkRequestParams.decryptParams, so the next screen knows which account the
     * OTP went to.
     */
    public void responseRequestOTP(String client, DataNetworkResponse response, HashMap<String, String> params) {
        OTPEvent event = new OTPEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        try {
            HashMap<String, Object> decryptedParams = NetworkRequestParams.decryptParams(params);
            // A failed decrypt or a non-String value (ClassCastException) is only logged, so the
            // event is still posted with a null username.
            event.setUsername((String) decryptedParams.get("phone"));
        } catch (Exception e) {
            LogUtils.e(TAG, "Response[ForgotPassword] cause exception: " + e.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * Same pattern as responseRequestOTP, but it also passes along the reset_password_token that
     * was sent, so the following create-password step can reuse it.
     */
    public void responseVerifyForgotPassword(String client, DataNetworkResponse response, HashMap<String, String> params) {
        OTPEvent event = new OTPEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        try {
            HashMap<String, Object> decryptedParams = NetworkRequestParams.decryptParams(params);
            event.setUsername((String) decryptedParams.get("phone"));
            event.setToken((String) decryptedParams.get("reset_password_token"));
        } catch (Exception e) {
            LogUtils.e(TAG, "Response[VerifyToken] cause exception: " + e.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * Same pattern for a new account, with the token read from the verify_token parameter instead
     * of reset_password_token.
     */
    public void responseVerifyNewAccount(String client, DataNetworkResponse response, HashMap<String, String> params) {
        OTPEvent event = new OTPEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        try {
            HashMap<String, Object> decryptedParams = NetworkRequestParams.decryptParams(params);
            event.setUsername((String) decryptedParams.get("phone"));
            event.setToken((String) decryptedParams.get("verify_token"));
        } catch (Exception e) {
            LogUtils.e(TAG, "Response[VerifyToken] cause exception: " + e.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * The phone and new password come from the request parameters, so a subscriber can go on to
     * sign in with them. A decrypt failure is only logged and leaves the server status unchanged.
     */
    public void responseCreateNewPassword(String client, DataNetworkResponse response, HashMap<String, String> params) {
        CreatePasswordEvent event = new CreatePasswordEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        try {
            HashMap<String, Object> decryptedParams = NetworkRequestParams.decryptParams(params);
            event.setUsername((String) decryptedParams.get("phone"));
            event.setPassword((String) decryptedParams.get("password"));
        } catch (Exception e) {
            LogUtils.e(TAG, "Response[CreatePassword] cause exception: " + e.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * The params argument is not read; the event carries only the server's status and message.
     */
    public void responseSignUp(String client, DataNetworkResponse response, HashMap<String, String> params) {
        ResultEvent event = new ResultEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        AppBus.post(event);
    }

    /**
     * The new password is taken from the request parameters. It is saved as the local PIN only if
     * the server succeeded, yet it is put on the event in both cases. An empty password or a
     * decrypt failure forces FAILURE even when the server succeeded.
     */
    public void responseUpdatePassword(String client, DataNetworkResponse response, HashMap<String, String> params) {
        UpdatePasswordEvent event = new UpdatePasswordEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        try {
            HashMap<String, Object> decryptedParams = NetworkRequestParams.decryptParams(params);
            String pin = (String) decryptedParams.get("password");
            if (!TextUtils.isEmpty(pin)) {
                if (response.isSuccess()) {
                    AppPref.saveLocalPIN(pin);
                }
                event.setPassword(pin);
            } else {
                event.setStatus(BaseEvent.FAILURE);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Response[UpdatePassword] cause exception: " + e.getMessage());
            event.setStatus(BaseEvent.FAILURE);
        }
        AppBus.post(event);
    }

    /**
     * lang is required (getString throws when it is missing), while enabled defaults to true. For
     * example, {"data":{"lang":"fr"}} puts fr and true on the event, leaves the stored language
     * unchanged because only vn or en are saved, and still stores push-enabled true and marks the
     * push token registered.
     */
    public void responseDeviceSettings(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        DeviceSettingsEvent event = new DeviceSettingsEvent();
        event.setClient(client);
        event.setStatus(response.getStatus());
        event.setMessage(response.getMessage());
        if (response.isSuccess()) {
            try {
                JSONObject mJson = new JSONObject(response.getData());
                mJson = mJson.getJSONObject("data");
                String lang = mJson.getString("lang");
                event.setLanguage(lang);
                boolean isEnabled = mJson.optBoolean("enabled", true);
                event.setEnabled(isEnabled);
                if ("vn".equals(lang) || "en".equals(lang)) {
                    AppPref.saveSettingsLang(lang);
                }
                AppPref.saveSettingPushNotification(isEnabled);
                AppPref.markDidRegistryPushToken(true);
            } catch (Exception e) {
                // Parse errors are only logged, so the event keeps the server's success status
                // with no language set.
                LogUtils.e(TAG, "Response[" + client + "] cause exception: " + e.getMessage());
            }
        }
        AppBus.post(event);
    }

    /**
     * The user is stored only when parsing returns non-null, but the event's data is set either
     * way, so subscribers must handle a null user on a success status.
     */
    public void responseMyProfileService(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        ProfileEvent event = new ProfileEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            try {
                JSONObject mJSONObject = new JSONObject(response.getData());
                JSONObject dataObject = mJSONObject.getJSONObject("data");
                UserData data = AppParser.parseUserData(dataObject);
                if (data != null) {
                    AppPref.saveUserData(data);
                }
                event.setData(data);
            } catch (Exception e) {
                LogUtils.e(TAG, "Response[" + client + "] cause exception: " + e.getMessage());
            }
        }
        AppBus.post(event);
    }

    /**
     * The returned user record replaces the stored one. The event itself carries only status and
     * message, so subscribers read the new avatar from AppPref.
     */
    public void responseUploadAvatar(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        ResultEvent event = new ResultEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            try {
                JSONObject mJson = new JSONObject(response.getData());
                mJson = mJson.getJSONObject("data");
                UserData userData = AppParser.parseUserData(mJson);
                if (userData != null) {
                    AppPref.saveUserData(userData);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Response[" + client + "] cause exception: " + e.getMessage());
            }
        }
        AppBus.post(event);
    }

    /**
     * The success check reads the status just copied onto the event. A parse failure is logged at
     * debug level and leaves the status as success with no notification data.
     */
    public void responseMarkAsReadNotification(final String client, final DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        NotificationEvent event = new NotificationEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (event.isSuccess()) {
            try {
                JSONObject mJson = new JSONObject(response.getData());
                mJson = mJson.getJSONObject("data");
                event.setData(AppParser.parseNotification(mJson));
            } catch (Exception exception) {
                LogUtils.d(TAG, "Notification Exception -> "+exception.getMessage());
            }
        }

        AppBus.post(event);
    }

    /**
     * The whole raw body is handed to AppParser rather than the nested "data" object. The status
     * is then normalised to exactly SUCCESS or FAILURE, overriding whatever value the server sent.
     */
    public void responseGetNewestPromotions(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[NewestPromotions] " + response.getData());
        NewestPromotionsEvent event = new NewestPromotionsEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setPromotions(AppParser.parseNewestPromotions(response.getData()));
            event.setStatus(BaseEvent.SUCCESS);
        } else {
            event.setStatus(BaseEvent.FAILURE);
        }
        AppBus.post(event);
    }

    /**
     * The whole body object goes to parseCommonCoupon. A null result or any exception turns the
     * event into FAILURE, so a success status always comes with coupon data.
     */
    public void responseGetCouponDetail(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[CouponDetail] -> " + response.getData());
        CouponDetailEvent event = new CouponDetailEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (event.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                CouponData couponData = AppParser.parseCommonCoupon(jsonObject);
                if (couponData != null) {
                    event.setCouponData(couponData);
                } else {
                    event.setStatus(BaseEvent.FAILURE);
                }
            } catch (Exception e) {
                event.setStatus(BaseEvent.FAILURE);
            }
        }
        AppBus.post(event);
    }

    /**
     * On success the raw response body becomes the event message, and on failure the server's
     * message does. Subscribers must therefore read the body text from getMessage.
     */
    public void responseApplyCode(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        SubmitCodeEvent event = new SubmitCodeEvent();
        event.setClient(client);
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setMessage(response.getData());
        } else {
            event.setMessage(response.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * Same message swap as responseApplyCode: the raw body on success, the server message
     * otherwise.
     */
    public void responseRedeemCoupon(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        RedeemCouponEvent event = new RedeemCouponEvent();
        event.setClient(client);
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setMessage(response.getData());
        } else {
            event.setMessage(response.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * Only POST_BUY_CARD is parsed, for a pin_code defaulting to empty; every other client gets an
     * empty pin code. The parse runs whatever the status, and an exception is only logged, leaving
     * the pin code unset and the status unchanged.
     */
    public void responseMobileService(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        MobileServiceEvent event = new MobileServiceEvent();
        event.setClient(client);
        event.setStatus(response.getStatus());
        event.setMessage(response.getMessage());
        try {
            if (POST_BUY_CARD.equals(client)) {
                JSONObject mJSONObject = new JSONObject(response.getData());
                JSONObject dataObject = mJSONObject.getJSONObject("data");
                String pinCode = JsonUtils.stringValue(dataObject, "pin_code", "");
                event.setPinCode(pinCode);
            } else {
                event.setPinCode("");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Parse buy card cause exception: " + e.getMessage());
        }
        AppBus.post(event);
    }

    /**
     * The parse runs only when the copied status is success; the second argument passed to the
     * parser is always empty.
     */
    public void responseMakeTransfer(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        TransferCreditEvent event = new TransferCreditEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (event.isSuccess()) {
            event.setData(AppParser.parseTransactionCreditDataForUpdate(response.getData(), ""));
        }
        AppBus.post(event);
    }

    /**
     * Same steps as responseMakeTransfer, which lets both tags feed the same TransferCreditEvent
     * subscribers.
     */
    public void responseUpdateTransfer(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        TransferCreditEvent event = new TransferCreditEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (event.isSuccess()) {
            event.setData(AppParser.parseTransactionCreditDataForUpdate(response.getData(), ""));
        }
        AppBus.post(event);
    }

    /**
     * On failure the status is forced to FAILURE and no data is parsed.
     */
    public void responseCreditRecharge(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        CreditRechargeEvent event = new CreditRechargeEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setData(AppParser.parseCreditRecharge(response.getData()));
        } else {
            event.setStatus(BaseEvent.FAILURE);
        }
        AppBus.post(event);
    }

    /**
     * When parsePayOrder returns null, the body's "data" value becomes the message instead. If
     * that key is missing, getString throws, and the exception is only logged, so the event keeps
     * its success status with neither data nor a new message.
     */
    public void responseSubmitQRCode(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        QRCodeEvent event = new QRCodeEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            try {
                JSONObject json = new JSONObject(response.getData());
                SimpleOrderData data = AppParser.parsePayOrder(json);
                if (data != null) {
                    event.setData(data);
                } else {
                    event.setMessage(json.getString("data"));
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "Parse submit qrcode cause exception: " + e.getMessage());
            }
        } else {
            event.setStatus(BaseEvent.FAILURE);
        }
        AppBus.post(event);
    }

    /**
     * The parsed list is attached only on success; otherwise the server's status passes through
     * unchanged.
     */
    public void responseDeliveryMachineList(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        MachineDeliveryEvent event = new MachineDeliveryEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setData(AppParser.parseDeliveryMachineList(response.getData()));
        }
        AppBus.post(event);
    }

    /**
     * The fee list is stored in AppPref rather than put on the event, so subscribers reload it
     * from there. A null list from the parser turns a server success into FAILURE.
     */
    public void responseDeliveryShipmentFee(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        ResultEvent event = new ResultEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            ArrayList<ShipmentFeeData> feeDatas = AppParser.parseDeliveryShipmentFeeList(response.getData());
            if (feeDatas != null) {
                // Sorts in ascending order of distance with Float.compare, so distances 5.0, 1.5
                // and 3.0 are stored as 1.5, 3.0 and 5.0 for later lookups by range.
                Collections.sort(feeDatas, (shipmentFeeModel, shipmentFeeModel1) -> Float.compare(shipmentFeeModel.distance, shipmentFeeModel1.distance));
                AppPref.saveDeliveryShipmentFees(feeDatas);
            } else {
                event.setStatus(BaseEvent.FAILURE);
            }
        }
        AppBus.post(event);
    }

    /**
     * On failure the status is forced to FAILURE and no order data is attached.
     */
    public void responseDeliveryOrder(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        DeliveryOrderEvent event = new DeliveryOrderEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setData(AppParser.parseDeliveryOrder(response.getData()));
        } else {
            event.setStatus(BaseEvent.FAILURE);
        }
        AppBus.post(event);
    }

    /**
     * Unlike most handlers here, a failure keeps the server's status as it is instead of forcing
     * FAILURE.
     */
    public void responsePromotionList(String client, DataNetworkResponse response) {
        LogUtils.d(TAG, "Response[" + client + "] " + response.getData());
        PromotionListEvent event = new PromotionListEvent();
        event.setClient(client);
        event.setMessage(response.getMessage());
        event.setStatus(response.getStatus());
        if (response.isSuccess()) {
            event.setData(AppParser.parsePromotionList(response.getData()));
        }
        AppBus.post(event);

    }
}
