package com.torrarix.ia.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.channels.FileChannel;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class FileEncrypter {
	public static byte[] encrypt(String file) throws Exception {
		Key key = createMD5Key();
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipherFile(file, cipher);
	}

	public static String decrypt(String file) throws Exception {
		Key key = createMD5Key();
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipherFile(file, cipher));
	}

	public static void encryptToFile(String from, String to) throws Exception {
		Key key = createMD5Key();
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		saveFile(from, to, cipher);
	}

	public static void decryptToFile(String from, String to) throws Exception {
		Key key = createMD5Key();
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		saveFile(from, to, cipher);
	}

	/**
	 * Obtiene un fichero encriptado con Triple DES y devuelve un stream con su
	 * contenido desencriptado.
	 *
	 * @param file
	 * fichero en el sistema de ficheros que contiene el stream encriptado.
	 */
	public static InputStream decryptToStream(String file) throws Exception {
		Key key = createMD5Key();
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		FileInputStream in = new FileInputStream(file);
		CipherInputStream cin = new CipherInputStream(in, cipher);
		return cin;
	}

	/**
	 * Genera la clave Triple DES a partir del resumen MD5 de la frase clave.
	 *
	 * @return clave Triple DES
	 */
	private static Key createMD5Key() throws Exception {

		MessageDigest md = MessageDigest.getInstance("md5");
		byte[] digestOfPassword = md.digest("KEY_PASSPHRASE_PLACEHOLDER".getBytes("utf-8"));
		byte[] keyBytes = new byte[24];

		java.util.Arrays.fill(keyBytes, (byte) 0);
		for (int j = 0; j < digestOfPassword.length; j++) {
			if (j < 24) {
				keyBytes[j] = digestOfPassword[j];
			}
		}
		// the last 8 bytes of the key repeat the first 8
		for (int j = 0, k = 16; j < 8;) {
			keyBytes[k++] = keyBytes[j++];
		}
		Key key = new SecretKeySpec(keyBytes, "DESede");
		return key;
	}

	public static byte[] createChecksum(String filename) throws Exception {
		InputStream fis = new FileInputStream(filename);

		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);
		fis.close();
		return complete.digest();
	}

	public static byte[] createChecksum(byte[] b) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		MessageDigest complete = MessageDigest.getInstance("MD5");

		int numRead = b.length;
		if (numRead > 0) {
			complete.update(b, 0, numRead);
		}
		bais.close();
		return complete.digest();
	}

	public static String getMD5Checksum(String filename) throws Exception {
		byte[] b = createChecksum(filename);
		String result = "";

		for (int i = 0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static String getMD5Checksum(byte[] b) throws Exception {
		b = createChecksum(b);
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * Encripta o desencripta un fichero con el cifrador especificado.
	 *
	 * @param from
	 * fichero en el sistema de ficheros que se quiere encriptar o
	 * desencriptar.
	 * @param to
	 * ruta al fichero en el sistema de ficheros donde se almacena el
	 * resultado encriptado o desencriptado.
	 * @param cipher
	 * el cifrador ya inicializado en modo encriptación o desencriptación.
	 */
	private static void saveFile(String from, String to, Cipher cipher) throws Exception {
		byte[] buffer;
		buffer = null;
		FileInputStream in = new FileInputStream(from);
		FileChannel ch = in.getChannel();
		int size;
		size = (int) ch.size();
		// the cipher takes whole blocks of 8 bytes: the last one is filled up with zeros
		buffer = new byte[(size + 7) / 8 * 8];
		FileOutputStream fileOut = new FileOutputStream(to);
		CipherOutputStream out = new CipherOutputStream(fileOut, cipher);

		in.read(buffer);
		out.write(buffer);
		in.close();
		out.close();
	}

	/**
	 * Obtiene el contenido de un fichero pasado por el cifrador especificado.
	 *
	 * @param file
	 * fichero en el sistema de ficheros que se quiere encriptar o
	 * desencriptar
	 * @param cipher
	 * el cifrador ya inicializado en modo encriptación o desencriptación.
	 */
	private static byte[] cipherFile(String file, Cipher cipher) throws Exception {
		byte[] buffer;
		buffer = null;
		FileInputStream in = new FileInputStream(file);
		FileChannel ch = in.getChannel();
		int size;
		size = (int) ch.size();
		// the cipher takes whole blocks of 8 bytes: the last one is filled up with zeros
		buffer = new byte[(size + 7) / 8 * 8];
		CipherInputStream inCipher = new CipherInputStream(new SequenceInputStream(in, new ByteArrayInputStream(new byte[buffer.length - size])), cipher);
		try {
			inCipher.readNBytes(buffer, 0, buffer.length);
		} finally {
			inCipher.close();
		}
		return buffer;
	}

	public static void main(String[] args) throws Exception {
		if (args != null && args.length == 3) {
			String from = args[0];
			String to = args[1];
			String operation = args[2];
			if (!new File(from).exists()) {
				System.out.println("No se encuentra el fichero :" + args[0]);
			} else if (operation.equals("E")) {
				encryptToFile(from, to);
			} else if (operation.equals("D")) {
				decryptToFile(from, to);
			} else {
				System.out.println("Operacion inválida");
			}
		}

	}

}
