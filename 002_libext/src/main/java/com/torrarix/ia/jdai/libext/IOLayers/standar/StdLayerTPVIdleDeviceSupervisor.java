package com.torrarix.ia.jdai.libext.IOLayers.standar;

import com.torrarix.ia.jdai.libext.device.IJDAIDeviceEventListener;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceEvent;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.Events;
import com.torrarix.ia.tools.Tracer;

/**
 * StdLayerTPVIdleDeviceSupervisor is a device event listener that launches the chip card removed
 * event when the device notifies that the card has been removed
 * 
 */
class StdLayerTPVIdleDeviceSupervisor
	implements IJDAIDeviceEventListener
{
	/**
	 * Handles a JDAI device event, launching the chip card removed event when needed
	 */
	public void deviceEventOcurred(JDAIDeviceEvent event)
	{
		// Listener for device events that raises the chip card removed event.
		JDAITracer.traceIn(this, new Object[]{event});
		Events eventLauncher=null;
		int result =0;
		// Card removed event
		if(event.getEventId() == 12100)
		{
			try{
				eventLauncher = new Events();
				result = eventLauncher.sendEvent("CHIP", "CHIP_CARD", "REMOVED", new String[]{},new String[]{});
				// A zero result from sendEvent means the event was sent; any other value is logged
				// as an error.
				if(result == 0){
					JDAITracer.trace(this, "Chip card removed event launched successfully", null);
				}
				else{
					Tracer.writeError("JXFS_ERROR->Error launching chip removed event:"+result);
					JDAITracer.trace(this, "Error launching chip card:" + result, null);
				}
				
			}
			catch(Exception e){
				// Exceptions are only traced so that a failed launch never propagates back into
				// the device event dispatch.
				JDAITracer.trace(this, "Exception launching event:" + e, null);
			}
		}
		JDAITracer.traceOut(this, null);
	}
}
