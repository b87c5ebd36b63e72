/*
 * Models a discount coupon and decides whether and how much it applies to an order. checkApply
 * validates the coupon against a machine, an order amount and a payment method, returning a
 * numeric error code. getPriceDiscount and getShipFeeDiscount split the coupon between product
 * price and shipping fee using isShipFee. Both delegate to getPlainDiscount, which applies the
 * minimum-price rule, the per-type formula and the maxAmount cap. The type's String constants
 * drive both redeem checks and discount maths. Instances are Parcelable, and update merges a
 * fresher copy of the same coupon.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import sugar.dropfood.util.IntegerUtils;

public class CouponData implements Parcelable {

    // Define
    public static final String REDEEM_TYPE_NONE = "none";
    public static final String REDEEM_TYPE_INPUT = "input";
    public static final String REDEEM_TYPE_CLAIM = "claim";

    /**
     * Allowed values of couponType. Each selects a formula in getPlainDiscount, and any other
     * value yields no discount.
     */
    public static final String COUPON_TYPE_FIXED = "fixed";
    public static final String COUPON_TYPE_AMOUNT = "amount";
    public static final String COUPON_TYPE_PERCENT = "percent";
    public static final String COUPON_TYPE_INVITATION = "invitation";

    public static final Creator<CouponData> CREATOR = new Creator<CouponData>() {
        @Override
        public CouponData createFromParcel(Parcel in) {
            return new CouponData(in);
        }

        @Override
        public CouponData[] newArray(int size) {
            return new CouponData[size];
        }
    };

    // Properties
    private String id;
    private String code;
    private String title;
    private String description;
    private String image;

    /**
     * Coupon advance
     */
    private int applyType;
    /**
     * A value of 0 or less means no cap in getPlainDiscount.
     */
    private float maxAmount;   // Max value of applying
    private float minPrice;    // The minimum value of order if this coupon apply, otherwise 0
    private int paymentMethod;      // Apply to payment method, as bit flags

    /**
     * Coupon type
     */
    private String couponType;
    /**
     * Its meaning depends on couponType. It is the amount to subtract for "amount", a percentage
     * for "percent" and "invitation", and the amount left to pay for "fixed".
     */
    private Float value;
    private String validForm;
    private String validTo;
    private boolean isValid;

    private String redeemType;
    private boolean redeemed;
    private boolean isRead;

    private List<String> machines;
    private List<ProductData> products; // List of applied products

    /**
     * User coupon
     */
    private UserCoupon userCoupon;
    private boolean isCashBack;
    private boolean isShipFee;

    public CouponData() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, with the advance fields last. Both
     * methods must change together.
     */
    protected CouponData(Parcel in) {
        id = in.readString();
        code = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
        couponType = in.readString();
        value = in.readFloat();
        validForm = in.readString();
        validTo = in.readString();
        isValid = in.readInt() == 1;
        redeemType = in.readString();
        redeemed = in.readInt() == 1;
        isRead = in.readInt() == 1;
        machines = in.readArrayList(String.class.getClassLoader());
        products = in.readArrayList(ProductData.class.getClassLoader());
        userCoupon = in.readParcelable(UserCoupon.class.getClassLoader());
        isCashBack = in.readInt() == 1;
        isShipFee = in.readInt() == 1;

        applyType = in.readInt();
        maxAmount = in.readFloat();
        minPrice = in.readFloat();
        paymentMethod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(couponType);
        dest.writeFloat(value);
        dest.writeString(validForm);
        dest.writeString(validTo);
        dest.writeInt(isValid ? 1 : 0);
        dest.writeString(redeemType);
        dest.writeInt(redeemed ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeList(machines);
        dest.writeList(products);
        dest.writeParcelable(userCoupon, flags);
        dest.writeInt(isCashBack ? 1 : 0);
        dest.writeInt(isShipFee ? 1 : 0);

        // The advance fields are written after the rest and must stay in this position to match
        // the Parcel constructor.
        dest.writeInt(applyType);
        dest.writeFloat(maxAmount);
        dest.writeFloat(minPrice);
        dest.writeInt(paymentMethod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getValidForm() {
        return validForm;
    }

    public void setValidForm(String validForm) {
        this.validForm = validForm;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getRedeemType() {
        return redeemType;
    }

    public void setRedeemType(String redeemType) {
        this.redeemType = redeemType;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setMachines(List<String> machines) {
        this.machines = machines;
    }

    public List<ProductData> getProducts() {
        return products;
    }

    public void setProducts(List<ProductData> products) {
        this.products = products;
    }

    public UserCoupon getUserCoupon() {
        return userCoupon;
    }

    public void setUserCoupon(UserCoupon userCoupon) {
        this.userCoupon = userCoupon;
    }

    public boolean isCashBack() {
        return isCashBack;
    }

    public void setCashBack(boolean cashBack) {
        isCashBack = cashBack;
    }

    public boolean isShipFee() {
        return isShipFee;
    }

    public void setShipFee(boolean shipFee) {
        isShipFee = shipFee;
    }

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public void setMaxAmount(float maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;

        IntegerUtils.bitwise(paymentMethod, 1);
    }

    public boolean isInvitation() {
        // True only when couponType is exactly "invitation".
        if (COUPON_TYPE_INVITATION.equals(couponType)) {
            return true;
        }

        return false;
    }

    public boolean canRedeemByClaim() {
        // Claimable only while the coupon is valid, not yet redeemed and of redeem type "claim".
        return isValid && !redeemed && REDEEM_TYPE_CLAIM.equals(redeemType);
    }

    public boolean canRedeemByCode() {
        return isValid && !redeemed && REDEEM_TYPE_INPUT.equals(redeemType);
    }

    public boolean isSame(CouponData other) {
        // Two coupons are the same only when this one has a non-empty id equal to the other's. A
        // coupon without an id never matches, even itself.
        return !TextUtils.isEmpty(id) && other != null && id.equals(other.id);
    }

    /**
     * Validate apply on cart
     *
     * @param machineId        Machine id
     * @param amount           Order amount
     * @param paymentMethod    Selected payment method, may be null
     * @return 0: OK, 1: Machine, 2: Minimum spend, 3: Cash, 4: Credit, 5: Other payment method
     */
    public int checkApply(String machineId, float amount, PaymentMethod paymentMethod) {
        // The checks run in order and stop at the first failure, so only one code is returned.
        int error = 0;

        // Check machine IDs
        if (!(TextUtils.isEmpty(machineId) || machines == null || machines.isEmpty() || machines.contains(machineId))) {
            error = 1;
        }

        // Verify the min price
        if (error == 0 && this.minPrice > 0 && this.minPrice > amount) {
            error = 2;
        }

        // Check payment method
        if (error == 0 && paymentMethod != null) {
            // Cash and credit are each checked against a different index of the paymentMethod
            // flags through IntegerUtils.bitwise: 1 for cash and 0 for credit.
            if (paymentMethod == PaymentMethod.Cash) {
                if (!IntegerUtils.bitwise(this.paymentMethod, 1)) {
                    error = 3;
                }

            } else if (paymentMethod == PaymentMethod.Credit) {
                if (!IntegerUtils.bitwise(this.paymentMethod, 0)) {
                    error = 4;
                }

            } else {
                // Any payment method other than Cash or Credit is rejected outright with 5.
                error = 5;
            }
        }
        return error;
    }

    /**
     * Calculate the amount of product or ship fee could be applied
     *
     * @param applicable    Amount the discount applies to
     * @param totalAmount   Order amount checked against the min price
     * @return the discount
     */
    private float getPlainDiscount(float applicable, float totalAmount) {
        // A cash-back coupon gives no discount at checkout, so 0 is returned right away.
        float discount = 0f;

        // Cash back not enable at checkout
        if (!isCashBack) {

            // Check the min apply
            if (this.minPrice > 0 && this.minPrice > totalAmount) {
                return 0f;
            }

            // Check coupon type
            if (couponType.equals(COUPON_TYPE_FIXED)) {
                // A fixed coupon brings the applicable amount down to value. For example,
                // applicable 100 with value 30 gives a discount of 70, and applicable 20 gives 0.
                if (applicable > value) {
                    discount = applicable - value;
                } else {
                    discount = 0;
                }

            } else if (couponType.equals(COUPON_TYPE_AMOUNT)) {
                // The discount is the smaller of value and the applicable amount, so it never
                // exceeds what is being paid.
                if (applicable > value) {
                    discount = value;
                } else {
                    discount = applicable;
                }

            } else if (couponType.equals(COUPON_TYPE_PERCENT) || couponType.equals(COUPON_TYPE_INVITATION)) {
                // 100% or more discounts the whole amount
                if (value < 100) {
                    // For example, applicable 200 at 15 percent gives 30. An invitation coupon is
                    // treated the same as a percent coupon.
                    discount = (applicable * value) / 100f;
                }
                else {
                    discount = applicable;
                }

            } else {
                discount = 0;
            }

            // Caps the result when maxAmount is positive. For example, a computed 30 with
            // maxAmount 20 returns 20.
            return maxAmount > 0 && discount > maxAmount ? maxAmount : discount;
        }

        return discount;
    }

    /**
     * Get the discount amount of product
     *
     * @param totalPrice    Order amount
     * @return the discount
     */
    public float getPriceDiscount(float totalPrice) {
        // A ship-fee coupon gives no product discount. Otherwise the order total serves as both
        // the applicable amount and the amount checked against minPrice.
        return isShipFee ? 0f : getPlainDiscount(totalPrice, totalPrice);
    }

    /**
     * Get the discount amount of shipping fee
     *
     * @param totalShipFee  Shipping fee
     * @param totalPrice    Order amount
     * @return the discount
     */
    public float getShipFeeDiscount(float totalShipFee, float totalPrice) {
        // Only ship-fee coupons discount shipping. The fee is discounted, while minPrice is
        // checked against the order total.
        return isShipFee ? getPlainDiscount(totalShipFee, totalPrice) : 0f;
    }

    public void update(CouponData coupon) {
        // Merges only when both are the same coupon by id. applyType, maxAmount, minPrice,
        // paymentMethod, machines, userCoupon, isCashBack and isShipFee keep their current values.
        if (isSame(coupon)) {
            this.id = coupon.id;
            this.code = coupon.code;
            this.title = coupon.title;
            this.description = coupon.description;
            this.image = coupon.image;
            this.couponType = coupon.couponType;
            this.value = coupon.value;
            this.validForm = coupon.validForm;
            this.validTo = coupon.validTo;
            this.isValid = coupon.isValid;
            this.redeemType = coupon.redeemType;
            this.redeemed = coupon.redeemed;
            this.isRead = coupon.isRead;

            // An incoming null or empty product list keeps the existing one, so a response without
            // products does not wipe them.
            if (coupon.products != null && !coupon.products.isEmpty()) {
                this.products = coupon.products;
            }
        }
    }
}
