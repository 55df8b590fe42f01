package endpoint;

/**
 * The HTTPDNS service's host names.
 */
public class HttpDnsEndpoint {
    private static final String SERVICE_DOMAIN = "httpdns.aliyuncs.com";

    /**
     * The service host name of an account, sent as the Host header of a request made to an IP.
     */
    public static String forAccount(String accountId) {
        return accountId + "." + SERVICE_DOMAIN;
    }
}
