/*
 * Adapts a second tablet model to the J/DAI device-tools contract, using a dynamically loaded
 * tablet object for the actual connection. Setup through initialize records the device name and
 * creates the tablet. Each operation is bracketed by startOperation, which claims, connects and
 * records the calling method as owner, and endOperation, which releases and disconnects only for
 * that owner. The device name and tablet live in static fields shared across instances, while the
 * owner is per instance. Byte-level read and write are unsupported, and properties are neither
 * stored nor read.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.device.implmnttns.specific.tools.JDAIExceptionSpecificWrapper;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Class that models the real behaviour of a J/DAI device.
 */
public class JDAIDeviceTools_WACOMTabletW8 extends JDAIDeviceTools {

    static String Property_Key_LogEnabled = "logEnabled";
    static String Property_Key_LogFileName = "logFileName";
    /**
     * Shared by all instances through the static modifier; overwritten on every initialize and
     * used to name the file in getDeviceProperties.
     */
    static String SpecificDeviceName = "";
    /**
     * Method that opened the current operation, or null when none is open; a null or empty value
     * lets startOperation claim and connect.
     */
    String StartingMethod = null;
    /**
     * One tablet for every instance, null until initialize builds it, so startOperation depends on
     * an earlier initialize or initializeJDAIDevice.
     */
    static WacomTabletW8_DinamicLoad Tablet = null;
  
    /**
    * Constructor
     * @param jdaiDevice Device these tools belong to
    * @param specificName Specific name of the device
    * @exception JDAIException In case of any error.
    */
    public JDAIDeviceTools_WACOMTabletW8(JDAIBaseDevice jdaiDevice, String specificName) throws JDAIException {
        // The tablet is created here during construction.
        super(jdaiDevice);
        this.initialize(specificName);
        resolveSpecificTimeOuts();
        resolveSpecificValues();      
    }
  
    /**
    * Constructor
     * @param jdaiDevice Device these tools belong to
    */
    public JDAIDeviceTools_WACOMTabletW8(JDAIBaseDevice jdaiDevice) {
        // No initialization happens in this form, so the tablet stays null until
        // initializeJDAIDevice is called.
        super(jdaiDevice);
    }
    
    void initialize(String specificName) throws JDAIException {
        JDAITracer.traceIn(this, null);
        SpecificDeviceName = specificName;
        resolveSpecificTimeOuts();
        resolveSpecificValues();  

        JDAITracer.trace(this, "SpecificName "+ getSpecificDeviceName(), null);
        // Replaces any tablet built before, for all instances together.
        Tablet = new WacomTabletW8_DinamicLoad(getSpecificDeviceName());        
                
        JDAITracer.traceOut(this, null);
    }
    
    /**
     * Initialize a specific device.
     * 
     * @param specificName String Specific name of the device
     * @return always true
     * @throws JDAIException 
     */
    @Override
    public boolean initializeJDAIDevice(String specificName) throws JDAIException {
        JDAITracer.traceIn(this, null);
        SpecificDeviceName = specificName;
        
        // Completes with true or fails with a JDAIException; false is never returned.
        initialize(SpecificDeviceName);
        JDAITracer.traceOut(this, null);
        return true;
    }

    @Override
    public String getSpecificDeviceName() throws JDAIException {
        JDAITracer.traceIn(this, null);
        JDAITracer.trace(this, "SpecificName "+ SpecificDeviceName, null);
                    
        JDAITracer.traceOut(this, null);
        return SpecificDeviceName;        
    }
    
    @Override
    public String getCurrentMethodRunning() {
        // Yields an empty string whether or not an operation is open.
        return "";
    }
    
