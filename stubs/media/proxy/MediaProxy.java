package media.proxy;

import com.brineria.czyyyft.application.ServerHosts;

/**
 * Stand-in for the media cache proxy that the app streams lessons and sounds through
 * (MyApplication.getProxy()): no served package has it. It caches nothing and hands back the
 * address it is given (pointed at the local server by the ServerHosts setting).
 */
public class MediaProxy {

    public String getProxyUrl(String url) {
        return ServerHosts.rewrite(url);
    }
}
