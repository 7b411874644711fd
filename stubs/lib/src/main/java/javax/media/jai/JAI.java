/*
 * Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the "AWTImage"
 * operation that the project calls, wrapping an AWT image for the TIFF encoder.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.image.renderable.ParameterBlock;

public final class JAI {

	private JAI() {
	}

	public static RenderedOp create(String opName, ParameterBlock args) {
		// Other operations throw, unlike JAI.
		if (!"AWTImage".equalsIgnoreCase(opName))
			throw new IllegalArgumentException("Operation not available: " + opName);
		return new RenderedOp((Image) args.getObjectParameter(0));
	}
}
