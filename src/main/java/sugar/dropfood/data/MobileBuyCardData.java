/*
 * Holds the details of a bought phone card, read by Gson from the JSON keys named in the
 * annotations or filled through the setters. Only the carrier, card amount and pin code can be
 * read back, through their getters.
 */
package sugar.dropfood.data;

import com.google.gson.annotations.SerializedName;

/**
 * The "info" of a bought phone card. The carrier is the parent transaction's product_name, and
 * pinCode holds the card code and serial.
 */
public class MobileBuyCardData {

    // Properties
    @SerializedName("id")
    private int id;
    /**
     * This field has no annotation, so Gson fills it only from a JSON key spelled "carrier";
     * otherwise it has to be set through setCarrier.
     */
    private String carrier;
    @SerializedName("product_code")
    private String productCode;
    @SerializedName("description")
    private String description;
    /**
     * Read as a float, so a whole amount such as 50000 prints as 50000.0 when turned to text.
     */
    @SerializedName("card_amount")
    private float cardAmount;
    @SerializedName("pin_code")
    private String pinCode;
    @SerializedName("trans")
    private String trans;

    public void setId(int id) {
        this.id = id;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(float cardAmount) {
        this.cardAmount = cardAmount;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }
}
