package com.torrarix.ia.jdai.libext.device;

/**
 * This interface defines the required methods that allow a device event listener to receive JDAI
 * device events.
 * 
 */
public interface IJDAIDeviceEventListener
{
	/**
	 * Managed for a JDAI device event
	 * 
	 * @param event
	 *            the JDAI device event
	 */
	public void deviceEventOcurred(JDAIDeviceEvent event);

}
