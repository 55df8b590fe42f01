package signing;

import java.util.UUID;

/**
 * The suffix that each lookup request carries: this client's session id, made once per process.
 */
public class RequestSigner {
    private static final String SESSION_ID = UUID.randomUUID().toString().replace("-", "");

    public static String signature() {
        return "&sid=" + SESSION_ID;
    }
}
