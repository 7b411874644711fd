package com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;

/**
 * This class simplifies throwing of JDAIExceptions from JDAIDeviceToolsSerial, 
 * that will map ExtendedErrorCoed to more high level messages
 * 
 *
 */
@SuppressWarnings("serial")
public class JDAIExceptionSerialWrapper extends JDAIException {
    /**
     * Vendor used for getting profperties mapping, standard constant
     */
    String Vendor = "ISBAN"; //$NON-NLS-1$
    /**
     * Device name used for getting profperties mapping
     */
    String DeviceName = ""; //$NON-NLS-1$

    
    /**
     * @param source
     *            The JDAIDeviceToolsSerial instance causing the exception.
     * @param errorCode
     *            The exception type.
     * @param message
     *            Generic exception message
     * @param context
     *            Legacy context exception
     * @param extendedErrorCode
     *            Extended error code
     * @param logException
     *            Flag to log or not
     */
    public JDAIExceptionSerialWrapper(JDAIDeviceTools source, int errorCode, 
            String message, Object context, long extendedErrorCode, boolean logException) {
        // The extended code is narrowed to int here, so a long outside the int range wraps before
        // it reaches the base exception.
        super(source.getJDAIDevice(), errorCode, message, context, (int)extendedErrorCode, null, logException);
        
        // DeviceName is filled only after the base constructor runs; if the lookup throws, it
        // stays empty and mapping uses the vendor alone.
        try {
            DeviceName=source.getSpecificDeviceName();
        } catch (Exception e) {
        }
    }


    /**
     * @param source
     *            The JDAIDeviceToolsSerial instance causing the exception.
     * @param errorCode
     *            The exception type.
     * @param message
     *            Generic exception message
     * @param context
     *            Legacy context exception
     * @param extendedErrorCode
     *            Extended error code
     */
    public JDAIExceptionSerialWrapper(JDAIDeviceTools source, int errorCode, 
            String message, Object context, long extendedErrorCode) {
        super(source.getJDAIDevice(), errorCode, message, context, (int)extendedErrorCode);
        
        try {
            DeviceName=source.getSpecificDeviceName();
        } catch (Exception e) {
        }
    }


    /**
     * @param source
     *            The instance causing the exception.
     * @param errorCode
     *            The exception type.
     * @param message
     *            Generic exception message
     * @param context
     *            Legacy context exception
     */
    public JDAIExceptionSerialWrapper(Object source, int errorCode, String message, Object context) {
        // This constructor never sets DeviceName, so the mapped message is looked up with an empty
        // device name.
        super(source, errorCode, message, context);
    }
    
    /**
     * This method maps the extendedErrorCode property using the vendor and device name properties.
     *
     * @return String reflecting the mapping of the extended error code or null if no mapping. 
     */
    @Override
    public String getExtendedErrorCodeMapped() {
        // ExtendedErrorCode holds the int-narrowed value given to the base constructor.
        long codeToMap=ExtendedErrorCode;
        
        String result;
        result=null;
        
        // Any failure while looking up the mapping is swallowed, so callers get null rather than
        // an exception.
        try {       
            result=SerialSpecificErrorWrapper.getErrorFromProperties(Vendor, DeviceName, codeToMap);
        } catch (Exception e) {
            //Do nothing
        }
               
        return result;
    }
}
