/*
 * Runs HTTP calls queued as intents on the IntentService worker thread and publishes each outcome
 * through NetworkResponseBus. The intent action selects the HTTP verb. The extras carry the URL
 * and a client key naming the call, plus either a GET type and timestamp or a serialized HashMap
 * of form params. httpGetRequest and httpOtherRequest each build a short-lived Volley queue,
 * capture the HTTP status in parseNetworkResponse, and parse the body with AppParser. The result
 * is routed by client key to one NetworkResponseBus method. Failures go through requestError,
 * which routes the same keys with a response parsed from the error. A client key that matches no
 * branch produces no event at all.
 */
package sugar.dropfood.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.network.DataNetworkResponse;
import sugar.dropfood.controller.network.NetworkRequestParams;
import sugar.dropfood.controller.network.NetworkResponseBus;
import sugar.dropfood.util.LogUtils;

public class DataNetworkService extends IntentService {

    private static final String TAG = DataNetworkService.class.getSimpleName();

    // parameters
    // common
    public static final String REQUEST_URL = "request_url";
    /**
     * Extra holding the key that names the call; both the success handlers and requestError choose
     * a NetworkResponseBus method by comparing against this value.
     */
    public static final String REQUEST_CLIENT = "request_client";
    // get
    public static final String PARAM_TYPE = "param_type";
    // post
    public static final String REQUEST_PARAMS = "request_post_params";
    /**
     * Epoch milliseconds, read only on the GET path; when the extra is absent, the date becomes -1
     * ms, one millisecond before the epoch.
     */
    public static final String PARAM_DATE = "param_date";

    // method
    public static final String METHOD_GET = "method_get";
    /**
     * The METHOD_* constants are compared with the intent's action, not with an extra; any other
     * action with a non-null bundle sends nothing.
     */
    public static final String METHOD_POST = "method_post";
    public static final String METHOD_PUT = "method_put";
    public static final String METHOD_DELETE = "method_delete";

