package sugar.dropfood.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sugar.dropfood.view.DApplication;

/**
 * Turns an avatar image into Base64 PNG text, without the "data:" prefix.
 */
public class ImageUtils {

    public static String encodeImageFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads the image through the application's content resolver. Returns null when it cannot be
     * decoded.
     */
    public static String encodeImageFromUri(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream input = DApplication.getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(input);
        }
        if (bitmap == null) {
            return null;
        }
        return encodeImageFromBitmap(bitmap);
    }
}
