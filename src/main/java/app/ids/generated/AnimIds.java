/*
 * Holds two int constants, both starting 0x7f09, which callers read by name through AnimIds.
 */
package app.ids.generated;

public final class AnimIds {
    public static final int attrId035 = 0x7f09000e;
    public static final int attrIdSet01 = 0x7f090002;
}
