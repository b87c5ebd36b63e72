/*
 * Logging methods with empty bodies, so every message sent through d, e or i is discarded.
 */
package sugar.dropfood.util;

public class LogUtils {

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }
}
