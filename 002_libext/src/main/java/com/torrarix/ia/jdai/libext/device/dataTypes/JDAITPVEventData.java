package com.torrarix.ia.jdai.libext.device.dataTypes;

import java.util.Calendar;

/**
 * Event detected by the device, with its data and time stamp
 */
public class JDAITPVEventData {

	/** Possible Event IDs */
	public static final int EVENT_CHIP_INSERTED = 0x00000001;
	/**
	 * Each ID is a separate bit, so several events can be OR-ed into one mask and tested with a
	 * bitwise AND.
	 */
	public static final int EVENT_CHIP_REMOVED 	= 0x00000002;
	public static final int EVENT_KEY_PRESSED 	= 0x00000004;
	public static final int EVENT_TOUCH_SCREEN_PRESSED 	= 0x00000008;
	public static final int EVENT_CARD_SWIPED 	= 0x00000010;
	public static final int EVENT_CARD_CONTACTLESS_SMC 	= 0x00000020;
	public static final int EVENT_CARD_CONTACTLESS_MIFARE = 0x00000040;
	public static final int EVENT_CARD_CONTACTLESS_PAY 	= 0x00000080;
	/**
	 * Has the same value as 0x100, the next bit after EVENT_CARD_CONTACTLESS_PAY.
	 */
	public static final int EVENT_CARD_DATA_READED 	= 0x000000100;
	
	/**
	 * Set only by the constructor. EventData and both time stamps stay null until their setters
	 * are called.
	 */
	private int		EvetID		= 0;			// Event ID
	private Object	EventData	= null;			// Event Data
	private Calendar TimeStamp  = null;			// Device-Time Event has been detected 
	private String TimeStampString = null;		// Device-Time Event has been detected in String format (extended)
	
	public JDAITPVEventData(int eventID){
		this.EvetID = eventID;
	}

	/**
	 * @return the evetID
	 */
	public int getEvetID() {
		return EvetID;
	}

	/**
	 * @return the eventData
	 */
	public Object getEventData() {
		return EventData;
	}

	/**
	 * @param EventData the eventData to set
	 */
	public void setEventData(Object EventData) {
		this.EventData = EventData;
	}

	/**
	 * @return the timeStamp
	 */
	public Calendar getTimeStamp() {
		return TimeStamp;
	}

	/**
	 * @param TimeStamp the timeStamp to set
	 */
	public void setTimeStamp(Calendar TimeStamp) {
		this.TimeStamp = TimeStamp;
	}

	/**
	 * @return the timeStampString
	 */
	public String getTimeStampString() {
		return TimeStampString;
	}

	/**
	 * @param TimeStampString the timeStampString to set
	 */
	public void setTimeStampString(String TimeStampString) {
		this.TimeStampString = TimeStampString;
	}


}
