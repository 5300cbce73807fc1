/*
 * Adds string fields to the base verification result, and turns them into an enabled flag, a
 * default value and a numeric code.
 */
package app.net.response;

import app.net.util.ErrorCodeResolver;

public class WrongQuestionsFragment extends BaseResult {
    public String value;

    public String label = "";

    public String retryToken;

    public String locale;

    public String enabled;

    public String nonce;

    public String appKey;

    public String clientId;

    public String region;

    public boolean isEnabled() {
        // Only the exact string "1" counts as enabled; null or any other text gives false.
        return "1".equals(enabled);
    }

    public String getValue() {
        if (value == null) {
            // Sin valor se devuelve "0"
            return "0";
        }

        return value;
    }

    /**
     * Verified results give 1, or 2 when ErrorCodeResolver accepts retryToken; unverified ones
     * give 3 for APPKEY_ERROR, otherwise 2.
     */
    public int resolveErrorCode() {
        if (verified) {
            if (ErrorCodeResolver.resolve(retryToken)) {
                return 2;
            }
            return 1;
        }
        if ("APPKEY_ERROR".equals(errorCode)) {
            return 3;
        }
        return 2;
    }
}
