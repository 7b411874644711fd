/*
 * Tests PIN pad operations on tpvDevice one group at a time: information and clock, cards, PIN,
 * cryptography, windows and keys, signatures, files and firmware, logs, and line faults. Each call
 * goes through PadLine.on with the device name, and the pad's behaviour is steered with
 * PadLine.set before the call. Results are checked through code against the error CODE, or against
 * fields of the output table. The cryptographic results are recomputed locally with the JCE
 * through des3 and unhex. Property changes made for one test are undone in finally blocks,
 * followed by a call with reloadProperties so later tests read the defaults.
 */
package com.torrarix.ia.jdai.libext;

import static com.torrarix.ia.jdai.libext.PadLine.code;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignPixelData;
import com.torrarix.ia.tools.IsbanProperties;

/**
 * Every PIN pad operation through JxfsISBAN against the PIN pad stand-in, grouped as the jobs of
 * the device layer.
 */
class TPVOperationsTest {

	/**
	 * JUnit makes a new temporary folder for each test, used for points files, scripts and zip
	 * packages.
	 */
	@TempDir
	File folder;

	@BeforeEach
	void pad() throws Exception {
		PadLine.start();
	}

	/**
	 * Shorthand for an operation on tpvDevice with key/value pairs.
	 */
	static Hashtable tpv(String... keyValues) {
		return PadLine.on("tpvDevice", keyValues);
	}

	/**
	 * Turns each pair of hex digits into a byte. An odd last digit is dropped, so "0A1" gives the
	 * single byte 0x0A.
	 */
	static byte[] unhex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/**
	 * The 32-hex-digit key is two-key triple DES. Appending its first 16 digits gives the 24-byte
	 * K1 K2 K1 key that DESede takes. CBC modes use an all-zero 8-byte IV, ECB none.
	 */
	static byte[] des3(int mode, String transformation, String key, byte[] data) throws Exception {
		byte[] k = unhex(key + key.substring(0, 16));
		Cipher cipher = Cipher.getInstance(transformation);
		if (transformation.contains("CBC"))
			cipher.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
		else
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}

	@Test
	void informationAndTheClockOfThePad() throws Exception {
		// The pad's clock is set 7200 s ahead, so the first Fecha must be more than 7000 s past
		// the host clock.
		PadLine.set("clockOffsetSeconds", "7200");
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Hashtable first = tpv("operation", "getConfiguration");
		assertEquals("0", code(first));
		assertTrue(format.parse((String) first.get("Fecha")).getTime() - System.currentTimeMillis() > 7000 * 1000L);
		// the pad's clock was more than 300 s away, so getConfiguration set it (SET_DATA)
		Hashtable second = tpv("operation", "getConfiguration", "keys", "Modelo,Fecha");
		assertTrue(Math.abs(format.parse((String) second.get("Fecha")).getTime() - System.currentTimeMillis()) < 5000);
		assertEquals("SIM0000001", tpv("operation", "getData").get("Serial_Number"));
		assertEquals("NO", tpv("operation", "getData").get("Transaccion_Iniciada"));
		Hashtable description = tpv("operation", "getDeviceDescription");
		assertEquals("TPV-SIM", description.get("model"));
		assertEquals("SIM0000001", description.get("serialNumber"));
		assertEquals("32", tpv("operation", "getDeviceSubType").get("deviceSubType"));
		// getPackageInfo reports the same software version as getConfiguration, under the key
		// Sw_version with a lower-case v.
		assertEquals(tpv("operation", "getConfiguration").get("Sw_Version"), tpv("operation", "getPackageInfo").get("Sw_version"));
	}

