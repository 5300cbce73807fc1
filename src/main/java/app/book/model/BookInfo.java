/*
 * Holds a book's chapter list, where each Chapter is a plain record of string fields plus two
 * Boolean flags. Callers fill a Chapter through its setters or by assigning its public fields, and
 * read it back through getters. Several setters drop their argument, and a few fields have no
 * setter at all.
 */
package app.book.model;

import java.util.List;

public class BookInfo {
    /**
     * Has no setter; it must be assigned directly, and until then getChapters returns null.
     */
    public List<Chapter> chapters;

    public List<Chapter> getChapters() {
        return chapters;
    }


    public static class Chapter {
        public String tag;
        public String cover;
        public String intro;
        public String sourceId;
        /**
         * Getter only, as with size; both are set only by direct assignment.
         */
        public String mark;
        public String prefix;
        public String state;
        public String author;
        public String size;
        public String title;
        public String chapterNo;
        public String suffix;
        /**
         * Must stay declared above visible: field initializers run in order, so visible reads
         * false here, but would read null if this line came after it.
         */
        public Boolean checked= false;
        public String lastRead;
        public String url;
        public String path;
        /**
         * Has no accessors; it is reached only as a public field.
         */
        public String pageCount;
        /**
         * Copies checked once, at construction, so both flags start false; after that, setChecked
         * leaves visible unchanged.
         */
        public Boolean visible=checked;

        public String getState() {
            return state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Boolean getChecked(){
            return checked;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getAuthor() {
            return author;
        }
        public String getUrl() {
            return url;
        }

        public void setCover(String cover) {
            this.cover =cover;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro=intro;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Drops the argument; Chapter has no hint field.
         */
        public void setHint(String hint) {
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setChapterNo(String chapter) {
            this.chapterNo=chapter;
        }

        public String getChapterNo() {
            return chapterNo;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getLastRead() {
            return lastRead;
        }

        public void setSourceId(String source) {
            this.sourceId = source;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setUrl(String url) {
            this.url=url;
        }

        public Boolean getVisible() {
            return visible;
        }

        public void setVisible(Boolean visible) {
            this.visible=visible;
        }

        /**
         * Drops the argument; Chapter has no extra field.
         */
        public void setExtra(String extra) {
        }

        public void setLastRead(String time) {
            this.lastRead=time;
        }

        public String getTag() {
            return tag;
        }

        public String getSize() {
            return size;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public void setPrefix(String prefix) {
            this.prefix=prefix;
        }

        /**
         * Accepts null, in which case getChecked also returns null.
         */
        public void setChecked(Boolean aBoolean) {
            this.checked=aBoolean;
        }

        public void setState(String state) {
            this.state=state;
        }
        public String getMark() {
            return mark;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getPath() {
            return path;
        }

    }
}
