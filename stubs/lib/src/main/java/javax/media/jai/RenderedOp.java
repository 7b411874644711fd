/*
 * Stand-in for JAI's RenderedOp: the image an operation produced, as a BufferedImage.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class RenderedOp {

	private final BufferedImage rendering;

	RenderedOp(Image image) {
		if (image instanceof BufferedImage) {
			rendering = (BufferedImage) image;
		} else {
			rendering = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			rendering.getGraphics().drawImage(image, 0, 0, null);
		}
	}

	public BufferedImage getRendering() {
		return rendering;
	}
}
