/*
 * Holds one text and value pair read by Gson and passed as a Parcelable. The instance is built
 * only from a Parcel through CREATOR, reading text before value just as writeToParcel writes them.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyValueData implements Parcelable {
    @SerializedName("text")
    public String text;
    @SerializedName("value")
    public int value;

    protected KeyValueData(Parcel in) {
        text = in.readString();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyValueData> CREATOR = new Creator<KeyValueData>() {
        @Override
        public KeyValueData createFromParcel(Parcel in) {
            return new KeyValueData(in);
        }

        @Override
        public KeyValueData[] newArray(int size) {
            return new KeyValueData[size];
        }
    };
}
