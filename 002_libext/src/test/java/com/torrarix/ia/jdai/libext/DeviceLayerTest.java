/*
 * Tests the device layer's handling around PIN pad operations, driving them through the
 * table-based entry points of JxfsISBAN and the PadLine helpers. Each test first pushes settings
 * into the shared IsbanProperties or into PadLine. It then calls an operation and checks the CODE
 * of the error table or fields of the output table. Changed settings are put back in finally
 * blocks so later tests see the defaults. Async results and device events are collected into a
 * blocking queue through a listener registered with JDAIDeviceSupervisor.
 */
package com.torrarix.ia.jdai.libext;

import static com.torrarix.ia.jdai.libext.PadLine.code;
import static com.torrarix.ia.jdai.libext.PadLine.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torrarix.ia.jdai.libext.device.IJDAIDeviceEventListener;
import com.torrarix.ia.jdai.libext.device.JDAIAsyncCommand;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceEvent;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceSupervisor;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVPINValidationData;
import com.torrarix.ia.jdai.libext.device.implmnttns.jxfsStd.tools.JXFSErrorLogWrapper;
import com.torrarix.ia.jdai.libext.jxfs.jxfsisban.JxfsISBAN;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.SocketThread;

/**
 * The jobs of the device layer around the operations: device properties, error mapping,
 * automatic retry, asynchronous operations with their events, and the simulator.
 */
class DeviceLayerTest {

	/**
	 * Runs PadLine.start before every test in this class.
	 */
	@BeforeEach
	void pad() throws Exception {
		PadLine.start();
	}

	/**
	 * Calls changeProperty when change is true, otherwise getDeviceProperty, on a new JxfsISBAN
	 * built from the key/value pairs. It returns the output table at index 0 and the error table
	 * at index 1, so callers read CODE from [1].
	 */
	static Hashtable[] property(boolean change, String... keyValues) {
		Hashtable inData = PadLine.inData(keyValues);
		Hashtable outData = new Hashtable();
		Hashtable outError = new Hashtable();
		if (change)
			new JxfsISBAN().jxfs_changeProperty(inData, outData, outError);
		else
			new JxfsISBAN().jxfs_getDeviceProperty(inData, outData, outError);
		return new Hashtable[] { outData, outError };
	}

	@Test
	void devicePropertiesAreChangedAndRead() throws Exception {
		// The value carries its type as a prefix, "String,0049". Reading it back gives the same
		// text, and the change is expected in the file named by jxfs.serialDevicesChagesFile as
		// device.key=value.
		assertEquals("0", property(true, "device", "TPVSerial", "key", "xservice.branch", "value", "String,0049")[1].get("CODE"));
		Hashtable[] read = property(false, "device", "TPVSerial", "key", "xservice.branch");
		assertEquals("String,0049", read[0].get("value"));
		assertEquals("0", read[1].get("CODE"));
		String changes = new String(Files.readAllBytes(new File(IsbanProperties.getProperty("jxfs.serialDevicesChagesFile")).toPath()));
		assertTrue(changes.contains("TPVSerial.xservice.branch=String,0049"), changes);
		// Without the device entry the read is expected to fail with JXFS100009.
		assertEquals("JXFS100009", property(false, "key", "xservice.branch")[1].get("CODE"));

		// The same properties are reached through execute with getDeviceProperty and
		// setDeviceProperty on tpvDevice. A set without value gives JXFS100009, and getData still
		// succeeds afterwards.
		assertEquals("String,TPV-SIM", execute("device", "tpvDevice", "operation", "getDeviceProperty", "key", "xservice.tpvModel").get("value"));
		assertEquals("0", code(execute("device", "tpvDevice", "operation", "setDeviceProperty", "key", "xservice.desk", "value", "String,3")));
		assertEquals("String,3", execute("device", "tpvDevice", "operation", "getDeviceProperty", "key", "xservice.desk").get("value"));
		assertEquals("JXFS100009", code(execute("device", "tpvDevice", "operation", "setDeviceProperty", "key", "xservice.desk")));
		assertEquals("0", code(execute("device", "tpvDevice", "operation", "getData")));
	}

