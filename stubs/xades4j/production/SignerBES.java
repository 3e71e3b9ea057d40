/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * XAdES-BES enveloping signature over Santuario: the envelope element holds ds:Signature with
 * the given Id; each data object is in a ds:Object, and the xades:QualifyingProperties in another
 * with the signing time and the signing certificate. KeyInfo carries the certificate chain.
 */
package xades4j.production;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import xades4j.properties.DataObjectDesc;

public class SignerBES implements XadesSigner {
    public static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

    final XadesSigningProfile profile;

    SignerBES(XadesSigningProfile profile) {
        this.profile = profile;
    }

    static Element child(Element parent, String ns, String name) {
        Element element = parent.getOwnerDocument().createElementNS(ns, (XADES_NS.equals(ns) ? "xades:" : "ds:") + name);
        parent.appendChild(element);
        return element;
    }

    Transforms canonicalization(Document doc) throws Exception {
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(profile.algorithms.getCanonicalizationAlgorithm());
        return transforms;
    }

    @Override
    public void sign(SignedDataObjects objects, Node parent, String signatureId, String envelopeName) throws Exception {
        Init.init();
        Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        Element envelope = doc.createElement(envelopeName);
        parent.appendChild(envelope);

        List<X509Certificate> chain = profile.keyingProvider.getSigningCertificateChain();
        PrivateKey key = profile.keyingProvider.getSigningKey();
        String digestUri = profile.algorithms.getDigestAlgorithm();
        XMLSignature signature = new XMLSignature(doc, "", profile.algorithms.getSignatureAlgorithm(key.getAlgorithm()),
                profile.algorithms.getCanonicalizationAlgorithm());
        signature.setId(signatureId);
        envelope.appendChild(signature.getElement());

        int i = 0;
        for (DataObjectDesc object : objects.objects) {
            ObjectContainer container = new ObjectContainer(doc);
            container.setId(signatureId + "-Object" + i);
            container.setMimeType(object.mimeType);
            if (object.encoding != null)
                container.setEncoding(object.encoding);
            container.appendChild(doc.importNode(object.content, true));
            signature.appendObject(container);
            signature.addDocument("#" + container.getId(), canonicalization(doc), digestUri, signatureId + "-Reference" + i++, null);
        }

        Element qualifying = doc.createElementNS(XADES_NS, "xades:QualifyingProperties");
        qualifying.setAttributeNS(null, "Target", "#" + signatureId);
        Element signedProperties = child(qualifying, XADES_NS, "SignedProperties");
        signedProperties.setAttributeNS(null, "Id", signatureId + "-SignedProperties");
        signedProperties.setIdAttributeNS(null, "Id", true);
        Element signatureProperties = child(signedProperties, XADES_NS, "SignedSignatureProperties");
        child(signatureProperties, XADES_NS, "SigningTime").setTextContent(OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        Element cert = child(child(signatureProperties, XADES_NS, "SigningCertificate"), XADES_NS, "Cert");
        Element certDigest = child(cert, XADES_NS, "CertDigest");
        child(certDigest, Constants.SignatureSpecNS, "DigestMethod").setAttributeNS(null, "Algorithm", digestUri);
        child(certDigest, Constants.SignatureSpecNS, "DigestValue").setTextContent(Base64.getEncoder().encodeToString(
                MessageDigest.getInstance(JCEMapper.translateURItoJCEID(digestUri)).digest(chain.get(0).getEncoded())));
        Element issuerSerial = child(cert, XADES_NS, "IssuerSerial");
        child(issuerSerial, Constants.SignatureSpecNS, "X509IssuerName").setTextContent(chain.get(0).getIssuerX500Principal().getName());
        child(issuerSerial, Constants.SignatureSpecNS, "X509SerialNumber").setTextContent(chain.get(0).getSerialNumber().toString());
        // Any non-null policy from the provider gives only an empty xades:SignaturePolicyImplied
        // in this stub, and the policy's identifier and digest are ignored; xades4j instead writes
        // a SignaturePolicyIdentifier built from what the provider returns.
        if (profile.policyProvider != null && profile.policyProvider.getSignaturePolicy() != null)
            child(child(signatureProperties, XADES_NS, "SignaturePolicyIdentifier"), XADES_NS, "SignaturePolicyImplied");
        ObjectContainer properties = new ObjectContainer(doc);
        properties.appendChild(qualifying);
        signature.appendObject(properties);
        signature.addDocument("#" + signatureId + "-SignedProperties", canonicalization(doc), digestUri, null,
                "http://uri.etsi.org/01903#SignedProperties");

        if (profile.options == null || profile.options.includeSigningCertificate()) {
            X509Data certificates = new X509Data(doc);
            for (X509Certificate c : chain)
                certificates.addCertificate(c);
            signature.getKeyInfo().add(certificates);
        }
        signature.sign(key);
        addUnsignedProperties(signature, qualifying, signatureId);
    }

    /** XAdES-BES has no unsigned properties. */
    void addUnsignedProperties(XMLSignature signature, Element qualifying, String signatureId) throws Exception {
    }
}
