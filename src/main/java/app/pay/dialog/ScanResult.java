/*
 * Holds a scan result's code, status and message; status is a boxed Integer and may be null.
 */
package app.pay.dialog;

public class ScanResult {
    public String code;
    public Integer status;
    public String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }
}
