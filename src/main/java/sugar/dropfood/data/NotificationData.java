/*
 * Holds one notification: a message with a read flag, a creation time string, a type string and an
 * icon key, plus typed payloads (delivery order, transaction, credit transfer, coupon), each in
 * its own field. Callers branch on the is* predicates. isTransaction, isNews and isPromotion look
 * at the type string alone. The narrower checks, such as isRecharge or isDeliveryNow, also need
 * the matching payload field to be non-null, so a notification whose type matches but whose
 * payload is missing answers false there. Each comparison is written as constant.equals(type), so
 * a null type gives false everywhere.
 */
package sugar.dropfood.data;

public class NotificationData {
    /**
     * Values the type field is compared against. Matching is exact and case-sensitive, so "Order"
     * would match none of them.
     */
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_PHONE_TOPUP = "phone_top_up";
    public static final String TYPE_BUY_ITEM = "order";
    public static final String TYPE_RECHARGE = "recharge";
    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_TRANSFER_CREDIT = "transfercredit";
    public static final String TYPE_DELIVERY = "deliveryorder";
    public static final String TYPE_MOBILE_TOPUP = "topup_mobile";
    public static final String TYPE_MOBILE_CARD = "buycard_mobile";

    /**
     * Icon keys for the icon field. Nothing in this class reads them; the field is stored and
     * returned as given.
     */
    public static final String ICON_RECEIVE = "receive";
    public static final String ICON_REQUEST = "request";
    public static final String ICON_REFUND = "refund";
    public static final String ICON_HAPPY = "happy";
    public static final String ICON_SAD = "sad";

    private int id;
    private String message;
    private boolean isRead;
    private String createdAt;
    private String type;
    private String icon;
    private int resourceId;
    private DeliveryOrderData deliveryData;
    private TransactionData transactionData;
    private CreditTransferData transferData;
    private CouponData couponData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public DeliveryOrderData getDeliveryData() {
        return deliveryData;
    }

    public void setDeliveryData(DeliveryOrderData deliveryData) {
        this.deliveryData = deliveryData;
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        this.transactionData = transactionData;
    }

    public CreditTransferData getTransferData() {
        return transferData;
    }

    public void setTransferData(CreditTransferData transferData) {
        this.transferData = transferData;
    }

    public CouponData getCouponData() {
        return couponData;
    }

    public void setCouponData(CouponData couponData) {
        this.couponData = couponData;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * True for five types (recharge, phone_top_up, order, topup_mobile and buycard_mobile) whether
     * or not transactionData is set. Delivery and credit-transfer notifications are not counted
     * here, even though they carry their own payloads.
     */
    public boolean isTransaction() {
        return TYPE_RECHARGE.equals(type) || TYPE_PHONE_TOPUP.equals(type)
                || TYPE_BUY_ITEM.equals(type) || TYPE_MOBILE_TOPUP.equals(type)
                || TYPE_MOBILE_CARD.equals(type);
    }

    public boolean isNews() {
        return TYPE_NEWS.equals(type);
    }

    public boolean isPromotion() {
        return TYPE_COUPON.equals(type);
    }

    public boolean isTransferCredit() {
        return TYPE_TRANSFER_CREDIT.equals(type) && transferData != null;
    }

    /**
     * Covers both the recharge and phone_top_up types, so a phone_top_up notification with
     * transaction data answers true here as well as from isTransaction.
     */
    public boolean isRecharge() {
        return (TYPE_RECHARGE.equals(type) || TYPE_PHONE_TOPUP.equals(type)) && transactionData != null;
    }

    public boolean isBuyItem() {
        return TYPE_BUY_ITEM.equals(type) && transactionData != null;
    }

    public boolean isDeliveryNow() {
        return TYPE_DELIVERY.equals(type) && deliveryData != null;
    }

    public boolean isMobileTopup() {
        return TYPE_MOBILE_TOPUP.equals(type) && transactionData != null;
    }

    public boolean isMobileBuyCard() {
        return TYPE_MOBILE_CARD.equals(type) && transactionData != null;
    }
}
