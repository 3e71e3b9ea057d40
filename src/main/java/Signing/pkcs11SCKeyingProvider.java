/*
 * Finds signing certificates on PKCS#11 tokens and prepares signing keys from one of them. Both
 * lookups first let traziPKCS11 make sure a library path is set, then read PKCS11LibPath, list the
 * token slots through pkcs11Drv and read each slot's certificates. IzvuciKvalifikovaneSerifikate
 * keeps every certificate that passes the remote check and a fixed extension check, while
 * izvuciSertifikatPremaFilteru returns the first one that matches a serial and thumbprint. The
 * driver lives in a static field that each lookup and proveriPin overwrite and cleanup unloads, so
 * it is shared by all instances. setSigningAndEncyphermentKeysPKCS11 registers a SunPKCS11
 * provider for one library and slot, opens its key store with the PIN and builds the Base64
 * certificate chain from the local trust store.
 */
package Signing;

import StaticAppRefs.Statics;

import TCS.TrustCertificateStore;

import dotNetSC.pkcs11Drv;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import sun.misc.BASE64Encoder;
import sun.security.pkcs11.SunPKCS11;

import renraRex.wsClientLicitacija;

public class pkcs11SCKeyingProvider implements SCKeyingProviderInterface {

    /**
     * Static, so every instance shares one driver; whichever call assigned it last decides what
     * cleanup unloads.
     */
    static pkcs11Drv pkcs11;
    public wsClientLicitacija licitacijaClient = null;
    
    public pkcs11SCKeyingProvider(wsClientLicitacija licitacijaCli)
    {
        this.licitacijaClient = licitacijaCli;
    }

