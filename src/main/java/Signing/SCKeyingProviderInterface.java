package Signing;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Access to the signing certificates and keys of one kind of certificate store.
 */
public interface SCKeyingProviderInterface {

    boolean proveriPin(String dll, long slot, String pin);

    void cleanup();

    List<X509Cert> IzvuciKvalifikovaneSerifikate(KeyStore keyStore) throws Exception;

    X509Cert izvuciSertifikatPremaFilteru(String issuer, String certificateSN, String certificateThumbprint) throws Exception;

    SigningTools setSigningAndEncyphermentKeysPKCS11(char[] pin, X509Certificate cert, long slot, String pkcs11dllFullPath);
}
