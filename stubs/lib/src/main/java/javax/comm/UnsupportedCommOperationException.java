/*
 * Replacement of javax.comm, handing on to gnu.io: the port does not support the setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
