/*
 * Holds fifteen distinct int constants from 0x7f050039 to 0x7f0500bf. Every name also exists in
 * AttrIds, where it carries a different number.
 */
package app.ids.generated;

public final class IntegerIds {
    public static final int attrId006 = 0x7f050089;
    public static final int attrId019 = 0x7f05005c;
    public static final int attrId035 = 0x7f050055;
    /**
     * Holds the lowest value, 0x7f050039, well below its neighbours in the list.
     */
    public static final int attrIdSet01 = 0x7f050039;
    public static final int attrId036 = 0x7f050088;
    public static final int attrId062 = 0x7f0500a9;
    public static final int attrId064 = 0x7f0500bb;
    public static final int attrId082 = 0x7f05005b;
    public static final int attrId113 = 0x7f05008a;
    public static final int attrId130 = 0x7f0500bc;
    public static final int attrId139 = 0x7f050087;
    public static final int attrId144 = 0x7f0500bf;
    public static final int attrId172 = 0x7f05005a;
    public static final int attrId198 = 0x7f050059;
    public static final int attrId205 = 0x7f05008b;
}
