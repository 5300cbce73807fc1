/*
 * Maps 34 names, numbered drawableResId00 through drawableResId33 without gaps, to distinct int
 * constants between 0x7f08006f and 0x7f08024b. The suffix number says nothing about the value, and
 * the values are neither ascending nor grouped by suffix. These are compile-time constants, so
 * callers hold inlined copies and must be rebuilt if a value changes.
 */
package app.ids.generated;

public final class DrawableIds {
    public static final int drawableResId00 = 0x7f08013e;
    public static final int drawableResId01 = 0x7f080207;
    public static final int drawableResId02 = 0x7f080112;
    public static final int drawableResId03 = 0x7f08014b;
    public static final int drawableResId04 = 0x7f080204;
    public static final int drawableResId05 = 0x7f080087;
    /**
     * drawableResId06, at 0x7f08006f, holds the smallest value, lower than drawableResId05 at
     * 0x7f080087, so suffix order and value order differ.
     */
    public static final int drawableResId06 = 0x7f08006f;
    public static final int drawableResId07 = 0x7f08013d;
    /**
     * The consecutive values 0x7f080203 to 0x7f080208 belong to drawableResId08, 04, 21, 26, 01
     * and 28, which are scattered across the list.
     */
    public static final int drawableResId08 = 0x7f080203;
    public static final int drawableResId09 = 0x7f0801a8;
    public static final int drawableResId10 = 0x7f0801cf;
    public static final int drawableResId11 = 0x7f080150;
    public static final int drawableResId12 = 0x7f08014c;
    public static final int drawableResId13 = 0x7f080142;
    public static final int drawableResId14 = 0x7f080143;
    public static final int drawableResId15 = 0x7f08014a;
    public static final int drawableResId16 = 0x7f080149;
    public static final int drawableResId17 = 0x7f08024b;
    public static final int drawableResId18 = 0x7f0800e5;
    public static final int drawableResId19 = 0x7f080152;
    public static final int drawableResId20 = 0x7f08013f;
    public static final int drawableResId21 = 0x7f080205;
    public static final int drawableResId22 = 0x7f080144;
    public static final int drawableResId23 = 0x7f08013b;
    public static final int drawableResId24 = 0x7f0801d1;
    public static final int drawableResId25 = 0x7f080145;
    public static final int drawableResId26 = 0x7f080206;
    public static final int drawableResId27 = 0x7f08009c;
    public static final int drawableResId28 = 0x7f080208;
    public static final int drawableResId29 = 0x7f080156;
    public static final int drawableResId30 = 0x7f0801d0;
    public static final int drawableResId31 = 0x7f08009b;
    public static final int drawableResId32 = 0x7f080146;
    public static final int drawableResId33 = 0x7f080140;
}
