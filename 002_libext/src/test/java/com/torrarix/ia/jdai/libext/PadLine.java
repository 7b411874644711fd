package com.torrarix.ia.jdai.libext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.List;

import com.torrarix.ia.jdai.libext.jxfs.jxfsisban.JxfsISBAN;
import com.torrarix.ia.stubs.PinPadStandIn;

/**
 * Test helper: a socat pseudo-terminal pair whose host end is the port of the shipped device
 * file (/tmp/ttyTPV) and whose far end runs the PIN pad stand-in, with a copy of its shipped
 * settings that the tests change.
 */
public class PadLine {

	private static final File DEFAULTS = new File("../stubs/lib/pinpad.properties");
	private static File settings;
	private static final JxfsISBAN JXFS = new JxfsISBAN();

	public static synchronized void start() throws Exception {
		// settings is null only on the first call in this JVM, so the socat pair and the
		// PinPadStandIn start once; every later call only puts the shipped settings back.
		if (settings == null) {
			final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/tmp/ttyTPV", "pty,raw,echo=0,link=/tmp/ttyTPVPAD").start();
			Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
			// Waits at most 50 × 100 ms = 5 s for socat to create the far link. It goes on without
			// failing if the link never appears.
			for (int i = 0; i < 50 && !new File("/tmp/ttyTPVPAD").exists(); i++)
				Thread.sleep(100);
			settings = File.createTempFile("pinpad", ".properties");
			settings.deleteOnExit();
			// The settings are copied before the pad starts, so the pad reads the shipped values
			// from its first command on.
			reset();
			new PinPadStandIn("/tmp/ttyTPVPAD", settings).start();
		}
		reset();
	}

	/** Puts back the shipped pad settings. */
	public static void reset() throws Exception {
		// Needs start to have run first; before that settings is null.
		Files.copy(DEFAULTS.toPath(), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Changes one setting of the pad (or of the user at the pad). */
	public static void set(String key, String value) throws Exception {
		List lines = Files.readAllLines(settings.toPath());
		// Appends instead of editing. The file grows until the next reset, and a key set twice
		// appears twice; with java.util.Properties the later line wins.
		lines.add(key + "=" + value);
		Files.write(settings.toPath(), lines);
	}

	/** The inData of the keys and values given in turn. */
	static Hashtable inData(String... keyValues) {
		Hashtable inData = new Hashtable();
		// Expects key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
		// key.
		for (int i = 0; i < keyValues.length; i += 2)
			inData.put(keyValues[i], keyValues[i + 1]);
		return inData;
	}

	/** Runs one operation through the JxfsISBAN of the tests, as the device server does; returns outData with outError under "error". */
	public static Hashtable execute(String... keyValues) {
		Hashtable inData = inData(keyValues);
		Hashtable outData = new Hashtable();
		Hashtable outError = new Hashtable();
		JXFS.jxfs_executeOperation(inData, outData, outError);
		// The "error" entry replaces any "error" key the operation put in outData.
		outData.put("error", outError);
		return outData;
	}

	/** execute on this device. */
	public static Hashtable on(String device, String... keyValues) {
		// "device" goes first, so a "device" pair in keyValues replaces it, since Hashtable.put
		// keeps the last value.
		String[] all = new String[keyValues.length + 2];
		all[0] = "device";
		all[1] = device;
		System.arraycopy(keyValues, 0, all, 2, keyValues.length);
		return execute(all);
	}

	/** The CODE of the outError of a result of execute. */
	public static String code(Hashtable result) {
		return (String) ((Hashtable) result.get("error")).get("CODE");
	}
}
