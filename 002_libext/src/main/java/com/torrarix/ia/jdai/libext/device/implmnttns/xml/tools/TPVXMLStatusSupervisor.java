/*
 * Runs a background thread that waits for events from a TPV device, one request at a time, and
 * forwards them to JDAIDeviceSupervisor. superviseStatus starts the thread on first use, records
 * the event and window to wait for and bumps a request counter. run polls every 100 ms and, while
 * supervision is on, makes the blocking waitForEventOnThread call. Event IDs 2, 1 and 16 are
 * reported as 12100, 12101 and 12102, and a JDAIException as 12200 with its error code.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceSupervisor;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVEventData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.JDAITPVDevice_XML;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

/**
 * Thread that waits for TPV events and reports them
 * to the device supervisor.
 */
public class TPVXMLStatusSupervisor extends Thread
{
	JDAITPVDevice_XML TPVDevice      = null;
	boolean       SuperviseStatus  = false;
	/**
	 * Counts supervision requests; run keeps the value it started with, so a request made during a
	 * wait is not cancelled when that wait ends.
	 */
	int           SuperviseRequest = 0;
	JDAITPVEventData EventToWait      ; 
   	JDAITPVWindowData Window;
    
    public synchronized void superviseStatus(JDAITPVDevice_XML tpvDeviceToSupervise, JDAITPVEventData eventToWait, JDAITPVWindowData window)
    {
		JDAITracer.traceIn(this, null);
    	if (!isAlive())
		{
			start();
		}
		
		if (tpvDeviceToSupervise == null || eventToWait == null )
		{
		
			JDAITracer.trace(this,  "TPVDevice:" + tpvDeviceToSupervise + " eventToWait:" + eventToWait, null);
		}
		else
		{
			// A request for a different event first cancels the wait in progress and asks the
			// device to stop waiting, so the loop picks up the new event next.
			if (EventToWait != null && eventToWait.getEvetID() != EventToWait.getEvetID())
			{
				JDAITracer.trace(this,  "Event to wait " + eventToWait.getEvetID() + " different from current event id " + EventToWait.getEvetID(), null);
				stopSupervising();
			}
			EventToWait    = eventToWait;
	    	Window         = window;
			SuperviseStatus = true;
			SuperviseRequest++;
			// Only the first non-null device is kept; later calls with another device still
			// supervise the first.
			if (TPVDevice == null && tpvDeviceToSupervise != null)
			{
				TPVDevice  = tpvDeviceToSupervise;
			}
			else
			{
				JDAITracer.trace(this,  "Already supervising with instance " + TPVDevice.hashCode(), null);
			}
			
		}
		
		JDAITracer.traceOut(this, null);
    }
	
	public void stopSupervising()
	{
		JDAITracer.traceIn(this, null);
		
		SuperviseStatus = false;
		if (TPVDevice != null)
		{
			TPVDevice.stopWaitForEventOnThread();
		}

		JDAITracer.traceOut(this, null);
	}
	
	@Override
	public void run()
	{
		JDAITracer.traceIn(this, null);
		
		JDAITPVEventData event = null;
		int request = 0;
		
		while (true)
		{
			try 
			{
				if (TPVDevice != null && SuperviseStatus)
				{				
					request = currentRequest();
					JDAITracer.trace(this,  "Start supervising event:" + EventToWait.getEvetID(),null);
					event = TPVDevice.waitForEventOnThread(EventToWait, Window);
					if (event != null)
					{
						if (event.getEvetID() == 2)
						{
							JDAIDeviceSupervisor.deviceEventOcurred(TPVDevice, 12100, null);
						}
						else if (event.getEvetID() == 1)
						{
							JDAIDeviceSupervisor.deviceEventOcurred(TPVDevice, 12101, event.getEventData());
						}
						else if (event.getEvetID() == 16)
						{
							JDAIDeviceSupervisor.deviceEventOcurred(TPVDevice, 12102, event.getEventData());
						}
						
					}
        		    JDAITracer.trace(this, "Finishing supervising", null);// $NON-NLS-1$
					endSupervising(request);
				}
			}
			catch (JDAIException e)
			{
				String extendedErrorCodeMapped = e.getExtendedErrorCodeMapped(); 
				String errorCode = "";
				
				if(extendedErrorCodeMapped != null && extendedErrorCodeMapped.length()> 0)
				{
					errorCode = extendedErrorCodeMapped; 
				} 
				else 
				{
					errorCode = "JXFS" + e.getErrorCode(); // $NON-NLS-1$
				}
				JDAIDeviceSupervisor.deviceEventOcurred(TPVDevice, 12200, errorCode);
			}
			catch (Exception e)
			{
				JDAITracer.trace(this,  "Exception on supervising:" + e,null); // $NON-NLS-1$
			}
			finally
			{
				endSupervising(request);
			}
			
			try
			{
			    sleep(100);
			} 
			catch (Exception e1) 
			{
			}
		}
	}
	
	private synchronized int currentRequest()
	{
		return SuperviseRequest;
	}
	
	/**
	 * For example, a wait started for request 3 may return after a new call has raised the counter
	 * to 4; the flag then stays set and the loop starts waiting for request 4.
	 */
	private synchronized void endSupervising(int request)
	{
		if (request == SuperviseRequest)
		{
			SuperviseStatus = false;
		}
	}
	
	public static void main(String[] args)
	{
	}
}
