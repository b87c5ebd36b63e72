/*
 * Models one entry in a user's transaction history: an id, name, image, prices, time, a type
 * string and a status string. It also holds optional detail objects for credit transfers, mobile
 * recharges, card purchases and payments. The TRANS_TYPE constants are compared with type, and the
 * status constants with status, by exact string match. Delivery transactions differ: isSuccess and
 * isCancelled read the public deliveryStatus field instead, comparing it with the name of a
 * DeliveryOrderData.ORDER_STATUS value. getDetailMethod combines paymentMethod and payment into a
 * display label.
 */
package sugar.dropfood.data;

import android.content.Context;
import android.text.TextUtils;

@SuppressWarnings("All")
public class TransactionData {
    /**
     * Exact values of type. Delivery uses the compound value "delivery::deliveryorder", so a plain
     * "deliveryorder" does not count as delivery here.
     */
    public static final String TRANS_TYPE_ORDER = "order";
    public static final String TRANS_TYPE_DELIVERY = "delivery::deliveryorder";
    public static final String TRANS_TYPE_REFUND = "refund";
    public static final String TRANS_TYPE_REFUND_CREDITS = "refundcredit";
    public static final String TRANS_TYPE_REQUEST_CREDITS = "request_credits";
    public static final String TRANS_TYPE_SEND_CREDITS = "send_credits";
    public static final String TRANS_TYPE_TOPUP = "topup";
    public static final String TRANS_TYPE_TOP_UP_MOBILE = "topup_mobile";
    public static final String TRANS_TYPE_BUY_CARD = "buycard_mobile";

    /**
     * Exact values of status. SUCCESS is declared, but isSuccess accepts only COMPLETED or
     * APPROVED, so a status of "success" does not count as successful here.
     */
    public static final String APPROVED = "approved";
    public static final String COMPLETED = "completed";
    public static final String SUCCESS = "success";
    public static final String PENDING = "pending";
    public static final String CANCELLED = "cancelled";
    public static final String FAILED = "failed";

    private String transId;
    private String name;
    private String urlImage;
    /**
     * The amounts are boxed Floats, and each stays null until it is set.
     */
    private Float price;
    private String time;
    private String status;
    private String productCode;
    private Float totalPrice;
    private String type;
    private ResponseData responseData;
    private Float totalDiscount;
    private Float totalCashBack;
    public String deliveryStatus;
    private Float finalPrice;
    private String userCouponId;
    private CreditTransferData creditTransferData;
    private MobileRechargeData mobileRechargeData;
    private MobileBuyCardData mobileBuyCardData;

    public String orderNumber;

    public String machineCode;

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(String userCouponId) {
        this.userCouponId = userCouponId;
    }

    public CreditTransferData getCreditTransferData() {
        return this.creditTransferData;
    }

    public void setCreditTransferData(CreditTransferData creditTransferData) {
        this.creditTransferData = creditTransferData;
    }

    public MobileRechargeData getMobileRechargeData() {
        return this.mobileRechargeData;
    }

    public void setMobileRechargeData(MobileRechargeData mobileRechargeData) {
        this.mobileRechargeData = mobileRechargeData;
    }

    public MobileBuyCardData getMobileBuyCardData() {
        return this.mobileBuyCardData;
    }

    public void setMobileBuyCardData(MobileBuyCardData mobileBuyCardData) {
        this.mobileBuyCardData = mobileBuyCardData;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public Float getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(Float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public Float getTotalCashBack() {
        return totalCashBack;
    }

    public void setTotalCashBack(Float totalCashBack) {
        this.totalCashBack = totalCashBack;
    }

    public Float getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(Float finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * Set only through setters; this class has no getters for them, and getDetailMethod reads
     * both.
     */
    private PaymentMethod paymentMethod;
    private PaymentData payment;

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPayment(PaymentData payment) {
        this.payment = payment;
    }

    /**
     * For PaymentMethod.VNPay with a non-empty bank_code, the label is "VNPay - " followed by that
     * code; for example, bank_code "XYZ" gives "VNPay - XYZ". Every other case, including VNPay
     * without payment data, uses the method's localized title from getTitle.
     */
    public String getDetailMethod(Context context) {
        if (paymentMethod == PaymentMethod.VNPay && payment != null && !TextUtils.isEmpty(payment.bank_code))
            return "VNPay - " + payment.bank_code;
        else {
            return context.getString(paymentMethod.getTitle());
        }
    }


    /**
     * True for send_credits, request_credits, refund and refundcredit. type must be set, because
     * it is dereferenced directly.
     */
    public boolean isCreditService() {
        return type.equals(TransactionData.TRANS_TYPE_SEND_CREDITS)
                || type.equals(TransactionData.TRANS_TYPE_REQUEST_CREDITS)
                || type.equals(TransactionData.TRANS_TYPE_REFUND)
                || type.equals(TransactionData.TRANS_TYPE_REFUND_CREDITS);
    }

    public boolean isSuccess() {
        // Delivery transactions are judged by their delivery status only
        if (type.equals(TransactionData.TRANS_TYPE_DELIVERY)) {
            return deliveryStatus.equals(DeliveryOrderData.ORDER_STATUS.COMPLETED.name);
        }
        // A non-delivery transaction succeeds on completed or approved; pending, cancelled and
        // failed all give false.
        return status.equals(TransactionData.COMPLETED) || status.equals(TransactionData.APPROVED);
    }

    public boolean isCancelled() {
        if (type.equals(TransactionData.TRANS_TYPE_DELIVERY)) {
            return deliveryStatus.equals(DeliveryOrderData.ORDER_STATUS.CANCELLED.name);
        }
        return status.equals(TransactionData.CANCELLED);
    }

    /**
     * Reads status even for delivery transactions; deliveryStatus is not consulted here.
     */
    public boolean isPending() {
        return status.equals(TransactionData.PENDING);
    }

    /**
     * A null finalPrice makes the unboxing in the comparison throw; the exception is caught and
     * the transaction is reported as free. A price of 0 or below also counts as free: for example,
     * 0.0 gives true and 12.5 gives false.
     */
    public boolean isFree() {
        try {
            return !(finalPrice > 0);
        } catch (Exception e) {
            return true;
        }
    }
}
