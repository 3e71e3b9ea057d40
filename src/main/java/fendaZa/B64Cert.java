/*
 * Decodes a Base64 string into an X.509 certificate at construction and keeps it, with an alias,
 * for retrieval through getCertificate. All parsing happens once in the constructor, so later
 * calls only read the stored result.
 */
package fendaZa;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.bind.DatatypeConverter;

public class B64Cert {
    
    String alias;
    X509Certificate x509Cert;
    
    
    public B64Cert(String alias, String B64){
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(B64));
            x509Cert = (X509Certificate) factory.generateCertificate(in);
            this.alias = alias;
        } catch (CertificateException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Returns the stored instance itself, the same object on every call.
     */
    public X509Certificate getCertificate(){
        return x509Cert;
    }

}
