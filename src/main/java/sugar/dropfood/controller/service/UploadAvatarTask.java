/*
 * Uploads a new avatar image from a Uri or a Bitmap, and publishes the outcome as a
 * "PUT_UPLOAD_AVATAR" response through NetworkResponseBus. One of the static start methods creates
 * a task, records which input kind it holds, and executes it. doInBackground encodes the image
 * into a base64 data URI on a background thread and passes it through
 * NetworkRequestParams.encryptParams. onPostExecute then either sends a Volley PUT with those
 * params or, when preparation produced nothing, publishes a failure response directly. Either way,
 * exactly one response reaches the bus per started task.
 */
package sugar.dropfood.controller.service;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.network.DataNetworkResponse;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.network.NetworkRequestParams;
import sugar.dropfood.controller.network.NetworkResponseBus;
import sugar.dropfood.util.ImageUtils;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.view.DApplication;

public class UploadAvatarTask extends AsyncTask<Object, Void, HashMap<String, String>> {
    private static final String TAG = UploadAvatarTask.class.getSimpleName();

    // Define
    private boolean isBitmap = false;

    /***********************************************************************************************
     * Public
     **********************************************************************************************/
    public static void startWithUri(Uri uri) {
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        UploadAvatarTask uploadAvatarTask = new UploadAvatarTask();
        uploadAvatarTask.isBitmap = false;

        uploadAvatarTask.execute(uri);
    }

    public static void startWithBitmap(Bitmap bitmap) {
        UploadAvatarTask uploadAvatarTask = new UploadAvatarTask();
        uploadAvatarTask.isBitmap = true;

        uploadAvatarTask.execute(bitmap);
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/
    @Override
    protected HashMap<String, String> doInBackground(Object... params) {
        try {
            String encryptImage;

            // Each cast relies on isBitmap matching the object passed to execute. A mismatch
            // throws ClassCastException, which the catch below turns into the failure path.
            if (isBitmap) {
                encryptImage = ImageUtils.encodeImageFromBitmap((Bitmap) params[0]);
            } else {
                encryptImage = ImageUtils.encodeImageFromUri((Uri) params[0]);
            }

            // An empty or null encoding skips the request and falls through to return null, which
            // onPostExecute reports as a failure.
            if (!TextUtils.isEmpty(encryptImage)) {
                HashMap<String, String> requestParams = new HashMap<>();
                // The server receives the image as a data URI string, for example
                // "data:image/png;base64,iVBOR...", under the "avatar" form key.
                requestParams.put("avatar", "data:image/png;base64," + encryptImage);

                return NetworkRequestParams.encryptParams((HashMap) requestParams);
            }

        } catch (Exception e) {
            // Any failure while encoding or preparing params is only logged here. The null
            // returned below is what tells onPostExecute to report the error.
            LogUtils.e(TAG, "avatar:upload[prepare:exception] " + e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> requestParams) {
        // onPostExecute runs on the main thread, so the Volley queue is created and started from
        // there.
        if (requestParams != null) {
            request(requestParams);
        } else {
            LogUtils.d(TAG, "avatar:upload[params:empty]");

            // Reports status 512 with an empty body under the same key as a real network reply, so
            // listeners get a response even when no request was sent.
            DataNetworkResponse response = AppParser.parseResponse(512, "", null);
            NetworkResponseBus responseBus = new NetworkResponseBus();
            responseBus.responseUploadAvatar("PUT_UPLOAD_AVATAR", response);
        }
    }

    /***********************************************************************************************
     * Private
     **********************************************************************************************/
    private void request(final HashMap<String, String> params) {
        final String url = NetworkRequest.UPLOAD_AVATAR;
        // A one-element array lets the lambdas and the anonymous subclass share a mutable status.
        // parseNetworkResponse writes the real code before the success listener reads it, and it
        // starts at 200.
        final int[] statusCode = {200};

        // Start connection
        RequestQueue queue = Volley.newRequestQueue(DApplication.getContext());
        // A queue is created per upload, and it is stopped once its single request finishes so its
        // dispatcher threads do not stay alive.
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest request = new StringRequest(Request.Method.PUT, url, response -> {
            DataNetworkResponse networkResponse = AppParser.parseResponse(statusCode[0], response, null);
            NetworkResponseBus responseBus = new NetworkResponseBus();
            responseBus.responseUploadAvatar("PUT_UPLOAD_AVATAR", networkResponse);

        }, error -> {
            // A failure with no HTTP response, such as a timeout or no connection, is reported as
            // 503. Otherwise the server's own status code is passed to the parser.
            if (error.networkResponse != null) {
                statusCode[0] = error.networkResponse.statusCode;
            } else {
                statusCode[0] = 503;
            }

            DataNetworkResponse networkResponse = AppParser.parseResponse(statusCode[0], null, error);
            NetworkResponseBus responseBus = new NetworkResponseBus();
            responseBus.responseUploadAvatar("PUT_UPLOAD_AVATAR", networkResponse);
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread before the success listener is called. This is
                // how statusCode[0] carries the real HTTP code (for example 201) into
                // AppParser.parseResponse.
                if (response != null) {
                    statusCode[0] = response.statusCode;
                } else {
                    statusCode[0] = 503;

                    LogUtils.e(TAG, "Catch status code with null!");
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these params into the PUT body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return NetworkRequestParams.headers();
            }
        };

        // Sets an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));

        queue.add(request);
    }
}
