/*
 * Reports whether one bit of an int is set, looking only at its lowest byte.
 */
package sugar.dropfood.util;

import android.util.Log;

import java.util.BitSet;

public class IntegerUtils {
    public static boolean bitwise(int number, int index) {
        // Only the low 8 bits survive the cast: 0x105 becomes 0x05, so bitwise(0x105, 2) is true.
        // Any index of 8 or above is false, and a negative index throws and is caught, giving
        // false.
        byte b = (byte) number;
        boolean result = false;
        try {
            BitSet bs = new BitSet(8);
            for (int i = 0; i < 8; i++) {
                if (((b >> i) & 1) == 1) {
                    bs.set(i);
                }
            }
            result = bs.get(index);
            Log.d("IntegerUtils", "Bitwise " + bs + " index " + index);
        } catch (Exception e) {
            Log.d("IntegerUtils", "Bitwise (" + number + ") -> Error " + e.getMessage());
        }
        return result;
    }
}
