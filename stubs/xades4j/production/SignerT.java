/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * XAdES-T: the XAdES-BES signature plus a xades:SignatureTimeStamp over the canonical
 * ds:SignatureValue, an RFC 3161 token from the time-stamp server at JEssXAdESCompute.getTsUrl()
 * (basic authentication from getTsCredentials(), through getProxy() when set).
 */
package xades4j.production;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.w3c.dom.Element;

import valnotec.JEssXAdESCompute;

public class SignerT extends SignerBES {

    SignerT(XadesSigningProfile profile) {
        super(profile);
    }

    @Override
    void addUnsignedProperties(XMLSignature signature, Element qualifying, String signatureId) throws Exception {
        String c14n = profile.algorithms.getCanonicalizationAlgorithm();
        Element signatureValue = (Element) signature.getElement().getElementsByTagNameNS(Constants.SignatureSpecNS, "SignatureValue").item(0);
        ByteArrayOutputStream canonical = new ByteArrayOutputStream();
        Canonicalizer.getInstance(c14n).canonicalizeSubtree(signatureValue, canonical);

        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        // The time-stamp imprint is always SHA-1 in this stub, whatever digest the profile's
        // algorithms give; xades4j takes the time-stamp digest algorithm from its algorithms
        // provider.
        TimeStampRequest request = generator.generate(TSPAlgorithms.SHA1, MessageDigest.getInstance("SHA-1").digest(canonical.toByteArray()),
                BigInteger.valueOf(System.nanoTime()));

        URL url = new URL(JEssXAdESCompute.getTsUrl());
        HttpURLConnection connection = (HttpURLConnection) (JEssXAdESCompute.getProxy() == null ? url.openConnection() : url.openConnection(JEssXAdESCompute.getProxy()));
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        if (profile.tsaAuthentication != null)
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (profile.tsaAuthentication.username + ":" + profile.tsaAuthentication.password).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getEncoded());
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new Exception("Time stamp server: HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
        TimeStampResponse response = new TimeStampResponse(connection.getInputStream());
        response.validate(request);
        if (response.getTimeStampToken() == null)
            throw new Exception("Time stamp server: " + response.getStatusString());

        Element unsigned = child(child(qualifying, XADES_NS, "UnsignedProperties"), XADES_NS, "UnsignedSignatureProperties");
        Element timeStamp = child(unsigned, XADES_NS, "SignatureTimeStamp");
        timeStamp.setAttributeNS(null, "Id", signatureId + "-SignatureTimeStamp");
        child(timeStamp, Constants.SignatureSpecNS, "CanonicalizationMethod").setAttributeNS(null, "Algorithm", c14n);
        child(timeStamp, XADES_NS, "EncapsulatedTimeStamp").setTextContent(Base64.getEncoder().encodeToString(response.getTimeStampToken().getEncoded()));
    }
}
