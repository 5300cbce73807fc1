/*
 * Holds one detail entry in public string fields that callers may read or assign directly or
 * through getters and setters. Most setters copy their argument into the same-named field,
 * setKeyValue fills key, and several others, among them setCount and setRemark, keep nothing.
 */
package app.book.detail;

public class  Detail {

    public String name;
    public String code;
    public String kind;
    public String group;
    public String note;
    public String hint;
    /**
     * Filled by setKeyValue; there is no setKey method.
     */
    public String key;
    public String extra;
    public String value;
    public String memo;
    /**
     * No setter stores this: setCount discards its argument, so count changes only by direct
     * assignment.
     */
    public String count;
    public String unit;
    /**
     * The proxy bases of the exercise's pictures, one per line, and of its single media file.
     */
    public String imageList;
    /**
     * Has no accessor; it is used only as a public field.
     */
    public String url;


    public String getNote() {
        return note;
    }

    public String getExtra() {
        return extra;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getKind() {
        return kind;
    }

    public void setNote(String note) {
        this.note=note;
    }

    public void setKind(String kind) {
        this.kind=kind;
    }

    public void setCount(String count) {
    }

    public void setValue(String value) {
        this.value=value;
    }

    public void setExtra(String extra) {
        this.extra=extra;
    }

    public void setMemo(String memo) {
        this.memo=memo;
    }

    public String getMemo() {
        return memo;
    }

    public void setUnit(String unit) {
        this.unit=unit;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Discards the value; Detail has no remark field.
     */
    public void setRemark(String remark) {
    }

    public String getName() {
        return name;
    }

    public void setGroup(String group) {
        this.group=group;
    }

    public String getKey() {
        return key;
    }

    public void setHelp(String help) {
    }

    /**
     * The arguments are dropped, as in setHelp: nothing reads these values back.
     */
    public void setFlag(String flag) {
    }

    /**
     * Discards the value; Detail has no subtitle field.
     */
    public void setSubtitle(String subtitle) {
    }

    /**
     * Discards the value; Detail has no info field.
     */
    public void setInfo(String info) {
    }

    public String getGroup() {
        return group;
    }

    public void setKeyValue(String key) {
        this.key=key;
    }

    public void setCode(String code) {
        this.code=code;
    }
}
