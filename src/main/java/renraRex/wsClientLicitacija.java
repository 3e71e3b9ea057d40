/*
 * SOAP client for the Licitacija web service, wrapping the generated Axis2 stub. The constructor
 * checks internet connectivity, then creates the stub for the given or default endpoint. It
 * engages the addressing module, sets a 30-second timeout, and applies proxy settings read from
 * Config by postaviProxy. It then installs an HTTPS socket factory built from the certificates in
 * the working folder's SSL store. Each service method builds a request object, checks connectivity
 * before and after the remote call, logs the call through the supplied Logger, and returns the
 * unwrapped result. VerifikujSertifikat and VratiSertifikateZaOTL turn a RemoteException into a
 * plain Exception. The other methods print it and return null.
 */
package renraRex;

import ClientLogging.Logger;

import DebugLogger.Log;

import SSLContextProvider.Context;

import Signing.Config;

import StaticAppRefs.Statics;

import TCS.TrustCertificateStore;

import java.io.File;
import java.rmi.RemoteException;

import org.apache.axis2.client.Options;
import org.apache.axis2.java.security.SSLProtocolSocketFactory;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.protocol.Protocol;
import org.tempuri.LicitacijaStub;
import org.tempuri.UpisiPromenu;
import org.tempuri.UpisiPromenuCataloguePrices;
import org.tempuri.UpisiPromenuCataloguePricesResponse;
import org.tempuri.UpisiPromenuResponse;
import org.tempuri.VerifikujSertifikat;
import org.tempuri.VerifikujSertifikatResponse;
import org.tempuri.VratiParametre;
import org.tempuri.VratiParametreCataloguePrices;
import org.tempuri.VratiParametreCataloguePricesResponse;
import org.tempuri.VratiParametreResponse;
import org.tempuri.VratiSertifikateZaOTL;
import org.tempuri.VratiSertifikateZaOTLResponse;
import org.tempuri.VratiTablu;
import org.tempuri.VratiTabluCataloguePrices;
import org.tempuri.VratiTabluCataloguePricesResponse;
import org.tempuri.VratiTabluResponse;

/**
 * One instance holds one configured stub; every call shares its options, proxy and SSL context.
 */
public class wsClientLicitacija {
	private LicitacijaStub lStub;
	public Logger myLogger;
	/**
	 * Tag passed with each log entry so lines from this client can be told apart.
	 */
	private String myComponentName = "LicitacijaClient";
	/**
	 * Public and assigned only at the end of the constructor; it wraps the SSL context used for
	 * HTTPS.
	 */
	public Context context;
	
	/**
	 * Throws when there is no connectivity, when proxy settings cannot be applied, or when the
	 * certificate store or SSL context fails. A null endpointAddress throws at the equals check.
	 */
	public wsClientLicitacija(String endpointAddress, Logger myLogger) throws Exception
	{
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Creating webclient. Endpoint address: \"" + endpointAddress + "\"");
		this.myLogger = myLogger;
		Log.appendLine("wsClientLicitacija()", "DP_0.1");
		// Runs after myLogger is assigned, because ProveriKonekciju logs through that field on
		// failure.
		ProveriKonekciju();
		
		Log.appendLine("wsClientLicitacija()", "DP_0.2");
		
		// An empty address selects the stub's no-argument constructor, so the endpoint built into
		// the generated stub is used.
		if(endpointAddress.equals(""))
			lStub = new LicitacijaStub();		
		else
			lStub = new LicitacijaStub(endpointAddress);
		
		Log.appendLine("wsClientLicitacija()", "DP_0.3");
		// The addressing module must be available to the Axis2 client; otherwise engageModule
		// throws and construction fails.
		lStub._getServiceClient().engageModule("addressing");		
		Options clientOptions = lStub._getServiceClient().getOptions();
		clientOptions.setTimeOutInMilliSeconds(30000L);//30sec
		
