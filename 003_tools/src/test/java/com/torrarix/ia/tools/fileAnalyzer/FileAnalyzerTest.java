/*
 * Drives FileAnalyzer.write and read with request tables. fa_types names the types; fa_action,
 * fa_index, fa_property, fa_dateStart and fa_dateEnd steer the call; other keys are field values;
 * and the error table's CODE reports the outcome. Two types are defined before all tests as
 * .properties files in APL.FILEANALYZERPATH, keep their data in a temporary folder, and are
 * deleted after all tests. The movements and accountsdb types are not created here and must
 * already be known to FileAnalyzer, so their records outlive a run and the tests give them fresh
 * account values.
 */
package com.torrarix.ia.tools.fileAnalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torrarix.ia.tools.DateUtils;
import com.torrarix.ia.tools.IsbanProperties;

class FileAnalyzerTest {

	/**
	 * Static so that the type files written once in types() can point at it for every test.
	 */
	@TempDir
	static File data;

	static final String[] TEST_TYPES = { "testaccounts", "testdaily" };

	/** Type files of the tests, with their data in a temporary folder. */
	@BeforeAll
	static void types() throws Exception {
		String path = IsbanProperties.getProperty("APL.FILEANALYZERPATH");
		// An indexed type keyed by account, with fields split by semicolons.
		Files.write(new File(path, "testaccounts.properties").toPath(), ("FIELDDATA=account,holder,balance\nFILEACCESS=indexed\nFILEINDEX=account\n"
				+ "FIELDSEPARATOR=;\nFILEPATH=" + data + "/accounts\nFILENAME=accounts\nFORCETOCREATEDIRECTORIES=yes\n").getBytes());
		// A sequential type whose file name carries the date, so each day gets its own file.
		Files.write(new File(path, "testdaily.properties").toPath(), ("FIELDDATA=account,operation,amount\nFILEACCESS=secuential\n"
				+ "FILEPATH=" + data + "/daily\nFILENAME=daily\nINCLUDEDATEINFILENAME=yes\nFORCETOCREATEDIRECTORIES=yes\nMAXDAYS=10\n").getBytes());
	}

	@AfterAll
	static void removeTypes() {
		// The type folder is shared, so the test types are removed again.
		for (int i = 0; i < TEST_TYPES.length; i++)
			new File(IsbanProperties.getProperty("APL.FILEANALYZERPATH"), TEST_TYPES[i] + ".properties").delete();
	}

	/**
	 * Alternating keys and values; an odd count throws on the last key.
	 */
	static Hashtable in(String... keyValues) {
		Hashtable in = new Hashtable();
		for (int i = 0; i < keyValues.length; i += 2)
			in.put(keyValues[i], keyValues[i + 1]);
		return in;
	}

	/**
	 * The out table of a write is discarded, and only the error table is returned.
	 */
	static Hashtable write(Hashtable in) {
		Hashtable error = new Hashtable();
		FileAnalyzer.write(in, new Hashtable(), error);
		return error;
	}

	static Hashtable read(Hashtable in, Hashtable out) {
		Hashtable error = new Hashtable();
		FileAnalyzer.read(in, out, error);
		return error;
	}

	/**
	 * nanoTime keeps values unique between runs on types whose data persists.
	 */
	static String account() {
		return "T" + System.nanoTime();
	}

	@Test
	void sequentialRecordsAreAppendedAndReadBack() {
		String first = account();
		String second = account();
		// A sequential type is written without fa_action, and each call appends a record.
		assertEquals("0", write(in("fa_types", "movements", "account", first, "operation", "deposit", "amount", "10")).get("CODE"));
		assertEquals("0", write(in("fa_types", "movements", "account", second, "operation", "withdrawal", "amount", "5")).get("CODE"));
		Hashtable out = new Hashtable();
		assertEquals("0", read(in("fa_types", "movements"), out).get("CODE"));
		Vector records = (Vector) out.get("movements");
		// The read returns all records under the type name, oldest first, each with a date field
		// added; the last two are this test's.
		Hashtable last = (Hashtable) records.get(records.size() - 1);
		assertEquals(second, last.get("account"));
		assertEquals("withdrawal", last.get("operation"));
		assertEquals(DateUtils.getTracerDate(), last.get("date"));
		assertEquals(first, ((Hashtable) records.get(records.size() - 2)).get("account"));
	}

	@Test
	void sequentialFilesPerDayAreReadByDateRange() {
		String today = DateUtils.getTracerDate();
		assertEquals("0", write(in("fa_types", "testdaily", "account", "A1", "operation", "deposit", "amount", "10")).get("CODE"));
		assertTrue(new File(data, "daily/daily(" + today + ").txt").exists());
		Hashtable out = new Hashtable();
		assertEquals("0", read(in("fa_types", "testdaily", "fa_dateStart", today, "fa_dateEnd", today), out).get("CODE"));
		// Holds one inner Vector per day file in the range; the text form follows Hashtable's own
		// key order, and no date field is added for this type.
		assertEquals("[[{operation=deposit, amount=10, account=A1}]]", out.get("testdaily").toString());
		out.clear();
		// A range with no day file gives an empty Vector.
		read(in("fa_types", "testdaily", "fa_dateStart", "01-01-2000", "fa_dateEnd", "02-01-2000"), out);
		assertEquals(0, ((Vector) out.get("testdaily")).size());
	}

