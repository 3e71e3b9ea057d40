/*
 * Signs an XML document with an XAdES signature of a chosen form (BES, T, C, or C extended to X or
 * X-L) through xades4j, and verifies such signatures, returning the signed content with its
 * ds:Signature elements removed. The String overloads parse their input, call the Document
 * overloads and serialize the result back to text. Each signing call stores the provider, TSA URL,
 * TSA credentials, proxy and current document in static fields, which the static getters return,
 * so all instances and threads share the values of the latest call. Verification first resets the
 * cert path state, then builds a fresh verifier from JEssVerifier.setCert() and checks the first
 * signature or every signature, depending on a mode number.
 */
package valnotec;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import xades4j.production.Enveloped;
import xades4j.production.EnvelopedXmlObject;
import xades4j.production.SignedDataObjects;
import xades4j.production.SignerC;
import xades4j.production.SignerT;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesCSigningProfile;
import xades4j.production.XadesFormatExtenderProfile;
import xades4j.production.XadesSignatureFormatExtenderImpl;
import xades4j.production.XadesSigner;
import xades4j.production.XadesTSigningProfile;
import xades4j.properties.CertificateValuesProperty;
import xades4j.properties.DataObjectDesc;
import xades4j.properties.RevocationValuesProperty;
import xades4j.properties.SigAndRefsTimeStampProperty;
import xades4j.properties.SignaturePolicyBase;
import xades4j.properties.SignaturePolicyImpliedProperty;
import xades4j.properties.UnsignedProperties;
import xades4j.properties.UnsignedSignatureProperty;
import xades4j.providers.AlgorithmsProviderEx;
import xades4j.providers.KeyingDataProvider;
import xades4j.providers.SignaturePolicyInfoProvider;
import xades4j.providers.ValidationDataProvider;
import xades4j.providers.impl.DirectKeyingDataProvider;
import xades4j.providers.impl.TSAHttpAuthenticationData;
import xades4j.providers.impl.ValidationDataFromCertValidationProvider;
import xades4j.utils.DOMHelper;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XAdESVerificationResultSimple;
import xades4j.verification.XadesVerificationProfile;
import xades4j.verification.XadesVerifier;

public class JEssXAdESCompute {
    private Certificate[] Chain;
    /**
     * Static and replaced on every signing call by the caller's document; the XADES-C, XADES-X and
     * XADES-X-L paths sign this object in place, and proveriXMLDokument may remove a child from
     * it.
     */
    public static Document envelopedSignatureXmlDocument;
    private SignedDataObjects xadesSignedXML;
    private int dP;

    /**
     * When true, proveriXMLDokument removes the document's first child before the duplicate ID
     * check; it starts as false and this class has no setter for it.
     */
    private Boolean removeDeklaracije=false;

    /**
     * Set from the tsaURL argument on each signing call and returned by getTsUrl.
     */
    public static String TSURl=null;
    /**
     * Set from the tsaCredentials argument on each signing call and returned by getTsCredentials;
     * proveriTSAKredencijle expects the Base64-decoded form to contain a semicolon.
     */
    public static String tsCredentials=null;

    public static String sigID=null;
    public static String dataSigID=null;

    /**
     * Assigned the caller's provider at the start of every Document signing call, before any
     * argument checks run.
     */
    public static Provider providerGlobal=null;

    public static Element XmlVeirfy=null;

    /**
     * Shares its name with the proxy parameter of the signing methods, so inside those methods the
     * qualified name JEssXAdESCompute.proxy is needed to reach this field.
     */
    public static Proxy proxy=null;
    /**
     * Potpis XML stringa u formatu XADES-T.
     * @param XMLText               Dokument za potpis
     * @param XMLEnvName            Ime envelope-a u koji se upisuje potpis
     * @param Certificate           Sertifikat
     * @param ObjectID              ID potpisa, ne sme vec postojati u dokumentu
     * @param roleActXML            XML string sa ulogama potpisivaca ili null
     * @param tsaCredentials        Kredencijali za TSA server (B64)
     * @param tsaURL                Adresa TSA servera
     * @param provider              Provider
     * @param privateKey            Privatni kljuc potpisivaca
     * @param certPathB64           PKI grana sertifikata B64 (klijentski pocinje indexom 0)
     * @param clientCertCRLB64      CRL lista klijentskog sertifikata
     * @param proxy                 Proxy
     * @return                      Potpisan XML zajedno sa omotnicom
     * @throws Exception            opsti izuzetak
     */
    public String potpisiXADESiNapraviOmotnicu(String XMLText, String XMLEnvName, X509Certificate Certificate, String ObjectID, String roleActXML, String tsaCredentials, String tsaURL, Provider provider, PrivateKey privateKey, String[] certPathB64, String clientCertCRLB64,Proxy proxy)throws Exception{
        // Fixes the format to "XADES-T", so tsaURL must be non-null or proveriTSAURL throws before
        // anything is signed.
        return potpisiXADESiNapraviOmotnicu(XMLText,  XMLEnvName,  Certificate,  "XADES-T",  ObjectID,  roleActXML,  tsaCredentials,  tsaURL,  provider,  privateKey,  certPathB64,  clientCertCRLB64,proxy);
    }

