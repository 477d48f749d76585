/*
 * Computes the HMAC-SHA256 of a string under a string key and returns the digest as lowercase hex.
 */
package app.asset.cache;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    public static final String TAG = "p";

    /**
     * Any failure, such as a null argument, is logged and yields an empty string instead of an
     * exception. Both strings are turned into bytes with the platform default charset through
     * getBytes().
     */
    public static String hmacSha256(String value, String key) {
        String encryptData = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key =
                    new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            encryptData = toHex(sha256_HMAC.doFinal(value.getBytes()));
        } catch (Exception e) { // not looking to bubble up exceptions due to invalid
            // input so return empty string
            Log.i(TAG, "Error HmacSHA256 ===========" + e.getMessage());
        }
        return encryptData;
    }

    /**
     * bytes to lowercase hex
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, and a single digit is
            // zero-padded; for example byte 0x0A becomes "0a", so every byte adds exactly two
            // characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString().toLowerCase();
    }
}
