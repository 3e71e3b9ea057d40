/*
 * Implements the Licitacija operations over one Axis2 ServiceClient. pozovi builds a request
 * element from name and value pairs, sets the SOAP action and sends it synchronously, and procitaj
 * picks one child text from the reply. Each synchronous method fills its response object from
 * those texts. Each start method runs the same synchronous call on a new thread and reports to the
 * callback. All calls of one stub share the client's options.
 */
package org.tempuri;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;

/**
 * Axis2 client of the Licitacija service. Each operation sends its request element in the
 * namespace http://tempuri.org/ with the action http://tempuri.org/ILicitacija/Operation through
 * the service client, so the options set on it (addressing, timeout, proxy, HTTPS handler) apply.
 * A SOAP fault or a failed connection comes out as an AxisFault.
 */
public class LicitacijaStub extends Stub implements Licitacija {

    /**
     * Namespace of every request and response element, and also the prefix of each SOAP action.
     */
    static final String NS = "http://tempuri.org/";

    public LicitacijaStub() throws AxisFault {
        // The no-argument form targets a localhost endpoint; any other endpoint needs the String
        // constructor.
        this("http://localhost/wsSprovodjenjeLicitacije/Licitacija.svc");
    }

    public LicitacijaStub(String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient();
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
        // Asks Axis2 to clean up the transport after each call instead of leaving that to the
        // caller.
        _serviceClient.getOptions().setCallTransportCleanup(true);
    }

    /**
     * Sends the operation's element with the given name and value pairs (a null value is left out)
     * and returns the response element.
     */
    OMElement pozovi(String operacija, String... poljaIVrednosti) throws AxisFault {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        // The empty prefix makes this the default namespace, so the child elements carry no
        // prefix.
        OMNamespace ns = factory.createOMNamespace(NS, "");
        OMElement zahtev = factory.createOMElement(operacija, ns);
        // Arguments come in pairs, name then value, so the count must be even. For example,
        // ("OneTimeLink", "abc", "MojePoslednjeOsvezavanje", null) yields only an OneTimeLink
        // child with text abc.
        for (int i = 0; i < poljaIVrednosti.length; i += 2) {
            if (poljaIVrednosti[i + 1] != null)
                factory.createOMElement(poljaIVrednosti[i], ns, zahtev).setText(poljaIVrednosti[i + 1]);
        }
        // The action is set on the shared options before every send because one client serves all
        // operations. For example, operation UpisiPromenu gets NS + "ILicitacija/UpisiPromenu".
        _serviceClient.getOptions().setAction(NS + "ILicitacija/" + operacija);
        // Blocks until the reply arrives. The returned element is the first child of the SOAP
        // body, which is the operation's response wrapper.
        return _serviceClient.sendReceive(zahtev);
    }

    static String procitaj(OMElement odgovor, String polje) {
        // Looks only at direct children in the tempuri namespace. A missing child gives null, and
        // callers store that as is.
        OMElement element = odgovor.getFirstChildWithName(new QName(NS, polje));
        return element == null ? null : element.getText();
    }

    /**
     * No fields are read from req, so Test is sent as an empty element.
     */
    public TestResponse test(Test req) throws RemoteException {
        TestResponse response = new TestResponse();
        response.setTestResult(procitaj(pozovi("Test"), "TestResult"));
        return response;
    }

    public VratiTabluResponse vratiTablu(VratiTablu req) throws RemoteException {
        VratiTabluResponse response = new VratiTabluResponse();
        // pozovi leaves out any of these three values that is null, so the service sees the field
        // as absent.
        response.setVratiTabluResult(procitaj(pozovi("VratiTablu", "OneTimeLink", req.getOneTimeLink(), "OneTimeLinkSigned", req.getOneTimeLinkSigned(),
                "MojePoslednjeOsvezavanje", req.getMojePoslednjeOsvezavanje()), "VratiTabluResult"));
        return response;
    }

    public VerifikujSertifikatResponse verifikujSertifikat(VerifikujSertifikat req) throws RemoteException {
        OMElement odgovor = pozovi("VerifikujSertifikat", "CertB64", req.getCertB64());
        VerifikujSertifikatResponse response = new VerifikujSertifikatResponse();
        // parseBoolean gives false for a missing result or for any text other than "true" (case
        // ignored), so an absent answer reads as not verified. err holds the service's error text
        // when one is present.
        response.setVerifikujSertifikatResult(Boolean.parseBoolean(procitaj(odgovor, "VerifikujSertifikatResult")));
        response.setErr(procitaj(odgovor, "err"));
        return response;
    }

    public VratiSertifikateZaOTLResponse vratiSertifikateZaOTL(VratiSertifikateZaOTL req) throws RemoteException {
        VratiSertifikateZaOTLResponse response = new VratiSertifikateZaOTLResponse();
        response.setVratiSertifikateZaOTLResult(procitaj(pozovi("VratiSertifikateZaOTL", "OneTimeLink", req.getOneTimeLink()), "VratiSertifikateZaOTLResult"));
        return response;
    }

