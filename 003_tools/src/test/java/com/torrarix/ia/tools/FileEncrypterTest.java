/*
 * Checks the file tools in FileEncrypter and CRC against files written into a temporary folder.
 * Encryption and decryption are run both through main and through the direct methods, and checked
 * along with MD5 checksums and CRC values with component lists. The results of the different entry
 * points are compared with each other, so all routes must produce the same bytes.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileEncrypterTest {

	@TempDir
	File folder;

	/**
	 * Writes a file of exactly length bytes in ISO-8859-1, built from numbered lines and cut at
	 * length. This lets a test make sizes such as 1003 that leave a part block.
	 */
	File text(String name, int length) throws Exception {
		StringBuilder text = new StringBuilder();
		while (text.length() < length)
			text.append("Linea ").append(text.length()).append(" del fichero de prueba\n");
		File file = new File(folder, name);
		Files.write(file.toPath(), text.substring(0, length).getBytes("ISO-8859-1"));
		return file;
	}

	@Test
	void programEncryptsAndDecryptsAFileBack() throws Exception {
		File plain = text("plain.txt", 4096);
		File encrypted = new File(folder, "plain.enc");
		File decrypted = new File(folder, "plain.dec");
		// main takes input, output and E or D. The encrypted file must differ from the plain one
		// and decrypt back byte for byte. The string, byte-array and stream methods must agree
		// with the files.
		FileEncrypter.main(new String[] { plain.getPath(), encrypted.getPath(), "E" });
		assertFalse(Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(encrypted.toPath())));
		FileEncrypter.main(new String[] { encrypted.getPath(), decrypted.getPath(), "D" });
		assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(decrypted.toPath()));
		assertEquals(new String(Files.readAllBytes(plain.toPath())), FileEncrypter.decrypt(encrypted.getPath()));
		assertArrayEquals(Files.readAllBytes(encrypted.toPath()), FileEncrypter.encrypt(plain.getPath()));
		assertArrayEquals(Files.readAllBytes(plain.toPath()), FileEncrypter.decryptToStream(encrypted.getPath()).readAllBytes());
	}

	@Test
	void aLastPartBlockIsKeptFilledUpWithZeros() throws Exception {
		File plain = text("odd.txt", 1003);
		File encrypted = new File(folder, "odd.enc");
		File decrypted = new File(folder, "odd.dec");
		FileEncrypter.encryptToFile(plain.getPath(), encrypted.getPath());
		// 1003 bytes come out as 1008, because the last part block is filled with zeros before
		// encrypting. Decrypting keeps those zeros, so the result equals the plain bytes extended
		// to 1008.
		assertEquals(1008, encrypted.length());
		assertArrayEquals(Files.readAllBytes(encrypted.toPath()), FileEncrypter.encrypt(plain.getPath()));
		FileEncrypter.decryptToFile(encrypted.getPath(), decrypted.getPath());
		assertArrayEquals(Arrays.copyOf(Files.readAllBytes(plain.toPath()), 1008), Files.readAllBytes(decrypted.toPath()));
	}

	@Test
	void md5ChecksumsOfFilesAndBytesAgree() throws Exception {
		File file = new File(folder, "abc.txt");
		Files.write(file.toPath(), "abc".getBytes());
		// The well-known MD5 of "abc" in lower-case hex must come out the same from the file and
		// from the bytes.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileEncrypter.getMD5Checksum(file.getPath()));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileEncrypter.getMD5Checksum("abc".getBytes()));
		assertArrayEquals(FileEncrypter.createChecksum(file.getPath()), FileEncrypter.createChecksum("abc".getBytes()));
	}

	@Test
	void crcOfFilesAndComponentLists() throws Exception {
		File file = new File(folder, "component.jar");
		Files.write(file.toPath(), new byte[] { 1, 2, 3, -1, 9 });
		// The CRC is lower-case hex. Changing the last byte from 9 to 8 makes validation fail, and
		// a file that does not exist gives an empty string.
		CRC crc = new CRC();
		String value = crc.getCRC(file.getPath());
		assertTrue(value.matches("[0-9a-f]+"), value);
		assertTrue(crc.validateCRC(file.getPath(), value));
		Files.write(file.toPath(), new byte[] { 1, 2, 3, -1, 8 });
		assertFalse(crc.validateCRC(file.getPath(), value));
		assertEquals("", crc.getCRC(new File(folder, "absent").getPath()));
		File list = new File(folder, "crc.txt");
		// The list has four lines, yet only two entries are expected. client.jar keeps everything
		// after its first #, "ff#x".
		Files.write(list.toPath(), "tools.jar#1a2b\nclient.jar#ff#x\nbroken\nlibext.jar#3\n".getBytes());
		Hashtable components = crc.getComponentCRC(list.getPath());
		assertEquals(2, components.size());
		assertEquals("ff#x", components.get("client.jar"));
	}
}
