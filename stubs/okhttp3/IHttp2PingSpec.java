// Stands in for the nested interface OkHttpClient.IHttp2PingSpec of a patched okhttp that no
// registry serves (stock okhttp 3.14.9 has no such type): the HTTP/2 ping policy that
// com.android.volley.toolbox.OkHttpStack applies through OkHttpClient.Builder.pingInterval.
package okhttp3;

public interface IHttp2PingSpec {
    boolean enableFeature();

    long getPingInterval();

    void recordPingTimeoutException(String host, String ip);
}