    /**
     * startOperation to connect to a specific device
     */
    @Override
    public void startOperation() throws JDAIException {
        JDAITracer.traceIn(this, null);
        
        String method = "";
        boolean isConnect = false;
                
        // Name of the calling method, taken from the stack trace
        try {
            throw new Exception();
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            // Frame 0 belongs to startOperation itself, so frame 1 names its caller; a call from
            // printForm would store "printForm" as owner.
            method = stackTrace[1].getMethodName();
        }

        // Re-entry from a method called by the owner only checks the connection: no claim or
        // connect is made, and that inner method's endOperation leaves the operation open because
        // its name differs.
        if (StartingMethod != null && StartingMethod.length() != 0) {
            JDAITracer.trace(this, "The operation " + method + " has not been started because it was previously started by " + StartingMethod, null);
            if ( Tablet.isConnected() == false ) {
                throw new JDAIExceptionSpecificWrapper(this, 1011, "Device no response", null);
            }
        }
        else {
            JDAITracer.trace(this, "Just before JDAI claim", null);
            if (claim()) {
                // The owner is set before connecting; a failed connect clears it and releases the
                // claim.
                StartingMethod = method;
                
                try {
                    // A connect that throws still runs the finally block, so the owner is cleared
                    // and the claim released before the exception leaves this method.
                    isConnect = Tablet.connect();
                } finally {
                    if (isConnect == false) {
                        StartingMethod = null;
                        release();
                    }
                }
                JDAITracer.trace(this, "isConnect" + isConnect, null);
                if (isConnect == true) {
                      JDAITracer.trace(this, "Operation started by " + StartingMethod, null);                
                }
                else {
                    throw new JDAIExceptionSpecificWrapper(this, 1011, "Device no response", null);
                }
            }
            else {
                // Claim refusal ends in error 13, leaving the tablet and the owner untouched.
                throw new JDAIException(this, 13, "Device " + getJDAIDevice().getSpecificDeviceName() + " is busy", null);
            }
        }   
        
        JDAITracer.traceOut(this, null);
    }
    
    @Override
    public void endOperation() throws JDAIException {
        String method = "";
        try {
            throw new Exception();
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            method = stackTrace[1].getMethodName();
            // Forwarding the caller's name means only the method that started the operation can
            // end it this way; a JDAIException raised here escapes the catch block.
            endOperation(method);
        }
    }
  
    @Override
    public void endOperation(String method) throws JDAIException {
        JDAITracer.traceIn(this,  new Object[]{method});
        // When nothing is open, the owner is null and the comparison fails, so the call returns
        // without releasing or disconnecting.
        boolean releaseResult = false;
        
        //Do the stop process only if the operation was started by the same method
        if ( method.equals( StartingMethod ) ) {
            // The claim is released first; the traced result does not stop the disconnect and
            // owner reset that follow.
            releaseResult = release();
            JDAITracer.trace(this, "Release JDAI result:"+releaseResult, null);
            //Disconnect
            JDAITracer.trace(this, "Disconnecting...", null);
            Tablet.disconnect();
            JDAITracer.trace(this, "Operation finished by " + StartingMethod, null);
            StartingMethod = null;
        }

        JDAITracer.traceOut(this, null);
    }

    @Override
    public String getDeviceProperty(String propertyName) throws JDAIException {
        // Always an empty string, and setDeviceProperty discards its arguments.
        return "";
    }
  
    @Override
    public void setDeviceProperty(String propertyName, Object value) throws JDAIException {
    }
  
    @Override
    public void write(byte[] devstring) throws JDAIException {
        // An unchecked exception, not a JDAIException, so it passes through handlers that catch
        // only JDAIException.
        throw new UnsupportedOperationException("Not supported yet.");
    }
  
    @Override
    public byte[] read(int timeout) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }  
    
    /**
     * Empty by design here; disconnecting is done by endOperation.
     */
    @Override
    public void closeCommunications() throws JDAIException {

    }

    /**
     * Gives back the static tablet shared by every instance, or null before initialize.
     */
    public WacomTabletW8_DinamicLoad getTabletInstance() {
        return this.Tablet;
    }

    /**
     * Opens "<device name>.properties" in a fixed repository directory and returns its entries. On
     * any exception it returns what was loaded so far, empty when the file cannot be opened, and
     * errors while closing are swallowed.
     */
    private static Properties getDeviceProperties() {
        Properties propNew = new Properties();
        FileInputStream fis = null;
        try {
            String propPath = "c:\\arqJXFS\\repository\\" + JDAIDeviceTools_WACOMTabletW8.SpecificDeviceName + ".properties";
            fis = new FileInputStream(propPath);
            propNew.load(fis);
            return propNew;
        } catch (Exception ex) {
            return propNew;
        } finally {
            try {
                fis.close();
            } catch (Exception ex) {
            }
        }
    }
}
