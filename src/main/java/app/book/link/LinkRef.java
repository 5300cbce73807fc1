package app.book.link;

/**
 * Carries one string: set directly, or as openid from a WeChat token reply.
 */
public class LinkRef {

    public String ref;

    public String getRef() {
        return ref;
    }

    /**
     * WeChat's token reply names the reference openid.
     */
    public void setOpenid(String openid) {
        this.ref = openid;
    }
}
