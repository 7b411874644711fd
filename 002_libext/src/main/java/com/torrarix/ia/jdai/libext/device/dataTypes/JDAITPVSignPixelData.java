package com.torrarix.ia.jdai.libext.device.dataTypes;

import com.torrarix.ia.jdai.libext.tools.IJDAINotTraceableData;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * This class should be used for interpreting sigs returned by firmware devices.
 * Represents a single (X,Y,Z) point of a signature, with optional pressure
 *
 */
public class JDAITPVSignPixelData implements IJDAINotTraceableData{
	
	// MEMBERS	
	// X, Y, Z firmware coordinates
	int X=0;
	int Y=0;
	int Z=0;	
	int Pressure = 0;
	
	// Refactorization values (X', Y') = (f(X), f(Y))
	static double ProportionalX = 1;
	static double ProportionalY = 1;
	static double DisplacementX = 0;
	static double DisplacementY = 0;
	static boolean DefaultRefactor = true;
	static boolean RefactorConfigured = false;
	
	// image format ID
	static String ImageFormatID="TIFF";
	
	// CONSTANTES
	// If a signature pixel has X,Y coordinates with values out of screen, it means it's a "jump" pixel. Theese points cannot be painted, but indicate we must jump to next point.
	public static final String JumpID = "9999";
	public static final String SIGN_BIO_FORMAT_ISBAN_STD = "ISBAN_STANDARD";
	public static final String SIGN_BIO_FORMAT_ISBAN_COMPRESSED = "ISBAN_COMPRESSED";
	
	boolean Continued=true;	// If true, a line must be painted between the previous point and this point
		
	// Constructor

	public JDAITPVSignPixelData(int x, int y, int z, boolean continued){
		X=x;
		Y=y;
		Z=z;
		Continued=continued;
	}

	public JDAITPVSignPixelData(int x, int y, int z, int pressure, boolean continued){
		X=x;
		Y=y;
		Z=z;
		Pressure=pressure;
		Continued=continued;
	}

	/**
	 * Builds a jump pixel: coordinates 9999 and not continued, matching isJumpPixel.
	 */
	public JDAITPVSignPixelData(int z){
		X=9999;
		Y=9999;
		Z=z;
		Continued=false;
	}
	
	// Class methods
	public boolean isJumpPixel (){
		// All three conditions are required, so a point at 9999,9999 that is continued is treated
		// as a normal point.
		if (X==9999 && Y==9999 && (!Continued) ){
			return true;
		}
		else{
			return false;
		}
	}
	
	public String getImageFormatID() {
		return ImageFormatID;
	}

	public int getX(){
		return X;
	}
	
	/**
	 * Result is truncated toward zero, e.g. X=15, factor 0.5, displacement 0 gives 7.
	 */
	public int getRefactoredX(){
		return (int)(X*ProportionalX+DisplacementX);
	}
	
	public int getRefactoredY(){
		return (int)(Y*ProportionalY+DisplacementY);
	}
	
	public int getY(){
		return Y;
	}
	
	public int getZ(){
		return Z;
	}
	public int getPressure(){
		return Pressure;
	}
	
	public boolean isContinued(){
		return Continued;
	}
	
	public static boolean isRefactorConfigured(){
		return RefactorConfigured;
	}
	
	public void setContinued(boolean continued){
		this.Continued=continued;
	}
	
	/**
	 * The values are static, so they apply to every instance and to all later frame and image
	 * computations.
	 */
	public static void setRefactoring(double proportional_x, double displacement_x, double proportional_y, double displacement_y){
		ProportionalX = proportional_x;
		ProportionalY = proportional_y;
		DisplacementX = displacement_x;
		DisplacementY = displacement_y;
		RefactorConfigured = true;
		DefaultRefactor = 
			(ProportionalX==1 && DisplacementX==0 && ProportionalY==1 && DisplacementY==0);
	}
	
	public static boolean isDefaultRefactoring(){
		return DefaultRefactor;
	}
	
	/**
	* Transform an array of SignPixelDatas in a string containing these elements. The format of this string is:
	*<br>x1,y1,z1,p1@x2,y2,z2,p2@.......xn,yn,zn,pn@
	*<br>where 9999 as X value means NO SIGN THIS POINT, BUT NEXT POINT (jump)
	*/

