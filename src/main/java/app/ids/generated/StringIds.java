/*
 * Holds twenty-one distinct int constants between 0x7f0f0020 and 0x7f0f005d. Every name also
 * exists in AttrIds and LayoutIds with other values, and callers compile in copies of these
 * numbers.
 */
package app.ids.generated;

public final class StringIds {
    public static final int attrId006 = 0x7f0f0039;
    public static final int attrId019 = 0x7f0f0028;
    public static final int attrId022 = 0x7f0f005b;
    public static final int attrId035 = 0x7f0f0021;
    public static final int attrIdSet01 = 0x7f0f0020;
    public static final int attrId036 = 0x7f0f0038;
    public static final int attrId057 = 0x7f0f005d;
    public static final int attrIdSet02 = 0x7f0f005c;
    public static final int attrId062 = 0x7f0f003c;
    public static final int attrId064 = 0x7f0f003d;
    /**
     * The top values, 0x7f0f0059 to 0x7f0f005d, are held by attrId071, attrId068, attrId022,
     * attrIdSet02 and attrId057, in that numeric order.
     */
    public static final int attrId068 = 0x7f0f005a;
    public static final int attrId071 = 0x7f0f0059;
    public static final int attrId082 = 0x7f0f0027;
    public static final int attrId113 = 0x7f0f003a;
    public static final int attrId130 = 0x7f0f0040;
    public static final int attrId139 = 0x7f0f0034;
    public static final int attrId144 = 0x7f0f0046;
    public static final int attrId172 = 0x7f0f0024;
    public static final int attrId198 = 0x7f0f0022;
    public static final int attrId199 = 0x7f0f004b;
    public static final int attrId205 = 0x7f0f003b;
}
