/*
 * Tests IsbanProperties, whose state is shared and static. It covers changes that are persisted to
 * the changes file and then restored, and the Hashtable-based calls of the table interface. It
 * also covers reading and editing other properties files by full path, and the device list. Each
 * test restores the defaults it changes, so the others see the configured values of SRV.PORT and
 * CLT.TIMEOUT.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IsbanPropertiesTest {

	@TempDir
	File folder;

	/**
	 * The changes file path is tools.PropertiesChangesPath joined directly to the file name, so
	 * that property must end with a separator.
	 */
	static String changesFile() throws Exception {
		return new String(Files.readAllBytes(new File(IsbanProperties.getProperty("tools.PropertiesChangesPath") + "isbanPropertiesChanges.properties").toPath()));
	}

	@Test
	void changeIsPersistedAndRestoreBringsTheDefaultBack() throws Exception {
		// nanoTime makes the key new to each run, so after restoreToDefault it has no default and
		// reads as null.
		String key = "test.changed" + System.nanoTime();
		// The third argument true persists the change, so SRV.PORT=7999 appears in the changes
		// file. restoreToDefault brings back 7001 and removes the line.
		IsbanProperties.changeProperty("SRV.PORT", "7999", true);
		IsbanProperties.changeProperty(key, "one", true);
		try {
			assertEquals("7999", IsbanProperties.getProperty("SRV.PORT"));
			assertTrue(changesFile().contains("SRV.PORT=7999"));
		} finally {
			IsbanProperties.restoreToDefault("SRV.PORT");
			IsbanProperties.restoreToDefault(key);
		}
		assertEquals("7001", IsbanProperties.getProperty("SRV.PORT"));
		assertFalse(changesFile().contains("SRV.PORT=7999"));
		assertNull(IsbanProperties.getProperty(key));
	}

	@Test
	void tableCallsChangeGetAndReload() throws Exception {
		Hashtable in = new Hashtable();
		Hashtable out = new Hashtable();
		Hashtable error = new Hashtable();
		in.put("property", "CLT.TIMEOUT");
		in.put("value", "1234");
		// The table form reads property and value from in and returns 0 on success. getProperty
		// puts the value under "value" in out.
		assertEquals(0, IsbanProperties.changeProperty(in, out, error));
		try {
			IsbanProperties.getProperty(in, out, error);
			assertEquals("1234", out.get("value"));
			// With createEntryIfNotFound false and an unknown key, the change returns -3 and
			// nothing is created.
			in.put("createEntryIfNotFound", "false");
			in.put("property", "test.absent" + System.nanoTime());
			// an entry that is not found, and not to be created, is not a success
			assertEquals(-3, IsbanProperties.changeProperty(in, out, error));
			assertNull(IsbanProperties.getProperty((String) in.get("property")));
		} finally {
			IsbanProperties.restoreToDefault("CLT.TIMEOUT");
		}
		// reloadIsbanProperties discards the in-memory value 1 set by setProperty and reads 30000
		// from the files again, writing CODE "0" into error.
		IsbanProperties.setProperty("CLT.TIMEOUT", "1");
		IsbanProperties.reloadIsbanProperties(in, out, error);
		assertEquals("30000", IsbanProperties.getProperty("CLT.TIMEOUT"));
		assertEquals("0", error.get("CODE"));
	}

	@Test
	void otherFilesAreReadAndTheirDefaultsChangedByFullPath() throws Exception {
		File file = new File(folder, "device.properties");
		Files.write(file.toPath(), "dev.speed=9600\n".getBytes());
		// A full path as the first argument reads that file instead of the main properties.
		// changeDefaultProperty edits an existing key and answers -3 for a key the file lacks.
		assertEquals("9600", IsbanProperties.getProperty(file.getAbsolutePath(), "dev.speed"));
		assertEquals(1, IsbanProperties.getAllProperties(file.getAbsolutePath()).size());
		assertEquals(0, IsbanProperties.changeDefaultProperty(file.getAbsolutePath(), "dev.speed", "19200", false));
		assertEquals("19200", IsbanProperties.getProperty(file.getAbsolutePath(), "dev.speed"));
		assertEquals(-3, IsbanProperties.changeDefaultProperty(file.getAbsolutePath(), "dev.parity", "NONE", false));
		// a key that holds the changed key's name, written before it, is left alone
		File pad = new File(folder, "pad.properties");
		Files.write(pad.toPath(), "pad.speed.max=115200\npad.speed=9600\n".getBytes());
		assertEquals(0, IsbanProperties.changeDefaultProperty(pad.getAbsolutePath(), "pad.speed", "19200", false));
		assertEquals("19200", IsbanProperties.getProperty(pad.getAbsolutePath(), "pad.speed"));
		// Tracer.changeProperty rewrites the file so that only the exact key pad.speed changes,
		// while pad.speed.max and the line order stay.
		assertEquals(0, Tracer.changeProperty(pad.getAbsolutePath(), "pad.speed", "38400"));
		assertEquals("pad.speed.max=115200\npad.speed=38400\n", new String(Files.readAllBytes(pad.toPath())));
	}

	@Test
	void devicesAreListedFromTheirEntry() {
		Vector types = new Vector();
		Vector entries = new Vector();
		Vector xmlTypes = new Vector();
		// The three vectors are filled in parallel: a device type, its name entry and its XML type
		// share an index, with cashDevice first.
		IsbanProperties.getISBANDevicesInfo(types, entries, xmlTypes);
		assertEquals("cashDevice", types.get(0));
		assertEquals("jxfs.cashDeviceName", entries.get(0));
		assertEquals("RECYCLER", xmlTypes.get(0));
		assertEquals("PTR", IsbanProperties.getDeviceXMLType("printerDevice"));
		Hashtable in = new Hashtable();
		Hashtable out = new Hashtable();
		in.put("deviceType", "tpvDevice");
		// getDeviceName writes the name configured for a device type into out. A type with no
		// device configured reads UNDEFINED.
		IsbanProperties.getDeviceName(in, out, new Hashtable());
		assertEquals("TPVSerial", out.get("deviceName"));
		in.put("deviceType", "bioDevice");
		IsbanProperties.getDeviceName(in, out, new Hashtable());
		assertEquals("UNDEFINED", out.get("deviceName"));
	}
}
