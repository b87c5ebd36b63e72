/*
 * Holds one delivery order as parsed by Gson from the server's JSON and passed between screens as
 * a Parcelable. It derives the item count, the discount, the shipping fee and the total from its
 * fields and an optional coupon. The order, payment and shipment states are compared with the
 * ORDER_STATUS names. updateState refreshes only those three state fields from another copy that
 * has the same order number. The Parcel constructor and writeToParcel must list the fields in the
 * same order.
 */
package sugar.dropfood.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryOrderData implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("number")
    public String number;
    @SerializedName("machine")
    public MachineOrderData machine;
    @SerializedName("ship_address")
    public String ship_address;
    @SerializedName("shipment_state")
    public String shipment_state;
    @SerializedName("line_items")
    public List<ProductOrderData> line_items;
    @SerializedName("shipment_total")
    public float shipment_total;
    @SerializedName("total")
    public float total;
    @SerializedName("item_total")
    public float item_total;
    @SerializedName("state")
    public String orderState;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("payment_method")
    public String paymentMethod;
    @SerializedName("payment_state")
    public String paymentState;
    @SerializedName("promo_total")
    public float promo_total;

    /**
     * This coupon has no SerializedName and is usually attached through setPromo. getDiscount and
     * getFinalShipFee use it to decide where promo_total is subtracted.
     */
    private CouponData promo;
    @SerializedName("payment")
    public PaymentData payment;
    //link to pay money
    private String pay_url;

    public DeliveryOrderData() {
    }

    /**
     * Reads the fields in the same positional order as writeToParcel, including nested parcelables
     * and the line-item list.
     */
    public DeliveryOrderData(Parcel in) {
        id = in.readInt();
        number = in.readString();
        machine = in.readParcelable(MachineOrderData.class.getClassLoader());
        ship_address = in.readString();
        shipment_state = in.readString();
        // Reads back the list that writeToParcel wrote with writeList, using the ProductOrderData
        // class loader for its elements.
        line_items = in.readArrayList(ProductOrderData.class.getClassLoader());
        shipment_total = in.readFloat();
        total = in.readFloat();
        item_total = in.readFloat();
        orderState = in.readString();
        createdAt = in.readString();
        paymentMethod = in.readString();
        paymentState = in.readString();
        promo_total = in.readFloat();
        promo = in.readParcelable(CouponData.class.getClassLoader());
        payment = in.readParcelable(PaymentData.class.getClassLoader());
        pay_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeParcelable(machine, flags);
        dest.writeString(ship_address);
        dest.writeString(shipment_state);
        dest.writeList(line_items);
        dest.writeFloat(shipment_total);
        dest.writeFloat(total);
        dest.writeFloat(item_total);
        dest.writeString(orderState);
        dest.writeString(createdAt);
        dest.writeString(paymentMethod);
        dest.writeString(paymentState);
        dest.writeFloat(promo_total);
        dest.writeParcelable(promo, flags);
        dest.writeParcelable(payment, flags);
        dest.writeString(pay_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeliveryOrderData> CREATOR = new Creator<DeliveryOrderData>() {
        @Override
        public DeliveryOrderData createFromParcel(Parcel in) {
            return new DeliveryOrderData(in);
        }

        @Override
        public DeliveryOrderData[] newArray(int size) {
            return new DeliveryOrderData[size];
        }
    };

    public void setPayUrl(String url) {
        pay_url = url;
    }

    public String getPayUrl() {
        return pay_url;
    }

    public void setPromo(CouponData promo) {
        this.promo = promo;
    }

    /**
     * Sums the quantity of each line item rather than counting lines, so two lines of 2 and 3
     * units give 5. A null list gives 0.
     */
    public int getItemCount() {
        int count = 0;

        if (line_items != null) {
            for (ProductOrderData product : line_items) {
                count += product.getQuantity();
            }
        }

        return count;
    }

    /**
     * A ship-fee coupon spends promo_total on shipping, so no item discount is shown. For any
     * other coupon, or no coupon, promo_total is the discount.
     */
    public float getDiscount() {
        if (promo != null && promo.isShipFee()) {
            return 0;
        }

        return promo_total;
    }

    /**
     * With a ship-fee coupon the fee is reduced by promo_total, for example 20 - 15 = 5. Otherwise
     * the full shipment_total is returned.
     */
    public float getFinalShipFee() {
        if (promo != null && promo.isShipFee()) {
            return shipment_total - promo_total;
        }

        return shipment_total;
    }

    /**
     * Subtracts promo_total whatever the coupon type, for example total 120 and promo_total 15
     * give 105.
     */
    public float getFinalTotal() {
        return total - promo_total;
    }

    public boolean isPending() {
        return ORDER_STATUS.PENDING.equalsName(orderState);
    }

    public boolean isConfirmed() {
        return ORDER_STATUS.CONFIRMED.equalsName(orderState);
    }

    public boolean isDelivering() {
        return ORDER_STATUS.DELIVERING.equalsName(orderState);
    }

    public boolean isCompleted() {
        return ORDER_STATUS.COMPLETED.equalsName(orderState);
    }

    public boolean isCancelled() {
        return ORDER_STATUS.CANCELLED.equalsName(orderState);
    }

    /**
     * For VNPay with a known bank code the text is "VNPay - " plus that code. Otherwise it is the
     * localized title of the parsed payment method.
     */
    public String getDetailMethod(Context context) {
        PaymentMethod method = PaymentMethod.parse(paymentMethod);

        if (method == PaymentMethod.VNPay && payment != null && !TextUtils.isEmpty(payment.bank_code)) {
            return "VNPay - " + payment.bank_code;
        } else {
            return context.getString(method.getTitle());
        }
    }

    /**
     * The payment state is compared with the same ORDER_STATUS names as the order state, so
     * "completed" means paid.
     */
    public boolean isPayed() {
        return ORDER_STATUS.COMPLETED.equalsName(paymentState);
    }

    public boolean isPaymentCancelled() {
        return ORDER_STATUS.CANCELLED.equalsName(paymentState);
    }

    /**
     * Payment is still due only for a pending order whose method string equals VNPay's value and
     * whose payment state is not "completed".
     */
    public boolean isRequiredPayment() {
        return isPending() && PaymentMethod.VNPay.getValue().equals(paymentMethod) && !isPayed();
    }

    public boolean isSame(DeliveryOrderData order) {
        return order != null && isSame(order.number);
    }

    /**
     * Matches on the order number. An empty or null argument never matches.
     */
    public boolean isSame(String orderNumber) {
        return !TextUtils.isEmpty(orderNumber) && orderNumber.equals(number);
    }

    //--only update status: order_state, payment_state, shipment_state
    public void updateState(DeliveryOrderData order) {
        // Requires this order's number to equal the other's. Ids and totals are not copied.
        if (order != null && number.equals(order.number)) {
            orderState = order.orderState;
            paymentState = order.paymentState;
            shipment_state = order.shipment_state;
        }
    }

    /**
     * The name is the exact lowercase string used in the server's state fields. equalsName is
     * case-sensitive and returns false for null.
     */
    public enum ORDER_STATUS {
        PENDING("pending"),
        CONFIRMED("confirmed"),
        DELIVERING("delivering"),
        COMPLETED("completed"),
        CANCELLED("cancelled");

        public String name;

        ORDER_STATUS(String name) {
            this.name = name;
        }

        public boolean equalsName(String str) {
            return name.equals(str);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
