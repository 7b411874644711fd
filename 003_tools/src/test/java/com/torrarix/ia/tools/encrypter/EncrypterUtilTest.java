/*
 * Round-trips SymmetricKeyUtil and AsymmetricSecurityUtil. A generated key encrypts a document
 * into a stream and decrypts it into a file, and an RSA key pair encrypts and decrypts a short
 * text. A wrong key must not give the plaintext back.
 */
package com.torrarix.ia.tools.encrypter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncrypterUtilTest {

	@TempDir
	File folder;

	@Test
	void symmetricKeyEncryptsAndDecryptsToAFile() throws Exception {
		byte[] key = SymmetricKeyUtil.generateSecretKeyBinary();
		assertEquals(16, key.length);
		byte[] document = "documento de la operacion 0001".getBytes();
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		// The returned IV must be passed again to decrypt.
		byte[] iv = SymmetricKeyUtil.encryptFileKeyBinary(document, encrypted, key);
		// The 30-byte document is padded up to two 16-byte blocks, 32 bytes.
		assertEquals(32, encrypted.size());
		File out = new File(folder, "document.bin");
		SymmetricKeyUtil.decryptFileKeyBinary(encrypted.toByteArray(), out.getPath(), key, iv);
		assertArrayEquals(document, Files.readAllBytes(out.toPath()));
		File wrong = new File(folder, "wrong.bin");
		// With a fresh key the call is expected to still write a file, but one whose bytes differ
		// from the document.
		SymmetricKeyUtil.decryptFileKeyBinary(encrypted.toByteArray(), wrong.getPath(), SymmetricKeyUtil.generateSecretKeyBinary(), iv);
		assertFalse(Arrays.equals(document, Files.readAllBytes(wrong.toPath())));
	}

	@Test
	void rsaKeyPairEncryptsAndDecrypts() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		byte[] encrypted = AsymmetricSecurityUtil.getEncryptedBytes("PIN 1234".getBytes(), pair.getPublic());
		// A 1024-bit key gives 1024 / 8 = 128 bytes of ciphertext, whatever the input length.
		assertEquals(128, encrypted.length);
		assertArrayEquals("PIN 1234".getBytes(), AsymmetricSecurityUtil.getDecryptedBytes(encrypted, pair.getPrivate()));
		KeyPair other = generator.generateKeyPair();
		// A private key from another pair must make decryption throw.
		assertThrows(Exception.class, () -> AsymmetricSecurityUtil.getDecryptedBytes(encrypted, other.getPrivate()));
	}
}
