package com.torrarix.ia.jdai.libext;

import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

/**
 * Se define la clase JDAIException, para generar códigos de error desde cada
 * dispositivo Java.
 */
public class JDAIException extends Exception
{

	// ----------- Atributos --------------
	Object Source = null;
	/**
	 * Sentinel for "no extended code". hasExtendedErrorCode compares against it, so a real
	 * extended code must never be -1.
	 */
	public static final int NO_EXTENDED_ERROR_CODE = -1;
	protected int ErrorCode = 0;
	/*
	 * Dos variables para los atributos extendidos de errorCode para un
	 * exception JDAI: - ExtendedErrorCode: codigo de error extendido
	 * - ErrorDetails: elementos de String con informacion adicional
	 */
	protected int ExtendedErrorCode = -1;
	String Message = "";
	protected String[] ErrorDetails = null;
	Object Data = null;

	/**
	 * Every constructor passes the message to super and also keeps it in Message. getMessage
	 * returns Message, which is null when the message-less constructors are used.
	 */
	public JDAIException(Object sourceObject, int errorCode, String message,
			Object data, int extendedErrorCode, String[] errorDetails,
			boolean enableTrace)
	{
		super(message);
		Source = sourceObject;
		initException(errorCode, message, data, extendedErrorCode, errorDetails,
				enableTrace);
	}

	public JDAIException(Object sourceObject, int errorCode, String message,
			Object data, int extendedErrorCode, String[] errorDetails)
	{
		super(message);
		Source = sourceObject;
		initException(errorCode, message, data, extendedErrorCode, errorDetails, true);
	}

	public JDAIException(Object sourceObject, int errorCode, String message,
			Object data, int extendedErrorCode)
	{
		super(message);
		Source = sourceObject;
		initException(errorCode, message, data, extendedErrorCode, null, true);
	}

	public JDAIException(Object sourceObject, int errorCode, String message,
			Object data, String[] errorDetails)
	{
		super(message);
		Source = sourceObject;
		initException(errorCode, message, data, NO_EXTENDED_ERROR_CODE,
				errorDetails, true);
	}

	public JDAIException(Object sourceObject, int errorCode, String message,
			Object data)
	{
		super(message);
		Source = sourceObject;
		initException(errorCode, message, data, NO_EXTENDED_ERROR_CODE, null,
				true);
	}

	public JDAIException(Object sourceObject, int errorCode, String message)
	{
		super(message);
		Source = sourceObject;
		initException(errorCode, message, null, NO_EXTENDED_ERROR_CODE, null,
				true);
	}

	/**
	 * Exception.getMessage would give "", but the overridden getMessage returns null here because
	 * initException receives a null message.
	 */
	public JDAIException(Object sourceObject, int errorCode)
	{
		super("");
		Source = sourceObject;
		initException(errorCode, null, null, NO_EXTENDED_ERROR_CODE, null, true);
	}

	public JDAIException(Object sourceObject)
	{
		super("");
		Source = sourceObject;
		initException(0, null, null, NO_EXTENDED_ERROR_CODE, null, true);
	}

	public void setErrorCode(int code)
	{
		ErrorCode = code;
	}

	public int getErrorCode()
	{
		return ErrorCode;
	}

	/**
	 * Tracing runs at the end of construction, after all fields are set. Only the first
	 * constructor can turn it off; all the others pass true.
	 */
	protected void initException(int errorCode, String message, Object data,
			int extendedErrorCode, String[] errorDetails, boolean enableTrace)
	{
		ErrorCode = errorCode;
		Message = message;
		Data = data;
		ExtendedErrorCode = extendedErrorCode;
		ErrorDetails = errorDetails;
		if (enableTrace)
		{
			JDAITracer.traceException(this);
		}
	}

