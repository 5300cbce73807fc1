package app.book.detail;

public class Record {

    public String code;
    public String title;
    public Holder holder;
    public String subtitle;
    public String detail;
    public String chapterId;
    /**
     * The argument is dropped, as in setNotes and setExtra below.
     */
    public void setTag(String tag) {
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setNotes(String notes) {
    }

    public void setSubtitle(String subtitle) {
        this.subtitle=subtitle;
    }

    /**
     * The flag is the address of the lesson's video folder, which the players read as code.
     */
    public void setFlag(String flag) {
        this.code=flag;
    }

    public void setDetail(String detail) {
        this.detail=detail;
    }

    public Holder getHolder() {
        return holder;
    }

    public String getDetail() {
        return detail;
    }

    public void setExtra(String extra) {
    }

    /**
     * getItem always throws NullPointerException through throw null, so it never returns an Item.
     */
    public static class Holder {
        public String fileName;

        public String getFileName() {
            return fileName;
        }


        public Item getItem() {
            throw null;
        }

        public static class Item {
        }
    }
}
