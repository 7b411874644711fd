/*
 * Gives a JDAIBaseDevice the JDAIDeviceTools toolkit interface for XML devices by handing the
 * device to the parent constructor. The initialization, property and operation-bracketing methods
 * throw the unchecked UnsupportedOperationException rather than JDAIException. The byte-level
 * write and closeCommunications calls return without acting, and read and getCurrentMethodRunning
 * return null.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.xml;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;

/**
 * The toolkit used for the JDAI_XML devices.
 */
public class JDAIDeviceTools_XML extends JDAIDeviceTools
{
    /**
     * Keeps its empty default, since the constructor never assigns it.
     */
    String SpecificDeviceName = "";
    
    /** Standard toolkit constructor, which takes a reference to the device to be maintained
     * @param device A super class implementor of {@link JDAIBaseDevice}
     * @param DeviceName The specific device name (not used)
     */
    public JDAIDeviceTools_XML ( JDAIBaseDevice device, String DeviceName )
    {
        // The DeviceName argument is ignored; only the device reference reaches the parent.
        super(device);
        
    }
    public boolean initializeJDAIDevice ( String SpecificName ) throws JDAIException
    {
        // Unchecked, so callers that catch only JDAIException will not intercept it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getSpecificDeviceName () throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getDeviceProperty ( String PropName ) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setDeviceProperty ( String PropName, Object PropObjectValue ) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
   
    //ifaceDevice operations
    //
    public void startOperation () throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void endOperation () throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
   
    public void endOperation ( String XMLResponseString ) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getCurrentMethodRunning()
    {
        return null;
    }

    public synchronized void write ( byte Data[] ) throws JDAIException
    {
    }

    public synchronized byte[] read ( int Timeout ) throws JDAIException
    {
        // Stays null whatever the timeout, so callers must treat a null response as no data.
        byte Response[]=null;
        
        return ( Response );
    }
    
    public void closeCommunications() throws JDAIException 
    {
    }
}
