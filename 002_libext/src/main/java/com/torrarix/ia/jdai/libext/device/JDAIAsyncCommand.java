/*
 * Runs one device method, found by reflection, on its own thread and keeps what came of it. While
 * run() executes, the command sits in the device's shared async command list; when it finishes, it
 * records either the return value or the JDAIException the method threw. It then raises the
 * async-operation-completed device event, passing itself as the event data. Callers read the state
 * flags, times and getCommandErrorCode() once that event arrives.
 */
package com.torrarix.ia.jdai.libext.device;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.tools.Tracer;

import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * This class defines the methods to handle an asynchronous command
 *  
 */
public class JDAIAsyncCommand extends Thread
{
	Method theMethod;
	Object[] theParams;
	JDAIBaseDevice theDevice;
	Object result;
	JDAIException resultException;
	Calendar StartTime = null;
	Calendar EndTime = null;
	String CommandID = "";
	String CommandName = "";
	String DeviceName = "";
	int DeviceType = 0;

	boolean Started = false;
	boolean Completed = false;
	boolean CompletedSuccessfully = false;

	/**
	 * Name and type are copied from the device here, so the getters still answer after run()
	 * clears theDevice.
	 */
	JDAIAsyncCommand(JDAIBaseDevice device, Method method, Object[] params)
	{
		theDevice = device;
		theMethod = method;
		theParams = params;

		// The hash code of the command is used as its id
		CommandID = "" + hashCode();
		CommandName = theMethod.getName();
		DeviceName = theDevice.getSpecificDeviceName();
		DeviceType = theDevice.getDeviceType();
	}

	public String getCommandID()
	{
		return CommandID;
	}

	public String getCommandName()
	{
		return CommandName;
	}

	public String getSpecificDeviceName()
	{
		return DeviceName;
	}

	public Object getCommandResult()
	{
		return result;
	}

	public JDAIException getCommandExceptionResult()
	{
		return resultException;
	}

	/**
	 * Returns the type of the device that runs the command
	 */
	public int getDeviceType()
	{
		return DeviceType;
	}

	public void run()
	{
		//Set start time
		StartTime = Calendar.getInstance();
		//Set Started to true
		Started = true;
		// Add the command to the asynchronous command list
		theDevice.addAsyncCommand(this);
		try
		{
			result = theMethod.invoke(theDevice, theParams);
			CompletedSuccessfully = true;
		}
		catch (Exception e)
		{
			// Method.invoke wraps anything the target throws in an InvocationTargetException, so
			// the device's JDAIException is the cause. Reflection failures with no JDAIException
			// cause leave resultException null.
			Throwable cause = e.getCause();

			if (cause instanceof JDAIException)
			{
				resultException = (JDAIException) cause;
			}
			else
			{
				Tracer
					.writeError("JXFS-->Exception executinq async command :" + ((theMethod != null) ? theMethod.getName() : "null"));

			}
		}
		catch (Error e)
		{
			Tracer.writeError("JXFS-->Error executing async command :" + ((theMethod != null) ? theMethod.getName() : "null"));
		}
		finally
		{

			// Removal and the end fields are set before the event fires, so listeners see the
			// command as completed.
			theDevice.removeAsyncCommand(this);
			//Set end time
			EndTime = Calendar.getInstance();
			//Set Completed to true
			Completed = true;
			//Raise the JDAIDeviceEvent
			JDAIDeviceSupervisor.deviceEventOcurred(theDevice, JDAIBaseDevice.JDAI_EVENT_BASE_ASYNC_OPERATION_COMPLETED, this);
			theDevice = null;
			theMethod = null;
		}

	}

	public boolean isStarted()
	{
		return Started;
	}

	public boolean isCompleted()
	{
		return Completed;
	}

	/**
	 * Only true between the start of run() and its finally block; a thread not yet started gives
	 * false.
	 */
	public boolean isRunning()
	{
		if (Started && (Completed == false))
			return true;
		else
			return false;
	}

	public Calendar getStartTime()
	{
		return StartTime;
	}

	public Calendar getEndTime()
	{
		return EndTime;
	}

	public boolean completedSuccesfully()
	{
		return CompletedSuccessfully;
	}

	/**
	 * A command that failed without a JDAIException, or has not completed, gives "-1". A mapped
	 * extended code wins over the "JXFS" code only when it is not empty.
	 */
	public String getCommandErrorCode()
	{
		String result = "-1";
		String tempResult = "";
		if (CompletedSuccessfully == true)
			result = "0";
		else if (resultException != null)
		{
			tempResult = resultException.getExtendedErrorCodeMapped();

			if ((tempResult != null) && (tempResult.length() > 0))
				result = tempResult;
			else
				result = "JXFS" + resultException.getErrorCodeWithOffset();
		}
		return result;
	}

}
