/*
 * Holds a user's coupon record, which can travel between screens as a Parcelable or be built by
 * Gson from the keys in the annotations. The Parcel constructor and writeToParcel must keep the
 * same fields, order and types. CREATOR is what Android calls to rebuild the object. jsonStr has
 * no annotation, so Gson fills it only from a key spelled "jsonStr", and it is otherwise set with
 * setJsonStr.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user's own copy of a coupon: the wrapper object around "coupon" in a coupon list. jsonStr
 * keeps the whole wrapper as JSON text.
 */
public class UserCoupon implements Parcelable {

    /**
     * Android finds this public static field by the name CREATOR when it reads a UserCoupon back
     * from an Intent or Bundle, so renaming it breaks unparcelling.
     */
    public static final Creator<UserCoupon> CREATOR = new Creator<UserCoupon>() {
        @Override
        public UserCoupon createFromParcel(Parcel in) {
            return new UserCoupon(in);
        }

        @Override
        public UserCoupon[] newArray(int size) {
            return new UserCoupon[size];
        }
    };

    // Properties
    @SerializedName("id")
    private String id;
    @SerializedName("priority")
    private int priority;
    @SerializedName("limit")
    private int limit;
    @SerializedName("used_count")
    private int usedCount;
    @SerializedName("status")
    private String status;
    @SerializedName("valid_from")
    private String validFrom;
    @SerializedName("valid_until")
    private String validTo;
    private String jsonStr;

    public UserCoupon() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them.
     */
    protected UserCoupon(Parcel in) {
        id = in.readString();
        priority = in.readInt();
        limit = in.readInt();
        usedCount = in.readInt();
        status = in.readString();
        validFrom = in.readString();
        validTo = in.readString();
        jsonStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(priority);
        dest.writeInt(limit);
        dest.writeInt(usedCount);
        dest.writeString(status);
        dest.writeString(validFrom);
        dest.writeString(validTo);
        // jsonStr goes last. A field added to the class has to be written and read at the same
        // position in both methods; otherwise every later value is read as the wrong type.
        dest.writeString(jsonStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
