/*
 * Checks ISBANTranslator's translations and number formats, CommonTools' host, recycler and UID
 * values, and workstation name formatting. Each IsbanProperties entry is set only inside a try
 * whose finally removes it, so later tests see the defaults.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class CommonToolsTest {

	@Test
	void translationsComeFromTheLanguageFileAndGoBack() {
		assertEquals("No se puede conectar con el servidor de dispositivos.", ISBANTranslator.translate("Communication", "COMM0005"));
		assertEquals("COMM0005", ISBANTranslator.translate("Communication", "No se puede conectar con el servidor de dispositivos."));
		// A key that is not in the language file is expected back with its underscores turned into
		// spaces.
		assertEquals("not translated", ISBANTranslator.translate("Communication", "not_translated"));
		// The same is expected for any key asked of an object that has no language file.
		assertEquals("no file", ISBANTranslator.translate(new Object(), "no_file"));
		// Expected grouping is by dots in threes, so 1234567 becomes 1.234.567; text that is not a
		// number comes back unchanged.
		assertEquals("1.234.567", ISBANTranslator.formatInt("1234567"));
		assertEquals("x12", ISBANTranslator.formatInt("x12"));
		assertEquals(1234, ISBANTranslator.getInt("1.234"));
	}

	@Test
	void hostAndRecyclerNamesFollowTheSettings() throws Exception {
		String host = InetAddress.getLocalHost().getHostName();
		// Expects at most the last eight characters of the host name: a host named workstation01
		// would give tation01.
		assertEquals(host.length() > 8 ? host.substring(host.length() - 8) : host, CommonTools.getArquitectureHostName());
		assertEquals(host, CommonTools.getRecyclerHostNameFromConfig());
		IsbanProperties.setProperty("APL.RECYCLER.ID.WKS01", "REC7");
		IsbanProperties.setProperty("CLT.RECYCLER.IP", "wks01");
		try {
			Hashtable data = new Hashtable();
			data.put("workstation", "WKS01");
			assertEquals("REC7", CommonTools.getRecyclerIDFromConfig(data));
			assertEquals("", CommonTools.getRecyclerIDFromConfig("WKS02"));
			// The same name passed as a plain object rather than a table is expected to give "".
			assertEquals("", CommonTools.getRecyclerIDFromConfig((Object) "WKS01"));
			assertEquals("wks01", CommonTools.getRecyclerHostNameFromConfig());
		} finally {
			IsbanProperties.getAllProperties().remove("APL.RECYCLER.ID.WKS01");
			IsbanProperties.getAllProperties().remove("CLT.RECYCLER.IP");
		}
		String uid = CommonTools.getUID();
		// The expected UID has the 8-4-4-4-12 hex layout, starts with 8, 9, a or b, has '4' at
		// index 32 and differs on each call.
		assertTrue(uid.matches("[89ab][0-9a-f]{7}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), uid);
		assertEquals('4', uid.charAt(32));
		assertNotEquals(uid, CommonTools.getUID());
	}

	@Test
	void workstationNamesAreUpperCasedOnlyWhenSet() {
		// Without SPEC.WORKSTATIONNAMEFORMAT the name is expected unchanged.
		assertEquals("wks01", ArchWorkstationNameFormatter.formatWorkstaionName("wks01"));
		IsbanProperties.setProperty("SPEC.WORKSTATIONNAMEFORMAT", "uppercase");
		try {
			assertEquals("WKS01", ArchWorkstationNameFormatter.formatWorkstaionName("wks01"));
		} finally {
			IsbanProperties.getAllProperties().remove("SPEC.WORKSTATIONNAMEFORMAT");
		}
	}
}
