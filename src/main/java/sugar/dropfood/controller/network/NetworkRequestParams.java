/*
 * Builds the header map and request bodies for the app's network calls. Most builders put values
 * from their arguments and from AppPref into a plain Map and hand it to encryptParams. That method
 * replaces the map with a two-entry wrapper: the map encoded by CryptoUtil.encodeClientData under
 * "data", and the current settings language under "lang". decryptParams reverses the wrapper, and
 * createEncryptedParams wraps a string that is already encoded. createParamsForDeliveryCoupons
 * returns the encoded string on its own. The class keeps no state of its own; user token, device
 * token and language are read from AppPref on every call.
 */
package sugar.dropfood.controller.network;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.DetailAddressObject;
import sugar.dropfood.data.ItemDeliveryObject;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.ShipmentAddressObject;
import sugar.dropfood.util.CryptoUtil;
import sugar.dropfood.util.JsonUtils;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.pref.AppPref;

/**
 * Static-only holder of the wire key names used in request bodies, plus the single header name
 * used by headers().
 */
public class NetworkRequestParams {
    private static final String ID = "id";
    public static final String CODE = "code";
    private static final String TOKEN = "token";
    private static final String PLATFORM = "platform";
    private static final String ENABLED = "enabled";
    private static final String DATA = "data";
    private static final String LANG = "lang";
    public static final String PHONE = "phone";
    private static final String DEVICE = "device";
    public static final String RESET_PASSWORD_TOKEN = "reset_password_token";
    public static final String NEW_ACCOUNT_TOKEN = "verify_token";
    private static final String LINE_ITEMS = "line_items";
    private static final String MACHINE_CODE = "machine_code";
    private static final String SHIPMENT_TOTAL = "shipment_total";
    private static final String SPECIAL_INSTRUCTIONS = "special_instructions";
    private static final String PROMO_TOTAL = "promo_total";
    private static final String SHIPMENT_ADDRESS = "shipment_address";
    private static final String COUPON_ID = "coupon_id";
    private static final String DEVICE_TOKEN = "device_token";
    public static final String CURRENT_PASSWORD = "current_password";
    private static final String PLATFORM_ANDROID = "android";
    private static final String AUTHORIZATION = "Authorization";
    public static final String FULL_NAME = "full_name";
    public static final String DOB = "dob";
    public static final String GENDER = "gender";
    public static final String IPAY_MOBILE_NO = "mobile_no";
    public static final String IPAY_TELCO_CODE = "telco_code";
    public static final String IPAY_TOPUP_AMOUNT = "topup_amount";
    public static final String IPAY_PRODUCT_CODE = "product_code";
    public static final String IPAY_TRANS = "trans";
    /**
     * Has the same key text as IPAY_TRANS, so transfer and iPay bodies both carry their generated
     * transaction id under "trans".
     */
    public static final String TRANSFER_TRANS = "trans";
    public static final String TRANSFER_AMOUNT = "amount";
    public static final String TRANSFER_IS_SEND = "is_send";
    public static final String TRANSFER_TO = "to";
    public static final String TRANSFER_MESSAGE = "message";
    public static final String PASSWORD = "password";
    public static final String NUMBER = "number";
    public static final String COUPON_FILTER_AVAILABLE = "available";
    public static final String COUPON_FILTER_EXPIRING = "expiring";
    public static final String COUPON_FILTER_USED = "used";
    public static final String COUPON_FILTER_NEW = "";
    public static final String READ = "read";
    /**
     * Has the same text as CODE, so applying a code and redeeming a coupon use the same body key.
     */
    public static final String APPLY_CODE = "code";
    /**
     * Has the same text as COUPON_ID, so QR submission and delivery booking name the coupon with
     * the same key.
     */
    public static final String QRCODE_COUPON_ID = "coupon_id";
    public static final String QRCODE_DATA = "qrcode";
    public static final String QRCODE_CONFIRMED = "confirmed";
    public static final String AMOUNT = "amount";
    public static final String PAYMENT_METHOD = "payment_method";
    public static final String METHOD_VNPAY_GATEWAY = "vnpay_gateway";
    public static final String ACTION = "action";
    public static final String APPROVE = "approve";
    public static final String CANCEL = "cancel";

    /**
     * Returns a map with only the Authorization entry. Its value is the stored user token as is,
     * or null when TextUtils.isEmpty reports the token as null or "".
     */
    public static Map<String, String> headers() {
        // get current session user token
        Map<String, String> params = new HashMap<>();
        String token = AppPref.getUserToken();

        params.put(AUTHORIZATION, TextUtils.isEmpty(token) ? null : token);
        return params;
    }