    /**
     * Potpis XML dokumenta u formatu XADES-T.
     * @param XML                   Dokument za potpis
     * @param XMLEnvName            Ime envelope-a u koji se upisuje potpis
     * @param Certificate           Sertifikat
     * @param ObjectID              ID potpisa, ne sme vec postojati u dokumentu
     * @param roleActXML            XML string sa ulogama potpisivaca ili null
     * @param tsaCredentials        Kredencijali za TSA server (B64)
     * @param tsaURL                Adresa TSA servera
     * @param provider              Provider
     * @param privateKey            Privatni kljuc potpisivaca
     * @param certPathB64           PKI grana sertifikata B64 (klijentski pocinje indexom 0)
     * @param clientCertCRLB64      CRL lista klijentskog sertifikata
     * @param proxy                 Proxy
     * @return                      Potpisan XML zajedno sa omotnicom
     * @throws Exception            opsti izuzetak
     */
    public Document potpisiXADESiNapraviOmotnicu(Document XML, String XMLEnvName, X509Certificate Certificate, String ObjectID, String roleActXML, String tsaCredentials, String tsaURL, Provider provider, PrivateKey privateKey, String[] certPathB64, String clientCertCRLB64, Proxy proxy)throws Exception{
        // Same as the String overload with the "XADES-T" format fixed, but it returns the signed
        // Document instead of text.
        return potpisiXADESiNapraviOmotnicu(XML,  XMLEnvName,  Certificate,  "XADES-T",  ObjectID,  roleActXML,  tsaCredentials,  tsaURL,  provider,  privateKey,  certPathB64,  clientCertCRLB64,proxy);
    }

