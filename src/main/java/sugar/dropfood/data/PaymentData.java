/*
 * Carries the details of a gateway payment, read from JSON through Gson field names and passed
 * between Android components as a Parcelable. The Parcel constructor reads the five fields in
 * exactly the order writeToParcel writes them, so a new field must be added to both in the same
 * position.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PaymentData implements Parcelable {
    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };

    @SerializedName("id")
    public int id;
    @SerializedName("bank_code")
    public String bank_code;
    @SerializedName("card_type")
    public String card_type;
    @SerializedName("bank_tran_no")
    public String bank_tran_no;
    @SerializedName("transaction_no")
    public String transaction_no;

    public PaymentData(Parcel source) {
        id = source.readInt();
        bank_code = source.readString();
        card_type = source.readString();
        bank_tran_no = source.readString();
        transaction_no = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bank_code);
        dest.writeString(card_type);
        dest.writeString(bank_tran_no);
        dest.writeString(transaction_no);
    }

    /**
     * Valid only when all four string fields are non-null and non-empty. id is not checked, so an
     * id of 0 with the strings filled still counts as valid.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(bank_code)
                || TextUtils.isEmpty(card_type)
                || TextUtils.isEmpty(bank_tran_no)
                || TextUtils.isEmpty(transaction_no));
    }
}
