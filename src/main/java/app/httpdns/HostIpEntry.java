package app.httpdns;

/**
 * One server IP with its TTL, -1 when none was given.
 */
public class HostIpEntry {
    private final String ip;
    private final int ttl;

    public HostIpEntry(String ip, int ttl) {
        this.ip = ip;
        this.ttl = ttl;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The TTL, or fallback when this entry has none.
     */
    public int getTtl(int fallback) {
        return ttl == -1 ? fallback : ttl;
    }
}
