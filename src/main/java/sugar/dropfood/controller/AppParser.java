/*
 * Turns server responses into the app's data objects. parseResponse handles raw Volley results: it
 * builds a DataNetworkResponse with code, status, message and a data string, and decodes the
 * "response" field through CryptoUtil when that field is present. The other parse methods take
 * such a data string, or a JSONObject from it, and read a "data" array or object. They build model
 * objects field by field with org.json, or whole with Gson, and hand nested records to each other:
 * transactions and notifications call the credit-transfer, mobile and coupon parsers, and coupons
 * call parseProduct. Every method is static and shares only the key constants; most log failures
 * and return null or the entries gathered so far rather than throwing.
 */
package sugar.dropfood.controller;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.network.DataNetworkResponse;
import sugar.dropfood.controller.network.NetworkRequestParams;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.MobileBuyCardData;
import sugar.dropfood.data.MobileRechargeData;
import sugar.dropfood.data.NotificationData;
import sugar.dropfood.data.PaymentData;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.data.ProductData;
import sugar.dropfood.data.ResponseData;
import sugar.dropfood.data.ShipmentFeeData;
import sugar.dropfood.data.SimpleOrderData;
import sugar.dropfood.data.SupportData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.data.UserCoupon;
import sugar.dropfood.data.UserData;
import sugar.dropfood.util.CryptoUtil;
import sugar.dropfood.util.JsonUtils;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.TimeUtils;

public class AppParser {
    private static final String TAG = AppParser.class.getSimpleName();

    /**
     * Envelope keys read by parseResponse and the list parsers; STATUS is also read inside
     * transactions, credit transfers and user coupons.
     */
    public static final String RESPONSE = "response";
    /**
     * Read by parseTransactionInfoData as the mobile top-up result code.
     */
    protected static final String RESCODE = "resCode";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String DATA = "data";

    public static final String P_MACHINE = "machine";
    public static final String P_NAME = "product";
    public static final String P_COUPONS = "coupons";
    public static final String P_CREATE_AT = "created_at";
    public static final String P_FINAL_PRICE = "final_price";
    public static final String P_TOTAL_PRICE = "total_price";
    public static final String P_TOTAL_DISCOUNT = "total_discount";
    public static final String P_STATUS = "status";
    public static final String P_IMAGE = "image";
    public static final String TOTAL = "total";
    public static final String ORDER = "order";

    public static final String HAS_ACCOUNT = "has_account";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String FULL_NAME = "full_name";
    public static final String CHANGED_PASS = "changed_pass";
    /**
     * ROLES holds an array of objects; parseUserData collects each object's ROLE_NAME string into
     * the user's role list.
     */
    private static final String ROLES = "roles";
    private static final String ROLE_NAME = "name";
    /**
     * c_balance and balance_updated_at fill the user's credits; p_balance is the point balance,
     * read as a required long.
     */
    public static final String C_BALANCE = "c_balance";
    public static final String BALANCE_UPDATED_AT = "balance_updated_at";
    public static final String P_BALANCE = "p_balance";
    public static final String INVITATION_CODE = "invite_code";
    public static final String INVITATION_REF = "invite_ref";
    public static final String MACHINE_CODE = "machine_code";
    public static final String CARRIER = "carrier";
    public static final String PIN_CODE = "pin_code";
    /**
     * Used by both mobile parsers: the recharge record stores it as transCode, the card record as
     * trans.
     */
    protected static final String TRANS = "trans";
    public static final String RECHARGE = "recharge";
    public static final String USER = "user";
    public static final String LANG = "lang";
    public static final String PAGE = "page";
    public static final String NUMBER = "number";
    protected static final String PRODUCTS = "products";
    protected static final String COMBOS = "combos";
    protected static final String PRODUCT_IMAGE = "product_image";
    protected static final String PRODUCT_NAME = "product_name";
    protected static final String NAME = "name";
    protected static final String PRODUCT_CODE = "product_code";
    protected static final String PRODUCT_TYPE = "product_type";
    protected static final String ID = "id";
    public static final String COUPON = "coupon";
    protected static final String COUPON_TITLE = "coupon_title";
    protected static final String CODE = "code";
    protected static final String COUPON_TYPE = "coupon_type";
    protected static final String DESCRIPTION = "description";
    protected static final String VALID_FROM = "valid_from";
    protected static final String VALID_UNTIL = "valid_until";
    public static final String ENABLED = "enabled";
    protected static final String VALUE = "value";
    protected static final String REDEEMED = "redeemed";
    protected static final String VALID = "valid";
    protected static final String IMAGE = "image";
    protected static final String LIMIT = "limit";
    protected static final String USED_COUNT = "used_count";
    protected static final String PRIORITY = "priority";
    /**
     * Boolean coupon flags, both read with false as the fallback in parseCoupon.
     */
    protected static final String IS_CASH_BACK = "is_cashback";
    protected static final String IS_FOR_SHIPFEE = "only_for_shipping_fee";
    protected static final String MACHINES = "machines";
    public static final String MACHINE = "machine";
    protected static final String PRODUCT_STOCK = "stock";
    protected static final String QUANTITY = "quantity";
    protected static final String INFO = "info";
    protected static final String AMOUNT = "amount";
    protected static final String MAX_PROMOTION_AMOUNT = "max_promotion_amount";
    /**
     * The minimum purchase for a coupon is read from the for_purchase_than key and stored with
     * setMinPrice.
     */
    protected static final String MIN_PROMOTION_PRICE = "for_purchase_than";
    protected static final String FINAL_PRICE = "final_price";
    protected static final String ORIGINAL_PRICE = "original_price";
    protected static final String PRICE = "price";
    protected static final String DEPLOY_ADDRESS = "deploy_address";
    protected static final String LATITUDE = "lat";
    protected static final String LONGITUDE = "lng";
    protected static final String MOBILE_TYPE = "mobile_type";
    protected static final String MOBILE_NUMBER = "mobile_no";
    protected static final String TOPUP_AMOUNT = "topup_amount";
    protected static final String TEL_CO_CODE = "telco_code";
    protected static final String RESOURCE_ID = "resource_id";
    protected static final String NOTIFICATION_TYPE = "notification_type";
    protected static final String CREATE_AT = "created_at";
    protected static final String READ = "read";
    protected static final String TITLE = "title";
    protected static final String REDEEM_TYPE = "redeem_type";
    protected static final String USER_COUPON_ID = "user_coupon_id";
    protected static final String TRANSACTION_TYPE = "transtype";
    /**
     * Transaction id key, read as a required string by both parseTransactionData and the
     * credit-transfer parser.
     */
    protected static final String TRANSID = "transid";
    protected static final String IS_SEND = "is_send";
    protected static final String FROM = "from";
    protected static final String TO = "to";
    protected static final String FROM_NAME = "from_name";
    protected static final String TO_NAME = "to_name";
    protected static final String TOTAL_DISCOUNT = "total_discount";
    protected static final String TOTAL_CASHBACK = "total_cashback";
    protected static final String ICON = "icon";
    protected static final String STATE = "state";
    protected static final String IMAGES = "images";
    protected static final String TOTAL_PRICE = "total_price";
    protected static final String PROMOTION_PAYMENT_METHOD = "promotion_for_payment_methods";
    protected static final String APPLY_TYPE = "apply_type";
    protected static final String GROUP = "group";
    public static final String PAYMENT = "payment";
    public static final String PAY_URL = "pay_url";
    protected static final String COMBO_PRODUCT = "combo_products";
    protected static final String CARD_AMOUNT = "card_amount";
    /**
     * These keys share their strings with QUANTITY and P_NAME, so both constants in each pair
     * resolve to the same JSON field.
     */
    public static final String DELIVERY_QUANTITY = "quantity";
    public static final String DELIVERY_PRODUCT  = "product";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String GENDER = "gender";
    private static final String DOB = "dob";
    private static final String AVATAR = "avatar";