	@Test
	void indexedRecordsAreAddedModifiedDeletedAndRead() {
		assertEquals("0", write(in("fa_types", "testaccounts", "fa_action", "add", "account", "200", "holder", "Bea", "balance", "20")).get("CODE"));
		assertEquals("0", write(in("fa_types", "testaccounts", "fa_action", "add", "account", "100", "holder", "Ana", "balance", "10")).get("CODE"));
		// Adding an index that already exists gives FAN631.
		assertEquals("FAN631", write(in("fa_types", "testaccounts", "fa_action", "add", "account", "100", "holder", "Otra", "balance", "1")).get("CODE"));
		Hashtable out = new Hashtable();
		// With fa_index the record's fields go straight into out; with fa_property added, only
		// that field comes back, under fa_data.
		read(in("fa_types", "testaccounts", "fa_index", "100"), out);
		assertEquals("Ana", out.get("holder"));
		out.clear();
		read(in("fa_types", "testaccounts", "fa_index", "200", "fa_property", "balance"), out);
		assertEquals("20", out.get("fa_data"));

		assertEquals("0", write(in("fa_types", "testaccounts", "fa_action", "modify", "account", "100", "holder", "Ana", "balance", "15")).get("CODE"));
		// modify of a missing index gives FAN632, while modifyadd creates it instead; deleting an
		// already deleted index gives FAN632 again.
		assertEquals("FAN632", write(in("fa_types", "testaccounts", "fa_action", "modify", "account", "300", "holder", "Carla", "balance", "30")).get("CODE"));
		assertEquals("0", write(in("fa_types", "testaccounts", "fa_action", "modifyadd", "account", "300", "holder", "Eva", "balance", "3")).get("CODE"));
		assertEquals("0", write(in("fa_types", "testaccounts", "fa_action", "delete", "account", "200")).get("CODE"));
		assertEquals("FAN632", write(in("fa_types", "testaccounts", "fa_action", "delete", "account", "200")).get("CODE"));
		out.clear();
		read(in("fa_types", "testaccounts"), out);
		// Without fa_index every record comes back, in a Vector under the type name.
		assertEquals("[{holder=Ana, balance=15, account=100}, {holder=Eva, balance=3, account=300}]", out.get("testaccounts").toString());
		assertEquals("FAN632", read(in("fa_types", "testaccounts", "fa_index", "200"), new Hashtable()).get("CODE"));
		// a type is written before the next one is found without its action
		assertEquals("FAN633", write(in("fa_types", "testaccounts,testaccounts", "fa_action", "add", "account", "400", "holder", "Dora", "balance", "4")).get("CODE"));
		out.clear();
		read(in("fa_types", "testaccounts", "fa_index", "400"), out);
		assertEquals("400", out.get("account"));

		// deleteall empties the type.
		assertEquals("0", write(in("fa_types", "testaccounts", "fa_action", "deleteall")).get("CODE"));
		out.clear();
		read(in("fa_types", "testaccounts"), out);
		assertEquals(0, ((Vector) out.get("testaccounts")).size());
	}

	@Test
	void databaseRecordsAreAddedModifiedDeletedAndRead() {
		String account = account();
		assertEquals("0", write(in("fa_types", "accountsdb", "fa_action", "add", "account", account, "holder", "Ana", "balance", "10")).get("CODE"));
		// A duplicate in the database type gives FAN640 rather than FAN631.
		assertEquals("FAN640", write(in("fa_types", "accountsdb", "fa_action", "add", "account", account, "holder", "Ana", "balance", "10")).get("CODE"));
		// a number column left out is stored empty
		assertEquals("0", write(in("fa_types", "accountsdb", "fa_action", "add", "account", account(), "holder", "Eva")).get("CODE"));
		Hashtable out = new Hashtable();
		read(in("fa_types", "accountsdb", "fa_index", account), out);
		// Database reads give the column values in order, under the type name; modify and delete
		// name the row by fa_index, and this modify sends only balance.
		assertEquals("[" + account + ", Ana, 10]", out.get("accountsdb").toString());
		assertEquals("0", write(in("fa_types", "accountsdb", "fa_action", "modify", "fa_index", account, "balance", "99")).get("CODE"));
		out.clear();
		read(in("fa_types", "accountsdb", "fa_index", account, "fa_property", "balance"), out);
		assertEquals("[99]", out.get("accountsdb").toString());
		assertEquals("0", write(in("fa_types", "accountsdb", "fa_action", "delete", "fa_index", account)).get("CODE"));
		out.clear();
		read(in("fa_types", "accountsdb", "fa_index", account), out);
		assertEquals(0, ((Vector) out.get("accountsdb")).size());
	}

	@Test
	void requestsWithoutTheirPartsAreRefused() {
		Hashtable error = new Hashtable();
		// The same codes cover several faults. FAN601 is for a null request, one without field
		// values, or an indexed type without fa_action. FAN602 is for no fa_types or an unknown
		// action, and FAN605 is for an unknown type.
		FileAnalyzer.write(null, new Hashtable(), error);
		assertEquals("FAN601", error.get("CODE"));
		assertEquals("FAN602", write(new Hashtable()).get("CODE"));
		assertEquals("FAN602", write(in("account", "1")).get("CODE"));
		assertEquals("FAN605", write(in("fa_types", "notatype", "account", "1")).get("CODE"));
		assertEquals("FAN601", write(in("fa_types", "movements")).get("CODE"));
		assertEquals("FAN601", write(in("fa_types", "testaccounts", "account", "1")).get("CODE"));
		assertEquals("FAN602", write(in("fa_types", "testaccounts", "fa_action", "rename", "account", "1")).get("CODE"));
	}
}
