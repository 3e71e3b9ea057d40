/*
 * Keeps trusted certificates in a key store file of the platform's default type, with one password
 * held in memory. Each successful add or delete is written to the file at once through save. Add
 * and delete report problems as text, while construction and listing throw. buildCertificateChain
 * walks issuers using only the certificates held here.
 */
package TCS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store of trusted certificates in a keystore file, created empty when the file is missing.
 */
public class TrustCertificateStore {

    File file;
    char[] password;
    KeyStore keyStore;

    public TrustCertificateStore(String path, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        this.file = new File(path);
        this.password = password.toCharArray();
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // An existing file must open with this password; otherwise load throws and no store is
        // built.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, this.password);
            }
        } else {
            // A missing file starts as an empty store and is written straight away, so the file
            // exists after construction.
            keyStore.load(null, this.password);
            save();
        }
    }

    void save() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
        }
    }

    public List<X509Certificate> getAllCerts() throws KeyStoreException {
        List<X509Certificate> certs = new ArrayList<>();
        // Aliases whose certificate is null or not an X509Certificate are skipped.
        for (String alias : Collections.list(keyStore.aliases()))
            if (keyStore.getCertificate(alias) instanceof X509Certificate)
                certs.add((X509Certificate) keyStore.getCertificate(alias));
        return certs;
    }

    /**
     * Returns "" on success, else the error text.
     */
    public String addCertificateToStore(X509Certificate cert) {
        try {
            // getCertificateAlias matches by certificate equality, so the same certificate under
            // any alias counts as already stored.
            if (keyStore.getCertificateAlias(cert) != null)
                return "Sertifikat je već u skladištu.";
            // The alias joins the hex serial and the subject, so serial 4096 with subject CN=Root
            // gives the alias "1000 CN=Root".
            keyStore.setCertificateEntry(cert.getSerialNumber().toString(16) + " " + cert.getSubjectX500Principal().getName(), cert);
            save();
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Returns "" on success, else the error text.
     */
    public String deleteCertificateFromStore(X509Certificate cert) {
        try {
            String alias = keyStore.getCertificateAlias(cert);
            if (alias == null)
                return "Sertifikat nije u skladištu.";
            keyStore.deleteEntry(alias);
            save();
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * The certificate, then its issuers found in the store, up to a self-signed one.
     */
    public List<X509Certificate> buildCertificateChain(X509Certificate cert) throws KeyStoreException {
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(cert);
        X509Certificate current = cert;
        // A self-signed certificate, whose issuer equals its subject, ends the walk.
        while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
            X509Certificate issuer = null;
            for (X509Certificate candidate : getAllCerts()) {
                try {
                    if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
                        // A name match alone is not enough: the candidate is taken only if its
                        // public key verifies the current certificate's signature.
                        current.verify(candidate.getPublicKey());
                        issuer = candidate;
                        break;
                    }
                } catch (Exception e) {
                    // not signed by this one
                }
            }
            // The walk stops when no issuer is found or an issuer is already in the chain, so the
            // loop ends even when certificates sign each other in a cycle.
            if (issuer == null || chain.contains(issuer))
                break;
            chain.add(issuer);
            current = issuer;
        }
        return chain;
    }
}
