/*
 * Replacement of javax.comm, handing on to gnu.io: an open serial port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort {

	private final gnu.io.SerialPort port;

	SerialPort(gnu.io.SerialPort port) {
		this.port = port;
	}

	public void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException {
		try {
			port.enableReceiveTimeout(timeout);
		} catch (gnu.io.UnsupportedCommOperationException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		try {
			port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
		} catch (gnu.io.UnsupportedCommOperationException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}

	public void addEventListener(final SerialPortEventListener listener) throws TooManyListenersException {
		port.addEventListener(new gnu.io.SerialPortEventListener() {
			public void serialEvent(gnu.io.SerialPortEvent event) {
				// The event passed on carries only the gnu.io event type, unlike javax.comm, whose
				// events also report old and new values.
				listener.serialEvent(new SerialPortEvent(SerialPort.this, event.getEventType()));
			}
		});
	}

	public void removeEventListener() {
		port.removeEventListener();
	}

	public void notifyOnDataAvailable(boolean enable) {
		port.notifyOnDataAvailable(enable);
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public boolean isDSR() {
		return port.isDSR();
	}

	public boolean isCD() {
		return port.isCD();
	}

	public boolean isCTS() {
		return port.isCTS();
	}

	public void close() {
		port.close();
	}
}
