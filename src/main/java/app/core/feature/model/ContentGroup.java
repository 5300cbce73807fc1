/*
 * A group with a code, a title and a list of named items; items has no setter, so it is filled
 * only by writing the public field directly.
 */
package app.core.feature.model;

import java.util.List;

public class ContentGroup {

    public String code;
    public List<Item> items;
    public String title;

    public String getCode() {
        return code;
    }

    /**
     * Returns the list itself, so changes made by the caller show up in this group.
     */
    public List<Item> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public static class Item {

        public String name;

        public String getName() {
            return name;
        }
    }
}
