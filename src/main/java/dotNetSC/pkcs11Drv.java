package dotNetSC;

import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_CERTIFICATE_TYPE;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_CLASS;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_VALUE;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKC_X_509;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKF_SERIAL_SESSION;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKO_CERTIFICATE;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKU_USER;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Smart-card access through a PKCS#11 library: slots, certificates and the PIN check. The library
 * stays loaded for the process (the JDK keeps one instance per library, shared with the SunPKCS11
 * provider); Unload closes this driver's session.
 */
public class pkcs11Drv {

    PKCS11 pkcs11;
    long slot = -1;
    long session = -1;

    public pkcs11Drv(String library) throws IOException, PKCS11Exception {
        pkcs11 = PKCS11.getInstance(library, "C_GetFunctionList", null, false);
    }

    /**
     * Opens a session on the slot: fails when the slot holds no usable token.
     */
    public pkcs11Drv(String library, long slot) throws IOException, PKCS11Exception {
        this(library);
        openSession(slot);
    }

    /**
     * The slots that hold a token.
     */
    public long[] listSlots() throws PKCS11Exception {
        return pkcs11.C_GetSlotList(true);
    }

    long openSession(long slot) throws PKCS11Exception {
        if (session != -1 && this.slot == slot)
            return session;
        Unload();
        this.slot = slot;
        session = pkcs11.C_OpenSession(slot, CKF_SERIAL_SESSION, null, null);
        return session;
    }

    /**
     * The X.509 certificate objects of the token in the slot.
     */
    public List<X509Certificate> listCertificates(long slot) throws IOException, PKCS11Exception {
        long s = openSession(slot);
        List<X509Certificate> certs = new ArrayList<>();
        pkcs11.C_FindObjectsInit(s, new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE), new CK_ATTRIBUTE(CKA_CERTIFICATE_TYPE, CKC_X_509)});
        try {
            for (long object : pkcs11.C_FindObjects(s, 100)) {
                CK_ATTRIBUTE[] value = {new CK_ATTRIBUTE(CKA_VALUE)};
                pkcs11.C_GetAttributeValue(s, object, value);
                certs.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(value[0].getByteArray())));
            }
        } catch (CertificateException e) {
            throw new IOException(e);
        } finally {
            pkcs11.C_FindObjectsFinal(s);
        }
        return certs;
    }

    /**
     * Logs in on this driver's slot: true, or false for a wrong PIN. A login left by an earlier
     * signer is ended first, so the PIN is always checked; the new login is not kept.
     */
    public boolean checkPin(String pin) throws PKCS11Exception {
        long s = openSession(slot);
        try {
            pkcs11.C_Logout(s);
        } catch (PKCS11Exception e) {
            // not logged in
        }
        try {
            pkcs11.C_Login(s, CKU_USER, pin.toCharArray());
        } catch (PKCS11Exception e) {
            if (e.getErrorCode() == PKCS11Exception.CKR_PIN_INCORRECT)
                return false;
            throw e;
        }
        pkcs11.C_Logout(s);
        return true;
    }

    public void Unload() {
        if (session == -1)
            return;
        try {
            pkcs11.C_CloseSession(session);
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        session = -1;
    }
}
