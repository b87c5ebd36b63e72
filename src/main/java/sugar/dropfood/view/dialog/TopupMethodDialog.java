/*
 * Presents a bottom sheet for choosing a top-up method, with two method rows, two info entries and
 * a close button. The Builder wires each of these five views to one Type value. It then creates
 * the dialog with a sheet style and animation, pins it to the bottom edge and stretches it to the
 * display width. Every choice cancels the dialog first and then reports the chosen Type and the
 * dialog to the optional listener.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.andexert.library.RippleView;

import sugar.dropfood.R;

public class TopupMethodDialog extends Dialog implements DialogInterface {

    /**
     * One value per tappable view in the layout, so the listener can tell which view closed the
     * sheet.
     */
    public enum Type{
        Close,
        Info_Cash,
        Info_Card,
        Cash,
        Card
    }

    /**
     * Receives the already-cancelled dialog together with the tapped view's Type.
     */
    public interface OnTopupMethodListener {
        void onClick(TopupMethodDialog dialog, Type type);
    }

    public TopupMethodDialog(Context context) {
        // The style is passed here, so every instance gets it regardless of how it is built.
        super(context, R.style.ios_sheet_style);
    }

    public static class Builder {

        private Context mContext;
        private TopupMethodDialog dialog;
        private OnTopupMethodListener listener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setListener(OnTopupMethodListener listener){
            this.listener = listener;
            return this;
        }

        public TopupMethodDialog create() {
            // Inflate our custom dialog layout
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_topup_method, null);

            layout.findViewById(R.id.dialog_info_cash).setOnClickListener(view -> {
                // cancel() rather than dismiss(), so an OnCancelListener set on the dialog also
                // fires; Dialog.cancel then dismisses it before the callback runs.
                dialog.cancel();
                if(listener != null) listener.onClick(dialog, Type.Info_Cash);
            });
            layout.findViewById(R.id.dialog_info_card).setOnClickListener(view -> {
                dialog.cancel();
                if(listener != null) listener.onClick(dialog, Type.Info_Card);
            });
            layout.findViewById(R.id.btnClose).setOnClickListener(view -> {
                dialog.cancel();
                if(listener != null) listener.onClick(dialog, Type.Close);
            });
            ((RippleView) layout.findViewById(R.id.dialog_method_rp_cash)).setOnRippleCompleteListener(view -> {
                // The two method rows report through RippleView's completion callback rather than
                // a plain click, so the choice is delivered once the ripple finishes.
                dialog.cancel();
                if(listener != null) listener.onClick(dialog, Type.Cash);
            });
            ((RippleView) layout.findViewById(R.id.dialog_method_rp_card)).setOnRippleCompleteListener(view -> {
                dialog.cancel();
                if(listener != null) listener.onClick(dialog, Type.Card);
            });

            // instantiate the dialog with the custom style
            dialog = new TopupMethodDialog(mContext);
            dialog.setContentView(layout);

            // create window manager
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // config dialog size
            Window dialogWindow = dialog.getWindow();
            // The sheet animation is set on the window, separately from the theme passed in the
            // constructor.
            dialogWindow.setWindowAnimations(R.style.ios_sheet_anim);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = metrics.widthPixels;
            // BOTTOM gravity with y = 0 places the sheet flush against the bottom edge.
            lp.gravity = Gravity.BOTTOM;
            lp.y = 0;

            // apply lp changes to window
            dialogWindow.setAttributes(lp);
            layout.setMinimumWidth(metrics.widthPixels);

            return dialog;
        }

        /**
         * create() already assigns the field the click lambdas read, so a dialog from create()
         * alone also has working handlers; show() additionally displays it.
         */
        public TopupMethodDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
