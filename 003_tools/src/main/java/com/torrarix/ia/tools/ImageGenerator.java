package com.torrarix.ia.tools;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Image helpers: draw text onto an image, convert a JPG to a 1-bit TIFF with resolution tags, and
 * read files into byte arrays.
 */
public class ImageGenerator {

       public byte[] setText(byte[] bimagein, String text,
                             Font font, int x, int y) throws IOException{
           
           // Adquiere la imagen
           InputStream in = new ByteArrayInputStream(bimagein);
           BufferedImage im = ImageIO.read(in);
            
           // Pinta la imagen
           Graphics2D g = im.createGraphics();
           g.setFont(font);
           TextLayout tl = new TextLayout(text, g.getFont(), g.getFontRenderContext());
           g.setPaint(Color.BLACK);
           // y is measured from the bottom edge and gives the text baseline; for example, y=10 on
           // a 100 pixel tall image draws at row 90.
           tl.draw(g, (float)x, (float)im.getHeight() - y);
           g.dispose();
           
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          // The output is always re-encoded as JPEG, whatever the input format was.
          if (!ImageIO.write(im, "jpeg", bos)) {
              throw new IOException("No JPEG writer available for this image type");
          }
          return bos.toByteArray();
       }
       
       public void setText(String imageinput, String imageoutput, String text,
                           Font font, int x, int y)throws IOException{         
           File fin = new File (imageinput);
           byte []filein = new byte[(int)fin.length()];
           InputStream is = new FileInputStream(fin);
           BufferedInputStream bis = new BufferedInputStream(is);
           try {
               // A single read call is relied on to fill the whole buffer.
               bis.read(filein);
           } finally {
               bis.close();
           }
           byte[] fileout = setText(filein, text, font, x, y);
           File fout = new File(imageoutput);
           FileOutputStream fos = new FileOutputStream(fout);
           try {
               fos.write(fileout);
           } finally {
               fos.close();
           }
       }
       
       
       private static final int TIFF_RESOLUTION_INCHES = 2;
       
       /**  <p>
        *   Converts a JPG into TIFF 1 bit
        *   It uses compression type 4
        *   and 200x200 resolution per inch.
        *
        *   The JPG must be black and white.<br/>
        *
        *  @param imageIn : String , path to the JPG to convert
        *  @return  byte array
        *  @throws IOException when problems doing I/O
        */
          public static byte[] jpg2ByteTif(String imageIn)
          throws IOException{
           return jpg2ByteTif(imageIn, 4, 200, 200);
       }

          /**  <p>
        *   Converts a JPG into TIFF 1 bit
        *   It uses the Compression Type received
        *   as parameter
        *
        *   The JPG must be black and white.<br/>
        *
        *  @param imageIn
        *   String , path to the JPG to convert
        *  @param compressionType
        *   int. Compression Type within a valid range
        *   depending on the JAI version installed.
        *
        *  @param xresolution
        *   int. Resolution for x axis of the document
        *   in printing size format.
        *  @param yresolution
        *   int. Resolution for y axis of the document
        *   in printing size format.
        *
        *  @return              byte []
        *  @throws IOException  when problems happen doing I/O
        *
        */

        public static byte[] jpg2ByteTif(String imageIn,
               int compressionType,
               int xresolution,
               int yresolution)
      throws IOException{
        
           ByteArrayOutputStream output = null;
          
           // Reads the JPG file
           BufferedImage imagen = ImageIO.read (new File(imageIn));
           
           // Creates the black colored TIFF image
          BufferedImage blackAndWhiteImage = new BufferedImage(
                       imagen.getWidth(null),
                       imagen.getHeight(null),
                       BufferedImage.TYPE_BYTE_BINARY );
           // Takes the B/W image as base
           Graphics2D g = (Graphics2D)
                       blackAndWhiteImage.getGraphics();
          
           // Draw the loaded image on to the "black" image
           g.drawImage( imagen, 0, 0, null );
          
           // Prepare as an array of objects
           ParameterBlock pb = new ParameterBlock();
           pb.add(blackAndWhiteImage);
           
           // Creates the image
           RenderedOp op = JAI.create("AWTImage", pb);
          
          // Defines the resolution for both axis (TIFF tags XResolution,
          // YResolution and ResolutionUnit)
          TIFFField[] tiffFields = new TIFFField[3] ;
          // TIFF tags 282 and 283 are XResolution and YResolution, stored as rationals of value/1.
          tiffFields[0] = new TIFFField(282,
              TIFFField.TIFF_RATIONAL, 1,
              new long[][] {{xresolution, 1L}});
          tiffFields[1] = new TIFFField(283,
              TIFFField.TIFF_RATIONAL, 1,
              new long[][] {{yresolution, 1L}});
          // Tag 296 is ResolutionUnit; the value 2 means inches.
          tiffFields[2] = new TIFFField(296,
              TIFFField.TIFF_SHORT, 1, new char[] {TIFF_RESOLUTION_INCHES});
          // Defines the parameters for encoding and cretae the encoder
          TIFFEncodeParam tiffEncoder = new TIFFEncodeParam();
          // The compression code must be one the installed JAI TIFF encoder supports; the
          // one-argument overload passes 4.
          tiffEncoder.setCompression(compressionType);
          tiffEncoder.setExtraFields( tiffFields );
          
          // Converts the image to byte array
          output = new ByteArrayOutputStream();
           ImageEncoder encoder = ImageCodec.createImageEncoder
        ("TIFF", output,tiffEncoder);
           encoder.encode(op);
          
          // Returns the byte array
          byte[] result = output.toByteArray();
          output.close();
          
           return result;
   }   
           
        /**  <p>
         * Converts a JPG into byte
         * @param     imageIn String , path to the JPG to convert
         *
         *  @return              byte []
         *  @throws IOException  when problems happen doing I/O
         */
          public static byte[] jpgByte(String imageIn)
          throws IOException{          
        	  ByteArrayOutputStream output = new ByteArrayOutputStream();
        	  File file = new File (imageIn);
        	  FileInputStream fis = new FileInputStream(file);
            
        	  // Reads the JPG
        	  byte[] buf = new byte[1024];  
        	  int readNum;
        	  // Reads in 1 KB chunks until end of stream, so files of any length are copied in
        	  // full.
        	  while ((readNum = fis.read(buf)) != -1) {
                  output.write(buf, 0, readNum);
        	  }
              fis.close();
          
        	  // Converts the image to byte array
        	  byte[] result = output.toByteArray();
        	  output.close();          
        	  return result;
          }  
                 
          /**  <p>
           * Converts a file into byte
           * @param     imageIn String , path to the file to convert
           *
           *  @return              byte []
           *  @throws IOException  when problems happen doing I/O
           */
            public static byte[] readFile(String imageIn)
            throws IOException{          
          	  ByteArrayOutputStream output = new ByteArrayOutputStream();
          	  File file = new File (imageIn);
          	  FileInputStream fis = new FileInputStream(file);
                       
          	  // Reads the file
          	  byte[] buf = new byte[1024];
          	  int readNum;
          	  while ((readNum = fis.read(buf)) != -1) {         		 
          		  output.write(buf, 0, readNum);
          	  }
          	  
          	  fis.close();
                    
          	  // Converts the file to byte array
          	  byte[] result = output.toByteArray();
          	  output.close();          
          	  return result;
            }    
            
      }