    /**
     * The language is read at call time, so a settings change applies from the next request built.
     * The caller's map is not returned; only its encoded form is, under "data".
     */
    public static HashMap encryptParams(Map<String, Object> params) {
        // get current language
        String lang = AppPref.getSettingsLang();
        HashMap hashMap = new HashMap();
        // encrypt params
        String data = CryptoUtil.encodeClientData(params);
        hashMap.put(DATA, data);
        hashMap.put(LANG, lang);
        return hashMap;
    }

    /**
     * A null input gives an empty map. If decoding, JSON parsing or the cast fails, the exception
     * is logged and the method returns the empty map created before the try block. The null check
     * covers convertJson returning null. So the result is never null, and the input's "lang" entry
     * is never read.
     */
    public static HashMap<String, Object> decryptParams(HashMap<String, String> hashMap) {
        // decrypt params
        HashMap<String, Object> params = new HashMap<>();
        if (hashMap != null) {
            try {
                String json = CryptoUtil.decodeClientData(hashMap.get(DATA));
                params = (HashMap<String, Object>) JsonUtils.convertJson(new JSONObject(json));
            } catch (Exception e) {
                LogUtils.e("Params", "Decrypt params cause exception!" + e.getMessage());
            }
            if (params == null) {
                params = new HashMap<>();
            }
        }
        return params;
    }

    /**
     * No encoding is done here. The string is stored as given, for example the string returned by
     * createParamsForDeliveryCoupons, in the same data/lang shape that encryptParams produces.
     */
    public static HashMap createEncryptedParams(String data) {
        // create a hash map
        HashMap hashMap = new HashMap();
        hashMap.put(DATA, data);
        hashMap.put(LANG, AppPref.getSettingsLang());
        return hashMap;
    }

    /**
     * The device details go into a nested map under "device". Because that nested map also holds
     * lang, the language appears both inside the encoded data and in the outer wrapper.
     */
    public static HashMap createSignInParams(String phone, String password) {
        // get current language
        String lang = AppPref.getSettingsLang();
        String deviceToken = AppPref.getDeviceToken();

        Map map = new HashMap();
        map.put(TOKEN, deviceToken);
        map.put(PLATFORM, PLATFORM_ANDROID);
        map.put(LANG, lang);

        Map hashMap = new HashMap();
        hashMap.put(PASSWORD, password);
        hashMap.put(PHONE, phone);
        hashMap.put(DEVICE, map);

        return encryptParams(hashMap);
    }

    /**
     * The device token is sent under device_token here, while sign-in and device registration send
     * it under "token".
     */
    public static HashMap createSignOutParams() {
        // get current device token
        String deviceToken = AppPref.getDeviceToken();
        Map hashMap = new HashMap();
        hashMap.put(DEVICE_TOKEN, deviceToken);
        // encrypt params
        return encryptParams(hashMap);
    }

    public static HashMap createRequestOTPParams(String phone) {
        Map hashMap = new HashMap();
        hashMap.put(PHONE, phone);
        // encrypt params
        return encryptParams(hashMap);
    }

    /**
     * Carries the reset token, while createVerifyNewAccountParams carries its token under
     * verify_token with the same phone key.
     */
    public static HashMap createVerifyForgotPasswordParams(String phone, String token) {
        Map hashMap = new HashMap();
        hashMap.put(PHONE, phone);
        hashMap.put(RESET_PASSWORD_TOKEN, token);
        // encrypt params
        return encryptParams(hashMap);
    }

    public static HashMap createVerifyNewAccountParams(String phone, String token) {
        Map hashMap = new HashMap();
        hashMap.put(PHONE, phone);
        hashMap.put(NEW_ACCOUNT_TOKEN, token);
        // encrypt params
        return encryptParams(hashMap);
    }

    /**
     * Sends phone, reset token and new password together in one body.
     */
    public static HashMap createNewPasswordParams(String phone, String token, String password) {
        Map hashMap = new HashMap();
        hashMap.put(PHONE, phone);
        hashMap.put(RESET_PASSWORD_TOKEN, token);
        hashMap.put(PASSWORD, password);
        // encrypt params
        return encryptParams(hashMap);
    }

