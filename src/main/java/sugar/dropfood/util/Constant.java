/*
 * Shared string constants for the phone country prefix, flow and photo-source modes, gender
 * values, and language codes.
 */
package sugar.dropfood.util;

public class Constant {
    public static final String VIETNAM_TELCODE = "+84";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String CHANGE_NUMBER = "change_number";
    public static final String PHOTO_CAMERA = "take_photo";
    public static final String PHOTO_GALLERY = "photo_gallery";
    public static final String FREE = "FREE";
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String LANG_SYS_VIETNAMESE = "vi";

    /**
     * The app's own Vietnamese code "vn" differs from the system locale code "vi" in
     * LANG_SYS_VIETNAMESE, so the two sets of codes are not interchangeable.
     */
    public static final String LANG_APP_VIETNAMESE = "vn";
    public static final String LANG_APP_ENGLISH = "en";
}
