/*
 * Renders a mixed history of TransactionData as rows with an icon, a description, a time, a signed
 * amount and a colored status. onBindViewHolder first styles the row background by its place in
 * the list and sets the time. It then picks one display method from the item's type string. Each
 * display method sets the icon, content text and status, and most end in displayMoney, which
 * writes the amount with a minus or plus sign. Any type not matched is drawn as a purchase by
 * displayForOrder, the only path that loads a remote image through Picasso.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.MobileBuyCardData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.ViewUtils;

public class HistoryListAdapter extends BaseRecycleViewAdapter<TransactionData, HistoryListAdapter.HistoryViewHolder> {

    public HistoryListAdapter(Context context, List<TransactionData> data, OnItemListener<TransactionData> listener) {
        // Unlike the other adapters, this one takes the click listener at construction.
        super(context, data, listener);
    }

    @Override
    public HistoryListAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_history_item, parent, false);
        return new HistoryViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(final HistoryListAdapter.HistoryViewHolder holder, final int position) {
        final Context context = getContext();
        TransactionData data = getItemAtPosition(position);
        // The item count is passed so that the first, last and lone rows can get their own
        // backgrounds.
        setItemBackground(holder, position, getItemCount());
        holder.mTextViewTime.setText(TimeUtils.formatAgoTimeToDisplay(context, data.getTime()));
        // A picture still loading for the row this holder showed before must not land on this one.
        Picasso.get().cancelRequest(holder.mPurchaseIcon);
        // Type strings are matched exactly. refund and refundcredit share one layout, as do
        // send_credits and request_credits, and anything else falls through to displayForOrder.
        String type = data.getType();
        if (type.equals("delivery::deliveryorder")) {
            displayForDelivery(holder, data);
        } else if (type.equals("topup")) {
            displayForAppTopUp(holder, data);
        } else if (type.equals("topup_mobile")) {
            displayForMobileRecharge(holder, data);
        } else if (type.equals("buycard_mobile")) {
            displayForMobileCard(holder, data);
        } else if (type.equals("refund") ||
                type.equals("refundcredit")) {
            displayForRefund(holder, data);
        } else if (type.equals("send_credits") || type.equals("request_credits")) {
            displayForCreditTransfer(holder, data);
        } else {
            displayForOrder(holder, data);
        }
        // The listener is read when the ripple finishes, and the item is looked up by the position
        // this row was bound to.
        holder.mRippleView.setOnRippleCompleteListener(view -> {
            OnItemListener<TransactionData> listener = getItemListener();
            if (listener != null) {
                listener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    /**
     * Draws a delivery order as a charge, with the machine code in the description and the status
     * taken from deliveryStatus when that field is present.
     */
    private void displayForDelivery(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_delivery);
        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_delivery, data.machineCode));
        String status = data.deliveryStatus;
        // COMPLETED shows completed in the success color and CANCELLED shows cancelled in the
        // failed color. PENDING and CONFIRMED show their own text in the waiting color. Any other
        // non-empty status shows delivering, also in the waiting color.
        if (!TextUtils.isEmpty(status)) {
            if (status.equals(DeliveryOrderData.ORDER_STATUS.COMPLETED.name)) {
                holder.mTextViewStatus.setText(context.getString(R.string.order_state_completed));
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
            } else if (status.equals(DeliveryOrderData.ORDER_STATUS.CANCELLED.name)) {
                holder.mTextViewStatus.setText(context.getString(R.string.order_state_cancelled));
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
            } else {
                if (status.equals(DeliveryOrderData.ORDER_STATUS.PENDING.name)) {
                    holder.mTextViewStatus.setText(context.getString(R.string.order_state_pending));
                } else if (status.equals(DeliveryOrderData.ORDER_STATUS.CONFIRMED.name)) {
                    holder.mTextViewStatus.setText(context.getString(R.string.order_state_confirmed));
                } else {
                    holder.mTextViewStatus.setText(context.getString(R.string.order_state_delivering));
                }
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
            }
        } else {
            // With no delivery status, the generic transaction flags decide, and a transaction
            // that is neither successful nor cancelled shows as waiting.
            if (data.isSuccess()) {
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
                holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_success));
            } else if (data.isCancelled()) {
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
                holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_cancelled));
            } else {
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
                holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_waiting));
            }
        }
        displayMoney(data, holder, true);
    }

    /**
     * Draws an in-app top-up as incoming money with a plus sign; a state that is neither success
     * nor pending shows as failed.
     */
    private void displayForAppTopUp(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_app_topup);
        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_app_topup));
        if (data.isSuccess()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_success));
        } else if (data.isPending()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_waiting));
        } else {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_failed));
        }
        displayMoney(data, holder, false);
    }

    /**
     * Draws a mobile recharge as a charge with the item name in the description, using the same
     * success, waiting or failed mapping as top-ups.
     */
    private void displayForMobileRecharge(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_mobile_topup);
        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_mobile_recharge, data.getName()));
        if (data.isSuccess()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_success));
        } else if (data.isPending()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_waiting));
        } else {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_failed));
        }
        displayMoney(data, holder, true);
    }

    private void displayForMobileCard(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_mobile_card);
        MobileBuyCardData cardData = data.getMobileBuyCardData();
        // The carrier from the attached card data is preferred; the transaction name is used when
        // the card data is missing or its carrier is empty.
        String name = cardData != null &&!TextUtils.isEmpty(cardData.getCarrier()) ? cardData.getCarrier() : data.getName();
        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_mobile_card, name));
        if (data.isSuccess()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_success));
        } else if (data.isPending()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_waiting));
        } else {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_failed));
        }
        displayMoney(data, holder, true);
    }

    /**
     * Refunds always show success and a plus sign, whatever the transaction's own state flags say.
     */
    private void displayForRefund(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_receive_money);
        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_refund));
        ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
        holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_success));
        displayMoney(data, holder, false);
    }

    /**
     * Splits on two flags of the transfer data. When isSend is true, isSentRequest true names the
     * receiver and shows a minus, while false names the sender and shows a plus. When isSend is
     * false, isSentRequest true names the receiver and shows a plus, while false names the sender
     * and shows a minus. In both of those cases the icon and wording also depend on whether the
     * transaction is pending, successful or neither.
     */
    private void displayForCreditTransfer(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        CreditTransferData transferData = data.getCreditTransferData();
        if (transferData != null) {
            if (transferData.isSend()) {
                if (transferData.isSentRequest()) {
                    holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_send_money);
                    String name = transferData.getFinalReceiverName();
                    holder.mTextViewContent.setText(context.getString(R.string.transaction_item_send, name));
                    displayMoney(data, holder, true);
                } else {
                    holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_receive_money);
                    String name = transferData.getFinalSenderName();
                    holder.mTextViewContent.setText(context.getString(R.string.transaction_item_receive, name));
                    displayMoney(data, holder, false);
                }
            } else {
                String name;
                if (transferData.isSentRequest()) {
                    // The icon follows the transaction state: pending shows the request icon,
                    // success shows the receive icon, and anything else shows the failed icon.
                    if (data.isPending()) {
                        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_request_money);
                    } else if (data.isSuccess()) {
                        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_receive_money);
                    } else {
                        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_request_failed);
                    }
                    name = transferData.getFinalReceiverName();
                    if (data.isPending()) {
                        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_request_other, name));
                    } else {
                        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_receive, name));
                    }
                    displayMoney(data, holder, false);
                } else {
                    // Same state mapping as above, except that success shows the send icon; the
                    // amount on this path is drawn with a minus sign.
                    if (data.isPending()) {
                        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_request_money);
                    } else if (data.isSuccess()) {
                        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_send_money);
                    } else {
                        holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_request_failed);
                    }
                    name = transferData.getFinalSenderName();
                    if (data.isPending()) {
                        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_request_me, name));
                    } else {
                        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_send, name));
                    }
                    displayMoney(data, holder, true);
                }
            }
            // Transfers say approved for success and cancelled, not failed, for any state that is
            // neither success nor pending.
            if (data.isSuccess()) {
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
                holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_approved));
            } else if (data.isPending()) {
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
                holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_waiting));
            } else {
                ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
                holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_cancelled));
            }
        } else {
            // Without transfer data every field is blanked, including the time already set in
            // onBindViewHolder, so a recycled holder shows nothing left over from its previous
            // row.
            holder.mPurchaseIcon.setImageBitmap(null);
            holder.mTextViewContent.setText(" ");
            holder.mTextViewTime.setText(" ");
            holder.mTextViewPrice.setText(" ");
            holder.mTextViewStatus.setText(" ");
        }
    }

    /**
     * Purchases use the item's image URL when it has one, with the generic order icon shown if
     * loading fails; with no URL, the generic icon is set directly. The request cancelled in
     * onBindViewHolder keeps an earlier load from replacing this image.
     */
    private void displayForOrder(HistoryViewHolder holder, TransactionData data) {
        Context context = getContext();
        String urlImage = data.getUrlImage();
        if (!TextUtils.isEmpty(urlImage)) {
            Picasso.get()
                    .load(urlImage)
                    .error(R.drawable.ic_item_type_order)
                    .into(holder.mPurchaseIcon);
        } else {
            holder.mPurchaseIcon.setImageResource(R.drawable.ic_item_type_order);
        }
        holder.mTextViewContent.setText(context.getString(R.string.transaction_item_buy_item, data.getName()));
        if (data.isSuccess()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_success);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_success));
        } else if (data.isPending()) {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_waiting);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_waiting));
        } else {
            ViewUtils.setTextColorFor(holder.mTextViewStatus, context, R.color.text_failed);
            holder.mTextViewStatus.setText(context.getString(R.string.transaction_status_failed));
        }
        displayMoney(data, holder, true);
    }

    /**
     * Picks the background from the row's place in the list. A lone row (position 0 of 1) gets the
     * primary background. Otherwise the first row gets first, the last row gets last and every
     * other row gets middle, so three items come out as first, middle, last. The top line is
     * hidden only on row 0.
     */
    private void setItemBackground(HistoryViewHolder holder, int position, int numberOfItem) {
        if (position == 0) {
            holder.mTopLine.setVisibility(View.GONE);
            if (position == numberOfItem - 1) {
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_primary);
            } else {
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_first);
            }
        } else {
            holder.mTopLine.setVisibility(View.VISIBLE);
            if (position == numberOfItem - 1) {
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_last);
            } else {
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_middle);
            }
        }
    }

    /**
     * A free transaction shows FREE whatever isMinus is. Otherwise getFinalPrice is formatted with
     * a leading minus or plus and the đ symbol. isMinus is true on the charge paths above and
     * false on top-ups, refunds and incoming transfers.
     */
    private void displayMoney(TransactionData data, HistoryViewHolder holder, boolean isMinus) {
        String moneyStr;
        if (data.isFree()) {
            moneyStr = "FREE";
        } else if (isMinus) {
            moneyStr = CurrencyUtils.formatMoneyForDisplay(data.getFinalPrice(), "-", "đ");
        } else {
            moneyStr = CurrencyUtils.formatMoneyForDisplay(data.getFinalPrice(), "+", "đ");
        }
        holder.mTextViewPrice.setText(moneyStr);
    }

    /**
     * Caches the row's views when the row is created; mTopLine and mBackgroundView are restyled on
     * every bind by setItemBackground.
     */
    protected class HistoryViewHolder extends RecyclerView.ViewHolder {

        protected View mTopLine;
        protected View mBackgroundView;
        protected ImageView mPurchaseIcon;
        protected TextView mTextViewContent;
        protected TextView mTextViewTime;
        protected TextView mTextViewPrice;
        protected TextView mTextViewStatus;
        protected RippleView mRippleView;

        public HistoryViewHolder(Context context, View view) {
            super(view);
            mTopLine = view.findViewById(R.id.adapter_top_line);
            mBackgroundView = view.findViewById(R.id.adapter_transaction_background);
            mPurchaseIcon = view.findViewById(R.id.adapter_transaction_icon);
            mTextViewContent = view.findViewById(R.id.adapter_transaction_content);
            mTextViewTime = view.findViewById(R.id.adapter_transaction_time);
            mTextViewPrice = view.findViewById(R.id.adapter_transaction_amount);
            mTextViewStatus = view.findViewById(R.id.adapter_transaction_status);
            mRippleView = view.findViewById(R.id.ripple_view);
        }
    }
}
