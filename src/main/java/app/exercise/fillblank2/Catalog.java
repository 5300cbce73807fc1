/*
 * Holds a three-level tree of plain data: a catalog's sections, each section's groups and each
 * group's items, all kept in public fields with accessors and no other logic. Callers walk it from
 * getSections through getGroups and getItems. Every list starts as null unless assigned. Many item
 * accessors store their value under a field with a different name, so a value set through one
 * accessor can be read back only through its paired accessor.
 */
package app.exercise.fillblank2;

import java.util.List;

public class Catalog {
    public List<Section> sections;
    public List<Section> getSections() { return sections; }

    public static class Section {
        public String title;
        public List<Group> groups;
        public int level;
        /**
         * The level defaults to 0, and no setter exists, so only a direct field write changes it.
         */
        public int getLevel() { return level; }
        public List<Group> getGroups() { return groups; }
        public String getTitle() { return title; }

        public static class Group {
            public String subtitle;
            public String label;
            public List<Item> items;
            public int count;
            public String footer;
            public int id;
            public int note;
            public int position;
            public void setCount(int count) { this.count = count; }
            /**
             * Returns label, the field that setLabel fills.
             */
            public String getLabelText() { return label; }
            public int getId() { return id; }
            public List<Item> getItems() { return items; }
            public void setFooter(String f) { this.footer = f; }
            public int getCount() { return count; }
            public void setLabel(String label) { this.label = label; }
            /**
             * setSubtitle and getNote both use the subtitle field; neither touches the int field
             * note.
             */
            public void setSubtitle(String note) { this.subtitle = note; }
            public String getFooter() { return footer; }
            public String getNote() { return subtitle; }

            public static class Item {
                public String title;
                public String tagValue;
                public String type;
                public String icon;
                public String image;
                public String extra;
                public String label;
                public String detail;
                public String status;
                public String heading;
                public String summaryText;
                public String summary;
                public boolean visible;
                public boolean enabled;
                public String name;
                public String owner;
                public String description;
                public String tag;
                public String downloadUrl;
                /**
                 * Returns heading, which setTitle fills, while the title field belongs to setUrl
                 * and getUrl.
                 */
                public String getTitle() { return heading; }
                // Intentionally ignores the value.
                public void setRemark(String r) { }
                public String getUrl() { return title; }
                /**
                 * setCode and getCode share the status field, while setStatus writes description,
                 * read back by getStatusText.
                 */
                public void setCode(String c) { this.status = c; }
                /**
                 * setPath and getPath share owner, setOwner and getOwner share tag, and tagValue
                 * pairs setTagValue with getTag.
                 */
                public void setPath(String p) { this.owner = p; }
                public String getCode() { return status; }
                public String getType() { return type; }
                /**
                 * Returns detail, which setDescription fills; the description field carries status
                 * text instead.
                 */
                public String getDescription() { return detail; }
                public void setTitle(String t) { this.heading = t; }
                public void setName(String n) { this.name = n; }
                public void setUrl(String u) { this.title = u; }
                public void setStatus(String s) { this.description = s; }
                // The caption is the media base of the item's picture.
                public void setCaption(String c) { this.downloadUrl = c; }
                public String getLabel() { return label; }
                public String getTag() { return tagValue; }
                public void setType(String type) { this.type = type; }
                public boolean isVisible() { return visible; }
                public void setOwner(String o) { this.tag = o; }
                public String getName() { return name; }
                public void setEnabled(boolean e) { this.enabled = e; }
                public String getPath() { return owner; }
                public void setImage(String i) { this.image = i; }
                /**
                 * setLink and getLink share summary, while getSummary reads summaryText, which
                 * only a direct field write sets.
                 */
                public void setLink(String l) { this.summary = l; }
                public String getOwner() { return tag; }
                public String getIcon() { return icon; }
                public void setDescription(String d) { this.detail = d; }
                public String getLink() { return summary; }
                public void setLabel(String l) { this.label = l; }
                public String getStatusText() { return description; }
                public void setTagValue(String tag) { this.tagValue = tag; }
                public void setVisible(boolean v) { this.visible = v; }
                public void setIcon(String icon) { this.icon = icon; }
                public String getSummary() { return summaryText; }
                public boolean isEnabled() { return enabled; }
                /**
                 * Returns image, the field setImage fills, and is separate from icon, which
                 * getIcon returns.
                 */
                public String getIconUrl() { return image; }
            }
        }
    }
}
