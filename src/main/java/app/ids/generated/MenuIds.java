/*
 * Holds nineteen distinct int constants between 0x7f0b0036 and 0x7f0b0069. Each name also appears
 * in AttrIds and LayoutIds with other numbers.
 */
package app.ids.generated;

public final class MenuIds {
    public static final int attrId006 = 0x7f0b0042;
    public static final int attrId019 = 0x7f0b003f;
    public static final int attrId022 = 0x7f0b0069;
    /**
     * The values 0x7f0b003a to 0x7f0b0044 run with one gap, at 0x7f0b003c. In value order they
     * belong to attrId035, 198, 172, 082, 019, 139, 036, 006, 113 and 205, not in declaration
     * order.
     */
    public static final int attrId035 = 0x7f0b003a;
    public static final int attrIdSet01 = 0x7f0b0036;
    public static final int attrId036 = 0x7f0b0041;
    public static final int attrId062 = 0x7f0b005b;
    public static final int attrId064 = 0x7f0b005c;
    public static final int attrId068 = 0x7f0b0068;
    public static final int attrId071 = 0x7f0b0064;
    public static final int attrId082 = 0x7f0b003e;
    public static final int attrId113 = 0x7f0b0043;
    public static final int attrId130 = 0x7f0b005e;
    public static final int attrId139 = 0x7f0b0040;
    public static final int attrId144 = 0x7f0b0060;
    public static final int attrId172 = 0x7f0b003d;
    public static final int attrId198 = 0x7f0b003b;
    public static final int attrId199 = 0x7f0b0063;
    public static final int attrId205 = 0x7f0b0044;
}
