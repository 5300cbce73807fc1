/*
 * Holds 42 distinct int constants spanning 0x7f03002d to 0x7f030348, which javac compiles into
 * each caller that reads them. Every name here also appears in AttrIds but maps to a different
 * value: LayoutIds.attrId035 is 0x7f030033, while AttrIds.attrId035 is 0x7f06005c. Declaration
 * order does not follow value order.
 */
package app.ids.generated;

public final class LayoutIds {
    public static final int attrId006 = 0x7f03009c;
    public static final int attrId007 = 0x7f0302b9;
    public static final int attrId019 = 0x7f03005f;
    public static final int attrId022 = 0x7f03011f;
    public static final int attrId027 = 0x7f03027c;
    public static final int attrId035 = 0x7f030033;
    /**
     * Holds the smallest value in the class.
     */
    public static final int attrIdSet01 = 0x7f03002d;
    public static final int attrId036 = 0x7f03008d;
    public static final int attrId037 = 0x7f030247;
    public static final int attrId050 = 0x7f0302fa;
    public static final int attrId051 = 0x7f0302ce;
    public static final int attrIdSet04 = 0x7f030218;
    public static final int attrId056 = 0x7f030221;
    public static final int attrId057 = 0x7f030148;
    public static final int attrIdSet02 = 0x7f03013a;
    public static final int attrId062 = 0x7f0300b4;
    public static final int attrId064 = 0x7f0300b9;
    public static final int attrId068 = 0x7f03011e;
    public static final int attrId071 = 0x7f03011c;
    /**
     * The run of values 0x7f0302b8 to 0x7f0302bc is split among attrId168, attrId007, attrIdSet06,
     * attrId076 and attrId125, which are declared far apart.
     */
    public static final int attrId076 = 0x7f0302bb;
    public static final int attrId082 = 0x7f03005d;
    /**
     * Holds the largest value in the class, 0x7f030348.
     */
    public static final int attrIdSet07 = 0x7f030348;
    public static final int attrIdSet03 = 0x7f030198;
    public static final int attrId113 = 0x7f0300b0;
    public static final int attrId114 = 0x7f03030c;
    public static final int attrIdSet05 = 0x7f0302a6;
    public static final int attrId123 = 0x7f0302e6;
    public static final int attrId125 = 0x7f0302bc;
    public static final int attrId130 = 0x7f0300ba;
    public static final int attrId139 = 0x7f030082;
    public static final int attrId143 = 0x7f030224;
    public static final int attrId144 = 0x7f0300bd;
    public static final int attrId166 = 0x7f030309;
    public static final int attrId168 = 0x7f0302b8;
    public static final int attrId172 = 0x7f03005c;
    public static final int attrIdSet06 = 0x7f0302ba;
    public static final int attrId182 = 0x7f030217;
    public static final int attrId193 = 0x7f030223;
    public static final int attrId196 = 0x7f03032e;
    public static final int attrId198 = 0x7f030047;
    public static final int attrId199 = 0x7f0300c0;
    public static final int attrId205 = 0x7f0300b1;
}
