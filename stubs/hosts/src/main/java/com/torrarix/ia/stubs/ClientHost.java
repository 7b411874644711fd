/*
 * Stand-in for the host application of the client (once an applet): a window, a Communication
 * on it, Ejecutar on the XML of the file given as argument; prints the XML the operation returns.
 * The optional second argument is the URL forms are downloaded from (the applet's code base).
 * Start: ClientHost <xml file> [forms URL] (needs a display).
 */
package com.torrarix.ia.stubs;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import com.torrarix.ia.client.Communication;

public class ClientHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ClientHost <xml file> [forms URL]");
			System.exit(2);
		}
		String xml = new String(Files.readAllBytes(new File(args[0]).toPath()), "ISO-8859-1").trim();
		JFrame window = new JFrame("Client host");
		window.setBounds(100, 100, 640, 480);
		window.setVisible(true);
		Communication communication = new Communication(window, 0, 0, args.length > 1 ? args[1] : "");
		System.out.println(communication.Ejecutar(xml));
		System.exit(0);
	}
}
