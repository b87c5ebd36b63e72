/*
 * Hosts the payment page in a WebView. onCreate reads the extras: a page URL and transaction data,
 * both required, and an optional return URL. A missing or empty required value shows a toast, sets
 * RESULT_CANCELED and finishes before any setup. Otherwise it configures zoom and layout, installs
 * PaymentWebViewClient, loads the page, shows a progress dialog and starts SchemeFetcher on a new
 * thread. The client and the fetcher share state through package-private fields. The activity
 * closes on back (cancelled), when any launched activity returns, or when the client finishes it.
 */
package com.brarador.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class VNP_AuthenticationActivity extends FragmentActivity {

    /**
     * Assigned in onCreate and read by ZoomHider.
     */
    WebView webView;
    /**
     * Shared with SchemeFetcher, which dismisses it and sets it to null once the fetch ends.
     */
    ProgressDialog progressDialog;
    private String pageUrl = "";
    String returnUrl = "";
    String transactionData = "";
    /**
     * Request code 1, passed to startActivityForResult by the WebView client.
     */
    final int requestCode = AppConstants.REQUEST_CODE;
    /**
     * serviceUrl and authToken are the endpoint and header value used by SchemeFetcher.
     */
    String serviceUrl = Application.decryptString("");
    String authToken = Application.decryptString("");
    /**
     * Null until SchemeFetcher parses a reply. While it is null, the client accepts any intent
     * scheme.
     */
    PaymentScheme[] schemes;

    private static Uri replaceQueryParameter(Uri uri, String key, String newValue) {
        Set<String> params = uri.getQueryParameterNames();
        Uri.Builder newUri = uri.buildUpon().clearQuery();
        for (String param : params) {
            newUri.appendQueryParameter(param, param.equals(key) ? newValue : uri.getQueryParameter(param));
        }
        return newUri.build();
    }

    /**
     * Rebuilds the query and appends field=newValue. Names repeated in the query collapse to their
     * first value, because getQueryParameter returns only the first. For example, "a=1&a=2"
     * becomes "a=1&field=v".
     */
    static Uri setQueryParameter(Uri uri, String field, String newValue) {
        Set<String> params = uri.getQueryParameterNames();
        Uri.Builder newUri = uri.buildUpon().clearQuery();
        for (String param : params) {
            newUri.appendQueryParameter(param, uri.getQueryParameter(param));
        }
        newUri.appendQueryParameter(field, newValue);
        return newUri.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Finishes without calling setResult, so the caller gets the last result set, or
        // RESULT_CANCELED by default.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Cancels the payment outright rather than going back in the WebView's history.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vnp_activity_webview);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey(Application.decryptString(""))) {
                    pageUrl = bundle.getString(Application.decryptString(""));
                    if (TextUtils.isEmpty(pageUrl)) {
                        Toast.makeText(VNP_AuthenticationActivity.this, Application.decryptString(""), Toast.LENGTH_LONG).show();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return;
                    }

                    Log.d(Application.decryptString(""), pageUrl);
                } else {
                    Toast.makeText(VNP_AuthenticationActivity.this, Application.decryptString(""), Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
                // An optional return URL. When it is non-empty, a fixed suffix is added unless the
                // URL already ends with it. The client later adds the result as a query parameter
                // on scheme intents.
                if (bundle.containsKey(Application.decryptString(""))) {
                    returnUrl = bundle.getString(Application.decryptString(""));
                    if (!TextUtils.isEmpty(returnUrl)) {
                        if (!returnUrl.endsWith(Application.decryptString(""))) {
                            returnUrl += Application.decryptString("");
                        }
                        Log.d(Application.decryptString(""), returnUrl);
                    }
                }
                if (bundle.containsKey(Application.decryptString(""))) {
                    transactionData = bundle.getString(Application.decryptString(""));
                    if (TextUtils.isEmpty(transactionData)) {
                        Toast.makeText(VNP_AuthenticationActivity.this, Application.decryptString(""), Toast.LENGTH_LONG).show();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return;
                    }

                    Log.d(Application.decryptString(""), transactionData);
                } else {
                    Toast.makeText(VNP_AuthenticationActivity.this, Application.decryptString(""), Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }

                webView = findViewById(R.id.wview1);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // Together with overview mode and the wide viewport, a scale of 1 makes the page
                // start zoomed out to fit the screen width.
                webView.setInitialScale(1);
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // run() is called directly on the UI thread. It hides the on-screen zoom
                    // buttons while pinch zoom stays on.
                    final ZoomHider zh = new ZoomHider(VNP_AuthenticationActivity.this);
                    zh.run();
                } else {
                    // Older platforms expose the zoom controller only through a hidden method
                    try {
                        Method m1 = webView.getClass().getMethod(Application.decryptString(""));
                        ZoomButtonsController zoomControls = (ZoomButtonsController) m1.invoke(webView);
                        zoomControls.getContainer().setVisibility(View.GONE);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
                // Set before loadUrl so that the first navigation also goes through the scheme
                // checks.
                webView.setWebViewClient(new PaymentWebViewClient(VNP_AuthenticationActivity.this));

                webView.loadUrl(pageUrl);
            }
            // This runs even when there are no extras at all. The dialog is shown before the fetch
            // starts so that SchemeFetcher has something to dismiss.
            try {
                if (progressDialog == null || !progressDialog.isShowing())
                    progressDialog = new ProgressDialog(VNP_AuthenticationActivity.this);
                progressDialog.setMessage(getString(R.string.vnp_lable_XinDoiTrongGiayLat));
                progressDialog.show();
            } catch (Exception e) {
                Log.e(Application.decryptString(""), e.getMessage());
            }

            // The fetch runs alongside the page load, so navigations that happen before it
            // finishes see schemes as null.
            new Thread(new SchemeFetcher(VNP_AuthenticationActivity.this)).start();

        } catch (Exception e) {
            // Setup errors are only logged and the dialog is cleared. The activity stays open
            // without setting a result.
            e.printStackTrace();
            Log.e(Application.decryptString(""), e.getMessage());
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
