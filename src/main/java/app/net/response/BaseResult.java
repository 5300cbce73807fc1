package app.net.response;

/**
 * Both fields have defaults, so an unfilled result reads as unverified with an empty error code.
 */
public class BaseResult {
    public boolean verified = false;

    /**
     * El código de error
     *  - AppKey错误：APPKEY_ERROR
     *
     * */
    public String errorCode = "";


}
