/*
 * Holds the details of a phone top-up, read by Gson from the keys named in the annotations or
 * filled through the setters. resCode is the one key spelled in camelCase rather than snake_case.
 */
package sugar.dropfood.data;

import com.google.gson.annotations.SerializedName;

/**
 * The "info" of a phone top-up. The amount is kept as the text the server sent.
 */
public class MobileRechargeData {

    // Properties
    @SerializedName("id")
    private int id;
    @SerializedName("description")
    private String description;
    /**
     * The mobile number is the only field with a getter; every other field is written here and not
     * read back.
     */
    @SerializedName("mobile_no")
    private String mobileNumber;
    @SerializedName("mobile_type")
    private String mobileType;
    @SerializedName("resCode")
    private String resCode;
    @SerializedName("telco_code")
    private String telCo;
    /**
     * A String field also takes a JSON number: Gson reads 50000 as the text "50000", so no number
     * parsing happens when the object is built.
     */
    @SerializedName("topup_amount")
    private String topupAmount;
    @SerializedName("trans")
    private String transCode;

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public void setTelCo(String telCo) {
        this.telCo = telCo;
    }

    public void setTopupAmount(String topupAmount) {
        this.topupAmount = topupAmount;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }
}
