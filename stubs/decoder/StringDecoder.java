// Stand-in for the app's string decoder, which hides the promotion server's addresses: it decodes
// nothing. The promotion server is not rebuilt either; the system property promo.server names a
// base address on this machine (such as http://127.0.0.1:8080/) where a stand-in server serves
// JSON under the hidden strings themselves. Without the property the string comes back unchanged,
// and a fetch of it fails as with the server out of reach.
package decoder;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String hidden) {
        String server = System.getProperty("promo.server");
        return server == null ? hidden : server + hidden;
    }
}
