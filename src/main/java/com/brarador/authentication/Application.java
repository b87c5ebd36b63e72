package com.brarador.authentication;

/**
 * Stand-in. The payment SDK's strings are hidden: every call passes "", and no decoder belongs
 * here. decryptString decodes nothing and returns its argument as it is, so the gateway screen
 * cannot do its part.
 */
final class Application {

    static String decryptString(String s) {
        return s;
    }
}
