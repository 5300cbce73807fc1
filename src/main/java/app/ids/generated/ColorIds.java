/*
 * Holds eight int constants within 0x7f07007e to 0x7f0700a5. Each name also appears in AttrIds
 * with a different value, so the class qualifier matters.
 */
package app.ids.generated;

public final class ColorIds {
    public static final int attrId019 = 0x7f07009e;
    public static final int attrId035 = 0x7f070082;
    public static final int attrIdSet01 = 0x7f07007e;
    public static final int attrId036 = 0x7f0700a5;
    public static final int attrId082 = 0x7f07009d;
    public static final int attrId139 = 0x7f0700a0;
    public static final int attrId172 = 0x7f070097;
    public static final int attrId198 = 0x7f070095;
}
