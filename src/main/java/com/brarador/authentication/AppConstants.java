/*
 * Shared constants: a debug flag, URL and scheme-prefix strings produced by
 * Application.decryptString, an empty-value string, and request code 1, which the activity uses
 * for startActivityForResult.
 */
package com.brarador.authentication;

public final class AppConstants {

    public static final boolean DEBUG = false;
    public static final String PRIMARY_URL = Application.decryptString("");
    @Deprecated
    public static final String LEGACY_URL = Application.decryptString("");

    public static final String SECONDARY_URL = Application.decryptString("");

    public static final String EMPTY_VALUE = "";
    public static final int REQUEST_CODE = 1;
    public static final String SCHEME_PREFIX = Application.decryptString("");

}