	public static String format (JDAITPVSignPixelData[] sign) {
		String result = "" ;
		if (sign == null || sign.length <=0){
			return result;
		}
		for (int i=0;i<sign.length;i++){	
			result += sign[i].getX() + "," + sign[i].getY() + "," + sign[i].getZ() + "," + sign[i].getPressure() + "@";
		}
		return result;
	}

	
	/**
	* Transform an array of SignPixelDatas in a string containing these elements. 
	*<br>Depending on formatID will encode the sign in plain text format or in a optimized format
	*
	*/

	public static String format (JDAITPVSignPixelData[] sign, String formatID) throws Exception{
		String result = "";
		if (sign == null || sign.length <=0){
			return result;
		}
		
		if (SIGN_BIO_FORMAT_ISBAN_COMPRESSED.equals(formatID)){
			int[] intBuffer = new int[4*sign.length];
			int j= 0;
			for (int i=0;i<sign.length;i++){	
				intBuffer[j] = sign[i].getX();
				intBuffer[j+1] = sign[i].getY();
				intBuffer[j+2] = sign[i].getZ();
				intBuffer[j+3] = sign[i].getPressure();
				j+=4;
			}
			result = new String(intArrayToCharArray(intBuffer));
			
			// The compressed string is parsed back and compared in plain text format, so any value
			// the two-char encoding cannot hold (negative or above 65535) raises an exception
			// instead of being returned.
			if (!format(sign).equals(format(parse(result, formatID)))){
				throw new Exception ("Error parsing sign. Formatted sign is not equals than parsed sign");
			}
		}
		else{
			result = format(sign);
		}
				
		return result;
	}

	/**
	* Transform a String containing sign points in an array of sign points
	*<br>x1,y1,z1@x2,y2,z2@ ..... @xn,yn,zn@
	*<br>where 9999 as X value means NO SIGN THIS POINT, BUT NEXT POINT (jump)
	*/
	
	public static JDAITPVSignPixelData[] parse (String points) {
	
		JDAITPVSignPixelData [] pixels = null;
		
		try{
			String[] splittedPoints = points.split("@");
			String[] splittedPointData=null;
			Vector tempResult = new Vector ();
			// Starts as true so the first real point is not joined to anything; a jump point sets
			// it again so the point after a jump starts a new stroke.
			boolean nextPointNotContinued = true;
			JDAITPVSignPixelData pixel = null;
	
			for (int i=0; i<splittedPoints.length;i++){
				
				// Check proper format
				if (splittedPoints[i].matches("\\d+,\\d+,\\d+") || splittedPoints[i].matches("\\d+,\\d+,\\d+,\\d+")){
					splittedPointData = splittedPoints[i].split(",");
					// Only the X field is compared with JumpID, so "9999,5,0" is a jump even
					// though Y is not 9999; the jump keeps only Z.
					if (splittedPointData[0].equals(JumpID)){
						tempResult.add(new JDAITPVSignPixelData(Integer.parseInt(splittedPointData[2])));
						nextPointNotContinued = true;
					}
					else{
						if (splittedPointData.length==3) {
							tempResult.add(new JDAITPVSignPixelData(Integer.parseInt(splittedPointData[0]),
									Integer.parseInt(splittedPointData[1]),
									Integer.parseInt(splittedPointData[2]),
									!nextPointNotContinued));
						}
						else if (splittedPointData.length==4) {
							tempResult.add(new JDAITPVSignPixelData(Integer.parseInt(splittedPointData[0]),
									Integer.parseInt(splittedPointData[1]),
									Integer.parseInt(splittedPointData[2]),
									Integer.parseInt(splittedPointData[3]),
									!nextPointNotContinued));
						}
						nextPointNotContinued=false;
					}
				}
			}
			
			pixels = new JDAITPVSignPixelData[tempResult.size()];
			for (int i=0;i<tempResult.size();i++){
				pixels[i]=(JDAITPVSignPixelData)tempResult.get(i);
			}
		}
		catch (Exception e){
			pixels=new JDAITPVSignPixelData[0];
		}
		
		return pixels;
	}
	
