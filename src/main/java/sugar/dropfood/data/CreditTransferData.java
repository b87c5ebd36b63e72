/*
 * Carries one credit transfer, request or refund record between Android components as a
 * Parcelable, and answers display and state questions about it. The Parcel constructor and
 * writeToParcel must keep the same field order, because fields are read back by position. Name
 * getters fall back from name to phone number. Direction checks compare the stored phone numbers
 * with the signed-in user's phone from AppPref. updateStatusIfNeeds lets a newer copy of the same
 * record overwrite only the status.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.pref.AppPref;

public class CreditTransferData implements Parcelable {
    public static final Creator<CreditTransferData> CREATOR = new Creator<CreditTransferData>() {
        @Override
        public CreditTransferData createFromParcel(Parcel in) {
            return new CreditTransferData(in);
        }

        @Override
        public CreditTransferData[] newArray(int size) {
            return new CreditTransferData[size];
        }
    };
    private int id;
    private String transId;
    private String senderName;
    private String senderNumber;
    private String receiverName;
    private String receiverNumber;
    private String type;
    private boolean isSend;
    private float amount;
    private String message;
    private String status;
    private String createdAt;

    public CreditTransferData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place but not the other shifts every later value.
     */
    public CreditTransferData(Parcel in) {
        id = in.readInt();
        transId = in.readString();
        senderName = in.readString();
        senderNumber = in.readString();
        receiverName = in.readString();
        receiverNumber = in.readString();
        type = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        isSend = in.readByte() != 0;
        amount = in.readFloat();
        message = in.readString();
        status = in.readString();
        createdAt = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    public String getReceiverNumber() {
        return receiverNumber;
    }

    public void setReceiverNumber(String receiverNumber) {
        this.receiverNumber = receiverNumber;
    }

    /**
     * Returns the sender name if it is non-empty, otherwise the sender number, otherwise ""; for
     * example, a null name and number "0901" gives "0901".
     */
    public String getFinalSenderName() {
        return !TextUtils.isEmpty(senderName)
                ? senderName
                : !TextUtils.isEmpty(senderNumber) ? senderNumber : "";
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Uses the same fallback as getFinalSenderName, applied to the receiver fields.
     */
    public String getFinalReceiverName() {
        return !TextUtils.isEmpty(receiverName)
                ? receiverName
                : !TextUtils.isEmpty(receiverNumber) ? receiverNumber : "";
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    /**
     * Type checks are exact, case-sensitive string matches against the server's type values.
     */
    public boolean isTransfer() {
        return type.equals("send_credits");
    }

    public boolean isRequest() {
        return type.equals("request_credits");
    }

    /**
     * Two type strings, "refund" and "refundcredit", both count as a refund.
     */
    public boolean isRefund() {
        return type.equals("refund") || type.equals("refundcredit");
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Only "completed" or "approved" count as success. "pending" and any other status give false.
     */
    public boolean isSuccess() {
        return status.equals("completed") || status.equals("approved");
    }

    /**
     * Written with the literal first, so a null status yields false.
     */
    public boolean isPending() {
        return "pending".equals(status);
    }

    /**
     * Copies only the status, and only when the ids match and the incoming copy has left
     * "pending". A pending or null update leaves this record unchanged.
     */
    public void updateStatusIfNeeds(CreditTransferData data) {
        if (data != null && id == data.id && !data.isPending()) {
            status = data.status;
        }
    }

    /**
     * True when the receiver number is the signed-in user's phone, as judged by
     * StringUtils.isSamePhone. An empty receiver number always gives false.
     */
    public boolean isReceiveRequest() {
        if (!TextUtils.isEmpty(receiverNumber)) {
            return StringUtils.isSamePhone(AppPref.getUserPhone(), receiverNumber);
        }

        return false;
    }

    /**
     * The same check as isReceiveRequest, applied to the sender number.
     */
    public boolean isSentRequest() {
        if (!TextUtils.isEmpty(senderNumber)) {
            return StringUtils.isSamePhone(AppPref.getUserPhone(), senderNumber);
        }

        return false;
    }

    @Override
    public String toString() {
        return "id " + id + "(" + transId + ")"
                + " sender (" + senderNumber + " | " + senderName + ")"
                + " receiver (" + receiverNumber + " | " + receiverName + ")"
                + " type " + type
                + " amount " + amount
                + " message " + message
                + " status " + status
                + " created at " + createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(transId);
        dest.writeString(senderName);
        dest.writeString(senderNumber);
        dest.writeString(receiverName);
        dest.writeString(receiverNumber);
        dest.writeString(type);
        // Writes the boolean as 1 or 0, and the constructor turns any non-zero byte back into
        // true.
        dest.writeByte((byte) (isSend ? 1 : 0));
        dest.writeFloat(amount);
        dest.writeString(message);
        dest.writeString(status);
        dest.writeString(createdAt);
    }
}
