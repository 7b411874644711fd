package com.torrarix.ia.jdai.libext.device.dataTypes;

/**
 *        JDAITPVCryptContainer = JCT Container for Encryption and MAC data 
 */
public class JDAITPVCryptContainer {
	
	/** Manufacturer MAC Types */
	public static String MAC_TYPE_3DES = "MAC_3DES";
	
	/** Common MAC Parameters */
	public static String MAC_PARAM_BUFFER_PACKED = "Packed";
	
	// Members
	private byte[] Buffer = new byte[0];
	private String CryptID = "";
	private String CryptParam = "";
	private String MACID = "";
	private String MACParam = "";
	
	/**
	 * Never leaves a field null: a null buffer becomes an empty array and null strings become "".
	 * The MAC fields stay "" here, so an empty MACID marks a container built for encryption.
	 */
	public static JDAITPVCryptContainer getCryptContainer(byte[] buffer, String cryptID, String cryptParam){
		JDAITPVCryptContainer result = new JDAITPVCryptContainer();
		
		// The caller's array is kept as given, so later changes to it show through getBuffer.
		result.Buffer = (buffer == null)?new byte[0]:buffer;
		result.CryptID = (cryptID == null)?"":cryptID;
		result.CryptParam = (cryptParam == null)?"":cryptParam;

		return result;
	}
	
	/**
	 * Same null rules as getCryptContainer, but only the MAC fields are set, so CryptID and
	 * CryptParam stay "".
	 */
	public static JDAITPVCryptContainer getMACContainer(byte[] buffer, String macID, String macParam){
		JDAITPVCryptContainer result = new JDAITPVCryptContainer();
		
		result.Buffer = (buffer == null)?new byte[0]:buffer;
		result.MACID = (macID == null)?"":macID;
		result.MACParam = (macParam == null)?"":macParam;

		return result;
	}

	/**
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		return Buffer;
	}

	/**
	 * @return the cryptID
	 */
	public String getCryptID() {
		return CryptID;
	}

	/**
	 * @return the cryptParam
	 */
	public String getCryptParam() {
		return CryptParam;
	}

	/**
	 * @return the mACID
	 */
	public String getMACID() {
		return MACID;
	}

	/**
	 * @return the mACParam
	 */
	public String getMACParam() {
		return MACParam;
	}



}
