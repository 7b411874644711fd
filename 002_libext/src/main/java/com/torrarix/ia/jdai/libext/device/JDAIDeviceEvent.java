package com.torrarix.ia.jdai.libext.device;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * Class that defined a JDAI device event
 * 
 */
public class JDAIDeviceEvent{

	 Class JDAIDeviceClass=null;
	 String DeviceName="";
	 String EventIDString="";
	 int EventId=0;
	 Object EventData=null;
	 Date Time=null;
	 int DeviceType=0;


 	 JDAIDeviceEvent(JDAIBaseDevice device,int eventId,Object eventData){
		JDAIDeviceClass = device.getClass();
		DeviceName = device.getSpecificDeviceName();
		EventId=eventId;
		EventData=eventData;
		Time = Calendar.getInstance().getTime();
		// Unlike JDAIBaseDevice.getIntConstantName, only names starting with JDAI_EVENT are
		// accepted, so an event id equal to a timeout value or another int constant still resolves
		// to an event name or to the number.
		EventIDString = getIntConstantName(eventId,device);
		DeviceType=device.getDeviceType();
	 }

	/**
	 * Get the device type
	 */
	public int getDeviceType(){
	  return DeviceType;
	}

 	/**
 	 * Returns the JDAI Device Event ID
 	 */
	public int getEventId(){
	 return EventId;
	}

 	/**
 	 * Returns the JDAI Device Event ID in string format
 	 */
	public String getEventIdString(){
	 return EventIDString;
	}

 	/**
 	 * Returns the JDAI Device Event Data
 	 */
	public Object getEventData(){
	 return EventData;
	}


	/**
	 * Go through all the event declared on the device class looking for the event with the int
	 * value and returns the event name if found
	 * 
	 * @param constantValue
	 *            the int value
	 * @param device
	 *            the JDAI device
	 */
	private String getIntConstantName(int constantValue, JDAIBaseDevice device)
	{
		String result;

		// If the constant is not found, the value is returned as a string
		result = "" + constantValue;

		try
		{
			Field[] fields = device.getClass().getFields();
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i].getType().getName().equals("int"))
				{
					// Reading the value needs the device instance because instance int fields such
					// as the timeouts are also searched.
					if (fields[i].getInt(device) == constantValue)
					{
						// The constant is found, if the name starts with JDAI_EVENT we
						// return the name
						if (fields[i].getName().startsWith("JDAI_EVENT"))
						{
							result = fields[i].getName();
							break;
						}

					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}
	
	
}
