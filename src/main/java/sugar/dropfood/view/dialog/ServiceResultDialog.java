/*
 * Shows a full-width, centred result dialog with an icon, a title, a message, a positive button
 * and an optional close button. The two static helpers fill a Builder for the warning and failure
 * cases. A Builder used without setters falls back to the success icon and the success title.
 * Setters only store values; show() calls create(), which inflates the layout, applies the values
 * or their fallbacks, builds the dialog and sizes its window. The positive button dismisses the
 * dialog and then runs the listener after a short delay, while the close button only dismisses.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sugar.dropfood.R;

public class ServiceResultDialog extends Dialog {

    /**
     * Wired only to the positive button, so closing through the close button never reaches it.
     */
    public interface OnDialogListener {
        void onPositiveAction();
    }

    public ServiceResultDialog(Context context) {
        super(context);
    }

    /**
     * Single-button variant: the close button is hidden and the positive label comes from
     * R.string.btn_ok, so the positive button is the only one left.
     */
    public static void showWarning(Context context, String errorMessage, OnDialogListener listener) {
        new Builder(context)
                .setIcon(R.drawable.ic_result_warning)
                .setTitle(R.string.service_result_fail_title)
                .setMessage(errorMessage)
                .setOneButton(true)
                .setPositive(R.string.btn_ok, listener)
                .show();
    }

    /**
     * Two-button variant: the null label makes create() fall back to R.string.btn_home for the
     * positive button, and the close button stays visible.
     */
    public static void showFail(Context context, String errorMessage, OnDialogListener listener) {
        new Builder(context)
                .setIcon(R.drawable.ic_result_fail)
                .setTitle(R.string.service_result_fail_title)
                .setMessage(errorMessage)
                .setOneButton(false)
                .setPositive(null, listener)
                .show();
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveTitle;
        private int imgResId = R.drawable.ic_result_success;
        private boolean isOneButton = false;
        private OnDialogListener listener;
        /**
         * Assigned inside create(); the click lambdas read this field when tapped, not when they
         * are built, so they can refer to it before the dialog exists.
         */
        private ServiceResultDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        private ServiceResultDialog create() {
            // Inflate the layout for the dialog
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_service_result, null);

            // Set top img
            ImageView imgTop = layout.findViewById(R.id.imgTop);
            imgTop.setImageResource(imgResId);

            TextView tvResult = layout.findViewById(R.id.dialog_tv_title);
            // TextUtils.isEmpty covers both null and "", so an unset or empty title shows
            // R.string.dialog_title_success.
            if (!TextUtils.isEmpty(title)) {
                tvResult.setText(title);
            } else {
                tvResult.setText(R.string.dialog_title_success);
            }

            // Set message
            TextView tvMessage = layout.findViewById(R.id.dialog_tv_message);
            tvMessage.setText(message);

            Button btnHome = layout.findViewById(R.id.btnHome);
            if (!TextUtils.isEmpty(positiveTitle)) {
                btnHome.setText(positiveTitle);
            } else {
                btnHome.setText(R.string.btn_home);
            }

            // Dismisses first and then schedules the listener through post(), so the callback runs
            // after the dialog is already closing; with a null listener only the dismiss happens.
            btnHome.setOnClickListener(view -> {
                dialog.dismiss();

                post(listener);
            });

            Button btnClose = layout.findViewById(R.id.btnClose);
            // GONE removes the close button from the layout rather than just making it invisible.
            if(isOneButton) btnClose.setVisibility(View.GONE);
            else btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            // instantiate the dialog
            dialog = new ServiceResultDialog(context);
            dialog.setContentView(layout);

            // create window manager
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // config dialog size
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Window width equals the default display width in pixels, e.g. 1080 on a
            // 1080-pixel-wide screen, and the layout minimum below repeats it.
            lp.width = metrics.widthPixels;
            lp.gravity = Gravity.CENTER;
            lp.y = 0;

            // apply lp changes to window
            dialogWindow.setAttributes(lp);
            layout.setMinimumWidth(metrics.widthPixels);

            return dialog;
        }

        public Builder setOneButton(boolean oneButton) {
            isOneButton = oneButton;
            return this;
        }

        /**
         * Resolves the label through the context at once and sets both fields directly instead of
         * delegating to the String overload.
         */
        public Builder setPositive(int positiveTitle, OnDialogListener listener) {
            this.listener = listener;
            this.positiveTitle = context.getString(positiveTitle);
            return this;
        }

        public Builder setPositive(String positiveTitle, OnDialogListener listener) {
            this.listener = listener;
            this.positiveTitle = positiveTitle;
            return this;
        }

        public Builder setIcon(int resId) {
            imgResId = resId;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each call rebuilds the view and dialog from the current fields, so two calls create and
         * show two separate dialogs.
         */
        public ServiceResultDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }

        private void post(OnDialogListener listener){
            if(listener == null) return;
            // new Handler() binds to the calling thread's looper; from a click that is the main
            // thread, and the listener runs there 100 ms later.
            new Handler().postDelayed(() -> {
                listener.onPositiveAction();
            }, 100);
        }
    }
}
