/*
 * Drives operations against one or two DeviceServerStandIn instances and, in one test, a raw
 * socket that stays silent. It checks TYPE 8 nested flows and their TYPE 9 return, and that
 * CLT.<device>.PORT, setIp and the redirect file send each device to its server. It also checks
 * the SESION carried per device and the operation timeout. Every routing key a test sets is
 * removed afterwards.
 */
package com.torrarix.ia.client;

import static com.torrarix.ia.client.Scenarios.frame;
import static com.torrarix.ia.client.Scenarios.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Screen;

/**
 * Nested flows (TYPE 8 and 9), the routing of each device to its server and the sessions kept
 * per device.
 */
class FlowsAndRoutingTest {

	static final int PORT = Integer.parseInt(IsbanProperties.getProperty("SRV.PORT"));
	/**
	 * It is the same as CommunicationTest.REQUEST but for device PIN, operation 02.
	 */
	static final String PIN = "<ds><dev T=\"PIN\" O=\"02\" FR=\"x\"><i-d/><o-d/></dev><wc-d><i-d/><o-d><F C=\"WCFINOPR\" V=\"\"/></o-d></wc-d></ds>";

	@TempDir
	File folder;

	DeviceServerStandIn server;
	DeviceServerStandIn other;

	@AfterEach
	void close() throws Exception {
		if (server != null)
			server.close();
		if (other != null)
			other.close();
		// Removing these keys keeps one test's routing from reaching the next, since the
		// properties are shared.
		String[] keys = { "CLT.PIN.PORT", "CLT.PIN.IP", "CLT.REMOTE.IP", "CLT.REDIRECTDEVICES", "CLT.REDIRECTFILE", "CLT.REMOTETYPE", "CLT.TPV.01.TIMEOUT" };
		for (int i = 0; i < keys.length; i++)
			IsbanProperties.getAllProperties().remove(keys[i]);
	}

	@Test
	void aNestedFlowRunsAndGoesBackInXmlnewflow() throws Exception {
		server = Scenarios.start(PORT, "1.TYPE=8", "1.XMLNEWFLOW=" + PIN, "1.1.TYPE=4",
				"1.1.XML=<ds><dev T=\"PIN\" O=\"02\" FR=\"x\"><i-d/><o-d><F C=\"PIN\" V=\"ok\"/></o-d></dev><wc-d><i-d/><o-d/></wc-d></ds>", "2.TYPE=4");
		String result = (String) run(CommunicationTest.client(), CommunicationTest.REQUEST).get(30, TimeUnit.SECONDS);
		// The client's frame 1 carries the nested XML, and the regex keeps its device type.
		assertEquals("PIN", ((String) frame(server, 1, "XML")).replaceAll(".*T=\"(\\w+)\".*", "$1"));
		// After the nested flow the client sends TYPE 9, with that flow's final XML in XMLNEWFLOW.
		assertEquals("9", frame(server, 2, "TYPE"));
		assertTrue(((String) frame(server, 2, "XMLNEWFLOW")).contains("<F C=\"PIN\" V=\"ok\"/>"));
		assertTrue(result.contains("T=\"TPV\""), result);
	}

