/*
 * Checks the framework log of cash operations: Tracer writing it and reading it back, a Framework
 * parsed from one log line, Denomination arrays, and FrameworkAnalyzer summaries and filters. The
 * first test points Tracer.frameworkPath at a temporary folder and restores the old path in
 * finally.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameworkTest {

	/**
	 * A log line holds the operation number, label, date, time, side, workstation, AB100002,
	 * currency, note mix, defects, suspect count, suspect reasons, unrecognized count and one more
	 * field; the assertions below read these positions.
	 */
	static final String LINE = "op000007{Dep.End,23-04-2008,10:53:32:250,L,ab100001,AB100002,EUR,50/3#100/1#20/2,0/1#1/3,3,1#2,1,0}";

	@TempDir
	File folder;

	static Hashtable operation(String label, String side, String mix) {
		Hashtable data = new Hashtable();
		data.put("operation", label);
		data.put("side", side);
		data.put("workstation", "WKS01");
		data.put("USER", "U0001");
		data.put("currency", "EUR");
		// Becomes the part of the line after the currency: mix, defects, suspect count, suspect
		// reasons and unrecognized count, here sometimes only the mix.
		data.put("framework", mix);
		return data;
	}

	@Test
	void operationsAreNumberedFromTheLastLineAndReadBack() throws Exception {
		String path = IsbanProperties.getProperty("Tracer.frameworkPath");
		IsbanProperties.setProperty("Tracer.frameworkPath", folder.getAbsolutePath() + "/");
		try {
			// 0 means written; numbering follows the file's last line, so an empty folder starts
			// at op000000.
			assertEquals(0, Tracer.writeFramework(operation("Dep.End", "L", "50/3#20/1,0/1,1,7,2")));
			assertEquals(0, Tracer.writeFramework(operation("Disp.End", "R", "10/4")));
			Hashtable out = new Hashtable();
			Hashtable error = new Hashtable();
			// This form reports through the error table instead, with CODE "0" on success.
			Tracer.writeFramework(operation("Dep.End", "L", "50/1"), out, error);
			assertEquals("0", error.get("CODE"));
			// Empty dates and an empty operation are expected to read back all three entries.
			Vector read = Tracer.readFrameworkEntries("", "", operation("", "", ""));
			assertEquals(3, read.size());
			Framework first = (Framework) read.get(0);
			assertEquals("op000000", first.getOperationNumber());
			assertEquals("op000002", ((Framework) read.get(2)).getOperationNumber());
			assertEquals("50/3#20/1", Framework.parseMix(first.getMix()));
			assertEquals("U0001", first.getUser());
			assertEquals(1, first.getSuspectNumber());
			assertEquals("7", ((Suspect) first.getSuspects().iterator().next()).getReason());
			assertEquals("0/1", ((Defect) first.getDefects().iterator().next()).parse());
			assertEquals(2, first.getUnrecognized());
			// 50 × 3 + 20 × 1 = 170.
			assertEquals(170, first.getTotalAmount());
		} finally {
			IsbanProperties.setProperty("Tracer.frameworkPath", path);
		}
	}

	@Test
	void aLogLineKeepsEveryField() throws Exception {
		Framework framework = new Framework(LINE);
		assertEquals(LINE, framework.toString());
		assertEquals("50/3#100/1#20/2,0/1#1/3,3,1#2,1", framework.getFrameworkData());
		assertEquals(2, framework.getDefects().size());
		assertEquals(DateUtils.parseTracerDateTime("23-04-2008 10:53:32:250"), framework.getFrameworkDate());
		// Adding to the clone leaves the original at 3 notes of 50, while the clone sums 3 + 3
		// notes and 3 + 3 suspects.
		Framework copy = (Framework) framework.clone();
		copy.addFramework(new Framework(LINE));
		assertEquals(6, copy.getMix()[0].getNotes());
		assertEquals(6, copy.getSuspectNumber());
		assertEquals(3, framework.getMix()[0].getNotes());
		framework.removeFrameworkData();
		assertEquals("", framework.getFrameworkData());
	}

	@Test
	void mixesParseSortAddAndCompare() {
		// Entries are split on #, the bad one is dropped, and the rest are sorted by currency,
		// then by value; parse joins them with commas.
		Denomination[] mix = Denomination.getSortedDenominations("50/EUR/2#5/EUR/1#20/USD/3#bad");
		assertEquals("5/EUR/1,50/EUR/2,20/USD/3", Denomination.parse(mix));
		Denomination[] more = Denomination.getDenominations("50/EUR/-3,10/EUR/4");
		Denomination[] sum = Denomination.add(mix, more, true);
		// With true, equal denominations add up: 50 EUR gives 2 + -3 = -1, and the new 10 EUR goes
		// at the end; mix itself is unchanged.
		assertEquals("5/EUR/1,50/EUR/-1,20/USD/3,10/EUR/4", Denomination.parse(sum));
		assertEquals("5/EUR/1,50/EUR/2,20/USD/3", Denomination.parse(mix));
		Denomination[] twice = Denomination.getDenominations("100/EUR/1,100/EUR/2");
		// The two 100 EUR entries of the same array merge into one of 3.
		assertEquals("5/EUR/1,50/EUR/2,20/USD/3,100/EUR/3", Denomination.parse(Denomination.add(mix, twice, true)));
		assertEquals("100/EUR/1,100/EUR/2", Denomination.parse(twice));
		assertEquals(true, Denomination.hasNegativeNotes(sum));
		// Keeps the entries of the second array whose denomination the first array also has.
		assertEquals("50/EUR/-3", Denomination.parse(Denomination.getCommonDenominations(mix, more)));
		// Six matches subtracting more from sum: 1 + (-1 + 3) + 3 + (4 - 4).
		assertEquals(6, Denomination.getTotalNotes(Denomination.add(sum, more, false)));
		assertEquals("5/EUR/3", Denomination.parse(Denomination.addSameDenominations(Denomination.getDenominations("5/EUR/1,5/EUR/2"))));
		assertEquals(false, new Denomination("5/EURO/1").isCorrectlyParsed());
		assertNull(Denomination.add((Denomination[]) null, (Denomination[]) null, true));
	}

	@Test
	void analyzerSummarisesAndFiltersOperations() {
		Hashtable result = new Hashtable();
		// Three operations between @ signs; the empty first part and the garbage part give no
		// framework.
		result.put("VALUE", "@" + LINE
				+ "@op000008{Dep.End,23-04-2008,11:00:00:000,L,ab100001,AB100002,EUR,50/1#10/5,,0,,0,0}"
				+ "@op000009{Disp.End,24-04-2008,09:00:00:000,R,ab100003,AB100002,EUR,20/1,,0,,0,0}@garbage");
		FrameworkAnalyzer analyzer = new FrameworkAnalyzer(result);
		assertEquals(3, analyzer.getFrameworks().size());
		assertArrayEquals(new String[] { "L", "R" }, analyzer.getSides());
		assertArrayEquals(new String[] { "ab100001", "ab100003" }, analyzer.getWorkstations());
		// Distinct note values, in ascending order.
		assertEquals("[10, 20, 50, 100]", analyzer.getDifferentDenominations().toString());

		Vector resumed = analyzer.getOperationsResumed();
		assertEquals(2, resumed.size());
		// The two Dep.End operations on side L merge: 50/3 and 50/1 give 50/4, and 10/5 joins
		// after 20/2.
		assertEquals("50/4#100/1#20/2#10/5", Framework.parseMix(((Framework) resumed.get(0)).getMix()));
		assertEquals(3, new FrameworkAnalyzer(analyzer.getFrameworks()).getFrameworks().size());

		Framework totals = analyzer.getOperationsTotals(analyzer.getFrameworks(), "Total");
		assertEquals("Total", totals.getOperation());
		// Summed by value: four 50s, one 100, three 20s and five 10s.
		assertEquals(200 + 100 + 60 + 50, totals.getTotalAmount());

		assertEquals(2, analyzer.getOperationsBySide("L").size());
		// Arguments in order: side, the AB100002 field, workstation, label, first date, last date,
		// first time, last time; an empty one filters nothing.
		assertEquals(3, analyzer.getMultipleOperations("", "AB100002", "", "", "", "", "", "").size());
		// With side Both, workstation ab100001 and label Dep.End, only op000008 at 11:00 falls
		// after 10:55:00.
		assertEquals(1, analyzer.getMultipleOperations("Both", "", "ab100001", "Dep.End", "", "", "10:55:00", "").size());
		assertEquals(1, analyzer.getMultipleOperations("", "", "", "", "24-04-2008", "", "", "").size());
		// Both ends are included: the operations at 10:53:32 and 11:00:00 on side L.
		assertEquals(2, analyzer.getMultipleOperations("L", "", "", "", "23-04-2008", "23-04-2008", "10:00:00", "11:00:00").size());
		// A date that does not parse matches nothing.
		assertEquals(0, analyzer.getMultipleOperations("", "", "", "", "not a date", "", "", "").size());
	}
}
