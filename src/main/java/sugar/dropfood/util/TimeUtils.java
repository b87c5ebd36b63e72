/*
 * Static helpers that convert dates between `Date` objects, epoch milliseconds, `Parcel` values
 * and strings in several patterns. They also compute day, week and month boundaries in the default
 * time zone and build localized "time ago" and coupon expiry labels from string resources. No
 * formatter is kept in a field: every method builds its own `SimpleDateFormat` or `Calendar` per
 * call. Formatters built without an explicit `Locale`, and every `Calendar.getInstance()`, follow
 * the JVM default locale. `setDefaultLocale` changes that default from `AppPref`, so output
 * depends on whether it ran first. Server timestamps are read and written with `DATA_FULL_FORMAT`.
 */
package sugar.dropfood.util;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import sugar.dropfood.R;
import sugar.dropfood.util.pref.AppPref;

public class TimeUtils {
    private static final String TAG = TimeUtils.class.getSimpleName();
    /**
     * Used both to parse server strings (with `Locale.US`) and to write them (with the default
     * locale in `parseToData` and `nowToServerFormat`), so both directions must keep this one
     * pattern.
     */
    private static final String DATA_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String DATE_PLAIN_FORMAT = "yyyyMMdd";
    private static final String DATE_SIMPLE_FORMAT = "dd/MM/yyyy";
    /**
     * Monday-first order that `indexOfWeekday` maps onto 0..6, so week boundaries start on Monday
     * whatever the locale's first day of week is.
     */
    private static final int[] WEEK = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    /**
     * 86,400,000 fits in an int; it is a fixed 24 hours and ignores daylight-saving changes.
     */
    public static final int DAY_MILLIS = 24 * 3600 * 1000;

    private static final String DISPLAYED_TIME_FORMAT = "HH:mm - dd/MM/yyyy";
    private static final String SESSION_EN_FORMAT = "MMMM dd, yyyy";
    private static final String SESSION_VI_FORMAT = "dd.MM.yyyy";

    private static final String DISPLAYED_DOB_FORMAT = "dd/MM/yyyy";
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    /**
     * 3,600,000 ms, the divisor for whole hours in the "ago" labels and the countdown string.
     */
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

    /**
     * Vietnamese maps to vi_VN; every other setting falls back to `Locale.US`.
     */
    private static Locale locale() {
        if (AppPref.isVietnamese()) {
            return new Locale("vi", "VN");
        }
        return Locale.US;
    }

    /**
     * Sets the process-wide default, which also changes month names in formatters built without a
     * locale and the first day of week used by `Calendar.getInstance()` in `isSameWeek`.
     */
    public static void setDefaultLocale() {
        Locale.setDefault(locale());
    }