	@Test
	void cardsAreAskedForReadAndTakenOut() throws Exception {
		// On the chip path Transaccion_Iniciada goes from NO to SI. The card is read, and its PAN
		// also appears in getData.
		assertEquals("0", code(tpv("operation", "startTransaction")));
		assertEquals("SI", tpv("operation", "getData").get("Transaccion_Iniciada"));
		assertEquals("0", code(tpv("operation", "insertChipCard")));
		assertEquals("true", tpv("operation", "isChipCardInserted").get("CHIPInserted"));
		Hashtable card = tpv("operation", "readDataCard");
		assertEquals("4000123412341234", card.get("PAN"));
		assertEquals("01", card.get("PANSequenceNumber"));
		assertEquals("4000123412341234", tpv("operation", "getData").get("PAN"));
		assertEquals("0", code(tpv("operation", "removeChipCard")));
		assertEquals("0", code(tpv("operation", "endTransaction")));

		// On the stripe path insertChipCard answers JXFS112102, and a stripe read error gives
		// JXFS112124. A contactless card is accepted only when CONTACTLESS is offered. A user who
		// keeps the card makes removeChipCard fail, and no card makes readDataCard fail.
		PadLine.set("user.card", "stripe");
		assertEquals("0", code(tpv("operation", "swipeCard")));
		assertEquals("JXFS112102", code(tpv("operation", "insertChipCard")));
		assertEquals("false", tpv("operation", "isChipCardInserted").get("CHIPInserted"));
		PadLine.set("card.stripeError", "true");
		assertEquals("JXFS112124", code(tpv("operation", "swipeCard")));
		PadLine.set("user.card", "contactless");
		assertEquals("0", code(tpv("operation", "insertCard", "CHIP", "true", "CONTACTLESS", "true")));
		assertEquals("JXFS112118", code(tpv("operation", "insertCard", "CHIP", "true", "SWIPE", "true")));
		PadLine.set("user.card", "chip");
		PadLine.set("user.removesCard", "false");
		tpv("operation", "insertChipCard");
		assertEquals("JXFS112103", code(tpv("operation", "removeChipCard")));
		PadLine.set("user.card", "none");
		assertEquals("JXFS112016", code(tpv("operation", "readDataCard")));
		tpv("operation", "endTransaction");
	}

	@Test
	void pinIsValidatedAndEncrypted() throws Exception {
		// A good PIN gives PINOK true with 3 retries and a 16-character PINSession, which getData
		// repeats.
		tpv("operation", "insertChipCard");
		Hashtable ok = tpv("operation", "emvPinValidation");
		assertEquals("true", ok.get("PINOK"));
		assertEquals("3", ok.get("PINRetries"));
		assertEquals(16, ((String) ok.get("PINSession")).length());
		assertEquals(ok.get("PINSession"), tpv("operation", "getData").get("PINSession"));

		// Decrypting the block with the test key and XOR-ing it with the PAN field recovers the
		// ISO 9564 format 3 PIN field.
		String block = (String) tpv("operation", "getPINBlock").get("PINBlock");
		byte[] clear = des3(Cipher.DECRYPT_MODE, "DESede/ECB/NoPadding", "00112233445566778899AABBCCDDEEFF", unhex(block));
		// The PAN field is four zeros followed by the 12 rightmost PAN digits without the check
		// digit, so 4000123412341234 gives 0000012341234123.
		byte[] pan = unhex("0000012341234123");
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < 8; i++)
			field.append(String.format("%02X", (clear[i] ^ pan[i]) & 0xFF));
		// The expected field is format nibble 3, length 4 and PIN 1234, followed by ten random
		// fill nibbles from A to F.
		assertTrue(field.toString().matches("341234[A-F]{10}"), field.toString());

