package app.book.link;

/**
 * Carries one string. There is no setter, so it is filled by direct field access.
 */
public class LinkRef {

    public String ref;

    public String getRef() {
        return ref;
    }
}
