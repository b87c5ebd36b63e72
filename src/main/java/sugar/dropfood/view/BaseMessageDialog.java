/*
 * Dialog base that keeps one message dialog on screen. When a dialog attaches to a window, it
 * cancels the previously cached dialog and then caches itself in a static field. On detach, it
 * clears the cache only if the field still holds this dialog. clearPreviousDialogs can also be
 * called directly to close the cached one.
 */
package sugar.dropfood.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import sugar.dropfood.util.LogUtils;

public class BaseMessageDialog extends Dialog {
    private final static String TAG = BaseMessageDialog.class.getSimpleName();

    private static BaseMessageDialog DIALOG_CACHED;

    public BaseMessageDialog(Context context) {
        super(context);
    }

    public BaseMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseMessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onAttachedToWindow() {
        // Runs before super and before caching, so the old dialog is cancelled before this one
        // replaces it.
        clearPreviousDialogs();
        super.onAttachedToWindow();
        DIALOG_CACHED = BaseMessageDialog.this;
        LogUtils.d(TAG, "dialog:cache[" + DIALOG_CACHED.toSimpleString() + "]");
    }

    @Override
    public void onDetachedFromWindow() {
        // The identity check stops an older dialog's late detach from clearing a newer dialog's
        // cache entry.
        if (DIALOG_CACHED == BaseMessageDialog.this) {
            LogUtils.d(TAG, "dialog:free[" + DIALOG_CACHED.toSimpleString() + "]");
            DIALOG_CACHED = null;
        }
        super.onDetachedFromWindow();
    }

    public static void clearPreviousDialogs() {
        if (DIALOG_CACHED != null) {
            LogUtils.d(TAG, "dialog:clear[" + DIALOG_CACHED.toSimpleString() + "]");
            DIALOG_CACHED.cancel();
            DIALOG_CACHED = null;
        }
    }

    /**
     * Label used in the cache log lines; subclasses can override it.
     */
    protected String toSimpleString() {
        return "base";
    }

}
