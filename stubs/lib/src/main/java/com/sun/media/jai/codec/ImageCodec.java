/*
 * Stand-in for JAI's ImageCodec: creates the TIFF encoder, the only one the project uses.
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public final class ImageCodec {

	private ImageCodec() {
	}

	public static ImageEncoder createImageEncoder(String name, OutputStream output, TIFFEncodeParam param) {
		if (!"TIFF".equalsIgnoreCase(name))
			throw new IllegalArgumentException("Encoder not available: " + name);
		return new ImageEncoder(output, param);
	}
}
