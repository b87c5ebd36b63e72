/*
 * Sends one-off Volley string requests and reports each result straight to a listener supplied by
 * the caller. The GET, PUT and POST helpers all pass through request(), which builds a short-lived
 * queue, attaches the shared headers and form params, and unwraps the JSON envelope. A "status"
 * equal to BaseEvent.SUCCESS yields either a named field or the decoded "response" field; any
 * other status yields the server message or a default one. Transport failures go through
 * requestError(), which tries to read a server message out of the error body.
 */
package sugar.dropfood.controller.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sugar.dropfood.R;
import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.network.NetworkRequestParams;
import sugar.dropfood.util.CryptoUtil;

public class DataNetworkDirectRequest {

    private static final String TAG = DataNetworkDirectRequest.class.getSimpleName();

    public static void requestGet(Context context, String requestUrl, RequestAPIListener listener) {
        request(context, requestUrl, Request.Method.GET, new HashMap<>(), null, listener);
    }

    /**
     * With a non-empty parentKey, success hands the listener the raw string stored under that key
     * instead of decoding the "response" field.
     */
    public static void requestGet(Context context, String requestUrl, String parentKey, RequestAPIListener listener) {
        request(context, requestUrl, Request.Method.GET, new HashMap<>(), parentKey, listener);
    }

    public static void requestPut(Context context, String requestUrl, HashMap<String, String> params, RequestAPIListener listener) {
        request(context, requestUrl, Request.Method.PUT, params, null, listener);
    }

    public static void requestPost(Context context, String requestUrl, HashMap<String, String> params, RequestAPIListener listener) {
        request(context, requestUrl, Request.Method.POST, params, null, listener);
    }

    private static void request(Context context,
                                String url,
                                int method,
                                HashMap<String, String> params,
                                String restServerParentKey,
                                RequestAPIListener listener) {
        // start request
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Each call creates its own queue, and this listener stops it once its single request
        // finishes, so the queue's threads do not stay alive afterwards.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        StringRequest request = new StringRequest(method, url, response -> {
            Log.d(TAG, "Response -> " + response);

            ////////////////////////////////////////////////////////////////////
            // handle response
            if (listener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws when "status" is missing, which sends control to the catch
                    // below and the default error message.
                    String status = jsonObject.getString("status");
                    if (status.equals(BaseEvent.SUCCESS)) {
                        if (!TextUtils.isEmpty(restServerParentKey)) {
                            listener.onSuccess(jsonObject.getString(restServerParentKey));

                        } else {
                            listener.onSuccess(CryptoUtil.decodeServerData(jsonObject.getString("response")));
                        }

                    } else {
                        // A missing "message" key throws and reaches the catch; the isEmpty check
                        // only covers a message that is present but empty.
                        String message = jsonObject.getString("message");
                        if (TextUtils.isEmpty(message))
                            message = context.getString(R.string.dialog_default_error_message);

                        listener.onError(response, message);
                    }

                } catch (Exception ignored) {
                    // The listener calls sit inside the try, so an exception thrown from onSuccess
                    // also lands here and is followed by an onError call.
                    listener.onError(response, context.getString(R.string.dialog_default_error_message));
                }
            }
        }, error -> requestError(context, null, error, listener)) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return NetworkRequestParams.headers();
            }
        };

        // Arguments are an initial timeout of 0 ms, at most one retry and a backoff multiplier of
        // 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(request);
    }

    private static void requestError(Context context, String response, VolleyError error, RequestAPIListener listener) {
        // The default text is kept unless the error body parses as JSON and AppParser extracts a
        // non-empty message from it.
        String message = context.getString(R.string.dialog_default_error_message);

        // catch error body
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String responseBody = new String(error.networkResponse.data, "UTF-8");
                if (!TextUtils.isEmpty(responseBody)) {
                    Log.d(TAG, "ErrorBody -> " + responseBody);

                    JSONObject jsonResponse = new JSONObject(responseBody);
                    String errorMessage = AppParser.parseResponseMessage(jsonResponse);
                    if (!TextUtils.isEmpty(errorMessage))
                        message = errorMessage;
                }

            } catch (UnsupportedEncodingException | JSONException exception) {
                Log.d(TAG, "Parse error cause exception: " + exception.getMessage());
            }
        }

        // The sole caller passes null for response, so on transport failures the listener gets a
        // null response and only the message.
        if (listener != null)
            listener.onError(response, message);
    }

    /**
     * onError receives the raw response body when the server reported a failure status, and null
     * when the request itself failed.
     */
    public interface RequestAPIListener {
        void onSuccess(String data);

        void onError(String response, String message);
    }

}
