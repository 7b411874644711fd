package com.torrarix.ia.tools.encrypter;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Esta clase permite encriptar y desencriptar un array de bytes a partir de claves privadas y publicas.
 */
public class AsymmetricSecurityUtil {

	/** The cipher. */
	private static String cipher = "RSA/ECB/PKCS1Padding";

	/** The ecipher. */
	private static Cipher ecipher = null;

	static{
		try {
			// If the transformation is unavailable the error is only printed and ecipher stays
			// null, so both methods below then fail with a NullPointerException.
			ecipher = Cipher.getInstance(cipher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the encrypted bytes with a public key.
	 * @param messsageBytes
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	public static byte[] getEncryptedBytes(byte[] messsageBytes, PublicKey publicKey) throws Exception  
     { 
        byte[] encryptedBytes = null; 
        // The single static Cipher is re-initialised on every call, so callers take turns using it.
        synchronized (AsymmetricSecurityUtil.class) {
        ecipher.init(Cipher.ENCRYPT_MODE, publicKey); 
        encryptedBytes = ecipher.doFinal(messsageBytes); 
        }
        return encryptedBytes; 
     } 
	
	/**
	 * Get a decrypted bytes with private key.
	 * @param messsageBytes
	 * @param privateKey
	 * @return
	 * @throws Exception
	 */
	public static byte[] getDecryptedBytes(byte[] messsageBytes, PrivateKey privateKey) throws Exception  
	{ 
		byte[] decryptedBytes = null; 
	    // With PKCS1 padding, doFinal fails if the bytes were not produced with the matching
	    // public key.
	    synchronized (AsymmetricSecurityUtil.class) {
	    ecipher.init(Cipher.DECRYPT_MODE, privateKey); 
	    decryptedBytes = ecipher.doFinal(messsageBytes); 
	    }
	    return decryptedBytes; 
	 }
}
