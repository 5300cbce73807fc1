package app.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The old API's tokens and cookie check: the lower-case hex MD5 of a string.
 */
public class TokenUtil {

    public static String encode(String text) {
        try {
            return DeviceUtils.bytesToHexLower(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
