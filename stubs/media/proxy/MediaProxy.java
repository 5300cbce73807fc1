package media.proxy;

/**
 * Stand-in for the media cache proxy that the app streams lessons and sounds through
 * (MyApplication.getProxy()): no served package has it. It caches nothing and hands back the
 * address it is given.
 */
public class MediaProxy {

    public String getProxyUrl(String url) {
        return url;
    }
}