	@Test
	void errorsAreMappedToTheDocumentedCodes() throws Exception {
		// Each step changes one input or property and expects its own code: no device gives
		// JXFS100005, no operation JXFS100004, and checkDevice with its configured name
		// JXFS100030.
		assertEquals("JXFS100005", code(execute("operation", "getData")));
		assertEquals("JXFS100004", code(execute("device", "tpvDevice")));
		assertEquals("JXFS100030", code(execute("device", "checkDevice", "operation", "getData")));
		// With the device name UNDEFINED the code is JXFS100006. A jxfs.checkDevice property for
		// that error remaps it, here to 33, giving JXFS100033.
		IsbanProperties.setProperty("jxfs.checkDeviceName", "UNDEFINED");
		assertEquals("JXFS100006", code(execute("device", "checkDevice", "operation", "getData")));
		IsbanProperties.setProperty("jxfs.checkDevice.JDAI_DEV_ERROR_DEVICE_NOT_CONFIGURED", "33");
		assertEquals("JXFS100033", code(execute("device", "checkDevice", "operation", "getData")));
		// When the device is named but not enabled, it answers JXFS100014.
		IsbanProperties.setProperty("jxfs.checkDeviceName", "CHECKS");
		IsbanProperties.setProperty("jxfs.checkDeviceEnabled", "false");
		assertEquals("JXFS100014", code(execute("device", "checkDevice", "operation", "getData")));
		// the pad's own codes through the shipped errorLogs file; a code not listed stays JXFS1015
		assertEquals("JXFS112007", code(execute("device", "tpvDevice", "operation", "decryptBuffer", "buffer", "ABC")));
		// an error log of a CASHWARE device (code 0x0100002A, device code 42) is read with the parseErrorLog rule
		File errorLogs = new File(IsbanProperties.getProperty("jxfs.ErrorLogsPath"), "CM24LOGCASHWARE.errorLogs");
		// Worked number: device code 42 plus 100 from parseErrorLog gives 142, which the file maps
		// to LOGGED. The extended rule would give 1042, which maps to EXTENDED.
		Files.write(errorLogs.toPath(), "parseExtendedErrorCode=add,1000\nparseErrorLog=add,100\n142=LOGGED\n1042=EXTENDED\n".getBytes());
		try {
			assertEquals("LOGGED", new JXFSErrorLogWrapper("CASHWARE", "CM24LOG", null, null, 1, 0x0100002A, null, null, null, null, null)
					.getDeviceSpecificErrorLogCodeMapped());
		} finally {
			// The file is deleted in finally so the mapping does not stay in the errorLogs folder
			// for other tests.
			errorLogs.delete();
		}
	}

	@Test
	void automaticRetryAnswersWithTheFirstSuccess() throws Exception {
		// Retry settings for TPVSerial: retry is on, only for JXFS1015, with params "1;100", and
		// only for getData. Passing reloadProperties makes the call read them.
		IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_AUTOMATIC_RETRY_ON_ERROR", "true");
		IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_AUTOMATIC_RETRY_ERROR_CODES", "JXFS1015");
		IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_AUTOMATIC_RETRY_PARAMS", "1;100");
		IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_AUTOMATIC_RETRY_OPERATIONS", "getData");
		try {
			// With line.nakNext at 4, getData is expected to end with 0 through the retry. At 5,
			// with getData excluded from the list, the error JXFS1015 comes back.
			PadLine.set("line.nakNext", "4");
			assertEquals("0", code(execute("device", "tpvDevice", "operation", "getData", "reloadProperties", "true")));
			// an operation excluded from "All" is not retried
			IsbanProperties.setProperty("jxfs.VAL.TPVSerial.CTE_AUTOMATIC_RETRY_OPERATIONS", "All;-getData");
			PadLine.set("line.nakNext", "5");
			assertEquals("JXFS1015", code(execute("device", "tpvDevice", "operation", "getData", "reloadProperties", "true")));
		} finally {
			// Removing the ON_ERROR key, resetting the pad and reloading once more leave later
			// tests without retry.
			IsbanProperties.getAllProperties().remove("jxfs.VAL.TPVSerial.CTE_AUTOMATIC_RETRY_ON_ERROR");
			PadLine.reset();
			execute("device", "tpvDevice", "operation", "getData", "reloadProperties", "true");
		}
	}

