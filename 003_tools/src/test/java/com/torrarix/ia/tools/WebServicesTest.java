/*
 * Runs the web-service clients against a local com.sun.net.httpserver server on a free port. /ws
 * keeps the posted body in received and answers with REPLY, and /forms/ serves one form or a 404.
 * A call is described by a Hashtable with keys such as URL, METODO, FACADE and XMLENTRADA. The
 * tests check the posted envelope, the returned text and the codes from getXMLResponse. The HTTPS
 * test builds its own certificate with keytool and points tools.WSSSLTrustStore at it, restoring
 * the property afterwards; each started server is stopped after its test.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class WebServicesTest {

	/**
	 * The newline after the XML declaration is expected to be gone from what invoke returns.
	 */
	static final String REPLY = "<?xml version='1.0' encoding='UTF-8'?>\n<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><resp><CODE>0</CODE></resp></soapenv:Body></soapenv:Envelope>";

	@TempDir
	File folder;

	HttpServer server;
	/**
	 * Set on a server thread during invoke and read by the test once invoke has returned.
	 */
	String received;

	@AfterEach
	void stop() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Port 0 lets the system choose the port; the method returns the base URL with the port
	 * actually bound.
	 */
	String start(HttpServer created, String scheme) throws Exception {
		server = created;
		server.createContext("/ws", exchange -> {
			// Decoded as ISO-8859-1, so the accented account name checked below matches only if
			// the client sent it in that charset.
			received = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
			answer(exchange, 200, REPLY);
		});
		server.createContext("/forms/", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("form1.xml"))
				answer(exchange, 200, "<form D=\"1\">\n<field/>\n</form>");
			else
				answer(exchange, 404, "");
		});
		// a thread per exchange: the certificate check leaves its connection open without a request
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return scheme + "://127.0.0.1:" + server.getAddress().getPort();
	}

	static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("ISO-8859-1");
		// A length of -1 tells HttpExchange there is no body, which the empty 404 needs.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Hashtable call(String url) {
		Hashtable down = new Hashtable();
		down.put("XMLNSNEW", "http://services.example/new");
		down.put("URL", url + "/ws");
		down.put("METODO", "getBalance");
		down.put("FACADE", "AccountsFacade");
		down.put("XMLENTRADA", "<account>1001</account>");
		return down;
	}

	@Test
	void soapCallIsPostedAndItsBodyReturned() throws Exception {
		String url = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
		Hashtable down = call(url);
		down.put("ACTOR", "branch");
		down.put("MUSTUNDERSTAND", "1");
		down.put("ROLE", "teller");
		down.put("USERNAME", "u0001");
		down.put("PASSWORD", "secret");
		down.put("XMLENTRADA", "<account>Ib\u00e1\u00f1ez</account>");
		String reply = new WS(down).invoke();
		assertEquals(REPLY.replace("\n", ""), reply);
		// The method becomes an element in the new prefix, with the facade as an attribute, around
		// XMLENTRADA; USERNAME and PASSWORD go into wsse header elements.
		assertTrue(received.contains("<new:getBalance facade=\"AccountsFacade\"><account>Ib\u00e1\u00f1ez</account></new:getBalance>"), received);
		assertTrue(received.contains("<wsse:Username>u0001</wsse:Username><wsse:Password>secret</wsse:Password>"), received);
		Hashtable out = new Hashtable();
		// 0 means a valid reply, and XMLSALIDA gets the content of the SOAP Body.
		assertEquals("0", WS.getXMLResponse(reply, out));
		assertEquals("<resp><CODE>0</CODE></resp>", out.get("XMLSALIDA"));
	}

	@Test
	void responsesAreClassifiedAndDomainsLookedUp() {
		Hashtable out = new Hashtable();
		// A Fault gives WS0000 with the fault text in XMLSALIDA. An envelope without a Body, or
		// text that is not XML, gives WS0001. An envelope without prefixes is accepted.
		assertEquals("WS0000", WS.getXMLResponse("<S:Envelope xmlns:S=\"x\"><S:Body><S:Fault><faultstring>no</faultstring></S:Fault></S:Body></S:Envelope>", out));
		assertTrue(((String) out.get("XMLSALIDA")).contains("no"));
		assertEquals("WS0001", WS.getXMLResponse("<S:Envelope xmlns:S=\"x\"></S:Envelope>", out));
		assertEquals("WS0001", WSSSL.getXMLResponse("not xml", out));
		String unprefixed = "<Envelope><Body><r>1</r></Body></Envelope>";
		assertEquals("0", WS.getXMLResponse(unprefixed, out));
		assertEquals("0", WSSSL.getXMLResponse(unprefixed, out));
		assertTrue(WS.isValidResponse(unprefixed) && WSSSL.isValidResponse(unprefixed));
		assertEquals("localhost", WS.getDomainName());
		assertEquals("WS0002", WSSSL.getDomainName("OTHER"));
		// Nothing is expected to listen on port 9, so invoke returns the exception's text instead
		// of throwing.
		assertTrue(new WS(call("http://127.0.0.1:9")).invoke().startsWith("java.net.ConnectException"));
	}

	@Test
	void formsAreDownloaded() throws Exception {
		String url = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
		Hashtable down = new Hashtable();
		down.put("FILE", "form1");
		down.put("EXT", ".xml");
		// The URL is built from the base, FILE and EXT; the form's line breaks are dropped, and a
		// missing file yields an empty string.
		assertEquals("<form D=\"1\"><field/></form>", new DownloadFile().down(url + "/forms", down));
		down.put("FILE", "absent");
		assertEquals("", new DownloadFile().down(url + "/forms", down));
	}

	@Test
	void soapCallOverHttpsChecksTheServerCertificate() throws Exception {
		File keys = new File(folder, "server.jks");
		File trust = new File(folder, "trust.jks");
		File cert = new File(folder, "server.cer");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		run(keytool, "-genkeypair", "-alias", "ws", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit", "-storetype", "JKS");
		run(keytool, "-exportcert", "-alias", "ws", "-keystore", keys.getPath(), "-storepass", "changeit", "-file", cert.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "ws", "-file", cert.getPath(), "-keystore", trust.getPath(), "-storepass", "changeit", "-storetype", "JKS");
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(new FileInputStream(keys), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source mean the JDK defaults; the server needs
		// only its key.
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		String url = start(https, "https");

		// Kept to put back afterwards, since the property is global.
		String path = IsbanProperties.getProperty("tools.WSSSLTrustStore");
		IsbanProperties.setProperty("tools.WSSSLTrustStore", trust.getPath());
		try {
			WSSSL ws = new WSSSL(call(url));
			assertTrue(ws.verify());
			assertEquals(REPLY.replace("\n", ""), ws.invoke());
			assertTrue(received.contains("<account>1001</account>"));
		} finally {
			IsbanProperties.setProperty("tools.WSSSLTrustStore", path);
		}
		// the JDK's own trust store does not know the server's certificate
		assertFalse(new WSSSL(call(url)).verify());
		// Without a trusted certificate, invoke returns an empty string.
		assertEquals("", new WSSSL(call(url)).invoke());
	}

	/**
	 * Merges stderr into stdout and reads all of it before waitFor, so keytool cannot block on a
	 * full pipe; the output becomes the failure message.
	 */
	static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
	}
}
