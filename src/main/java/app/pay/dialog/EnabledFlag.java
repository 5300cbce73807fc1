/*
 * Holds a single enabled flag, readable by field or getter.
 */
package app.pay.dialog;

public class EnabledFlag {
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