    /**
     * The name passed to super is the one the IntentService gives its worker thread.
     */
    public DataNetworkService() {
        super("DataNetworkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an extras bundle there is no URL or client key, so the intent is dropped without
        // a request or an event.
        Bundle params = intent.getExtras();

        if (params != null) {
            String method = intent.getAction();
            String url = params.getString(REQUEST_URL);
            String client = params.getString(REQUEST_CLIENT);

            if (method.equals(METHOD_GET)) {
                // A missing type becomes an empty string instead of null.
                String type = params.getString(PARAM_TYPE, "");

                Date clientDate = new Date();
                clientDate.setTime(params.getLong(PARAM_DATE, -1));

                httpGetRequest(url, client, type, clientDate);

            } else {
                // httpMethod stays -1 for an action outside POST, PUT and DELETE, and the check
                // below then skips the request.
                int httpMethod = -1;
                if (method.equals(METHOD_POST))
                    httpMethod = Request.Method.POST;
                else if (method.equals(METHOD_PUT))
                    httpMethod = Request.Method.PUT;
                else if (method.equals(METHOD_DELETE))
                    httpMethod = Request.Method.DELETE;

                if (httpMethod != -1) {
                    // The form params travel as a Serializable HashMap and are cast back here;
                    // they are used as the request body and also passed to some response handlers.
                    HashMap<String, String> hashParams = (HashMap<String, String>) params.getSerializable(REQUEST_PARAMS);
                    httpOtherRequest(url, httpMethod, client, hashParams);
                }
            }
        }
    }

    /**
     * Uses the one-argument StringRequest constructor, which issues a GET; it sends no form params
     * and keeps Volley's default retry policy.
     */
    private void httpGetRequest(String url, String client, String paramType, Date clientDate) {
        LogUtils.d(TAG, "service:start[" + client + "]");

        // init params
        final RequestQueue queue = Volley.newRequestQueue(this);
        // The queue is created per request and stopped when that request finishes, whether it
        // succeeded or failed.
        queue.addRequestFinishedListener(finished -> queue.stop());

        // catch network response
        final int[] statusCode = {200};

        // common handle
        StringRequest request = new StringRequest(url, response -> {
            // handle response
            DataNetworkResponse responseData = AppParser.parseResponse(statusCode[0], response, null);

            // Each branch creates a fresh NetworkResponseBus; a GET client key not listed here is
            // parsed but no event is posted.
            if ("GET_MY_PROFILE".equals(client)) {
                new NetworkResponseBus().responseMyProfileService(client, responseData);

            } else if ("GET_CHECK_PHONE_NUMBER".equals(client)) {
                // The phone number is read back from the request URL's query, so the receiver can
                // tell which number the result is for; it is null when the URL has no "phone"
                // parameter.
                new NetworkResponseBus().responseCheckPhoneNumber(client, getParameter(url, "phone"), responseData);

            } else if ("GET_NEW_PROMOTION_INFO".equals(client)) {
                new NetworkResponseBus().responseGetNewestPromotions(client, responseData);

            } else if ("GET_COUPON_DETAIL".equals(client)) {
                new NetworkResponseBus().responseGetCouponDetail(client, responseData);

            } else if ("GET_CREDIT_RECHARGE_STATUS".equals(client)) {
                new NetworkResponseBus().responseCreditRecharge(client, responseData);

            } else if ("GET_MACHINE_DELIVERY_LIST".equals(client)) {
                new NetworkResponseBus().responseDeliveryMachineList(client, responseData);

            } else if ("GET_DELIVERY_SHIPMENT_FEE".equals(client)) {
                new NetworkResponseBus().responseDeliveryShipmentFee(client, responseData);

            } else if ("GET_DELIVERY_ORDER_STATUS".equals(client)) {
                new NetworkResponseBus().responseDeliveryOrder(client, responseData);
            }

        }, error -> requestError(url, client, null, paramType, clientDate, error)) {
            // Volley calls this on its network thread before delivering the parsed string. By then
            // statusCode[0] holds the real HTTP status that the response lambda reads. The
            // one-element array, starting at 200, lets the anonymous subclass and the lambda share
            // a mutable int.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null)
                    statusCode[0] = response.statusCode;
                else {
                    // A null network response is recorded as 503, so AppParser treats it as an
                    // unavailable server.
                    statusCode[0] = 503;
                    LogUtils.e(TAG, "Catch status code with null!");
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                return NetworkRequestParams.headers();
            }
        };

        // start request
        queue.add(request);
    }

    /**
     * Unlike the GET path, this sends params as the form body through getParams and uses the same
     * single-retry policy as DataNetworkDirectRequest.
     */
    private void httpOtherRequest(String url, final int method, String client, HashMap<String, String> params) {
        LogUtils.d(TAG, "service:start[" + client + "]");

        // init params
        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());

        // catch network response
        final int[] statusCode = {200};

        // common handle
        StringRequest request = new StringRequest(method, url, response -> {
            // handle response
            DataNetworkResponse responseData = AppParser.parseResponse(statusCode[0], response, null);

            if (client.equals("POST_SIGN_IN")) {
                // The auth-flow handlers (sign-in, OTP, verification, new password, sign-up,
                // password update) also receive the submitted params, so they can read the values
                // the user sent.
                new NetworkResponseBus().responseSignIn(client, responseData, params);

            } else if (client.equals("DELETE_SIGN_OUT")) {
                new NetworkResponseBus().responseSignOut(client, responseData);

            } else if (client.equals("POST_REQUEST_OTP_PASSWORD") ||
                    client.equals("POST_REQUEST_OTP_REGISTER")) {
                new NetworkResponseBus().responseRequestOTP(client, responseData, params);

            } else if (client.equals("POST_VERIFY_FORGOT_PASSWORD")) {
                new NetworkResponseBus().responseVerifyForgotPassword(client, responseData, params);

            } else if (client.equals("POST_VERIFY_NEW_ACCOUNT")) {
                new NetworkResponseBus().responseVerifyNewAccount(client, responseData, params);

            } else if (client.equals("POST_NEW_PASSWORD")) {
                new NetworkResponseBus().responseCreateNewPassword(client, responseData, params);

            } else if (client.equals("POST_SIGN_UP")) {
                new NetworkResponseBus().responseSignUp(client, responseData, params);

            } else if (client.equals("PUT_UPDATE_PASSWORD")) {
                new NetworkResponseBus().responseUpdatePassword(client, responseData, params);

            } else if (client.equals("POST_REGISTER_DEVICE") ||
                    client.equals("PUT_UPDATE_NOTIFICATION") ||
                    client.equals("PUT_UPDATE_LANGUAGE")) {
                // Device registration, notification toggle and language update share one handler,
                // which tells them apart by the client key.
                new NetworkResponseBus().responseDeviceSettings(client, responseData);

            } else if (client.equals("POST_APPLY_CODE") || client.equals("POST_CLAIM_COUPON_CODE")) {
                new NetworkResponseBus().responseApplyCode(client, responseData);

            } else if (client.equals("POST_REDEEM_COUPON")) {
                new NetworkResponseBus().responseRedeemCoupon(client, responseData);

            } else if (client.equals("POST_MOBILE_RECHARGE") || client.equals("POST_BUY_CARD")) {
                new NetworkResponseBus().responseMobileService(client, responseData);

            } else if (client.equals("POST_TRANSFER_CREDIT")) {
                new NetworkResponseBus().responseMakeTransfer(client, responseData);

            } else if (client.equals("PUT_UPDATE_TRANSFER_CREDIT")) {
                new NetworkResponseBus().responseUpdateTransfer(client, responseData);

            } else if (client.equals("PUT_MARK_AS_READ_NOTIFICATION")) {
                new NetworkResponseBus().responseMarkAsReadNotification(client, responseData);

            } else if ("PUT_UPDATE_MY_PROFILE".equals(client)) {
                new NetworkResponseBus().responseMyProfileService(client, responseData);

            } else if ("POST_MAKE_CREDIT_RECHARGE".equals(client)) {
                new NetworkResponseBus().responseCreditRecharge(client, responseData);

            } else if ("POST_SUBMIT_QRCODE".equals(client) || "POST_CONFIRM_BUY_PRODUCT".equals(client)) {
                new NetworkResponseBus().responseSubmitQRCode(client, responseData);

            } else if ("POST_DELIVERY_PROMOTION_LIST".equals(client)) {
                new NetworkResponseBus().responsePromotionList(client, responseData);

            } else if ("POST_DELIVERY_BOOKING".equals(client) ||
                    "POST_DELIVERY_REQUEST_PAYMENT".equals(client) ||
                    "POST_DELIVERY_REQUEST_CANCEL".equals(client)) {
                // Booking, payment request and cancel all end in responseDeliveryOrder; the GET
                // order status call in httpGetRequest uses the same handler.
                new NetworkResponseBus().responseDeliveryOrder(client, responseData);
            }

        }, error -> requestError(url, client, params, null, null, error)) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null)
                    statusCode[0] = response.statusCode;
                else {
                    statusCode[0] = 503;
                    LogUtils.e(TAG, "Catch status code with null!");
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns the map taken from the intent, so a missing REQUEST_PARAMS extra makes
                // this null.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return NetworkRequestParams.headers();
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(request);
    }

