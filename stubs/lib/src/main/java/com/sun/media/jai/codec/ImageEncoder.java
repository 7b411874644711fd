/*
 * Stand-in for JAI's TIFF ImageEncoder, handing on to the TIFF writer of javax.imageio:
 * the JAI compression value is the TIFF Compression tag value (4 = CCITT T.6) and the extra
 * fields go into the image's TIFF directory.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.RenderedOp;

/**
 * A class in this stub, where JAI's ImageEncoder is an interface; ImageCodec builds it through the
 * package-private constructor.
 */
public class ImageEncoder {

	private final OutputStream output;
	private final TIFFEncodeParam param;

	ImageEncoder(OutputStream output, TIFFEncodeParam param) {
		this.output = output;
		this.param = param;
	}

	/**
	 * Takes only a RenderedOp, where JAI's encode takes any RenderedImage; the bytes come from
	 * javax.imageio's TIFF writer.
	 */
	public void encode(RenderedOp op) throws IOException {
		Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
		ImageWriter writer = (ImageWriter) writers.next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		String compressionType = compressionType(param.compression);
		if (compressionType != null) {
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionType(compressionType);
		} else {
			writeParam.setCompressionMode(ImageWriteParam.MODE_DISABLED);
		}
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(op.getRendering()), writeParam);
		TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		for (int i = 0; i < param.extraFields.length; i++) {
			TIFFField field = param.extraFields[i];
			TIFFTag tag = tags.getTag(field.tag);
			if (tag == null)
				tag = new TIFFTag("Tag" + field.tag, field.tag, 1 << field.type);
			directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tag, field.type, field.count, field.data));
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(output);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(op.getRendering(), null, directory.getAsMetadata()), writeParam);
		} finally {
			ios.close();
			writer.dispose();
		}
	}

	private static String compressionType(int compression) {
		switch (compression) {
		case 2: return "CCITT RLE";
		case 3: return "CCITT T.4";
		case 4: return "CCITT T.6";
		case 5: return "LZW";
		case 7: return "JPEG";
		case 8: return "ZLIB";
		case TIFFEncodeParam.COMPRESSION_PACKBITS: return "PackBits";
		case 32946: return "Deflate";
		default: return null;
		}
	}
}
