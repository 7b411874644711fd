/*
 * Runs whole operations through Communication.Ejecutar, once against a DeviceServerStandIn that
 * replays the one-step scenario and once with no server listening.
 */
package com.torrarix.ia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Screen;

class CommunicationTest {

	/**
	 * A TPV device request whose WCFINOPR output field is empty; the client writes its error code
	 * there when the operation fails, and the other test classes reuse it.
	 */
	static final String REQUEST = "<ds><dev T=\"TPV\" O=\"01\" FR=\"x\"><i-d/><o-d/></dev><wc-d><i-d/><o-d><F C=\"WCFINOPR\" V=\"\"/></o-d></wc-d></ds>";

	/**
	 * Each call opens a new visible host frame at 400x300 and builds a new Communication over it.
	 */
	static Communication client() {
		JFrame window = new JFrame("host");
		window.setBounds(0, 0, 400, 300);
		window.setVisible(true);
		return new Communication(window, 0, 0, "");
	}

	@Test
	void operationReturnsTheServersFinalXml() throws Exception {
		// without the native library JdaiJni the focus calls fail, and the operation still runs
		String focus = "(startFocus): java.lang.UnsatisfiedLinkError";
		// Counting before the run lets the last assertion prove that exactly one more failed focus
		// call was traced.
		int failed = Scenarios.traced(focus);
		DeviceServerStandIn server = new DeviceServerStandIn(Integer.parseInt(IsbanProperties.getProperty("SRV.PORT")),
				new File("../stubs/scenarios/one-step.properties"));
		server.start();
		try {
			String result = client().Ejecutar(REQUEST);
			assertTrue(result.contains("<F C=\"RESULT\" V=\"done\"/>"), result);
			// The first frame the server got is the client's opening frame, sent with TYPE 1.
			assertEquals("1", ((Hashtable) server.received.get(0)).get("TYPE"));
		} finally {
			server.close();
		}
		assertEquals(failed + 1, Scenarios.traced(focus));
	}

	@Test
	void withoutServerTheErrorIsShownAndSetInWcfinopr() throws Exception {
		// The operation runs on another thread so the error dialog can be pressed while Ejecutar
		// waits on it.
		CompletableFuture result = Scenarios.run(client(), REQUEST);
		assertTrue(Screen.press("OK"), "error dialog");
		assertTrue(((String) result.get()).contains("<F C=\"WCFINOPR\" V=\"CLT0004\"/>"), (String) result.get());
	}
}
