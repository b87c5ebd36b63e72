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

    /**
     * Longest side of an encoded avatar in pixels; larger images are scaled down.
     */
    private static final int AVATAR_SIZE = 512;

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
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > AVATAR_SIZE || height > AVATAR_SIZE) {
            float scale = (float) AVATAR_SIZE / Math.max(width, height);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        return encodeImageFromBitmap(bitmap);
    }
}