		// A wrong PIN still returns code 0, with PINOK false and one retry fewer. The third wrong
		// try blocks with JXFS112029 and extendedErrorCode 29.
		PadLine.set("user.pin", "9999");
		Hashtable wrong = tpv("operation", "emvPinValidation");
		assertEquals("0", code(wrong));
		assertEquals("false", wrong.get("PINOK"));
		assertEquals("2", wrong.get("PINRetries"));
		tpv("operation", "emvPinValidation");
		Hashtable blocked = tpv("operation", "emvPinValidation");
		assertEquals("JXFS112029", code(blocked));
		assertEquals("29", ((Hashtable) blocked.get("error")).get("extendedErrorCode"));
		tpv("operation", "endTransaction");
		// Cancelling PIN entry gives extendedErrorCode 26 and leaves no PIN block. An empty PIN
		// answers JXFS112105.
		PadLine.set("user.pin", "CANCEL");
		tpv("operation", "insertChipCard");
		assertEquals("26", ((Hashtable) tpv("operation", "emvPinValidation").get("error")).get("extendedErrorCode"));
		assertEquals("JXFS112105", code(tpv("operation", "getPINBlock")));
		PadLine.set("user.pin", "");
		assertEquals("JXFS112105", code(tpv("operation", "emvPinValidation")));
		tpv("operation", "endTransaction");
	}

	@Test
	void buffersAreEncryptedDecryptedAndMacked() throws Exception {
		// encryptBuffer is expected to use triple DES ECB with PKCS5 padding, so the 14 bytes of
		// "importe=125,00" become 16. decryptBuffer gives the text back.
		Hashtable encrypted = tpv("operation", "encryptBuffer", "buffer", "importe=125,00");
		String cipherText = (String) encrypted.get("buffer");
		assertArrayEquals(des3(Cipher.ENCRYPT_MODE, "DESede/ECB/PKCS5Padding", "0123456789ABCDEFFEDCBA9876543210", "importe=125,00".getBytes()), unhex(cipherText));
		assertTrue(((String) encrypted.get("cryptInfo")).startsWith("3DES;ECB;"));
		assertEquals("importe=125,00", tpv("operation", "decryptBuffer", "buffer", cipherText).get("buffer"));
		// The MAC is triple DES CBC with a zero IV over the 8 bytes of "00000001". That is one
		// block, so the ciphertext is the MAC, printed as 16 upper-case hex digits with leading
		// zeros kept.
		byte[] mac = des3(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", "FEDCBA98765432100123456789ABCDEF", "00000001".getBytes());
		assertEquals(String.format("%016X", new java.math.BigInteger(1, mac)), tpv("operation", "calculateMAC", "buffer", "00000001").get("buffer"));
		// The MAC_AES key id is refused with JXFS112123, and encryptBuffer without a buffer with
		// JXFS100009.
		assertEquals("JXFS112123", code(tpv("operation", "calculateMAC", "buffer", "x", "MACID", "MAC_AES")));
		assertEquals("JXFS100009", code(tpv("operation", "encryptBuffer")));
	}

	@Test
	void windowsAreShownAndKeysWaitedFor() throws Exception {
		// showWindow needs as many id/value pairs as number says, so number 2 with one pair gives
		// JXFS100009.
		assertEquals("0", code(tpv("operation", "showWindow", "windowName", "PAYMENT", "number", "1", "id1", "AMOUNT", "value1", "12,50", "delay", "5")));
		assertEquals("JXFS100009", code(tpv("operation", "showWindow", "windowName", "PAYMENT", "number", "2", "id1", "AMOUNT", "value1", "1")));
		// showJDAIWindow accepts either an xml file name with values, or a window name with a
		// component count.
		assertEquals("0", code(tpv("operation", "showJDAIWindow", "JDAIWindowName", "PAYMENT.xml", "AMOUNT", "12,50")));
		assertEquals("0", code(tpv("operation", "showJDAIWindow", "WindowName", "PAYMENT", "Components", "0")));
		// With the JDAI format flag on, showWindow takes frameName instead of windowName.
		// reloadProperties makes the flag take effect, and the reload in finally drops it again.
		IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_TPV_SHOWWINDOW_WITH_JDAI_FORMAT", "true");
		try {
			assertEquals("0", code(tpv("operation", "showWindow", "frameName", "PAYMENT", "id1", "AMOUNT", "value1", "3,00", "reloadProperties", "true")));
		} finally {
			IsbanProperties.getAllProperties().remove("jxfs.VAL.TPVSerial.CTE_TPV_SHOWWINDOW_WITH_JDAI_FORMAT");
			tpv("operation", "getDeviceSubType", "reloadProperties", "true");
		}
		// OK returns a 14-digit Operation_Time. CANCEL gives JXFS112101, and no key within a
		// timeout of 100 gives JXFS112104.
		assertTrue(((String) tpv("operation", "waitForOK", "checkChipInserted", "false").get("Operation_Time")).matches("\\d{14}"));
		PadLine.set("user.key", "CANCEL");
		assertEquals("JXFS112101", code(tpv("operation", "waitForOK", "checkChipInserted", "false")));
		PadLine.set("user.key", "none");
		assertEquals("JXFS112104", code(tpv("operation", "waitForOK", "checkChipInserted", "false", "timeout", "100")));
	}

	@Test
	void signaturesAreCapturedAndWrittenToFiles() throws Exception {
		// The file holds one x,y per line, five points with a blank line after the third.
		File points = new File(folder, "points.txt");
		Files.write(points.toPath(), "100,100\n150,120\n200,110\n\n250,100\n300,150\n".getBytes());
		PadLine.set("user.signPoints", points.getPath());
		Hashtable pixels = tpv("operation", "getSignPixels");
		// Each coordinate comes back as a fifth of its value: 100,100 as 20,20 and 150,120 as
		// 30,24. continue is false for point 4 and true for point 5.
		assertEquals("5", pixels.get("number"));
		assertEquals("20", pixels.get("x1"));
		assertEquals("false", pixels.get("continue4"));
		assertEquals("true", pixels.get("continue5"));
		Hashtable sign = tpv("operation", "getSign");
		assertEquals("0", code(sign));
		// The image file written by getSign is 302 pixels wide, and an empty pixel array still
		// gives an image of width 1.
		BufferedImage image = ImageIO.read(new File((String) sign.get("SignFilePath_IMAGE")));
		assertEquals(302, image.getWidth());
		assertEquals(1, JDAITPVSignPixelData.getBufferedImage(new JDAITPVSignPixelData[0], -1, -1, 1).getWidth());
		assertTrue(new File((String) sign.get("SignFilePath_BIO")).length() > 0);
		assertTrue(((String) tpv("operation", "getSignOnBuffer").get("XX_CIPHER_Sign_IMAGE")).startsWith("MM"));
		// a sign file that cannot be written is the error of the operation
		String imageFile = IsbanProperties.getProperty("jxfs.VAL.TPVSerial.CTE_TPV_GETSIGN_IMAGE_FILE_NAME");
		// Pointing the image file name into a folder that does not exist makes getSign fail with
		// JXFS112111. The old name is put back and reloaded in finally.
		IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_TPV_GETSIGN_IMAGE_FILE_NAME", new File(folder, "absent/Sign.tif").getPath());
		try {
			assertEquals("JXFS112111", code(tpv("operation", "getSign", "reloadProperties", "true")));
		} finally {
			IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_TPV_GETSIGN_IMAGE_FILE_NAME", imageFile);
			tpv("operation", "getDeviceSubType", "reloadProperties", "true");
		}
		// BIO data separates points with @, each point starting with x,y. The result uses the same
		// fifth scaling, written as x,y,continue separated by semicolons.
		assertEquals("20,20,false;30,24,true", tpv("operation", "getSignPixelsFromBIOData", "BIOData", "100,100,1,0@150,120,1,0").get("pixels"));

		assertEquals("0", code(tpv("operation", "resetSignRead")));
		// After resetSignRead the whole points file is read again. CLEAN comes back as keyPressed,
		// and CANCEL while waiting for OK with timeout 100 ends as JXFS112104.
		assertTrue(((String) tpv("operation", "getSignPixelsAndWaitForOk").get("pixels")).startsWith("20,20,true;30,24,true;40,22,true;50,20,false"));
		PadLine.set("user.key", "CLEAN");
		assertEquals("CLEAN", tpv("operation", "getSignPixelsAndReadKeyboard").get("keyPressed"));
		PadLine.set("user.key", "CANCEL");
		assertEquals("JXFS112104", code(tpv("operation", "getSignPixelsAndWaitForOk", "timeout", "100")));
		// With no points file, getSign fails with JXFS112013, and getSignPixelsFromBIOData without
		// BIOData fails with JXFS112010.
		PadLine.set("user.signPoints", "");
		tpv("operation", "resetSignRead");
		tpv("operation", "getSignPixels");
		assertEquals("JXFS112013", code(tpv("operation", "getSign")));
		assertEquals("JXFS112010", code(tpv("operation", "getSignPixelsFromBIOData")));
	}

	/**
	 * Builds a firmware package. Each name/content pair becomes a zip entry. An INFOVERS.XML entry
	 * describes the package version, the model pattern TPV-.* and a reboot time. It also lists
	 * each application with its version and the upper-case SHA-1 hex of its content. INFOVERS.XML
	 * is written last, once the descriptor is complete.
	 */
	static File zip(File file, String version, String... nameAndContent) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		StringBuilder descriptor = new StringBuilder("<package><Package_version>").append(version)
				.append("</Package_version><Modelo>TPV-.*</Modelo><Reboot_Time>300</Reboot_Time>");
		// nameAndContent must have an even length; an odd one throws
		// ArrayIndexOutOfBoundsException on i + 1.
		for (int i = 0; i < nameAndContent.length; i += 2) {
			byte[] content = nameAndContent[i + 1].getBytes();
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(content))
				hash.append(String.format("%02X", b & 0xFF));
			descriptor.append("<Application>").append(nameAndContent[i]).append("<Version>").append(version)
					.append("</Version><Hash>").append(hash).append("</Hash></Application>");
			zip.putNextEntry(new ZipEntry(nameAndContent[i]));
			zip.write(content);
		}
		zip.putNextEntry(new ZipEntry("INFOVERS.XML"));
		zip.write(descriptor.append("</package>").toString().getBytes());
		zip.close();
		return file;
	}

	@Test
	void filesAndFirmwarePackagesAreSent() throws Exception {
		File data = new File(folder, "logo.txt");
		Files.write(data.toPath(), "logo of the branch".getBytes());
		// the pad refuses each frame of the file once: the refused frame is sent again
		PadLine.set("line.nakFrames", "true");
		assertEquals("0", code(tpv("operation", "setDataFile", "fileName", "logo.txt", "fileType", "IMAGE", "filePath", data.getPath(),
				"fileVersion", "3", "action", "UPDATE", "packageVersion", "02.00.00")));
		PadLine.set("line.nakFrames", "false");
		// the pad restarts after receiving files: commands wait for CTE_TPV_FIRMWARE_REBOOT_TIMEOUT
		assertEquals("JXFS112112", code(tpv("operation", "getDeviceDescription")));
		// Sleeping 2.1 s is expected to outlast the reboot wait. The same file sent again is then
		// refused with JXFS112115, and setDataFile without filePath with JXFS100009.
		Thread.sleep(2100);
		assertEquals("JXFS112115", code(tpv("operation", "setDataFile", "fileName", "logo.txt", "fileType", "IMAGE", "filePath", data.getPath(),
				"fileVersion", "3", "action", "UPDATE", "packageVersion", "02.00.00")));
		assertEquals("JXFS100009", code(tpv("operation", "setDataFile", "fileName", "logo.txt")));

		File pkg = zip(new File(folder, "pkg.zip"), "02.00.01", "app.bin", "application 2.0.1", "lib.so", "library 2.0.1");
		// After sendPackage, getConfiguration shows 02.00.01 as Sw_Version, and each application
		// with its version in Info_Version.
		assertEquals("0", code(tpv("operation", "sendPackage", "packageFileName", pkg.getPath())));
		Hashtable config = tpv("operation", "getConfiguration", "keys", "Modelo,Sw_Version,Info_Version");
		assertEquals("02.00.01", config.get("Sw_Version"));
		assertTrue(((String) config.get("Info_Version")).contains("app.bin/02.00.01,lib.so/02.00.01"));

		// A zip in the TPVSerial subfolder of the package folder is offered by getPackageInfo as
		// the update and installed by updatePackage. It is deleted in finally so later tests find
		// no update.
		File folderOfPackages = new File(IsbanProperties.getProperty("jxfs.VAL.TPVSerial.CTE_TPV_FIRMWARE_PACKAGE_FOLDER"), "TPVSerial");
		folderOfPackages.mkdirs();
		File update = zip(new File(folderOfPackages, "update.zip"), "02.00.02", "app.bin", "application 2.0.2");
		try {
			Hashtable info = tpv("operation", "getPackageInfo");
			assertEquals("02.00.02", info.get("Update_version"));
			assertEquals("update.zip", info.get("Update_fileName"));
			assertEquals("02.00.02", tpv("operation", "updatePackage").get("VersionUpdated"));
			assertEquals("02.00.02", tpv("operation", "getConfiguration", "keys", "Modelo,Sw_Version").get("Sw_Version"));
		} finally {
			update.delete();
		}
		// stopSendPackage is expected to answer 0 once the sends above are done.
		assertEquals("0", code(tpv("operation", "stopSendPackage")));
	}

	@Test
	void logsAndMaintenanceCommands() throws Exception {
		tpv("operation", "getDeviceSubType");
		File script = new File(folder, "restart.sh");
		Files.write(script.toPath(), "restart services".getBytes());
		// DETAILS is accepted and VERBOSE refused with JXFS100010. The log fetched later shows the
		// accepted level as "log level 3".
		assertEquals("0", code(tpv("operation", "setLogLevel", "logLevel", "DETAILS")));
		assertEquals("JXFS100010", code(tpv("operation", "setLogLevel", "logLevel", "VERBOSE")));
		// Inline and file commands are both logged as "internal command sh: " followed by their
		// content. A command file that does not exist gives JXFS112010.
		assertEquals("0", code(tpv("operation", "executeInternalCommand", "commandContent", "reboot now", "commandType", "sh")));
		assertEquals("0", code(tpv("operation", "executeInternalCommandFromFile", "commandFileName", script.getPath())));
		assertEquals("JXFS112010", code(tpv("operation", "executeInternalCommandFromFile", "commandFileName", "/absent.sh")));
		// getLogs writes TPV plus today's day and month, then .log, into the default local folder.
		// The file is deleted first so the check reads this run's copy, decoded as ISO-8859-1.
		String name = "TPV" + new SimpleDateFormat("ddMM").format(new Date()) + ".log";
		File log = new File(IsbanProperties.getProperty("jxfs.VAL.TPVSerial.CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER"), name);
		log.delete();
		assertEquals("0", code(tpv("operation", "getLogs")));
		String text = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
		assertTrue(text.contains("log level 3"), text);
		assertTrue(text.contains("internal command sh: reboot now"), text);
		assertTrue(text.contains("internal command sh: restart services"), text);
	}

	@Test
	void faultsOfTheLineAreReported() throws Exception {
		// A bad hash on the line gives JXFS112050. One NAK is overcome, while nine end in JXFS1015
		// with "(1003)" in the VAR numbered by VARS. format is refused with JXFS112004.
		PadLine.set("line.badHash", "true");
		assertEquals("JXFS112050", code(tpv("operation", "getData")));
		PadLine.set("line.badHash", "false");
		PadLine.set("line.nak", "1");
		assertEquals("0", code(tpv("operation", "getData")));
		PadLine.set("line.nak", "9");
		Hashtable nak = (Hashtable) tpv("operation", "getData").get("error");
		assertEquals("JXFS1015", nak.get("CODE"));
		assertEquals("(1003)", nak.get("VAR" + nak.get("VARS")));
		PadLine.set("line.nak", "0");
		assertEquals("0", code(tpv("operation", "getData")));
		assertEquals("JXFS112004", code(tpv("operation", "format")));
	}
}
