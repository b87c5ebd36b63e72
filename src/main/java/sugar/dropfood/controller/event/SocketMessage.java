/*
 * Models a message pushed over a socket: an action name plus optional user, delivery order, credit
 * recharge and payment gateway parts. The action decides which part a listener reads, through four
 * is* checks, each an exact comparison against one constant. Parts stay null unless set.
 */
package sugar.dropfood.controller.event;

import com.google.gson.annotations.SerializedName;

import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.pref.AppPref;

public class SocketMessage {
    private static final String ACTION_USER_CREDIT_CHANGE = "user_credit_changed";
    private static final String ACTION_DELIVERY_ORDER_STATE_CHANGED = "delivery_order_state_changed";
    private static final String ACTION_USER_CREDIT_RECHARGE_CHANGE = "recharge_status_changed";
    private static final String ACTION_DELIVERY_PAYMENT_COMPLETED = "payment_gateway_process_completed";

    private String action;
    private SocketUser user;
    private DeliveryOrderData order;
    private CreditRechargeData recharge;
    private Gateway gateway;

    /**
     * Only the action is required; the other parts start null, and gateway is left at its default
     * null too.
     */
    public SocketMessage(String action) {
        this.action = action;
        this.user = null;
        this.order = null;
        this.recharge = null;
    }

    public void setUser(SocketUser user) {
        this.user = user;
    }

    public void setOrder(DeliveryOrderData order) {
        this.order = order;
    }

    public DeliveryOrderData getOrderShortInfo() {
        return this.order;
    }

    public void setCreditRecharge(CreditRechargeData recharge) {
        this.recharge = recharge;
    }

    public CreditRechargeData getCreditRecharge() {
        return this.recharge;
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    // =============== Action Handler =============== //
    public boolean isUserCreditChanged() {
        return ACTION_USER_CREDIT_CHANGE.equals(action);
    }

    public boolean isCreditRechargeChanged() {
        return ACTION_USER_CREDIT_RECHARGE_CHANGE.equals(action);
    }

    public boolean isOrderStateChanged() {
        return ACTION_DELIVERY_ORDER_STATE_CHANGED.equals(action);
    }

    public boolean isPaymentCompleted() {
        return ACTION_DELIVERY_PAYMENT_COMPLETED.equals(action);
    }

    /**
     * Returns the gateway's error message only when a gateway is present and its status is not
     * exactly "success"; a null status therefore still yields the message, while a missing gateway
     * or a success status gives null.
     */
    public String getPaymentMessage() {
        return (gateway != null && !"success".equals(gateway.status))
                ? gateway.message
                : null;
    }

    public class SocketUser {
        @SerializedName("id")
        public int id;

        @SerializedName("full_name")
        public String name;

        @SerializedName("phone")
        public String phone;

        /**
         * True when this user's phone matches the phone stored in AppPref, as judged by
         * StringUtils.isSamePhone.
         */
        public boolean isOwner() {
            return StringUtils.isSamePhone(AppPref.getUserPhone(), phone);
        }
    }

    /**
     * Payment outcome; status and message are filled by Gson from the status and error_message
     * fields.
     */
    public class Gateway {
        @SerializedName("status")
        public String status;

        @SerializedName("error_message")
        public String message;
    }
}
