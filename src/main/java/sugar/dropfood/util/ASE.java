package sugar.dropfood.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS5 padding. The key is the SHA-256 of the password, and each encryption
 * takes a random IV, which is stored before the cipher text. The result is Base64 text.
 */
class ASE {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    static String encrypt(String password, String plaintext) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(password), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

        byte[] result = new byte[IV_SIZE + cipherText.length];
        System.arraycopy(iv, 0, result, 0, IV_SIZE);
        System.arraycopy(cipherText, 0, result, IV_SIZE, cipherText.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Bad Base64 or a too short text throws GeneralSecurityException as well.
     */
    static String decrypt(String password, String base64Cipher) throws GeneralSecurityException {
        try {
            byte[] data = Base64.decode(base64Cipher, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(password), new IvParameterSpec(Arrays.copyOf(data, IV_SIZE)));
            byte[] plain = cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static SecretKeySpec key(String password) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
