/*
 * Takes resultStatus and result out of the raw map, then scans result's "&"-separated pairs for
 * result_code. A null map or a missing key leaves the matching field null.
 */
package app.core.feature.alipay;

import java.util.Map;

/**
 * The result map of the Alipay SDK's authV2: resultStatus, and result as "key=value&..." pairs
 * that hold result_code.
 */
public class AuthResult {
    private final String resultStatus;
    private final String result;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        if (result != null) {
            // The loop does not stop at a match, so if several pairs start with result_code= the
            // last one wins; e.g. result_code="200" keeps the quotes, and with removeBrackets it
            // gives 200.
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = pair.substring("result_code=".length());
                    if (removeBrackets) {
                        resultCode = resultCode.replace("\"", "");
                    }
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};result={" + result + "}";
    }
}