	@Test
	void eachDeviceGoesToItsServerWithItsSession() throws Exception {
		server = Scenarios.start(PORT, "1.TYPE=4");
		// CLT.PIN.PORT sends PIN operations to this second server on PORT+1.
		other = Scenarios.start(PORT + 1, "1.TYPE=4");
		IsbanProperties.setProperty("CLT.PIN.PORT", "" + (PORT + 1));
		Communication communication = CommunicationTest.client();
		run(communication, CommunicationTest.REQUEST).get(30, TimeUnit.SECONDS);
		run(communication, CommunicationTest.REQUEST).get(30, TimeUnit.SECONDS);
		run(communication, PIN).get(30, TimeUnit.SECONDS);
		// The first TPV operation sends SESION -1 and the second on the same Communication sends
		// 1; PIN's first operation, on the other server, also starts at -1.
		assertEquals("-1", ((Hashtable) frame(server, 0, "ARQ_DATA")).get("SESION"));
		assertEquals("1", ((Hashtable) frame(server, 1, "ARQ_DATA")).get("SESION"));
		assertEquals("-1", ((Hashtable) frame(other, 0, "ARQ_DATA")).get("SESION"));
		// setIp changes only the devices listed in CLT.REMOTE.IP
		IsbanProperties.setProperty("CLT.REMOTE.IP", "PIN");
		// PIN is listed, so it now goes to PORT.
		communication.setIp("PIN", "127.0.0.1", "" + PORT, "");
		communication.setIp("TPV", "127.0.0.9", "1", "");
		// TPV is not listed, so its CLT.TPV.IP stays unset.
		assertEquals(null, IsbanProperties.getProperty("CLT.TPV.IP"));
		run(communication, PIN).get(30, TimeUnit.SECONDS);
		assertEquals(3, server.received.size());
		// The PIN operation reached the first server, and carried session 1.
		assertEquals("1", ((Hashtable) frame(server, 2, "ARQ_DATA")).get("SESION"));
	}

	@Test
	void redirectedDevicesTakeTheirAddressAndWorkstationFromTheRedirectFile() throws Exception {
		server = Scenarios.start(PORT, "1.TYPE=4");
		File redirect = new File(folder, "redirect.properties");
		Files.write(redirect.toPath(), "CLT.PIN.IP=127.0.0.1\nCLT.TPV.IP=127.0.0.1\nCLT.WORKSTATION=BRANCH01\n".getBytes());
		IsbanProperties.setProperty("CLT.REDIRECTFILE", redirect.getPath());
		IsbanProperties.setProperty("CLT.REDIRECTDEVICES", "PIN");
		// PIN's own address differs from the redirect file's, so a frame that arrives with
		// BRANCH01 shows that the file's values were used.
		IsbanProperties.setProperty("CLT.PIN.IP", "127.0.0.9");
		run(CommunicationTest.client(), PIN).get(30, TimeUnit.SECONDS);
		assertEquals("BRANCH01", ((Hashtable) frame(server, 0, "ARQ_DATA")).get("WORKSTATION"));
		// BB: every device is redirected
		IsbanProperties.getAllProperties().remove("CLT.REDIRECTDEVICES");
		IsbanProperties.setProperty("CLT.REMOTETYPE", "BB");
		IsbanProperties.setProperty("CLT.TPV.IP", "127.0.0.9");
		try {
			run(CommunicationTest.client(), CommunicationTest.REQUEST).get(30, TimeUnit.SECONDS);
			// The second frame arrives although CLT.TPV.IP points elsewhere, because BB redirects
			// TPV without a list.
			assertEquals(2, server.received.size());
		} finally {
			IsbanProperties.getAllProperties().remove("CLT.TPV.IP");
		}
	}

	@Test
	void aServerThatDoesNotAnswerInTheOperationsTimeEndsIt() throws Exception {
		// The socket reads one frame, acknowledges it with ACK=OK, and then sends nothing for 5
		// seconds.
		final ServerSocket silent = new ServerSocket(PORT);
		new Thread(() -> {
			try {
				Socket socket = silent.accept();
				new ObjectInputStream(socket.getInputStream()).readObject();
				Hashtable ack = new Hashtable();
				ack.put("ACK", "OK");
				new ObjectOutputStream(socket.getOutputStream()).writeObject(ack);
				Thread.sleep(5000);
				socket.close();
			} catch (Exception e) {
			}
		}).start();
		// A 500 ms timeout for TPV operation 01, far shorter than the silence.
		IsbanProperties.setProperty("CLT.TPV.01.TIMEOUT", "500");
		try {
			CompletableFuture result = run(CommunicationTest.client(), CommunicationTest.REQUEST);
			assertTrue(Screen.press("OK"));
			// The timeout shows an error dialog and ends the operation with CLT0003 in WCFINOPR.
			assertTrue(((String) result.get(30, TimeUnit.SECONDS)).contains("<F C=\"WCFINOPR\" V=\"CLT0003\"/>"));
		} finally {
			silent.close();
		}
	}
}
