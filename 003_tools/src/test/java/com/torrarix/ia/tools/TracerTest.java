/*
 * Writes every kind of Tracer entry and reads it back. Trace sources and search markers built from
 * System.nanoTime keep each run's entries apart from older ones in the same shared files. Diary
 * writes land later, so diary reads are retried every 100 ms up to 50 times. Properties set on
 * IsbanProperties are global, so each test removes or restores them in a finally block.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TracerTest {

	static String marker() {
		return "m" + System.nanoTime();
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	static Hashtable entry(String... keyValues) {
		Hashtable entry = new Hashtable();
		for (int i = 0; i < keyValues.length; i += 2)
			entry.put(keyValues[i], keyValues[i + 1]);
		return entry;
	}

	/**
	 * Day, month and year are joined by dashes without zero padding, the form the Tracer file
	 * names and date arguments take in these tests.
	 */
	static String today() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.DATE) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
	}

	@Test
	void writtenTraceIsReadBack() {
		String source = "TracerTest" + System.nanoTime();
		// 0 means success; the source name is unique, so the null filter reads back exactly these
		// three entries.
		assertEquals(0, Tracer.writeTrace(source, "first entry"));
		Tracer.writeTrace(source, "cash low, refill");
		Tracer.writeTrace(source, "third entry");
		Vector entries = Tracer.readTraceEntries(source, null);
		assertEquals(3, entries.size());
		assertEquals("first entry", ((Hashtable) entries.get(0)).get("String"));
		// The comma inside the text must not split the entry.
		assertEquals("cash low, refill", ((Hashtable) entries.get(1)).get("String"));
	}

	@Test
	void diaryIsWrittenOnItsOwnThreadAndReadBack() throws Exception {
		String marker = marker();
		assertEquals(0, Tracer.writeDiary(entry("operation", marker, "amount", "50")));
		Vector entries = new Vector();
		for (int i = 0; i < 50 && entries.isEmpty(); i++) {
			Thread.sleep(100);
			entries = Tracer.readDiaryEntries(marker);
		}
		assertEquals(1, entries.size());
		assertEquals("50", ((Hashtable) entries.get(0)).get("amount"));
		// The same entry is found through a from-to range of today with an empty filter table.
		assertEquals(1, Tracer.readDiaryEntries(marker, today(), today(), new Hashtable()).size());
	}

	@Test
	void balanceAlarmErrorAndSupportEntriesAreReadBack() throws Exception {
		String marker = marker();
		// without CLT.FILE.IP the balance is written, but reported as not configured
		assertEquals(305, Tracer.writeBalance(entry("operation", marker, "total", "1")));
		IsbanProperties.setProperty("CLT.FILE.IP", "127.0.0.1");
		try {
			// Overwriting replaces the last balance line, so only the entry with total 2 is read
			// below.
			assertEquals(0, Tracer.writeBalanceOverwritingLastLine(entry("operation", marker, "total", "2")));
		} finally {
			IsbanProperties.getAllProperties().remove("CLT.FILE.IP");
		}
		Vector balance = Tracer.readBalanceEntries(marker);
		assertEquals(1, balance.size());
		assertEquals("2", ((Hashtable) balance.get(0)).get("total"));
		assertEquals(1, Tracer.readBalanceEntries(marker, today(), "", new Hashtable()).size());

		assertEquals(0, Tracer.writeAlarm(entry("alarm", marker)));
		assertEquals(1, Tracer.readAlarmEntries(marker).size());

		assertEquals(0, Tracer.writeError(entry("error", marker)));
		// Errors are searched in the file named by Tracer.errorFile.
		assertEquals(1, Tracer.readEntries(marker, IsbanProperties.getProperty("Tracer.errorFile")).size());

		assertEquals(0, Tracer.writeTraceSupport(marker));
		// Support lines are read back under the source name support.
		assertEquals(1, Tracer.readTraceEntries("support", marker).size());
	}

	@Test
	void eachCurrencyHasItsOwnBalanceAndDiary() throws Exception {
		String marker = marker();
		Hashtable usd = entry("currency", "USD");
		IsbanProperties.setProperty("APL.MULTICURRENCY", "true");
		try {
			Tracer.writeBalance(entry("operation", marker, "currency", "USD", "total", "1"));
			Tracer.writeBalanceOverwritingLastLine(entry("operation", marker, "currency", "USD", "total", "2"));
			// With APL.MULTICURRENCY on, balance and diary are read through a table that holds the
			// currency.
			Vector balance = Tracer.readBalanceEntries(marker, today(), "", usd);
			assertEquals(1, balance.size());
			assertEquals("2", ((Hashtable) balance.get(0)).get("total"));
			Tracer.writeDiary(entry("operation", marker, "currency", "USD"));
			Vector diary = new Vector();
			for (int i = 0; i < 50 && diary.isEmpty(); i++) {
				Thread.sleep(100);
				diary = Tracer.readDiaryEntries(marker, today(), today(), usd);
			}
			assertEquals(1, diary.size());
		} finally {
			IsbanProperties.getAllProperties().remove("APL.MULTICURRENCY");
		}
	}

	@Test
	void readFiltersByEveryFieldAndExactEnd() {
		String source = "TracerFilter" + System.nanoTime();
		Tracer.writeTrace(source, entry("user", "ana", "desk", "12"));
		Tracer.writeTrace(source, entry("user", "anabel", "desk", "12"));
		Tracer.writeTrace(source, entry("user", "ana", "desk", "7"));
		// Filters are key=value pairs joined by #, and all of them must match. A value matches as
		// a prefix, so ana also finds anabel (2 hits). Putting Tracer.EndOfField after the value
		// gives only ana, at desks 12 and 7 (2), or ana at desk 12 only (1).
		assertEquals(2, Tracer.readTraceEntries(source, "user=ana#desk=12").size());
		assertEquals(2, Tracer.readTraceEntries(source, "user=ana" + Tracer.EndOfField).size());
		assertEquals(1, Tracer.readTraceEntries(source, "user=ana" + Tracer.EndOfField + "#desk=12").size());
		assertEquals(0, Tracer.readTraceEntries(source, "user=nobody").size());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String from = yesterday.get(Calendar.DATE) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.YEAR);
		// A from date of yesterday, written with slashes, and an empty end date take in all three
		// entries.
		assertEquals(3, Tracer.readTraceEntries(source, "user", from, "", null).size());
	}

	@Test
	void tableCallsCheckTheirParameters() throws Exception {
		Hashtable out = new Hashtable();
		Hashtable error = new Hashtable();
		// An empty request gives TRC1; a source without its needed keys, or a bad date, gives
		// TRC2, and VAR1 then names the bad key.
		Tracer.readEntries(new Hashtable(), out, error);
		assertEquals("TRC1", error.get("CODE"));
		Tracer.readEntries(entry("source", "trace"), out, error);
		assertEquals("TRC2", error.get("CODE"));
		Tracer.readEntries(entry("source", "diary", "search", "", "fromDate", "32-13"), out, error);
		assertEquals("TRC2", error.get("CODE"));
		assertEquals("fromDate", error.get("VAR1"));

		String marker = marker();
		// Target D writes to the diary, so the read below is polled; found holds the result size
		// as text, which ends the loop at one.
		Tracer.writeEntries(entry("operation", marker, "target", "D"), out, error);
		assertEquals("0", error.get("CODE"));
		// Cleared so the CODE checked afterwards comes from the reads.
		error.clear();
		for (int i = 0; i < 50 && !"1".equals(out.get("found")); i++) {
			Thread.sleep(100);
			Tracer.readEntries(entry("source", "diary", "search", marker, "fromDate", today(), "toDate", today()), out, error);
			out.put("found", "" + ((Vector) out.get("result")).size());
		}
		assertEquals("1", out.get("found"));
		assertEquals("0", error.get("CODE"));

		// A trace source checks out with result 0; printer is refused with TRC2.
		Tracer.checkTracer(entry("source", "trace"), out, error);
		assertEquals("0", out.get("result"));
		Tracer.checkTracer(entry("source", "printer"), out, error);
		assertEquals("TRC2", error.get("CODE"));
	}

	@Test
	void mainWritesAReadableTraceLine() throws Exception {
		Tracer.main(new String[0]);
		// main writes to today's CLT file under Tracer.tracePath, and its last line must end with
		// the entry's map printed as text.
		List lines = Files.readAllLines(new File(IsbanProperties.getProperty("Tracer.tracePath") + "CLT(" + today() + ").trc").toPath());
		assertTrue(((String) lines.get(lines.size() - 1)).endsWith("{String=Esto es una prueba}"));
	}
}