    /**
     * Loads the driver for the given library and slot, keeps it in the shared field and returns
     * checkPin's answer; any exception from loading or checking also gives false, so a failing
     * driver looks the same as a wrong PIN.
     */
    @Override
    public boolean proveriPin(String dll, long slot, String pin) {
        try {
            pkcs11 = new pkcs11Drv(dll, slot);
            return pkcs11.checkPin(pin);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The field is nulled after Unload, so a second call does nothing.
     */
    @Override
    public void cleanup() {
        if (pkcs11 != null) {
            pkcs11.Unload();
            pkcs11 = null;
        }
    }

    /**
     * A certificate is kept only if the web service accepts its Base64 DER form, it is valid now,
     * and its extension bytes match the fixed array; each kept certificate carries its slot and
     * library path so signing can reopen the same slot later.
     */
    @Override
    public List<X509Cert> IzvuciKvalifikovaneSerifikate(KeyStore keyStore) throws Exception {
        traziPKCS11();
        List<X509Cert> filteredCerts = new ArrayList<>();
        long[] slots = null;
        try {

            // Loops over a single configured library path; if that library fails to load it is
            // skipped and the result is an empty list.
            for (String pkcs11dll : new String[]{Config.VratiVrednostKonfiguracionogElementa("PKCS11LibPath")}) {
                try {
                    pkcs11 = new pkcs11Drv(pkcs11dll);
                } catch (Exception exce) {
                    continue;
                }
                slots = pkcs11.listSlots();
                for (long slot : slots) {
                    String dll = "";
                    try {
                        // Reopens the driver bound to this slot; dll is set only after that
                        // succeeds, so a slot that fails to open is skipped before any certificate
                        // is recorded.
                        pkcs11 = new pkcs11Drv(pkcs11dll, slot);
                        dll = pkcs11dll;
                    } catch (Exception e) {
                        continue;
                    }
                    List<X509Certificate> certsPerSlot = pkcs11.listCertificates(slot);
                    for (X509Certificate cert : certsPerSlot) {
                        if(licitacijaClient.VerifikujSertifikat(new BASE64Encoder().encode(cert.getEncoded())))
                        {
                            try {
                                // kod za izdvajanje kvalifikovanih serifikata
                                cert.checkValidity();

                                // The extension value as returned, still wrapped as a DER octet
                                // string, is compared byte for byte over its own length with this
                                // fixed array.
                                byte[] DERoctetQualified = new byte[]{0x04, 0x16, 0x30, 0x14, 0x30, 0x08, 0x06, 0x06, 0x04, 0x00, (byte) 0x8E, 0x46, 0x01, 0x01, 0x30, 0x08, 0x06, 0x06, 0x04, 0x00, (byte) 0x8E, 0x46, 0x01, 0x04};
                                byte[] DERoctet = cert.getExtensionValue("1.3.6.1.5.5.7.1.3");

                                // A certificate without the extension is left out without any
                                // exception.
                                if (DERoctet != null) {
                                    for (int byteIndex = 0; byteIndex < DERoctet.length; byteIndex++) {
                                        if (DERoctet[byteIndex] != DERoctetQualified[byteIndex]) {
                                            // Thrown only to reach the catch below, which skips
                                            // this certificate and moves on to the next one.
                                            throw new Exception("Sertifikat nije kvalifikovan.");
                                        }
                                    }
                                    filteredCerts.add(new X509Cert(cert, slot, dll));

                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }
            }
            return filteredCerts;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the first certificate in slot order that X509Cert.MatchCertificate accepts for the
     * serial and thumbprint. init records whether any slot opened: if none did, the driver error
     * below is thrown; if slots opened but nothing matched, null is returned, which
     * signer.nonWinInit turns into a not-found error.
     */
    @Override
    public X509Cert izvuciSertifikatPremaFilteru(String issuer, String certificateSN, String certificateThumbprint) throws Exception {
        traziPKCS11();
        long[] slots = null;
        boolean init = false;
        try {
            for (String pkcs11dll : new String[]{Config.VratiVrednostKonfiguracionogElementa("PKCS11LibPath")}) {
                // Cleared first so a library that fails to load leaves no earlier driver in the
                // shared field.
                pkcs11 = null;
                try {
                    pkcs11 = new pkcs11Drv(pkcs11dll);
                } catch (Exception ex) {
                    continue;
                }
                slots = pkcs11.listSlots();
                for (long slot : slots) {
                    String dll = "";
                    try {
                        pkcs11 = new pkcs11Drv(pkcs11dll, slot);
                        dll = pkcs11dll;
                        init = true;
                    } catch (Exception e) {
                        continue;
                    }
                    List<X509Certificate> certsPerSlot = pkcs11.listCertificates(slot);
                    for (X509Certificate cert : certsPerSlot) {
                        if (X509Cert.MatchCertificate(licitacijaClient, certificateSN, certificateThumbprint, cert)) {
                            return new X509Cert(cert, slot, dll);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        if (!init) {
            throw new Exception("Nije uspela inicijalizacija uređaja sa sertifikatom. Proverite da li imate instalirane drajvere za uređaj ili se obratite Vašem izdavaocu kvalifikovanog elektronskog sertifikata.");
        }
        return null;
    }

    /**
     * Shows the library selection dialog when PKCS11LibPath is null or empty, when cfg.xml is
     * missing from the working folder, or when checking for it throws. The dialog is modal, so
     * setVisible blocks until it closes; cancelling throws, and callers read PKCS11LibPath again
     * after this returns.
     */
    void traziPKCS11() throws Exception {
        String pkcs11LibaryPath = Config.VratiVrednostKonfiguracionogElementa("PKCS11LibPath");
        boolean zahtevajIzborPKCS11library = false;
        if (pkcs11LibaryPath != null && !pkcs11LibaryPath.equals("")) {
            try {
                File cfgFile = new File(Statics.appWorkingFolder + File.separator + "cfg.xml");
                if (!cfgFile.exists()) {
                    zahtevajIzborPKCS11library = true;
                }
            } catch (Exception ex) {
                zahtevajIzborPKCS11library = true;
            }
        } else {
            zahtevajIzborPKCS11library = true;
        }
        if (zahtevajIzborPKCS11library) {
            PKCS11LibSelection dlgPKCS11LibSel = new PKCS11LibSelection();
            dlgPKCS11LibSel.setModal(true);
            dlgPKCS11LibSel.setLocationRelativeTo(Statics.mainFrame);
            dlgPKCS11LibSel.setVisible(true);
            if (!dlgPKCS11LibSel.okPressed) {
                dlgPKCS11LibSel.dispose();
                throw new Exception("Neuspela inicijalizacija PKCS#11 provajdera.");
            }
            dlgPKCS11LibSel.setVisible(false);
            dlgPKCS11LibSel.dispose();
        }
    }

    /**
     * The leading "--" makes SunPKCS11.configure read the text itself as the configuration rather
     * than as a file path. Any failure after the provider is added is printed and returned as a
     * SigningTools with initialized false instead of being thrown.
     */
    @Override
    public SigningTools setSigningAndEncyphermentKeysPKCS11(char[] pin, X509Certificate cert, long slot, String pkcs11dllFullPath) {
        String pkcs11ConfigSettings
                = "name = ESSPonudjacApp\n"
                + "library = " + pkcs11dllFullPath + "\n"
                + "slot = " + slot + "\n";

        SigningTools sigTools = new SigningTools();

        // nulti korak
        sigTools.scProvider = new SunPKCS11().configure("--" + pkcs11ConfigSettings);
        // Installed process-wide; signer's constructors call removeProvider beforehand to drop
        // earlier providers of this name.
        Security.addProvider(sigTools.scProvider);

        try {
            // prvi korak
            sigTools.keyStore = KeyStore.getInstance("PKCS11", sigTools.scProvider);
            // drugi korak
            sigTools.keyStore.load(null, pin);

            // treci korak
            String certAlias = sigTools.keyStore.getCertificateAlias(cert);
            sigTools.publicKeyCard = cert.getPublicKey();
            // No key password is passed because the key store was already loaded with the PIN.
            sigTools.privateKeyCard = (PrivateKey) sigTools.keyStore.getKey(certAlias, null);

            // sertifikati
            try {
                // ceo lanac sertifikata za licitaciju

                String tcsCertStoreFilePath = Statics.appWorkingFolder + File.separator + "TCS";
                TrustCertificateStore tss = new TrustCertificateStore(tcsCertStoreFilePath, "licitacija");

                List<X509Certificate> chain = tss.buildCertificateChain(cert);

                // Each chain certificate is stored as Base64 DER, in the order
                // buildCertificateChain returns them.
                sigTools.Chain = new String[chain.size()];
                int i = 0;
                for (X509Certificate x509Certificate : chain) {
                    sigTools.Chain[i++] = new BASE64Encoder().encode(x509Certificate.getEncoded());
                }

                sigTools.initialized = true;

                return sigTools;
            } catch (Exception exc) {
                throw exc;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sigTools.initialized = false;
            return sigTools;
        }
    }
}
