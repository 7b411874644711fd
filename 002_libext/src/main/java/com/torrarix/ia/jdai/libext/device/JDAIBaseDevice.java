package com.torrarix.ia.jdai.libext.device;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.Tracer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Basic JDAI device class.
 * 
 * All JDAI devices should extend this class up
 * 
 */
public abstract class JDAIBaseDevice
{

	// Definisión de los Timeout para las operaciones bÃ¡sicas para todos los dispositivos JDAI
	// Timeout para la operaciÃ³n connect
	public int TIMEOUT_OPEN = 20000;

	// Timeout para la operaciÃ³n disconnect
	public int TIMEOUT_CLOSE = 10000;

	// Timeout para la operaciÃ³n startJDAIOperation
	public int TIMEOUT_CLAIM = 5000;

	// Timeout para la operaciÃ³n endJDAIOperation
	public int TIMEOUT_RELEASE = 1000;

	// Timeout para la operaciÃ³n general cancel
	public int TIMEOUT_CANCEL = 30000;

	/**
	 * Event ids that JDAIDeviceEvent resolves to names by reflection; only public int fields whose
	 * names start with JDAI_EVENT are matched.
	 */
	public static final int JDAI_EVENT_BASE_OPEN = 0x384;

	public static final int JDAI_EVENT_BASE_CLOSE = 0x385;

	public static final int JDAI_EVENT_BASE_CLAIM = 2;

	public static final int JDAI_EVENT_BASE_RELEASE = 1;

	public static final int JDAI_EVENT_BASE_CANCEL = 0x3fd;

	public static final int JDAI_EVENT_BASE_WORKING = 5;

	public static final int JDAI_EVENT_BASE_HARDWAREERROR = 0x401;

	public static final int JDAI_EVENT_BASE_ASYNC_OPERATION_COMPLETED = 100001;

	public String CTE_DRIVER_VENDOR = "CASHWARE";

	/**
	 * If true, on a startJDAIOperation method call, the device has to connect to the hardware
	 * (connect), so, on a endJDAIOperation method call, the device has to close the comunication
	 * (disconnect) with the hardware. If false, the disconnection has to be an asynchronous
	 * (disconnect), so, on a endJDAIOperation method call, the device has not to close the
	 * comunication (disconnect) with the hardware.
	 */
	public String CTE_CLOSE_COMUNICATION_ON_END_OPERATION = "true";

	/**
	 * If true, the device has to retry the last operation when an error ocurrs. If false no retries
	 * are made
	 */
	public String CTE_AUTOMATIC_RETRY_ON_ERROR = "false";

	/**
	 * It contains the number of retries to make on an error and the time to wait between retries.
	 * It's expressed as {Number of retries};{milliseconds between retries}
	 */
	public String CTE_AUTOMATIC_RETRY_PARAMS = "1;2000";

	/**
	 * List of errors codes that will make the retry system activated.
	 */
	public String CTE_AUTOMATIC_RETRY_ERROR_CODES = "";

	/**
	 * List of errors codes that will make the retry system activated for all operations. This
	 * property supersedes the CTE_AUTOMATIC_RETRY_OPERATIONS property to, but the errorCodes are
	 * not specific for the defined operations
	 */
	public String CTE_AUTOMATIC_RETRY_ERROR_CODES_FOR_ALL_OPERATIONS = "";

	/**
	 * It contains the operation list that will allow the retries.
	 */
	public String CTE_AUTOMATIC_RETRY_OPERATIONS = "";

	// Serial driver
	public String CTE_SERIAL_DRIVER = "JavaComm";

	// Get FW Version
	public String CTE_RESOLVE_FW_VERSION = "false";

	/**
	 * Default offset added to device error codes and returned by getDeviceErrorOffset.
	 */
	public static final int JDAI_DEV_ERROR_BASE_OFFSET = 10000;

	/**
	 * The specific device name
	 */
	protected String SpecificDeviceName = "";

	/**
	 * The FW Version of the device
	 */
	protected String FW_Version = "";

	
	/**
	 * Cadenas para identificacion del dispositivo
	 */
	public static final String JDAI_DEV_DESCRIPTION_MANUFACTURER = "manufacturer";

	public static final String JDAI_DEV_DESCRIPTION_MODEL = "model";

	public static final String JDAI_DEV_DESCRIPTION_SERIAL_NUMBER = "serialNumber";

	// Versión del firmware
	public static final String JDAI_DEV_DESCRIPTION_FW_VERSION = "FWVersion";

	/**
	 * Commands that are being executed asynchronously
	 */

	private static Hashtable AsyncCommands = new Hashtable();

