package valnotec;

/**
 * The certificate path (Base64, the signer's certificate first) and the signer certificate's CRL
 * (Base64) of the signature being made.
 */
public final class jEssCertPath {

    public static String[] certPathB64 = null;
    public static String clientCRLB64 = null;

    public static void ResetCertPathAndCRL() {
        certPathB64 = null;
        clientCRLB64 = null;
    }

    public static void SetExternalCertPathAndClientCRL(String[] certPath, String crl) {
        certPathB64 = certPath;
        clientCRLB64 = crl;
    }
}
