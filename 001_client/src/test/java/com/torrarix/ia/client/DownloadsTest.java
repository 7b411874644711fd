/*
 * A loopback HttpServer on a free port serves forms, documents and a web service, and the plugin
 * folder is a temporary directory. The first test runs a scenario of TYPE 6 frames through the
 * client and checks each DOWN.TEXT it sent back and the files it wrote. The second test calls
 * Transfer directly to check its error codes. PLUGIN.DIR is set before each test and put back
 * after it.
 */
package com.torrarix.ia.client;

import static com.torrarix.ia.client.Scenarios.frame;
import static com.torrarix.ia.client.Scenarios.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.IsbanProperties;

/**
 * TYPE 6 requests of the device server: form downloads from the client's URL, document
 * transfers (DWN, UPL) and web-service calls (OI), against loopback HTTP servers.
 */
class DownloadsTest {

	// longer than one read of the client's 4096-byte buffer
	static final byte[] LOGO = new byte[5000];
	static {
		// The bytes cycle through all 256 values, so the file is not text.
		for (int i = 0; i < LOGO.length; i++)
			LOGO[i] = (byte) i;
	}

	@TempDir
	File plugin;

	HttpServer http;
	String base;
	/**
	 * Holds the body of the last upload request, so the test can check what was sent.
	 */
	String uploaded = "";
	// a document whose bytes are not all text
	String documentReply = "SERVER0000000010000000000" + "0007doc.pdf000000000000005h\u00e9llo";

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// ISO-8859-1 maps each byte to one char, so the uploaded é can be matched as text.
			String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
			// The download answers only when the body names DOC1, and any path not listed gets a
			// null reply.
			byte[] reply = path.equals("/forms/receipt.xml") ? "<form>receipt</form>".getBytes()
					: path.equals("/forms/logo.bin") ? LOGO
					: path.equals("/docs/download") && body.contains("idDocumento=DOC1") ? documentReply.getBytes("ISO-8859-1")
					: path.equals("/docs/upload") ? ("SERVER000000001" + "0000000000").getBytes()
					: path.equals("/ws") ? "<soapenv:Envelope xmlns:soapenv=\"x\"><soapenv:Body><r>7</r></soapenv:Body></soapenv:Envelope>".getBytes() : null;
			if (path.equals("/docs/upload"))
				uploaded = body;
			// A null reply is sent as 404 with length -1, which means no body.
			exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			OutputStream out = exchange.getResponseBody();
			if (reply != null)
				out.write(reply);
			out.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		// The path ends in the separator, as the default restored after the test does.
		IsbanProperties.setProperty("PLUGIN.DIR", plugin.getPath() + File.separator);
	}

	@AfterEach
	void stop() {
		http.stop(0);
		IsbanProperties.setProperty("PLUGIN.DIR", "/opt/ArqJXFS/plugin/");
	}

	static String text(DeviceServerStandIn server, int n) {
		return (String) ((Hashtable) frame(server, n, "DOWN")).get("TEXT");
	}

	@Test
	void formsDocumentsAndWebServicesAreFetchedForTheServer() throws Exception {
		String document = "IDDOCUMENTO=DOC1";
		DeviceServerStandIn server = Scenarios.start(Integer.parseInt(IsbanProperties.getProperty("SRV.PORT")),
				"1.TYPE=6", "1.DOWN.FILE=receipt", "1.DOWN.EXT=.xml",
				"2.TYPE=6", "2.DOWN.FILE=logo", "2.DOWN.EXT=.bin", "2.DOWN.TYPE=BIN",
				"3.TYPE=6", "3.DOWN.OPER=DWN", "3.DOWN.URLDIRECCION=" + base + "/docs/download", "3.DOWN." + document,
				"3.DOWN.IDSESION=S1", "3.DOWN.UIDUSUARIO=u0001", "3.DOWN.TOKENBKS=t",
				"4.TYPE=6", "4.DOWN.OPER=UPL", "4.DOWN.URLDIRECCION=" + base + "/docs/upload", "4.DOWN." + document,
				"4.DOWN.IDSESION=S1", "4.DOWN.UIDUSUARIO=u0001", "4.DOWN.TOKENBKS=t",
				"5.TYPE=6", "5.DOWN.OPER=OI", "5.DOWN.URL=" + base + "/ws", "5.DOWN.XMLNSNEW=http://services.example/new",
				"5.DOWN.METODO=getBalance", "5.DOWN.FACADE=AccountsFacade", "5.DOWN.XMLENTRADA=<account>1001</account>",
				"6.TYPE=6", "6.DOWN.FILE=absent", "6.DOWN.EXT=.xml", "7.TYPE=4");
		try {
			JFrame window = new JFrame("host");
			window.setVisible(true);
			// The forms URL is the last constructor argument, and DOWN.FILE plus DOWN.EXT are
			// added to it: receipt becomes /forms/receipt.xml.
			run(new Communication(window, 0, 0, base + "/forms"), CommunicationTest.REQUEST).get(30, TimeUnit.SECONDS);
			// The client sends its TYPE 6 answers as TYPE 7.
			assertEquals("7", frame(server, 1, "TYPE"));
			assertEquals("<form>receipt</form>", text(server, 1));
			// A BIN download comes back as MIME Base64 of all 5000 bytes, which were read over
			// more than one buffer.
			assertEquals(Base64.getMimeEncoder().encodeToString(LOGO), text(server, 2));
			assertEquals("0", text(server, 3));
			// The downloaded document is saved as IDDOCUMENTO plus the reply's extension,
			// DOC1.pdf, with its bytes unchanged.
			assertEquals("h\u00e9llo", new String(Files.readAllBytes(new File(plugin, "DOC1.pdf").toPath()), "ISO-8859-1"));
			assertEquals("0", text(server, 4));
			// The upload sends that saved file back, with an idDocumento form field.
			assertTrue(uploaded.contains("h\u00e9llo") && uploaded.contains("name=\"idDocumento\""), uploaded);
			assertTrue(text(server, 5).contains("<r>7</r>"), text(server, 5));
			// A form the server answers with 404 comes back as an empty TEXT.
			assertEquals("", text(server, 6));
		} finally {
			server.close();
		}
	}

	static Hashtable document(String id) {
		Hashtable data = new Hashtable();
		data.put("IDDOCUMENTO", id);
		data.put("IDSESION", "S1");
		data.put("UIDUSUARIO", "u0001");
		data.put("TOKENBKS", "t");
		return data;
	}

	@Test
	void transfersAnswerTheirErrorCodes() throws Exception {
		// The last ten characters of the reply, 0000000042, come back as the code.
		documentReply = "SERVER0000000010000000042";
		assertEquals("0000000042", new Transfer("DWN").init(document("DOC1"), base + "/docs/download"));
		// DOC2 gets a 404, which gives PLGDWN0001.
		assertEquals("PLGDWN0001", new Transfer("DWN").init(document("DOC2"), base + "/docs/download"));
		// A URL that cannot be used gives PLGDWN0002.
		assertEquals("PLGDWN0002", new Transfer("DWN").init(document("DOC1"), "nowhere"));
		// The upload needs the document file in the plugin folder.
		Files.write(new File(plugin, "DOC1.pdf").toPath(), "x".getBytes());
		// a reply without the 10 characters of the code
		assertEquals("PLGDOC0004", new Transfer("UPL").init(document("DOC1"), base + "/forms/receipt.xml"));
		// An upload answered with 404 gives PLGUPL0002.
		assertEquals("PLGUPL0002", new Transfer("UPL").init(document("DOC1"), base + "/none"));
		// With the limit at one file and DOC1.pdf already in the folder, the download is refused
		// with FILE0001.
		IsbanProperties.setProperty("PLUGIN.MAXNUMFILES", "1");
		try {
			assertEquals("FILE0001", new Transfer("DWN").init(document("DOC1"), base + "/docs/download"));
		} finally {
			IsbanProperties.setProperty("PLUGIN.MAXNUMFILES", "50");
		}
	}
}
