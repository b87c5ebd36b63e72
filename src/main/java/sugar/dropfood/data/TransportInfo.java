/*
 * Holds a route's distance, duration and traffic-aware duration as KeyValueData, filled from JSON
 * by Gson. It is parcelled field by field in the same order it is read back. The two string
 * getters build display text from the text parts only and return an empty string instead of null
 * when data is absent.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class TransportInfo implements Parcelable {
    public static final Parcelable.Creator<TransportInfo> CREATOR = new Parcelable.Creator<TransportInfo>() {
        @Override
        public TransportInfo createFromParcel(Parcel source) {
            return new TransportInfo(source);
        }

        @Override
        public TransportInfo[] newArray(int size) {
            return new TransportInfo[size];
        }
    };
    @SerializedName("distance")
    public KeyValueData distance;
    @SerializedName("duration")
    public KeyValueData duration;
    @SerializedName("duration_in_traffic")
    public KeyValueData durationInTraffic;

    protected TransportInfo(Parcel in) {
        distance = in.readParcelable(KeyValueData.class.getClassLoader());
        duration = in.readParcelable(KeyValueData.class.getClassLoader());
        durationInTraffic = in.readParcelable(KeyValueData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(distance, flags);
        dest.writeParcelable(duration, flags);
        dest.writeParcelable(durationInTraffic, flags);
    }

    public String getDistanceString() {
        if (distance != null && !TextUtils.isEmpty(distance.text))
            return distance.text;
        return "";
    }

    public String getFullString() {
        String result = "";
        if (distance != null && !TextUtils.isEmpty(distance.text))
            result = distance.text;
        // The traffic duration wins whenever its object exists, even if its text is empty. In that
        // case no duration is shown at all, rather than falling back to duration.
        KeyValueData keyValueData = durationInTraffic != null ? durationInTraffic : duration;
        if (keyValueData != null && !TextUtils.isEmpty(keyValueData.text)) {
            // For example, distance "5 km" and duration "12 mins" give "5 km - 12 mins". With no
            // distance text, the result is just "12 mins".
            if (!TextUtils.isEmpty(result))
                result += " - " + keyValueData.text;
            else
                result = keyValueData.text;
        }
        return result;
    }
}
