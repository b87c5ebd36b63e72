/*
 * Represents one vending machine offered for delivery, with its location, opening flag, travel
 * info and product stock. It is parsed by Gson and passed as a Parcelable. Machines are equal only
 * when they share the same non-empty code. The distance and duration from TransportInfo are
 * formatted into the subtitle. updateForBasket matches a basket against this machine's product
 * list and limits each quantity to the stock it has.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sugar.dropfood.util.LogUtils;

public class MachineDeliveryData implements Parcelable {
    @SerializedName("machine_code")
    private String code;
    @SerializedName("address")
    private String address;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;
    @SerializedName("opening")
    public boolean opening;
    @SerializedName("transport_info")
    public TransportInfo transportInfo;
    @SerializedName("products")
    public ArrayList<ProductDeliveryData> products;

    /**
     * Reads fields in the same order as writeToParcel, including the products list written with
     * writeList.
     */
    protected MachineDeliveryData(Parcel in) {
        code = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        opening = in.readByte() != 0;
        transportInfo = in.readParcelable(TransportInfo.class.getClassLoader());
        products = in.readArrayList(ProductDeliveryData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (opening ? 1 : 0));
        dest.writeParcelable(transportInfo, flags);
        dest.writeList(products);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MachineDeliveryData> CREATOR = new Creator<MachineDeliveryData>() {
        @Override
        public MachineDeliveryData createFromParcel(Parcel in) {
            return new MachineDeliveryData(in);
        }

        @Override
        public MachineDeliveryData[] newArray(int size) {
            return new MachineDeliveryData[size];
        }
    };

    /**
     * Two different objects are equal only when this object's code is non-empty and equal to the
     * other's code. With an empty code, only the same instance counts as equal. hashCode is not
     * overridden here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        try {
            MachineDeliveryData comparable = (MachineDeliveryData) o;
            return comparable != null && !TextUtils.isEmpty(code) && code.equals(comparable.code);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * An empty or null argument never matches.
     */
    public boolean isSame(String machineCode) {
        return !TextUtils.isEmpty(machineCode) && machineCode.equals(code);
    }

    /**
     * The keys written here are "latitude" and "longitude", while the Gson names are "lat" and
     * "lng". A JSONException is logged and whatever was already put is still returned.
     */
    public String toSimpleJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("machine_code", code);
            json.put("address", address);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("opening", opening);
        } catch (JSONException ex) {
            LogUtils.e("Machine", "toSimpleJson exception: " + ex.getMessage());
        }

        return json.toString();
    }

    public double getMachineLatitude() {
        return latitude;
    }

    public double getMachineLongitude() {
        return longitude;
    }

    public String getMachineCode() {
        return code;
    }

    public String getMachineAddress() {
        return address;
    }

    public String getMachineName() {
        return "Dropfoods " + code;
    }

    public String getTrafficFullString() {
        if (transportInfo != null) {
            return transportInfo.getFullString();
        } else {
            return "";
        }
    }

    public String getDistanceString() {
        if (transportInfo != null) {
            return transportInfo.getDistanceString();
        } else {
            return "";
        }
    }

    /**
     * Puts the distance text first and the travel time in brackets, using the in-traffic duration
     * when present and the plain duration otherwise. The code is always the prefix, for example
     * "M01 - 2 km (5 mins)". With no usable texts the result is just the code.
     */
    public String getSubtitleString() {
        String output = "";

        if (transportInfo != null) {
            KeyValueData distance = transportInfo.distance;

            if (distance != null) {
                if (!TextUtils.isEmpty(distance.text)) {
                    output = distance.text;
                }
            }

            KeyValueData time = transportInfo.durationInTraffic;

            if (time == null) {
                time = transportInfo.duration;
            }

            if (time != null) {
                if (!TextUtils.isEmpty(time.text)) {
                    if (!TextUtils.isEmpty(output)) {
                        output += " (" + time.text + ")";
                    } else {
                        output = time.text;
                    }
                }
            }
        }

        return !TextUtils.isEmpty(output) ? code + " - " + output : code;
    }

    public boolean isHasProducts() {
        return products != null && !products.isEmpty();
    }

    public ArrayList<ProductDeliveryData> getProducts() {
        return products;
    }

    /**
     * Uses ProductDeliveryData.equals to find this machine's own instance of the product. It
     * returns null when there is no match or when either the argument or the list is null.
     */
    public ProductDeliveryData findProduct(ProductDeliveryData product) {
        if (product != null && products != null) {
            for (ProductDeliveryData delivery : products) {
                if (delivery.equals(product)) {
                    return delivery;
                }
            }
        }

        return null;
    }

    /**
     * Builds a new map keyed by this machine's product instances. Each quantity is kept if stock
     * allows, capped to stock otherwise, and dropped when stock is 0 or the product is missing.
     * For example, basket 3 with stock 2 gives 2, and with stock 0 the entry is removed. The input
     * map is not changed.
     */
    public HashMap<ProductDeliveryData, Integer> updateForBasket(HashMap<ProductDeliveryData, Integer> basketProducts) {
        HashMap<ProductDeliveryData, Integer> newObjects = new HashMap<>();

        if (basketProducts != null) {
            for (Map.Entry<ProductDeliveryData, Integer> entry : basketProducts.entrySet()) {
                ProductDeliveryData cpy = findProduct(entry.getKey());

                if (cpy != null) {
                    int oldValue = entry.getValue();
                    int newValue = cpy.getQuantity();

                    if (cpy.getQuantity() >= oldValue) {
                        newObjects.put(cpy, oldValue);
                    } else if (newValue > 0) {
                        newObjects.put(cpy, newValue);
                    }
                }
            }
        }

        return newObjects;
    }
}
