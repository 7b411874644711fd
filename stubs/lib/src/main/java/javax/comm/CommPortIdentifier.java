/*
 * Replacement of javax.comm, handing on to gnu.io: the ports gnu.io lists (serial ports it
 * does not find by itself are named in the system property gnu.io.rxtx.SerialPorts).
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = gnu.io.CommPortIdentifier.PORT_SERIAL;

	private final gnu.io.CommPortIdentifier identifier;

	private CommPortIdentifier(gnu.io.CommPortIdentifier identifier) {
		this.identifier = identifier;
	}

	public static Enumeration getPortIdentifiers() {
		Vector ports = new Vector();
		Enumeration e = gnu.io.CommPortIdentifier.getPortIdentifiers();
		while (e.hasMoreElements())
			ports.add(new CommPortIdentifier((gnu.io.CommPortIdentifier) e.nextElement()));
		return ports.elements();
	}

	public String getName() {
		return identifier.getName();
	}

	public int getPortType() {
		return identifier.getPortType();
	}

	/**
	 * Returns SerialPort, not javax.comm's CommPort; non-serial ports fail the cast.
	 */
	public SerialPort open(String appName, int timeout) throws PortInUseException {
		try {
			return new SerialPort((gnu.io.SerialPort) identifier.open(appName, timeout));
		} catch (gnu.io.PortInUseException e) {
			throw new PortInUseException(e.getMessage());
		}
	}
}
