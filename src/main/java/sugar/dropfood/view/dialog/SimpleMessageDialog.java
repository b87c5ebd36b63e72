/*
 * Shows a full-width, centred dialog with a title, a message and one close button that only
 * dismisses it. The Builder stores the title, the message and the alignment, and show() inflates
 * the layout, applies them, creates the dialog and sizes its window to the display width. No
 * callback is involved.
 */
package sugar.dropfood.view.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.BaseMessageDialog;

public class SimpleMessageDialog extends BaseMessageDialog {

    public SimpleMessageDialog(Context context) {
        super(context);
    }

    /**
     * Fixed identifier for this dialog type, paired with "confirmation" in
     * SimpleConfirmationDialog.
     */
    @Override
    protected String toSimpleString() {
        return "message";
    }

    public static class Builder {
        private Context context;

        private String title;
        private String message;

        /**
         * Defaults to false, which centres the message text.
         */
        private boolean isLeftMessage = false;

        private SimpleMessageDialog dialog;

        public Builder(Context context) {
            this.context = context;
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

        public Builder setIsLeftMessage(boolean isLeftMessage) {
            this.isLeftMessage = isLeftMessage;
            return this;
        }

        private SimpleMessageDialog create() {
            // Inflate the layout for the dialog
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null);

            Button btnClose = layout.findViewById(R.id.btnClose);
            // The lambda reads the dialog field when tapped, after create() has assigned it
            // further down.
            btnClose.setOnClickListener(view -> dialog.dismiss());
            ((TextView) layout.findViewById(R.id.dialog_tv_title)).setText(title);
            // The title above is applied without a check, so a null title leaves that TextView
            // empty rather than hiding it.
            TextView tvMessage = layout.findViewById(R.id.dialog_tv_message);

            // VIEW_START aligns to the start edge for the view's layout direction, which is the
            // left in a left-to-right locale.
            if(isLeftMessage) tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            else tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            // The message goes through ViewUtils.setHtmlText instead of a plain setText.
            ViewUtils.setHtmlText(tvMessage, message);

            // instantiate the dialog
            dialog = new SimpleMessageDialog(context);
            dialog.setContentView(layout);

            // create window manager
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // config dialog size
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Window width equals the display width in pixels, e.g. 720 on a 720-pixel-wide
            // screen.
            lp.width = metrics.widthPixels;
            lp.gravity = Gravity.CENTER;
            lp.y = 0;

            // apply lp changes to window
            dialogWindow.setAttributes(lp);
            layout.setMinimumWidth(metrics.widthPixels);

            return dialog;
        }

        /**
         * Builds a new dialog from the current fields on every call and shows it.
         */
        public SimpleMessageDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
