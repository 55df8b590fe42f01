/*
 * Small working stand-in for the HTTPDNS service's server. It answers
 * GET /<account>/ss?...[&region=<r>] sent with the account's service host name as Host, with the
 * server list it was given for that region as {"ips":[...],"ttls":[...]}, and refuses other
 * accounts, hosts, paths and regions. It listens on loopback on a free port.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpDnsServer {
    private final String accountId;
    private final String serviceHost;
    private final Map<String, String> lists = Collections.synchronizedMap(new HashMap<String, String>());
    private HttpServer server;

    public HttpDnsServer(String accountId, String serviceHost) {
        this.accountId = accountId;
        this.serviceHost = serviceHost;
    }

    /** The list answered for region; a null region is for requests that name none. */
    public void setServers(String region, String[] ips, int[] ttls) {
        StringBuilder json = new StringBuilder("{\"ips\":[");
        for (int i = 0; i < ips.length; i++) {
            json.append(i > 0 ? "," : "").append('"').append(ips[i]).append('"');
        }
        json.append("],\"ttls\":[");
        for (int i = 0; i < ttls.length; i++) {
            json.append(i > 0 ? "," : "").append(ttls[i]);
        }
        lists.put(region, json.append("]}").toString());
    }

    /** Starts listening and gives the address to put in a lookup's IP list, "127.0.0.1:PORT". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = null;
        if ("GET".equals(exchange.getRequestMethod())
                && serviceHost.equals(exchange.getRequestHeaders().getFirst("Host"))
                && ("/" + accountId + "/ss").equals(exchange.getRequestURI().getPath())) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String region = query.get("region");
            if (region == null || !region.isEmpty()) {
                body = lists.get(region);
            }
        }
        byte[] bytes = (body == null ? "refused" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }
}
