/*
 * Builds a xades4j certificate validator that checks a signer's certificate against the Base64
 * chain and optional CRL held in the static fields of jEssCertPath. The provider reads that shared
 * state when a validation runs, not when setCert is called. SetExternalCertPathAndClientCRL must
 * therefore be called before validation, and any later change is seen by providers already made.
 */
package valnotec;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationData;

/**
 * Certificate validation against the path kept in jEssCertPath: its last certificate is the trust
 * anchor, and the CRL, when there is one, is checked.
 */
public final class JEssVerifier {

    /**
     * Each call returns a new lambda. certPathB64 must hold at least one certificate: an empty
     * array makes path.get(-1) throw.
     */
    public static CertificateValidationProvider setCert() {
        return certificate -> {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<X509Certificate> path = new ArrayList<>();
            for (String certB64 : jEssCertPath.certPathB64)
                path.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(certB64))));
            List<X509CRL> crls = new ArrayList<>();
            // With no CRL, revocation checking is switched off. PKIX would otherwise fail for lack
            // of revocation data.
            if (jEssCertPath.clientCRLB64 != null)
                crls.add((X509CRL) cf.generateCRL(new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(jEssCertPath.clientCRLB64))));

            PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(path.get(path.size() - 1), null)));
            params.setRevocationEnabled(!crls.isEmpty());
            // The CertStore is how the PKIX validator finds the CRL. An empty list is allowed.
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls)));
            // The last certificate is the anchor, so it is left out of the path to validate. With
            // three certificates [signer, intermediate, root], the root is the anchor and the path
            // is [signer, intermediate]. With one certificate, max(0, 1) keeps that certificate,
            // so it is both the path and the anchor.
            List<X509Certificate> toValidate = new ArrayList<>(path.subList(0, Math.max(path.size() - 1, 1)));
            // When the certificate being checked differs from the first one in the stored chain,
            // it is put in front, so the chain is validated starting from that certificate.
            if (!toValidate.get(0).equals(certificate))
                toValidate.add(0, certificate);
            CertPathValidator.getInstance("PKIX").validate(cf.generateCertPath(toValidate), params);
            // The returned data holds the whole decoded chain, anchor included, and any CRL.
            return new ValidationData(path, crls);
        };
    }
}
