package config;

/**
 * One server list of a lookup: its v4 and v6 IPs with their TTLs. Any array may be null.
 */
public class ServerIpConfig {
    private final String[] v4Ips;
    private final int[] v4Ttls;
    private final String[] v6Ips;
    private final int[] v6Ttls;

    public ServerIpConfig(String[] v4Ips, int[] v4Ttls, String[] v6Ips, int[] v6Ttls) {
        this.v4Ips = v4Ips;
        this.v4Ttls = v4Ttls;
        this.v6Ips = v6Ips;
        this.v6Ttls = v6Ttls;
    }

    public String[] getV4Ips() {
        return v4Ips;
    }

    public int[] getV4Ttls() {
        return v4Ttls;
    }

    public String[] getV6Ips() {
        return v6Ips;
    }

    public int[] getV6Ttls() {
        return v6Ttls;
    }
}
