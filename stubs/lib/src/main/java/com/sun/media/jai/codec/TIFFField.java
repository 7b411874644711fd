/*
 * Stand-in for JAI's TIFFField: one extra TIFF tag for the encoder (tag number, TIFF type,
 * count and the values in the array form of that type).
 */
package com.sun.media.jai.codec;

public class TIFFField {

	public static final int TIFF_SHORT = 3;
	public static final int TIFF_RATIONAL = 5;

	final int tag;
	final int type;
	final int count;
	final Object data;

	public TIFFField(int tag, int type, int count, Object data) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}
}
