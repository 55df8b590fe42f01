/*
 * Parses a lookup's JSON body into host entries. "ips" must be present, or getJSONArray throws
 * JSONException; "ttls" may be absent, and then a null TTL array goes to
 * HttpDnsLookup.mergeHostEntries, which builds the entries that getEntries hands out.
 */
package app.httpdns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server list that a lookup returns: {"ips":[...],"ttls":[...]}, paired as
 * HttpDnsLookup.mergeHostEntries pairs them.
 */
public class LookupResult {
    private final HostIpEntry[] entries;

    private LookupResult(HostIpEntry[] entries) {
        this.entries = entries;
    }

    public static LookupResult parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray ipArray = object.getJSONArray("ips");
        // optJSONArray gives null rather than throwing when "ttls" is missing, so ttls stays null
        // below.
        JSONArray ttlArray = object.optJSONArray("ttls");
        String[] ips = new String[ipArray.length()];
        for (int i = 0; i < ips.length; i++) {
            ips[i] = ipArray.getString(i);
        }
        int[] ttls = null;
        if (ttlArray != null) {
            ttls = new int[ttlArray.length()];
            for (int i = 0; i < ttls.length; i++) {
                ttls[i] = ttlArray.getInt(i);
            }
        }
        // Only the first pair of lists is filled here; the four trailing nulls leave the other
        // pairs empty.
        return new LookupResult(HttpDnsLookup.mergeHostEntries(ips, ttls, null, null, null, null));
    }

    public HostIpEntry[] getEntries() {
        return entries;
    }
}
