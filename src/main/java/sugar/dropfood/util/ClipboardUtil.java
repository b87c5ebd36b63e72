/*
 * Puts a plain-text value on the system clipboard and reads it back only when it matches an
 * expected string. Each method looks up the clipboard service from the context it is given.
 */
package sugar.dropfood.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static void copyToClipboard(Context pContext, String pLabel, String pValue) {
        ClipboardManager clipboard = (ClipboardManager) pContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(pLabel, pValue);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns the clipboard text only when it equals pKey exactly. It returns null when there is
     * no clip, when the first item has no text, or when the text differs.
     */
    public static String copied(Context pContext, String pKey) {
        String copied = "";
        ClipboardManager clipboard = (ClipboardManager) pContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return null;
        } else if (clipboard.getPrimaryClip().getItemAt(0).getText() == null) {
            // Non-text clips (e.g. URIs or intents) carry no text
            return null;
        } else if (clipboard.getPrimaryClip().getItemAt(0).getText().toString().equals(pKey)) {
            copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        } else {
            return null;
        }
        return copied;
    }
}
