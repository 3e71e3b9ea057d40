/*
 * Holds the signing state for one user certificate and signs XML documents as XAdES with it. The
 * constructors use the Windows certificate store through winInit, or, when Statics.forcePKCS11 is
 * set, a PKCS#11 token through nonWinInit with a PIN dialog; both fill userCert, the provider, the
 * key pair, the Base64 chain and initialized. signXml signs only when initialized, and
 * potpisiSadrzaj signs raw bytes with the same private key. keyStore is static and shared with the
 * static IzvuciKvalifikovaneSerifikate, which leaves the MSCAPI store there for winInit to reuse;
 * cleanup and finalize clear it and unload the PKCS#11 driver.
 */
package Signing;

import DebugLogger.Log;

import StaticAppRefs.Statics;

import java.io.File;
import java.io.FilenameFilter;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import valnotec.JEssXAdESCompute;

import org.w3c.dom.Document;

import sun.misc.BASE64Encoder;

import renraRex.Common;
import renraRex.wsClientLicitacija;

public class signer {
    
    /**
     * Set only in nonWinInit, so cleanup unloads a driver only after the PKCS#11 path.
     */
    SCKeyingProviderInterface sckip;
    X509Cert userCert;
    public String lastError;
    Provider scProvider;
    /**
     * Becomes true only once a private key, provider and chain have been set.
     */
    Boolean initialized = false;
    PublicKey publicKeyCard;
    PrivateKey privateKeyCard;
    String tsUrl;
    String tsCredentials;
    /**
     * Static, so one loaded store is shared by all signer instances and by
     * IzvuciKvalifikovaneSerifikate.
     */
    static KeyStore keyStore = null;
    /**
     * Base64 DER certificates handed to the XAdES signer.
     */
    String[] Chain = null;
    wsClientLicitacija wsCli;

    /**
     * Same work as cleanup, but it runs only when the garbage collector finalizes the object, at
     * no set time.
     */
    @Override
    protected void finalize() {
        if (sckip != null) {
            sckip.cleanup();
        }
        keyStore = null;
    }

    public void cleanup() {
        if (sckip != null) {
            sckip.cleanup();
        }
        keyStore = null;
    }

    /**
     * Clears the shared pin.PIN so the PKCS#11 path asks for the PIN again, and clears keyStore so
     * winInit reloads the Windows store.
     */
    public signer(String issuer, String certificateSN, String certificateThumbprint, String tsCredentials, String tsUrl, wsClientLicitacija wsCli) throws Exception
    {
        Log.appendLine("signer()", "DP_3.1");
        pin.PIN = null;
        this.tsCredentials = tsCredentials;
        this.tsUrl = tsUrl;
        Chain = null;
        removeProvider();
        userCert = null;
        keyStore = null;
        this.wsCli = wsCli;
        Log.appendLine("signer()", "DP_3.2");
        if (!Statics.forcePKCS11) {
            winInit(issuer, certificateSN, certificateThumbprint);
        } else {
            nonWinInit(issuer, certificateSN, certificateThumbprint);
        }

    }

    /**
     * Unlike the other constructor, this leaves keyStore as it is, so winInit reuses a store
     * loaded by IzvuciKvalifikovaneSerifikate.
     */
    public signer(X509Certificate cert, String tsCredentials, String tsUrl, wsClientLicitacija wsCli) throws Exception
    {
        Log.appendLine("signer()", "DP_3.1");
        pin.PIN = null;
        this.tsCredentials = tsCredentials;
        this.tsUrl = tsUrl;
        Chain = null;
        removeProvider();
        userCert = null;
        this.wsCli = wsCli;

        // Serial in uppercase hex to match the filter format, e.g. serial 255 becomes "FF".
        String certificateSN = cert.getSerialNumber().toString(16).toUpperCase();
        String issuer = cert.getIssuerDN().toString();
        String certificateThumbprint = X509Cert.getThumbPrint(cert).toUpperCase();

        Log.appendLine("signer()", "DP_3.2");
        if (!Statics.forcePKCS11) {
            winInit(issuer, certificateSN, certificateThumbprint);
        } else {
            nonWinInit(issuer, certificateSN, certificateThumbprint);
        }

    }

