/*
 * Holds caption, summary, label and footer text in public fields with getters and setters; total
 * and fileUrl have only their fields, and setHint and setBanner discard their arguments.
 */
package app.book.detail;

public class Summary {

    public String footer;
    public String caption;
    public String summary;
    public String label;
    public String total;
    public String fileUrl;

    public void setCaption(String caption) {
        this.caption=caption;
    }


    public void setSummary(String summary) {
        this.summary=summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Drops the value; Summary has no hint field.
     */
    public void setHint(String hint) {
    }

    public void setLabel(String label) {
        this.label=label;
    }

    public void setBanner(String banner) {
    }

    public void setFooter(String footer) {
        this.footer=footer;
    }
    public String getCaption(){
        return caption;
    }
    public String getFooter() {
        return footer;
    }
}
