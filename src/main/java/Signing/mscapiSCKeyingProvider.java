/*
 * Collects the current Windows user's personal-store certificates, read through the SunMSCAPI
 * provider, that pass a set of checks. IzvuciKvalifikovaneSerifikate keeps an entry only if it has
 * a private key, if the web-service client accepts its Base64 encoding, if it is within its
 * validity period, and if one extension value matches a fixed byte array.
 */
package Signing;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import sun.misc.BASE64Encoder;

import renraRex.wsClientLicitacija;

public class mscapiSCKeyingProvider implements SCKeyingProviderInterface
{

	public KeyStore keyStore = null;
	public wsClientLicitacija licitacijaClient = null;
	
	public mscapiSCKeyingProvider(wsClientLicitacija licitacijaCli){
		this.licitacijaClient = licitacijaCli;
	}
	
	@Override
	public boolean proveriPin(String dll,long slot, String pin) {
		return false;
	}

	
	public void cleanup()
	{}
	

	public SigningTools setSigningAndEncyphermentKeysPKCS11(char[] pin,
			X509Certificate cert,long slotNumber, String pkcs11DLLFile) {
		return null;
	}

	@Override
	public List<X509Cert> IzvuciKvalifikovaneSerifikate(KeyStore keyStore)  throws Exception
	{
		List<X509Cert> filteredCerts = new ArrayList<X509Cert>();
		try
		{
			if (keyStore == null)
			{
				// A null argument makes the method open the Windows-My store with no stream or
				// password and keep it in the field.
				keyStore = KeyStore.getInstance("Windows-My", "SunMSCAPI");
				keyStore.load(null, null);
				this.keyStore = keyStore;
			}
			Enumeration<String> oEnum = keyStore.aliases();

				while(oEnum.hasMoreElements())
				{
					
					String sAlias = oEnum.nextElement();
					X509Certificate oPublicCertificate = (X509Certificate) keyStore.getCertificate(sAlias);
					// getKey with a null password yields null for entries without a private key,
					// and those entries are skipped.
					PrivateKey pkey = (PrivateKey) keyStore.getKey(sAlias, null);
					
					// Da li je u personal storu
					if(pkey != null){
						// Verifikuj sertifikat
						if(licitacijaClient.VerifikujSertifikat(new BASE64Encoder().encode(oPublicCertificate.getEncoded()))){
							
							// Da li je kvalifikovan
							try{
								oPublicCertificate.checkValidity();

								byte[] DERoctetQualified = {
										0x04, 0x16, 0x30, 0x14, 0x30, 0x08, 0x06, 0x06, 0x04, 0x00, (byte) 0x8E, 0x46, 0x01, 0x01, 0x30, 0x08, 0x06, 0x06, 0x04, 0x00, (byte) 0x8E, 0x46, 0x01, 0x04 };

								// The extension value comes back still DER-wrapped and is compared
								// raw against the expected array. A missing extension gives null,
								// and the certificate is then left out.
								byte[] DERoctet =  oPublicCertificate.getExtensionValue("1.3.6.1.5.5.7.1.3");
								
								if(DERoctet != null){
									// Any byte that differs throws. The empty catch below then
									// drops only this certificate and moves on to the next alias,
									// as it also does for an expired or not-yet-valid one.
									for(int i=0;i<DERoctet.length;i++) {
						                if(DERoctet[i] != DERoctetQualified[i])
						                {
						                	throw new Exception("Sertifikat nije kvalifikovan.");
						                }
						                
						            }
									
									filteredCerts.add(new X509Cert(oPublicCertificate,-1L, null));
								}
								
								
								
							}
							catch(Exception e){
									
							}
						
						}
					}
					
					
				}
		}
		catch(Exception ex)
		{
			// Errors outside the per-certificate try, such as a failure to load the store, stop
			// the whole scan.
			throw new Exception("Greska u filtriranju kvalifikovanih sertifikata: " + ex.getMessage());
		}
		

		
		
		return filteredCerts;
	}


	@Override
	public X509Cert izvuciSertifikatPremaFilteru(String issuer,
			String certificateSN, String certificateThumbprint) throws Exception {
		return null;
	}
}