    /**
     * Potpis XML stringa.
     * @param XMLText               Dokument za potpis
     * @param XMLEnvName            Ime envelope-a u koji se upisuje potpis
     * @param Certificate           Sertifikat
     * @param sigType               Xades format potpisa (XADES, XADES-T, XADES-C, XADES-X, XADES-X-L).
     * @param ObjectID              ID potpisa, ne sme vec postojati u dokumentu
     * @param roleActXML            XML string sa ulogama potpisivaca ili null
     * @param tsaCredentials        Kredencijali za TSA server (B64)
     * @param tsaURL                Adresa TSA servera
     * @param provider              Provider
     * @param privateKey            Privatni kljuc potpisivaca
     * @param certPathB64           PKI grana sertifikata B64 (klijentski pocinje indexom 0)
     * @param clientCertCRLB64      CRL lista klijentskog sertifikata
     * @param proxy                 Proxy
     * @return                      Potpisan XML zajedno sa omotnicom
     * @throws Exception            opsti izuzetak
     */
    public String potpisiXADESiNapraviOmotnicu(String XMLText, String XMLEnvName, X509Certificate Certificate, String sigType,String ObjectID, String roleActXML, String tsaCredentials, String tsaURL, Provider provider, PrivateKey privateKey, String[] certPathB64, String clientCertCRLB64,Proxy proxy)throws Exception
    {
        Document docResult=null;
        String result="";

        try{

            // Acts only as a syntax check: when parsing fails, it prints a stack trace and returns
            // normally.
            proveriXMLString(XMLText);
            // This second parse is the one whose parser exception reaches the caller when the text
            // is malformed.
            Document xmlDocument=loadXMLFile(XMLText, false);

            docResult= potpisiXADESiNapraviOmotnicu(xmlDocument,  XMLEnvName,  Certificate,  sigType,  ObjectID,  roleActXML,  tsaCredentials,  tsaURL,  provider,  privateKey,  certPathB64,  clientCertCRLB64,proxy);
            // The result is serialized with the XML declaration kept (true), unlike the
            // verification output, which omits it.
            result=prikaziXMLRez(docResult,true);
            return result;
        }catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Potpis XML dokumenta.
     * @param XMLDocument           Dokument za potpis
     * @param XMLEnvName            Ime envelope-a u koji se upisuje potpis
     * @param Certificate           Sertifikat
     * @param sigType               Xades format potpisa (XADES, XADES-T, XADES-C, XADES-X, XADES-X-L).
     * @param ObjectID              ID potpisa, ne sme vec postojati u dokumentu
     * @param roleActXML            XML string sa ulogama potpisivaca ili null
     * @param tsaCredentials        Kredencijali za TSA server (B64)
     * @param tsaURL                Adresa TSA servera
     * @param provider              Provider
     * @param privateKey            Privatni kljuc potpisivaca
     * @param certPathB64           PKI grana sertifikata B64 (klijentski pocinje indexom 0)
     * @param clientCertB64         CRL lista klijentskog sertifikata
     * @param proxy                 Proxy
     * @return                      Potpisan XML zajedno sa omotnicom (za XADES i XADES-T)
     * @throws Exception            opsti izuzetak
     */
    public Document potpisiXADESiNapraviOmotnicu(Document XMLDocument, String XMLEnvName, X509Certificate Certificate, String sigType,String ObjectID, String roleActXML, String tsaCredentials, String tsaURL, Provider provider, PrivateKey privateKey, String[] certPathB64, String clientCertB64,Proxy proxy)throws Exception{
        // Runs the checks and then one or more signing branches chosen by the normalized sigType;
        // XADES-X and XADES-X-L first run the XADES-C branch and then extend its output. For XADES
        // and XADES-T the input document is left unchanged and a new document is returned. For the
        // C family, the input document itself receives the signature.
        Document result=null;


        try{
            // Cert path and CRL state is reset and then loaded from the caller's B64 chain and
            // client CRL, before any signer or validation provider below is built.
            jEssCertPath.ResetCertPathAndCRL();
            jEssCertPath.SetExternalCertPathAndClientCRL(certPathB64,clientCertB64);
            JEssXAdESCompute.providerGlobal=provider;

            ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();

            // A null array skips decoding and leaves the list empty, so the check below rejects
            // it. Each entry is Base64-decoded and parsed as X.509 in array order, so the client
            // certificate stays at index 0. An entry that does not parse throws out of the method.
            if ( certPathB64 != null ) {
                for ( String certB64 : certPathB64 ) {

                    InputStream certStream = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(certB64));
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(certStream);
                    certChain.add(cert);
                }
            }
            if ( certChain.size() == 0 ) {
                throw new Exception("Morate proslediti celu PKI granu sertifikata u obliku B64 niza.");
            }
            // This provider hands the decoded chain and the private key to every signing profile
            // below.
            KeyingDataProvider kp = new DirectKeyingDataProvider(certChain, privateKey);

            // ispitujemo ulazne parametre metode
            proveriEnvlopeName(XMLEnvName);
            // Normalization must run before the branch tests, which compare against exact
            // upper-case names, and before proveriTSAURL, which looks at the normalized length.
            sigType=vratiTipPotpisa(sigType);
            proveriObjectID(ObjectID);
            proveriUlogePotpisivaca(roleActXML);
            proveriTSAKredencijle(tsaCredentials);
            proveriTSAURL(sigType, tsaURL);

            // The caller's Document object itself is stored, not a copy, so in-place signing below
            // changes what the caller holds.
            JEssXAdESCompute.envelopedSignatureXmlDocument = XMLDocument;

            // This is the document node's first child, which is the root element only when nothing
            // such as a comment or processing instruction comes before it.
            Node rootXmlNode = JEssXAdESCompute.envelopedSignatureXmlDocument.getChildNodes().item(0);
            proveriXMLDokument(ObjectID, rootXmlNode);
            // These three values are stored statically for this call and can be read back through
            // getTsUrl, getTsCredentials and getProxy.
            TSURl=tsaURL;
            tsCredentials=tsaCredentials;
            JEssXAdESCompute.proxy=proxy;
            // One algorithms provider instance is shared by whichever profiles the chosen branches
            // build.
            AlgorithmsProviderEx algsProviderClass = new Sha1Alghorithm();

            // Deep-imports the root element into an empty document. The copy becomes the content
            // of an EnvelopedXmlObject, which xades4j places in a ds:Object inside the signature,
            // so the signature encloses the data. The caller's document is not modified.
            if(sigType.equals("XADES-T")){

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder dbbd = dbf.newDocumentBuilder();
                Document docDest = dbbd.newDocument();
                Node objContent = docDest.importNode(JEssXAdESCompute.envelopedSignatureXmlDocument.getDocumentElement(), true);

                // The T profile uses an implied signature policy and binds
                // TSAHttpAuthenticationData for the timestamp request.
                SignerT signertt = (SignerT) new XadesTSigningProfile(kp).withPolicyProvider(new SignaturePolicyInfoProvider()
                {
                    @Override
                    public SignaturePolicyBase getSignaturePolicy()
                    {
                        return new SignaturePolicyImpliedProperty();
                    }

                })
                        .withBinding(TSAHttpAuthenticationData.class, new TSAHttpAuthenticationData())
                        .withAlgorithmsProviderEx(algsProviderClass)
                        .withBasicSignatureOptionsProvider(new EssBasicSignatureOptionsProvider())
                        .newSigner();

                // The MIME type is declared as text/xml and no encoding is given (null).
                DataObjectDesc obj = new EnvelopedXmlObject(objContent,"text/xml",null);
                // Signs the data into docDest, passing ObjectID and the envelope name to the
                // signer.
                signertt.sign(new SignedDataObjects(obj), docDest, ObjectID,XMLEnvName);
                upisiUFile(docDest);
                result=docDest;

            }

            // Builds the same enveloping layout as the XADES-T branch, but with a BES profile,
            // which has no policy provider, TSA binding or timestamp.
            if(sigType.equals("XADES")){

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder dbbd = dbf.newDocumentBuilder();
                Document docDest = dbbd.newDocument();
                Node objContent = docDest.importNode(JEssXAdESCompute.envelopedSignatureXmlDocument.getDocumentElement(), true);

                XadesSigner signer = new XadesBesSigningProfile(kp).withAlgorithmsProviderEx(algsProviderClass)
                        .withBasicSignatureOptionsProvider(new EssBasicSignatureOptionsProvider())
                        .newSigner();

                new Enveloped(signer);

                DataObjectDesc obj = new EnvelopedXmlObject(objContent,"text/xml",null);

                signer.sign(new SignedDataObjects(obj), docDest, ObjectID,XMLEnvName);
                upisiUFile(docDest);
                result=docDest;
            }

            // Every C-family format starts here: the signature is added in place to the caller's
            // document root element, and that document becomes the result unless a branch below
            // replaces it.
            if(sigType.equals("XADES-C") || sigType.equals("XADES-X")  || sigType.equals("XADES-X-L")){
                // The validation data provider built from JEssVerifier.setCert() supplies the
                // certificate and revocation references that the C profile adds.
                ValidationDataProvider vdp = new ValidationDataFromCertValidationProvider(JEssVerifier.setCert());

                SignerC signerC = (SignerC) new XadesCSigningProfile(kp,vdp).withPolicyProvider(new SignaturePolicyInfoProvider()
                {
                    @Override
                    public SignaturePolicyBase getSignaturePolicy()
                    {
                        return new SignaturePolicyImpliedProperty();
                    }

                }).withBinding(TSAHttpAuthenticationData.class, new TSAHttpAuthenticationData())
                        .withAlgorithmsProviderEx(algsProviderClass)
                        .withBasicSignatureOptionsProvider(new EssBasicSignatureOptionsProvider())
                        .newSigner();

                new Enveloped(signerC).sign(JEssXAdESCompute.envelopedSignatureXmlDocument.getDocumentElement());
                result=JEssXAdESCompute.envelopedSignatureXmlDocument;

            }

            // rootXmlNode points into the caller's document, which by now holds the XADES-C
            // signature, so the deep copy made here includes that signature.
            if(sigType.equals("XADES-X")){
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness lets the ds namespace lookup below find the Signature
                // element in the new document.
                factory.setNamespaceAware( true );
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.newDocument();

                Node importedNode =  doc.importNode(rootXmlNode, true);
                doc.appendChild(importedNode);

                // Only the first ds:Signature in document order is extended; if the document
                // already had earlier signatures, the one just added may not be first.
                final Element signatureNode =(Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0);


                XadesSignatureFormatExtenderImpl instance=(XadesSignatureFormatExtenderImpl) new XadesFormatExtenderProfile().getFormatExtender();
                // The existing Signature element is wrapped with an empty base URI so that the
                // format extender can add unsigned properties to it.
                XMLSignature sig = new XMLSignature(signatureNode, "");
                // Only a SigAndRefsTimeStamp is added here, giving the X form; the timestamp uses
                // the TSA settings stored above.
                Collection<UnsignedSignatureProperty> usp = new ArrayList<UnsignedSignatureProperty>(3);
                usp.add(new SigAndRefsTimeStampProperty());
                // The enriched signature lives in the copy doc, which becomes the result; the
                // caller's document keeps the C-form signature without this timestamp.
                instance.enrichSignature(sig,new UnsignedProperties(usp));
                result=doc;
            }

            // Verifies the freshly made C signature to collect its validation data, then adds the
            // certificate values, the revocation values (CRLs) and a SigAndRefsTimeStamp in one
            // enrichSignature call.
            if(sigType.equals("XADES-X-L")) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware( true );
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.newDocument();

                Node importedNode =  doc.importNode(rootXmlNode, true);
                doc.appendChild(importedNode);

                final Element signatureNode =(Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0);
                // The verifier is built from the same JEssVerifier.setCert() source used for
                // signing.
                XadesVerificationProfile nistVerificationProfile = new XadesVerificationProfile(JEssVerifier.setCert());
                XadesVerifier v = nistVerificationProfile.newVerifier();

                XadesFormatExtenderProfile xadesTProfile= new XadesFormatExtenderProfile();
                xadesTProfile.getFormatExtender();
                XAdESVerificationResult vResult = v.verify(signatureNode, null);

                XadesSignatureFormatExtenderImpl instance=(XadesSignatureFormatExtenderImpl) new XadesFormatExtenderProfile().getFormatExtender();
                XMLSignature sig = new XMLSignature(signatureNode, "");

                Collection<UnsignedSignatureProperty> usp = new ArrayList<UnsignedSignatureProperty>(3);
                // The certificates and CRLs come from the verification result, so if verification
                // fails, an exception from verify ends the method before anything is added.
                usp.add(new CertificateValuesProperty(vResult.getValidationData().getCerts()));
                usp.add(new RevocationValuesProperty(vResult.getValidationData().getCrls()));
                usp.add(new SigAndRefsTimeStampProperty());
                instance.enrichSignature(sig,new UnsignedProperties(usp));
                result=doc;
            }
            return result;
        }catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Parses the text only to check it; the Document it builds is discarded.
     */
    private void proveriXMLString(String XMLText){
        try {
            loadXMLFile(XMLText, false);

        }catch (Exception e){
            try{
                throw new Exception("Prosle\u00c3\u201e\u00e2\u20ac\u02dceni XML String dokumenta za potpis nema validnu XML \u00c3\u2026\u00c2\u00a1emu!");
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    private void proveriEnvlopeName(String XMLEnvName) throws Exception{
        // Only null and the empty string are rejected; an all-space name passes.
        if (XMLEnvName == null || XMLEnvName.isEmpty()) { throw new Exception("Potpisana envelopa mora imati zadato ime!");}
    }

    /**
     * Upper-cases the value, and a null or a value whose first five characters are not XADES
     * becomes "XADES". The character at index 6 must be T, C or X, or the value falls back to
     * "XADES"; a longer value that passes that check becomes "XADES-X-L". For example, "xades-t"
     * gives "XADES-T" and "xades-x-l" gives "XADES-X-L".
     */
    private String vratiTipPotpisa(String tipPotpisa){

        if(tipPotpisa==null){
            tipPotpisa="XADES";
        }

        tipPotpisa=tipPotpisa.toUpperCase();
        if(!tipPotpisa.substring(0,5).equals("XADES")){
            tipPotpisa="XADES";
        }

        if ( tipPotpisa.length()>5) {
            String tType = tipPotpisa.substring(6, 7);
            if ( !(tType.equals("T") || tType.equals("C") || tType.equals("X"))  ) {
                tipPotpisa = "XADES";
            }
            if (tipPotpisa.length()>7) {
                if ( tipPotpisa.substring(8, 9)!= "L") {
                    tipPotpisa="XADES-X-L";
                }
            }
        }
        return tipPotpisa;
    }

    private void proveriObjectID(String ObjectID) throws Exception{
        // Null or all-space IDs are rejected first, then the whole string must match the pattern:
        // "Sig_1" passes, "Sig-1" and "Sig 1" throw.
        if (ObjectID == null || ObjectID.trim().length() == 0) { throw new Exception("Potpisiva\u00c3\u201e\u00ef\u00bf\u00bd mora imati zadato, jedinstveno ime!");}
        Pattern p= Pattern.compile("[A-Za-z0-9_]+");
        Matcher m= p.matcher(ObjectID);
        if(!m.matches()){throw new Exception("Jedinstveno ime potpisiva\u00c3\u201e\u00ef\u00bf\u00bda je jedna re\u00c3\u201e\u00ef\u00bf\u00bd sastavljena od slova, brojeva, a jedini dozvoljeni specijalni karakter je donja crta!");}
    }

    /**
     * Only a syntax check when non-null: a parse failure prints a stack trace and signing
     * continues.
     */
    private void proveriUlogePotpisivaca(String roleActXML){
        if(roleActXML!=null) {
            try {
                loadXMLFile(roleActXML, false);
            }catch (Exception e){
                try{
                    throw new Exception("Prosle\u00c3\u201e\u00e2\u20ac\u02dceni XML String role i uloge potpisiva\u00c3\u201e\u00ef\u00bf\u00bda nema validnu XML \u00c3\u2026\u00c2\u00a1emu!");
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * The credentials are Base64-decoded and the text must contain a semicolon; without one, a
     * stack trace is printed and the method returns normally.
     */
    private void proveriTSAKredencijle(String tsaCredentials){

        if(tsaCredentials!=null){
            if(!new String(Base64.decode(tsaCredentials)).contains(";")){
                try {
                    throw new Exception("Kredencijali");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void proveriTSAURL(String sigType, String tsaURL) throws Exception{
        // Any normalized type longer than "XADES" needs a TSA URL: "XADES-C" with a null URL
        // throws, while "XADES" with a null URL passes.
        if (sigType.length()>5 && tsaURL==null) {
            throw new Exception("Zadati XADES format zahteva kori\u00c3\u2026\u00c2\u00a1\u00c3\u201e\u00e2\u20ac\u00a1enje Time Stamp servera!");
        }
    }

    /**
     * The Id search covers only the direct children of the root, and only an attribute named
     * exactly "Id"; an equal Id on a deeper element is not detected.
     */
    private void proveriXMLDokument(String ObjectID, Node rootXmlNode) throws Exception{
        if ( removeDeklaracije ) {
            JEssXAdESCompute.envelopedSignatureXmlDocument.removeChild(JEssXAdESCompute.envelopedSignatureXmlDocument.getChildNodes().item(0));
        }
        // ID koji u istom dokumentu vec postoji ne sme da se koristi.
        for ( int i=0; i<rootXmlNode.getChildNodes().getLength(); i++ ) {
            // Text and comment nodes return null from getAttributes, so that check must come
            // before the named-item lookup.
            if (rootXmlNode.getChildNodes().item(i).getAttributes() != null
                    && rootXmlNode.getChildNodes().item(i).getAttributes().getNamedItem("Id") != null) {
                if ( rootXmlNode.getChildNodes().item(i).getAttributes().getNamedItem("Id").getNodeValue().equals( ObjectID ) ) {
                    throw new Exception("Signature id: " + ObjectID + " vec postoji");
                }
            }
        }
    }

    /**
     * The static getters return whatever the most recent signing call stored, or null before any
     * signing call.
     */
    public static String getTsUrl(){
        return JEssXAdESCompute.TSURl;
    }

    public static String getTsCredentials(){
        return JEssXAdESCompute.tsCredentials;
    }

    public static Proxy getProxy(){
        return JEssXAdESCompute.proxy;
    }

    /**
     * Validacija XML potpisa.
     * @param xmlSigned          XML dokument koji treba proveriti
     * @param staSeProverava     0 ili 1 za proveru prvog xmldsig.Signature cvora,
     *                           2 za validaciju svih xmldsig.Signature cvorova.
     * @param signerCert         Ocekivani sertifikat potpisnika ili null
     * @return                   Podatke koji su potpisani, bez Signature cvorova
     * @throws Exception         opsti izuzetak
     */
    public Node proveriXAdESIIzdvojPodatke(Document xmlSigned,int staSeProverava,X509Certificate signerCert) throws Exception{

        // Modes 0 and 1 behave the same and check only the first ds:Signature. Any other mode
        // value skips every case and returns null. On success, the returned root comes from
        // vratiRootNode, which removes the Signature elements from the caller's document in place.
        XAdESVerificationResultSimple result=null;
        Node resNode=null;

        try{
            jEssCertPath.ResetCertPathAndCRL();
            // The verifier is built per call from JEssVerifier.setCert(), after the cert path
            // state is reset.
            XadesVerificationProfile nistVerificationProfile = new XadesVerificationProfile(JEssVerifier.setCert());
            XadesVerifier v = nistVerificationProfile.newVerifier();

            Document xmlElement=xmlSigned;

            XAdESVerificationResult vResult=null;
            Element signedNode=null;
            switch (staSeProverava){
                case 0:
                    signedNode = (Element)xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0);
                    result = new XAdESVerificationResultSimple(v.verify(signedNode, null));
                    // A non-empty err leaves resNode null, so the caller receives null instead of
                    // an exception.
                    if(result.err.equals("")) {
                        resNode=vratiRootNode(xmlSigned);
                        if (signerCert != null) {
                            boolean certMatched = false;
                            for (X509Certificate x509Certificate : result.signerCerts) {
                                // X509Certificate.equals compares the encoded certificates, so the
                                // same certificate matches even when it comes from a different
                                // object.
                                if (x509Certificate.equals(signerCert)) {
                                    certMatched = true;
                                    break;
                                }
                            }
                            if (!certMatched) {
                                throw new Exception("Given signer certificate does not match any certificate in signed XML signer cert collection");
                            }
                        }
                    }
                    break;

                case 1:
                    signedNode = (Element)xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0);
                    result = new XAdESVerificationResultSimple(v.verify(signedNode, null));

                    if(result.err.equals("") ) {
                        resNode=vratiRootNode(xmlSigned);
                        if (signerCert != null) {
                            boolean certMatched = false;
                            for (X509Certificate x509Certificate : result.signerCerts) {
                                if (x509Certificate.equals(signerCert)) {
                                    certMatched = true;
                                    break;
                                }
                            }
                            if (!certMatched) {
                                throw new Exception("Given signer certificate does not match any certificate in signed XML signer cert collection");
                            }
                        }
                    }

                    break;
                case 2:
                    // The Signature count is read once before the loop, and each pass picks an
                    // index counted down from the last signature.
                    int signatureNumber=xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").getLength();
                    //Validiramo potpise jedan za redom

                    for(int i=1;i<signatureNumber+1;i++){

                        if(i!=1){
                            Node previousSignature=xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(signatureNumber-i+1);
                            xmlElement.getFirstChild().removeChild(previousSignature);
                            signedNode = (Element) ((Element) xmlElement.getFirstChild()).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(signatureNumber-i);

                        }else {
                            signedNode = (Element)xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(signatureNumber-i);

                        }
                        // xades4j reports an invalid signature by throwing, and that exception
                        // ends up in the catch below.
                        vResult = v.verify(signedNode, null);

                        if(vResult==null){
                            throw new Exception("Greska pri verifikaciji multiple signature");
                        }

                        // Prints the current document to standard output on every pass.
                        System.out.println(prikaziXMLRez(xmlElement,false));

                        if(vResult!=null){
                            resNode=vratiRootNode(xmlSigned);
                        }
                        if(signerCert!=null) {
                            boolean certMatched=false;
                            // In this mode the expected certificate is searched in the validation
                            // data certificates, not in signerCerts as in modes 0 and 1.
                            List<X509Certificate>x509Certificates=new ArrayList<X509Certificate>(vResult.getValidationData().getCerts());
                            for(X509Certificate x509Certificate: x509Certificates ) {
                                if (x509Certificate.equals(signerCert)) {
                                    certMatched = true;
                                    break;
                                }
                            }
                            if(!certMatched) {
                                throw new Exception("Given signer certificate does not match any certificate in signed XML signer cert collection");
                            }
                        }
                    }
                    break;
            }
            return resNode;
        }catch (Exception e){
            // Every failure, including a signer certificate mismatch, is rethrown as a new
            // Exception carrying only the original message, without the cause or its stack trace.
            throw new Exception("Greska prilikom vaidacije potpisa, detalji:"+e.getMessage());
        }
    }

    /**
     * Validacija XML potpisa.
     * @param XmlText            XML dokument koji treba proveriti
     * @param staSeProverava     0 ili 1 za proveru prvog xmldsig.Signature cvora,
     *                           2 za validaciju svih xmldsig.Signature cvorova.
     * @param signerCert         Ocekivani sertifikat potpisnika ili null
     * @return                   Podatke koji su potpisani, bez Signature cvorova
     * @throws Exception         opsti izuzetak
     */
    public String proveriXAdESIIzdvojPodatke(String XmlText,int staSeProverava,X509Certificate signerCert) throws Exception{

        // Verifies a DOM parsed from XmlText, but builds the returned text by parsing XmlText
        // again in vratiRoot, so removals made during verification never affect the output. Modes
        // match the Document overload: 0 and 1 check the first signature, 2 checks all of them,
        // and any other value returns null.
        XAdESVerificationResultSimple result=null;
        String resStringXml=null;

        try{
            jEssCertPath.ResetCertPathAndCRL();
            XadesVerificationProfile nistVerificationProfile = new XadesVerificationProfile(JEssVerifier.setCert());
            XadesVerifier v = nistVerificationProfile.newVerifier();

            Document xmlElement=loadXMLFile(XmlText, false);

            XAdESVerificationResult vResult=null;
            Element signedNode=null;
            switch (staSeProverava){
                case 0:
                    signedNode = (Element)xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0);
                    result = new XAdESVerificationResultSimple(v.verify(signedNode, null));

                    if(result.err.equals("")) {
                        // vratiRoot returns an error message as text instead of throwing, so a
                        // caller cannot tell that failure from content by type alone.
                        resStringXml=vratiRoot(XmlText);
                        if (signerCert != null) {
                            boolean certMatched = false;
                            for (X509Certificate x509Certificate : result.signerCerts) {
                                if (x509Certificate.equals(signerCert)) {
                                    certMatched = true;
                                    break;
                                }
                            }
                            if (!certMatched) {
                                throw new Exception("Given signer certificate does not match any certificate in signed XML signer cert collection");
                            }
                        }
                    }
                    break;

                case 1:
                    signedNode = (Element)xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0);
                    result = new XAdESVerificationResultSimple(v.verify(signedNode, null));

                    if(result.err.equals("") ) {
                        resStringXml=vratiRoot(XmlText);
                        if (signerCert != null) {
                            boolean certMatched = false;
                            for (X509Certificate x509Certificate : result.signerCerts) {
                                if (x509Certificate.equals(signerCert)) {
                                    certMatched = true;
                                    break;
                                }
                            }
                            if (!certMatched) {
                                throw new Exception("Given signer certificate does not match any certificate in signed XML signer cert collection");
                            }
                        }
                    }

                    break;
                case 2:
                    // Example with three signatures: pass 1 verifies item 2; pass 2 removes item 2
                    // and verifies item 1; pass 3 removes item 1 and verifies item 0. Each removal
                    // must hit a direct child of the document's first child, or removeChild throws
                    // a DOMException.
                    int signatureNumber=xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").getLength();
                    //Validiramo potpise jedan za redom
                    for(int i=1;i<signatureNumber+1;i++){

                        if(i!=1){
                            Node previousSignature=xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(signatureNumber-i+1);
                            xmlElement.getFirstChild().removeChild(previousSignature);
                            signedNode = (Element) ((Element) xmlElement.getFirstChild()).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(signatureNumber-i);

                        }else {
                            signedNode = (Element)xmlElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(signatureNumber-i);

                        }
                        vResult = v.verify(signedNode, null);

                        if(vResult==null){
                            throw new Exception("Greska pri verifikaciji multiple signature");
                        }
                        System.out.println(prikaziXMLRez(xmlElement,false));

                        if(vResult!=null){
                            // Re-parses the untouched input every pass, so the result is the same
                            // whichever pass sets it last.
                            resStringXml=vratiRoot(XmlText);
                        }

                        if(signerCert!=null) {
                            boolean certMatched=false;
                            // As in the Document overload, the expected certificate is looked up
                            // among the validation data certificates.
                            List<X509Certificate>x509Certificates=new ArrayList<X509Certificate>(vResult.getValidationData().getCerts());
                            for(X509Certificate x509Certificate: x509Certificates ) {
                                if (x509Certificate.equals(signerCert)) {
                                    certMatched = true;
                                    break;
                                }
                            }
                            if(!certMatched) {
                                throw new Exception("Given signer certificate does not match any certificate in signed XML signer cert collection");
                            }
                        }
                    }
                    break;
            }
            return resStringXml;
        }catch (Exception e){
            throw new Exception("Greska prilikom vaidacije potpisa, detalji:"+e.getMessage());
        }
    }

    /**
     * Parsing is namespace-aware, external general and parameter entities are off, and external
     * DTDs are not loaded. The string is turned into bytes with the platform default charset, so
     * non-ASCII text is decoded correctly only when that charset matches what the parser assumes
     * from the XML declaration.
     */
    private Document loadXMLFile(String xmlString, boolean trimXml) throws Exception
    {

        DocumentBuilderFactory fctr = DocumentBuilderFactory.newInstance();
        fctr.setNamespaceAware(true);
        // spoljni entiteti i DTD se ne ucitavaju
        fctr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fctr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        fctr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder bldr = fctr.newDocumentBuilder();
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlString.getBytes());

        return bldr.parse(stream);
    }

    /**
     * Serializes any node through an identity Transformer; false drops the XML declaration, true
     * keeps the transformer's default output.
     */
    private String prikaziXMLRez(Node node, boolean xmlDeclaration) throws Exception{

        String res="";

        try{

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();
            if(!xmlDeclaration){
                trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            StringWriter wr = new StringWriter();
            trans.transform(new DOMSource(node), new StreamResult(wr));
            res=wr.getBuffer().toString();

        }catch(Exception e){
            throw e;
        }
        return res;
    }
    private void upisiUFile(Node node){
    }

    /**
     * The target path is "C:\" followed by fileName, and the whole document is written through an
     * identity transform.
     */
    protected static void outputDocument(Document doc, String fileName)  throws Exception{

        TransformerFactory tf = TransformerFactory.newInstance();

        FileOutputStream out = new FileOutputStream("C:\\"+fileName);
        tf.newTransformer().transform(new DOMSource(doc),
                new StreamResult(out));
        out.close();
    }

    /**
     * Reads "C:\" followed by fileName with a parser that is not namespace-aware, then calls
     * DOMHelper.useIdAsXmlId on the root element so that its Id attribute works as an XML ID. The
     * try-with-resources block closes the file even when parsing throws.
     */
    public static Document getDocument(String fileName) throws Exception {

        String path="C:\\"+fileName;

        DocumentBuilderFactory dbf =   DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc;
        try (FileInputStream in = new FileInputStream(path)) {
            doc = db.parse(in);
        }
        Element elem = doc.getDocumentElement();
        DOMHelper.useIdAsXmlId(elem);
        return doc;

    }

    /**
     * The NodeList is live, so item(0) is removed as many times as there were Signature elements:
     * with two signatures, item(0) is removed twice. Each one must be a direct child of the root,
     * or removeChild throws, and the message comes back as the result string.
     */
    private String  vratiRoot(String XmlText){
        String res="";

        try{
            Document xml=loadXMLFile(XmlText, false);
            Node root=xml.getFirstChild();

            int sigNodes=((Element) xml.getFirstChild()).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").getLength();
            for(int i=0;i<sigNodes;i++){
                root.removeChild(((Element) xml.getFirstChild()).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0));
            }
            res=prikaziXMLRez(root, false);

        }catch(Exception e){
            return "Greska prilikom vracanja vrednosti koja je potpisana, detalji "+e.getMessage();
        }

        return res;
    }

    /**
     * Works like vratiRoot, but on the given document in place: it returns the root with all
     * Signature descendants removed and wraps any failure in an exception.
     */
    private Node vratiRootNode(Document xml) throws Exception {

        try{
            Node root=xml.getFirstChild();

            int sigNodes=((Element) xml.getFirstChild()).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").getLength();
            for(int i=0;i<sigNodes;i++){
                root.removeChild(((Element) xml.getFirstChild()).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","Signature").item(0));
            }
            return root;

        }catch(Exception e){
            throw new Exception("Greska prilikom vracanja vrednosti koja je potpisana, detalji "+e.getMessage());
        }
    }
}
