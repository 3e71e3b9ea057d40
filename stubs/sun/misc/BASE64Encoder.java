/*
 * Stand-in for the JDK's former sun.misc.BASE64Encoder, which JDK 17 no longer has. Only the
 * member the client calls: encode(byte[]) hands on to java.util.Base64's MIME encoder.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
