/*
 * Describes one shipping fee tier: an id, a label, a fee and the distance the fee applies within.
 * It is parcelled in the order id, label, fee, distance, and the Parcel constructor reads it back
 * in that same order.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShipmentFeeData implements Parcelable {
    protected ShipmentFeeData(Parcel in) {
        id = in.readInt();
        label = in.readString();
        fee = in.readFloat();
        distance = in.readFloat();
    }

    public static final Creator<ShipmentFeeData> CREATOR = new Creator<ShipmentFeeData>() {
        @Override
        public ShipmentFeeData createFromParcel(Parcel in) {
            return new ShipmentFeeData(in);
        }

        @Override
        public ShipmentFeeData[] newArray(int size) {
            return new ShipmentFeeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeFloat(fee);
        dest.writeFloat(distance);
    }

    @SerializedName("id")
    public int id;
    @SerializedName("label")
    public String label;
    @SerializedName("fee")
    public float fee;
    /**
     * Gson fills this from the JSON key within_distance, so the Java name differs from the key.
     */
    @SerializedName("within_distance")
    public float distance;


}
