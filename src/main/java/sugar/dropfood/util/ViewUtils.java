/*
 * Static helpers for view work: custom toasts pinned to the top of the screen, inflating row
 * layouts, building RecyclerView layout managers, converting dp to pixels, and setting ripple
 * colors, text colors and HTML text. The int toast resolves a string resource and hands off to the
 * string toast. The string toast fills a message-only layout whose colors come from ToastType. The
 * product toast shows a Picasso-loaded image, an "amount x name" title and a close button. No
 * state is kept, so the methods can be called in any order.
 */
package sugar.dropfood.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import sugar.dropfood.R;
import sugar.dropfood.data.ProductDeliveryData;

public class ViewUtils {
    /**
     * Chooses the message color and background drawable. NORMAL and SUCCESS share the main text
     * color and differ only in background, while FAILURE uses the error color.
     */
    public enum ToastType {
        NORMAL,
        SUCCESS,
        FAILURE
    }

    public static void toast(Context context, int messageId, ToastType type) {
        // A null context returns before getString, which needs one; an empty resolved string is
        // dropped by the overload it calls.
        if (context == null) return;
        toast(context, context.getString(messageId), type);
    }

    @SuppressLint("InflateParams")
    public static void toast(Context context, String message, ToastType type) {
        // Nothing is shown for a null context or a null or empty message.
        if (context == null || TextUtils.isEmpty(message)) return;
        // Inflated without a parent because the Toast attaches the view itself; the InflateParams
        // suppression covers this.
        View contentView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        View toastBase = contentView.findViewById(R.id.toast_base);
        ImageView toastIcon = contentView.findViewById(R.id.toast_icon);
        TextView toastTitle = contentView.findViewById(R.id.toast_title);
        // The shared layout's icon and title are hidden so only the centered message shows.
        toastIcon.setVisibility(View.GONE);
        toastTitle.setVisibility(View.GONE);
        // Message toast
        TextView toastMessage = contentView.findViewById(R.id.toast_message);
        toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        toastMessage.setText(message);
        toastMessage.setVisibility(View.VISIBLE);
        // A null type falls through to the last branch and gets the normal look.
        if (type == ToastType.FAILURE) {
            toastMessage.setTextColor(ContextCompat.getColor(context, R.color.text_error));
            toastBase.setBackgroundResource(R.drawable.drawable_bg_toast_failure);
        } else if (type == ToastType.SUCCESS) {
            toastMessage.setTextColor(ContextCompat.getColor(context, R.color.text_main));
            toastBase.setBackgroundResource(R.drawable.drawable_bg_toast_success);
        } else {
            toastMessage.setTextColor(ContextCompat.getColor(context, R.color.text_main));
            toastBase.setBackgroundResource(R.drawable.drawable_bg_toast_normal);
        }
        // The toast is built on the application context, while the passed context is used only for
        // inflation and colors.
        Toast customToast = new Toast(context.getApplicationContext());
        customToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setView(contentView);
        customToast.show();
    }

    @SuppressLint("InflateParams")
    public static void toast(Context context, ProductDeliveryData product, int amount) {
        // Only a null product is skipped; amount is not checked, so 0 or a negative number appears
        // as written.
        if (context == null || product == null) return;
        View contentView = LayoutInflater.from(context).inflate(R.layout.toast_add_product_layout, null);
        Toast customToast = new Toast(context.getApplicationContext());
        customToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setView(contentView);
        // Show content toast
        ImageView toastImage = contentView.findViewById(R.id.toast_image);
        // Picasso loads asynchronously, so the image may appear after the toast is already
        // visible.
        Picasso.get().load(product.getImage()).into(toastImage);
        TextView toastTitle = contentView.findViewById(R.id.toast_title);
        // For example, amount 2 and name Tea give "2 x Tea".
        toastTitle.setText(amount + " x " + product.getName());
        View toastClose = contentView.findViewById(R.id.toast_close);
        // The lambda captures customToast, so the toast must exist before this listener is set;
        // tapping close hides the toast early.
        toastClose.setOnClickListener(view -> customToast.cancel());
        customToast.show();
    }

    /**
     * Passes the parent for layout params but with attachToRoot false, because a RecyclerView
     * attaches rows itself.
     */
    public static View load(ViewGroup parent, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, parent, false);
    }

    public static RecyclerView.LayoutManager horizontalLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public static RecyclerView.LayoutManager verticalLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    public static RecyclerView.LayoutManager staggeredLayoutManager() {
        // Three columns stacked vertically; no context is needed.
        return new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
    }

    public static RecyclerView.LayoutManager gridLayoutManager(Context context, int cols) {
        return new GridLayoutManager(context, cols, GridLayoutManager.VERTICAL, false);
    }

    /**
     * Multiplies by display density and does not round; 16 dp at density 2.0 gives 32.0 px.
     */
    public static float convertDpToPx(Context context, float dp) {
        return (dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setRippleColor(RippleView view, boolean isRipple) {
        if (view == null) return;
        if (isRipple) {
            // isRipple chooses between the ripple_effect and transparent color resources.
            view.setRippleColor(R.color.ripple_effect);
        } else {
            view.setRippleColor(R.color.transparent);
        }
    }

    public static void setTextColorFor(TextView[] textStyles, Context context, int colorRes) {
        for (final TextView textStyle : textStyles) {
            setTextColorFor(textStyle, context, colorRes);
        }
    }

    public static void setTextColorFor(TextView textStyle, Context context, int colorRes) {
        // Any exception, such as one from a null view or an unknown color id, is swallowed, so one
        // bad entry doesn't stop the array loop.
        try {
            textStyle.setTextColor(context.getResources().getColor(colorRes));
        } catch (Exception e) {
            // Nothing to do
        }
    }

    public static void setHtmlText(TextView textView, String htmlAsString) {
        // Newlines become <br> first because HTML parsing would fold them into spaces; "a\nb"
        // becomes "a<br>b".
        String htmlWithLineBreak = htmlAsString.replaceAll("\\n", "<br>");
        // API 24 and later take the explicit legacy mode flag; older versions only offer the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlWithLineBreak, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(htmlWithLineBreak));
        }
    }

}
