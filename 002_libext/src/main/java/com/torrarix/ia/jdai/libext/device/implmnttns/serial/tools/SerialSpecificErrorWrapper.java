package com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools;

import com.torrarix.ia.tools.IsbanProperties;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Wrapper especifico con errores devueltos por el Device...
 */
public class SerialSpecificErrorWrapper implements Cloneable{
	private String Vendor = "";
	private String DeviceName = "";
	private long ExtendedErrorCode = 0;
	private long DeviceSpecificErrorCode = 0 ;
	private static Hashtable LoadedErrorLogsProperties = new Hashtable();
	//Recogemos el miembro estatico...  
	static String ErrorLogPath = IsbanProperties.getProperty("jxfs.ErrorLogsPath");
	private String DeviceSpecificErrorCodeMapped = null;
	
	public SerialSpecificErrorWrapper(String vendor, String deviceName, long extendedErrorCode){
		if(vendor != null)
			Vendor = vendor;
		if(deviceName != null)
			DeviceName = deviceName;
		ExtendedErrorCode = extendedErrorCode;
		//Si es CASHWARE entonces calculamos el Device Specific error (Device error)
		if(Vendor.equals("CASHWARE") && ExtendedErrorCode > 0){
			//Descartamos los 8 primeros dígitos del extended en binario
			String binaryExtended = Long.toBinaryString(ExtendedErrorCode);
			DeviceSpecificErrorCode = binaryExtended.length() > 8 ? Long.parseLong(binaryExtended.substring(8),2) : 0;
			//Recogemos el error de Properties.
			DeviceSpecificErrorCodeMapped = getErrorFromProperties(Vendor, DeviceName, DeviceSpecificErrorCode);		
		} 
	}
	
	public long getExtendedErrorCode() {
		return ExtendedErrorCode;
	}	
	
	/**
	 * @return El flag que indica si tenemos el código de mapeado...
	 */
	public boolean hasDeviceSpecificErrorCodeMapped(){
		if(DeviceSpecificErrorCodeMapped != null)
			return true;
		return false;
	}
	
	public long getDeviceSpecificErrorCode(){
		return DeviceSpecificErrorCode;
	}
		
	public String getDeviceSpecificErrorCodeMapped(){
		if(this.hasDeviceSpecificErrorCodeMapped())
			return DeviceSpecificErrorCodeMapped;
		return "";
	}
	
	/**
	 * Obtenemos el error del properties
	 */
	public static String getErrorFromProperties(String vendor, String deviceName, long extendedErrorCode){//Recogemos el error de Properties...
		String result = null;
		try{
			//Obtenemos el nombre del fichero a abrir y del error mapeado del properties
			//si lo encontramos continuamos...
			String key =deviceName + vendor; 
			String tempResult= "";
			Properties errorLogsTable = new Properties();
			//Sólo si está definido
			if(!vendor.equals("NOT_DEFINED") && vendor.length() > 0){
				// Loaded tables are cached in a static map for the whole process, so later edits
				// to the file are not seen. A failed load caches nothing and is retried on the
				// next call.
				if(LoadedErrorLogsProperties.containsKey(key))
					errorLogsTable  = (Properties)LoadedErrorLogsProperties.get(key);
				else{
					errorLogsTable.load(new FileInputStream(ErrorLogPath + key +".errorLogs"));
					LoadedErrorLogsProperties.put(key,errorLogsTable);
				}
				//Obtenemos el error del properties...
				tempResult = errorLogsTable.getProperty(extendedErrorCode + "");
				if(tempResult != null && tempResult.length() > 0 )
					result = tempResult;
			}
		}catch(Exception e){};
		return result;		
	}
}
