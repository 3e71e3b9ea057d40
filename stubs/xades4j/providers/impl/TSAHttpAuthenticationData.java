/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * HTTP basic authentication data for the time-stamp server, taken from
 * JEssXAdESCompute.getTsCredentials(): Base64 of "user;password".
 */
package xades4j.providers.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import valnotec.JEssXAdESCompute;

public class TSAHttpAuthenticationData {
    public final String username;
    public final String password;

    public TSAHttpAuthenticationData() {
        String credentials = JEssXAdESCompute.getTsCredentials() == null ? ";"
                : new String(Base64.getMimeDecoder().decode(JEssXAdESCompute.getTsCredentials()), StandardCharsets.UTF_8);
        username = credentials.substring(0, Math.max(credentials.indexOf(';'), 0));
        password = credentials.substring(credentials.indexOf(';') + 1);
    }
}
