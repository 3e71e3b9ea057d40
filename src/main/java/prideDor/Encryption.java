/*
 * Encrypts and decrypts byte arrays with AES-128 in CBC mode with PKCS5 padding, using a key and
 * IV held in the instance. The pair comes from random bytes, from a GUID string, or from
 * setKeyAndVector, and decrypting needs the same pair that was used to encrypt.
 */
package prideDor;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.ssl.util.UTF8;

public class Encryption {
	private int IV_SIZE = 16;
	private int KEY_SIZE = 16;
		
	public byte[] iv = new byte[IV_SIZE];
	public byte[] aesKey = new byte[KEY_SIZE];
	boolean initialized = false;
	
	public Encryption(boolean init) {
		SecureRandom random = new SecureRandom();
		random.nextBytes(iv);
		random.nextBytes(aesKey);
		initialized = true;
	}
	
	/**
	 * Hyphens are dropped and the text's UTF-8 bytes are XORed with their own reverse; the first
	 * 16 result bytes become the key and the next 16 the IV. For a 32-character GUID the result
	 * reads the same backwards, so the IV is the key in reverse order; fewer than 32 bytes makes
	 * arraycopy throw, and extra bytes are ignored.
	 */
	public Encryption(String otlGuid) throws Exception {		
		byte[] guidBytes = UTF8.toBytes(otlGuid.replaceAll("-", ""));
		byte[] guidBytesReversed = reverse(guidBytes);
		byte[] xoredResult = XOR(guidBytes, guidBytesReversed);
		System.arraycopy(xoredResult, 0, aesKey, 0, KEY_SIZE);
		System.arraycopy(xoredResult, KEY_SIZE, iv, 0, IV_SIZE);
		initialized = true;		
	}
	
	public void setKeyAndVector(byte[] IV, byte[] key) throws Exception {
		if (IV.length != IV_SIZE || key.length != KEY_SIZE) {
			throw new Exception("Invalid Key or Vector size");
		}
		
		// Stores the caller's arrays themselves, so later changes to them change the key and IV
		// used.
		iv = IV;
		aesKey = key;
		initialized = true;
	}
	
	public byte[] encrypt(byte[] input) throws Exception {
		
		try {
			if (!initialized) {
				throw new Exception("Not Initialized");
			}
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
	        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
	        // Output is padded up to the next multiple of 16 bytes, e.g. 20 input bytes give 32
	        // and 16 give 32.
	        return cipher.doFinal(input);
		} catch (Exception ex) {			
			ex.printStackTrace();
			throw ex;
		}
        
	}
	
	public byte[] decrypt(byte[] cipherText) throws Exception {
		try {
			if (!initialized) {
				throw new Exception("Not Initialized");
			}
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
	        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
	        
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
	        return cipher.doFinal(cipherText);
		} catch (Exception ex) {			
			ex.printStackTrace();
			throw ex;
		}
        
	}
	
    /**
     * Fails on unequal lengths rather than truncating to the shorter array.
     */
    public static byte[] XOR( byte[] in1, byte[] in2 ) throws Exception {    
    	if (in1.length != in2.length) {
    		throw new Exception("Arrays must be the same size in order to perform XOR operation.");    		
    	}
    	
        byte[] result = new byte[in1.length];    	
        int resultIndex = 0;
        for( byte b : in1 )
        {
            result[resultIndex] = (byte)(b ^ in2[resultIndex++]);           
        }        
        
        return result;
    }
	
	public static byte[] reverse(byte[] array) throws IOException {
	    byte[] reversed = new byte[array.length];
	    for (int i=0; i<reversed.length; i++) {
	        reversed[i] = array[array.length-1-i];
	    }
	    return reversed;
	}
}
