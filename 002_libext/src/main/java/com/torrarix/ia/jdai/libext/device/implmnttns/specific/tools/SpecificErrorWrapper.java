package com.torrarix.ia.jdai.libext.device.implmnttns.specific.tools;

import com.torrarix.ia.tools.IsbanProperties;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class takes an extended error code and obtains the error text defeined in the corresponding .errorLogs file
 *
 */

public class SpecificErrorWrapper implements Cloneable
{
    private String Vendor="";//e.g. NOT_DEFINED, CASHWARE
    private String DeviceName="";//The specific name of the technology which the DLL is made for.
    private long ExtendedErrorCode=0;//The long number got from the device
    private long DeviceSpecificErrorCode=0;//The same extended error code without the Vendor
    private static Hashtable LoadedErrorLogsProperties=new Hashtable();
    static String ErrorLogPath=IsbanProperties.getProperty("jxfs.ErrorLogsPath");
    private String DeviceSpecificErrorCodeMapped=null;//The mapped error got from the properties
    /**
     * Constructor to print the mapped Extended Error Code
     * @param Vendor Who is de manufacturer,
     * @param DeviceName The name of the devices technology
     * @param ExtendedErrorCode The long number which must be printed.
     */
    public SpecificErrorWrapper(String Vendor,String DeviceName,long ExtendedErrorCode)
    {
        if(Vendor!=null)this.Vendor=Vendor;
        if(DeviceName!=null)this.DeviceName=DeviceName;
        this.ExtendedErrorCode=ExtendedErrorCode;
        
        // Only CASHWARE codes above zero are split; other vendors keep DeviceSpecificErrorCode at
        // 0 and no mapped text.
        if(this.Vendor.equals("CASHWARE")&& this.ExtendedErrorCode>0)
        {
            // Drops the 8 highest set bits of the binary form; e.g. 0x0102 is "100000010",
            // substring(8) gives "0", so the device code is 0. With 8 or fewer significant bits
            // nothing is left and the device code is 0.
            String binaryExtended = Long.toBinaryString(this.ExtendedErrorCode);
            this.DeviceSpecificErrorCode = binaryExtended.length() > 8 ? Long.parseLong(binaryExtended.substring(8), 2) : 0;
            this.DeviceSpecificErrorCodeMapped=getErrorFromProperties(this.Vendor, this.DeviceName,this.DeviceSpecificErrorCode);
        }
    }
    public long getExtendedErrorCode()
    {
        return this.ExtendedErrorCode;
    }
    public boolean hasDeviceSpecificErrorCodeMapped()
    {
        if(this.DeviceSpecificErrorCodeMapped!=null) return true;
        return false;
    }
    
    public long getDeviceSpecificErrorCode()
    {
        return this.DeviceSpecificErrorCode;
    }
    
    public String getDeviceSpecificErrorCodeMapped()
    {
        if(hasDeviceSpecificErrorCodeMapped())return this.DeviceSpecificErrorCodeMapped;
        return "";
    }
    
    /** Returns the correspondent error (string)for the incoming code from the properties file
     * @param vendor Who is de manufacturer device(file name suffix, CASHWARE,NOT_DEFINED,etc,)
     * @param deviceName Name of the device technology (file name prefix)
     * @param errorCode  numbercode which must be mapped.
     * @return String value got fromthe table
     */
    public static String getErrorFromProperties(String vendor,String deviceName,long errorCode)
    {   String result=null;
        try{
            // The cache key and the file name are both deviceName followed by vendor, e.g.
            // "NOTESCASHWARE" reads ErrorLogPath + "NOTESCASHWARE.errorLogs".
            deviceName+=vendor; 
            String tempResult="";
            Properties errorLogsTable=new Properties(); 
            // NOT_DEFINED or an empty vendor skips the file entirely and yields null; a null
            // vendor throws here and is swallowed, also yielding null.
            if(!vendor.equals("NOT_DEFINED")&&vendor.length()>0){
                if(LoadedErrorLogsProperties.containsKey(deviceName))  
                    errorLogsTable=(Properties)LoadedErrorLogsProperties.get(deviceName);
                else{
                    // A file that cannot be opened throws before the put, so nothing is cached and
                    // the next call tries to read it again.
                    errorLogsTable.load(new FileInputStream(ErrorLogPath+deviceName+".errorLogs"));
                    // Each file is read at most once per key after a successful load and shared by
                    // all later lookups.
                    LoadedErrorLogsProperties.put(deviceName, errorLogsTable);
                }
                tempResult=errorLogsTable.getProperty(errorCode+"");
                // Empty values are treated like missing keys, so callers only ever get null or
                // non-empty text.
                if(tempResult!=null&&tempResult.length()>0) result=tempResult;
            }
        }catch(Exception ex){
        }
        return result;
    }
}
