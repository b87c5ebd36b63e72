/*
 * Represents one ordered line: a unit price, a quantity, a promo_total figure and the nested
 * product, read from JSON by Gson and parcelled for passing between components. The three numeric
 * fields are parcelled first. The nested ProductDeliveryData follows, written with writeParcelable
 * and read back with its own class loader, in the same order on both sides.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductOrderData implements Parcelable {
    @SerializedName("price")
    private float price;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("promo_total")
    private float promo_total;
    @SerializedName("product")
    private ProductDeliveryData product;

    public ProductOrderData(Parcel source) {
        price = source.readFloat();
        quantity = source.readInt();
        promo_total = source.readFloat();
        product = source.readParcelable(ProductDeliveryData.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductOrderData> CREATOR = new Parcelable.Creator<ProductOrderData>() {
        @Override
        public ProductOrderData createFromParcel(Parcel source) {
            return new ProductOrderData(source);
        }

        @Override
        public ProductOrderData[] newArray(int size) {
            return new ProductOrderData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(price);
        dest.writeInt(quantity);
        dest.writeFloat(promo_total);

        // writeParcelable writes the product's class name along with it so readParcelable can
        // rebuild it. A null product is written and read back as null.
        dest.writeParcelable(product, flags);
    }

    public ProductDeliveryData getProduct() {
        return product;
    }

    public float getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
