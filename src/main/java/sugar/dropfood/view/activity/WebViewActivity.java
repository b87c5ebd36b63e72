/*
 * Screen that shows a single web page whose title and URL come from the "WEB_TITLE" and "WEB_URL"
 * intent extras.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.webkit.WebView;

import sugar.dropfood.R;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.ToolbarView;

/**
 * Web view screen
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    public WebViewActivity() {
        mActivityType = ActivityType.WebViewActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        trackViewName("web");

        String defTitle = getString(R.string.app_name);
        String defUrl = "";
        Bundle args = getIntent().getExtras();
        // Without extras, or with a key absent, the title falls back to the app name and the URL
        // to an empty string.
        if (args != null) {
            defTitle = args.getString("WEB_TITLE", defTitle);
            defUrl = args.getString("WEB_URL", defUrl);
        }

        // Setup Toolbar
        ToolbarView toolbarView = findViewById(R.id.toolbar);
        toolbarView.setTitle(defTitle);

        // WEB VIEW
        mWebView = findViewById(R.id.webView);
        // JavaScript is switched on before loadUrl so the first page load already runs with it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(defUrl);
    }
}
