/*
 * Wraps a plain Dialog holding a WebView and a close button to display one SupportData description
 * as HTML. The constructor builds and configures everything once. showInfo loads content and shows
 * the dialog, and close dismisses it, so one instance can be reused for several entries.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import sugar.dropfood.R;
import sugar.dropfood.data.SupportData;
import sugar.dropfood.util.StringUtils;

public class SupportDetailDialog {

    private WebView mWebView;
    private Dialog mDialogInstance;

    public SupportDetailDialog(Context context){
        initUI(context);
    }

    /**
     * Creates both mWebView and mDialogInstance, so it must run before showInfo or close; the
     * constructor ensures this.
     */
    void initUI(Context ctx){
        View view = View.inflate(ctx, R.layout.dialog_support_detail, null);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mWebView = view.findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled (true);
        settings.setDefaultFontSize(16);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView skip its cache when loading.
        settings.setCacheMode (WebSettings.LOAD_NO_CACHE);

        mDialogInstance = new Dialog(ctx);
        // requestWindowFeature must come before setContentView, or Android throws.
        mDialogInstance.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogInstance.setContentView(view);

        // get width & height
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // config dialog size
        Window dialogWindow = mDialogInstance.getWindow();
        // setLayout fills both dimensions; the width is then replaced by the display width below,
        // while the height stays MATCH_PARENT.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = metrics.widthPixels;
        lp.gravity = Gravity.CENTER;
        lp.y = 0;

        // apply lp changes to window
        dialogWindow.setAttributes(lp);
    }

    public void showInfo(SupportData data){
        // Each call replaces the previously loaded page with the styled description before showing
        // the dialog again.
        mWebView.loadDataWithBaseURL(null, StringUtils.styleForHtmlString(data.getDescription()), "text/html", "utf-8", null);
        mDialogInstance.show();
    }

    public void close(){
        mDialogInstance.dismiss();
    }
}
