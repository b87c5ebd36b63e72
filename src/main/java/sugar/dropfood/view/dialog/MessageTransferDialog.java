/*
 * Shows a centered dialog for an incoming or outgoing credit transfer or request, and reports
 * decline or accept choices to OnTransferDialogListener. The constructor builds one Dialog and its
 * views, and each show(data) call refills them and rebinds both buttons for the case chosen from
 * the data's flags. Data that is neither a received nor a sent request leaves the dialog unshown.
 * Every action button dismisses the dialog before notifying the listener.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.util.CurrencyUtils;

/**
 * This is a wrapper that owns one Dialog instance, reused across show calls, rather than a Dialog
 * subclass.
 */
public class MessageTransferDialog {
    private Context mContext;
    private OnTransferDialogListener mDialogListener;
    private Dialog mDialogInstance;

    private View mContactContainer;
    private View mMessageContainer;
    private ImageView mIvContactIcon;
    private TextView mTvContactName;
    private TextView mTvContactNumber;
    private TextView mTvPendingTitle;
    private TextView mTvTypeLabel;
    private TextView mTvAmount;
    private TextView mTvMessageLabel;
    private TextView mTvMessageContent;
    private Button mBtnDecline;
    private Button mBtnAccept;

    /**
     * initUI runs here, so every view field exists before the first show().
     */
    public MessageTransferDialog(Context context, OnTransferDialogListener callback) {
        this.mContext = context;
        this.mDialogListener = callback;
        initUI();
    }

    private void initUI() {
        View layout = View.inflate(mContext, R.layout.dialog_message_transfer, null);

        mContactContainer = layout.findViewById(R.id.view_dialog_contact_container);

        mIvContactIcon = layout.findViewById(R.id.view_dialog_contact_image);
        mTvContactName = layout.findViewById(R.id.view_dialog_contact_name);
        mTvContactName.setText("");
        mTvContactNumber = layout.findViewById(R.id.view_dialog_contact_number);
        mTvContactNumber.setText("");
        mTvPendingTitle = layout.findViewById(R.id.view_dialog_pending_title);
        mTvTypeLabel = layout.findViewById(R.id.view_dialog_type_title);

        mTvAmount = layout.findViewById(R.id.view_dialog_amount);
        mTvAmount.setText("");

        mMessageContainer = layout.findViewById(R.id.view_dialog_message_container);
        mTvMessageLabel = layout.findViewById(R.id.view_dialog_message_label);
        mTvMessageContent = layout.findViewById(R.id.view_dialog_message_content);
        mTvMessageContent.setText("");

        View mIVClose = layout.findViewById(R.id.btnClose);
        // The close icon only dismisses and never notifies the listener.
        mIVClose.setOnClickListener(v -> mDialogInstance.dismiss());

        mBtnDecline = layout.findViewById(R.id.btnDecline);
        mBtnAccept = layout.findViewById(R.id.btnAccept);

        this.mDialogInstance = new Dialog(mContext);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        this.mDialogInstance.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mDialogInstance.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mDialogInstance.setContentView(layout);

        // window setting
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Window w = mDialogInstance.getWindow();
        // The dialog spans the full screen width and is centered vertically.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.CENTER;
        lp.y = 0;
        w.setAttributes(lp);
    }

    public void show(CreditTransferData data) {
        // Null data returns early, so the dialog is not shown.
        if (data == null) {
            return;
        }

        // The amount is formatted by CurrencyUtils with the "đ" suffix argument. The message block
        // is hidden entirely when the message is empty.
        mTvAmount.setText(CurrencyUtils.formatMoneyForDisplay(data.getAmount(), null, "đ"));

        if (!TextUtils.isEmpty(data.getMessage())) {
            mMessageContainer.setVisibility(View.VISIBLE);
            mTvMessageContent.setText(data.getMessage());
        } else {
            mMessageContainer.setVisibility(View.GONE);
        }

        // For a received item, the sender's contact is shown. allowAccept is true only when the
        // item is not a send, so the listener can tell accepting a request apart from
        // acknowledging a transfer.
        if (data.isReceiveRequest()) {
            mTvPendingTitle.setVisibility(View.GONE);
            mContactContainer.setVisibility(View.VISIBLE);
            displayContact(data.getSenderName(), data.getSenderNumber());

            // action data
            boolean allowAccept = false;
            if (data.isSend()) {
                mTvTypeLabel.setText(R.string.dialog_message_received_transfer);
            } else {
                allowAccept = true;
                mTvTypeLabel.setText(R.string.dialog_message_received_request);
            }

            mBtnDecline.setText(R.string.btn_decline);
            mBtnDecline.setOnClickListener(view -> {
                mDialogInstance.dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onDeclineAction(mDialogInstance);
                }
            });

            mBtnAccept.setText(R.string.btn_accept);
            // This effectively final copy is what lets the lambda capture the flag.
            boolean finalAllowAccept = allowAccept;
            mBtnAccept.setOnClickListener(view -> {
                mDialogInstance.dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onAcceptAction(mDialogInstance, finalAllowAccept);
                }
            });
        } else if (data.isSentRequest()) {
            mTvPendingTitle.setVisibility(View.VISIBLE);
            mContactContainer.setVisibility(View.GONE);
            String receiverName = data.getReceiverName();
            String receiverNumber = data.getReceiverNumber();
            if (!TextUtils.isEmpty(receiverName)) {
                receiverNumber = receiverName + " (" + receiverNumber + ")";
            }
            // action data
            if (data.isSend()) {
                mTvTypeLabel.setText(mContext.getString(R.string.dialog_message_sent_transfer, receiverNumber));
            } else {
                mTvTypeLabel.setText(mContext.getString(R.string.dialog_message_sent_request, receiverNumber));
            }
            // Here Decline becomes a plain Close that only dismisses. Accept becomes Cancel and
            // reports onDeclineAction, not onAcceptAction.
            mBtnDecline.setText(R.string.btn_close);
            mBtnDecline.setOnClickListener(view -> mDialogInstance.dismiss());

            mBtnAccept.setText(R.string.btn_cancel);
            mBtnAccept.setOnClickListener(view -> {
                mDialogInstance.dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onDeclineAction(mDialogInstance);
                }
            });
        } else {
            // neither a received nor a sent request: nothing to show
            return;
        }
        mDialogInstance.show();
    }

    /**
     * An empty name falls back to the no-name string, and the number is shown as given, even if
     * empty.
     */
    private void displayContact(String name, String number) {
        if (!TextUtils.isEmpty(name)) {
            mTvContactName.setText(name);
        } else {
            mTvContactName.setText(mContext.getString(R.string.contact_no_name));
        }
        mTvContactNumber.setText(number);
    }

    /**
     * Both callbacks receive the dialog after it has already been dismissed.
     */
    public interface OnTransferDialogListener {
        void onDeclineAction(Dialog instance);
        void onAcceptAction(Dialog instance, boolean isAcceptRequest);
    }
}
