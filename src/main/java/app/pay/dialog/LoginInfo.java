/*
 * Carries a user's login identifiers and token as public fields with partial accessors.
 */
package app.pay.dialog;

public class LoginInfo {
    public String openId;
    public String unionId;
    public String token;
    /**
     * Written through setBookId but has no getter, so readers use the field directly.
     */
    public String bookId;
    public void setBookId(String bookId) { this.bookId = bookId; }
    public void setToken(String tk) { this.token = tk; }
    public String getUnionId() { return unionId; }
    public String getOpenId() { return openId; }
    public void setUnionId(String ui) { this.unionId = ui; }
    public void setState(String st) { }
    public String getToken() {return token;}
}