	/**
	 * @return Obtenemos un codigo de error Desplazado,para que el codigo
	 *         obtenido sea el correcto.
	 */
	public int getErrorCodeWithOffset()
	{
		int offsetRes = ErrorCode;
		if (ErrorCode != IJDAIConst.JDAI_DEV_OK)
		{
			Class sourceClass = null;
			int errorOffset = 0;
			// se obtiene el error OffSet de Source
			if (Source != null)
			{
				// Source is optional. The stack-trace search below runs whenever no positive
				// offset comes from it.
				errorOffset = getClassErrorOffset(Source);
			}
			// Si no lo tiene se busca en el StackTrace.
			if (errorOffset <= 0)
			{
				int stLength = 0;
				try
				{
					// Walks the frames from innermost to outermost and stops at the first class
					// with a positive offset. Any exception here, such as a class that cannot be
					// loaded, ends the search silently.
					stLength = getStackTrace().length;
					for (int i = 0; i < stLength; i++)
					{
						sourceClass = Class
								.forName(getStackTrace()[i].getClassName());
						errorOffset = getClassErrorOffset(sourceClass);
						if (errorOffset > 0)
						{
							break;
						}
					}
				}
				catch (Exception ex)
				{
				}
				// Si no se encontro, se obtiene el offSet en el caso de un
				// Device
				if (errorOffset < 0)
				{
					// A JDAIDeviceTools with a device takes precedence. A JDAIDeviceTools whose
					// device is null then falls through to the JDAIBaseDevice check.
					if (Source instanceof JDAIDeviceTools
							&& ((JDAIDeviceTools) Source).getJDAIDevice() != null)
					{
						errorOffset = ((JDAIDeviceTools) Source)
								.getJDAIDevice().getDeviceErrorOffset();
					}
					else
					{
						if (Source instanceof JDAIBaseDevice)
						{
							errorOffset = ((JDAIBaseDevice) Source)
									.getDeviceErrorOffset();
						}
					}
				}
			}
			// The exact-class comparison excludes every subclass, not only unrelated types.
			if (this.getClass() == JDAIException.class)
			{
				offsetRes = offsetRes + (100 * 1000);
				if (errorOffset > 0)
				{
					offsetRes = offsetRes + errorOffset;
				}
			}
		}
		return offsetRes;
	}

	@Override
	public String getMessage()
	{
		return Message;
	}

	public Object getData()
	{
		return Data;
	}

	/**
	 * Se obtiene el codigo de error extendido de la excepcion.
	 */
	public int getExtendedErrorCode()
	{
		return ExtendedErrorCode;
	}

	/**
	 * Genera una traduccion desde el codigo de error extendido a un texto que
	 * da mas informacion sobre la causa del error.
	 * <p>
	 * La implementacion por defecto devuelve null. Las subclases pueden
	 * sobreescribir esta funcion de la siguiente manera: <br>
	 * if (ExtendedErrorCode == &lt;valor_del_error&gt;) return &lt;mensaje_correspondiente&gt;;
	 * <br>
	 * if ((ExtendedErrorCode &lt; &lt;valor&gt;) && (ExtendedErrorCode &gt; &lt;valor&gt;)) return
	 * &lt;mensaje_correspondiente&gt;; <br>
	 * if (hasExtendedErrorCode() == false) return getMessage(); return super.getExtendedErrorCodeMapped();
	 * 
	 * @return La traduccion del ExtendedErrorCode, o null en esta implementacion
	 */
	public String getExtendedErrorCodeMapped()
	{
		return null;
	}

	public Object getSource()
	{
		return Source;
	}

	public void setData(Object data)
	{
		Data = data;
	}

	public void setErrorDetails(String[] newErrorDetails)
	{
		ErrorDetails = newErrorDetails;
	}

	public String[] getErrorDetails()
	{
		return ErrorDetails;
	}

	/**
	 * Siempre devuelve -1; la clase obtenida del objeto no se utiliza.
	 */
	private int getClassErrorOffset(Object sourceObject)
	{
		// -1 is the "not found" value that callers test with <= 0 and < 0.
		int deviceErrorOffSet = -1;
		Class sObjClass = null;
		try
		{
			if (sourceObject instanceof Class)
			{
				sObjClass = (Class) sourceObject;
			}
			else
			{
				sObjClass = sourceObject.getClass();
			}
		}
		catch (Exception ex1)
		{
			deviceErrorOffSet = -1;
		}
		return deviceErrorOffSet;
	}

	/**
	 * Indica si el objeto tiene getExtendedErrorCode.
	 * 
	 * @return True si getExtendedErrorCode != NO_EXTENDED_ERROR_CODE; False en caso contrario
	 */
	public boolean hasExtendedErrorCode()
	{
		// Only the NO_EXTENDED_ERROR_CODE value counts as absent, so 0 and other negative codes
		// count as present.
		return (ExtendedErrorCode != NO_EXTENDED_ERROR_CODE) ? true : false;
	}

}
