/*
 * Describes a selectable option with an icon, a title, a keyword and a selection flag. Static
 * factories build the option lists for the login menu, language, history, payment method and
 * avatar choices. Payment options come from PaymentMethod.toFilterData and map back through
 * toPaymentMethod. Language and method lists mark their current choice as selected using AppPref
 * settings.
 */
package sugar.dropfood.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.util.pref.AppPref;

public class FilterData {
    private int imageResId;
    private String filterTitle;
    private String filterKeyword;
    private boolean isSelected;

    public FilterData(int imageResId, String filterTitle, String filterKeyword, boolean isSelected) {
        this.imageResId = imageResId;
        this.filterTitle = filterTitle;
        this.filterKeyword = filterKeyword;
        this.isSelected = isSelected;
    }

    public String getFilterTitle() {
        return filterTitle;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFilterKeyword() {
        return filterKeyword;
    }

    /**
     * Builds a separate FilterData with the same values, so changing the copy's selection leaves
     * the original unchanged.
     */
    public FilterData duplicate() {
        return new FilterData(imageResId, filterTitle, filterKeyword, isSelected);
    }

    /**
     * An empty or null keyword never matches, so the "all" history option, whose keyword is "",
     * cannot be matched through this method.
     */
    public boolean isSame(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            return filterKeyword.equals(keyword);
        } else {
            return false;
        }
    }

    /**
     * Compares the keyword with the method's value string. A null method gives false.
     */
    public boolean isSame(PaymentMethod method) {
        if (method != null) {
            return filterKeyword.equals(method.getValue());
        } else {
            return false;
        }
    }

    public PaymentMethod toPaymentMethod() {
        return PaymentMethod.parse(filterKeyword);
    }

    @Override
    public String toString() {
        return filterTitle + " >>> " + isSelected;
    }

    public static List<FilterData> createLoginMenuFilters(Context context) {
        List<FilterData> data = new ArrayList<>();
        data.add(new FilterData(R.drawable.ic_filter_history_all, context.getString(R.string.login_menu_password_option), "forgot_password", false));
        data.add(new FilterData(R.drawable.ic_filter_history_all, context.getString(R.string.login_menu_number_option), "change_number", false));

        return data;
    }

    /**
     * Marks the option whose keyword equals the saved language, "en" or "vn". A missing or unknown
     * setting leaves both options unselected.
     */
    public static ArrayList<FilterData> createLanguageFilters(Context context) {
        ArrayList<FilterData> data = new ArrayList<>();
        FilterData langEn = new FilterData(R.drawable.ic_lang_en, context.getString(R.string.device_language_en), "en", false);
        FilterData langVi = new FilterData(R.drawable.ic_lang_vi, context.getString(R.string.device_language_vi), "vn", false);
        String lang = AppPref.getSettingsLang();

        if (!TextUtils.isEmpty(lang)) {
            if (lang.equals("en")) {
                langEn.setSelected(true);
            } else if (lang.equals("vn")) {
                langVi.setSelected(true);
            }
        }

        data.add(langEn);
        data.add(langVi);

        return data;
    }

    /**
     * Lists the three payment methods, followed by an "all" option with an empty keyword that
     * starts out selected.
     */
    public static ArrayList<FilterData> createHistoryFilters(Context context) {
        ArrayList<FilterData> data = new ArrayList<>();
        data.add(PaymentMethod.Credit.toFilterData(context));
        data.add(PaymentMethod.Cash.toFilterData(context));
        data.add(PaymentMethod.VNPay.toFilterData(context));
        data.add(new FilterData(R.drawable.ic_filter_history_all, context.getString(R.string.filter_history_all), "", true));
        return data;
    }

    /**
     * A null method falls back to PaymentMethod.getDefault(). VNPay is listed only when AppPref
     * enables it, so if VNPay is the current method but disabled, no option comes back selected.
     */
    public static ArrayList<FilterData> createMethodFilters(Context context, PaymentMethod method) {
        if (method == null) {
            method = PaymentMethod.getDefault();
        }

        ArrayList<FilterData> data = new ArrayList<>();

        FilterData credit = PaymentMethod.Credit.toFilterData(context);

        if (method == PaymentMethod.Credit) {
            credit.setSelected(true);
        }

        data.add(credit);

        FilterData cash = PaymentMethod.Cash.toFilterData(context);

        if (method == PaymentMethod.Cash) {
            cash.setSelected(true);
        }

        data.add(cash);

        if (AppPref.isEnableVNPay()) {
            FilterData vnPay = PaymentMethod.VNPay.toFilterData(context);

            if (method == PaymentMethod.VNPay) {
                vnPay.setSelected(true);
            }

            data.add(vnPay);
        }

        return data;
    }

    public static ArrayList<FilterData> createAvatarOptions(Context context) {
        ArrayList<FilterData> data = new ArrayList<>();

        data.add(new FilterData(R.drawable.ic_filter_photo_camera, context.getString(R.string.dialog_avatar_options_camera), "take_photo", false));
        data.add(new FilterData(R.drawable.ic_filter_photo_gallery, context.getString(R.string.dialog_avatar_options_gallery), "photo_gallery", false));

        return data;
    }
}
