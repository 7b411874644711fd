/*
 * Replacement of javax.comm, handing on to gnu.io: an event of a serial port, with the
 * event type of the gnu.io event it comes from.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

	/**
	 * Only this type; javax.comm defines more.
	 */
	public static final int DATA_AVAILABLE = gnu.io.SerialPortEvent.DATA_AVAILABLE;

	private final int eventType;

	SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