    /**
     * Monday-based position, for example `Calendar.SUNDAY` gives 6; a value not in `WEEK` returns
     * 0, the same as Monday.
     */
    private static int indexOfWeekday(int weekday) {
        for (int i = 0; i < WEEK.length; i++) {
            if (weekday == WEEK[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A null date is written as -1, which `getParcel` reads back as null. Reads must occur in the
     * same order as these writes.
     */
    public static void saveParcel(Parcel dest, Date date) {
        dest.writeLong(timeFromDate(date));
    }

    /**
     * -1 marks a missing date; callers storing the result must not mistake it for a real instant.
     */
    public static long timeFromDate(Date date) {
        return date != null ? date.getTime() : -1;
    }

    public static Date getParcel(Parcel p) {
        long time = p.readLong();
        return dateFromTime(time);
    }

    /**
     * Any value not above zero becomes null, so the -1 marker, the epoch instant and every earlier
     * instant all come back as null.
     */
    public static Date dateFromTime(long time){
        if (time > 0) {
            Date date = new Date();
            date.setTime(time);
            return date;
        }
        return null;
    }

    /**
     * yyyyMMdd in the default zone, the same output as `getCurrentDateString`.
     */
    public static String todayPlain() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PLAIN_FORMAT);
        Date today = new Date();
        return simpleDateFormat.format(today);
    }

    /**
     * Relies on `DateUtils` for the device's current day; a null date throws.
     */
    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isTomorrow(Date date) {
        // The date is tomorrow exactly when moving it back 24 hours lands on today.
        Date yesterday = new Date(date.getTime() - DateUtils.DAY_IN_MILLIS);
        return DateUtils.isToday(yesterday.getTime());
    }

    public static boolean isYesterday(Date date) {
        Date tomorrow = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);
        return DateUtils.isToday(tomorrow.getTime());
    }

    /**
     * Both dates are reduced to yyyyMMdd strings in the default zone, so only the calendar day
     * matters; for example 00:01 and 23:59 of one day match.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        if (date1 == null || date2 == null)
            return false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PLAIN_FORMAT);
        return simpleDateFormat.format(date1).equals(simpleDateFormat.format(date2));
    }

    /**
     * Compares `YEAR` and `WEEK_OF_YEAR`, whose week numbering follows the default locale's first
     * day of week rather than the Monday-first `WEEK`. Two days of one week that straddles New
     * Year have different `YEAR` values and return false.
     */
    public static boolean isSameWeek(Date date1, Date date2) {
        if (date1 == null || date2 == null)
            return false;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int year = c1.get(Calendar.YEAR);
        int week = c1.get(Calendar.WEEK_OF_YEAR);

        c1.setTime(date2);
        if (year != c1.get(Calendar.YEAR))
            return false;

        return week == c1.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Equal only when both year and zero-based month agree in the default zone.
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        if (date1 == null || date2 == null)
            return false;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int year = c1.get(Calendar.YEAR);
        int month = c1.get(Calendar.MONTH);

        c1.setTime(date2);

        if (year != c1.get(Calendar.YEAR))
            return false;

        return month == c1.get(Calendar.MONTH);
    }

    /*
    * Return the number of days from the given date to now
    * */
    public static int between(Date from) {
        long time = startOfDate(new Date()).getTime() - startOfDate(from).getTime();
        return (int) TimeUnit.DAYS.convert(time, TimeUnit.MILLISECONDS);
    }

    public static int weekday(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        // Returns a `Calendar` constant, 1 for Sunday through 7 for Saturday, not the Monday-based
        // index.
        return c1.get(Calendar.DAY_OF_WEEK);
    }

    public static int day(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        return c1.get(Calendar.DAY_OF_MONTH);
    }

    public static int month(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        // Zero-based: January is 0.
        return c1.get(Calendar.MONTH);
    }

    public static int year(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        return c1.get(Calendar.YEAR);
    }


    public static Date today() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Calendar day arithmetic rolls over month and year and keeps the time of day; a negative
     * count moves backwards.
     */
    public static Date adding(Date date, int dayCount) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.add(Calendar.DATE, dayCount);
        return c1.getTime();
    }

    /**
     * Null in, null out. The result is midnight in the default zone, the lower bound used by
     * `between` and `startOfWeek`.
     */
    public static Date startOfDate(Date date) {
        if (date == null)
            return null;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        return c1.getTime();
    }

