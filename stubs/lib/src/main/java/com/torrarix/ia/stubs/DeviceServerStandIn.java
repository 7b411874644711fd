/*
 * Stand-in for the local device server the client talks to (not in this repository). It listens
 * on a port and speaks the client's frame protocol: one TCP connection per frame; it reads the
 * frame (a serialized Hashtable), writes the ack ({ACK=OK}, 95 bytes serialized), writes the
 * reply on a fresh object stream and closes. TYPE 0 is answered with TYPE 0; an operation
 * (TYPE 1) is answered with the steps of the scenario file the person gives it, one step per
 * frame, each answer of the client (TYPE 3, 7, 9) moving to the next step. Every frame received
 * is printed and kept in received.
 * Start: DeviceServerStandIn <port> <scenario file>.
 * Scenario file (properties), steps 1, 2, 3...: n.TYPE (2, 4, 5, 6 or 8), n.XML (default: the
 * XML of the frame received), n.VISUAL, n.XMLNEWFLOW, n.DATA.<key> and n.DOWN.<key> (entries of
 * the DATA and DOWN tables). n.VISUALOBJECT=<window class> sends as VISUAL a JdaiVisualObject of
 * that class, built with (owner Dialog, input Hashtable of the n.VISUALIN.<key> entries, output
 * Hashtable). The operation the client starts after a TYPE 8 runs the nested steps n.1, n.2...
 * until the client's TYPE 9 goes back to step n+1.
 */
package com.torrarix.ia.stubs;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DeviceServerStandIn extends Thread {

	public final Vector received = new Vector();

	private final ServerSocket server;
	private final Properties scenario = new Properties();
	private int step = 0;
	private int session = 0;
	private String flow = "";
	private String lastType = "";
	private final Vector outer = new Vector();

	public DeviceServerStandIn(int port, File scenarioFile) throws IOException {
		super("DeviceServerStandIn");
		FileInputStream in = new FileInputStream(scenarioFile);
		try {
			scenario.load(in);
		} finally {
			in.close();
		}
		server = new ServerSocket(port);
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: DeviceServerStandIn <port> <scenario file>");
			System.exit(2);
		}
		DeviceServerStandIn server = new DeviceServerStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Device server stand-in on port " + args[0]);
		server.run();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					Hashtable frame = (Hashtable) new ObjectInputStream(socket.getInputStream()).readObject();
					received.add(frame);
					System.out.println("received " + frame);
					Hashtable ack = new Hashtable();
					ack.put("ACK", "OK");
					ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
					out.writeObject(ack);
					out.flush();
					Hashtable reply = reply(frame);
					System.out.println("sent " + reply);
					out = new ObjectOutputStream(socket.getOutputStream());
					out.writeObject(reply);
					out.flush();
				} finally {
					socket.close();
				}
			} catch (Exception e) {
				if (!server.isClosed())
					System.out.println("frame failed: " + e);
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	synchronized Hashtable reply(Hashtable frame) {
		Hashtable reply = new Hashtable();
		String type = String.valueOf(frame.get("TYPE"));
		if ("0".equals(type)) {
			reply.put("TYPE", "0");
			return reply;
		}
		if ("1".equals(type)) {
			if ("8".equals(lastType)) {
				outer.add(new Object[] { flow, Integer.valueOf(step) });
				flow = flow + step + ".";
			} else {
				flow = "";
				outer.clear();
			}
			step = 1;
			session++;
		} else if ("9".equals(type) && outer.size() > 0) {
			Object[] back = (Object[]) outer.remove(outer.size() - 1);
			flow = (String) back[0];
			step = ((Integer) back[1]).intValue() + 1;
		} else {
			step++;
		}
		String prefix = flow + step + ".";
		lastType = scenario.getProperty(prefix + "TYPE", "4");
		reply.put("TYPE", lastType);
		reply.put("XML", scenario.getProperty(prefix + "XML", String.valueOf(frame.get("XML"))));
		Hashtable arqData = new Hashtable();
		arqData.put("SESION", "" + session);
		reply.put("ARQ_DATA", arqData);
		reply.put("DATA", table(prefix + "DATA."));
		reply.put("DOWN", table(prefix + "DOWN."));
		if (scenario.getProperty(prefix + "VISUAL") != null)
			reply.put("VISUAL", scenario.getProperty(prefix + "VISUAL"));
		if (scenario.getProperty(prefix + "VISUALOBJECT") != null) {
			try {
				reply.put("VISUAL", Class.forName("com.torrarix.ia.tools.JdaiVisualObject").getConstructor(String.class, Class[].class, Object[].class)
						.newInstance(scenario.getProperty(prefix + "VISUALOBJECT"), new Class[] { Dialog.class, Hashtable.class, Hashtable.class },
								new Object[] { null, table(prefix + "VISUALIN."), new Hashtable() }));
			} catch (Exception e) {
				System.out.println("no visual object: " + e);
			}
		}
		if (scenario.getProperty(prefix + "XMLNEWFLOW") != null)
			reply.put("XMLNEWFLOW", scenario.getProperty(prefix + "XMLNEWFLOW"));
		return reply;
	}

	private Hashtable table(String prefix) {
		Hashtable table = new Hashtable();
		for (Enumeration e = scenario.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(prefix))
				table.put(key.substring(prefix.length()), scenario.getProperty(key));
		}
		return table;
	}
}
