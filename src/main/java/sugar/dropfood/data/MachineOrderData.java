/*
 * Carries the code, deploy address and alias of the machine attached to an order, as parsed by
 * Gson and passed as a Parcelable. The fields are read and written in the same order.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MachineOrderData implements Parcelable {
    @SerializedName("code")
    public String code;
    @SerializedName("deploy_address")
    public String address;
    @SerializedName("aliase")
    public String aliase;

    /**
     * Reads code, address and alias in the order writeToParcel writes them.
     */
    public MachineOrderData(Parcel in) {
        code = in.readString();
        address = in.readString();
        aliase = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(address);
        dest.writeString(aliase);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<MachineOrderData> CREATOR = new Creator<MachineOrderData>() {
        @Override
        public MachineOrderData createFromParcel(Parcel in) {
            return new MachineOrderData(in);
        }

        @Override
        public MachineOrderData[] newArray(int size) {
            return new MachineOrderData[size];
        }
    };

    /**
     * Builds the display name from the code alone and does not use the alias, for example
     * "Dropfoods " followed by the code.
     */
    public String getName() {
        return "Dropfoods " + code;
    }
}
