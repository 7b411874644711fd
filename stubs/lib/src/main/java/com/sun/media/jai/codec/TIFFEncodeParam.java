/*
 * Stand-in for JAI's TIFFEncodeParam: the compression (TIFF Compression tag value) and the
 * extra fields the TIFF encoder writes.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam {

	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_PACKBITS = 32773;

	int compression = COMPRESSION_NONE;
	TIFFField[] extraFields = new TIFFField[0];

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public void setExtraFields(TIFFField[] extraFields) {
		this.extraFields = extraFields;
	}
}
