/*
 * Builds a centred confirmation dialog with an optional title, an optional message, a negative
 * button and a positive button. The static helpers fill a Builder either from resource ids or from
 * a message with one bolded substring. Setters only store values, and show() runs create() to
 * inflate the layout, hide empty parts and size the window slightly narrower than the screen. The
 * positive button dismisses and then calls the listener after a short delay; the negative button
 * only dismisses. The message is held as a SpannableString so that styled text passes through
 * unchanged.
 */
package sugar.dropfood.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.BaseMessageDialog;

public class SimpleConfirmationDialog extends BaseMessageDialog {

    public interface OnDialogListener {
        void onPositiveAction();
    }

    public SimpleConfirmationDialog(Context context) {
        super(context);
    }

    /**
     * Two-button confirm with cancel and OK labels from resources; the listener runs only when OK
     * is tapped.
     */
    public static void show(Context context, int title, int message, OnDialogListener listener){
        new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOneButton(false)
                .setNegative(R.string.btn_cancel)
                .setPositive(R.string.btn_ok, listener)
                .show();
    }

    /**
     * Bolds the first occurrence of boldMessage inside message and shows it under the confirm
     * title; since setNegative is not called, the negative label falls back to
     * R.string.btn_cancel.
     */
    public static void show(Context context, String message, String boldMessage, String positiveTitle, OnDialogListener listener){
        SpannableString ss = new SpannableString(message);
        try {
            // If boldMessage does not occur, pos is -1 and setSpan throws; a null boldMessage
            // throws here too, and either way the exception is logged and the text stays unbolded.
            // Example: "Pay 50,000 now" with "50,000" gives pos 4 and a span over 4 to 10.
            int pos = message.indexOf(boldMessage);
            ss.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + boldMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            LogUtils.d("AppDialog", "Add bold text cause exception: " + e.getMessage());
        }
        new Builder(context)
                .setTitle(R.string.dialog_title_confirm)
                .setMessage(ss)
                .setPositive(positiveTitle, listener)
                .setOneButton(false)
                .show();
    }

    /**
     * Fixed identifier for this dialog type; SimpleMessageDialog returns "message" for the same
     * override.
     */
    @Override
    protected String toSimpleString() {
        return "confirmation";
    }

    public static class Builder {

        private Context context;
        private String title;
        private SpannableString message;
        private String positiveText;
        private String negativeText;
        /**
         * Defaults to false, so both buttons are shown unless setOneButton(true) is called.
         */
        private boolean isOneButton;
        private OnDialogListener listener;
        /**
         * Set by create(); the button lambdas read it at tap time, after it has been assigned.
         */
        private SimpleConfirmationDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        private SimpleConfirmationDialog create() {
            // Inflate the layout for the dialog
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_simple_confirmation, null);

            // Set title
            TextView dialogTitle = layout.findViewById(R.id.dialog_title);
            dialogTitle.setText(title);

            // Records whether the title is shown so that the message size can be chosen below.
            boolean hasTitle = false;
            // Check title
            if (!TextUtils.isEmpty(title)) {
                dialogTitle.setVisibility(View.VISIBLE);
                hasTitle = true;
            } else {
                dialogTitle.setVisibility(View.GONE);
            }

            // Set message
            TextView dialogMessage = layout.findViewById(R.id.dialog_message);
            dialogMessage.setText(message);

            if (!TextUtils.isEmpty(message)) {
                dialogMessage.setVisibility(View.VISIBLE);
            } else {
                dialogMessage.setVisibility(View.GONE);
            }

            // Message text is 15 dip under a title and 16 dip when it stands alone.
            if(hasTitle){
                dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }else{
                dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }

            // Set negative button and its behavior
            Button negativeButton = layout.findViewById(R.id.dialog_btn_negative);

            // In one-button mode the negative button is removed and gets no click listener, so
            // only the positive button closes the dialog from the layout.
            if(isOneButton){
                negativeButton.setVisibility(View.GONE);
            }else{
                // Check negative button label
                if (!TextUtils.isEmpty(negativeText)) {
                    negativeButton.setText(negativeText);
                } else {
                    negativeButton.setText(R.string.btn_cancel);
                }
                negativeButton.setVisibility(View.VISIBLE);

                negativeButton.setOnClickListener(v -> dialog.dismiss());
            }

            // Set ok button and its behavior
            Button positiveButton = layout.findViewById(R.id.dialog_btn_positive);

            // Check positive button label
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            } else {
                positiveButton.setText(R.string.btn_ok);
            }

            // Dismisses first and then hands the listener to post(), which skips a null listener.
            positiveButton.setOnClickListener(v -> {
                dialog.dismiss();
                post(listener);
            });

            // Instantiate the dialog
            dialog = new SimpleConfirmationDialog(context);
            dialog.setContentView(layout);

            // Create window manager
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // Apply padding ratio to width
            int width = (metrics.widthPixels) - (int) ViewUtils.convertDpToPx(context, 48);

            // config dialog size
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is the screen width minus the pixel value ViewUtils.convertDpToPx returns for
            // 48; a 1080-pixel screen and a return of 144 give 936, and the layout minimum below
            // uses the same value.
            lp.width = width;
            lp.gravity = Gravity.CENTER;
            lp.y = 0;

            // apply lp changes to window
            dialogWindow.setAttributes(lp);
            layout.setMinimumWidth(width);

            return dialog;
        }

        public Builder setOneButton(boolean oneButton) {
            isOneButton = oneButton;
            return this;
        }

        public Builder setNegative(int negativeText) {
            return setNegative(context.getString(negativeText));
        }

        public Builder setNegative(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositive(int positiveText, OnDialogListener listener) {
            return setPositive(context.getString(positiveText), listener);
        }

        public Builder setPositive(String positiveText, OnDialogListener listener) {
            this.positiveText = positiveText;
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            // Null or empty strings are ignored, so an earlier message stays in place instead of
            // being cleared.
            if(!TextUtils.isEmpty(message)) {
                this.message = new SpannableString(message);
            }
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        /**
         * Stores the span as given, including null, which create() treats as no message and hides
         * the message view.
         */
        public Builder setMessage(SpannableString message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the title unconditionally, even to null, while the message follows the same
         * empty-string rule as setMessage(String).
         */
        public Builder setMessage(String title, String message) {
            this.title = title;
            if(!TextUtils.isEmpty(message)) {
                this.message = new SpannableString(message);
            }
            return this;
        }

        /**
         * Each call builds a fresh dialog from the current fields and shows it.
         */
        public SimpleConfirmationDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }

        private void post(OnDialogListener listener){
            if(listener == null) return;
            // The Handler binds to the calling thread's looper, so from a click the listener runs
            // on the main thread 100 ms later.
            new Handler().postDelayed(() -> {
                listener.onPositiveAction();
            }, 100);
        }
    }
}
