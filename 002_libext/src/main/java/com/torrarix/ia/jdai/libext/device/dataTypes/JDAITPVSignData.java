package com.torrarix.ia.jdai.libext.device.dataTypes;

import com.torrarix.ia.jdai.libext.tools.IJDAINotTraceableData;

import java.util.Vector;

/**
 * Used to return a signature as a series of strokes + image
 */
public class JDAITPVSignData implements IJDAINotTraceableData {

	public static final int SIGNDATA_CAPTURE_MODE_PIXELS = 0;
	public static final int SIGNDATA_CAPTURE_MODE_IMAGE = 1;
	
	public static final int SIGNDATA_IMAGE_FORMAT_TIFF = 0;
	public static final int SIGNDATA_IMAGE_FORMAT_JPG = 1;
	public static final int SIGNDATA_IMAGE_FORMAT_BMP = 2;
	/**
	 * Value 3 is not used. Formats are plain codes, not bit flags.
	 */
	public static final int SIGNDATA_IMAGE_FORMAT_BUFFEREDIMAGE = 4;
	
	// Identification of BIO DATA Formats
	public static final String SIGNDATA_BIO_FORMAT_ISBAN = "BIO_FORMAT_ISBAN";
	public static final String SIGNDATA_BIO_FORMAT_ISBAN_COMPRESSED = "BIO_FORMAT_ISBAN_COMPRESSED";
	public static final String SIGNDATA_BIO_FORMAT_ISBAN_MANUFACTURER = "BIO_FORMAT_MANUFACTURER";

	int CaptureMode = SIGNDATA_CAPTURE_MODE_PIXELS; 
	int ImageFormat = 0;
	boolean SignFinished = false;
	
// ---------------- VALIDATION DATA ----------	
	String BIODataFomat = SIGNDATA_BIO_FORMAT_ISBAN;
	Vector SignPixels = new Vector ();	// If capture mode is PIXELS
	JDAITPVSignPixelData[] LastSignPixelsCaptured = null;
	Object SignImage = null;			// Will be an Image if capture mode is IMAGE
	byte[] SignBIOData = null;			// Will be Encoded data
	
	public JDAITPVSignData(){
		
	}
	
	public JDAITPVSignData(int captureMode){
		this.CaptureMode = captureMode;
	}
	
	/**
	 * @return the lastSignPixelsCaptured
	 */
	public JDAITPVSignPixelData[] getLastSignPixelsCaptured() {
		return LastSignPixelsCaptured;
	}

	/**
	 * @return the signPixels
	 */
	public JDAITPVSignPixelData[] getSignPixels() {
		// Returns a new array each call, so changes to it do not affect the stored strokes.
		JDAITPVSignPixelData[] result = new JDAITPVSignPixelData[SignPixels.size()];
		
		for (int i=0 ; i < SignPixels.size(); i++){
			result[i] = (JDAITPVSignPixelData)SignPixels.get(i);
		}
		
		return result;
	}

	/**
	 * @return the signImage
	 */
	public Object getSignImage() {
		return SignImage;
	}
	
	/**
	 * @return the BioData
	 */
	public byte[] getSignBIOData() {
		return SignBIOData;
	}
	
	/**
	 * @return the BioData format
	 */
	public String getBIODataFormat() {
		return BIODataFomat;
	}

	/**
	 * @return the captureMode
	 */
	public int getCaptureMode() {
		return CaptureMode;
	}

	/**
	 * @return the imageFormat
	 */
	public int getImageFormat() {
		return ImageFormat;
	}

	/**
	 * @return the SignFinished
	 */
	public boolean getSingFinished() {
		return SignFinished;
	}
	
	/** Convenience methods */
	public int getNumberOfPixels(){
		return SignPixels.size();
	}

	/** Clears all the sign data*/
	public void clear(){
		// BIODataFomat, CaptureMode and ImageFormat are kept, so the object can be reused for
		// another capture in the same mode.
		SignImage = null;
		SignBIOData = null;
		SignFinished = false;
		LastSignPixelsCaptured = null;
		SignPixels.clear();
	}
	
	
	/**
	 * Appends to all pixels captured so far. LastSignPixelsCaptured keeps only this batch, and the
	 * caller's array is kept as given. A null batch becomes an empty array and adds nothing.
	 */
	public void addLastSignPixelsCaptured(JDAITPVSignPixelData[] lastSignPixelsCaptured) {
		if (lastSignPixelsCaptured != null){
			LastSignPixelsCaptured = lastSignPixelsCaptured;
			for (int i=0; i< lastSignPixelsCaptured.length; i++){
				SignPixels.add(lastSignPixelsCaptured[i]);
			}
		}else{
			this.LastSignPixelsCaptured = new JDAITPVSignPixelData[0];
		}
		
	}
	
	public void addLastSignPixelsCaptured(Vector lastSignPixelsCaptured) {
		JDAITPVSignPixelData[] result = null;
		
		if (lastSignPixelsCaptured != null){
			// The array is filled while adding to SignPixels. A non-JDAITPVSignPixelData element
			// throws ClassCastException after earlier elements were already added.
			result = new JDAITPVSignPixelData[lastSignPixelsCaptured.size()];
			LastSignPixelsCaptured = result;
			for (int i=0; i<lastSignPixelsCaptured.size(); i++){
				SignPixels.add(lastSignPixelsCaptured.get(i));
				result[i] = (JDAITPVSignPixelData)lastSignPixelsCaptured.get(i);
			}
		}else{
			this.LastSignPixelsCaptured = new JDAITPVSignPixelData[0]; 
		}
		
	}
	
	/** Returns true if no pixels, picture or BIO data has been captured */
	public boolean isEmpty(){
		boolean result = false;
		
		// Standard emptyness
		if ((SignPixels.size() == 0) && (SignImage == null) && ((SignBIOData == null) || (SignBIOData.length == 0)) ){
			result = true;
		}
		
		// Discarded signature special cases --> Just a Single Jump
		if ((SignPixels.size() == 1) && ((JDAITPVSignPixelData)SignPixels.get(0)).isJumpPixel()){
			result = true;
		}
		
		
		return result;
	}

	/**
	 * @param signImage the signImage to set
	 */
	public void setSignImage(Object signImage, int imageFormat) {
		this.SignImage = signImage;
		this.ImageFormat = imageFormat;
	}

	/**
	 * @param signBioData the signBioData to set
	 */
	public void setSignBIOData(byte[] signBioData, String bioDataFomat) {
		this.SignBIOData = signBioData;
		this.BIODataFomat = bioDataFomat;
	}

	/**
	 * NOTE: Called at the end of the signature
	 * @param sigFinished the sigFinished to set
	 */
	public void setSigFinished(boolean sigFinished) {
		SignFinished = sigFinished;
	}
	

	
	
	
}
