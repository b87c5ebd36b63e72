/*
 * Signs claim maps into HS256 JSON Web Tokens with jjwt and verifies tokens back into JSON text.
 * Client tokens are signed and checked with the client key, and server tokens are checked with the
 * server key. It also produces hex SHA-256 digests. AES encryption and decryption go through
 * AESCrypt with LOL_KEY, and the decryption side feeds the two PIN helpers. Encoding and signature
 * failures are printed and turned into null or "" rather than thrown.
 */
package sugar.dropfood.util;

import com.scottyab.aescrypt.AESCrypt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class CryptoUtil {

    /**
     * The client key read by both client-token methods; its UTF-8 bytes are the HMAC secret.
     */
    static String ENCRYPT_CLIENT_KEY = "CLIENT_PRODUCTION_KEY_PLACEHOLDER";
    static String ENCRYPT_CLIENT_PRODUCTION_KEY = "CLIENT_PRODUCTION_KEY_PLACEHOLDER";
    static String ENCRYPT_CLIENT_STAGING_KEY = "CLIENT_STAGING_KEY_PLACEHOLDER";
    static String ENCRYPT_SERVER_KEY = "SERVER_PRODUCTION_KEY_PLACEHOLDER";
    static String ENCRYPT_SERVER_PRODUCTION_KEY = "SERVER_PRODUCTION_KEY_PLACEHOLDER";
    static String ENCRYPT_SERVER_STAGING_KEY = "SERVER_STAGING_KEY_PLACEHOLDER";

    static String LOL_KEY = "SERVER_STAGING_KEY_PLACEHOLDER";

    /**
     * Copies every map entry in as a claim, signs it with the UTF-8 bytes of ENCRYPT_CLIENT_KEY
     * and returns the compact header.payload.signature string. jwt stays null only if UTF-8
     * encoding throws.
     */
    public static String encodeClientData(Map<String, Object> pData) {
        String jwt = null;
        try {
            jwt = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .addClaims(pData)
                    .signWith(
                            SignatureAlgorithm.HS256,
                            ENCRYPT_CLIENT_KEY.getBytes("UTF-8")
                    )
                    .compact();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jwt;
    }

    /**
     * Verifies the signature with the client key and re-serializes the claims body as JSON text. A
     * signature mismatch yields "". Other jjwt parse exceptions, such as for a malformed or
     * expired token, are not caught here and reach the caller.
     */
    public static String decodeClientData(String pString) {
        String decodedData = "";
        try {
            Jws<Claims> claimsJws = Jwts.parser()
                    .setSigningKey(ENCRYPT_CLIENT_KEY.getBytes("UTF-8"))
                    .parseClaimsJws(pString);
            decodedData = new JSONObject(claimsJws.getBody()).toString();
        } catch (UnsupportedEncodingException | SignatureException e) {
            e.printStackTrace();
        }
        return decodedData;
    }

    /**
     * Same as decodeClientData but verified with ENCRYPT_SERVER_KEY, so a client-signed token
     * fails here and returns "".
     */
    public static String decodeServerData(String pString) {
        String decodedData = "";
        try {
            Jws<Claims> claimsJws = Jwts.parser()
                    .setSigningKey(ENCRYPT_SERVER_KEY.getBytes("UTF-8"))
                    .parseClaimsJws(pString);
            decodedData = new JSONObject(claimsJws.getBody()).toString();
        } catch (UnsupportedEncodingException | SignatureException e) {
            e.printStackTrace();
        }
        return decodedData;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 64 lowercase hex
     * characters. Any failure is rethrown unchecked.
     */
    public static String getSHA256(String input) {

        try {
            // Static getInstance method is called with hashing SHA
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // digest() method called
            // to calculate message digest of an input
            // and return array of byte
            md.update(input.getBytes());

            byte[] messageDigest = md.digest();

            return bytesToHex(messageDigest);
        }

        // For specifying wrong message digest algorithms
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        // Adding 0x100 always gives a three-digit hex string, and substring(1) keeps the last two
        // digits with a leading zero. For example, byte 0x0A becomes 10+256=266, then "10a", then
        // "0a".
        for (byte byt : bytes) result.append(Integer.toString((byt & 0xff) + 0x100, 16).substring(1));
        return result.toString();
    }

    /**
     * Returns "" when AESCrypt throws GeneralSecurityException.
     */
    public static String aesEncrypt(String value) {
        try {
            return AESCrypt.encrypt(LOL_KEY, value);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same LOL_KEY as aesEncrypt so values round-trip. A failed decrypt returns "", which
     * looks the same as an empty plaintext.
     */
    private static String aesDecrypt(String value) {
        try {
            return AESCrypt.decrypt(LOL_KEY, value);
        } catch (GeneralSecurityException pE) {
            pE.printStackTrace();
        }
        return "";
    }

    /**
     * Turns each decrypted character into its digit, so "1234" becomes {1,2,3,4}. A failed decrypt
     * gives "" and therefore an empty array. A non-digit character throws NumberFormatException.
     */
    public static int[] aesPWToInt(String pinCode) {
        String plain = aesDecrypt(pinCode);
        int[] array = new int[plain.length()];
        char[] chararray = plain.toCharArray();

        for (int i = 0; i < plain.length(); i++) array[i] = Integer.parseInt(chararray[i] + "");
        return array;
    }

    public static String aesPWToString(String pinCode) {
        return aesDecrypt(pinCode);
    }

}
