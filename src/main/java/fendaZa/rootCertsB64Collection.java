/*
 * Builds and caches a list of X.509 certificates parsed from the text of the Sertifikat elements
 * under a given DOM node, and separately holds one fixed certificate in a static field. getCerts
 * is the entry point: its first call runs loadCertList to fill b64Certs, then copies each parsed
 * certificate into rootCerts. Later calls return that same list whatever node they pass. All state
 * is static and shared by every caller, and the fixed certificate is not part of the list that
 * getCerts returns.
 */
package fendaZa;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class rootCertsB64Collection {
    
    /**
     * Parsed once at class initialisation; a parse failure is swallowed by B64Cert, leaving
     * getCertificate returning null rather than stopping class loading.
     */
    public static B64Cert essRootListSignerCert = new B64Cert("", "MIIFpzCCA4+gAwIBAgIKYRax7wAAAAAACzANBgkqhkiG9w0BAQUFADBcMQswCQYD\r\n" +
"VQQGEwJZVTEPMA0GA1UECBMGU3JiaWphMRAwDgYDVQQHEwdCZW9ncmFkMRUwEwYD\r\n" +
"VQQKEwxMYWJvcmF0b3JpamExEzARBgNVBAMTCkxhYiBSb290Q0EwHhcNMTIxMDE5\r\n" +
"MDc0NTE2WhcNMjIxMDE5MDc1NTE2WjBVMQswCQYDVQQGEwJSUzEfMB0GA1UEChMW\r\n" +
"RS1TbWFydCBTeXN0ZW1zIGQuby5vLjENMAsGA1UECxMESUlUUzEWMBQGA1UEAxMN\r\n" +
"VGVzdCBDVEwgU2lnbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAIMd\r\n" +
"TP960C9WDm2KSoolgLmovDbLXKHc8REJV9jux4BG4An589rBv0ABF2TrJD6xjVQL\r\n" +
"AEBuVz0kQzxHtLzpV89gJ0v80jlaAScX81bPi0M0vjXGQG3YALd7iL1zTV0MrET7\r\n" +
"+W9d6pDc0jFokKArlnY8u3kl0+GeaRIdtSUnUWPLcp5CEGbMVbUMnS+GjnUkcFMA\r\n" +
"m7+JA915D2+Rvt7fCO2Piet8vyB2ZJZGlpl5qDWHv/2TDHD7pJ0nBWgdNM4Ole/R\r\n" +
"44ffEWCrghd9zDHYVA1kgPYIXnlnHMHqCwHxMZfVF8ocFgvkllu6RmVF66Lm2ykR\r\n" +
"Ya5UYztLO+be7sQYnUECAwEAAaOCAXAwggFsMA4GA1UdDwEB/wQEAwIHgDAkBgNV\r\n" +
"HSUBAf8EGjAYBgorBgEEAYI3CgMBBgorBgEEAYI3CgMJMB0GA1UdDgQWBBSXnbX3\r\n" +
"rqoeU0oJg6KDiYAk2ADPzDAfBgNVHSMEGDAWgBQymRDMAHqF0WfdK7GYvvyUHFAg\r\n" +
"KTBtBgNVHR8EZjBkMGKgYKBehi1odHRwOi8vcGtpLmUtc21hcnRzeXMuY29tL2Nh\r\n" +
"L0xhYiUyMFJvb3RDQS5jcmyGLWh0dHA6Ly9wa2kuZS1zbWFydHN5cy5uZXQvY2Ev\r\n" +
"TGFiJTIwUm9vdENBLmNybDCBhAYIKwYBBQUHAQEEeDB2MDkGCCsGAQUFBzAChi1o\r\n" +
"dHRwOi8vcGtpLmUtc21hcnRzeXMuY29tL2NhL0xhYiUyMFJvb3RDQS5jcnQwOQYI\r\n" +
"KwYBBQUHMAKGLWh0dHA6Ly9wa2kuZS1zbWFydHN5cy5uZXQvY2EvTGFiJTIwUm9v\r\n" +
"dENBLmNydDANBgkqhkiG9w0BAQUFAAOCAgEAfl2p2n/y6xFRsXRBkvSO7TS1hMld\r\n" +
"vFCdAGQsSuXBI9IDks1QgU2kdixoPN8UZZEh4Uftg86LhOpgjWKIyMoPc6PVOi0Q\r\n" +
"uEewLddbre83vLBnLdQci23suJCTR+jmt/S6ZXhzEXdnjvnnvNKvrE38KmtyzCAM\r\n" +
"owdVtgpiB65hQ8qfHCU0szbvMmBTbTeEzrc/wt88bVhXt77i2u5G76K74nyQ8qwA\r\n" +
"E/zgMlpsdwg9NRF3IwERDkjWH8RFI1cBR51GXI7jFxpw+glCA44iyf2X6bjvOKdm\r\n" +
"0I5/4g3r0nGYG8z+zbXXEO0Ro6J0WVKDr/AYsibkVWMhg42RNZLG+BPqNW9YPfCu\r\n" +
"1NdDlhTp0OQv1R6xVNzeB21MCG5oQKVpgx7kG9jpg2JSmYUXgSCJh0fzd7yW67CA\r\n" +
"Yyw900bJ3o9tLzIwMekHmceHnfPoGrwUf3wSc5AcmOrRQkPuvo+dienwn0Qv/vsS\r\n" +
"4SxfpkXi5oDKy02GnmxC5nn2SHSrhq5Yrn0clBI/0V76HR51dqWa0cXmmK9Lb+2u\r\n" +
"Rl4wYd94AclH0tFtucAejGH2rtFAP0zUszKecRzGby6SEJsJLrHm/6Ienzdo+uhR\r\n" +
"1nbwnMEJBw9O4x/Atr4AE+8hFn0kDquamS3eC8EQYX3RvYxWtP4YuZ+nWlNSaqkQ\r\n" +
"HJzkDxW1SLwOeVU=");
    
    /**
     * Filled by loadCertList with one entry per Sertifikat element, in document order.
     */
    static B64Cert[] b64Certs;
    
    /**
     * Stays null until a getCerts call completes loading; it acts as the cache flag.
     */
    static ArrayList<X509Certificate> rootCerts;
          
    public static ArrayList<X509Certificate> getCerts(Node nodeSertifikati) throws Exception{
            // Only rootCerts is checked, so the node passed on later calls is ignored. If
            // loadCertList throws, rootCerts stays null and the next call tries again.
            if (rootCerts == null){
                loadCertList(nodeSertifikati);
                // Assigned only after loadCertList returns, so an exception while loading never
                // leaves a cached list behind.
                rootCerts = new ArrayList<X509Certificate>();
                for (B64Cert b64cert : b64Certs){
                    // An element whose text fails to parse adds a null entry, because B64Cert
                    // swallows the error, so the list length always equals the element count.
                    rootCerts.add(b64cert.getCertificate());
                }
            }
            
            return rootCerts;
    }
    
    static void loadCertList(Node nodeSertifikati) throws Exception{
        // The cast requires an Element: any other node type throws ClassCastException, and a null
        // node throws NullPointerException.
        Element element = (Element) nodeSertifikati;
        // Matches Sertifikat elements at any depth below the node, not only direct children; with
        // none, getCerts caches an empty list.
        NodeList nl = element.getElementsByTagName("Sertifikat");
        b64Certs = new B64Cert[nl.getLength()]; 
        for(int i=0; i<nl.getLength();i++){
            // getTextContent returns all text inside the element, including surrounding
            // whitespace, and every certificate gets an empty alias.
            b64Certs[i] = new B64Cert("", nl.item(i).getTextContent());
        }
    }
    
           

}