	@Test
	void asyncOperationsAndDeviceEventsReachTheListeners() throws Exception {
		// The queue holds up to 20 events handed to the listener; add throws if it fills.
		final BlockingQueue events = new ArrayBlockingQueue(20);
		IJDAIDeviceEventListener listener = event -> events.add(event);
		JDAIDeviceSupervisor.addEventListener(listener);
		try {
			// A chip card is inserted first so getPINBlock has a card. With asyncOperation it
			// returns at once with code 0 and an asyncOperationID.
			execute("device", "tpvDevice", "operation", "insertChipCard");
			Hashtable started = execute("device", "tpvDevice", "operation", "getPINBlock", "asyncOperation", "true");
			assertEquals("0", code(started));
			// The completion arrives as event 100001. Its data is the JDAIAsyncCommand with the
			// same ID, error code "0" and a 16-byte PIN block. poll returns null after 20 s, so a
			// missing event fails on the next line.
			JDAIDeviceEvent done = (JDAIDeviceEvent) events.poll(20, TimeUnit.SECONDS);
			assertEquals(100001, done.getEventId());
			JDAIAsyncCommand command = (JDAIAsyncCommand) done.getEventData();
			assertEquals(started.get("asyncOperationID"), command.getCommandID());
			assertEquals("0", command.getCommandErrorCode());
			assertEquals(16, ((JDAITPVPINValidationData) command.getCommandResult()).getPINBlock().length);

			// A failing async call still starts, and its completion event carries the operation's
			// own error, JXFS112123.
			Hashtable failing = execute("device", "tpvDevice", "operation", "calculateMAC", "buffer", "x", "MACID", "MAC_AES", "asyncOperation", "true");
			done = (JDAIDeviceEvent) events.poll(20, TimeUnit.SECONDS);
			assertEquals(failing.get("asyncOperationID"), ((JDAIAsyncCommand) done.getEventData()).getCommandID());
			assertEquals("JXFS112123", ((JDAIAsyncCommand) done.getEventData()).getCommandErrorCode());

			// the chip taken out while waiting for OK: event 12100, sent on by the idle supervisor
			final BlockingQueue sent = new ArrayBlockingQueue(5);
			// The SocketThread hands each event it receives to the queue sent. A table with device
			// CHIP and event REMOVED is expected there within 10 s.
			SocketThread eventPort = new SocketThread(event -> sent.add(event));
			eventPort.start();
			try {
				PadLine.set("user.key", "none");
				// With no key from the user, waitForOK ends with JXFS112106, and event 12100
				// reaches the listener.
				assertEquals("JXFS112106", code(execute("device", "tpvDevice", "operation", "waitForOK")));
				assertEquals(12100, ((JDAIDeviceEvent) events.poll(5, TimeUnit.SECONDS)).getEventId());
				Hashtable event = (Hashtable) sent.poll(10, TimeUnit.SECONDS);
				assertEquals("CHIP", event.get("device"));
				assertEquals("REMOVED", event.get("event"));
			} finally {
				// destroy in finally stops the port even if an assertion fails.
				eventPort.destroy();
			}
		} finally {
			JDAIDeviceSupervisor.removeEventListener(listener);
			// endTransaction closes the transaction the chip card insertion left open.
			execute("device", "tpvDevice", "operation", "endTransaction");
		}
	}

	@Test
	void theSimulatorAnswersForTheListedDevices() throws Exception {
		// Simulation is switched on with the simulator under ../stubs/simulator/target. The out.
		// and error. prefixed pairs shape the answer, so Serial_Number is SIMULATED and error VARS
		// is "0".
		IsbanProperties.setProperty("jxfs.simulatorPath", new File("../stubs/simulator/target").getAbsolutePath());
		IsbanProperties.setProperty("jxfs.simulate", "YES");
		try {
			Hashtable simulated = execute("device", "tpvDevice", "operation", "getData", "out.Serial_Number", "SIMULATED", "error.VARS", "0");
			assertEquals("SIMULATED", simulated.get("Serial_Number"));
			assertEquals("0", code(simulated));
			assertEquals("0", ((Hashtable) simulated.get("error")).get("VARS"));
			// With only cashDevice listed, tpvDevice goes to the pad and returns its serial
			// SIM0000001. The same happens with an empty list and a simulator path that does not
			// exist.
			IsbanProperties.setProperty("jxfs.simulatedDevices", "cashDevice");
			assertEquals("SIM0000001", execute("device", "tpvDevice", "operation", "getData", "out.Serial_Number", "SIMULATED").get("Serial_Number"));
			IsbanProperties.setProperty("jxfs.simulatedDevices", "");
			IsbanProperties.setProperty("jxfs.simulatorPath", "/absent");
			assertEquals("SIM0000001", execute("device", "tpvDevice", "operation", "getData", "out.Serial_Number", "SIMULATED").get("Serial_Number"));
		} finally {
			// jxfs.simulate goes back to no; simulatedDevices and simulatorPath keep their last
			// values.
			IsbanProperties.setProperty("jxfs.simulate", "no");
		}
	}
}
