package sugar.dropfood.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import sugar.dropfood.R;

/**
 * Text helpers: Vietnamese phone numbers, input checks, HTML, diacritics, client transaction ids
 * and the parts of a phone card's pin code. Phones are kept in the "+84xxxxxxxxx" form.
 */
public class StringUtils {

    /**
     * Separates the card code from the serial inside a bought card's pin_code, e.g.
     * "123456789012|10000123456". A pin_code without it is the code alone.
     */
    private static final String PIN_SEPARATOR = "|";

    private static final Random RANDOM = new Random();

    /**
     * Drops spaces, dots, dashes and brackets and turns "0…" and "84…" into "+84…". Already
     * formatted numbers come back unchanged, and null gives "".
     */
    public static String formatPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        String value = phone.replaceAll("[^0-9+]", "");
        if (value.startsWith("0")) {
            value = "+84" + value.substring(1);
        } else if (value.startsWith("84")) {
            value = "+" + value;
        }
        return value;
    }

    /**
     * "+84912345678" gives "0912345678".
     */
    public static String removeCountryCode(String phone) {
        String value = formatPhone(phone);
        if (value.startsWith("+84")) {
            value = "0" + value.substring(3);
        }
        return value;
    }

    /**
     * Compares two numbers in the formatPhone form. Null, empty or non-phone text never matches.
     */
    public static boolean isSamePhone(String phone1, String phone2) {
        String value1 = formatPhone(phone1);
        return !TextUtils.isEmpty(value1) && value1.equals(formatPhone(phone2));
    }

    /**
     * True for "+84" followed by 9 digits.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("\\+84\\d{9}");
    }

    /**
     * True for typed text that reads as a Vietnamese mobile number, e.g. "0912 345 678" or
     * "+84912345678".
     */
    public static boolean isVietnamMobilePhone(String text) {
        return text != null && text.replaceAll("[\\s.\\-()]", "").matches("(\\+?84|0)\\d{9}");
    }

    /**
     * The password is a PIN of exactly 6 digits.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("\\d{6}");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Lower-cases and strips the Vietnamese marks, e.g. "Đặng Thị Ánh" gives "dang thi anh". Null
     * gives "".
     */
    public static String vietnameseToPlainText(String text) {
        if (text == null) {
            return "";
        }
        String value = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return value.replace('đ', 'd').replace('Đ', 'D').toLowerCase();
    }

    public static CharSequence toHtmlString(String html) {
        String value = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(value);
    }

    /**
     * Wraps an HTML fragment into a whole page for a WebView.
     */
    public static String styleForHtmlString(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:sans-serif;font-size:15px;color:#333333;margin:16px;}"
                + "img{max-width:100%;height:auto;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
    }

    public static String helloString(Context context) {
        return context.getString(R.string.hello_greeting);
    }

    /**
     * The prefix, the local time as yyyyMMddHHmmss and 4 random digits, e.g.
     * "REQ_AND_202403011015300427".
     */
    public static String genTransIdWithPrefix(String prefix) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return prefix + time + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    /**
     * The part of the pin code before PIN_SEPARATOR, or the whole pin code without one.
     */
    public static String getCode(String pinCode) {
        int index = pinCode.indexOf(PIN_SEPARATOR);
        return (index < 0 ? pinCode : pinCode.substring(0, index)).trim();
    }

    /**
     * The part of the pin code after PIN_SEPARATOR, or "" without one.
     */
    public static String getSerial(String pinCode) {
        int index = pinCode.indexOf(PIN_SEPARATOR);
        return index < 0 ? "" : pinCode.substring(index + 1).trim();
    }
}