    /**
     * Read in parseTransactionData and passed to PaymentMethod.parse; a record without it fails as
     * a whole.
     */
    public static final String PAYMENT_METHOD = "payment_method";
    public static final String NEW = "new";


    /**
     * Decrypts the whole parameter map with NetworkRequestParams.decryptParams and picks one key
     * from the result. Any exception thrown while decrypting or casting the value to String is
     * logged and gives null, so callers must check for null.
     */
    public static String getParameter(HashMap<String, String> params, String key) {
        String value = null;
        try {
            value = (String) NetworkRequestParams.decryptParams(params).get(key);
        } catch (Exception ex) {
            LogUtils.e(TAG, "Get parameter [" + key + "] cause exception: " + ex.getMessage());
        }
        return value;
    }

    /**
     * A missing status key (JSONException) and an empty status string both collapse to
     * BaseEvent.FAILURE, so callers get FAILURE instead of null or empty text.
     */
    public static String parseResponseStatus(JSONObject json) {
        String status = null;
        try {
            status = json.getString(STATUS);
        } catch (JSONException ex) {
            LogUtils.d(TAG, "Parse response[status] cause exception: " + ex.getMessage());
        }
        return TextUtils.isEmpty(status) ? BaseEvent.FAILURE : status;
    }

    /**
     * The message field may be an array of strings or a single value. An array has its non-empty
     * entries joined with newlines, e.g. ["Bad phone", "", "Expired"] gives "Bad phone\nExpired".
     * An array with no non-empty entries, or a missing key, leaves the result null. A
     * JSONException partway through returns whatever was joined before it.
     */
    public static String parseResponseMessage(JSONObject json) {
        String msg = null;
        try {
            if (json.has(MESSAGE)) {
                // optJSONArray returns null when the value is not an array, which sends plain
                // string messages to the else branch.
                JSONArray errors = json.optJSONArray(MESSAGE);
                if (errors != null) {
                    for (int i = 0; i < errors.length(); i++) {
                        String error = errors.getString(i);
                        if (!TextUtils.isEmpty(error)) {
                            if (msg == null) {
                                msg = error;
                            } else {
                                msg += "\n" + error;
                            }
                        }
                    }
                } else {
                    msg = json.getString(MESSAGE);
                }
            }
        } catch (JSONException ex) {
            LogUtils.d(TAG, "Parse response[message] cause exception: " + ex.getMessage());
        }

        return msg;
    }

