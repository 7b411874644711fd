/*
 * Checks ImageGenerator against a JPEG drawn here, white with one black 40 by 20 rectangle.
 * jpg2ByteTif must give a one-bit TIFF carrying the requested compression and resolution tags.
 * setText must draw text at the requested place, whether it takes bytes or file paths. Each result
 * is decoded with ImageIO and judged by counting dark pixels in chosen regions.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageGeneratorTest {

	@TempDir
	File folder;

	/**
	 * Always writes in.jpg in the temporary folder, so a second call in one test replaces the
	 * first file; the rectangle covers x 10 to 49 and y 10 to 29, which is 800 pixels.
	 */
	File whiteJpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.fillRect(10, 10, 40, 20);
		g.dispose();
		File file = new File(folder, "in.jpg");
		ImageIO.write(image, "jpeg", file);
		return file;
	}

	/**
	 * Counts pixels whose lowest RGB byte, the blue channel, is under 100 inside the half-open box
	 * from x0,y0 to x1,y1; on black, white or grey pixels that byte follows brightness.
	 */
	static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
		int dark = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((image.getRGB(x, y) & 0xFF) < 100)
					dark++;
		return dark;
	}

	@Test
	void jpegBecomesABilevelTiffWithItsCompressionAndResolution() throws Exception {
		File jpeg = whiteJpeg(320, 160);
		byte[] tiff = ImageGenerator.jpg2ByteTif(jpeg.getPath(), 4, 300, 150);
		ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("TIFF").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		BufferedImage image = reader.read(0);
		assertEquals(320, image.getWidth());
		assertEquals(160, image.getHeight());
		assertEquals(1, image.getColorModel().getPixelSize());
		// At least 700 of the 800 rectangle pixels must stay dark, which leaves room for JPEG blur
		// at its edges, while a white area must have none.
		assertTrue(darkPixels(image, 10, 10, 50, 30) > 700);
		assertEquals(0, darkPixels(image, 100, 50, 200, 150));
		TIFFDirectory directory = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		// These are standard TIFF tags: 259 is Compression, 282 and 283 are the X and Y resolution
		// as rationals, and 296 is the resolution unit, where 2 means inches.
		assertEquals(4, directory.getTIFFField(259).getAsInt(0));
		assertArrayEquals(new long[] { 300, 1 }, directory.getTIFFField(282).getAsRational(0));
		assertArrayEquals(new long[] { 150, 1 }, directory.getTIFFField(283).getAsRational(0));
		assertEquals(2, directory.getTIFFField(296).getAsInt(0));
		// The one-argument overload is expected to use the same compression 4.
		assertEquals(4, TIFFDirectory.createFromMetadata(readTiff(ImageGenerator.jpg2ByteTif(jpeg.getPath())).getImageMetadata(0)).getTIFFField(259).getAsInt(0));
	}

	static ImageReader readTiff(byte[] tiff) throws Exception {
		ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("TIFF").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		return reader;
	}

	@Test
	void textIsStampedFromTheBottomEdge() throws Exception {
		File jpeg = whiteJpeg(300, 100);
		byte[] stamped = new ImageGenerator().setText(Files.readAllBytes(jpeg.toPath()), "MMMM", new Font(Font.SANS_SERIF, Font.BOLD, 30), 100, 20);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(stamped));
		// Ink is expected between y 55 and 80 of the 100-pixel height and none above y 40, so the
		// last argument places the text up from the bottom edge: 100 − 20 = 80.
		assertTrue(darkPixels(image, 100, 55, 200, 80) > 200);
		assertEquals(0, darkPixels(image, 100, 0, 200, 40));
		File out = new File(folder, "out.jpg");
		new ImageGenerator().setText(jpeg.getPath(), out.getPath(), "MMMM", new Font(Font.SANS_SERIF, Font.BOLD, 30), 100, 20);
		assertTrue(darkPixels(ImageIO.read(out), 100, 55, 200, 80) > 200);
		// jpgByte and readFile must return the file's bytes unchanged.
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), ImageGenerator.jpgByte(jpeg.getPath()));
		assertArrayEquals(Files.readAllBytes(out.toPath()), ImageGenerator.readFile(out.getPath()));
	}
}
