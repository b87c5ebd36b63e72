/*
 * Runs on a worker thread that onCreate starts. It POSTs the activity's transactionData, wrapped
 * between two fixed strings, to serviceUrl with authToken as one of the headers. It parses the
 * JSON reply into PaymentScheme[] and stores it in activity.schemes, where PaymentWebViewClient
 * reads it to allow or refuse app schemes. It then clears the activity's progress dialog, whether
 * the request succeeded or failed.
 */
package com.brarador.authentication;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class SchemeFetcher implements Runnable {

    final VNP_AuthenticationActivity activity;

    SchemeFetcher(VNP_AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            OkHttpClient client = new OkHttpClient();

            MediaType mediaType = MediaType.parse(Application.decryptString(""));
            // transactionData is inserted as-is, without escaping, between the two fixed strings.
            RequestBody body = RequestBody.create(mediaType, Application.decryptString("") + activity.transactionData + Application.decryptString(""));
            Request request = new Request.Builder()
                    .url(activity.serviceUrl)
                    .post(body)
                    .addHeader(Application.decryptString(""), Application.decryptString(""))
                    .addHeader(Application.decryptString(""), Application.decryptString(""))
                    .addHeader(Application.decryptString(""), Application.decryptString(""))
                    .addHeader(Application.decryptString(""), activity.authToken)
                    .addHeader(Application.decryptString(""), Application.decryptString(""))
                    .addHeader(Application.decryptString(""), Application.decryptString(""))
                    .addHeader(Application.decryptString(""), Application.decryptString(""))
                    .build();

            // A blocking call that occupies this worker thread until the response arrives. Network
            // errors throw and reach the catch below.
            Response response = client.newCall(request).execute();

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // The body is read and parsed whatever the HTTP status is.
            StringReader stringReader = new StringReader(response.body().string());
            JsonReader jsonReader = new JsonReader(stringReader);
            // A body that is not a JSON array throws, leaving schemes unchanged (null on the first
            // run), and the client then lets every scheme through.
            activity.schemes = gson.fromJson(jsonReader, PaymentScheme[].class);
            Log.d(Application.decryptString(""), Application.decryptString(""));
            if (activity.progressDialog != null) {
                if (activity.progressDialog.isShowing())
                    activity.progressDialog.dismiss();
                // Set to null so onCreate and onDestroy treat the dialog as gone.
                activity.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Application.decryptString(""), e.getMessage());
            if (activity.progressDialog != null) {
                if (activity.progressDialog.isShowing())
                    activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        }
    }
}
