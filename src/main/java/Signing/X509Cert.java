package Signing;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.xml.bind.DatatypeConverter;

import sun.misc.BASE64Encoder;

import renraRex.wsClientLicitacija;

/**
 * A certificate with the PKCS#11 slot and library it was found in (-1 and null outside PKCS#11).
 */
public class X509Cert {
    public X509Certificate cert;
    public long slot;
    public String pkcs11dll;

    public X509Cert(X509Certificate cert, long slot, String pkcs11dll) {
        this.cert = cert;
        this.slot = slot;
        this.pkcs11dll = pkcs11dll;
    }

    /**
     * SHA-1 of the encoded certificate, in hexadecimal.
     */
    public static String getThumbPrint(X509Certificate cert) throws CertificateEncodingException, NoSuchAlgorithmException {
        return DatatypeConverter.printHexBinary(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
    }

    /**
     * True when serial number and thumbprint match, ignoring case, and the service verifies the
     * certificate.
     */
    public static boolean MatchCertificate(wsClientLicitacija wsCli, String certificateSN, String certificateThumbprint, X509Certificate cert) throws Exception {
        return cert.getSerialNumber().toString(16).equalsIgnoreCase(certificateSN)
                && getThumbPrint(cert).equalsIgnoreCase(certificateThumbprint)
                && wsCli.VerifikujSertifikat(new BASE64Encoder().encode(cert.getEncoded()));
    }
}
