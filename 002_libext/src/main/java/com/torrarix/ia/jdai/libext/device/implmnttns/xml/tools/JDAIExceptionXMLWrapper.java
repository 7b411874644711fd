package com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.device.JDAITPVDevice;
import com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools.SerialSpecificErrorWrapper;

/**
 * Throw exceptions with data specific for the driver DLL.
 * The extended error code is mapped through {@link SerialSpecificErrorWrapper}.
 *
 */

public class JDAIExceptionXMLWrapper  extends JDAIException {
    /**
     * Fixed vendor used for every lookup, so the errorLogs file chosen depends only on DeviceName.
     */
    String Vendor = "ISBAN";
    String DeviceName = "";
    
    /**
     * Standard constructor: source, error code and string with details
     * @param Source Usually the device that received the error or where the error was generated
     * @param Code Common JDAI error code defined in {@link JDAIException}
     * @param Message String with a fully descriptive error message
     * @param Data Optional extra data object associated with the error
     */
    public JDAIExceptionXMLWrapper (Object Source, int Code,
            String Message, Object Data) {
        super (Source, Code, Message, Data);
    }
    
    /**
     * Special constructor that identify hardware errors, extended data is required
     * @param Source Usually the device that received the error or where the error was generated
     * @param Code Common JDAI error code defined in {@link JDAIException}
     * @param Message String with a fully descriptive error message
     * @param Data Optional extra data object associated with the error
     * @param ExtendedErrorCode Extended error code returned by the device
     */
    public JDAIExceptionXMLWrapper (JDAITPVDevice Source, int Code,
            String Message, Object Data,
            long ExtendedErrorCode) {
        // The parent receives the code narrowed to int; values beyond int range lose their high
        // bits.
        super (Source, Code, Message, Data, (int) ExtendedErrorCode);
        // A failure reading the device name must not prevent building the exception.
        try {
            this.DeviceName = Source.getSpecificDeviceName ();
        } catch (Exception ex) {
        }
    }
    
    /**
     * Special constructor that identify hardware errors, extended data is required
     * @param Source Usually the device that received the error or where the error was generated
     * @param Code Common JDAI error code defined in {@link JDAIException}
     * @param Message String with a fully descriptive error message
     * @param Data Optional extra data object associated with the error
     * @param ExtendedErrorCode Extended error code returned by the device
     */
    public JDAIExceptionXMLWrapper (JDAIDeviceTools Source, int Code,
            String Message, Object Data,
            long ExtendedErrorCode) {
        // Source must not be null; its device is taken before anything else and a null Source
        // throws here.
        super (Source.getJDAIDevice(), Code, Message, Data, (int) ExtendedErrorCode);
        // A failure reading the device name must not prevent building the exception.
        try {
            this.DeviceName = Source.getSpecificDeviceName ();
        } catch (Exception ex) {
        }
    }
        
    /** getExtendedErrorCodeMapped
     * @return the mapped error text, only if it is found in the config file, o null in any other case
     *
     */
    public String getExtendedErrorCodeMapped(){
        long codeToMap=this.ExtendedErrorCode;
        String result=null;
        try{
            // Any failure inside the serial lookup is swallowed and reported as null, the same as
            // a missing entry.
            result=SerialSpecificErrorWrapper.getErrorFromProperties(this.Vendor, this.DeviceName, codeToMap);
        }catch(Exception ex){
        }
        return result;
    }
    
    
    
}
