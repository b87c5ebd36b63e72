/*
 * Summarises one order for display: product name and image, original, discount and final prices,
 * the machine, a status string, a creation time and any coupons applied. Gson maps JSON keys onto
 * differently named fields. The Parcelable methods copy every field, coupons included, so a
 * parcelled copy keeps the whole order. The status checks compare raw strings: isPending accepts
 * only "pending", and isSuccess accepts "completed" or "success".
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SimpleOrderData implements Parcelable {
    public static final Creator<SimpleOrderData> CREATOR = new Creator<SimpleOrderData>() {
        @Override
        public SimpleOrderData createFromParcel(Parcel source) {
            return new SimpleOrderData(source);
        }

        @Override
        public SimpleOrderData[] newArray(int size) {
            return new SimpleOrderData[size];
        }
    };

    @SerializedName("product")
    private String productName;
    @SerializedName("image")
    private String productImage;
    /**
     * total_price maps to originalPrice and total_discount to discountPrice; finalPrice holds the
     * final_price amount.
     */
    @SerializedName("total_price")
    private float originalPrice;
    @SerializedName("total_discount")
    private float discountPrice;
    @SerializedName("final_price")
    private float finalPrice;
    @SerializedName("machine")
    private String machine;

    @SerializedName("status")
    private String status;

    @SerializedName("created_at")
    private String time;

    private ArrayList<CouponData> coupons;

    /**
     * Gson uses a no-argument constructor when one exists. Other code can also build an order here
     * and fill it through the setters.
     */
    public SimpleOrderData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productImage);
        dest.writeFloat(originalPrice);
        dest.writeFloat(discountPrice);
        dest.writeFloat(finalPrice);
        dest.writeString(machine);
        dest.writeString(status);
        dest.writeString(time);
        // Coupons go last, as a generic list. The Parcel constructor reads them with CouponData's
        // class loader so the elements can be rebuilt.
        dest.writeList(coupons);
    }

    protected SimpleOrderData(Parcel in) {
        this.productName = in.readString();
        this.productImage = in.readString();
        this.originalPrice = in.readFloat();
        this.discountPrice = in.readFloat();
        this.finalPrice = in.readFloat();
        this.machine = in.readString();
        this.status = in.readString();
        this.time = in.readString();
        this.coupons = in.readArrayList(CouponData.class.getClassLoader());
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public float getFinalPrice() {
        return finalPrice;
    }

    public String getMachine() {
        return machine;
    }

    public boolean isPending() {
        if ("pending".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        return "completed".equals(status) || "success".equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns null both when coupons was never set and when it is empty, so callers need only one
     * null check.
     */
    public CouponData getFirstCoupon() {
        if (coupons != null && !coupons.isEmpty())
            return coupons.get(0);
        return null;
    }

    public ArrayList<CouponData> getCoupons() {
        return coupons;
    }

    public void setCoupons(ArrayList<CouponData> coupons) {
        this.coupons = coupons;
    }

    public String getTime(){
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
}
