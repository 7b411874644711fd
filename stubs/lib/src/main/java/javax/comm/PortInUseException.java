/*
 * Replacement of javax.comm, handing on to gnu.io: the port is owned by another application.
 */
package javax.comm;

/**
 * Lacks javax.comm's public currentOwner field.
 */
public class PortInUseException extends Exception {

	public PortInUseException(String message) {
		super(message);
	}
}
