/*
 * Holds fixed base addresses as compile-time string constants, for the lesson content API and the
 * WeChat OAuth endpoints. The API base comes in three variants that differ in scheme or host. The
 * section URLs end in a trailing slash.
 */
package com.brineria.czyyyft.application;

public class MyConstants {
    public final static String rootUrls = "https://secure.lesson-host.example/index.php/api/";
    public final static String rootUrl = "http://api.lesson-host.example/index.php/api/";
    public final static String xxrootUrl = "http://primary.lesson-host.example/index.php/api/";
    public final static String siteUrl = "http://api.lesson-host.example";

    public final static String kewen_section_url = "http://api.lesson-host.example/get_renjiao3/get_sections/text/";
    public final static String song_section_url = "http://api.lesson-host.example/get_renjiao3/get_sections/song/";
    public final static String dialog_section_url = "http://api.lesson-host.example/get_renjiao3/get_sections/dialog/";

    public final static String APP_ID = "YOUR_APP_ID";
    /**
     * WeChat OAuth endpoints, in order: exchange an authorization code for an access token,
     * refresh that token, check whether a token is still valid, and fetch the user's profile.
     */
    public final static String WX_APP_Access_Token_Url="https://api.weixin.qq.com/sns/oauth2/access_token";
    public final static String WX_APP_Refresh_Token_Url="https://api.weixin.qq.com/sns/oauth2/refresh_token";
    public final static String WX_APP_Volidate_Access_Token_Url="https://api.weixin.qq.com/sns/auth";
    public final static String WX_APP_User_Info="https://api.weixin.qq.com/sns/userinfo";

}
