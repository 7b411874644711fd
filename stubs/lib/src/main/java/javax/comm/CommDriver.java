/*
 * Replacement of javax.comm (not served by any registry), handing on to gnu.io: a driver
 * class that can be loaded by name and initialised.
 */
package javax.comm;

public interface CommDriver {

	void initialize();
}
