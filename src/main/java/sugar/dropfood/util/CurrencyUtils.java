/*
 * Renders money as a whole number with comma grouping and an optional prefix and suffix. The
 * formatMoneyWithCurrency overloads append "đ". formatMoneyWithK shortens values from 1000 up to
 * whole thousands with a "K".
 */
package sugar.dropfood.util;

import android.text.TextUtils;

import java.util.Locale;

public class CurrencyUtils {

    public static String formatMoneyWithCurrency(String pMoney) {
        if (TextUtils.isEmpty(pMoney)) {
            return "";
        } else {
            float money = 0;
            try {
                // An unparsable string leaves money at 0, so "abc" displays as "0đ".
                money = Float.valueOf(pMoney);
            } catch (Exception e) {

            }
            return formatMoneyForDisplay(money, null, "đ");
        }
    }

    public static String formatMoneyWithCurrency(Float pMoney) {
        return formatMoneyForDisplay(pMoney, null, "đ");
    }

    public static String formatMoneyWithCurrency(Float pMoney, String currency) {
        return formatMoneyForDisplay(pMoney, currency, "đ");
    }

    public static String formatMoneyForDisplay(Float pMoney) {
        return formatMoneyForDisplay(pMoney, null, null);
    }

    public static String formatMoneyForDisplay(Float pMoney, String prefix, String suffix) {
        String displayValue;

        if (pMoney == null) {
            return "";
        }

        // Flooring and the int cast drop the fraction, and Locale.US fixes the comma separator, so
        // 12345.9 becomes "12,345". Amounts beyond the int range clamp to the int limits.
        displayValue = String.format(Locale.US,"%,d", (int) Math.floor(pMoney));

        if (!TextUtils.isEmpty(prefix)){
            displayValue = prefix + displayValue;
        }

        if (!TextUtils.isEmpty(suffix)) {
            displayValue = displayValue + suffix;
        }

        return displayValue;
    }

    public static String formatMoneyWithK(final double n) {
        int value = (int) n;

        try {
            if (value >= 1000) {
                // Integer division truncates, so 15500 gives "15K" and 999 stays "999".
                return value / 1000 + "K";
            }
            return value + "";
        } catch (Exception e) {
            return "";
        }
    }
}
