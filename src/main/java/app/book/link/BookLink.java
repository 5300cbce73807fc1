/*
 * Links a child id to a parent id, with a reference string; childId, parentId and ref each have a
 * getter and a setter, while label has neither.
 */
package app.book.link;

public class BookLink {

    public String childId;
    public String parentId;
    public String label;
    public String ref;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getChildId() {
        return childId;
    }
}
