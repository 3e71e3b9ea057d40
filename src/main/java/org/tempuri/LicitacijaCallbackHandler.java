/*
 * Receives the outcomes of Licitacija's callback-form operations through one result method and one
 * error method per operation, all with empty bodies, so a subclass overrides only the ones it
 * needs. An optional caller-chosen object travels with the handler and is read back through
 * getClientData.
 */
package org.tempuri;

/**
 *  LicitacijaCallbackHandler Callback class, Users can extend this class and implement
 *  their own receiveResult and receiveError methods.
 */
public abstract class LicitacijaCallbackHandler {
    /**
     * Opaque value set only by the constructors; this class never inspects it, it only hands it
     * back.
     */
    protected Object clientData;

	public LicitacijaCallbackHandler() {
		this.clientData = null;
	}

    public LicitacijaCallbackHandler(Object clientData) {
        this.clientData = clientData;
    }

    public Object getClientData() {
        return this.clientData;
    }

    /**
     * Empty by default, so a result nobody overrides is silently dropped.
     */
    public void receiveResulttest(TestResponse result) {
    }

    public void receiveErrortest(Exception e) {
    }

    public void receiveResultvratiTablu(VratiTabluResponse result) {
    }

    public void receiveErrorvratiTablu(Exception e) {
    }

    public void receiveResultverifikujSertifikat(VerifikujSertifikatResponse result) {
    }

    public void receiveErrorverifikujSertifikat(Exception e) {
    }

    public void receiveResultvratiSertifikateZaOTL(VratiSertifikateZaOTLResponse result) {
    }

    public void receiveErrorvratiSertifikateZaOTL(Exception e) {
    }

    public void receiveResultupisiPromenu(UpisiPromenuResponse result) {
    }

    public void receiveErrorupisiPromenu(Exception e) {
    }

    public void receiveResultvratiParametre(VratiParametreResponse result) {
    }

    public void receiveErrorvratiParametre(Exception e) {
    }
}
