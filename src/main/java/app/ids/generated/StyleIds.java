/*
 * Holds one int constant, 0x7f0d0000, which callers read as StyleIds.styleResId00.
 */
package app.ids.generated;

public final class StyleIds {
    public static final int styleResId00 = 0x7f0d0000;
}
