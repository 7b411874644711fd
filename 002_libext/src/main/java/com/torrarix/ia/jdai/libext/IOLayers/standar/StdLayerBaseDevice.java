package com.torrarix.ia.jdai.libext.IOLayers.standar;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.implmnttns.jxfsStd.tools.JXFSErrorLogWrapper;
import com.torrarix.ia.jdai.libext.tools.JDAITools;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Base device class that contains common operations for all JDAI devices (startJDAIOperation,
 * Map exceptions,results,etc)
 * 
 * @see JDAIBaseDevice
 * 
 */
public class StdLayerBaseDevice {

	/**
	 * The specific JDAI device that has to be controlled
	 */
	protected JDAIBaseDevice JDAIDevice = null;

	
	
	/**
	 * Constructor for StdLayerBaseDevice
	 * 
	 * @param device
	 *            the device to be controlled
	 */
	public StdLayerBaseDevice(JDAIBaseDevice device) {
		JDAIDevice = device;
	}

	/**
	 * Execute an standard JDAI operation
	 * 
	 * @param inData
	 *            input parameters
	 * @return the data to be mapped
	 * @exception com.torrarix.ia.jdai.libext.JDAIException
	 *                if the operation fails
	 */
	public Object execute(Hashtable inData) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] { inData });
		Object result = null;
		// The operation name is required: a missing "operation" entry makes this throw
		// NullPointerException rather than a JDAIException.
		String operation = (String) inData.get("operation");

		if (operation.equalsIgnoreCase("getDeviceProperty")) // getDeviceProperty
		{
			JDAITools.checkParameters(JDAIDevice, "key", inData);
			String key = (String) inData.get("key");
			result = JDAIDevice.getDeviceProperty(key);
		} else if (operation.equalsIgnoreCase("getDeviceDescription")) // getDeviceDescription
		{
			result = JDAIDevice.getDeviceDescription();
		} else if (operation.equalsIgnoreCase("getDeviceSubType")) // getDeviceSubType
		{
			// Concatenating with "" turns the int sub type into a String, which mapResultData
			// expects; a non-String result there would fall back to "0".
			result = "" + JDAIDevice.getDeviceSubType();
		} else if (operation.equalsIgnoreCase("connect")) // connect
		{
			JDAIDevice.connect();
		} else if (operation.equalsIgnoreCase("disconnect")) // disconnect
		{
			JDAIDevice.disconnect();
		} else if (operation.equalsIgnoreCase("startJDAIOperation")) // startJDAIOperation
		{
			JDAIDevice.startJDAIOperation();
		} else if (operation.equalsIgnoreCase("endJDAIOperation")) // endJDAIOperation
		{
			JDAIDevice.endJDAIOperation();
		} else if (operation.equalsIgnoreCase("setDeviceProperty")) // setDeviceProperty
		{

			// Both keys are checked before reading them; the value is passed to the device as a
			// String even though setDeviceProperty accepts any Object.
			JDAITools.checkParameters(JDAIDevice, "key#value", inData);
			String key = (String) inData.get("key");
			String value = (String) inData.get("value");
			JDAIDevice.setDeviceProperty(key, value);
		} else {
			// Error code 4 is used for an unknown operation; traceOut is not reached on this path.
			throw new JDAIException(JDAIDevice, 4,
					"Parameter operation=" + operation + " is invalid", null);
		}
		JDAITracer.traceOut(this, result);
		return result;
	}

	/**
	 * Maps the result data to the output hashtable
	 * 
	 * @param inData
	 *            input parameters
	 * @param resultData
	 *            th result data
	 * @return the result data mapped in a Hashtable
	 */
	public Hashtable mapResultData(Hashtable inData, Object resultData) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] { inData, resultData });
		Hashtable result = new Hashtable();

		try {

			String operation = (String) inData.get("operation");
			if (operation.equalsIgnoreCase("getDeviceProperty")) // getDeviceProperty
			{
				// A null or non-String property value is reported as an empty string, never as the
				// text "null".
				String dataReaded = "";
				if (resultData != null && resultData instanceof String)
					dataReaded = (String) resultData;

				result.put("value", "" + dataReaded);
			} else if (operation.equalsIgnoreCase("getDeviceDescription")) // getDeviceDescription
			{
				// Map properties to hashtable
				if (resultData instanceof Properties) {
					// Any other result type leaves the table empty for this operation rather than
					// failing.
					result.putAll((Properties) resultData);
				}
			} else if (operation.equalsIgnoreCase("getDeviceSubType")) // getDeviceSubType
			{
				String deviceSubType = "0";
				if (resultData != null && resultData instanceof String)
					deviceSubType = (String) resultData;

				result.put("deviceSubType", deviceSubType);
			}
			// If the operation was an async operation put the
			// asyncOperationID in the result data
			if (isAsyncOperation(inData)) {
				if (resultData != null && resultData instanceof String)
					result.put("asyncOperationID", "" + resultData);
			}
		} catch (Exception e) {
			// Any failure while mapping, such as a missing operation name, yields an empty table
			// instead of a partial one.
			result = new Hashtable();
		}
		JDAITracer.traceOut(this, result);
		return result;
	}

	/**
	 * Maps the error code to the output hashtable. It also maps the extended error code
	 * 
	 * @param inData
	 *            input parameters
	 * @param excp
	 *            the exception caught
	 * @return the exception data mapped in a Hashtable
	 */
	public Hashtable mapErrorCode(Hashtable inData, JDAIException excp) {

		JDAITracer.traceIn(this, new Object[] { inData, excp });
		Hashtable result = new Hashtable();
		String extendedErrorCodeMapped = null;
		String[] errorDetails = null;
		int errorDetailsLength = 0;

		// A null exception means success and only CODE is set; the zero-code branch below also
		// sets VARS.
		if (excp == null) {
			result.put("CODE", "0");
		} else if (excp.getErrorCodeWithOffset() != 0) {

			extendedErrorCodeMapped = excp.getExtendedErrorCodeMapped();

			// A mapped extended code takes precedence over the JXFS prefix plus the offset error
			// code, e.g. offset code 10004 gives "JXFS10004".
			if (extendedErrorCodeMapped != null) {
				result.put("CODE", extendedErrorCodeMapped);
			} else {
				result.put("CODE", "JXFS" + excp.getErrorCodeWithOffset());
			}

			errorDetails = excp.getErrorDetails();

			if (errorDetails != null) {
				errorDetailsLength = errorDetails.length;
			}

			if (errorDetails != null && errorDetailsLength > 0) {
				result.put("VARS", "" + errorDetailsLength);

				// Details are numbered from 1, so three details give VARS=3 and VAR1 to VAR3; a
				// null element becomes the text "null".
				for (int i = 0; i < errorDetailsLength; i++) {
					result.put("VAR" + (i + 1), "" + errorDetails[i]);

				}
			} else {
				result.put("VARS", "0");
			}

			// The extended code is appended as an extra VAR only when no mapped code replaced CODE
			// and the error log wrapper allows it, e.g. two details plus code 57 give VARS=3 and
			// VAR3="(57)".
			if ((JDAIDevice != null) && (null == extendedErrorCodeMapped)) {
				int extendedErrorCode = excp.getExtendedErrorCode();
				// Se aÒade la variable con el errorCode extendido (Se llama al
				// mÈtodo showErrorCode para saber si
				// se puede aÒadir el cÛdigo)
				if ((extendedErrorCode > 0) &&
						(JXFSErrorLogWrapper.showErrorCode(JDAIDevice.CTE_DRIVER_VENDOR, JDAIDevice.getSpecificDeviceName(),
								extendedErrorCode))) {
					result.put("VARS", "" + (errorDetailsLength + 1));
					result.put("VAR" + (errorDetailsLength + 1), "(" + extendedErrorCode + ")");
				}
			}
			// Se parchea el errorCode extendido
			result.put("extendedErrorCode", "" + excp.getExtendedErrorCode());
		} else {
			result.put("CODE", "0");
			result.put("VARS", "0");
		}
		JDAITracer.traceOut(this, result);
		return result;
	}

	/**
	 * Maps the error code and result data to the output hashtable Have to be overwritten in the
	 * derived class to map output data
	 * 
	 * @param inData
	 *            input parameters
	 * @param outData
	 *            output parameters
	 * @param errorData
	 *            error parameters
	 */
	public void mapOutAndErrorData(Hashtable inData, Hashtable outData, Hashtable errorData) {
	}

	/**
	 * Returns the JDAI device used by the layer
	 * 
	 * @return the device used by the layer
	 */
	public JDAIBaseDevice getJDAIDevice() {
		return JDAIDevice;
	}

	/**
	 * Tells whether the input parameters request an asynchronous operation
	 * 
	 * @param inData
	 *            input parameters
	 * @return true if the asyncOperation parameter is "true"
	 */
	protected boolean isAsyncOperation(Hashtable inData) {
		boolean result = false;

		if ((inData != null) && ("true".equals(inData.get("asyncOperation"))))
			result = true;
		return result;

	}

	
}