	/**
	* Transform a String containing sign points in an array of sign points
	*<br>x1,y1,z1@x2,y2,z2@ ..... @xn,yn,zn@
	*<br>depending on formatID it will parse the string as a plain text or not
	*/
	public static JDAITPVSignPixelData[] parse (String points, String formatID) {
	
		JDAITPVSignPixelData [] pixels = null;
		
		try{
			if (points!=null && points.length()>0){
				if (SIGN_BIO_FORMAT_ISBAN_COMPRESSED.equals(formatID)){
					int[] intBuffer = charArrayToIntArray(points.toCharArray());
					int x=0;
					int y=0;
					int z=0;
					int press=0;
					int j=0;
					// A trailing partial group of fewer than four ints is dropped. Jump pixels
					// and the pixel after a jump are built as not continued.
					boolean nextPointNotContinued = true;
					boolean jump = false;
					pixels = new JDAITPVSignPixelData[intBuffer.length / 4];
					try{
						for (int i=0; i<pixels.length; i++){
							x=intBuffer[j];
							y=intBuffer[j+1];
							z=intBuffer[j+2];
							press=intBuffer[j+3];
							jump = (x==9999 && y==9999);
							pixels[i]=new JDAITPVSignPixelData(x,y,z,press,!jump && !nextPointNotContinued);
							nextPointNotContinued = jump;
							j=j+4;
						}
					}
					catch (Exception e){}	
				}
				else{
					pixels = parse(points);
				}
			}
		}
		catch (Exception e){
			pixels=new JDAITPVSignPixelData[0];
		}
		
		return pixels;
	}
	
	public static Rectangle getRefactoredSignFrame(JDAITPVSignPixelData[] pixels){
		Rectangle result = new Rectangle(0,0,0,0);
		int minx=0;
		int maxx=0;
		int miny=0;
		int maxy=0;
		int x=0;
		int y=0;
		if (pixels!=null && pixels.length>0){
			int first=0;
			while (first<pixels.length-1 && pixels[first].isJumpPixel()){
				first++;
			}
			minx=pixels[first].getRefactoredX(); 
			miny=pixels[first].getRefactoredY(); 
			maxx=minx; 
			maxy=miny;
			for (int i=0; i<pixels.length; i++){
				if (!pixels[i].isJumpPixel()){
					x=pixels[i].getRefactoredX();
					y=pixels[i].getRefactoredY();
					// Because of the else-if, a point that lowers minx is never checked against
					// maxx; the first non-jump pixel seeds both bounds, so min never exceeds max.
					if  (x<=minx){
						minx=x;
					}
					else if (x>=maxx){
						maxx=x;
					}
						
					if (y<=miny){
						miny=y;
					}
					else if (y>=maxy){
						maxy=y;
					}
				}
			}	
			// Example: points spanning x 10..50 give a frame x 8..52, width 44.
			maxx = maxx + 2; // For painting a final dot in the maximum coordinate
			maxy = maxy + 2;
			if (minx > 2){ // For painting the first dot from x=2, y=2, resulting more beautiful signatures
				minx= minx - 2;
			}
			if (miny > 2){
				miny= miny - 2;
			}
			result = new Rectangle(minx,miny,maxx-minx,maxy-miny);
		}
		
		return result;
	}
	