    /**
     * Milliseconds are set to 0, so the result is 23:59:59.000 and instants in the last 999 ms of
     * the day fall after it.
     */
    public static Date endOfDate(Date date) {
        if (date == null)
            return null;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 59);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        return c1.getTime();
    }

    public static Date startOfWeek(Date date) {
        if (date == null)
            return null;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        // Steps back by the Monday-based index; a Sunday (index 6) moves back six days to Monday.
        c1.add(Calendar.DATE, -indexOfWeekday(c1.get(Calendar.DAY_OF_WEEK)));
        return c1.getTime();
    }

    public static Date endOfWeek(Date date) {
        if (date == null)
            return null;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 59);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        int index = indexOfWeekday(c1.get(Calendar.DAY_OF_WEEK));
        // Steps forward to Sunday: Monday (index 0) adds 6 days and Sunday (index 6) adds 0.
        c1.add(Calendar.DATE, WEEK.length - (index + 1));
        return c1.getTime();
    }

    public static Date startOfMonth(Date date) {
        if (date == null)
            return null;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.DAY_OF_MONTH, 1);
        return c1.getTime();
    }

    public static Date endOfMonth(Date date) {
        if (date == null)
            return null;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 59);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        // Resetting to day 1 first keeps the month addition from clamping, as it would on day 31
        // going into a shorter month. Adding a month and then removing a day lands on the last
        // day, for example 29 February in a leap year.
        c1.set(Calendar.DAY_OF_MONTH, 1); // start of month
        c1.add(Calendar.MONTH, 1); // next month
        c1.add(Calendar.DAY_OF_MONTH, -1); // before 1
        return c1.getTime();
    }

    /**
     * Without a picker, or if parsing fails, the current instant is returned; otherwise the result
     * is midnight of the picked day.
     */
    public static Date selected(DatePicker picker) {
        if (picker == null)
            return new Date();
        int day = picker.getDayOfMonth();
        // `DatePicker` months are zero-based, so index 2 becomes "03".
        int month = picker.getMonth() + 1;
        int year = picker.getYear();
        String dateString = "";
        // Day and month are zero-padded to two digits: day 5 with month index 2 gives "05/03/"
        // followed by the year, matching `DATE_SIMPLE_FORMAT`.
        dateString = dateString + ((day < 10) ? "" + 0 + day : day);
        dateString = dateString + ((month < 10) ? "/" + 0 + month : "/" + month);
        dateString = dateString + "/" + year;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_SIMPLE_FORMAT, Locale.US);
        Date selectedDate = null;
        try {
            selectedDate = simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            selectedDate = new Date();
        }
        return selectedDate;
    }

    public static String nowToPlanString() {
        // Second-resolution timestamp in the default zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        return simpleDateFormat.format(now);
    }

    public static String nowToServerFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FULL_FORMAT);
        Date now = new Date();
        return simpleDateFormat.format(now);
    }

    /**
     * Converts yyyy-MM-dd into dd/MM/yyyy. Empty input or any parse failure yields an empty
     * string. The parser is lenient by default, so an out-of-range month such as 13 rolls into the
     * next year instead of failing.
     */
    public static String formatBirthday(String birthday) {
        String dateOfBirth = "";
        try {
            if (!TextUtils.isEmpty(birthday)) {
                SimpleDateFormat srcDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date date = srcDateFormat.parse(birthday);
                if (date != null
                        ) {
                    SimpleDateFormat destDateFormat = new SimpleDateFormat(DATE_SIMPLE_FORMAT, Locale.US);
                    dateOfBirth = destDateFormat.format(date);
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Format birthday cause exception: " + e.getMessage());
        }
        return dateOfBirth;
    }

    /**
     * Empty or null input, or a string that does not match `DATA_FULL_FORMAT`, gives null.
     */
    public static Date parseFromData(String date_string){
        Date date = null;

        try {
            if (!TextUtils.isEmpty(date_string)) {
                SimpleDateFormat srcDateFormat = new SimpleDateFormat(DATA_FULL_FORMAT, Locale.US);
                date = srcDateFormat.parse(date_string);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Date cause exception: " + e.getMessage());
        }
        return date;
    }

    /**
     * Date--> server format "2015-03-23T15:26:32.891+08:00"
     */
    public static String parseToData(Date date){
        // A null date produces a single space, not an empty string.
        if (date == null) {
            return " ";
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FULL_FORMAT);
            return simpleDateFormat.format(date);
        }
    }

    public static String getCurrentDateString(){
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PLAIN_FORMAT);
        return simpleDateFormat.format(now);
    }
    /**
     * Expects exactly yyyyMMdd; `compareTo` returning 0 means the strings are identical.
     */
    public static boolean isTodayDateString(String dateString){
        if (TextUtils.isEmpty(dateString)){
            return false;
        } else {
            String today = getCurrentDateString();
            return today.compareTo(dateString) == 0;
        }
    }

    /**
     * Both strings must be in server format; if either fails to parse, the result is false, the
     * second one through the null check in `isSameDate(Date, Date)`.
     */
    public static boolean isSameDate(String date1, String date2){
        Date d1 = convertStringToDate(date1);
        if (d1 != null){
            Date d2 = convertStringToDate(date2);
            return TimeUtils.isSameDate(d1, d2);
        } else {
            return false;
        }
    }

    /**
     * Unparseable input is returned unchanged. Future times and times a day old or older are shown
     * as an absolute "HH:mm - dd/MM/yyyy". In between, the tiers truncate: 2 s gives "now", 45 s
     * passes "45", 90 s gives the single-minute string, 45 min passes "45", 90 min gives the
     * single-hour string, and 5 h passes "5".
     */
    public static String formatAgoTimeToDisplay(Context context, String serverFormatString){
        String displayString = serverFormatString;

        Date time = convertStringToDate(serverFormatString);
        Date now = new Date();
        if (time != null){
            long timeDuration = now.getTime() - time.getTime();
            if (timeDuration < 0) { // time lies in the future
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DISPLAYED_TIME_FORMAT);
                displayString = simpleDateFormat.format(time);
            } else if (timeDuration < 3 * SECOND_MILLIS) {
                displayString = context.getString(R.string.time_ago_now);
            } else if (timeDuration < MINUTE_MILLIS) {
                displayString = context.getString(R.string.time_ago_seconds, String.valueOf((int)(timeDuration / SECOND_MILLIS)));
            } else if (timeDuration < 2 * MINUTE_MILLIS) {
                displayString = context.getString(R.string.time_ago_min);
            } else if (timeDuration < HOUR_MILLIS){
                displayString = context.getString(R.string.time_ago_mins, String.valueOf((int)(timeDuration / MINUTE_MILLIS)));
            } else if (timeDuration < 2 * HOUR_MILLIS){
                displayString = context.getString(R.string.time_ago_hour);
            } else if (timeDuration < DateUtils.DAY_IN_MILLIS){
                displayString = context.getString(R.string.time_ago_hours, String.valueOf((int)(timeDuration / HOUR_MILLIS)));
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DISPLAYED_TIME_FORMAT);
                displayString = simpleDateFormat.format(time);
            }
        }
        return displayString;
    }

    /**
     * Returns the input unchanged when it cannot be parsed.
     */
    public static String formatTimeToDisplay(String serverFormatString){
        String displayString = serverFormatString;

        Date time = convertStringToDate(serverFormatString);
        if (time != null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DISPLAYED_TIME_FORMAT);
            displayString = simpleDateFormat.format(time);
        }

        return displayString;
    }

    /**
     * Vietnamese shows "Ngày " plus dd.MM.yyyy, and other languages show the full month name. A
     * null date returns null.
     */
    public static String formatSessionTimeToDisplay(Date date){
        if (date != null){
            if (AppPref.isVietnamese()){
                String dateString = new SimpleDateFormat(SESSION_VI_FORMAT, locale()).format(date);
                if (!TextUtils.isEmpty(dateString)){
                    return "Ngày " + dateString;
                }
            } else {
                return new SimpleDateFormat(SESSION_EN_FORMAT, locale()).format(date);
            }
        }

        return null;
    }


    /**
     * Parses with `Locale.US` so the pattern does not depend on the default locale. A null or
     * malformed string is logged and yields null.
     */
    public static Date convertStringToDate(String serverFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_FULL_FORMAT, Locale.US);
        Date startDate = null;
        try {
            startDate = formatter.parse(serverFormat);
        } catch (Exception e) {
            LogUtils.d(TAG, "ParseException " +  e.getMessage());
        }

        return startDate;
    }

    /**
     * Negative once the expiry has passed; a null date throws.
     */
    public static long getRemainingMillis(Date expireDate){
        Date now = new Date();
        return expireDate.getTime() - now.getTime();
    }

    /**
     * Builds an expiry label from a server timestamp. More than a day left, or already expired,
     * shows the absolute time; anything up to a day shows the "expiring" prefix plus an H:M
     * countdown. Empty or "null" input keeps the default "expires -". Null input throws at
     * `isEmpty`, and that exception, like a parse failure, is caught and also leaves the default.
     */
    public static String formatCouponDateString(String serverFormat, Context context){
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_FULL_FORMAT, Locale.US);
        String resultString = context.getString(R.string.coupon_adapter_expires) + " -";

        try {
            if (serverFormat.isEmpty() || serverFormat.equals("null") || serverFormat == null) {
                return resultString; // default string
            }
            Date now = new Date();
            Date expiry_date = formatter.parse(serverFormat);
            long remainingMillis = expiry_date.getTime() - now.getTime();
            // if remaining time is larger than one day
            if (remainingMillis > DAY_MILLIS) {
                SimpleDateFormat expiryFormatter = new SimpleDateFormat(DISPLAYED_TIME_FORMAT);
                resultString = context.getString(R.string.coupon_adapter_expires) + " " + expiryFormatter.format(expiry_date);
            } else if (remainingMillis > 0) { // counting down
                String remainingTimeString = convertMillisecondsToHHMM(remainingMillis);
                resultString = context.getString(R.string.coupon_adapter_expiring) + " " + remainingTimeString;
            } else {
                SimpleDateFormat expiryFormatter = new SimpleDateFormat(DISPLAYED_TIME_FORMAT);
                resultString = context.getString(R.string.coupon_adapter_expires) + " " + expiryFormatter.format(expiry_date);
            }

        } catch (Exception e) {
            LogUtils.d(TAG, "ParseException " +  e.getMessage());
        }

        return resultString;
    }

    /**
     * Hours are not capped and neither part is zero-padded: 5,400,000 ms is 5,400 s, giving
     * "1:30", while 3 h 5 min gives "3:5".
     */
    private static String convertMillisecondsToHHMM(long total_milliseconds){
        long diffSeconds = total_milliseconds / SECOND_MILLIS;
        int hours = (int) (diffSeconds / 3600);
        int minutes = (int) ((diffSeconds % 3600) / 60);

        return String.format("%d:%d", hours, minutes);
    }

    /**
     * Reads dd/MM/yyyy with `Locale.US`; null or unparseable input gives null without logging.
     */
    public static Date convertDateFromBirthdayDisplay(String date_string){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DISPLAYED_DOB_FORMAT, Locale.US);
        Date date = null;

        try {
            date = simpleDateFormat.parse(date_string);
        } catch (Exception e){}

        return date;
    }
}
