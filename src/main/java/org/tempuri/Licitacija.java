/*
 * Declares a remote service with six operations, each offered in two forms: a blocking call that
 * takes a request object and returns its response type, and a start-prefixed call that takes the
 * same request plus a LicitacijaCallbackHandler and returns nothing. Both forms may throw
 * RemoteException.
 */
package org.tempuri;

/**
 * Licitacija java interface
 */
public interface Licitacija {

    /**
     * Blocking form: the caller waits and gets the response object directly; the other operations
     * below follow the same shape with their own request and response types.
     */
    public TestResponse test(Test req) throws java.rmi.RemoteException;

    /**
     * The callback form's outcome corresponds by name to the handler's receiveResulttest and
     * receiveErrortest methods.
     */
    public void starttest(Test req,
                          LicitacijaCallbackHandler callback)
        throws java.rmi.RemoteException;

    public VratiTabluResponse vratiTablu(VratiTablu req) throws java.rmi.RemoteException;

    public void startvratiTablu(VratiTablu req,
                                LicitacijaCallbackHandler callback)
        throws java.rmi.RemoteException;

    public VerifikujSertifikatResponse verifikujSertifikat(VerifikujSertifikat req) throws java.rmi.RemoteException;

    public void startverifikujSertifikat(VerifikujSertifikat req,
                                         LicitacijaCallbackHandler callback)
        throws java.rmi.RemoteException;

    public VratiSertifikateZaOTLResponse vratiSertifikateZaOTL(VratiSertifikateZaOTL req) throws java.rmi.RemoteException;

    public void startvratiSertifikateZaOTL(VratiSertifikateZaOTL req,
                                           LicitacijaCallbackHandler callback)
        throws java.rmi.RemoteException;

    public UpisiPromenuResponse upisiPromenu(UpisiPromenu req) throws java.rmi.RemoteException;

    public void startupisiPromenu(UpisiPromenu req,
                                  LicitacijaCallbackHandler callback)
        throws java.rmi.RemoteException;

    public VratiParametreResponse vratiParametre(VratiParametre req) throws java.rmi.RemoteException;

    public void startvratiParametre(VratiParametre req,
                                    LicitacijaCallbackHandler callback)
        throws java.rmi.RemoteException;
}
