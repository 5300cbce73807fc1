/*
 * Holds one error message string, readable by field or getter.
 */
package app.pay.dialog;

public class ErrorInfo {
    public String message;

    public String getMessage() {
        return message;
    }
}
