package com.torrarix.ia.tools.encrypter;

import com.torrarix.ia.tools.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class SymmetricKeyUtil.
 */
public class SymmetricKeyUtil {

	/** The algorithm. */
	private static String algorithm = "AES";

	/** The cipher. */
	private static String cipher = "AES/CBC/PKCS5Padding";

	/** The length. */
	private static int length = 128;

	/**
	 * Generate secret key.
	 *
	 * @return the byte[]
	 */
	public static byte[] generateSecretKeyBinary() {
		// Stays null if the SunJCE provider or AES is unavailable; callers must check for null.
		byte[] secretKeyBytes = null;
		try {

			// Get the KeyGenerator from the SunJCE provider
			KeyGenerator keyGen = KeyGenerator.getInstance(algorithm,"SunJCE");

			// Generate 128-bit (16-byte) key
			keyGen.init(length);
			SecretKey secretKey = keyGen.generateKey();
			secretKeyBytes = secretKey.getEncoded();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return secretKeyBytes;
	}

	/**
	 * Encrypt file key.
	 *
	 * @param inBufferToCript the in buffer to cript
	 * @param outBuffer the out buffer
	 * @param secretKeyBytes the secret key bytes
	 * @return the IV
	 */
	public static byte[] encryptFileKeyBinary(byte[] inBufferToCript,
			ByteArrayOutputStream outBuffer,
			byte[] secretKeyBytes) {

		byte[] IV = null;
		try {

			// Use the encoded key bytes to make a SecretKey object
			SecretKey key = getKeyInstanceBinary(secretKeyBytes);

			// Instantiate the cipher
			Cipher ecipher = Cipher.getInstance(cipher);

			// No IV is supplied, so the cipher picks a random one; it must be kept to decrypt.
			ecipher.init(Cipher.ENCRYPT_MODE, key);

			// IV is local to this call, so concurrent calls each get their own.
			IV = ecipher.getIV(); // IV vector
			// Wrap the output stream in a cipherstream	

			CipherOutputStream out = new CipherOutputStream(outBuffer, ecipher);
			out.write(inBufferToCript);
			// Closing the cipher stream flushes the final padded block; without it the output is
			// truncated.
			out.close();
			outBuffer.close();

		} catch (Exception e) {
			e.printStackTrace();
			IV = null;
		}
		// On failure this returns null; callers must check for null.
		return IV;
	}

	/**
	 * Gets the key instance.
	 *
	 * @param secretKeyBytes the secret key bytes
	 * @return the key instance
	 */
	public static SecretKey getKeyInstanceBinary(byte[] secretKeyBytes) {
		SecretKey secretKey = null;
		try {
			// SecretKeySpec rejects a null or empty array; the error is printed and null is
			// returned.
			secretKey =  new SecretKeySpec(secretKeyBytes, algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return secretKey;
	}

	/**
	 * Decrypt file key.
	 *
	 * @param fileBytes the encrypted bytes
	 * @param filePathDest the destination file path
	 * @param secretKeyBytes the secret key bytes
	 * @param IV the IV bytes
	 */
	public static void decryptFileKeyBinary(byte[] fileBytes, String filePathDest, byte[] secretKeyBytes, byte[] IV) {

		OutputStream out = null;

		try {
			
			Tracer.writeTrace("gnrcNew","decryptFileKeyBinary");
			
			// Use the encoded key bytes to make a SecretKey object

			SecretKey key = getKeyInstanceBinary(secretKeyBytes);			

			// Instantiate the cipher
			Cipher ecipher = Cipher.getInstance(cipher);

			// The IV must be the one returned by encryptFileKeyBinary for the same key, or the
			// first block and padding check fail.
			ecipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

			// wrap the output stream
			 out = new FileOutputStream(filePathDest);

			// wrap the output stream
			out = new CipherOutputStream(out, ecipher);
			out.write(fileBytes);
			
			// The close writes the last decrypted block; if write throws, the file stream is left
			// open.
			out.close();

		} catch (Exception e) {
			Tracer.writeTrace("gnrcNew", "Excepción " + e);
			e.printStackTrace();
		}

	}

}
