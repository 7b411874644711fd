/*
 * Runs one operation over the JNI transport against a DeviceServerStandIn and counts the focus
 * calls that succeed in the client trace before and after.
 */
package com.torrarix.ia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.IsbanProperties;

/**
 * Runs with java.library.path on the native library JdaiJni that stubs/native builds: the JNI
 * transport (CLT.CONNECTION_TYPE=C) and the focus calls around an operation.
 */
class JniTransportTest {

	static final String START = "(startFocus ret): ";
	static final String END = "(endFocus ret): ";

	@Test
	void anOperationRunsThroughTheJniTransportBetweenFocusCalls() throws Exception {
		// The counts taken before the run let the last checks require exactly one start and one
		// end focus return for this operation.
		int started = Scenarios.traced(START);
		int ended = Scenarios.traced(END);
		DeviceServerStandIn server = new DeviceServerStandIn(Integer.parseInt(IsbanProperties.getProperty("SRV.PORT")),
				new File("../stubs/scenarios/one-step.properties"));
		server.start();
		// C selects the JNI transport, and the finally block puts back S so that other tests use
		// the socket.
		IsbanProperties.setProperty("CLT.CONNECTION_TYPE", "C");
		try {
			String result = (String) Scenarios.run(CommunicationTest.client(), CommunicationTest.REQUEST).get(30, TimeUnit.SECONDS);
			assertTrue(result.contains("<F C=\"RESULT\" V=\"done\"/>"), result);
			// The frame arrived with TYPE 1, so the request did cross the JNI transport.
			assertEquals("1", Scenarios.frame(server, 0, "TYPE"));
		} finally {
			IsbanProperties.setProperty("CLT.CONNECTION_TYPE", "S");
			server.close();
		}
		assertEquals(started + 1, Scenarios.traced(START));
		assertEquals(ended + 1, Scenarios.traced(END));
	}
}
