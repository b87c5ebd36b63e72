/*
 * Renders the notification list. Each row has an icon, title, content, time, an optional date
 * header and an optional status, all chosen by the kind of NotificationData. onBindViewHolder
 * first decides the date header from the base adapter's session info. It then hands the row to one
 * displayFor method, picked by the first matching is-check, and finally sets the time and the
 * click callback. Because holders are recycled, every branch sets its own icon, title and content
 * and either shows or hides the status view. createSessionText and checkSameSession supply each
 * notification's creation time and a same-day test for the base adapter's session logic.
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

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.MobileRechargeData;
import sugar.dropfood.data.NotificationData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.ProductOrderData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.ViewUtils;

public class NotificationAdapter extends BaseRecycleViewAdapter<NotificationData, NotificationAdapter.NotificationHolder> {

    public NotificationAdapter(Context context, List<NotificationData> displayList, OnItemListener listener) {
        super(context, displayList, listener);
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.adapter_notification_item, parent, false);
        return new NotificationHolder(getContext(), itemView);
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        NotificationData data = getItemAtPosition(position);

        displaySession(holder, data, position);
        // A picture still loading for the row this holder showed before must not land on this one.
        Picasso.get().cancelRequest(holder.mIconView);

        // Order matters here. A notification that matches several checks is drawn by the first
        // one, so transfers win over every other kind, and displayForOthers takes anything left
        // unmatched.
        if (data.isTransferCredit()) {
            displayForTransferCredit(holder, data.getTransferData());
        } else if (data.isRecharge()) {
            displayForAppTopup(holder, data.getTransactionData());
        } else if (data.isMobileTopup()) {
            displayForMobileTopup(holder, data.getTransactionData());
        } else if (data.isBuyItem()) {
            displayForBuyProduct(holder, data.getTransactionData());
        } else if (data.isMobileBuyCard()) {
            displayForMobileCard(holder, data.getTransactionData());
        } else if (data.isDeliveryNow()) {
            displayForDeliveryOrder(holder, data.getDeliveryData());
        } else if (data.isPromotion()) {
            displayForPromotion(holder, data);
        } else if (data.isNews()) {
            displayForNews(holder, data);
        } else {
            displayForOthers(holder, data);
        }

        holder.mTimeView.setText(TimeUtils.formatTimeToDisplay(data.getCreatedAt()));

        // When the ripple finishes, the click looks up the item again at the bound position and
        // reports it. Nothing happens when no listener is set.
        holder.mRippleView.setOnRippleCompleteListener(v -> {
            OnItemListener listener = getItemListener();
            if (listener != null) {
                listener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    @Override
    protected String createSessionText(NotificationData session) {
        // This returns the raw createdAt string. displaySession parses session text with
        // TimeUtils.convertStringToDate, so text that does not parse leaves the header hidden.
        if (session != null) {
            return session.getCreatedAt();
        } else {
            return null;
        }
    }

    @Override
    protected boolean checkSameSession(NotificationData session1, NotificationData session2) {
        // The result is true only when both notifications are non-null and TimeUtils.isSameDate
        // puts their creation times on the same date. A null on either side gives false.
        if (session1 != null && session2 != null) {
            return TimeUtils.isSameDate(session1.getCreatedAt(), session2.getCreatedAt());
        }
        return false;
    }

    /**
     * Picks the icon for rows with no branch of their own. A type of news or coupon decides first.
     * Otherwise the icon code chooses: receive-money for happy, receive or refund; send-money for
     * sad or request; and the news icon for any other code or an empty one. For example, type
     * "alert" with icon "refund" gets the receive-money icon.
     */
    private int getDefaultIcon(NotificationData data) {
        int icon = R.drawable.ic_item_type_news;
        String type = data.getType();
        if ("news".equals(type)) {
            icon = R.drawable.ic_item_type_news;
        } else if ("coupon".equals(type)) {
            icon = R.drawable.ic_item_type_promotion;
        } else {
            String iconCode = data.getIcon();
            if (!TextUtils.isEmpty(iconCode)) {
                switch (iconCode) {
                    case "happy":
                    case "receive":
                    case "refund":
                        icon = R.drawable.ic_item_type_receive_money;
                        break;
                    case "sad":
                    case "request":
                        icon = R.drawable.ic_item_type_send_money;
                        break;
                    default:
                        icon = R.drawable.ic_item_type_news;
                }
            }
        }
        return icon;
    }

    private void displaySession(NotificationHolder holder, NotificationData data, int position) {
        SessionInfo sessionInfo = getSessionInfo(position, data);
        // The header is shown only when the session info asks for it and its text parses as a
        // date. Today's date uses the today string, and other dates use
        // formatSessionTimeToDisplay. Every other case hides the header, which also clears a
        // header left over from the row this holder showed before.
        if (sessionInfo != null && sessionInfo.isShow == true) {
            Date sTime = TimeUtils.convertStringToDate(sessionInfo.text);
            if (sTime != null) {
                if (TimeUtils.isToday(sTime)) {
                    holder.mSessionView.setText(R.string.today);
                } else {
                    holder.mSessionView.setText(TimeUtils.formatSessionTimeToDisplay(sTime));
                }
                holder.mSessionView.setVisibility(View.VISIBLE);
            } else {
                holder.mSessionView.setVisibility(View.GONE);
            }
        } else {
            holder.mSessionView.setVisibility(View.GONE);
        }
    }

    /**
     * Two-state status for transaction rows: success text and colour, or failed text and colour.
     * Unlike the transfer and delivery rows, there is no waiting state here.
     */
    private void displayStatus(NotificationHolder holder, boolean success) {
        Context context = getContext();
        holder.mStatusView.setVisibility(View.VISIBLE);
        if (success) {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_success);
            holder.mStatusView.setText(context.getString(R.string.transaction_status_success));
        } else {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_failed);
            holder.mStatusView.setText(context.getString(R.string.transaction_status_failed));
        }
    }

    private void displayForOthers(NotificationHolder holder, NotificationData data) {
        Context context = getContext();
        String type = data.getType();
        // The title defaults to the upper-cased type, or to the news string when the type is
        // empty. An empty or null message becomes empty content.
        String title = TextUtils.isEmpty(type) ? context.getString(R.string.notification_type_news) : type.toUpperCase(),
                content = data.getMessage();
        if (!TextUtils.isEmpty(content)) {
            // "title|content" messages carry their own title
            if (content.contains("|")) {
                // Pattern.quote is needed because split takes a regex, in which a bare | would
                // match the empty string. For example, "Sale|50% off|today" gives title "Sale" and
                // content "50% off" and drops later parts. "Sale|" splits into one part once
                // trailing empties are removed, so that message is kept whole.
                String[] buffer = content.split(Pattern.quote("|"));
                if (buffer.length > 1) {
                    title = buffer[0];
                    content = buffer[1];
                }
            }
        } else {
            content = "";
        }
        int drawId = getDefaultIcon(data);
        holder.mIconView.setImageResource(drawId);
        holder.mTitleView.setText(title);
        holder.mContentView.setText(content);
        holder.mStatusView.setVisibility(View.GONE);
    }

    private void displayForNews(NotificationHolder holder, NotificationData data) {
        holder.mIconView.setImageResource(R.drawable.ic_item_type_news);
        holder.mTitleView.setText(R.string.notification_type_news);
        holder.mContentView.setText(data.getMessage());
        holder.mStatusView.setVisibility(View.GONE);
    }

    private void displayForPromotion(NotificationHolder holder, NotificationData data) {
        holder.mIconView.setImageResource(R.drawable.ic_item_type_promotion);
        holder.mTitleView.setText(R.string.notification_type_promotion);
        holder.mContentView.setText(data.getMessage());
        holder.mStatusView.setVisibility(View.GONE);
    }

    /**
     * Top-ups show the final price with a plus sign. The purchase, card and mobile top-up rows
     * below use a minus sign.
     */
    private void displayForAppTopup(NotificationHolder holder, TransactionData data) {
        holder.mIconView.setImageResource(R.drawable.ic_item_type_app_topup);
        holder.mTitleView.setText(R.string.notification_item_app_top_up);
        String cash = CurrencyUtils.formatMoneyWithCurrency(data.getFinalPrice(), "+");
        holder.mContentView.setText(cash);
        displayStatus(holder, data.isSuccess());
    }

    private void displayForBuyProduct(NotificationHolder holder, TransactionData data) {
        String imageUrl = data.getUrlImage();
        // With a picture URL, Picasso loads it and falls back to the order icon on error. Without
        // one, the order icon is set directly. This is the only branch that loads a remote
        // picture.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl)
                    .error(R.drawable.ic_item_type_order)
                    .into(holder.mIconView);
        } else {
            holder.mIconView.setImageResource(R.drawable.ic_item_type_order);
        }
        holder.mTitleView.setText(R.string.notification_item_buy_product);
        String cash = CurrencyUtils.formatMoneyWithCurrency(data.getFinalPrice(), "-");
        holder.mContentView.setText(cash);
        displayStatus(holder, data.isSuccess());
    }

    private void displayForMobileCard(NotificationHolder holder, TransactionData data) {
        holder.mIconView.setImageResource(R.drawable.ic_item_type_mobile_card);
        holder.mTitleView.setText(R.string.notification_item_buy_card);
        String cash = CurrencyUtils.formatMoneyWithCurrency(data.getFinalPrice(), "-");
        holder.mContentView.setText(cash);
        displayStatus(holder, data.isSuccess());
    }

    private void displayForMobileTopup(NotificationHolder holder, TransactionData data) {
        holder.mIconView.setImageResource(R.drawable.ic_item_type_mobile_topup);
        // The number stays empty when there is no recharge data, so the formatted title still
        // fills its placeholder.
        String mobile = "";
        MobileRechargeData mobileRechargeData = data.getMobileRechargeData();
        if (mobileRechargeData != null) {
            mobile = mobileRechargeData.getMobileNumber();
        }
        holder.mTitleView.setText(getContext().getString(R.string.notification_item_mobile_topup, mobile));
        String cash = CurrencyUtils.formatMoneyWithCurrency(data.getFinalPrice(), "-");
        holder.mContentView.setText(cash);
        displayStatus(holder, data.isSuccess());
    }

    private void displayForTransferCredit(NotificationHolder holder, CreditTransferData data) {
        Context context = getContext();
        // Refunds are checked first and always show a plus amount. Otherwise isSend separates
        // transfers from requests, and isSentRequest picks the name shown: the receiver when true,
        // the sender when false. The sign is minus for a sent transfer or a request naming the
        // sender, and plus for a received transfer or a request naming the receiver.
        if (data.isRefund()) {
            holder.mIconView.setImageResource(R.drawable.ic_item_type_receive_money);
            holder.mTitleView.setText(R.string.transaction_item_refund);
            String cash = CurrencyUtils.formatMoneyWithCurrency(data.getAmount(), "+");
            holder.mContentView.setText(cash);
        } else if (data.isSend()) {
            if (data.isSentRequest()) {
                holder.mIconView.setImageResource(R.drawable.ic_item_type_send_money);
                String name = data.getFinalReceiverName();
                holder.mTitleView.setText(context.getString(R.string.notification_item_send, name));
                String cash = CurrencyUtils.formatMoneyWithCurrency(data.getAmount(), "-");
                holder.mContentView.setText(cash);
            } else {
                holder.mIconView.setImageResource(R.drawable.ic_item_type_receive_money);
                String name = data.getFinalSenderName();
                holder.mTitleView.setText(context.getString(R.string.notification_item_receive, name));
                String cash = CurrencyUtils.formatMoneyWithCurrency(data.getAmount(), "+");
                holder.mContentView.setText(cash);
            }
        } else {
            if (data.isSentRequest()) {
                holder.mIconView.setImageResource(R.drawable.ic_item_type_receive_money);
                String name = data.getFinalReceiverName();
                holder.mTitleView.setText(context.getString(R.string.notification_item_request_other, name));
                String cash = CurrencyUtils.formatMoneyWithCurrency(data.getAmount(), "+");
                holder.mContentView.setText(cash);
            } else {
                holder.mIconView.setImageResource(R.drawable.ic_item_type_send_money);
                String name = data.getFinalSenderName();
                holder.mTitleView.setText(context.getString(R.string.notification_item_request_me, name));
                String cash = CurrencyUtils.formatMoneyWithCurrency(data.getAmount(), "-");
                holder.mContentView.setText(cash);
            }
        }

        holder.mStatusView.setVisibility(View.VISIBLE);
        // Refunds show success whatever their state. Other transfers can also show a waiting state
        // between success and failed.
        if (data.isRefund() || data.isSuccess()) {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_success);
            holder.mStatusView.setText(context.getString(R.string.transaction_status_success));
        } else {
            if (data.isPending()) {
                ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_waiting);
                holder.mStatusView.setText(context.getString(R.string.transaction_status_waiting));
            } else {
                ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_failed);
                holder.mStatusView.setText(context.getString(R.string.transaction_status_failed));
            }
        }
    }

    private void displayForDeliveryOrder(NotificationHolder holder, DeliveryOrderData data) {
        holder.mIconView.setImageResource(R.drawable.ic_item_type_delivery);
        holder.mTitleView.setText(R.string.notification_item_delivery);

        List<ProductOrderData> line_items = data.line_items;
        if (line_items != null && !line_items.isEmpty()) {
            // list at most 3 products, then an ellipsis line if more follow
            int count = 0;
            String descriptionText = "";
            for (ProductOrderData orderData : line_items) {
                ProductDeliveryData product = orderData.getProduct();
                if (product == null) {
                    continue;
                }
                // The cap is checked only when a fourth item with product data arrives, so exactly
                // three products get no ellipsis. For example, items A, one without product data,
                // C, D and E give the lines for A, C and D followed by "...". Skipped items never
                // count. If every item lacks product data, the content stays empty.
                if (count >= 3) {
                    descriptionText += "\n...";
                    break;
                }
                if (!TextUtils.isEmpty(descriptionText)) {
                    descriptionText += "\n";
                }
                descriptionText += orderData.getQuantity() + " x " + product.getName();
                count++;
            }
            holder.mContentView.setText(descriptionText);
        } else {
            // With no line items, the order's final total is shown with a minus sign instead.
            String cash = CurrencyUtils.formatMoneyWithCurrency(data.getFinalTotal(), "-");
            holder.mContentView.setText(cash);
        }

        Context context = getContext();
        // There are five delivery states, tested in this order. Anything that is not pending,
        // confirmed, delivering or completed shows as cancelled.
        if (data.isPending()) {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_waiting);
            holder.mStatusView.setText(context.getString(R.string.notification_delivery_state_pending));
        } else if (data.isConfirmed()) {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_main);
            holder.mStatusView.setText(context.getString(R.string.notification_delivery_state_confirmed));
        } else if (data.isDelivering()) {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_main);
            holder.mStatusView.setText(context.getString(R.string.notification_delivery_state_delivering));
        } else if (data.isCompleted()) {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_success);
            holder.mStatusView.setText(context.getString(R.string.notification_delivery_state_completed));
        } else {
            ViewUtils.setTextColorFor(holder.mStatusView, context, R.color.text_failed);
            holder.mStatusView.setText(context.getString(R.string.notification_delivery_state_cancelled));
        }

        // Needed because holders recycled from news, promotion or other rows arrive with the
        // status hidden.
        holder.mStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the row's views once. Session and status start hidden, so a fresh holder shows
     * neither until a bind turns them on. The Context argument is not stored.
     */
    protected class NotificationHolder extends RecyclerView.ViewHolder {
        protected TextView mTitleView, mContentView, mTimeView, mSessionView, mStatusView;
        protected ImageView mIconView;
        protected RippleView mRippleView;

        public NotificationHolder(Context context, View itemView) {
            super(itemView);
            mSessionView = itemView.findViewById(R.id.adapter_notification_session);
            mSessionView.setVisibility(View.GONE);
            mTimeView = itemView.findViewById(R.id.adapter_notification_time);
            mContentView = itemView.findViewById(R.id.adapter_notification_description);
            mTitleView = itemView.findViewById(R.id.adapter_notification_type);
            mIconView = itemView.findViewById(R.id.adapter_notification_icon);
            mStatusView = itemView.findViewById(R.id.adapter_notification_status);
            mStatusView.setVisibility(View.GONE);
            mRippleView = itemView.findViewById(R.id.ripple_view);
        }
    }
}
