/*
 * Declares 56 distinct int constants, spanning 0x7f06005b to 0x7f06013b, that callers read by
 * field name. Each initializer is a constant expression, so javac copies the value into every
 * class that uses it, and changing a number here means recompiling those callers as well. Because
 * the fields are distinct compile-time constants, they can all serve as case labels in a single
 * switch. Many of these names recur in the other ids classes with different values. For example,
 * AttrIds.attrId035 is 0x7f06005c and ColorIds.attrId035 is 0x7f070082, so static-importing both
 * would make the bare name ambiguous.
 */
package app.ids.generated;

public final class AttrIds {
    public static final int attrId006 = 0x7f060065;
    public static final int attrId007 = 0x7f0600d0;
    public static final int attrId019 = 0x7f060062;
    public static final int attrId021 = 0x7f06012d;
    public static final int attrId022 = 0x7f060088;
    public static final int attrId027 = 0x7f0600ca;
    public static final int attrId035 = 0x7f06005c;
    /**
     * Holds the smallest value in the class, one below attrId035, which is declared just before
     * it; declaration order does not follow value order.
     */
    public static final int attrIdSet01 = 0x7f06005b;
    public static final int attrId036 = 0x7f060064;
    public static final int attrId037 = 0x7f0600c8;
    /**
     * Holds the largest value here. The numeric suffixes in the names skip numbers (037, then 041,
     * then 046), so they cannot be looped over as a dense index.
     */
    public static final int attrId041 = 0x7f06013b;
    public static final int attrId046 = 0x7f06010c;
    public static final int attrId047 = 0x7f060135;
    public static final int attrId050 = 0x7f0600ee;
    public static final int attrId051 = 0x7f0600df;
    public static final int attrIdSet04 = 0x7f0600a8;
    public static final int attrId056 = 0x7f0600a9;
    public static final int attrId057 = 0x7f0600a4;
    public static final int attrIdSet02 = 0x7f0600a3;
    public static final int attrId062 = 0x7f06006e;
    public static final int attrId064 = 0x7f060073;
    public static final int attrId068 = 0x7f060087;
    public static final int attrId071 = 0x7f060085;
    public static final int attrId076 = 0x7f0600dd;
    public static final int attrId082 = 0x7f060061;
    public static final int attrIdSet07 = 0x7f0600f9;
    public static final int attrIdSet03 = 0x7f0600a5;
    public static final int attrId113 = 0x7f060069;
    public static final int attrId114 = 0x7f0600f6;
    public static final int attrIdSet05 = 0x7f0600ce;
    public static final int attrIdSet09 = 0x7f060130;
    public static final int attrId123 = 0x7f0600e0;
    public static final int attrId124 = 0x7f060129;
    public static final int attrId125 = 0x7f0600de;
    public static final int attrId126 = 0x7f060133;
    public static final int attrId130 = 0x7f060078;
    public static final int attrId138 = 0x7f06012a;
    public static final int attrId139 = 0x7f060063;
    public static final int attrId143 = 0x7f0600c7;
    public static final int attrId144 = 0x7f060081;
    public static final int attrId153 = 0x7f06012b;
    public static final int attrId155 = 0x7f060121;
    public static final int attrIdSet08 = 0x7f060123;
    public static final int attrId166 = 0x7f0600ef;
    public static final int attrId168 = 0x7f0600cf;
    public static final int attrId172 = 0x7f060060;
    public static final int attrIdSet06 = 0x7f0600dc;
    public static final int attrId180 = 0x7f060136;
    public static final int attrId182 = 0x7f0600a6;
    public static final int attrId193 = 0x7f0600aa;
    public static final int attrId196 = 0x7f0600f7;
    public static final int attrId198 = 0x7f06005d;
    public static final int attrId199 = 0x7f060082;
    public static final int attrId203 = 0x7f060118;
    public static final int attrId204 = 0x7f060134;
    public static final int attrId205 = 0x7f06006d;
}
