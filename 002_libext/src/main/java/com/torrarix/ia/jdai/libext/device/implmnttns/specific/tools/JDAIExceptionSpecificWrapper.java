package com.torrarix.ia.jdai.libext.device.implmnttns.specific.tools;

import com.torrarix.ia.jdai.libext.JDAIException;

/**
 * Throw exceptions with data specific for the driver DLL.
 * The extended error code is taken from the properties file DEVICE_NAME+VENDOR+.errorLogs
 */
public class JDAIExceptionSpecificWrapper extends JDAIException {
    String Vendor = "";
    String DeviceName = "";

    /**
     * Standard constructor: source, error code and string with details
     * @param Source Usually the device that received the error or where the error was generated
     * @param Code Common JDAI error code defined in {@link JDAIException}
     * @param Message String with a fully descriptive error message
     * @param Data Optional extra data object associated with the error
     */
    public JDAIExceptionSpecificWrapper (Object Source, int Code,
            String Message, Object Data) {
        super (Source, Code, Message, Data);
    }

    /**
     * Special constructor that identify hardware errors, extended data is required
     * @param Source Usually the device that received the error or where the error was generated
     * @param Code Common JDAI error code defined in {@link JDAIException}
     * @param Message String with a fully descriptive error message
     * @param Data Optional extra data object associated with the error
     * @param ExtendedErrorCode Extended error code returned by the device, mapped through the errorLogs file
     */    
    public JDAIExceptionSpecificWrapper (Object Source, int Code,
            String Message, Object Data,
            long ExtendedErrorCode,String vendor,String deviceName) {
        // Data is not passed to the parent here, so this constructor does not keep the extra data
        // object.
        super (Source, Code, Message);
        this.Vendor=vendor;
        this.DeviceName=deviceName;
        // The code is narrowed to int, so bits above the low 32 are dropped; the lookup later
        // widens it back to long.
        this.ExtendedErrorCode = (int)ExtendedErrorCode;
    }
    
    /**
     * Returns the text mapped from the errorLogs file for the extended code, or null when the
     * vendor is empty or NOT_DEFINED, no entry exists, or the lookup throws.
     */
    public String getExtendedErrorCodeMapped(){
        long codeToMap=this.ExtendedErrorCode;
        String result=null;
        try{
            result=SpecificErrorWrapper.getErrorFromProperties(this.Vendor, this.DeviceName, codeToMap);
        }catch(Exception ex){}
        return result;
    }
}
