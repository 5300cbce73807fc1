/*
 * Holds seven distinct int constants from 0x7f020001 to 0x7f02000e, whose names also appear with
 * other values in ColorIds.
 */
package app.ids.generated;

public final class RawIds {
    public static final int attrId019 = 0x7f02000d;
    public static final int attrId035 = 0x7f020002;
    public static final int attrIdSet01 = 0x7f020001;
    public static final int attrId082 = 0x7f020009;
    public static final int attrId139 = 0x7f02000e;
    public static final int attrId172 = 0x7f020008;
    public static final int attrId198 = 0x7f020007;
}
