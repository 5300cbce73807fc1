/*
 * Holds a user's nickname, avatar URL, gender, country and city as public fields.
 */
package app.pay.dialog;

public class UserInfo {
    public String nickname;
    public String avatarUrl;
    /**
     * Gender and country have no accessors and are read only through the fields.
     */
    public int gender;
    public String country;
    public String city;

    public String getNickname() {
        return nickname;
    }

    public String getCity() {
        return city;
    }

    public void setAvatarUrl(String url) {
        this.avatarUrl = url;
    }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