    public UpisiPromenuResponse upisiPromenu(UpisiPromenu req) throws RemoteException {
        UpisiPromenuResponse response = new UpisiPromenuResponse();
        // XmlParametri is set as element text, so its markup is escaped inside the element instead
        // of nested as child elements.
        response.setUpisiPromenuResult(procitaj(pozovi("UpisiPromenu", "OneTimeLink", req.getOneTimeLink(), "OneTimeLinkSigned", req.getOneTimeLinkSigned(),
                "XmlParametri", req.getXmlParametri()), "UpisiPromenuResult"));
        return response;
    }

    public VratiParametreResponse vratiParametre(VratiParametre req) throws RemoteException {
        VratiParametreResponse response = new VratiParametreResponse();
        response.setVratiParametreResult(procitaj(pozovi("VratiParametre", "OneTimeLink", req.getOneTimeLink(), "OneTimeLinkSigned", req.getOneTimeLinkSigned()),
                "VratiParametreResult"));
        return response;
    }

    public VratiParametreCataloguePricesResponse vratiParametreCataloguePrices(VratiParametreCataloguePrices req) throws RemoteException {
        VratiParametreCataloguePricesResponse response = new VratiParametreCataloguePricesResponse();
        response.setVratiParametreCataloguePricesResult(procitaj(pozovi("VratiParametreCataloguePrices", "OneTimeLink", req.getOneTimeLink(),
                "OneTimeLinkSigned", req.getOneTimeLinkSigned()), "VratiParametreCataloguePricesResult"));
        return response;
    }

    public VratiTabluCataloguePricesResponse vratiTabluCataloguePrices(VratiTabluCataloguePrices req) throws RemoteException {
        VratiTabluCataloguePricesResponse response = new VratiTabluCataloguePricesResponse();
        response.setVratiTabluCataloguePricesResult(procitaj(pozovi("VratiTabluCataloguePrices", "OneTimeLink", req.getOneTimeLink(),
                "OneTimeLinkSigned", req.getOneTimeLinkSigned(), "MojePoslednjeOsvezavanje", req.getMojePoslednjeOsvezavanje()), "VratiTabluCataloguePricesResult"));
        return response;
    }

    public UpisiPromenuCataloguePricesResponse upisiPromenuCataloguePrices(UpisiPromenuCataloguePrices req) throws RemoteException {
        UpisiPromenuCataloguePricesResponse response = new UpisiPromenuCataloguePricesResponse();
        response.setUpisiPromenuCataloguePricesResult(procitaj(pozovi("UpisiPromenuCataloguePrices", "OneTimeLink", req.getOneTimeLink(),
                "OneTimeLinkSigned", req.getOneTimeLinkSigned(), "XmlParametri", req.getXmlParametri()), "UpisiPromenuCataloguePricesResult"));
        return response;
    }

    /** Runs a call on a thread of its own and hands its result or its error to the callback. */
    static <T> void asinhrono(Callable<T> poziv, Consumer<T> rezultat, Consumer<Exception> greska) {
        // Each call gets a new thread, not one from a pool. The callbacks run on that thread, not
        // on the Swing event thread.
        new Thread(() -> {
            try {
                rezultat.accept(poziv.call());
            } catch (Exception e) {
                // Any Exception from the call, RemoteException included, goes to the error
                // callback. An Error ends the thread without calling either callback.
                greska.accept(e);
            }
        }).start();
    }

    public void starttest(final Test req, final LicitacijaCallbackHandler callback) {
        // Each start method pairs its synchronous call with the matching receiveResult and
        // receiveError methods of the handler.
        asinhrono(() -> test(req), callback::receiveResulttest, callback::receiveErrortest);
    }

    public void startvratiTablu(final VratiTablu req, final LicitacijaCallbackHandler callback) {
        asinhrono(() -> vratiTablu(req), callback::receiveResultvratiTablu, callback::receiveErrorvratiTablu);
    }

    public void startverifikujSertifikat(final VerifikujSertifikat req, final LicitacijaCallbackHandler callback) {
        asinhrono(() -> verifikujSertifikat(req), callback::receiveResultverifikujSertifikat, callback::receiveErrorverifikujSertifikat);
    }

    public void startvratiSertifikateZaOTL(final VratiSertifikateZaOTL req, final LicitacijaCallbackHandler callback) {
        asinhrono(() -> vratiSertifikateZaOTL(req), callback::receiveResultvratiSertifikateZaOTL, callback::receiveErrorvratiSertifikateZaOTL);
    }

    public void startupisiPromenu(final UpisiPromenu req, final LicitacijaCallbackHandler callback) {
        asinhrono(() -> upisiPromenu(req), callback::receiveResultupisiPromenu, callback::receiveErrorupisiPromenu);
    }

    public void startvratiParametre(final VratiParametre req, final LicitacijaCallbackHandler callback) {
        asinhrono(() -> vratiParametre(req), callback::receiveResultvratiParametre, callback::receiveErrorvratiParametre);
    }
}