    public static HashMap createSignUpParams(String phone, String password, String fullName) {
        Map hashMap = new HashMap();
        hashMap.put(PHONE, phone);
        hashMap.put(PASSWORD, password);
        hashMap.put(FULL_NAME, fullName);
        // encrypt params
        return encryptParams(hashMap);
    }

    /**
     * The new password goes under the same "password" key that sign-up and sign-in use.
     */
    public static HashMap createUpdatePasswordParams(String currentPass, String newPass) {
        Map hashMap = new HashMap();
        hashMap.put(CURRENT_PASSWORD, currentPass);
        hashMap.put(PASSWORD, newPass);
        // encrypt params
        return encryptParams(hashMap);
    }

    /**
     * Sends the same three entries as sign-in's nested device map, but at the top level of the
     * body.
     */
    public static HashMap createRegisterDeviceParams() {
        // get current language and device token
        String lang = AppPref.getSettingsLang();
        String deviceToken = AppPref.getDeviceToken();
        Map hashMap = new HashMap();
        hashMap.put(TOKEN, deviceToken);
        hashMap.put(PLATFORM, PLATFORM_ANDROID);
        hashMap.put(LANG, lang);
        // encrypt params
        return encryptParams(hashMap);
    }

    /**
     * enabled is stored as a Boolean object, while createParamsForMarkNotificationAsRead sends its
     * flag as the string "true".
     */
    public static HashMap createUpdateDeviceSettingsParams() {
        String lang = AppPref.getSettingsLang();
        boolean enablePush = AppPref.isEnablePushNotification();
        Map hashMap = new HashMap();
        hashMap.put(ENABLED, enablePush);
        hashMap.put(LANG, lang);
        return encryptParams(hashMap);
    }

    /**
     * The caller chooses the key, for example FULL_NAME, DOB or GENDER. Each call produces a body
     * with exactly one field.
     */
    public static HashMap createParamsForUpdateProfile(String key, String value) {
        Map map = new HashMap();
        map.put(key, value);
        return encryptParams(map);
    }

    public static HashMap createParamsForMarkNotificationAsRead() {
        Map map = new HashMap();
        map.put(READ, Boolean.toString(true));
        return encryptParams(map);
    }

    /**
     * coupon must be non-null, because trim() is called on it. Surrounding spaces are removed, so
     * " ABC " is sent as "ABC".
     */
    public static HashMap createParamsForApplyCode(String coupon) {
        Map map = new HashMap();
        map.put(CODE, coupon.trim());
        return encryptParams(map);
    }

    /**
     * code must be non-null for the same trim() reason. The coupon id is sent unchanged.
     */
    public static HashMap createParamsForRedeemCoupon(String couponId, String code) {
        Map map = new HashMap();
        map.put(CODE, code.trim());
        map.put(ID, couponId);
        return encryptParams(map);
    }

    /**
     * This overload sends only the coupon id, with no code entry.
     */
    public static HashMap createParamsForRedeemCoupon(String couponId) {
        Map map = new HashMap();
        map.put(ID, couponId);
        return encryptParams(map);
    }

    /**
     * The country code is removed from the number before sending. A fresh transaction id with the
     * MBC_AND_ prefix is generated on each call, so two calls never share one. The amount is
     * stored as an Integer.
     */
    public static HashMap createParamsForMobileRecharge(String number, String code, int totalAmount) {
        Map hashMap = new HashMap();
        // remove country code from phone number
        String phone = StringUtils.removeCountryCode(number);
        String transId = StringUtils.genTransIdWithPrefix("MBC_AND_");
        hashMap.put(IPAY_MOBILE_NO, phone);
        hashMap.put(IPAY_TELCO_CODE, code);
        hashMap.put(IPAY_TOPUP_AMOUNT, totalAmount);
        hashMap.put(IPAY_TRANS, transId);
        return encryptParams(hashMap);
    }

    /**
     * Uses its own MDT_AND_ prefix for the generated transaction id, so card purchases are told
     * apart from top-ups.
     */
    public static HashMap createParamsForBuyCard(String code) {
        Map hashMap = new HashMap();
        String transId = StringUtils.genTransIdWithPrefix("MDT_AND_");
        hashMap.put(IPAY_TRANS, transId);
        hashMap.put(IPAY_PRODUCT_CODE, code);
        return encryptParams(hashMap);
    }

