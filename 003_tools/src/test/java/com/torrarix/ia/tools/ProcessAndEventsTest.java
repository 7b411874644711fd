/*
 * Tests that RunProcess.executeScript passes comma-separated parameters to a program and reports
 * its exit status, and that Events.sendEvent delivers events to a SocketThread listener. The
 * script tests run a shell script that the test writes into the JUnit temporary folder. The event
 * test depends on the EVT.PORT setting in IsbanProperties, which it changes and then sets back to
 * 51000.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessAndEventsTest {

	@TempDir
	File folder;

	@Test
	void scriptsRunWithTheirParametersAndReportTheirResult() throws Exception {
		File script = new File(folder, "copy.sh");
		File out = new File(folder, "out.txt");
		// The script writes its first two parameters into the file named by the third and exits
		// with the fourth. The first item of params is the script itself, which is handed to sh.
		Files.write(script.toPath(), "echo \"$1 $2\" > \"$3\"\nexit $4\n".getBytes());
		Hashtable in = new Hashtable();
		in.put("exec", "sh");
		in.put("params", script.getPath() + ",branch,0042," + out.getPath() + ",0");
		Hashtable error = new Hashtable();
		assertEquals("0", new RunProcess().executeScript(in, new Hashtable(), error).get("RESULT"));
		// The expected "0042" shows that parameters are passed as text, so leading zeros are kept.
		assertEquals("branch 0042\n", new String(Files.readAllBytes(out.toPath())));
		in.put("params", script.getPath() + ",a,b," + out.getPath() + ",3");
		assertEquals("3", new RunProcess().executeScript(in, new Hashtable(), error).get("RESULT"));
		// Without launchError, the exit code 3 is expected only in RESULT, with nothing written to
		// the error table.
		assertNull(error.get("CODE"));
		in.put("launchError", "true");
		new RunProcess().executeScript(in, new Hashtable(), error);
		// With launchError set, the last exit code (3) is expected as VAR1 of error code SPEC4900.
		assertEquals("SPEC4900", error.get("CODE"));
		assertEquals("3", error.get("VAR1"));
		// a program with more output than a pipe holds, and one without parameters
		in.remove("launchError");
		in.put("params", script.getPath() + ",a,b,c,0");
		Files.write(script.toPath(), "head -c 300000 /dev/zero\nexit $4\n".getBytes());
		// The preemptive timeout turns a hang into a failure, for example a process blocked on
		// output that nobody reads.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertEquals("0", new RunProcess().executeScript(in, new Hashtable(), error).get("RESULT")));
		in.remove("params");
		// With params removed, sh is started with no arguments, and exit code 0 is expected.
		assertEquals("0", new RunProcess().executeScript(in, new Hashtable(), error).get("RESULT"));
		// a program that cannot be run fails like one that ends in error
		in.put("exec", new File(folder, "absent").getPath());
		in.put("launchError", "true");
		Hashtable notRun = new Hashtable();
		// A program that cannot be started is expected to give RESULT "-1".
		assertEquals("-1", new RunProcess().executeScript(in, new Hashtable(), notRun).get("RESULT"));
		assertEquals("SPEC4900", notRun.get("CODE"));
	}

	@Test
	void eventsReachTheListenerOfTheSocketThread() throws Exception {
		final BlockingQueue events = new ArrayBlockingQueue(5);
		SocketThread listener = new SocketThread(event -> events.add(event));
		listener.start();
		try {
			Hashtable event = null;
			// The listener may not be accepting yet, so the send is retried up to 50 times with
			// 100 ms pauses.
			for (int i = 0; i < 50 && event == null; i++) {
				if (new Events().sendEvent("TPV", "CARD", "REMOVED", new String[] { "slot" }, new String[] { "1" }) == 0)
					event = (Hashtable) events.poll(5, TimeUnit.SECONDS);
				else
					Thread.sleep(100);
			}
			assertEquals("TPV", event.get("device"));
			assertEquals("REMOVED", event.get("event"));
			assertArrayEquals(new String[] { "1" }, (String[]) event.get("valores"));
			// a sender of something else does not stop the listener
			try (Socket other = new Socket("127.0.0.1", Integer.parseInt(IsbanProperties.getProperty("EVT.PORT")))) {
				other.getOutputStream().write("not an event".getBytes());
			}
			assertEquals(0, new Events().sendEvent("TPV", "CARD", "INSERTED", new String[0], new String[0]));
			assertEquals("INSERTED", ((Hashtable) events.poll(5, TimeUnit.SECONDS)).get("event"));
			// A null event name is expected to make sendEvent return 1.
			assertEquals(1, new Events().sendEvent("TPV", "CARD", null, new String[0], new String[0]));
		} finally {
			// Placed in finally so that destroy is called even when an assertion fails.
			listener.destroy();
		}
		// Port 1 is expected to have no listener, so the send should fail with 1.
		IsbanProperties.setProperty("EVT.PORT", "1");
		try {
			assertEquals(1, new Events().sendEvent("TPV", "CARD", "REMOVED", new String[0], new String[0]));
		} finally {
			IsbanProperties.setProperty("EVT.PORT", "51000");
		}
	}
}