    /**
     * Shared by both request paths, so its chain mixes GET and non-GET client keys. The status
     * comes from the error's network response, or 503 when there is none. The body is null, and
     * the VolleyError itself is handed to AppParser.
     */
    private void requestError(String url, String client, HashMap<String, String> params, String paramType, Date clientDate, VolleyError error) {
        // handle response
        DataNetworkResponse responseData = AppParser.parseResponse(error.networkResponse != null ? error.networkResponse.statusCode : 503, null, error);
        // The phone check is tested first because its handler needs the phone number taken from
        // the URL, unlike every other branch.
        if ("GET_CHECK_PHONE_NUMBER".equals(client)) {
            new NetworkResponseBus().responseCheckPhoneNumber(client, getParameter(url, "phone"), responseData);
        } else {

            // Branches after this call client.equals, so they assume a non-null key; only this
            // first test and the ones written constant-first accept a null key.
            if ("POST_SIGN_IN".equals(client)) {
                new NetworkResponseBus().responseSignIn(client, responseData, params);

            } else if (client.equals("DELETE_SIGN_OUT")) {
                new NetworkResponseBus().responseSignOut(client, responseData);

            } else if (client.equals("POST_REQUEST_OTP_PASSWORD") ||
                    client.equals("POST_REQUEST_OTP_REGISTER")) {
                new NetworkResponseBus().responseRequestOTP(client, responseData, params);

            } else if (client.equals("POST_VERIFY_FORGOT_PASSWORD")) {
                new NetworkResponseBus().responseVerifyForgotPassword(client, responseData, params);

            } else if (client.equals("POST_VERIFY_NEW_ACCOUNT")) {
                new NetworkResponseBus().responseVerifyNewAccount(client, responseData, params);

            } else if (client.equals("POST_NEW_PASSWORD")) {
                new NetworkResponseBus().responseCreateNewPassword(client, responseData, params);

            } else if (client.equals("POST_SIGN_UP")) {
                new NetworkResponseBus().responseSignUp(client, responseData, params);

            } else if (client.equals("PUT_UPDATE_PASSWORD")) {
                new NetworkResponseBus().responseUpdatePassword(client, responseData, params);

            } else if (client.equals("POST_REGISTER_DEVICE") ||
                    client.equals("PUT_UPDATE_NOTIFICATION") ||
                    client.equals("PUT_UPDATE_LANGUAGE")) {
                new NetworkResponseBus().responseDeviceSettings(client, responseData);

            } else if (client.equals("GET_MY_PROFILE") || client.equals("PUT_UPDATE_MY_PROFILE")) {
                new NetworkResponseBus().responseMyProfileService(client, responseData);

            } else if ("GET_NEW_PROMOTION_INFO".equals(client)) {
                new NetworkResponseBus().responseGetNewestPromotions(client, responseData);

            } else if (client.equals("POST_APPLY_CODE") || client.equals("POST_CLAIM_COUPON_CODE")) {
                new NetworkResponseBus().responseApplyCode(client, responseData);

            } else if (client.equals("POST_REDEEM_COUPON")) {
                new NetworkResponseBus().responseRedeemCoupon(client, responseData);

            } else if ("GET_COUPON_DETAIL".equals(client)) {
                new NetworkResponseBus().responseGetCouponDetail(client, responseData);

            } else if (client.equals("POST_MOBILE_RECHARGE") || client.equals("POST_BUY_CARD")) {
                new NetworkResponseBus().responseMobileService(client, responseData);

            } else if (client.equals("POST_TRANSFER_CREDIT")) {
                new NetworkResponseBus().responseMakeTransfer(client, responseData);

            } else if (client.equals("PUT_UPDATE_TRANSFER_CREDIT")) {
                new NetworkResponseBus().responseUpdateTransfer(client, responseData);

            } else if (client.equals("PUT_MARK_AS_READ_NOTIFICATION")) {
                new NetworkResponseBus().responseMarkAsReadNotification(client, responseData);

            } else if ("POST_MAKE_CREDIT_RECHARGE".equals(client) || "GET_CREDIT_RECHARGE_STATUS".equals(client)) {
                new NetworkResponseBus().responseCreditRecharge(client, responseData);

            } else if ("POST_SUBMIT_QRCODE".equals(client) || "POST_CONFIRM_BUY_PRODUCT".equals(client)) {
                new NetworkResponseBus().responseSubmitQRCode(client, responseData);

            } else if ("GET_MACHINE_DELIVERY_LIST".equals(client)) {
                new NetworkResponseBus().responseDeliveryMachineList(client, responseData);

            } else if ("GET_DELIVERY_SHIPMENT_FEE".equals(client)) {
                new NetworkResponseBus().responseDeliveryShipmentFee(client, responseData);

            } else if ("POST_DELIVERY_PROMOTION_LIST".equals(client)) {
                new NetworkResponseBus().responsePromotionList(client, responseData);

            } else if ("POST_DELIVERY_BOOKING".equals(client) ||
                    "GET_DELIVERY_ORDER_STATUS".equals(client) ||
                    "POST_DELIVERY_REQUEST_PAYMENT".equals(client) ||
                    "POST_DELIVERY_REQUEST_CANCEL".equals(client)) {
                new NetworkResponseBus().responseDeliveryOrder(client, responseData);
            }
        }
    }

    /**
     * Uri.getQueryParameter returns the decoded value of the first matching key, or null when the
     * key is absent.
     */
    private String getParameter(String url, String key) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    private String getMethod(int method) {
        if (method == Request.Method.DELETE)
            return "DELETE";
        else if (method == Request.Method.POST)
            return "POST";
        else if (method == Request.Method.PUT)
            return "PUT";

        return "--";
    }
}
