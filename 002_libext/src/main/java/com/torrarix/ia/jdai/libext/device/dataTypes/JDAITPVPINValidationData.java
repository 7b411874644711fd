package com.torrarix.ia.jdai.libext.device.dataTypes;

/**
 * PIN Validation Data to be used in getPINData Operation
 */
public class JDAITPVPINValidationData {
	
	// Members
	String PINSession = "";
	String TimeStampString = "";
	int PINRetries = 0;
	boolean PINOK = false;
	byte[] PINBlock = null;
	String PINBlockInfo = null;

	/**
	 * Constructor for old PIN Session Data
	 * @param pinSession.....PIN Session for this PIN validation io (depending on the JCT API used)
	 * @param retries.......Number of retries before PIN Validated
	 * @param pinOK.........Is the PIN Validation OK
	 * @param timeStampString..........TimeStamp
	 */
	public JDAITPVPINValidationData(String pinSession, int retries, boolean pinOK, String timeStampString){
		// The PIN block and its info stay null with this constructor, so getPINBlock returns null
		// for session-style data.
		this.PINSession = pinSession;
		this.PINRetries = retries;
		this.PINOK = pinOK;
		this.TimeStampString = timeStampString;
	}
	/**
	 * Constructor for PIN Raw Data 
	 * @param pinBlockEncoded.........Encoded Block
	 * @param fieldsOrderingInfo......PIN,CARDDATA
	 * @param timeStampString..........TimeStamp
	 */
	public JDAITPVPINValidationData(byte[] pinBlockEncoded, String fieldsOrderingInfo, String timeStampString){
		// PINSession keeps "", PINRetries 0 and PINOK false here, so isPINOk is always false for
		// raw PIN data.
		this.PINBlock = pinBlockEncoded;
		this.PINBlockInfo = fieldsOrderingInfo;
		this.TimeStampString = timeStampString;
	}
	
	
	/**
	 * @return the pINOK
	 */
	public boolean isPINOk() {
		return PINOK;
	}
	/**
	 * @return the pINSession
	 */
	public String getPINSession() {
		return PINSession;
	}
	/**
	 * @return the pINRetries
	 */
	public int getRetries() {
		return PINRetries;
	}

	/**
	 * @return the timeStampString
	 */
	public String getTimeStampString() {
		return TimeStampString;
	}
	/**
	 * @return the pINBlock
	 */
	public byte[] getPINBlock() {
		return PINBlock;
	}

}
