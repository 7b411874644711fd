package com.torrarix.ia.client;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.IsbanProperties;

/**
 * Test helper: the device server stand-in on a port, answering with the scenario lines given, and
 * operations run on a client as its host runs them.
 */
class Scenarios {

	static DeviceServerStandIn start(int port, String... lines) throws Exception {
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
		return CompletableFuture.supplyAsync(() -> {
			try {
				return communication.Ejecutar(xml);
			} catch (Exception e) {
				return e.toString();
			}
		});
	}

	/** How many lines of today's client trace (CLTall) hold this text; read as text, since a line whose message holds ", " stops Tracer's reader. */
	static int traced(String text) throws Exception {
		Thread.sleep(500);
		File file = new File(IsbanProperties.getProperty("Tracer.tracePath") + "CLTall(" + new SimpleDateFormat("d-M-yyyy").format(new Date()) + ").trc");
		int count = 0;
		if (file.exists())
			for (Object line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1))
				count += ((String) line).contains(text) ? 1 : 0;
		return count;
	}

	/** The entry of the n-th frame the server received (0 is the first). */
	static Object frame(DeviceServerStandIn server, int n, String key) {
		return ((Hashtable) server.received.get(n)).get(key);
	}
}
