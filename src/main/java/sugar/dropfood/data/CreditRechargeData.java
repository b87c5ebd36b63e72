/*
 * Represents one credit top-up transaction, filled from JSON by Gson through the SerializedName
 * keys and passed between components as a Parcelable. The payment URL has no annotation, so Gson
 * maps it by its field name, and it can also be set directly. Helpers build a display label for
 * the payment method, read the status string, and check that the key fields are present. update
 * merges a later copy of the same transaction, overwriting only fields the newer copy actually
 * carries.
 */
package sugar.dropfood.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class CreditRechargeData implements Parcelable {

    // Properties
    @SerializedName("id")
    private int id;

    @SerializedName("trans")
    private String transId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("user")
    private String userName;

    @SerializedName("amount")
    private float amount;

    @SerializedName("cashback_amount")
    private float cash_back;

    @SerializedName("status")
    private String status;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("payment_method")
    public String paymentMethod;

    @SerializedName("payment")
    public PaymentData payment;

    private String pay_url;

    /**
     * Reads fields in the same order writeToParcel writes them, and both must change together.
     */
    public CreditRechargeData(Parcel in) {
        id = in.readInt();
        transId = in.readString();
        userId = in.readInt();
        userName = in.readString();
        amount = in.readFloat();
        cash_back = in.readFloat();
        status = in.readString();
        createdAt = in.readString();
        paymentMethod = in.readString();
        payment = in.readParcelable(PaymentData.class.getClassLoader());
        pay_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(transId);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeFloat(amount);
        dest.writeFloat(cash_back);
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(paymentMethod);
        dest.writeParcelable(payment, flags);
        dest.writeString(pay_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditRechargeData> CREATOR = new Creator<CreditRechargeData>() {
        @Override
        public CreditRechargeData createFromParcel(Parcel in) {
            return new CreditRechargeData(in);
        }

        @Override
        public CreditRechargeData[] newArray(int size) {
            return new CreditRechargeData[size];
        }
    };

    public String getTransId() {
        return transId;
    }

    public float getAmount() {
        return amount;
    }

    public float getCashBack() {
        return cash_back;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setPaymentUrl(String paymentUrl) {
        pay_url = paymentUrl;
    }

    public String getPaymentUrl() {
        return pay_url;
    }

    public String getDetailMethod(Context context) {
        // A VNPay payment with a bank code is labelled as, for example, "VNPay - NCB". Every other
        // case uses the string resource from PaymentMethod.getTitle.
        PaymentMethod paymentMethod = PaymentMethod.parse(this.paymentMethod);

        if (paymentMethod == PaymentMethod.VNPay && payment != null) {
            if (!TextUtils.isEmpty(payment.bank_code)) {
                return "VNPay - " + payment.bank_code;
            }
        }

        return context.getString(paymentMethod.getTitle());
    }

    public boolean isSuccess() {
        // Lower-cases status first, so "SUCCESS" and "Success" both count.
        return status.toLowerCase().equals("success");
    }

    public boolean isFailed() {
        return status.toLowerCase().equals("failed");
    }

    public boolean isValid() {
        // A record counts as valid only when transaction id, status and payment method are all
        // non-empty. Id, amount and the other fields are not checked.
        if (TextUtils.isEmpty(transId) || TextUtils.isEmpty(status) || TextUtils.isEmpty(paymentMethod)) {
            return false;
        }

        return true;
    }

    public void update(CreditRechargeData recharge) {
        // Merges only a record with the same transaction id, ignoring case. id, userId, userName,
        // createdAt and pay_url are never changed here.
        if (recharge != null && transId.equalsIgnoreCase(recharge.transId)) {

            if (!TextUtils.isEmpty(recharge.status)) {
                status = recharge.status;
            }

            // Only positive incoming amounts and cash-back values replace the current ones, so a
            // partial update carrying 0 leaves them as they were.
            if (recharge.amount > 0) {
                amount = recharge.amount;
            }

            if (recharge.cash_back > 0) {
                cash_back = recharge.cash_back;
            }

            if (!TextUtils.isEmpty(recharge.paymentMethod)) {
                paymentMethod = recharge.paymentMethod;
            }

            // The payment details are replaced only by a non-null payment that reports itself
            // valid.
            if (recharge.payment != null && recharge.payment.isValid()) {
                payment = recharge.payment;
            }
        }
    }

    @Override
    public String toString() {
        return "id " + id + " (" + transId + ") user (" + userId + " | " + userName + ") amount ("
                + amount + ") status (" + status + ") created at ("
                + createdAt + ") url (" + pay_url + ")";
    }
}
