/*
 * Decides where each navigation in the payment WebView goes. URLs with one particular prefix are
 * parsed as intent URIs, optionally given the activity's return URL as an extra query parameter,
 * stripped of component, selector and URI-grant flags, then checked against the PaymentScheme list
 * that SchemeFetcher stores in activity.schemes. A matching intent is started for result, or a
 * fallback intent built from its package name is started. Other URLs either finish the activity
 * with result 99, go to an outside activity, or load in the WebView. Every path returns true, so
 * the WebView never loads a URL on its own.
 */
package com.brarador.authentication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

class PaymentWebViewClient extends WebViewClient {

    PaymentWebViewClient(VNP_AuthenticationActivity activity) {
        this.activity = activity;
        errorResultCode = Activity.RESULT_FIRST_USER + 1;
        successResultCode = Activity.RESULT_FIRST_USER;
    }

    final VNP_AuthenticationActivity activity;

    private final int errorResultCode;

    private final int successResultCode;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
        if (!TextUtils.isEmpty(urlNewString) &&
                urlNewString.startsWith(Application.decryptString(""))) {
            try {
                Uri uri = Uri.parse(urlNewString);
                // setQueryParameter appends rather than replaces, so "x?a=1" becomes
                // "x?a=1&<field>=<returnUrl>" even if that field already exists.
                if (!TextUtils.isEmpty(activity.returnUrl))
                    uri = VNP_AuthenticationActivity.setQueryParameter(uri, Application.decryptString(""), activity.returnUrl);

                Intent intent = new Intent();
                // Throws URISyntaxException on a malformed intent URI; that is caught below and
                // the URL is dropped.
                intent = Intent.parseUri(uri.toString(),
                        Intent.URI_INTENT_SCHEME);


                if (intent != null) {
                    // Links from web content may only open browsable activities, never a named component
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        // A selector could route the intent to a different component, so it is
                        // cleared as well.
                        intent.setSelector(null);
                    }
                    // Removes the read and write URI-grant flags so a page-supplied intent cannot
                    // pass this app's URI permissions to the target.
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // Any scheme is accepted until the list of known schemes has been loaded
                    boolean isFound = true;
                    try {
                        if (activity.schemes != null) {
                            isFound = false;
                            // Exact, case-sensitive match on the scheme. An intent without a
                            // scheme gives null, which never matches, so it is rejected.
                            for (PaymentScheme scheme : activity.schemes) {
                                if (scheme.scheme.equals(intent.getScheme())) {
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(Application.decryptString(""), e.getMessage());
                        isFound = true;
                    }
                    if (isFound) {
                        // Stops the WebView so it does not also try to show the intent URL.
                        webView.stopLoading();
                        final PackageManager manager = activity.getPackageManager();
                        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT.
                        // A match is started with request code 1, and its result reaches
                        // onActivityResult, which finishes the activity.
                        if (manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            activity.startActivityForResult(intent, activity.requestCode);
                        } else {
                            String packageName = intent.getPackage();
                            try {
                                // No activity handles the intent, so the package name is appended
                                // to a fixed URI and opened instead. If that has no handler
                                // either, a second action and URI are tried.
                                activity.startActivity(new Intent(Application.decryptString(""),
                                        Uri.parse(Application.decryptString("") + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Application.decryptString(""),
                                        Uri.parse(Application.decryptString("") + packageName)));
                            }
                        }


                    } else {
                        // The scheme is not in the loaded list. The toast is shown, and returning
                        // true still keeps the WebView from loading the URL.
                        Toast.makeText(activity, Application.decryptString(""), Toast.LENGTH_LONG).show();
                    }


                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Log.e(Application.decryptString(""), e.getMessage());
            }
        } else {
            // Result 99 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
            // tell this exit apart.
            if (urlNewString.contains(Application.decryptString(""))) {
                activity.setResult(99);
                activity.finish();
                return true;
            } else if (urlNewString.startsWith(Application.decryptString(""))) {

                // This URL goes to an outside activity while the payment screen stays open.
                final Intent intent = new Intent(Application.decryptString(""), Uri.parse(urlNewString));
                activity.startActivity(intent);
                return true;
            } else if (urlNewString.startsWith(Application.decryptString(""))) {

                final Intent intent = new Intent(Application.decryptString(""), Uri.parse(urlNewString));
                activity.startActivity(intent);
                return true;
            } else if (!urlNewString.startsWith(Application.decryptString(""))) {

                Uri uri = Uri.parse(urlNewString);

                final Intent intent = new Intent(Application.decryptString(""),
                        uri);
                activity.startActivity(intent);
                activity.finish();
                return true;
            } else
                webView.loadUrl(urlNewString);
            // Returns true even after loadUrl, because the WebView was already told to load the
            // URL itself.
            return true;

        }
        // Reached only when the intent URI could not be parsed, so that URL is dropped.
        return true;
    }

}
