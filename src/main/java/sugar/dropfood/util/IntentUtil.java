package sugar.dropfood.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /**
     * Opens the dialer with the number filled in. The number is encoded, so a USSD code such as
     * "*100*123#" keeps its "#".
     */
    public static void openDialer(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        context.startActivity(intent);
    }

    /**
     * Starts a plain-text share through the chooser.
     */
    public static void createSharingIntent(Context context, String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, subject));
    }
}
