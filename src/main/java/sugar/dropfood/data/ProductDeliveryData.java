/*
 * Describes one product in a delivery order, filled from JSON by Gson and passed between
 * components as a Parcelable. Identity rests on the product code: equals and hashCode both use
 * code alone. So two instances with the same code but a different price or quantity count as equal
 * in sets and in list lookups. isFiltered supports searching a product list by name.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import sugar.dropfood.util.StringUtils;

public class ProductDeliveryData implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("price")
    private float price;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("point")
    private int point;
    @SerializedName("standard")
    private String standard;
    /**
     * The JSON key product_type lands here and is exposed through getProductType.
     */
    @SerializedName("product_type")
    private String type;

    /**
     * Reads the fields in the same order writeToParcel writes them: id, price, code, name, image,
     * quantity, point, standard, type. The two must stay in step.
     */
    public ProductDeliveryData(Parcel source) {
        id = source.readInt();
        price = source.readFloat();
        code = source.readString();
        name = source.readString();
        image = source.readString();
        quantity = source.readInt();
        point = source.readInt();
        standard = source.readString();
        type = source.readString();
    }

    public static final Parcelable.Creator<ProductDeliveryData> CREATOR = new Parcelable.Creator<ProductDeliveryData>() {
        @Override
        public ProductDeliveryData createFromParcel(Parcel source) {
            return new ProductDeliveryData(source);
        }

        @Override
        public ProductDeliveryData[] newArray(int size) {
            return new ProductDeliveryData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(price);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(quantity);
        dest.writeInt(point);
        dest.writeString(standard);
        dest.writeString(type);
    }

    /**
     * Objects of another class never match. Two distinct instances match only when this one has a
     * non-empty code equal to the other's code. With a null or empty code, an instance equals only
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        try {
            ProductDeliveryData that = (ProductDeliveryData) obj;
            if (that != null && !TextUtils.isEmpty(code)) {
                return code.equals(that.code);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Consistent with equals, which also compares code alone.
     */
    @Override
    public int hashCode() {
        return code.hashCode();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImage() {
        return image;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getPrice() {
        return price;
    }

    public int getPoint() {
        return point;
    }

    public String getStandard() {
        return standard;
    }

    public String getProductType() {
        return this.type;
    }

    /**
     * Case- and accent-insensitive substring match on name, which goes through
     * StringUtils.vietnameseToPlainText as the keyword does. A null or empty name, or a null
     * constraint, gives false. An empty constraint matches any non-empty name. Example: name
     * "Nước suối" with constraint "nuoc" gives true.
     */
    public boolean isFiltered(String constraint) {
        if (TextUtils.isEmpty(name) || constraint == null) {
            return false;
        }
        String fullName = StringUtils.vietnameseToPlainText(name);
        // Only lower-casing is applied to the keyword here. Unlike the name, it does not pass
        // through vietnameseToPlainText.
        constraint = constraint.toLowerCase();
        return fullName.contains(constraint);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
