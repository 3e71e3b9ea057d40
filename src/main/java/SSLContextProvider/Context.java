/*
 * Builds an SSLContext whose trust rests only on a fresh in-memory key store holding the given
 * certificates. No key managers are given, so no client certificate is offered.
 */
package SSLContextProvider;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A TLS context that trusts exactly the given certificates.
 */
public class Context {

    SSLContext context;

    public Context(List<X509Certificate> trusted) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store, which is required before entries can
        // be added.
        trustStore.load(null, null);
        int i = 0;
        for (X509Certificate cert : trusted)
            trustStore.setCertificateEntry(String.valueOf(i++), cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
    }

    public SSLContext getContext() {
        return context;
    }
}
