package com.torrarix.ia.client;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.Tracer;

/**
 * Test helper: the device server stand-in on a port, answering with the scenario lines given, and
 * operations run on a client as its host runs them.
 */
class Scenarios {

	static DeviceServerStandIn start(int port, String... lines) throws Exception {
		// Deleted when the JVM exits.
		File scenario = File.createTempFile("scenario", ".properties");
		scenario.deleteOnExit();
		Files.write(scenario.toPath(), Arrays.asList(lines));
		// the port of the server of the test before may still be held for a moment
		for (int i = 0;; i++) {
			try {
				DeviceServerStandIn server = new DeviceServerStandIn(port, scenario);
				server.start();
				return server;
			} catch (BindException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static CompletableFuture run(final Communication communication, final String xml) {
		// Runs off the calling thread so that dialogs can be answered meanwhile; an exception
		// becomes its text, so the future always completes.
		return CompletableFuture.supplyAsync(() -> {
			try {
				return communication.Ejecutar(xml);
			} catch (Exception e) {
				return e.toString();
			}
		});
	}

	/** How many entries of today's client trace (CLTall) hold this text. */
	static int traced(String text) throws Exception {
		// Gives the client time to write its trace before it is read.
		Thread.sleep(500);
		return Tracer.readTraceEntries("CLTall", text).size();
	}

	/** The entry of the n-th frame the server received (0 is the first). */
	static Object frame(DeviceServerStandIn server, int n, String key) {
		// Each received frame is a Hashtable.
		return ((Hashtable) server.received.get(n)).get(key);
	}
}
