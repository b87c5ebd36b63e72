/*
 * Shows a bottom sheet asking the user to confirm switching to a different delivery machine,
 * optionally showing that machine's address and distance. The Builder stores the machine and a
 * listener. show() calls create(), which inflates the layout, fills the machine view, wires the
 * buttons and stretches the window to screen width at the bottom. Only the action button notifies
 * the listener; the close and skip buttons both cancel the dialog without calling it.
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

import sugar.dropfood.R;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.view.component.DeliveryMachineAddressView;

public class DeliveryNewMachineDialog extends Dialog implements DialogInterface {
    /**
     * Called once the user confirms, after the sheet has been dismissed.
     */
    public interface OnConfirmMachineListener {
        void onConfirmed();
    }

    public static class Builder {
        private Context mContext;
        private DeliveryNewMachineDialog dialog;
        private OnConfirmMachineListener mListener;
        private MachineDeliveryData mMachine;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setData(MachineDeliveryData machine) {
            mMachine = machine;
            return this;
        }

        public Builder setListener(final OnConfirmMachineListener l) {
            mListener = l;
            return this;
        }

        public DeliveryNewMachineDialog create() {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_warning_change_machine, null);
            dialog = new DeliveryNewMachineDialog(mContext);
            dialog.setContentView(layout);

            DeliveryMachineAddressView mMachineView = layout.findViewById(R.id.dialog_product_machine);
            // A null machine hides the address view entirely instead of showing it with empty
            // text.
            if (mMachine != null) {
                mMachineView.setTitle(mMachine.getMachineAddress());
                mMachineView.setSubtitle(mMachine.getDistanceString());
                mMachineView.setVisibility(View.VISIBLE);
            } else {
                mMachineView.setVisibility(View.GONE);
            }

            // listener
            layout.findViewById(R.id.btnClose).setOnClickListener(view -> dialog.cancel());

            layout.findViewById(R.id.dialog_product_skip).setOnClickListener(view -> dialog.cancel());
            layout.findViewById(R.id.dialog_product_action).setOnClickListener(view -> {
                // The sheet is dismissed before the listener runs, so the callback sees it already
                // closing.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onConfirmed();
                }
            });
            // Screen width sets both the window width and the content's minimum width so the sheet
            // spans the display; gravity BOTTOM with y 0 keeps it flush with the bottom edge.
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ios_sheet_anim);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = metrics.widthPixels; // for FullScreen
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
            layout.setMinimumWidth(metrics.widthPixels);
            return dialog;
        }

        public DeliveryNewMachineDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public DeliveryNewMachineDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }
}