    /**
     * is_send is sent as the string "true" or "false". The message key is left out entirely when
     * msg is null or empty.
     */
    public static HashMap createParamsForMakeTransfer(boolean isSent, String amount, String phone, String msg) {
        Map hashMap = new HashMap();
        hashMap.put(TRANSFER_TRANS, StringUtils.genTransIdWithPrefix("REQ_AND_"));
        hashMap.put(TRANSFER_AMOUNT, amount);
        hashMap.put(TRANSFER_IS_SEND, Boolean.toString(isSent));
        hashMap.put(TRANSFER_TO, phone);

        if (!TextUtils.isEmpty(msg)) { // not empty
            hashMap.put(TRANSFER_MESSAGE, msg);
        }

        return encryptParams(hashMap);
    }

    /**
     * For example, approved=true with amount "" gives {action: approve}. approved=false ignores
     * amount and gives {action: cancel}. In both cases a message is added only if msg is not
     * empty.
     */
    public static HashMap createParamsForUpdateTransfer(String amount, boolean approved, String msg) {
        Map hashMap = new HashMap();
        if (approved) { // approved
            if (!TextUtils.isEmpty(amount)) {
                hashMap.put(AMOUNT, amount);
            }
            hashMap.put(ACTION, APPROVE);
        } else {
            hashMap.put(ACTION, CANCEL);
        }

        if (!TextUtils.isEmpty(msg)) { // not empty
            hashMap.put(TRANSFER_MESSAGE, msg);
        }
        return encryptParams(hashMap);
    }

    /**
     * The amount is stored as an int, and the payment method is always the VNPay gateway value.
     */
    public static HashMap createParamsForMakeCreditRecharge(int amount) {
        Map hashMap = new HashMap();
        hashMap.put(AMOUNT, amount);
        hashMap.put(PAYMENT_METHOD, METHOD_VNPAY_GATEWAY);
        return encryptParams(hashMap);
    }

    /**
     * qrcode must be non-null because of trim(). confirmed and coupon_id are sent only when
     * forceApply is true, and coupon_id also needs data to be non-null. For example,
     * forceApply=false with a coupon gives just {qrcode}.
     */
    public static HashMap createParamsForSubmitQRCode(String qrcode, boolean forceApply, CouponData data) {
        Map map = new HashMap();
        map.put(QRCODE_DATA, qrcode.trim());
        if (forceApply) {
            map.put(QRCODE_CONFIRMED, true);
            if (data != null) {
                map.put(QRCODE_COUPON_ID, data.getId());
            }
        }
        return encryptParams(map);
    }

    /**
     * Returns the encoded string itself, not the data/lang map. dataDelivery, payment and
     * selectedItems are dereferenced, so they must be non-null. Each map entry maps a product to
     * its quantity. Line-item order follows HashMap iteration and is not fixed.
     */
    public static String createParamsForDeliveryCoupons(HashMap<ProductDeliveryData, Integer> selectedItems, MachineDeliveryData dataDelivery, PaymentMethod payment, int shipFee) {

        HashMap<String, Object> params = new HashMap<>();
        // create body params
        params.put(MACHINE_CODE, dataDelivery.getMachineCode());
        params.put(SHIPMENT_TOTAL, shipFee);
        // special_instructions is always sent as an empty string in this body.
        params.put(SPECIAL_INSTRUCTIONS, "");
        params.put(PAYMENT_METHOD, payment.getValue());

        // create line item params
        List<ItemDeliveryObject> productItems = new ArrayList<>();
        for (Map.Entry<ProductDeliveryData, Integer> entry : selectedItems.entrySet()) {
            // create product params
            ProductDeliveryData data = entry.getKey();
            int quantity = entry.getValue();

            ItemDeliveryObject productLineItem = new ItemDeliveryObject();
            productLineItem.product_code = data.getCode();
            productLineItem.quantity = quantity;
            productLineItem.price = data.getPrice();
            // The discount is never set per line; this builder sends no order-level promo_total or
            // coupon.
            productLineItem.promo_total = 0;

            productItems.add(productLineItem);
        }
        params.put(LINE_ITEMS, productItems);
        // encrypt reserve params
        return CryptoUtil.encodeClientData(params);
    }