		Log.appendLine("wsClientLicitacija()", "DP_0.4");
		try{
			
			//check whether to use proxy
			boolean koristiProxy = false;
			try{
				// Failure to read the key or any text other than "true" leaves the proxy off, so a
				// missing setting means a direct connection.
				koristiProxy = Boolean.parseBoolean(Config.VratiVrednostKonfiguracionogElementa("useProxy"));
			}catch(Exception e) {
				koristiProxy = false;
			}
			
			if(koristiProxy) {
				Log.appendLine("wsClientLicitacija()", "DP_0.5");
				HttpTransportProperties.ProxyProperties proxyProperties = postaviProxy();
				Log.appendLine("wsClientLicitacija()", "DP_0.6");
				clientOptions.setProperty("PROXY", proxyProperties);
				Log.appendLine("wsClientLicitacija()", "DP_0.7");
			}
		}catch(Exception e) {
			Log.appendLine("wsClientLicitacija()", "DP_0.8 Greska u postavljanju podesavanja za proxy server: " + e.getMessage());
			// Any proxy setup failure is rethrown with a message, including a
			// NumberFormatException from a non-numeric port in postaviProxy. The client then
			// cannot be created until the setting is corrected.
			throw new Exception("Greska u postavljanju podesavanja za proxy server: " + e.getMessage());
		}
		
		// Writes back the options object that was read and modified above, including timeout and
		// proxy.
		lStub._getServiceClient().setOptions(clientOptions); 
		
		Log.appendLine("wsClientLicitacija()", "DP_0.9");
		/*Pri kreiranju objekta potrebno je proslediti putanju do skladista sertifikata za Trusted SSL komunikaciju.
		 */
		String sslCertStoreFilePath = Statics.appWorkingFolder + File.separator + "SSL";
		// Certificates come from the SSL subfolder of the application's working folder, under the
		// given store name.
		TrustCertificateStore sslcs = new TrustCertificateStore(sslCertStoreFilePath, "licitacija");
		
		Log.appendLine("wsClientLicitacija()", "DP_0.10");
		// The SSL context trusts exactly the certificates returned by the store. The protocol
		// object's 443 is the port used for https URLs that name none.
		context = new Context(sslcs.getAllCerts());
		//plug in the SSL socket factory built from the trusted certificate store
		lStub._getServiceClient().getOptions().setProperty(
				"CUSTOM_PROTOCOL_HANDLER",
				new Protocol("https",
						new SSLProtocolSocketFactory(context.getContext()), 443));
		