    /**
     * Builds a DataNetworkResponse either from a Volley error or from a successful body. code is
     * stored as given on both paths. When no JSON object can be obtained, status is forced to
     * FAILURE and neither message nor data is set. A response object is returned in every case.
     */
    public static DataNetworkResponse parseResponse(int code, String body, VolleyError error) {
        JSONObject json = null;
        // A non-null error decides the path: the error's bytes are parsed for JSON and body is
        // not.
        if (error != null) {
            // An error without a response payload leaves json null, so the result becomes a
            // FAILURE with only the code set.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String data = null;
                try {
                    // The error bytes are decoded as UTF-8; the checked encoding exception is
                    // caught together with JSON errors.
                    data = new String(error.networkResponse.data, "UTF-8");
                    if (!TextUtils.isEmpty(data)) {
                        LogUtils.d(TAG, "ERROR[body] " + data);
                        json = new JSONObject(data);
                    }
                } catch (UnsupportedEncodingException | JSONException ex) {
                    LogUtils.e(TAG, "Parse error cause exception: " + ex.getMessage());
                }
            }
        } else {
            try {
                // A body that is not a valid JSON object throws JSONException, which leaves json
                // null.
                json = new JSONObject(body);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "Parse response[1] cause exception: " + ex.getMessage());
            }
        }

        DataNetworkResponse response = new DataNetworkResponse();
        response.setCode(code);
        if (json != null) {
            response.setStatus(parseResponseStatus(json));
            response.setMessage(parseResponseMessage(json));

            String data = null;
            try {
                // When the envelope carries a response field, its string goes through
                // CryptoUtil.decodeServerData, and the decoded text becomes the data that the list
                // and record parsers later read.
                if (json.has(RESPONSE)) {
                    data = CryptoUtil.decodeServerData(json.getString(RESPONSE));
                    response.setData(data);
                } else {
                    response.setData(body);
                }
            } catch (JSONException ex) {
                LogUtils.e(TAG, "Parse response[response] cause exception: " + ex.getMessage());

                response.setData(body);
            }
        } else {
            response.setStatus(BaseEvent.FAILURE);
        }

        return response;
    }

    /**
     * Maps a profile object to UserData. Most string fields go through JsonUtils.stringValue.
     * p_balance (getLong), each role name (getString) and gender (get) are read strictly, so a
     * missing one makes the method return null instead of a partly filled user.
     */
    public static UserData parseUserData(JSONObject json) {
        UserData user = null;

        try {
            // user
            user = new UserData();
            user.setUsername(JsonUtils.stringValue(json, PHONE));
            user.setFullname(JsonUtils.stringValue(json, FULL_NAME));
            user.setBirthday(TimeUtils.formatBirthday(JsonUtils.stringValue(json, DOB)));
            // Only email is given an explicit empty-string fallback; the other string fields use
            // the two-argument stringValue form.
            user.setEmail(JsonUtils.stringValue(json, EMAIL, ""));
            user.setAvatar(JsonUtils.stringValue(json, AVATAR));
            user.setCredits(JsonUtils.floatValue(json, C_BALANCE, 0f));
            user.setCreditsUpdatedAt(JsonUtils.stringValue(json, BALANCE_UPDATED_AT));
            user.setPoint(json.getLong(P_BALANCE));
            user.setInviteCode(JsonUtils.stringValue(json, INVITATION_CODE));
            user.setInviteRef(JsonUtils.stringValue(json, INVITATION_REF));
            // roles
            ArrayList<String> roleNames = new ArrayList<String>();
            JSONArray jArray = json.optJSONArray(ROLES);
            JSONObject jRole;
            // A missing or non-array roles value gives an empty role list, not null. A role entry
            // that isn't an object fails the whole user.
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    jRole = jArray.getJSONObject(i);
                    roleNames.add(jRole.getString(ROLE_NAME));
                }
            }
            user.setRoles(roleNames);
            // gender
            user.setGender("male".equals(json.get(GENDER)) ? "male" : "female");

            LogUtils.d(TAG, "user " + user);
        } catch (JSONException e) {
            LogUtils.e(TAG, "Parse user cause exception: " + e.getMessage());
            user = null;
        }
        return user;
    }

    /**
     * Reads the data array of a transaction page and keeps each entry that parseTransactionData
     * accepts; entries it rejects are dropped without logging. An empty response returns an empty
     * list. A parse error or a non-object element stops the loop and returns the entries gathered
     * so far, so the result is never null.
     */
    public static List<TransactionData> parseTransactionList(String strResponse) {
        List<TransactionData> transactionList = new ArrayList<>();

        LogUtils.d(TAG, "Response[TransactionList] -> " + strResponse);
        try {
            JSONArray data;
            if (!TextUtils.isEmpty(strResponse)) {
                JSONObject responseJson = new JSONObject(strResponse);

                data = responseJson.optJSONArray(DATA);
                if (data != null) {
                    for (int i=0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        TransactionData transaction = parseTransactionData(object);
                        if (transaction != null) {
                            transactionList.add(transaction);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            LogUtils.d(TAG, "Parse transaction list cause exception: " + ex.getMessage());
        }
        return transactionList;
    }

    /**
     * String overload: text that is not a JSON object gives null, as does a null result from the
     * JSONObject overload.
     */
    public static TransactionData parseTransactionData(String data) {
        TransactionData transaction = null;

        try {
            transaction = parseTransactionData(new JSONObject(data));
        } catch (Exception ex) {
        }

        return transaction;
    }

    /**
     * Builds a TransactionData from one record. The common fields are read first with getString,
     * so a record missing user_coupon_id, created_at, transtype, status, product_code, transid or
     * payment_method returns null. After that, transtype picks which nested info block, if any, is
     * parsed.
     */
    public static TransactionData parseTransactionData(JSONObject object) {
        TransactionData transaction;

        try {
            // The unmodified record text is wrapped in a ResponseData and attached only at the
            // end, after every step has succeeded.
            ResponseData responseData = new ResponseData();
            responseData.setResponse(object.toString());

            transaction = new TransactionData();
            // Price and final price are both read from final_price; only totalPrice comes from
            // total_price. A delivery order may later replace the zero values from its own total.
            transaction.setPrice(JsonUtils.floatValue(object, FINAL_PRICE, 0f));
            transaction.setTotalPrice(JsonUtils.floatValue(object, TOTAL_PRICE, 0f));

            transaction.setUserCouponId(object.getString(USER_COUPON_ID));
            transaction.setTime(object.getString(CREATE_AT));
            transaction.setType(object.getString(TRANSACTION_TYPE));
            transaction.setStatus(object.getString(STATUS));
            transaction.setProductCode(object.getString(PRODUCT_CODE));
            transaction.setTransId(object.getString(TRANSID));
            transaction.setTotalDiscount(JsonUtils.floatValue(object, TOTAL_DISCOUNT, 0f));
            transaction.setTotalCashBack(JsonUtils.floatValue(object, TOTAL_CASHBACK, 0f));
            transaction.setFinalPrice(JsonUtils.floatValue(object, FINAL_PRICE, 0f));
            // isNull is true for both a missing image and a JSON null, and both store Java null.
            transaction.setUrlImage(!object.isNull(IMAGE) ? object.getString(IMAGE) : null);
            transaction.setPaymentMethod(PaymentMethod.parse(object.getString(PAYMENT_METHOD)));
            // The payment block is turned into a string and decoded with Gson. It is kept only
            // when PaymentData.isValid accepts it; otherwise the payment stays unset. A Gson parse
            // failure here fails the whole transaction.
            if (!object.isNull(PAYMENT)) {
                Gson gson = new Gson();
                PaymentData payment = gson.fromJson(object.getString(PAYMENT), PaymentData.class);
                if (payment != null && payment.isValid()) {
                    transaction.setPayment(payment);
                }
            }


            // Types not listed below keep only the common fields. A topup gets a fixed display
            // name, and order and topup_mobile take product_name.
            if (transaction.getType().equals("topup")) {
                transaction.setName("Dropfoods Machine");
            } else if (transaction.getType().equals("order")) {
                transaction.setName(object.getString(PRODUCT_NAME));
            } else if (transaction.getType().equals("request_credits")) {
                // request_credits, refundcredit and send_credits all parse info as a credit
                // transfer tagged with the transaction type, and the transaction's non-empty
                // status replaces the status inside info. If info is incomplete, the transfer is
                // stored as null. If info is missing altogether, getJSONObject throws and the
                // whole transaction becomes null.
                CreditTransferData data = AppParser.parseTransactionCreditDataForUpdate(object.getJSONObject(INFO), transaction.getType());
                if (data != null) {
                    if (!TextUtils.isEmpty(transaction.getStatus())) {
                        data.setStatus(transaction.getStatus());
                    }
                }
                transaction.setCreditTransferData(data);
            } else if (transaction.getType().equals("topup_mobile")) {
                transaction.setName(object.getString(PRODUCT_NAME));
                // An incomplete info block stores null mobile recharge data without failing the
                // transaction; a missing info key fails it.
                transaction.setMobileRechargeData(AppParser.parseTransactionInfoData(object.getJSONObject(INFO)));
            } else if (transaction.getType().equals("refundcredit")) {
                CreditTransferData data = AppParser.parseTransactionCreditDataForUpdate(object.getJSONObject(INFO), transaction.getType());
                if (data != null) {
                    if (!TextUtils.isEmpty(transaction.getStatus())) {
                        data.setStatus(transaction.getStatus());
                    }
                }
                transaction.setCreditTransferData(data);
            } else if (transaction.getType().equals("buycard_mobile")) {
                // product_name is passed to the card parser as the carrier, because the card block
                // itself doesn't carry it.
                transaction.setMobileBuyCardData(AppParser.parseTransactionBuyCard(object.getJSONObject(INFO), object.getString(PRODUCT_NAME)));
            } else if (transaction.getType().equals("send_credits")) {
                CreditTransferData data = AppParser.parseTransactionCreditDataForUpdate(object.getJSONObject(INFO),transaction.getType());
                if (data != null) {
                    if (!TextUtils.isEmpty(transaction.getStatus())) {
                        data.setStatus(transaction.getStatus());
                    }
                }
                transaction.setCreditTransferData(data);
            } else if (transaction.getType().equals("delivery::deliveryorder")) {
                // Delivery orders read the machine code and the order state and number from info.
                // Failures are caught locally, so the transaction survives with the common fields
                // plus whatever was assigned before the failure.
                JSONObject dataObj = null;
                try {
                    dataObj = object.getJSONObject(INFO);
                    if (dataObj != null) {
                        // getJSONObject throws for a missing machine, which skips the order fields
                        // as well; a missing order still keeps the machine code already read.
                        JSONObject machine = dataObj.getJSONObject(MACHINE);
                        if (machine != null)
                            transaction.machineCode = machine.getString(CODE);

                        JSONObject order = dataObj.getJSONObject(ORDER);
                        if (order != null) {
                            transaction.deliveryStatus = order.getString(STATE);
                            transaction.orderNumber = order.getString(NUMBER);

                            // order.total fills totalPrice and finalPrice only while each is still
                            // 0. For example, total_price 0, final_price 45000 and total 50000
                            // give totalPrice 50000 and keep finalPrice 45000. A total of 0
                            // changes nothing.
                            float total = JsonUtils.floatValue(order, TOTAL, 0f);
                            if (total > 0f) {
                                if (transaction.getTotalPrice() == 0f)
                                    transaction.setTotalPrice(total);
                                if (transaction.getFinalPrice() == 0f)
                                    transaction.setFinalPrice(total);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            transaction.setResponseData(responseData);
        } catch(Exception ex) {
            LogUtils.d(TAG, "Transaction -> Error " + ex.getMessage());
            transaction = null;
        }
        return transaction;
    }

    /**
     * String overload: expects an envelope holding a data object, and returns null on any parse
     * failure.
     */
    public static CreditTransferData parseTransactionCreditDataForUpdate(String data, String type) {
        CreditTransferData transferData = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonObject = jsonObject.getJSONObject(DATA);

            transferData = AppParser.parseTransactionCreditDataForUpdate(jsonObject, type);
        } catch (Exception ex) {
        }

        return transferData;
    }

    /**
     * Every field except amount and is_send is required; a missing one is logged and the method
     * returns null. A non-empty type argument wins. A null or empty type is derived from the
     * direction flag, e.g. is_send true gives send_credits, and false (the fallback) gives
     * request_credits.
     */
    public static CreditTransferData parseTransactionCreditDataForUpdate(JSONObject object, String type) {
        CreditTransferData creditTransferData;

        try {
            creditTransferData = new CreditTransferData();
            creditTransferData.setId(object.getInt(ID));
            creditTransferData.setAmount(JsonUtils.floatValue(object, AMOUNT, 0f));
            creditTransferData.setMessage(object.getString(MESSAGE));
            creditTransferData.setSend(JsonUtils.boolValue(object, IS_SEND, false));
            creditTransferData.setStatus(object.getString(STATUS));
            creditTransferData.setSenderName(object.getString(FROM_NAME));
            creditTransferData.setReceiverName(object.getString(TO_NAME));
            creditTransferData.setSenderNumber(object.getString(FROM));
            creditTransferData.setReceiverNumber(object.getString(TO));
            creditTransferData.setTransId(object.getString(TRANSID));
            creditTransferData.setCreatedAt(object.getString(CREATE_AT));
            if (!TextUtils.isEmpty(type)) {
                creditTransferData.setType(type);
            } else {
                if (creditTransferData.isSend()) {
                    creditTransferData.setType("send_credits");
                } else {
                    creditTransferData.setType("request_credits");
                }
            }
        } catch (JSONException ex) {
            LogUtils.d(TAG, "Transaction Credit (" + type + ") -> Error " + ex.getMessage());
            creditTransferData = null;
        }
        return creditTransferData;
    }

    /**
     * Mobile top-up details, where every field is required and any missing key gives null. The
     * amount is kept as the string read from topup_amount, not as a number.
     */
    public static MobileRechargeData parseTransactionInfoData(JSONObject object) {
        MobileRechargeData mobileRechargeData;

        try {
            mobileRechargeData = new MobileRechargeData();
            mobileRechargeData.setId(object.getInt(ID));
            mobileRechargeData.setDescription(object.getString(DESCRIPTION));
            mobileRechargeData.setMobileNumber(object.getString(MOBILE_NUMBER));
            mobileRechargeData.setMobileType(object.getString(MOBILE_TYPE));
            mobileRechargeData.setResCode(object.getString(RESCODE));
            mobileRechargeData.setTelCo(object.getString(TEL_CO_CODE));
            mobileRechargeData.setTopupAmount(object.getString(TOPUP_AMOUNT));
            mobileRechargeData.setTransCode(object.getString(TRANS));

        } catch (JSONException ex) {
            LogUtils.d(TAG, "Transaction Mobile (Recharge) -> Error " + ex.getMessage());
            mobileRechargeData = null;
        }

        return mobileRechargeData;
    }

    /**
     * The carrier comes from the caller, not from the card block. card_amount falls back to 0f;
     * every other field is required, and a missing one gives null.
     */
    public static MobileBuyCardData parseTransactionBuyCard(JSONObject object, String productName) {
        MobileBuyCardData buyCardData;

        try {
            buyCardData = new MobileBuyCardData();
            buyCardData.setId(object.getInt(ID));
            buyCardData.setCarrier(productName);
            buyCardData.setProductCode(object.getString(PRODUCT_CODE));
            buyCardData.setDescription(object.getString(DESCRIPTION));
            buyCardData.setCardAmount(JsonUtils.floatValue(object, CARD_AMOUNT, 0f));
            buyCardData.setPinCode(object.getString(PIN_CODE));
            buyCardData.setTrans(object.getString(TRANS));

        } catch (JSONException ex) {
            LogUtils.d(TAG, "Transaction Mobile (Card) -> Error " + ex.getMessage());
            buyCardData = null;
        }

        return buyCardData;
    }

    /**
     * Keeps the non-null notifications from the data array. A string that fails JSON parsing, or a
     * non-object element, stops the loop and returns the entries gathered so far.
     */
    public static List<NotificationData> parseNotificationList(String strResponse) {
        List<NotificationData> list = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(strResponse);

            JSONArray data = json.optJSONArray(DATA);
            if (data != null) {
                for (int i=0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    NotificationData notification = parseNotification(object);
                    if (notification != null) {
                        list.add(notification);
                    }
                }
            }
        } catch(JSONException ex) {
            LogUtils.d(TAG, "NotificationList Exception -> " + ex.getMessage());
        }
        LogUtils.d(TAG, "NotificationList Size -> " + list.size());
        return list;
    }

    /**
     * Unlike the other record parsers, a JSONException does not null the result. The notification
     * comes back with the fields set before the failing key, e.g. a record without icon keeps
     * message, id, read, time, type and resource id, but no nested data.
     */
    public static NotificationData parseNotification(JSONObject object) {
        NotificationData notification = null;
        try {
            notification = new NotificationData();
            notification.setMessage(object.getString(MESSAGE));
            notification.setId(object.getInt(ID));
            notification.setRead(JsonUtils.boolValue(object, READ, false));
            notification.setCreatedAt(object.getString(CREATE_AT));
            notification.setType(object.getString(NOTIFICATION_TYPE));
            // resource_id is optional and becomes 0 when absent, because optInt is used.
            notification.setResourceId(object.optInt(RESOURCE_ID));
            notification.setIcon(object.getString(ICON));

            // Nested data is parsed according to notification_type. A missing or non-object data
            // field, or an unlisted type, leaves every nested field unset.
            JSONObject jData = object.optJSONObject(DATA);
            if (jData != null) {
                String type = notification.getType();
                // A credit-transfer notification whose icon is refund is typed refundcredit; other
                // icons keep transfercredit. Either way the type is non-empty, so the transfer
                // parser uses it as given and does not derive a type from is_send.
                if ("transfercredit".equals(type)) {
                    type = "refund".equals(notification.getIcon()) ? "refundcredit" : type;
                    CreditTransferData transferData = AppParser.parseTransactionCreditDataForUpdate(jData, type);
                    notification.setTransferData(transferData);
                } else if ("recharge".equals(type) ||
                            "phone_top_up".equals(type) ||
                            "order".equals(type) ||
                            "topup_mobile".equals(type) ||
                            "buycard_mobile".equals(type)) {
                    // These five types share the transaction layout, so the full transaction
                    // parser is reused; it may return null, which is stored as is.
                    TransactionData transactionData = AppParser.parseTransactionData(jData);
                    notification.setTransactionData(transactionData);
                } else if ("deliveryorder".equals(type)) {
                    // Gson throws unchecked exceptions that the outer JSONException catch would
                    // not handle, so this inner catch keeps a bad delivery payload from escaping
                    // the method.
                    try {
                        notification.setDeliveryData(new Gson().fromJson(jData.toString(), DeliveryOrderData.class));
                    } catch (Exception ex) {
                        LogUtils.i(TAG, "Notification [" + type + "] exception...\n" + ex.toString());
                    }
                } else if ("coupon".equals(type)) {
                    // parseCoupon is used directly, so a coupon notification must carry a bare
                    // coupon object, not a user-coupon wrapper.
                    notification.setCouponData(AppParser.parseCoupon(jData));
                }
            }
        } catch(JSONException ex) {
            LogUtils.d(TAG, "Notification Exception -> " + ex.getMessage());
        }

        return notification;
    }

    /**
     * Each element goes through parseCommonCoupon, so both bare coupons and user-coupon records
     * are accepted, and elements it rejects are skipped. A non-object element stops the loop and
     * returns the coupons gathered so far.
     */
    public static List<CouponData> parsePromotionList(String strResponse) {
        List<CouponData> couponList = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(strResponse);

            JSONArray data = json.optJSONArray(DATA);
            if (data != null) {
                for (int i=0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    CouponData coupon = parseCommonCoupon(object);
                    if (coupon != null) {
                        couponList.add(coupon);
                    }
                }
            }
        } catch(JSONException ex) {
            LogUtils.d(TAG, "PromotionList Exception -> " + ex.getMessage());
        }
        LogUtils.d(TAG, "PromotionList Size -> " + couponList.size());
        return couponList;
    }

    /**
     * Accepts three shapes. An element with a data object is unwrapped first. A record holding a
     * nested coupon is treated as a user coupon with its own usage fields; otherwise the record is
     * parsed as a bare coupon.
     */
    public static CouponData parseCommonCoupon(JSONObject object) {
        CouponData coupon;
        try {
            JSONObject data = object;
            if (object.has(DATA)) {
                data = object.getJSONObject(DATA);
            }
            // In the user-coupon shape, id, priority, limit, used_count, status, valid_from and
            // valid_until are all required. If any is missing, the whole coupon is dropped even
            // though the inner coupon parsed.
            if (data.has(COUPON)) {
                coupon = parseCoupon(data.getJSONObject(COUPON));
                if (coupon != null) {
                    UserCoupon userCoupon = new UserCoupon();
                    userCoupon.setId(data.getString(ID));
                    userCoupon.setPriority(data.getInt(PRIORITY));
                    userCoupon.setLimit(data.getInt(LIMIT));
                    userCoupon.setUsedCount(data.getInt(USED_COUNT));
                    userCoupon.setStatus(data.getString(STATUS));
                    userCoupon.setValidFrom(data.getString(VALID_FROM));
                    userCoupon.setValidTo(data.getString(VALID_UNTIL));
                    // The raw user-coupon JSON is kept on the UserCoupon next to the parsed
                    // fields.
                    userCoupon.setJsonStr(data.toString());
                    coupon.setUserCoupon(userCoupon);
                }
            } else {
                coupon = parseCoupon(data);
            }
        } catch(JSONException ex) {
            LogUtils.d(TAG, "Coupon [Common] Exception -> " + ex.getMessage());
            coupon = null;
        }
        return coupon;
    }

    /**
     * Same steps as parsePromotionList, differing only in the log text.
     */
    public static List<CouponData> parseCouponList(String strResponse) {
        List<CouponData> couponList = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(strResponse);

            JSONArray data = json.optJSONArray(DATA);
            if (data != null) {
                for (int i=0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    CouponData coupon = parseCommonCoupon(object);
                    if (coupon != null) {
                        couponList.add(coupon);
                    }
                }
            }
        } catch(JSONException ex) {
            LogUtils.d(TAG, "CouponList Exception -> " + ex.getMessage());
        }
        LogUtils.d(TAG, "CouponList Size -> " + couponList.size());
        return couponList;
    }

    /**
     * Elements are parsed as bare coupons with parseCoupon. The try inside the loop lets an
     * element that isn't an object be skipped while later elements are still read, unlike the
     * other list parsers, which stop at the first bad element.
     */
    public static List<CouponData> parseNewestPromotions(String data) {
        List<CouponData> list = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(data);

            JSONArray array = json.optJSONArray(DATA);
            if (array != null) {
                for (int i=0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        CouponData coupon  = parseCoupon(object);
                        if (coupon != null) {
                            list.add(coupon);
                        }
                    } catch(JSONException ex) {
                        LogUtils.d(TAG, "NewestPromotions [Coupon] Exception -> " + ex.getMessage());
                    }
                }
            }
        } catch(Exception ex) {
            LogUtils.d(TAG, "NewestPromotions Exception -> " + ex.getMessage());
        }
        return list;
    }

    /**
     * Required keys, read with getString or getInt: id, description, valid_from, valid_until,
     * coupon_title, redeem_type, coupon_type and apply_type; a missing one gives null. code falls
     * back to an empty string, image is set only when the key exists, and numeric and boolean
     * fields fall back to 0f, 0 or false.
     */
    public static CouponData parseCoupon(JSONObject object) {
        CouponData coupon;

        try {
            coupon = new CouponData();

            coupon.setId(object.getString(ID));
            coupon.setCode(object.optString(CODE, ""));
            coupon.setDescription(object.getString(DESCRIPTION));
            coupon.setValidForm(object.getString(VALID_FROM));
            coupon.setValidTo(object.getString(VALID_UNTIL));
            coupon.setTitle(object.getString(COUPON_TITLE));
            coupon.setRedeemType(object.getString(REDEEM_TYPE));
            coupon.setValue(JsonUtils.floatValue(object, VALUE, 0f));
            coupon.setCouponType(object.getString(COUPON_TYPE));
            coupon.setRedeemed(JsonUtils.boolValue(object, REDEEMED, false));
            coupon.setRead(JsonUtils.boolValue(object, READ, false));
            coupon.setValid(JsonUtils.boolValue(object, VALID, false));
            if (object.has(IMAGE))
                coupon.setImage(object.getString(IMAGE));
            coupon.setCashBack(JsonUtils.boolValue(object, IS_CASH_BACK, false));
            coupon.setShipFee(JsonUtils.boolValue(object, IS_FOR_SHIPFEE, false));
            coupon.setApplyType(object.getInt(APPLY_TYPE));
            coupon.setMaxAmount(JsonUtils.floatValue(object, MAX_PROMOTION_AMOUNT, 0f));
            coupon.setMinPrice(JsonUtils.floatValue(object, MIN_PROMOTION_PRICE, 0f));
            // payment methods
            coupon.setPaymentMethod(JsonUtils.intValue(object, PROMOTION_PAYMENT_METHOD, 0));

            // machine
            JSONArray jArray = object.optJSONArray(MACHINES);
            JSONObject jMachine;
            ArrayList<String> machines = new ArrayList<>();
            // A machine entry may give its code under machine_code or code, and machine_code wins
            // when both exist. Entries with neither are skipped, and an entry that isn't an object
            // is logged and skipped without failing the coupon.
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        jMachine = jArray.getJSONObject(i);
                        if (jMachine.has(MACHINE_CODE))
                            machines.add(jMachine.getString(MACHINE_CODE));
                        else if (jMachine.has(CODE))
                            machines.add(jMachine.getString(CODE));
                    } catch(JSONException ex) {
                        LogUtils.d(TAG, "Coupon [Machines List] Exception -> " + ex.getMessage());
                    }
                }
            }
            coupon.setMachines(machines);

            // products
            JSONObject jProduct;
            JSONArray product_list = object.optJSONArray(PRODUCTS);
            ArrayList<ProductData> products = new ArrayList<>();
            // Each product is priced against this coupon through updatePriceFor before it is
            // stored; this runs after the coupon's value, limits and flags above are set. Products
            // that parseProduct rejects, or elements that aren't objects, are skipped.
            if (product_list != null) {
                for (int i = 0; i < product_list.length(); i++) {
                    try {
                        jProduct = product_list.getJSONObject(i);
                        ProductData product = parseProduct(jProduct);
                        if (product != null) {
                            product.updatePriceFor(coupon);
                            products.add(product);
                        }
                    } catch(JSONException ex) {
                        LogUtils.d(TAG, "Coupon [Product List] Exception -> " + ex.getMessage());
                    }
                }
            }
            coupon.setProducts(products);
        } catch(JSONException ex) {
            LogUtils.d(TAG, "Coupon Exception -> " + ex.getMessage() + "\n" + object);
            coupon = null;
        }

        return coupon;
    }

    /**
     * For code, name and image, the product-prefixed key is read when present and the plain key
     * otherwise, so one parser handles both layouts. If neither key exists, getString throws and
     * the product is null.
     */
    public static ProductData parseProduct(JSONObject object) {
        ProductData product;
        try {
            product = new ProductData();
            if (object.has(PRODUCT_CODE)) {
                product.setCode(object.getString(PRODUCT_CODE));
            } else {
                product.setCode(object.getString(CODE));
            }
            if (object.has(PRODUCT_NAME)) {
                product.setName(object.getString(PRODUCT_NAME));
            } else {
                product.setName(object.getString(NAME));
            }
            if (object.has(PRODUCT_IMAGE)) {
                product.setImage(object.getString(PRODUCT_IMAGE));
            } else {
                product.setImage(object.getString(IMAGE));
            }
            // A missing product_type and a JSON null product_type both become an empty string.
            if (object.has(PRODUCT_TYPE) && !object.isNull(PRODUCT_TYPE)) {
                product.setType(object.getString(PRODUCT_TYPE));
            } else {
                product.setType("");
            }
            // Stock is resolved in two steps. quantity is applied only while the new product
            // reports stock 0 or below; then stock is read with the current value as its fallback.
            // E.g. {quantity 3, stock 5} ends at 5, and {quantity 3} alone keeps 3.
            if (object.has(QUANTITY) && product.getStock() <= 0) {
                product.setStock(JsonUtils.intValue(object, QUANTITY, 0));
            }
            // A product counts as a combo when combo_products exists and is not null; the combo
            // contents are not parsed here.
            if (object.has(COMBO_PRODUCT) && !object.isNull(COMBO_PRODUCT)) {
                product.setCombo(true);
            } else {
                product.setCombo(false);
            }
            product.setOriginalPrice(JsonUtils.floatValue(object, ORIGINAL_PRICE, 0));
            product.setPrice(JsonUtils.floatValue(object, PRICE, 0));

            product.setStock(JsonUtils.intValue(object, PRODUCT_STOCK , product.getStock()));
        } catch (Exception ex) {
            product = null;
            LogUtils.d(TAG, "Product Exception -> " + ex.getMessage() + "\n" + object);
        }
        return product;
    }

    /**
     * Each data entry needs id, title and description. A bad entry ends the loop and returns the
     * entries before it, and an empty response returns an empty list.
     */
    public static List<SupportData> parseSupportList(String strResponse) {
        List<SupportData> list = new ArrayList<>();

        SupportData support;
        LogUtils.d(TAG, "Support List -> " + strResponse);
        try {
            if (!TextUtils.isEmpty(strResponse)) {
                JSONObject responseJson = new JSONObject(strResponse);

                JSONArray data = responseJson.optJSONArray(DATA);
                if (data != null) {
                    JSONObject object;
                    for (int i=0; i < data.length(); i++) {
                        object = data.getJSONObject(i);
                        support = new SupportData();

                        support.setId(object.getInt(ID));
                        support.setTitle(object.getString(TITLE));
                        support.setDescription(object.getString(DESCRIPTION));

                        list.add(support);
                    }
                }
            }
        } catch(Exception ex) {
            LogUtils.d(TAG, "Support List -> Error " + ex.getMessage());
        }
        return list;
    }

    /**
     * The response must hold a data object. Gson decodes the recharge from the nested recharge
     * value when it is non-null, and from the data object itself otherwise. A non-null pay_url is
     * copied onto the result, which is returned only if isValid accepts it; any failure along the
     * way gives null.
     */
    public static CreditRechargeData parseCreditRecharge(String data) {
        CreditRechargeData recharge = null;

        try {
            JSONObject result = new JSONObject(data).getJSONObject(AppParser.DATA);
            if (result == null)
                return recharge;

            Gson gson = new Gson();
            if (!result.isNull(AppParser.RECHARGE)) {
                recharge = gson.fromJson(result.getString(AppParser.RECHARGE), CreditRechargeData.class);
            } else {
                recharge = gson.fromJson(result.toString(), CreditRechargeData.class);
            }
            if (!result.isNull(AppParser.PAY_URL))
                recharge.setPaymentUrl(result.getString(AppParser.PAY_URL));

            if (!recharge.isValid())
                recharge = null;
        } catch (Exception ex) {
            LogUtils.d(TAG, "Credit Recharge Exception -> " + ex.getMessage());
        }

        return recharge;
    }

    /**
     * Takes an envelope that is already parsed. Gson decodes the order from data.order, and the
     * order receives data.coupons, each parsed with parseCoupon. Without an order key the result
     * is null. An exception after decoding still returns the order, possibly with no coupons set.
     */
    public static SimpleOrderData parsePayOrder(JSONObject json) {
        SimpleOrderData order = null;

        try {
            JSONObject data = json.getJSONObject(DATA);
            if (data.has(ORDER)) {
                Gson gson = new Gson();
                order = gson.fromJson(data.getString(ORDER), SimpleOrderData.class);
                if (order != null) {
                    JSONArray couponArray = data.optJSONArray(P_COUPONS);
                    ArrayList<CouponData> coupons = new ArrayList<>();
                    if (couponArray != null) {
                        for (int i = 0; i < couponArray.length(); i++) {
                            coupons.add(AppParser.parseCoupon(couponArray.getJSONObject(i)));
                        }
                    }
                    order.setCoupons(coupons);
                }
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "ProductOrder Exception -> " + ex.getMessage());
        }

        return order;
    }

    /**
     * The data field is read as a string and decoded by Gson into a list. Any failure returns null
     * rather than an empty list, so callers must tell the two apart.
     */
    public static ArrayList<MachineDeliveryData> parseDeliveryMachineList(String data) {
        ArrayList<MachineDeliveryData> list = null;

        try {
            JSONObject json = new JSONObject(data);
            String strData = json.getString(DATA);
            Gson gson = new Gson();
            list = gson.fromJson(strData, new TypeToken<List<MachineDeliveryData>>(){}.getType());
        } catch (Exception ex) {
            LogUtils.d(TAG, "MachineDelivery Exception -> " + ex.getMessage());
        }

        return list;
    }

    /**
     * Same steps as parseDeliveryMachineList, for shipment fee entries; failure also gives null.
     */
    public static ArrayList<ShipmentFeeData> parseDeliveryShipmentFeeList(String data) {
        ArrayList<ShipmentFeeData> list = null;

        try {
            JSONObject json = new JSONObject(data);
            String strData = json.getString(DATA);
            Gson gson = new Gson();
            list = gson.fromJson(strData, new TypeToken<List<ShipmentFeeData>>(){}.getType());
        } catch (Exception ex) {
            LogUtils.d(TAG, "ShipmentFee Exception -> " + ex.getMessage());
        }

        return list;
    }

    /**
     * Two layouts: if data.order is non-null, that object is the order and data.pay_url is
     * attached to it; otherwise data itself is the order. In both, a non-null coupon inside the
     * order object is parsed again with parseCoupon and set as the promo, in addition to Gson's
     * own mapping. An empty response returns null.
     */
    public static DeliveryOrderData parseDeliveryOrder(String response) {
        DeliveryOrderData deliveryOrder = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject data = jsonObject.getJSONObject(DATA);
                if (data != null) {
                    Gson gson = new Gson();
                    if (!data.isNull(ORDER)) {
                        // pay_url is read with getString before decoding, so a missing pay_url
                        // makes the whole result null.
                        String pay_url = data.getString(PAY_URL);
                        JSONObject order = data.getJSONObject(ORDER);
                        deliveryOrder = gson.fromJson(order.toString(), DeliveryOrderData.class);
                        deliveryOrder.setPayUrl(pay_url);

                        if (!order.isNull("coupon")) {
                            JSONObject couponObject = order.getJSONObject("coupon");
                            deliveryOrder.setPromo(parseCoupon(couponObject));
                        }
                    } else {
                        deliveryOrder = gson.fromJson(data.toString(), DeliveryOrderData.class);

                        if (!data.isNull("coupon")) {
                            JSONObject couponObject = data.getJSONObject("coupon");
                            deliveryOrder.setPromo(parseCoupon(couponObject));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "OderData Exception -> " + ex.getMessage());
        }

        return deliveryOrder;
    }
    
}
