package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A product a coupon applies to, as AppParser.parseProduct reads it. It travels inside CouponData
 * through Parcels and through Gson.
 */
public class ProductData implements Parcelable {

    /**
     * Shown in place of a price of 0 or less.
     */
    public static final String FREE = "FREE";

    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

    // Properties
    @SerializedName("product_code")
    private String code;
    @SerializedName("product_name")
    private String name;
    @SerializedName("product_image")
    private String image;
    @SerializedName("product_type")
    private String type;
    @SerializedName("stock")
    private int stock;
    private boolean combo;
    @SerializedName("original_price")
    private float originalPrice;
    @SerializedName("price")
    private float price;

    public ProductData() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them.
     */
    protected ProductData(Parcel in) {
        code = in.readString();
        name = in.readString();
        image = in.readString();
        type = in.readString();
        stock = in.readInt();
        combo = in.readInt() == 1;
        originalPrice = in.readFloat();
        price = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(type);
        dest.writeInt(stock);
        dest.writeInt(combo ? 1 : 0);
        dest.writeFloat(originalPrice);
        dest.writeFloat(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setCombo(boolean combo) {
        this.combo = combo;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Shows the coupon's price on this product: the price before (the original price, or else
     * the price) becomes the original price, and the price becomes that less the coupon's
     * discount, never below 0. For example 20000 with a 25 percent coupon gives 20000 struck
     * through and 15000. A coupon that gives no discount here, such as a ship-fee or cash-back
     * coupon, leaves both prices as they are.
     */
    public void updatePriceFor(CouponData coupon) {
        float base = originalPrice > 0 ? originalPrice : price;
        float discount = coupon.getPriceDiscount(base);
        if (discount > 0) {
            originalPrice = base;
            price = Math.max(0f, base - discount);
        }
    }
}