		Log.appendLine("wsClientLicitacija()", "DP_0.11");
	}
	
	/**
	 * Builds Axis2 proxy properties from Config. A null address or port is left unset on the
	 * object. Credentials are added only when useProxyAuth parses as true, and each credential is
	 * set only if present.
	 */
	HttpTransportProperties.ProxyProperties postaviProxy() {
		HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
		String proxyAddress = Config.VratiVrednostKonfiguracionogElementa("proxyAddress");
		String proxyPort = Config.VratiVrednostKonfiguracionogElementa("proxyPort");
		
		Log.appendLine("postaviProxy()", "DP_0.5.1 proxy addr: " + proxyAddress + " proxy port: " + proxyPort);
		
		if(proxyAddress!=null) {
			proxyProperties.setProxyName(proxyAddress);
		}
		if(proxyPort!=null) {
			// For example, "8080" becomes port 8080. Text that is not an integer, or has
			// surrounding spaces, throws NumberFormatException to the constructor.
			proxyProperties.setProxyPort(Integer.valueOf(proxyPort));
		}
		
		boolean koristiProxyAuth = false;
		
		try{
			koristiProxyAuth = Boolean.parseBoolean(Config.VratiVrednostKonfiguracionogElementa("useProxyAuth"));
		}catch(Exception e) {
			koristiProxyAuth = false;
		}
		
		if(koristiProxyAuth) {
			String proxyUsername = Config.VratiVrednostKonfiguracionogElementa("proxyUsername");
			String proxyPassword = Config.VratiVrednostKonfiguracionogElementa("proxyPassword");
			
			// The password itself is never written to the log, only whether one is set.
			Log.appendLine("postaviProxy()", "DP_0.5.2 proxy user: " + proxyUsername + "proxy pass: " + (proxyPassword == null ? "null" : "****"));
			if(proxyUsername!=null) {
				proxyProperties.setUserName(proxyUsername);
			}
			if(proxyPassword!=null) {
				proxyProperties.setPassWord(proxyPassword);
			}
		}
		
		return proxyProperties;
	}
	
	/**
	 * Delegates to Common.ProveriInetKonekciju. On failure it logs to both loggers and rethrows
	 * the same exception, so callers see the original cause.
	 */
	void ProveriKonekciju() throws Exception {
		try {
			Common.ProveriInetKonekciju();
			Log.appendLine("ProveriKonekciju()", "DP_1.12");
		} catch (Exception ex) {
			Log.appendLine("ProveriKonekciju()", "DP_1.13 " + ex.getMessage());
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "There is no internet connection.");
			throw ex;
		}
	}
	
	/* returns the server's verification result for the given certificate
	 */
	public boolean VerifikujSertifikat(String certB64) throws Exception{
		// Asks the server to verify a Base64 certificate and returns its boolean verdict. The
		// response's err text is only logged, not returned.
		VerifikujSertifikat request = new VerifikujSertifikat();
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Call to: \"VerifikujSertifikat\"; Args: certB64\"" + certB64 + "\"");
		request.setCertB64(certB64);
		try{
			ProveriKonekciju();
			VerifikujSertifikatResponse response = lStub.verifikujSertifikat(request);
			// Each call is followed by a second connectivity check. If that check fails, its
			// exception propagates and the response already received is discarded.
			ProveriKonekciju();
			boolean result = response.getVerifikujSertifikatResult();
			String err = response.getErr();
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VerifikujSertifikat\"; Result: \"" + result + "\"; err: \"" + err + "\"");
			return result;
		}catch(RemoteException e){
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VerifikujSertifikat\"; Error: \"" + e.getMessage() + "\"");
			throw new Exception("Greška u verifikaciji sertifikata na serveru - "+e.getMessage());
		}
	}
	
	/**
	 * Sends the one-time link and returns the server's string result; remote failures become an
	 * Exception with a message about signing in.
	 */
	public String VratiSertifikateZaOTL(String OneTimeLink) throws Exception{
		VratiSertifikateZaOTL request = new VratiSertifikateZaOTL();
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Call to: \"VratiSertifikateZaOTL\"; Args: OneTimeLink\"" + OneTimeLink + "\"");
		request.setOneTimeLink(OneTimeLink);
		try{
			ProveriKonekciju();
			VratiSertifikateZaOTLResponse response = lStub.vratiSertifikateZaOTL(request);
			ProveriKonekciju();
			String result = response.getVratiSertifikateZaOTLResult();
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VratiSertifikateZaOTL\"; Result: \"" + result + "\"");
			return result;
		}catch(RemoteException e){
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VratiSertifikateZaOTL\"; Error: \"" + e.getMessage() + "\"");
			throw new Exception("Greška u prijavi na licitaciju - "+e.getMessage());
		}
	}
	
	/**
	 * Sends the one-time link together with its signed form. On a RemoteException the method logs
	 * it and returns null instead of throwing, so callers must check for null.
	 */
	public String VratiParametre(String otl, String otlSigned) throws Exception{
		VratiParametre request = new VratiParametre();
		request.setOneTimeLink(otl);
		request.setOneTimeLinkSigned(otlSigned);
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Call to: \"VratiParametre\"; Args: OneTimeLink=\"" + otl + "\", OneTimeLinkSigned=\"" + otlSigned + "\"");
		try{
			ProveriKonekciju();
			VratiParametreResponse response = lStub.vratiParametre(request);
			ProveriKonekciju();
			String result = response.getVratiParametreResult();
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VratiParametre\"; Result: \"" + result + "\"");
			return result;
		}catch(RemoteException e){
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VratiParametre\"; Error: \"" + e.getMessage() + "\"");
			e.printStackTrace();
		}
		return null;
	}
	
	public String VratiParametreCataloguePrices(String otl, String otlSigned) throws Exception{
		VratiParametreCataloguePrices request = new VratiParametreCataloguePrices();
		request.setOneTimeLink(otl);
		request.setOneTimeLinkSigned(otlSigned);
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Call to: \"VratiParametreCataloguePrices\"; Args: OneTimeLink=\"" + otl + "\", OneTimeLinkSigned=\"" + otlSigned + "\"");
		try{
			ProveriKonekciju();
			VratiParametreCataloguePricesResponse response = lStub.vratiParametreCataloguePrices(request);
			ProveriKonekciju();
			String result = response.getVratiParametreCataloguePricesResult();
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VratiParametreCataloguePrices\"; Result: \"" + result + "\"");
			return result;
		}catch(RemoteException e){
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"VratiParametreCataloguePrices\"; Error: \"" + e.getMessage() + "\"");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Passes the caller's last refresh time so the server can answer relative to it. This method
	 * writes nothing to myLogger, and returns null on a remote failure.
	 */
	public String VratiTablu(String otl, String otlSigned, String poslednjeVremeOsvezavanja) throws Exception{
		VratiTablu request = new VratiTablu();
		request.setOneTimeLink(otl);
		request.setOneTimeLinkSigned(otlSigned);
		request.setMojePoslednjeOsvezavanje(poslednjeVremeOsvezavanja);
		try{
			ProveriKonekciju();
			VratiTabluResponse response = lStub.vratiTablu(request);
			ProveriKonekciju();
			return response.getVratiTabluResult();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Catalogue-price variant of VratiTablu, with the same arguments, no logging and a null result
	 * on a remote failure.
	 */
	public String VratiTabluCataLoguePrices(String otl, String otlSigned, String poslednjeVremeOsvezavanja) throws Exception{
		VratiTabluCataloguePrices request = new VratiTabluCataloguePrices();
		request.setOneTimeLink(otl);
		request.setOneTimeLinkSigned(otlSigned);
		request.setMojePoslednjeOsvezavanje(poslednjeVremeOsvezavanja);
		try{
			ProveriKonekciju();
			VratiTabluCataloguePricesResponse response = lStub.vratiTabluCataloguePrices(request);
			ProveriKonekciju();
			return response.getVratiTabluCataloguePricesResult();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Submits XML parameters for the one-time link and returns the server's string result; null
	 * when the remote call fails.
	 */
	public String UpisiPromenu(String otl, String otlSigned, String xmlParametri) throws Exception{
		UpisiPromenu request = new UpisiPromenu();
		request.setOneTimeLink(otl);
		request.setOneTimeLinkSigned(otlSigned);
		request.setXmlParametri(xmlParametri);
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Call to: \"UpisiPromenu\"; Args: OneTimeLink=\"" + otl + "\", OneTimeLinkSigned=\"" + otlSigned + "\", XmlParametri=\"" + xmlParametri + "\"");
		try{
			ProveriKonekciju();
			UpisiPromenuResponse response = lStub.upisiPromenu(request);
			ProveriKonekciju();
			String result = response.getUpisiPromenuResult();
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "UpisiPromenu from: \"VratiTablu\"; Result: \"" + result + "\"");
			return result;
		}catch(RemoteException e){
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "UpisiPromenu from: \"VratiTablu\"; Error: \"" + e.getMessage() + "\"");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Catalogue-price variant of UpisiPromenu, with the same arguments and the same
	 * null-on-remote-failure rule.
	 */
	public String UpisiPromenuCataLoguePrices(String otl, String otlSigned, String xmlParametri) throws Exception{
		UpisiPromenuCataloguePrices request = new UpisiPromenuCataloguePrices();
		request.setOneTimeLink(otl);
		request.setOneTimeLinkSigned(otlSigned);
		request.setXmlParametri(xmlParametri);
		myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Call to: \"UpisiPromenuCataloguePrices\"; Args: OneTimeLink=\"" + otl + "\", OneTimeLinkSigned=\"" + otlSigned + "\", XmlParametri=\"" + xmlParametri + "\"");
		try{
			ProveriKonekciju();
			UpisiPromenuCataloguePricesResponse response = lStub.upisiPromenuCataloguePrices(request);
			ProveriKonekciju();
			String result = response.getUpisiPromenuCataloguePricesResult();
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"UpisiPromenuCataloguePrices\"; Result: \"" + result + "\"");
			return result;
		}catch(RemoteException e){
			myLogger.AppendToLogOrCreateINewIfNotExists(myComponentName, "Response from: \"UpisiPromenuCataloguePrices\"; Error: \"" + e.getMessage() + "\"");
			e.printStackTrace();
		}
		return null;
	}
}
