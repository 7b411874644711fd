/*
 * Round-trip tests for the two configuration readers, the ini one with sections and the flat
 * properties one. Each test writes a sample file into a temporary folder, loads it and reads a
 * value. It then changes one key, deletes another and writes the result back with update. A fresh
 * instance loaded from the same path checks what reached the disk.
 */
package com.torrarix.ia.tools.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationFilesTest {

	/**
	 * JUnit gives each test method its own new, empty directory here, so the two tests never see
	 * each other's files.
	 */
	@TempDir
	File folder;

	@Test
	void iniFileIsLoadedChangedAndWrittenBack() throws Exception {
		File file = new File(folder, "jxfs.ini");
		Files.write(file.toPath(), "; devices\n[printer]\nport = COM2\nspeed=9600\n[pinpad]\nport=COM3\nurl=http://pad/?id=1\n".getBytes());
		// Built from the folder and the file name as two arguments; the reload below passes one
		// full path and must find the same file.
		IniConfiguration ini = new IniConfiguration(folder.getAbsolutePath() + "/", "jxfs.ini");
		assertTrue(ini.load());
		assertEquals("COM2", ini.getProperties("[printer]", "port"));
		ini.setProperties("[pinpad]", "port", "COM4");
		// The key is given without a section, and the reload expects speed to be gone from
		// [printer].
		assertTrue(ini.delete("speed"));
		assertTrue(ini.update());
		IniConfiguration again = new IniConfiguration(file.getAbsolutePath());
		assertTrue(again.load());
		assertEquals("COM4", again.getProperties("[pinpad]", "port"));
		assertNull(again.getProperties("[printer]", "speed"));
		assertEquals("http://pad/?id=1", again.getProperties("[pinpad]", "url"));
		// The leading comment line of the file must survive the rewrite.
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("; devices"));
		// A path to a file that does not exist must make load return false rather than throw.
		assertFalse(new IniConfiguration(folder.getAbsolutePath() + "/absent.ini").load());
	}

	@Test
	void propertiesFileIsLoadedChangedAndWrittenBack() throws Exception {
		File file = new File(folder, "plain.properties");
		Files.write(file.toPath(), "a=1\nb.x=2\nb.y=3\nc=x=y\n".getBytes());
		PropertiesConfiguration config = new PropertiesConfiguration(file.getAbsolutePath());
		assertTrue(config.load());
		assertEquals("1", config.getProperties(null, "a"));
		// A missing key reads as an empty string in this reader, whereas the ini reader returns
		// null.
		assertEquals("", config.getProperties(null, "missing"));
		config.setProperties(null, "a", "10");
		// Used as a prefix: both b.x and b.y are expected to be gone after the rewrite.
		assertTrue(config.delete("b."));
		assertTrue(config.update());
		PropertiesConfiguration again = new PropertiesConfiguration(file.getAbsolutePath());
		again.load();
		assertEquals("10", again.getProperties(null, "a"));
		assertEquals("", again.getProperties(null, "b.x"));
		// Only the first '=' splits the key from the value, so the rest of the line, "x=y", stays
		// as the value.
		assertEquals("x=y", again.getProperties(null, "c"));
	}
}