    /**
     * Loads Windows-My through SunMSCAPI only if no store is cached, then stops at the first alias
     * that matches. If reading its key throws, or the key is null, nasaoSertifikat stays false and
     * the not-found error is thrown, with the exception message kept in lastError.
     */
    void winInit(String issuer, String certificateSN, String certificateThumbprint) throws Exception {
        Log.appendLine("winInit()", "DP_3.3.0");
        if (keyStore == null) {
            keyStore = KeyStore.getInstance("Windows-My", "SunMSCAPI");
            keyStore.load(null, null);

        }
        boolean nasaoSertifikat = false;
        Enumeration<String> oEnum = keyStore.aliases();
        while (oEnum.hasMoreElements()) {
            String sAlias = oEnum.nextElement();
            X509Certificate oPublicCertificate = (X509Certificate) keyStore.getCertificate(sAlias);
            if (!X509Cert.MatchCertificate(wsCli, certificateSN, certificateThumbprint, oPublicCertificate)) {
                continue;
            }
            try {
                userCert = new X509Cert(oPublicCertificate, -1, null);

                scProvider = keyStore.getProvider();

                // The chain comes from the store for this alias, not from the TCS trust store.
                Certificate[] cc = keyStore.getCertificateChain(sAlias);
                this.Chain = new String[cc.length];
                int i = 0;
                for (Certificate x509Certificate : cc) {
                    this.Chain[i++] = new BASE64Encoder().encode(x509Certificate.getEncoded());
                }
                publicKeyCard = oPublicCertificate.getPublicKey();
                privateKeyCard = (PrivateKey) keyStore.getKey(sAlias, null);
                if (privateKeyCard != null) {
                    nasaoSertifikat = true;
                    initialized = true;
                }
            } catch (Exception ex) {
                lastError = ex.getMessage();
            }
            // Leaves the loop after the first match whether or not its keys could be read.
            break;
        }
        if (!nasaoSertifikat) {
            throw new Exception("Greška: Nije pronađen sertifikat kojim ste preregistrovani za licitaciju. Molimo, proverite da li ste prikačili uređaj sa sertifikatom na računar.");
        } else if (!initialized) {
            throw new Exception("Greška u postavljanju kljuceva za potpisivanje: " + lastError);
        }
    }

    /**
     * Finds the certificate on a token, asks for the PIN until checkPin accepts it or the user
     * cancels, then loads keys from the same library and slot where the certificate was found.
     */
    void nonWinInit(String issuer, String certificateSN, String certificateThumbprint) throws Exception {

        try {
            Log.appendLine("nonWinInit()", "DP_3.4.0");

            this.sckip = new pkcs11SCKeyingProvider(wsCli);
            X509Cert cert = sckip.izvuciSertifikatPremaFilteru(issuer, certificateSN, certificateThumbprint);
            if (cert == null) {
                throw new Exception("Greška: Nije pronađen sertifikat kojim ste preregistrovani za licitaciju. Molimo, proverite da li ste prikačili uređaj sa sertifikatom na računar.");
            }
            userCert = cert;
        } catch (Exception ex) {
            throw ex;
        }

        // A wrong PIN shows an error and opens the dialog again; only a PIN that proveriPin
        // accepts is stored in pin.PIN.
        while (pin.PIN == null) {
            pinDialog login = new pinDialog(null);
            login.setModal(true);
            login.setLocationRelativeTo(Statics.mainFrame);
            login.setVisible(true);
            if (!login.okispressed) {
                pin.PIN = null;
                login.dispose();
                throw new Exception("Odustali ste od unosa PIN koda.");
            }
            login.dispose();
            if (sckip.proveriPin(userCert.pkcs11dll, userCert.slot, login.pass)) {
                pin.PIN = login.pass;
                break;
            }
            pin.PIN = null;
            JOptionPane.showMessageDialog(Statics.mainFrame, "Uneli ste pogrešan PIN kod", "Greška", JOptionPane.ERROR_MESSAGE);

        }
        // Gets its key store, keys and chain only after the PIN has been checked.
        SigningTools st = sckip.setSigningAndEncyphermentKeysPKCS11(pin.PIN.toCharArray(), userCert.cert, userCert.slot, userCert.pkcs11dll);

        if (st.initialized) {
            initialized = true;
            this.privateKeyCard = st.privateKeyCard;
            this.publicKeyCard = st.publicKeyCard;
            this.scProvider = st.scProvider;
            this.Chain = st.Chain;
            // Writes the shared static field, replacing any store cached by earlier calls.
            this.keyStore = st.keyStore;
            return;
        }
        throw new Exception("Greška u postavljanju kljuceva za potpisivanje: " + lastError);
    }

