/*
 * Stand-in for the PIN pad (TPV) on the far end of a serial line, such as one end of a
 * pseudo-terminal pair made with socat. It speaks the pad's serial protocol (frames
 * "data DLE ETX|EOT NN LRC" in, "DLE STX data DLE EOT NN LRC" out, the LRC the XOR of the frame up
 * to its end mark; ACK for every ETX frame, NAK for a frame whose LRC is wrong or, with
 * line.nakFrames, for an ETX frame the first time it comes)
 * and answers each XML command (Mensaje/Cabecera/Dato/Cod_Retorno/Hash, SHA-1 hash) from the
 * request, from the pad's settings (model, serial number, keys, its clock) and from the user
 * at the pad that the settings describe (card presented, keys pressed, PIN typed, signature
 * points). The settings file is read again for every command, so a person or a test changes
 * what the user does between two operations. Start: PinPadStandIn <serial port> <settings>.
 */
package com.torrarix.ia.stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PinPadStandIn extends Thread {

	static final int ETX = 3, EOT = 4, ACK = 6, DLE = 16, NAK = 21, STX = 2;
	static final String ISO = "ISO-8859-1";

	private final String portName;
	private final File settingsFile;
	private Properties settings = new Properties();
	private InputStream in;
	private OutputStream out;

	// What the pad keeps between commands
	private long clockOffset = 0;
	private boolean transactionStarted = false;
	private boolean cardInserted = false;
	private String pinSession = "";
	private int pinTries = -1;
	private final List signPoints = new ArrayList();
	private final Map files = new LinkedHashMap();
	private final Map announced = new LinkedHashMap();
	private String pendingPackageVersion = null;
	private String installedPackageVersion = null;
	private final Map packageFiles = new LinkedHashMap();
	private Map installedFiles = null;
	private String logLevel = "1";
	private final StringBuilder log = new StringBuilder();
	private int naksForThisMessage = 0;
	private String nakNext = "0";
	private int naksNextLeft = 0;
	private byte[] refusedFrame = null;

	public PinPadStandIn(String portName, File settingsFile) {
		super("PinPadStandIn");
		this.portName = portName;
		this.settingsFile = settingsFile;
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PinPadStandIn <serial port> <settings file>");
			System.exit(2);
		}
		PinPadStandIn pad = new PinPadStandIn(args[0], new File(args[1]));
		pad.run();
	}

	public void run() {
		try {
			in = new FileInputStream(portName);
			out = new FileOutputStream(portName);
			System.out.println("PIN pad stand-in on " + portName);
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			while (true) {
				int before = message.size();
				int end = readFrame(message);
				if (end < 0)
					return;
				if (end == ETX) {
					// line.nakFrames: a frame of a split message is refused (and dropped) the first
					// time it comes, and taken when the same frame comes again
					int reply = ACK;
					if ("true".equals(setting("line.nakFrames", "false"))) {
						byte[] all = message.toByteArray();
						byte[] frame = Arrays.copyOfRange(all, before, all.length);
						if (!Arrays.equals(frame, refusedFrame)) {
							refusedFrame = frame;
							message.reset();
							message.write(all, 0, before);
							reply = NAK;
						}
					}
					out.write(reply);
					out.flush();
					continue;
				}
				loadSettings();
				String request = new String(message.toByteArray(), ISO);
				message.reset();
				if (!nakNext.equals(setting("line.nakNext", "0"))) {
					nakNext = setting("line.nakNext", "0");
					naksNextLeft = intSetting("line.nakNext", 0);
				}
				if (naksForThisMessage < intSetting("line.nak", 0) || naksNextLeft > 0) {
					if (naksNextLeft > 0)
						naksNextLeft--;
					else
						naksForThisMessage++;
					note("NAK " + commandOf(request));
					out.write(NAK);
					out.flush();
					continue;
				}
				naksForThisMessage = 0;
				String reply = answer(request);
				if (reply != null)
					writeReply(reply);
			}
		} catch (IOException e) {
			System.out.println("PIN pad stand-in stopped: " + e);
		}
	}

	// ---------------------------------------------------------------- serial framing

	/**
	 * Reads one frame into message, with the doubled DLEs undone; returns ETX or EOT, the end of
	 * the frame, or -1 at the end of the stream. A frame whose LRC is wrong is answered with NAK
	 * and dropped.
	 */
	private int readFrame(ByteArrayOutputStream message) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (true) {
			int b = in.read();
			if (b < 0)
				return -1;
			frame.write(b);
			if (b != DLE) {
				data.write(b);
				continue;
			}
			int next = in.read();
			if (next < 0)
				return -1;
			frame.write(next);
			if (next == DLE) {
				data.write(DLE);
			} else if (next == ETX || next == EOT) {
				// the LRC covers the frame up to its end mark, not the frame number after it
				int expected = lrc(frame.toByteArray());
				in.read();
				in.read();
				if (in.read() != expected) {
					out.write(NAK);
					out.flush();
					frame.reset();
					data.reset();
					continue;
				}
				message.write(data.toByteArray());
				return next;
			} else {
				data.write(DLE);
				data.write(next);
			}
		}
	}

	private static int lrc(byte[] bytes) {
		int result = 0;
		for (int i = 0; i < bytes.length; i++)
			result ^= bytes[i] & 0xFF;
		return result;
	}

	private void writeReply(String reply) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(DLE);
		frame.write(STX);
		byte[] data = reply.getBytes(ISO);
		for (int i = 0; i < data.length; i++) {
			frame.write(data[i]);
			if (data[i] == DLE)
				frame.write(DLE);
		}
		frame.write(DLE);
		frame.write(EOT);
		int lrc = lrc(frame.toByteArray());
		frame.write('0');
		frame.write('0');
		frame.write(lrc);
		out.write(frame.toByteArray());
		out.flush();
	}

	// ---------------------------------------------------------------- commands

	/**
	 * The reply to one request, or null when the pad does not answer (a wait without end, or a
	 * command sent without waiting for its answer).
	 */
	String answer(String request) {
		String cdata = null;
		String xml = request;
		int start = request.indexOf("<![CDATA[");
		int end = request.lastIndexOf("]]>");
		if (start > 0 && end > start) {
			cdata = request.substring(start + 9, end);
			xml = request.substring(0, start) + request.substring(end + 3);
		}
		String command = commandOf(request);
		Reply reply = new Reply(command);
		try {
			Element dato = null;
			String hash = "";
			NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if ("Dato".equals(children.item(i).getNodeName()))
					dato = (Element) children.item(i);
				if ("Hash".equals(children.item(i).getNodeName()))
					hash = children.item(i).getTextContent();
			}
			if (!hash.equalsIgnoreCase(hash(request, "Dato")) && !hash.equalsIgnoreCase(hash(xml, "Dato"))) {
				note(command + " refused: wrong hash");
				return reply.error(4, "Wrong hash").toXML();
			}
			Map data = new LinkedHashMap();
			if (dato != null) {
				NodeList fields = dato.getChildNodes();
				for (int i = 0; i < fields.getLength(); i++) {
					if (fields.item(i).getNodeType() == Node.ELEMENT_NODE)
						data.put(fields.item(i).getNodeName() + (data.containsKey(fields.item(i).getNodeName()) ? "#" + i : ""), fields.item(i));
				}
			}
			if ("-1".equals(text(data, "TimeOut"))) {
				note(command + " not answered: sent without waiting");
				execute(command, data, cdata, reply);
				return null;
			}
			if (!execute(command, data, cdata, reply)) {
				note(command + " waiting");
				return null;
			}
		} catch (Exception e) {
			note(command + " failed: " + e);
			reply = new Reply(command).error(4, "Wrong command format: " + e.getMessage());
		}
		note(command + " -> " + reply.code + " " + reply.description);
		return reply.toXML();
	}

	/**
	 * Does the command and fills the reply; false when the pad waits for something that does not
	 * happen (a wait without timeout).
	 */
	private boolean execute(String command, Map data, String cdata, Reply reply) throws Exception {
		String card = setting("user.card", "none");
		if ("GET_CONFIG".equals(command)) {
			for (Iterator i = data.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				reply.put(key, configuration(key));
			}
		} else if ("GET_DATA".equals(command)) {
			for (Iterator i = data.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				if ("Serial_Number".equals(key))
					reply.put(key, setting("serialNumber", ""));
				else if ("PINSession".equals(key))
					reply.put(key, pinSession);
				else if ("Transaccion_Iniciada".equals(key))
					reply.put(key, transactionStarted ? "SI" : "NO");
				else
					reply.put(key, cardInserted || transactionStarted ? setting("card." + key, "") : "");
			}
		} else if ("READ_DATACARD".equals(command)) {
			if ("none".equals(card))
				return reply.error(16, "No card").done();
			for (Iterator i = data.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				if (!"Screen".equals(key))
					reply.put(key, setting("card." + key, ""));
			}
		} else if ("SHOW_WINDOW".equals(command) || "SHOW_DISPLAY".equals(command)) {
			note("screen " + text(data, "Screen") + " " + text(data, "Window"));
		} else if ("START_TRANSACTION".equals(command)) {
			transactionStarted = true;
			String event = cardEvent(data, card);
			if (event != null) {
				if ("StripeSwiped".equals(event) && "true".equals(setting("card.stripeError", "false")))
					return reply.error(36, "Error reading stripe").done();
				cardInserted = "ChipInserted".equals(event);
				reply.put(event, "");
			} else if (data.containsKey("ChipInserted") || data.containsKey("StripeSwiped") || contactless(data) != null) {
				reply.put("TimeOut", "");
			}
		} else if ("END_TRANSACTION".equals(command)) {
			if (data.containsKey("ChipRemoved")) {
				if (!cardInserted || "true".equals(setting("user.removesCard", "true")))
					reply.put("ChipRemoved", "");
				else
					reply.put("TimeOut", "");
			}
			transactionStarted = false;
			cardInserted = false;
			pinSession = "";
			pinTries = -1;
		} else if ("GET_DATASOURCE".equals(command)) {
			String key = setting("user.key", "none");
			String event = cardEvent(data, card);
			if (event != null) {
				cardInserted = "ChipInserted".equals(event) || cardInserted;
				reply.put(event, "");
			} else if (data.containsKey("Keyboard") && listed(text(data, "Keyboard"), key)) {
				reply.put("Keyboard", key);
			} else if (data.containsKey("TouchScreen") && listed(text(data, "TouchScreen"), key)) {
				reply.put("TouchScreen", key);
			} else if (data.containsKey("ChipRemoved") && (!"chip".equals(card) || "true".equals(setting("user.removesCard", "true")) && !"0".equals(text(data, "TimeOut")))) {
				cardInserted = false;
				reply.put("ChipRemoved", "");
			} else if ("0".equals(text(data, "TimeOut"))) {
				return false;
			} else {
				reply.put("TimeOut", "");
			}
		} else if ("EMV_PINVALIDATION".equals(command)) {
			if (!"chip".equals(card))
				return reply.error(16, "No card").done();
			String typed = setting("user.pin", "");
			if (typed.length() == 0)
				return reply.error(1, "PIN not entered").done();
			if ("CANCEL".equals(typed))
				return reply.error(26, "PIN cancelled by the user").done();
			if (pinTries < 0)
				pinTries = intSetting("card.pinTries", 3);
			if (pinTries == 0)
				return reply.error(29, "PIN blocked").done();
			pinSession = hex(digest("SHA-1", (setting("card.PAN", "") + System.nanoTime()).getBytes(ISO))).substring(0, 16);
			if (typed.equals(setting("card.pin", ""))) {
				pinTries = intSetting("card.pinTries", 3);
			} else {
				pinTries--;
				reply.error(pinTries == 0 ? 29 : 11, pinTries == 0 ? "PIN blocked" : "Wrong PIN");
			}
			reply.put("PINSession", pinSession);
			reply.put("PINTryCounter", "" + pinTries);
		} else if ("GENERATEPINBLOCK".equals(command)) {
			String typed = setting("user.pin", "");
			if (!"PIN_ISO_3".equals(text(data, "Type")))
				return reply.error(33, "Pin type not correctly filled").done();
			if (typed.length() == 0 || "CANCEL".equals(typed))
				return reply.error(1, "PIN not entered").done();
			byte[] block = pinBlockIso3(typed, setting("card.PAN", ""));
			reply.put("PINBlock", hex(cipher(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", "key.pin", block)));
			reply.put("PINBlockInfo", "PIN_ISO_3;3DES;" + checkValue("key.pin"));
		} else if ("ENCRYPTBUFFER".equals(command)) {
			String keyName = "key." + (text(data, "EncryptID").length() > 0 ? text(data, "EncryptID") : "data");
			reply.put("EncryptedBuffer", hex(cipher(Cipher.ENCRYPT_MODE, "DESede/ECB/PKCS5Padding", keyName, text(data, "Buffer").getBytes(ISO))));
			reply.put("EncryptINFO", "3DES;ECB;" + checkValue(keyName));
		} else if ("DECRYPTBUFFER".equals(command)) {
			String keyName = "key." + (text(data, "DecryptID").length() > 0 ? text(data, "DecryptID") : "data");
			byte[] clear;
			try {
				clear = cipher(Cipher.DECRYPT_MODE, "DESede/ECB/PKCS5Padding", keyName, unhex(text(data, "Buffer")));
			} catch (Exception e) {
				return reply.error(7, "Data error").done();
			}
			reply.put("DecryptedBuffer", new String(clear, ISO));
			reply.put("DecryptINFO", "3DES;ECB;" + checkValue(keyName));
		} else if ("CALCULATEMAC".equals(command)) {
			if (data.containsKey("Type") && !"MAC_3DES".equals(text(data, "Type"))) {
				reply.put("MACResult", "");
				return reply.error(35, "MAC type not correctly filled").done();
			}
			byte[] input = text(data, "InputBuffer").getBytes(ISO);
			byte[] padded = new byte[(input.length + 7) / 8 * 8 == 0 ? 8 : (input.length + 7) / 8 * 8];
			System.arraycopy(input, 0, padded, 0, input.length);
			byte[] mac = cipherCBC(padded);
			reply.put("MACResult", hex(mac).substring(mac.length * 2 - 16));
		} else if ("GET_PIXELSIGN".equals(command)) {
			List points = readSignPoints();
			StringBuilder wire = new StringBuilder();
			for (int i = 0; i < points.size(); i++) {
				int[] p = (int[]) points.get(i);
				wire.append(i > 0 ? "@" : "").append(p[0]).append(',').append(p[1]).append(',').append(p[2]);
			}
			signPoints.addAll(points);
			reply.put("Puntos", wire.toString());
			String key = setting("user.key", "none");
			if (data.containsKey("Keyboard") && listed(text(data, "Keyboard"), key))
				reply.put("Keyboard", key);
			else if (data.containsKey("TouchScreen") && listed(text(data, "TouchScreen"), key))
				reply.put("TouchScreen", key);
			else if (data.containsKey("TimeOut"))
				reply.put("TimeOut", "");
		} else if ("GET_SIGN".equals(command)) {
			if (signPoints.isEmpty())
				return reply.error(13, "No sign data").done();
			reply.cdata = new String(signImage(), ISO);
		} else if ("RESET_SIGNREAD".equals(command)) {
			signPoints.clear();
		} else if ("RESET_COMMS".equals(command)) {
			note("communications reset");
		} else if ("GET_LOGS".equals(command)) {
			if (log.length() == 0)
				return reply.error(28, "No log file").done();
			reply.put("Nombre", text(data, "Nombre").length() > 0 ? text(data, "Nombre")
					: "TPV" + new SimpleDateFormat("ddMM").format(clock()) + ".log");
			reply.cdata = log.toString();
		} else if ("SET_DATA".equals(command)) {
			packageFiles.clear();
			for (Iterator i = data.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				Element field = (Element) data.get(key);
				if ("Fecha".equals(key)) {
					clockOffset = new SimpleDateFormat(setting("dateFormat", "dd/MM/yyyy HH:mm:ss")).parse(field.getTextContent()).getTime() - System.currentTimeMillis();
					note("clock set to " + field.getTextContent());
				} else if ("LevelLogs".equals(key)) {
					logLevel = field.getTextContent();
					note("log level " + logLevel);
				} else if ("Sw_Version".equals(key)) {
					pendingPackageVersion = field.getTextContent();
				} else if (key.startsWith("DataFile")) {
					Map file = new LinkedHashMap();
					NodeList entries = field.getChildNodes();
					for (int j = 0; j < entries.getLength(); j++)
						file.put(entries.item(j).getNodeName(), entries.item(j).getTextContent());
					if ("1".equals(file.get("Accion"))) {
						files.remove(file.get("Nombre"));
					} else {
						packageFiles.put(file.get("Nombre"), file.get("Version"));
						if (!file.get("HashFile").equals(storedHash((String) file.get("Nombre"))))
							announced.put(file.get("Nombre"), file);
					}
				}
			}
			nextFile(reply);
		} else if ("SEND_DATAFILE".equals(command)) {
			String name = text(data, "Nombre");
			Map file = (Map) announced.get(name);
			byte[] content = cdata == null ? new byte[0] : cdata.getBytes(ISO);
			if (file == null)
				return reply.error(3, "File not announced: " + name).done();
			if (!hex(digest("SHA-1", content)).equals(file.get("HashFile")))
				return reply.error(7, "Wrong file " + name).done();
			files.put(name, new Object[] { file.get("Version"), content });
			announced.remove(name);
			note("file " + name + " " + content.length + " bytes");
			nextFile(reply);
		} else if ("EXECUTE_COMMAND".equals(command)) {
			note("internal command " + text(data, "Extension") + ": " + (cdata == null ? "" : cdata));
		} else {
			return reply.error(20, "Invalid command").done();
		}
		return true;
	}

	private String configuration(String key) {
		if ("Serial_Number".equals(key))
			return setting("serialNumber", "");
		if ("Modelo".equals(key))
			return setting("model", "");
		if ("Fecha".equals(key))
			return new SimpleDateFormat(setting("dateFormat", "dd/MM/yyyy HH:mm:ss")).format(clock());
		if ("Sw_Version".equals(key))
			return installedPackageVersion != null ? installedPackageVersion : setting("swVersion", "");
		if ("SO_Version".equals(key))
			return setting("osVersion", "");
		if ("Chip_Card_Reader".equals(key))
			return setting("chipCardReader", "1");
		// Free RAM and free flash come from this JVM's free heap and from the host's usable disk
		// space in the working directory, both in KB, not from the memory of a pad.
		if ("RAM_Free".equals(key))
			return "" + Runtime.getRuntime().freeMemory() / 1024;
		if ("Flash_Free".equals(key))
			return "" + new File(".").getUsableSpace() / 1024;
		if ("Info_Version".equals(key) && installedFiles != null) {
			// the files of the installed package, name/version
			StringBuilder info = new StringBuilder();
			for (Iterator i = installedFiles.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				info.append(info.length() > 0 ? "," : "").append(entry.getKey()).append('/').append(entry.getValue());
			}
			return info.toString();
		}
		if ("Info_Version".equals(key))
			return setting("infoVersion", "");
		return setting(key, "");
	}

	/** The card event the user gives among the requested ones, or null. */
	private String cardEvent(Map data, String card) {
		if ("chip".equals(card) && data.containsKey("ChipInserted"))
			return "ChipInserted";
		if ("stripe".equals(card) && data.containsKey("StripeSwiped"))
			return "StripeSwiped";
		return "contactless".equals(card) ? contactless(data) : null;
	}

	/** The first contactless event requested, or null. */
	private static String contactless(Map data) {
		String[] kinds = { "ContactlessSMC", "ContactlessMifare", "ContactlessPay" };
		for (int i = 0; i < kinds.length; i++) {
			if (data.containsKey(kinds[i]))
				return kinds[i];
		}
		return null;
	}

	private static boolean listed(String list, String key) {
		String[] keys = list.split(",");
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].trim().equals(key))
				return true;
		}
		return false;
	}

	/** Asks for the first announced file not yet received, and installs the package when none is left. */
	private void nextFile(Reply reply) {
		if (!announced.isEmpty()) {
			reply.put("Nombre", (String) announced.keySet().iterator().next());
		} else if (pendingPackageVersion != null) {
			installedPackageVersion = pendingPackageVersion;
			if (!packageFiles.isEmpty())
				installedFiles = new LinkedHashMap(packageFiles);
			note("package " + pendingPackageVersion + " installed");
			pendingPackageVersion = null;
		}
	}

	private String storedHash(String name) throws Exception {
		Object[] file = (Object[]) files.get(name);
		return file == null ? null : hex(digest("SHA-1", (byte[]) file[1]));
	}

	/** The signature points of the file that user.signPoints names: "x,y,z" lines, an empty line starts a new stroke. */
	private List readSignPoints() throws IOException {
		List points = new ArrayList();
		String fileName = setting("user.signPoints", "");
		if (fileName.length() == 0)
			return points;
		List lines = Files.readAllLines(new File(fileName).toPath());
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			if (line.length() == 0) {
				points.add(new int[] { 9999, 9999, 0 });
			} else {
				String[] values = line.split(",");
				points.add(new int[] { Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
						values.length > 2 ? Integer.parseInt(values[2].trim()) : 1 });
			}
		}
		return points;
	}

	/** The captured signature drawn as a black-on-white TIFF image. */
	private byte[] signImage() throws IOException {
		int width = 1, height = 1;
		for (int i = 0; i < signPoints.size(); i++) {
			int[] p = (int[]) signPoints.get(i);
			if (p[0] != 9999) {
				width = Math.max(width, p[0] + 2);
				height = Math.max(height, p[1] + 2);
			}
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2));
		int[] last = null;
		for (int i = 0; i < signPoints.size(); i++) {
			int[] p = (int[]) signPoints.get(i);
			if (p[0] == 9999) {
				last = null;
				continue;
			}
			if (last != null)
				g.drawLine(last[0], last[1], p[0], p[1]);
			else
				g.fillRect(p[0], p[1], 1, 1);
			last = p;
		}
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "TIFF", bytes);
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- crypto

	private byte[] key(String name) {
		return unhex(setting(name, setting("key.data", "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF")));
	}

	private byte[] cipher(int mode, String transformation, String keyName, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(des3Key(key(keyName)), "DESede"));
		return cipher.doFinal(input);
	}

	/** CBC-MAC with the MAC key: the last block of the 3DES CBC encryption, zero IV. */
	private byte[] cipherCBC(byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des3Key(key("key.mac")), "DESede"), new IvParameterSpec(new byte[8]));
		return cipher.doFinal(input);
	}

	private static byte[] des3Key(byte[] key) {
		if (key.length == 24)
			return key;
		byte[] result = new byte[24];
		System.arraycopy(key, 0, result, 0, 16);
		System.arraycopy(key, 0, result, 16, 8);
		return result;
	}

	private String checkValue(String keyName) throws Exception {
		return hex(cipher(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", keyName, new byte[8])).substring(0, 6);
	}

	/** ISO 9564 format 3: 3, the PIN length, the PIN and fill digits A-F, XOR the 12 last PAN digits before the check digit. */
	static byte[] pinBlockIso3(String pin, String pan) {
		StringBuilder field = new StringBuilder("3").append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
		java.util.Random random = new java.util.Random();
		while (field.length() < 16)
			field.append((char) ('A' + random.nextInt(6)));
		String digits = (pan.length() > 1 ? pan.substring(0, pan.length() - 1) : "");
		digits = "000000000000" + digits;
		String panField = "0000" + digits.substring(digits.length() - 12);
		byte[] a = unhex(field.toString());
		byte[] b = unhex(panField);
		for (int i = 0; i < 8; i++)
			a[i] ^= b[i];
		return a;
	}

	// ---------------------------------------------------------------- helpers

	private Date clock() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	private void loadSettings() throws IOException {
		Properties fresh = new Properties();
		FileInputStream stream = new FileInputStream(settingsFile);
		try {
			fresh.load(stream);
		} finally {
			stream.close();
		}
		if (settings.getProperty("clockOffsetSeconds") == null || !settings.getProperty("clockOffsetSeconds").equals(fresh.getProperty("clockOffsetSeconds")))
			clockOffset = Long.parseLong(fresh.getProperty("clockOffsetSeconds", "0")) * 1000L;
		settings = fresh;
	}

	private String setting(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue).trim();
	}

	private int intSetting(String key, int defaultValue) {
		try {
			return Integer.parseInt(setting(key, "" + defaultValue));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static String text(Map data, String key) {
		Node node = (Node) data.get(key);
		return node == null ? "" : node.getTextContent();
	}

	private static String commandOf(String request) {
		int start = request.indexOf("<Comando>");
		int end = request.indexOf("</Comando>");
		return start >= 0 && end > start ? request.substring(start + 9, end) : "";
	}

	/** SHA-1, in upper-case hex, of the text from Cabecera to the end of endTag (or of Cabecera). */
	static String hash(String xml, String endTag) {
		int start = xml.indexOf("Cabecera") - 1;
		int end = xml.lastIndexOf(endTag);
		if (end < 0) {
			endTag = "Cabecera";
			end = xml.lastIndexOf(endTag);
		}
		try {
			return hex(digest("SHA-1", xml.substring(start, end + endTag.length() + 1).getBytes(ISO)));
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] digest(String algorithm, byte[] data) throws Exception {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	static String hex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			result.append(String.format("%02X", bytes[i] & 0xFF));
		return result.toString();
	}

	static byte[] unhex(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return result;
	}

	private void note(String line) {
		String entry = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(clock()) + " " + line;
		log.append(entry).append("\r\n");
		System.out.println(entry);
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The reply being built: its data fields in order, an optional CDATA section and the result. */
	private class Reply {
		final String command;
		final StringBuilder fields = new StringBuilder();
		String cdata = null;
		int code = 0;
		String description = "OK";

		Reply(String command) {
			this.command = command;
		}

		void put(String name, String value) {
			fields.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}

		Reply error(int code, String description) {
			this.code = code;
			this.description = description;
			return this;
		}

		boolean done() {
			return true;
		}

		String toXML() {
			StringBuilder xml = new StringBuilder("<Mensaje><Cabecera><Version>1.00</Version><Comando>").append(command).append("</Comando></Cabecera>");
			if (fields.length() > 0 || cdata != null) {
				xml.append("<Dato>").append(fields);
				if (cdata != null)
					xml.append("<![CDATA[").append(cdata).append("]]>");
				xml.append("</Dato>");
			}
			xml.append("<Cod_Retorno><Valor>").append(code).append("</Valor><Descripcion>").append(escape(description))
					.append("</Descripcion><TimeStamp>").append(new SimpleDateFormat("yyyyMMddHHmmss").format(clock()))
					.append("</TimeStamp></Cod_Retorno>");
			String hash = hash(xml.toString(), "Cod_Retorno");
			if ("true".equals(setting("line.badHash", "false")))
				hash = hash.substring(1) + (hash.charAt(0) == '0' ? '1' : '0');
			return xml.append("<Hash>").append(hash).append("</Hash></Mensaje>").toString();
		}
	}
}
