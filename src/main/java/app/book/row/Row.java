/*
 * Holds one row in public fields, mostly strings plus an enabled flag, with getters and setters
 * for many of them. Setters copy their argument into the matching field, while setComment and
 * setHelp discard theirs. sort, tip, count, remark, date and status have no accessors and change
 * only by direct assignment.
 */
package app.book.row;

public class  Row {

    public String kind;

    public String memo;
    public String value;
    public String sort;
    public String tip;

    /**
     * Starts false and stays false until setEnabled or a direct assignment changes it.
     */
    public boolean enabled;
    public String key;
    public String count;
    public String group;
    public String name;
    public String unit;
    public String remark;
    public String note;
    public String date;
    public String extra;
    public String code;
    public String status;

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Discards the value; no field stores it, including remark.
     */
    public void setComment(String comment) {
    }

    public void setValue(String value) {
        this.value=value;
    }

    public void setGroup(String group) {
        this.group=group;
    }

    public void setEnabled(boolean b) {
        this.enabled=b;
    }

    public void setName(String name) {
        this.name=name;
    }

    public void setExtra(String extra) {
        this.extra=extra;
   }

    public void setNote(String note) {
        this.note=note;
    }


    public String getExtra() {
        return extra;
    }

    public void setKey(String key) {
        this.key=key;
    }

    public String getMemo() {
        return memo;
    }

    public void setKind(String kind) {
        this.kind=kind;
    }

    public String getGroup() {
        return group;
    }

    public void setUnit(String unit) {
        this.unit=unit;
    }

    public String getNote() {
        return note;
    }

    public void setMemo(String memo) {
        this.memo=memo;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Discards the value; Row keeps no help field.
     */
    public void setHelp(String help) {
    }

    public boolean isEnabled() {
        return enabled;
    }
}