	/**
	 * Executes the specified operation asynchronously
	 * 
	 * @param command
	 *            the async command to execute
	 * @param params
	 *            the parameters
	 * @return the id of the command
	 * @throws JDAIException
	 *             if the operation fails
	 */
	public String executeAsyncCommand(String command, Object[] params) throws com.torrarix.ia.jdai.libext.JDAIException
	{
		JDAITracer.traceIn(this, new Object[]
				{ command, ((params == null) ? "null" : ("" + params.length)) });
		String result = "";
		Class[] paramsClass = null;
		Method theCommand = null;
		JDAIAsyncCommand tempAsyncCommad = null;
		JDAIAsyncCommand asyncCommand = null;
		Enumeration asynCommandIDs;
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

		// Parameter classes come from the runtime objects (an Integer stands for an int), so a null
		// cannot be typed and is rejected, and a method declared with supertype parameters will
		// not be found by getMethod.
		if (params != null)
		{

			paramsClass = new Class[params.length];
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] != null)
				{
					paramsClass[i] = (params[i] instanceof Integer) ? int.class : params[i].getClass();
				}
				else
				{
					Tracer.writeError("JXFS-->Invalid parameter number " + (i) + " on async command " + command + " . It can't be null");
					throw new JDAIException(this, 4, "Invalid parameter number " + (i) + " on async command " + command
							+ " . It can't be null");
				}
			}
		}

		try
		{
			// getMethod only finds public methods, including inherited ones; a null params array
			// looks up a method with no arguments.
			theCommand = this.getClass().getMethod(command, paramsClass);
		}
		catch (Exception e)
		{
			Tracer.writeError("JXFS-->Invalid async command " + command + " or parameters");
			throw new JDAIException(this, 4, "Invalid async command " + command + " or parameters");
		}

		// Trace the commands that are still running
		if (AsyncCommands.size() > 0)
		{
			asynCommandIDs = AsyncCommands.keys();
			while (asynCommandIDs.hasMoreElements())
			{
				try
				{
					tempAsyncCommad = (JDAIAsyncCommand) AsyncCommands.get(asynCommandIDs.nextElement());
					JDAITracer.trace(this, "Still running command " + tempAsyncCommad.getCommandName() + " with id " + tempAsyncCommad.getCommandID()
							+ " started at " + dateFormat.format(tempAsyncCommad.getStartTime().getTime()), null);
				}
				catch (Exception e)
				{
				}
			}// end while
		}

		asyncCommand = new JDAIAsyncCommand(this, theCommand, params);
		// The command registers itself in run(), so the count traced below may not include it yet.
		asyncCommand.start();
		result = asyncCommand.getCommandID();
		JDAITracer.traceOut(this, "commandID:" + result + " number of AsynchCommands:" + AsyncCommands.size());
		return result;
	}

	/**
	 * Connects to the hardware
	 * 
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract void connect() throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Disconnects from the hardware
	 * 
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract void disconnect() throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Usually used to initialize the device properties included in the parameters
	 * 
	 * @param deviceInitParams
	 *            string with the parameters used to initialize the device
	 * @return true if the JDAI device could be initialized successfully
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract boolean initializeJDAIDevice(String deviceInitParams)
			throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Gets a device property
	 * 
	 * @param key
	 *            the key of the property
	 * @return the value of the property
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract String getDeviceProperty(String key) throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Sets a device property
	 * 
	 * @param key
	 *            the key of the property
	 * @param value
	 *            the value of the property
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract void setDeviceProperty(String key, Object value) throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Returns the specific device name
	 * 
	 * @return specific device name
	 */
	public String getSpecificDeviceName()
	{
		return SpecificDeviceName;
	}

	/**
	 * Get the device ready for the next operation
	 * 
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract void startJDAIOperation()
			throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Leave the device after the last operation
	 * 
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public abstract void endJDAIOperation() throws com.torrarix.ia.jdai.libext.JDAIException;

	/**
	 * Get the device type
	 */
	public int getDeviceType()
	{
		return 0;
	}

	/**
	 * Get the device sub type
	 */
	public int getDeviceSubType()
	{
		return 0;
	}

	/**
	 * Get the error offset
	 */
	public int getDeviceErrorOffset()
	{
		return JDAI_DEV_ERROR_BASE_OFFSET;
	}

	/**
	 * Returns the FW Version of the device
	 * 
	 * @return the fw version
	 */
	public String getFWVersion()
	{
		return FW_Version;
	}

	/**
	 * Set the FW Version of the device
	 * 
	 * @param fw_version
	 *            the fw version
	 */
	public void setFWVersion(String fw_version)
	{
		// Null is stored as an empty string so getFWVersion never returns null.
		FW_Version = (fw_version != null) ? fw_version : "";
	}

	/**
	 * Get the name of a given constant
	 * 
	 * @param constantValue
	 *            the value of the constant
	 */
	public String getIntConstantName(int constantValue)
	{
		String result;

		// If the constant is not found, the value is returned as a string
		result = "" + constantValue;

		try
		{
			Field[] fields = this.getClass().getFields();
			for (int i = 0; i < fields.length; i++)
			{
				// Only public int fields are searched; the first match wins, so when two constants
				// share a value the order returned by getFields decides the name.
				if (fields[i].getType().getName().equals("int"))
				{
					if (fields[i].getInt(this) == constantValue)
					{
						// The constant is found, so the name is returned
						result = fields[i].getName();
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Get device description
	 * 
	 * @return the device description
	 * @throws JDAIException
	 *             if the operation fails
	 */
	public Properties getDeviceDescription() throws JDAIException
	{
		// Default description with empty values for every key, so callers always see the four
		// keys.
		Properties result = new Properties();
		result.put(JDAI_DEV_DESCRIPTION_MANUFACTURER, "");
		result.put(JDAI_DEV_DESCRIPTION_MODEL, "");
		result.put(JDAI_DEV_DESCRIPTION_SERIAL_NUMBER, "");
		result.put(JDAI_DEV_DESCRIPTION_FW_VERSION, "");
		return result;
	}

	/**
	 * Add the async command to the async command list
	 * 
	 * @param asynCommand
	 */
	protected void addAsyncCommand(JDAIAsyncCommand asynCommand)
	{
		AsyncCommands.put(asynCommand.getCommandID(), asynCommand);
	}

	/**
	 * Remove the async command from the async command list
	 * 
	 * @param asynCommand
	 */
	protected void removeAsyncCommand(JDAIAsyncCommand asynCommand)
	{
		AsyncCommands.remove(asynCommand.getCommandID());
	}
}
