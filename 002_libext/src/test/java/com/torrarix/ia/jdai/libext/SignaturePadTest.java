/*
 * Drives the signDevice operations through PadLine and reads the pad's points from a file written
 * in the temporary folder. The tests check which points fall inside the window's sign area, the
 * reading and resetting of points, the files and buffer written for a signature, and the error
 * codes for a pad with no points or no file.
 */
package com.torrarix.ia.jdai.libext;

import static com.torrarix.ia.jdai.libext.PadLine.code;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The STU signature pad (signDevice) through the stand-in of its SDK, whose pad is the file named
 * in wacomstu520.pad.
 */
class SignaturePadTest {

	@TempDir
	File folder;

	static Hashtable sign(String... keyValues) {
		return PadLine.on("signDevice", keyValues);
	}

	/**
	 * Writes the pad content and names the file in the wacomstu520.pad system property, so the
	 * next operation reads it.
	 */
	File pad(String content) throws Exception {
		File pad = new File(folder, "stu520.pad");
		Files.write(pad.toPath(), content.getBytes());
		System.setProperty("wacomstu520.pad", pad.getPath());
		return pad;
	}

	@Test
	void theSignatureDrawnOnThePadIsReadAndWritten() throws Exception {
		// the last point falls outside the sign area of SIGN.xml (20,130 760x250)
		pad("uid=STU520-4F2A9C\n100,200,600\n150,220,650\n200,210,700\n\n300,250,600\n350,300,640\n10,10,300\n");
		assertEquals("0", code(sign("operation", "showWindow", "frameName", "SIGN", "id1", "AMOUNT", "value1", "12,50")));
		Hashtable pixels = sign("operation", "getSignPixels");
		// Five of the six points are inside the sign area.
		assertEquals("5", pixels.get("number"));
		assertEquals("20", pixels.get("x1"));
		assertEquals("false", pixels.get("continue4"));
		// A second read returns no points until resetSignRead makes the same five readable again.
		assertEquals("0", sign("operation", "getSignPixels").get("number"));
		assertEquals("0", code(sign("operation", "resetSignRead")));
		assertEquals("5", sign("operation", "getSignPixels").get("number"));

		Hashtable written = sign("operation", "getSign");
		assertTrue(ImageIO.read(new File((String) written.get("SignFilePath_IMAGE"))).getWidth() > 0);
		// The BIO file lists the points in the order drawn, separated by '@'.
		assertTrue(new String(Files.readAllBytes(new File((String) written.get("SignFilePath_BIO")).toPath())).startsWith("100,200,0,600@150,220,5,650@"));
		assertTrue(((String) sign("operation", "getSignOnBuffer").get("XX_CIPHER_Sign_IMAGE")).startsWith("MM"));
		Hashtable description = sign("operation", "getDeviceDescription");
		assertEquals("STU520-4F2A9C", description.get("serialNumber"));
		assertEquals("STU520", description.get("model"));
		assertEquals("/opt/ArqJXFS/Documents/STU520", sign("operation", "getConfiguration", "keys", "Windows_Path").get("Windows_Path"));
	}

	@Test
	void aWindowFileWithACommentFirstAndNoCharfontShowsItsSignArea() throws Exception {
		// The window file is written into the installed window folder, and the finally block
		// deletes it.
		File windows = new File("/opt/ArqJXFS/Documents/STU520");
		File window = new File(windows, "NOTED.xml");
		String signWindow = new String(Files.readAllBytes(new File(windows, "SIGN.xml").toPath()));
		Files.write(window.toPath(), ("<!-- signature screen -->\n" + signWindow.replace("<charfont>Arial,20</charfont>", "<charfont/>")).getBytes());
		try {
			pad("uid=STU520-4F2A9C\n100,200,600\n150,220,650\n10,10,300\n");
			assertEquals("0", code(sign("operation", "showWindow", "frameName", "NOTED")));
			// Two of the three points lie inside the sign area that the copied window gives.
			assertEquals("2", sign("operation", "getSignPixels").get("number"));
		} finally {
			window.delete();
		}
	}

	@Test
	void aPadNotConnectedOrWithoutPointsIsReported() throws Exception {
		File pad = pad("uid=STU520-4F2A9C\n");
		assertEquals("0", code(sign("operation", "showWindow", "frameName", "SIGN")));
		// A pad with no points makes getSign fail with JXFS112201.
		assertEquals("JXFS112201", code(sign("operation", "getSign")));
		pad.delete();
		// Once the pad file is gone, showWindow fails with JXFS1011.
		assertEquals("JXFS1011", code(sign("operation", "showWindow", "frameName", "SIGN")));
	}
}
