package Signing;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;

/**
 * The provider, keys and certificate chain set up for signing; initialized tells whether that
 * succeeded.
 */
public class SigningTools {
    public Provider scProvider;
    public KeyStore keyStore;
    public PublicKey publicKeyCard;
    public PrivateKey privateKeyCard;
    public String[] Chain;
    public boolean initialized = false;
}