    /**
     * addressInfo and selectedItems are dereferenced and must be non-null. method and
     * selectedCoupon may be null.
     */
    public static HashMap createParamsForDeliveryBooking(HashMap<ProductDeliveryData, Integer> selectedItems, String machineCode, Address addressInfo, PaymentMethod method, CouponData selectedCoupon, int shipFee, String tipsForDeliverer) {
        Map params = new HashMap();
        // create body params
        params.put(MACHINE_CODE, machineCode);
        params.put(SHIPMENT_TOTAL, shipFee);
        params.put(SPECIAL_INSTRUCTIONS, tipsForDeliverer);
        if (method != null) {
            params.put(PAYMENT_METHOD, method.getValue());
        } else {
            // A null method falls back to the Cash value in the body. The original method
            // argument, even if null, is still what checkApply receives further down.
            params.put(PAYMENT_METHOD, PaymentMethod.Cash.getValue());
        }

        // create line item params
        List<ItemDeliveryObject> productParams = new ArrayList<>();
        // get total
        float total = 0;
        // total is the undiscounted subtotal used for the coupon checks. For example, price 10000
        // × 2 plus 5000 × 1 gives 25000.
        for (Map.Entry<ProductDeliveryData, Integer> entry : selectedItems.entrySet()) {
            // create product params
            ProductDeliveryData data = entry.getKey();
            int quantity = entry.getValue();

            ItemDeliveryObject lineItemParams = new ItemDeliveryObject();
            lineItemParams.product_code = data.getCode();
            lineItemParams.quantity = quantity;
            lineItemParams.price = data.getPrice();
            lineItemParams.promo_total = 0;

            productParams.add(lineItemParams);
            // calculate total
            total += quantity * data.getPrice();
        }
        params.put(LINE_ITEMS, productParams);

        float promoTotal = 0;
        // check apply coupon
        if (selectedCoupon != null) {
            // check apply coupon
            int error = selectedCoupon.checkApply(machineCode, total, method);
            // Only a result of 0 applies the coupon. Any other value leaves promoTotal at 0 and
            // leaves coupon_id out, so the order is still sent without the discount.
            if (error == 0) {
                // check if coupon is [price promo] or [ship promo]
                if (selectedCoupon.isShipFee()) {
                    // A ship-fee coupon is evaluated against both the fee and the subtotal, while
                    // a price coupon is evaluated only against the subtotal.
                    promoTotal = selectedCoupon.getShipFeeDiscount(shipFee, total);
                } else {
                    promoTotal = selectedCoupon.getPriceDiscount(total);
                }
                params.put(COUPON_ID, selectedCoupon.getId());
            }
        }
        // promo_total is always present, as 0 when no coupon applies.
        params.put(PROMO_TOTAL, promoTotal);

        // create shipping address params
        String city = addressInfo.getLocality();
        String addressDetail = addressInfo.getFeatureName();

        DetailAddressObject shipmentCountry = new DetailAddressObject();
        shipmentCountry.long_name = addressInfo.getCountryName();
        shipmentCountry.short_name = addressInfo.getCountryName();

        DetailAddressObject shipmentProvince = new DetailAddressObject();
        shipmentProvince.long_name = city;
        shipmentProvince.short_name = city;

        // District and ward are sent as empty DetailAddressObject instances with no names set.
        DetailAddressObject shipmentDistrict = new DetailAddressObject();

        DetailAddressObject shipmentWard = new DetailAddressObject();

        DetailAddressObject shipmentStreet = new DetailAddressObject();
        shipmentStreet.long_name = addressInfo.getAddressLine(0);
        shipmentStreet.short_name = addressInfo.getAddressLine(0);

        DetailAddressObject shipmentNumber = new DetailAddressObject();
        shipmentNumber.long_name = addressDetail;
        shipmentNumber.short_name = addressDetail;

        ShipmentAddressObject shipmentAddressParams = new ShipmentAddressObject();
        shipmentAddressParams.full_address = addressInfo.getAddressLine(0);
        shipmentAddressParams.country = shipmentCountry;
        shipmentAddressParams.province = shipmentProvince;
        shipmentAddressParams.district = shipmentDistrict;
        shipmentAddressParams.ward = shipmentWard;
        shipmentAddressParams.street = shipmentStreet;
        shipmentAddressParams.street_number = shipmentNumber;

        // The nested address object and line items are encoded together with the rest of the body
        // by encryptParams.
        params.put(SHIPMENT_ADDRESS, shipmentAddressParams);
        return encryptParams(params);
    }

    /**
     * A single-entry body, returned in the same data/lang wrapper as the other builders.
     */
    public static HashMap createParamsForRequestPayment(String orderNumber) {
        Map hashMap = new HashMap();
        // The order number is sent under the key number.
        hashMap.put(NUMBER, orderNumber);
        // encrypt params
        return encryptParams(hashMap);
    }
}
