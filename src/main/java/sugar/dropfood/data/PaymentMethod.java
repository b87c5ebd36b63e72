/*
 * Lists the three payment methods, each tied to the string value exchanged on the wire, and maps
 * each to a title string resource, an icon and a history-filter icon. parse turns a wire value
 * back into a constant, and generate builds the list offered to the user. toFilterData packs a
 * method into a FilterData built from its filter icon, localized title and wire value.
 */
package sugar.dropfood.data;

import android.content.Context;

import java.util.ArrayList;

import sugar.dropfood.R;
import sugar.dropfood.util.pref.AppPref;

public enum PaymentMethod {
    Credit("dropfoods_credit"),
    Cash("cash"),
    VNPay("vnpay_gateway");

    private String name;

    PaymentMethod(String name) {
        this.name = name;
    }

    public String getValue() {
        return name;
    }

    /**
     * Credit and VNPay are tested explicitly and Cash takes the final fallthrough; getIcon and
     * getFilterIcon follow the same pattern.
     */
    public int getTitle() {
        if (this == Credit)
            return R.string.payment_method_credit;
        if (this == VNPay)
            return R.string.payment_method_vnpay;
        return R.string.payment_method_cash;
    }

    public int getIcon() {
        if (this == Credit)
            return R.drawable.ic_payment_method_credit;
        if (this == VNPay)
            return R.drawable.ic_payment_method_vnpay;
        return R.drawable.ic_payment_method_cash;
    }

    public int getFilterIcon() {
        if (this == Credit)
            return R.drawable.ic_filter_history_credit;
        if (this == VNPay)
            return R.drawable.ic_filter_history_vnpay;
        return R.drawable.ic_filter_history_cash;
    }

    public boolean equalsName(String otherName) {
        return this.name.equals(otherName);
    }

    /**
     * Returns the wire value, not the constant name: Credit prints as "dropfoods_credit", while
     * name() still gives "Credit".
     */
    @Override
    public String toString() {
        return name;
    }

    public FilterData toFilterData(Context context){
        return new FilterData(getFilterIcon(), context.getString(getTitle()), getValue(), false);
    }

    public static PaymentMethod getDefault() {
        return Credit;
    }

    /**
     * Any unrecognised input, including null, falls back to Cash. For example, "vnpay_gateway"
     * gives VNPay but "VNPAY_GATEWAY" gives Cash, because matching is case-sensitive.
     */
    public static PaymentMethod parse(String input) {
        if (Credit.equalsName(input))
            return Credit;
        if (VNPay.equalsName(input))
            return VNPay;
        return Cash;
    }

    /**
     * Credit and Cash are always listed, in that order. VNPay is appended last, and only while
     * AppPref.isEnableVNPay() returns true.
     */
    public static ArrayList<PaymentMethod> generate(){
        ArrayList<PaymentMethod> paymentMethodArrayList = new ArrayList<>();
        paymentMethodArrayList.add(Credit);
        paymentMethodArrayList.add(Cash);
        if(AppPref.isEnableVNPay()){
            paymentMethodArrayList.add(VNPay);
        }
        return paymentMethodArrayList;
    }
}
