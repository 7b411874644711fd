/*
 * Keeps a short history of device events and a short list of listeners in static Vectors, and
 * passes each reported event to every registered listener, tracing and swallowing anything a
 * listener throws. When the property SPEC.JDAIARCHEVENTSACTIVATED is "true", each event is also
 * forwarded by reflection to an external event manager. The source ID sent with it comes from the
 * device type unless the caller supplies one.
 */
package com.torrarix.ia.jdai.libext.device;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;

import java.util.Vector;

public class JDAIDeviceSupervisor {
	static int MaxDeviceEvents = 20;
	static int MaxDeviceEventsListener = 5;
	static boolean lauchEventsToJDAIArchEvents = "true".equals(IsbanProperties.getProperty("SPEC.JDAIARCHEVENTSACTIVATED"));
	static Vector DeviceEvents = new Vector();
	static Vector EventListeners = new Vector();
	/**
	 * Launch the event and a SourceID asociated with the device
	 * @param jdaiDev
	 * @param eventId
	 * @param eventData
	 */
	public synchronized static void deviceEventOcurred(JDAIBaseDevice jdaiDev, int eventId, Object eventData){
		deviceEventOcurred(jdaiDev, eventId, eventData, null);
	}
	public synchronized static void deviceEventOcurred(JDAIBaseDevice jdaiDev, int eventId, Object eventData, String eventSourceID) {
		JDAITracer.traceIn(JDAIDeviceSupervisor.class, new Object[]{new Integer(eventId)});
		// The trim runs before the add and only when size exceeds 20, so the history tops out at
		// 21: with 21 stored, the oldest at index 0 is dropped and the new event brings it back to
		// 21.
		if (DeviceEvents.size() > MaxDeviceEvents)
			DeviceEvents.remove(0);
		JDAIDeviceEvent deviceEvent = new JDAIDeviceEvent(jdaiDev, eventId, eventData);
		DeviceEvents.add(new JDAIDeviceEvent(jdaiDev, eventId, eventData));
		// Listeners run in registration order on the caller's thread while the class lock is held;
		// one that fails does not stop the later ones.
		for (int i=0;i < EventListeners.size(); i++){
			try{
				((IJDAIDeviceEventListener)EventListeners.get(i)).deviceEventOcurred(deviceEvent);
			}catch(Exception e){
				JDAITracer.trace(JDAIDeviceSupervisor.class, "Exception launching deviceEvent:"+e, null);
			}catch(Error err){
				JDAITracer.trace(JDAIDeviceSupervisor.class, "Error launching deviceEvent:"+err, null);
			}
		}
		if (lauchEventsToJDAIArchEvents)
			launchEventToJDAIArchEvents(deviceEvent, eventSourceID==null?getEventSourceID(deviceEvent.getDeviceType()):eventSourceID);
		JDAITracer.traceOut(JDAIDeviceSupervisor.class, null);
	}
	public static void addEventListener(IJDAIDeviceEventListener listener){
		// Same arithmetic as the event history: at most 6 listeners are kept, and the earliest
		// registration is evicted without notice.
		if (EventListeners.size() > MaxDeviceEventsListener)
			EventListeners.remove(0);
		EventListeners.add(listener);
	}
	public static void removeEventListener(IJDAIDeviceEventListener listener) {
        if (listener !=null)
            EventListeners.remove(listener);
    }
	private static void launchEventToJDAIArchEvents(JDAIDeviceEvent jdaiEvent, String sourceId) {
		JDAITracer.traceIn(JDAIDeviceSupervisor.class, new Object[]{jdaiEvent,sourceId});
		try{
			Object[] addEventParams = null;
			// The event manager is optional, so it is looked up by reflection
			Class jdaiArchEventManagerClass = Class.forName("com.torrarix.ia.archEvents.JDAIArchEventManager");
			// If the class is absent, forName throws rather than returning null, and the catch
			// below only traces it.
			if (jdaiArchEventManagerClass != null){
				addEventParams = new Object[]{jdaiEvent.getEventIdString(),
											"JDAIDEVICEEVENTS", null, jdaiEvent.getEventData(), sourceId }; 
				// addEvent is invoked as a static method, so the target is null.
				jdaiArchEventManagerClass.getMethod("addEvent",new Class[]{String.class, String.class, String.class, Object.class, String.class}).invoke(null, addEventParams);
			}
		}catch(Exception e){
			JDAITracer.trace(JDAIDeviceSupervisor.class, "Exception launching deviceEvent:"+e, null);
		}catch(Error err){
			JDAITracer.trace(JDAIDeviceSupervisor.class, "Error launching deviceEvent:"+err, null);
		}
		JDAITracer.traceOut(JDAIDeviceSupervisor.class, null);
	}
	
	/**
	 * Only exact single values match; a combined value such as 3 returns JDAI_DEV_TYPE_UNKNOWN.
	 */
	public static String getEventSourceID(int deviceType) {
		if (deviceType == 1)
			return "JDAI_DEV_TYPE_ALARM";
		if (deviceType == 2)
			return "JDAI_DEV_TYPE_CARD";
		if (deviceType == 4)
			return "JDAI_DEV_TYPE_CASH";
		if (deviceType == 8)
			return "JDAI_DEV_TYPE_CHECK";
		if (deviceType == 16)
			return "JDAI_DEV_TYPE_PRINTER";
		return "JDAI_DEV_TYPE_UNKNOWN";
	}
}
