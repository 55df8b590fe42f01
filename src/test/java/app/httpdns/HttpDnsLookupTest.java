/*
 * Runs HttpDnsLookup.lookup against HttpDnsServer instances on loopback, each serving one region's
 * IP list. The tests check the parsed entries, the primary-secondary-fallback order, the choice of
 * v4 or v6 lists, the shared body cache, and failures both before and at submission. Each lookup
 * runs on a direct executor, so the Outcome is filled by the time lookup returns. Every server
 * started is stopped after each test.
 */
package app.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.sdk.android.httpdns.HttpDnsSettings;
import com.alibaba.sdk.android.httpdns.NetType;

import config.LookupConfig;
import config.ServerIpConfig;
import endpoint.HttpDnsEndpoint;
import host.HttpDnsServer;
import request.LookupCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/** Server-list lookups against the stand-in HTTPDNS server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsLookupTest {
    private static final String ACCOUNT = "139450";
    /**
     * Runs the task on the calling thread, so the callback has already fired when lookup returns
     * and Outcome can be read at once.
     */
    private static final Executor DIRECT = Runnable::run;
    private final List<HttpDnsServer> servers = new ArrayList<>();
    /**
     * Address of the server started before each test, used where a lookup expects an IP.
     */
    private String server;
    /**
     * A "host:port" with nothing listening; a try there fails with ConnectException, as
     * triesPrimarySecondaryThenFallbackInOrder asserts.
     */
    private String dead;

    /** What the callback heard. */
    private static class Outcome implements LookupCallback<LookupResult> {
        LookupResult result;
        Throwable error;

        public void onSuccess(LookupResult result) {
            this.result = result;
        }

        public void onFailure(Throwable error) {
            this.error = error;
        }

        /**
         * Prints each entry as ip/ttl with 0 as the fallback, so an entry without a TTL of its own
         * shows "/0".
         */
        String[] ips() {
            HostIpEntry[] entries = result.getEntries();
            String[] ips = new String[entries.length];
            for (int i = 0; i < ips.length; i++) {
                ips[i] = entries[i].getIp() + "/" + entries[i].getTtl(0);
            }
            return ips;
        }
    }

    private String startServer(String region, String... ips) throws IOException {
        HttpDnsServer server = new HttpDnsServer(ACCOUNT, HttpDnsEndpoint.forAccount(ACCOUNT));
        server.setServers(region, ips, new int[]{60});
        servers.add(server);
        return server.start();
    }

    @Before
    public void startServers() throws IOException {
        server = startServer("my", "203.0.113.1", "203.0.113.2");
        // Binds a free port, then try-with-resources closes the socket, leaving a port with no
        // listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead = "127.0.0.1:" + closed.getLocalPort();
        }
    }

    @After
    public void stopServers() {
        for (HttpDnsServer s : servers) {
            s.stop();
        }
    }

    private static ServerIpConfig v4(String... ips) {
        return new ServerIpConfig(ips, null, null, null);
    }

    private static LookupConfig config(HttpDnsSettings.NetworkDetector detector, ServerIpConfig primary,
                                       ServerIpConfig secondary, ServerIpConfig fallback, String cacheKey,
                                       Executor executor) {
        // "game.test" is the host the network detector is asked about; 2000 is the timeout in ms.
        return new LookupConfig(ACCOUNT, "game.test", detector, primary, secondary, fallback, 2000,
                cacheKey, executor);
    }

    private static Outcome lookup(LookupConfig config, String region) {
        Outcome outcome = new Outcome();
        HttpDnsLookup.lookup(config, region, outcome);
        return outcome;
    }

    private static ServerIpConfig none() {
        return new ServerIpConfig(null, null, null, null);
    }

    @Test
    public void getsTheRegionsServerList() throws IOException {
        Outcome outcome = lookup(config(null, v4(server), none(), none(), null, DIRECT), "my");
        assertNull(outcome.error);
        // The server's list is two IPs with the single TTL 60, so the first entry reads /60 and
        // the second /0.
        assertArrayEquals(new String[]{"203.0.113.1/60", "203.0.113.2/0"}, outcome.ips());

        // A server started with a null region answers a lookup whose region is "".
        String noRegion = startServer(null, "203.0.113.9");
        assertArrayEquals(new String[]{"203.0.113.9/60"},
                lookup(config(null, v4(noRegion), none(), none(), null, DIRECT), "").ips());
        // The server holds only "my", so asking for "sg" fails with an IOException.
        assertTrue(lookup(config(null, v4(server), none(), none(), null, DIRECT), "sg").error instanceof IOException);
    }

    @Test
    public void triesPrimarySecondaryThenFallbackInOrder() throws IOException {
        String secondary = startServer("my", "203.0.113.5");
        // Both primary IPs are dead, so the secondary answers and the fallback is never reached.
        Outcome outcome = lookup(config(null, v4(dead, dead), v4(secondary), v4(server), null, DIRECT), "my");
        assertArrayEquals(new String[]{"203.0.113.5/60"}, outcome.ips());

        outcome = lookup(config(null, v4(dead), v4(dead), v4(server), null, DIRECT), "my");
        assertArrayEquals(new String[]{"203.0.113.1/60", "203.0.113.2/0"}, outcome.ips());

        // Every IP is dead and the fallback list is empty, so the error is the ConnectException of
        // the last try.
        outcome = lookup(config(null, v4(dead), v4(dead), none(), null, DIRECT), "my");
        assertTrue(outcome.error instanceof ConnectException);
    }

    @Test
    public void v6NetworkUsesTheV6Lists() {
        // The v4 list holds the running server; the v6 list holds only "::1".
        ServerIpConfig both = new ServerIpConfig(new String[]{server}, null, new String[]{"::1"}, null);
        HttpDnsSettings.NetworkDetector v6 = host -> "game.test".equals(host) ? NetType.v6 : NetType.v4;
        HttpDnsSettings.NetworkDetector v4 = host -> NetType.v4;

        // The v6 detector sends the lookup to the v6 list, which fails, while the v4 detector
        // reaches the server.
        assertTrue(lookup(config(v6, both, none(), none(), null, DIRECT), "my").error instanceof IOException);
        assertNull(lookup(config(v4, both, none(), none(), null, DIRECT), "my").error);
    }

    @Test
    public void repeatedLookupWithinTheTtlIsAnsweredFromCache() {
        // A fresh key, because HttpRequest's cache is static and would otherwise carry bodies
        // between tests.
        String key = UUID.randomUUID().toString();
        // A TTL of 60000 ms keeps the first body cached for the rest of the test.
        ServerIpConfig primary = new ServerIpConfig(new String[]{server}, new int[]{60_000}, null, null);
        lookup(config(null, primary, none(), none(), key, DIRECT), "my");
        servers.get(0).stop();
        // Clearing the list stops @After from stopping this server again; from here on, only the
        // cache can answer.
        servers.clear();

        Outcome outcome = lookup(config(null, primary, none(), none(), key, DIRECT), "my");
        assertArrayEquals(new String[]{"203.0.113.1/60", "203.0.113.2/0"}, outcome.ips());
        // Another key has no cached body, and with the server gone the lookup fails to connect.
        assertTrue(lookup(config(null, primary, none(), none(), "other", DIRECT), "my").error instanceof ConnectException);
    }

    @Test
    public void configWithoutIpsThrowsAndRefusedTaskFails() {
        // Fails the test on any submission, proving the exception below comes before the executor
        // is used.
        Executor never = task -> fail("nothing may be submitted");
        // Neither an empty primary list nor an empty secondary list gives an IP, and lookup throws
        // to its caller instead of reporting to the callback.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> lookup(config(null, none(), v4(), none(), null, never), "my"));

        Executor refusing = task -> {
            throw new RejectedExecutionException("full");
        };
        // The executor's rejection reaches the callback as the error.
        Outcome outcome = lookup(config(null, v4(server), none(), none(), null, refusing), "my");
        assertTrue(outcome.error instanceof RejectedExecutionException);
    }
}
