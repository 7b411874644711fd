/*
 * Pairs a subunit name with an integer status code; the constructor sets both, and two getters
 * read them back.
 */
package com.torrarix.ia.jdai.libext.device.dataTypes;

////////////////////////////////////////////////////////////
/**
 *
 * Contains information about a subunit and its status<br>
 *
 */
public class JDAITPVSubUnitStatus{
	
	////////////////////////////////////////////////////////
	// Compound CONSTANTS
	
	// subunit IDs
	public static final String SUBUNIT_ID_DISPLAY = "Display";
	public static final String SUBUNIT_ID_SIGNATURE = "Signature";
	public static final String SUBUNIT_ID_KEYBOARD = "Keyboard";
	public static final String SUBUNIT_ID_PINPAD = "Pinpad";
	public static final String SUBUNIT_ID_ETHERNET = "Ethernet";
	public static final String SUBUNIT_ID_WIFI = "WiFi";
	public static final String SUBUNIT_ID_USB = "USB";
	public static final String SUBUNIT_ID_RS232 = "RS232";
	public static final String SUBUNIT_ID_GPRS = "GPRS";
	public static final String SUBUNIT_ID_PRINTER = "Printer";
	public static final String SUBUNIT_ID_SPEAKER = "Speaker";
	public static final String SUBUNIT_ID_FLASH = "Flash";
	public static final String SUBUNIT_ID_RAM = "Ram";
	public static final String SUBUNIT_ID_SECUREMEM = "Secure_Mem";
	public static final String SUBUNIT_ID_BATERY = "Battery";
	public static final String SUBUNIT_ID_MC = "MC";
	public static final String SUBUNIT_ID_MAGSTRIPECARDREADER = "Magstripe_Card_Reader";
	public static final String SUBUNIT_ID_CHIPCARDREADER = "Chip_Card_Reader";
	public static final String SUBUNIT_ID_ALL = "All";
	
	// Status IDs
	public static final int PRESENT = 0;
	public static final int NOT_PRESENT = 1;
	public static final int ERROR = 2;
	
	////////////////////////////////////////////////////////
	// MEMBERS
	String SubunitID = "";
	/**
	 * The field initializers are always overwritten by the only constructor, so this default of 0
	 * (equal to PRESENT) is never what a caller sees.
	 */
	int SubunitStatus = 0;
	
	////////////////////////////////////////////////////////
	// PUBLIC METHODS
	
	public int getSubUnitStatus( ){
		// Returns the int exactly as passed to the constructor; it is not checked against PRESENT,
		// NOT_PRESENT or ERROR, so other values can appear.
		return this.SubunitStatus;
	}
	
	/**
	 * Returns the ID as given, which may be null or a string outside the SUBUNIT_ID constants;
	 * compare it to them with equals, not ==.
	 */
	public String getSubUnitID( ){
		return this.SubunitID;
	}
	
	////////////////////////////////////////////////////////
	// CONSTRUCTORS
	
	public JDAITPVSubUnitStatus (String subunitID, int subUnitSatus){
		this.SubunitStatus=subUnitSatus;
		this.SubunitID=subunitID;
	}
}