	/**
	 * Return a bufferedImage with the signature painted in black over white.<br>
	 * If width or height are not positive, the image is cropped to the frame<br>
	 * containing all the sign points.
	 * 
	 * 
	 * <br><u>Warning:</u> pixels will be ASSUMED sorted
	 * 
	 */
	public static BufferedImage getBufferedImage (JDAITPVSignPixelData[] pixels, int width, int height, double scale){
		int xOrigen = 0;
		int yOrigen = 0;
		int xDestino = 0;
		int yDestino = 0;
		int signFrameX=0;
		int signFrameY=0;
		boolean continuedDestino=false;
		Rectangle signFrame = null;
		
		if (width > 0 && height > 0){
			signFrame = new Rectangle(0, 0, width, height);
		}
		else{
			signFrame = getRefactoredSignFrame(pixels);		
		}
		// The frame is scaled together with the points, so drawing coordinates below subtract the
		// scaled origin.
		signFrame.setBounds((int) (signFrame.getX()*scale), (int)(signFrame.getY()*scale), 
				(int)(signFrame.getWidth()*scale), (int)(signFrame.getHeight()*scale));
		
		// These caps happen after the image size is taken from signFrame, so they do not limit the
		// image dimensions.
		if (width > 10000){
			width = 10000;
		}
		if (height > 10000){
			height = 10000;
		}
		// A sign without points has an empty frame: its image is one white pixel
		BufferedImage imagen = new BufferedImage(Math.max(1, (int)signFrame.getWidth()), Math.max(1, (int)signFrame.getHeight()), BufferedImage.TYPE_BYTE_GRAY);
		
		Graphics2D g2d = (Graphics2D)imagen.getGraphics();
		g2d.setBackground(Color.white);
		g2d.clearRect(0, 0, imagen.getWidth(), imagen.getHeight());
		g2d.setColor(Color.black);
		
		signFrameX=(int)signFrame.getX();
		signFrameY=(int)signFrame.getY();	
			
		// A null array with explicit size fails at pixels.length.
		for(int i=0;i<pixels.length;i++){					
			xOrigen=(int)(pixels[i].getRefactoredX() * scale) - signFrameX;
			yOrigen=(int)(pixels[i].getRefactoredY() * scale) - signFrameY;
			// Runs of jump pixels are skipped so that the next real point is the line destination;
			// its Continued flag, false after a jump, decides whether a line is drawn.
			while ((i<pixels.length-1) && (pixels[i+1].isJumpPixel())){
				i++;
			}
			if (i < pixels.length-1){
				xDestino=(int)(pixels[i + 1].getRefactoredX() * scale) - signFrameX;
				yDestino=(int)(pixels[i + 1].getRefactoredY() * scale) - signFrameY;
				continuedDestino=pixels[i + 1].isContinued();
			}
			else {
				continuedDestino=false;
			}
			if(continuedDestino){
				g2d.drawLine(xOrigen, yOrigen, xDestino, yDestino);
			}							
		}	
		return imagen;
	}
		
	
	public static String intToString(int number, int digits){
		String result = "";
		int abs = (int)Math.abs(number);
		
		for (int i=1; i < digits; i++){
			// Adds one zero for each power of ten the absolute value is below; intToString(-7, 3)
			// gives "-007". The sign does not count toward digits.
			if (abs < Math.pow(10, digits-i)){
				result += "0";
			}
		}
		
		result = (number < 0 ? "-" : "") + result + abs;
		
		return result;
		
	}


	private static char[] intArrayToCharArray (int[] intBuffer){
		
		char[] result = null;
		
		if (intBuffer!=null){
			// Each int becomes two chars, high part then low 8 bits; the high char keeps bits 8 to
			// 23, so only values 0 to 65535 round-trip exactly (e.g. 300 gives chars 1 and 44).
			int j=0;
			result = new char[intBuffer.length*2];
			for (int i=0; i<intBuffer.length; i++){
				result[j]=(char)(intBuffer[i] >>8);
				result[j+1]=(char)(intBuffer[i] & 0xFF);
				j=j+2;	
			}			
		}
		return result;	
	}

	private static int[] charArrayToIntArray (char[] charBuffer){
		
		int[] result = null;
		
		if (charBuffer!=null){
			int j=0;
			result = new int[charBuffer.length/2];
			try{
				for (int i=0; i<result.length; i++){
					// Inverse of intArrayToCharArray: 1*256+44 = 300. A trailing odd char is
					// ignored because the result length is rounded down.
					result[i]= charBuffer[j]*256+charBuffer[j+1];
					j=j+2;
				}			
			}
			catch (Exception e){
				
			}
		}
		return result;	
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// main method
	/////////////////////////////////////////////////////////////////////////////
	public static void main(String[] args){
		JDAITPVSignPixelData pixel = new JDAITPVSignPixelData(0);
		System.out.println(pixel instanceof IJDAINotTraceableData);
		
		System.out.println(JDAITracer.objectTraceable(args));
	}
}