    /**
     * Returns the chosen certificate's DER encoding, or null if encoding fails.
     */
    public byte[] getUserCert()// uzima sertifikat
    {
        if (userCert.cert == null) {
            return null;
        }
        try {
            return userCert.cert.getEncoded();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes every installed provider whose name contains the name that pkcs11SCKeyingProvider
     * configures, so a new one can be added for another library or slot.
     */
    void removeProvider() {
        Provider[] prList = Security.getProviders();
        for (int i = 0; i < prList.length; i++) {
            if (prList[i].getName().contains("ESSPonudjacApp")) {
                Security.removeProvider(prList[i].getName());
            }
        }
    }

    /**
     * Signs raw bytes with SHA1withRSA and the private key chosen during init; the Signature is
     * found by normal provider lookup, not fixed to scProvider.
     */
    public byte[] potpisiSadrzaj(byte[] sadrzaj) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        if (userCert.cert == null) {
            return null;
        }

        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKeyCard);
        signature.update(sadrzaj);
        return signature.sign();
    }

    /**
     * Lists qualifying certificates from the Windows store or from PKCS#11 tokens; only the
     * Windows path stores its loaded key store in the static field.
     */
    public static List<X509Cert> IzvuciKvalifikovaneSerifikate(wsClientLicitacija licitacijaClient, boolean forcePKCS11)
            throws Exception {
        Log.appendLine("IzvuciKvalifikovaneSerifikate()", "DP_4.1");

        List<X509Cert> filteredCerts = new ArrayList<>();
        if (!forcePKCS11) {
            mscapiSCKeyingProvider mscapisckp = new mscapiSCKeyingProvider(licitacijaClient);
            filteredCerts = mscapisckp.IzvuciKvalifikovaneSerifikate(null);
            keyStore = mscapisckp.keyStore;
        } else {
            pkcs11SCKeyingProvider pkcs11sckp = new pkcs11SCKeyingProvider(licitacijaClient);
            filteredCerts = pkcs11sckp.IzvuciKvalifikovaneSerifikate(null);
        }
        return filteredCerts;
    }

    /**
     * "XADES-T" passes the timestamp credentials and URL, and "XADES" passes none. The signed
     * document is turned into a string, removing only the "\n\r" sequence in that order. Errors
     * keep their full text in lastError and are thrown again with a prefix.
     */
    private String SignXADES(Document xmlDocument, String type) throws Exception {
        this.lastError = "";
        try {
            JEssXAdESCompute essXades = new JEssXAdESCompute();
            Document signed = null;

            if (type.equals("XADES-T")) {
                signed = essXades.potpisiXADESiNapraviOmotnicu(xmlDocument, "Zahtev", userCert.cert, "Potpis_ucesnika_licitacije", null, tsCredentials, tsUrl, scProvider, privateKeyCard, this.Chain, null, Common.proxy);
            } else if (type.equals("XADES")) {
                signed = essXades.potpisiXADESiNapraviOmotnicu(xmlDocument, "Zahtev", userCert.cert, "XADES", "Potpis_ucesnika_licitacije", null, null, null, scProvider, privateKeyCard, this.Chain, null, Common.proxy);
            }

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(signed), new StreamResult(writer));
            return writer.getBuffer().toString().replaceAll("\n\r", "");
        } catch (Exception e) {
            e.printStackTrace();
            this.lastError = e.toString();
            throw new Exception("Greška u potpisivanju: " + e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when the signer was not initialized.
     */
    public String signXml(Document xml, String type) throws Exception {
        if (this.initialized) {
            return SignXADES(xml, type);
        } else {
            return null;
        }
    }

    /**
     * Accepts file names that end with the given text, case-sensitively and whatever the folder;
     * ".xml" accepts "a.xml" but not "A.XML".
     */
    public static class GenericExtFilter implements FilenameFilter {

        private String ext;

        public GenericExtFilter(String ext) {
            this.ext = ext;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }
}
