/*
 * Checks that the internet is reachable, optionally through an HTTP proxy described by
 * configuration values. ProveriInetKonekciju builds the shared static proxy on first use via
 * postaviProxy, then tries a fixed list of public sites in order and stops at the first one
 * testInet can resolve and read. Only when every site fails does it throw. testInet connects
 * through whatever the proxy field holds at that moment.
 */
package renraRex;

import DebugLogger.Log;

import Signing.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public final class Common {

	public static Proxy proxy = null;	
	
	public static void ProveriInetKonekciju() throws Exception{
		
		Log.appendLine("ProveriInetKonekciju()", "DP_1.1");
		
		// When configuration asks for no proxy, proxy stays null, so this setup runs again on
		// every call.
		if (proxy == null) {
			Log.appendLine("ProveriInetKonekciju()", "DP_1.2");
			postaviProxy();		
		}
		
		Log.appendLine("ProveriInetKonekciju()", "DP_1.8");
		// The two arrays are paired by index: each URL goes with the host name looked up before
		// connecting to it.
		String[] inetTestSites = new String[]{"http://www.msftncsi.com/ncsi.txt", "http://www.google.com", "http://www.yahoo.com", "http://www.krstarica.com"};
		String[] inetTestDomains = new String[]{"dns.msftncsi.com", "www.google.com", "www.yahoo.com", "www.krstarica.com"};
		
		boolean inetOK = false;		
		for (int i=0; i<inetTestSites.length; i++) {
			inetOK =  testInet(inetTestSites[i], inetTestDomains[i]);
			if (inetOK) {
				break;
			}
		}
		
		if (!inetOK) {
			Log.appendLine("ProveriInetKonekciju()", "DP_1.10");
			throw new Exception("Javni sajtovi su nedostupni. Proverite stanje internet konekcije.");			
		}
		Log.appendLine("ProveriInetKonekciju()", "DP_1.11");
		
	}
	
	private static boolean testInet(String site, String domain) throws Exception{
		boolean inetOK = false;
        BufferedReader in = null;		
		try {
            // The DNS lookup of the paired domain comes first; an unknown host throws and counts
            // as failure before any connection is opened.
            InetAddress.getByName(domain);
            URL url = new URL(site);
            URLConnection connection = null;
            if (proxy != null) {
            	connection = url.openConnection(proxy);
            } else {
            	connection = url.openConnection();
            }           
        	in =  new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            // The whole body is read, so success means the response arrived in full, not merely
            // that the connection opened.
            while ((inputLine = in.readLine()) != null) {
	               System.out.println(inputLine);
            }
            Log.appendLine("testInet()", "DP_1.9site: " + site + " / domain: " + domain);
	          inetOK = true;
        } catch (Exception e) {
        	inetOK = false;
        	Log.appendLine("testInet()", "DP_1.10 - FAILED TO CONNECT TO site: " + site + " / domain: " + domain);
        }
        finally {
        	try {
        		in.close();
        	}
        	catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
		
		return inetOK;
	}	
	
	static Proxy postaviProxy() throws Exception {
		// Cleared first so that a disabled or failed setup leaves no proxy from an earlier call.
		proxy = null;
		
		try {
			boolean koristiProxy = false;
			try {
				// A missing or non-true value leaves koristiProxy false, since parseBoolean
				// accepts only a case-insensitive true.
				koristiProxy = Boolean.parseBoolean(Config.VratiVrednostKonfiguracionogElementa("useProxy"));
			} catch (Exception e1) {
				// missing setting means no proxy
			}			
			
			if (koristiProxy) {
				Log.appendLine("postaviProxy()", "DP_1.2");
				
				String proxyAddress = Config.VratiVrednostKonfiguracionogElementa("proxyAddress");			
				String proxyPort = Config.VratiVrednostKonfiguracionogElementa("proxyPort");
				
				Log.appendLine("postaviProxy()", "DP_1.2.1 proxy addr: "+proxyAddress+" proxy port: "+proxyPort);
				
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, Integer.parseInt(proxyPort)));
				
				Log.appendLine("postaviProxy()", "DP_1.3");
				boolean koristiProxyAuth = false;
				try {
					koristiProxyAuth = Boolean.parseBoolean(Config.VratiVrednostKonfiguracionogElementa("useProxyAuth"));
				} catch (Exception e1) {
					// missing setting means no proxy authentication
				}
				
				if (koristiProxyAuth) {
					
					Log.appendLine("postaviProxy()", "DP_1.4");
					
					Authenticator authenticator = new Authenticator() {
					
					    // Credentials are read from configuration each time the JVM asks for them,
					    // not captured when the proxy is set up.
					    public PasswordAuthentication getPasswordAuthentication() {

					    	// The proxy's credentials go to the proxy alone, not to a server that asks.
					    	if (getRequestorType() != RequestorType.PROXY) {
					    		return null;
					    	}

					    	Log.appendLine("postaviProxy()", "DP_1.5");

					    	String proxyUsername = Config.VratiVrednostKonfiguracionogElementa("proxyUsername");
					    	String proxyPassword = Config.VratiVrednostKonfiguracionogElementa("proxyPassword");
					    	
					    	Log.appendLine("postaviProxy()", "DP_1.5.1 proxy user: "+proxyUsername);
					    	
					    	return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
					    }
					};
					
					// Installs the authenticator JVM-wide, so it answers proxy challenges for
					// every connection in the process, not only these tests.
					Authenticator.setDefault(authenticator);

					Log.appendLine("postaviProxy()", "DP_1.6");
				}			
			}
		} catch (Exception e) {		
			Log.appendLine("postaviProxy()", "DP_1.7 Greska u postavljanju podesavanja za proxy server u proveri inet konekcije: " + e.getMessage());
			// Every setup failure, a non-numeric port included, is rethrown as a plain Exception
			// carrying the original message.
			throw new Exception("Greska u postavljanju podesavanja za proxy server u proveri inet konekcije: " + e.getMessage());
		}
		
		return proxy;
	}
}
