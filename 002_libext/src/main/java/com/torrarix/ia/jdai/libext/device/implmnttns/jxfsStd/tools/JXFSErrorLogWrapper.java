package com.torrarix.ia.jdai.libext.device.implmnttns.jxfsStd.tools;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.StringUtils;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/** This class parses XFS ErrorCode values.
 * 
 * For CASHWARE devices it wraps the XFS ExtendedErrorCode value and extracts
 * a device specific error code from it, dropping the 8 leading binary digits.
 * 
 * The parsing is made based on a properties file read from the
 * "jxfs.ErrorLogsPath" property plus a name like: [DeviceName][Vendor].errorLogs
 * 
 * The parsing rules are:
 * case null: not error defined from properties for this ExtendedErrorCode
 * otherwise the value of the properties for ExtendedErrorCode as key in properties file
 * 
 *   - Provides a way (through setting "MapErrorLogs") to define whether device specific errorCodes
 *     substitute the manual JXFS ErrorCode mapping
 *   
 *   - Provides a way (through setting) to define extended errorCodes to be set as FAILURE errorcodes, when they
 *     are produced in a "Successful" event.
 */

public class JXFSErrorLogWrapper implements Cloneable{

private String Vendor;
private String DeviceName;
private String Source;
private String Origin;
private String Message;
private String HintText;
private String Str6;
private String Str7;
private Date Time;
private long ErrorCode;
private long ExtendedErrorCode;
/** ExtendedErrorCode without its 8 leading binary digits **/
private long DeviceSpecificErrorCode;
/** Indicates this error category intends to substitute current manual JXFS ErrorCode wrapping **/
private boolean MapErrorLogs;


private static Hashtable LoadedErrorLogsProperties = new Hashtable();
static String ErrorLogPath = IsbanProperties.getProperty("jxfs.ErrorLogsPath");
private String DeviceSpecificErrorLogCodeMapped;




public JXFSErrorLogWrapper(String Vendor, String DeviceName, String Source,
		String Origin, long ErrorCode, long ExtendedErrorCode, String Message,
		String HintText, String Str6, String Str7, Date Time) {
	super();
	
	// Every string field starts as "" so getters never return null; a null argument keeps the
	// empty default.
	this.Vendor = "";
	this.DeviceName = "";
	this.Source = "";
	this.Origin = "";
	this.Message = "";
	this.HintText = "";
	this.Str6 = "";
	this.Str7 = "";
	this.Time = null;
	this.ErrorCode = 0L;
	this.ExtendedErrorCode = 0L;
	this.DeviceSpecificErrorCode = 0L;
	this.MapErrorLogs = true;
	this.DeviceSpecificErrorLogCodeMapped = null;
	if (Vendor != null) this.Vendor = Vendor;
	if (DeviceName != null) this.DeviceName = DeviceName;
	if (Source != null) this.Source = Source;
	if (Origin != null) this.Origin = Origin;
	
	
	if (Message != null) this.Message = Message;
	if (HintText != null) this.HintText = HintText;
	if (Str6 != null) this.Str6 = Str6;
	if (Str7 != null) this.Str7 = Str7;
	if (Time != null) 
		this.Time = Time;
	else
		this.Time= Calendar.getInstance().getTime();
	
	this.ErrorCode = ErrorCode;
	
	this.ExtendedErrorCode = ExtendedErrorCode;
	// The device-specific code and its mapping are only derived for CASHWARE with a positive
	// extended code; otherwise they stay 0 and null.
	if ((this.Vendor.equals("CASHWARE"))&&(this.ExtendedErrorCode>0)){
		// Long.toBinaryString has no leading zeros, so dropping 8 characters removes the 8 highest
		// set-bit positions down from the top one; e.g. 0x0100002A becomes 0x2A. A value with 8 or
		// fewer significant bits gives 0.
		String extendedErrorCodeBits = Long.toBinaryString(this.ExtendedErrorCode);
		this.DeviceSpecificErrorCode = (extendedErrorCodeBits.length() > 8)
				? Long.parseLong(extendedErrorCodeBits.substring(8),2) : 0L;
		// As an error log, the code is transformed by the file's "parseErrorLog" rule.
		this.DeviceSpecificErrorLogCodeMapped = getErrorFromProperties(
				this.Vendor, this.DeviceName, this.DeviceSpecificErrorCode,true);
		try {
			/*
			 * Verify if the properties file intends to substitute manual mapping 
			 */
			this.MapErrorLogs = !("false".equals(
					getProperties(this.Vendor, this.DeviceName).getProperty("MapErrorLogs")));
		} catch (Exception e) {
			this.MapErrorLogs = true;
		}
	}
}

/**
 * @return the source
 */
public String getSource() {
	return Source;
}



/**
 * @return the origin
 */
public String getOrigin() {
	return Origin;
}



/**
 * @return the message
 */
public String getMessage() {
	return Message;
}



/**
 * @return the hintText
 */
public String getHintText() {
	return HintText;
}



/**
 * @return the str6
 */
public String getStr6() {
	return Str6;
}



/**
 * @return the str7
 */
public String getStr7() {
	return Str7;
}



/**
 * @return the time
 */
public Date getTime() {
	return Time;
}


public long getErrorCode() {
	return this.ErrorCode;
}


public long getExtendedErrorCode() {
	return this.ExtendedErrorCode;
}

/**
 * A mapped code is only reported when the properties file has not set MapErrorLogs to "false".
 */
public boolean hasDeviceSpecificErrorLogCodeMapped() {
	if ((DeviceSpecificErrorLogCodeMapped!=null)&&(MapErrorLogs))
		return true;
	else
		return false;
}

public long getDeviceSpecificErrorCode() {
	return this.DeviceSpecificErrorCode;
}

public String getDeviceSpecificErrorLogCodeMapped() {
	// Callers get "" rather than null when there is no usable mapping.
	if (hasDeviceSpecificErrorLogCodeMapped())
		return this.DeviceSpecificErrorLogCodeMapped;
	else
		return "";
}

public static boolean extendedErrorCodeIsAFailureError(String Vendor, String DeviceName, long ExtendedErrorCode){
	boolean result=false;
	// A null or empty vendor, or "NOT_DEFINED", never counts as a failure. The comparison uses the
	// transformed code against the listed entries, which are used exactly as written, with no
	// trimming.
	if ((Vendor!=null)&&(DeviceName!=null)&&(!Vendor.equals("NOT_DEFINED"))&&(Vendor.length()>0)){
		Properties errorLogsTable = getProperties(Vendor, DeviceName);
		if (errorLogsTable.containsKey("onSuccessfullExtendedErrorCodesAreFailures")){
			String[] failureErrorCodes = errorLogsTable.getProperty(
				"onSuccessfullExtendedErrorCodesAreFailures").split(",");
			long parsedExtendedErrorCode = parseExtendedErrorCode(ExtendedErrorCode, 
					(String)errorLogsTable.getProperty("parseExtendedErrorCode"),
					null);
			for(int i=0; i<failureErrorCodes.length; i++)
				if (failureErrorCodes[i].equals(parsedExtendedErrorCode+""))
					return true;
		}
	}
	return result;
}

/** 
 * Looks up the (optionally parsed) extendedErrorCode as a key in the
 * [DeviceName][Vendor].errorLogs properties file.
 * 
 * @return the mapped value, or null if not defined or empty
 */



public static String getErrorFromProperties(String vendor, 
		String deviceName, long extendedErrorCode) {
	return getErrorFromProperties(vendor, deviceName, extendedErrorCode, false);
}

public static String getErrorFromProperties(String vendor, 
		String deviceName, long extendedErrorCode, boolean isErrorLog) {
	return getErrorFromProperties(vendor, deviceName, extendedErrorCode, isErrorLog, null);
}	

public static String getErrorFromProperties(String vendor, 
		String deviceName, long extendedErrorCode, boolean isErrorLog, String fw_version) {
	String result = null;
	
	String tempResult = null;
	try{
		if ((!vendor.equals("NOT_DEFINED"))
				&&(vendor.length()>0)){
			Properties errorLogsTable = getProperties(vendor, deviceName);
			if (!isErrorLog){
				if (errorLogsTable.containsKey("parseExtendedErrorCode"))
					extendedErrorCode = parseExtendedErrorCode(extendedErrorCode, 
						errorLogsTable.getProperty("parseExtendedErrorCode"), fw_version);
			}else {
				if (errorLogsTable.containsKey("parseErrorLog"))
					extendedErrorCode = parseExtendedErrorCode(extendedErrorCode, 
						errorLogsTable.getProperty("parseErrorLog"), fw_version);
			}
					
					
			// Keys are the decimal text of the (possibly transformed) code. An empty mapped value
			// is treated as not defined and gives null.
			tempResult = errorLogsTable.getProperty(extendedErrorCode+"");
			if ((tempResult!=null)&&(tempResult.length()>0))
				result = tempResult;
		}
	}catch (Exception e){
	}
	return result;
}

public static String[] getErrorDetailsFromProperties(String vendor, 
		String deviceName, long extendedErrorCode) {
	String[] result = null;
	Properties errorLogsTable = getProperties(vendor, deviceName);
		if (errorLogsTable.containsKey("parseExtendedErrorCodeDetails"))
			result = parseExtendedErrorCodeDetails(extendedErrorCode, errorLogsTable);
	return result;
}

public static boolean showErrorCode(String vendor, 
		String deviceName, long extendedErrorCode) {
	boolean result= true;
		if ((!vendor.equals("NOT_DEFINED"))
				&&(vendor.length()>0)){
			Properties errorLogsTable = getProperties(vendor, deviceName);
				//An error code defined with an empty value is not shown
				String extendedError = String.valueOf(extendedErrorCode);
				// A code present in the file with an empty value means it should be hidden; a code
				// that is absent is still shown.
				if ((errorLogsTable.containsKey(extendedError))&&(StringUtils.isEmpty(((String)(errorLogsTable.get(extendedError)))))){
					result = false;
				}
		}
	return result;
}

/**
 * The cache key concatenates deviceName and vendor with no separator, and the same text names the
 * file under ErrorLogPath.
 */
private static Properties getProperties(String vendor, String deviceName){
	Properties errorLogsTable =  new Properties();
	
	try{
		String key = deviceName + vendor;
		if ((!vendor.equals("NOT_DEFINED"))
				&&(vendor.length()>0)){
			if (!LoadedErrorLogsProperties.containsKey(key)){
				
				// Each properties file is read once per deviceName+vendor key and then cached for
				// the life of the class. A file that failed to load is not cached, so its read is
				// retried on every call.
				errorLogsTable.load(new FileInputStream((ErrorLogPath+key+".errorLogs")));
				//In order to create less entries in properties files, keys formatted as "x_n"
				//are expanded into n consecutive keys starting at x with the same value
				if ("true".equalsIgnoreCase(errorLogsTable.getProperty("parseKeys")))
					errorLogsTable = parseEntries(errorLogsTable);

				LoadedErrorLogsProperties.put(key, errorLogsTable);
				
			}else{
				errorLogsTable = (Properties)LoadedErrorLogsProperties.get(key);
			}
		}
	}catch (Exception e){
		
		// Any load failure yields an empty table, so callers always get a non-null Properties
		// object and behave as if no mapping exists.
		errorLogsTable =  new Properties();
		
	}
	return errorLogsTable;
}

private static Properties parseEntries(Properties props) {
	JDAITracer.traceIn(JXFSErrorLogWrapper.class, new Object[]{props});
	
	Properties result = props;
	
	try{
		Enumeration keys = props.keys();
		String key = "";
		String value = "";
		while (keys.hasMoreElements()){
			key = (String)keys.nextElement();
			value = (String)props.getProperty(key);
			
			//If keys are formatted like 50_3, with value X
			//create 3 properties keys 50, 51 and 52, with the same
			//value X
			if (key.matches("\\d+[_]\\d+")){
				// Expansion adds keys while enumerating the same table; the original "x_n" key is
				// kept. With "50_3=X", keys 50, 51 and 52 get X.
				int errorCode  = Integer.parseInt(key.split("[_]")[0]);
				int repetitions = Integer.parseInt(key.split("[_]")[1]);
				for (int i=0; i<repetitions; i++)
					props.setProperty(errorCode+i+"",value);
			}
		}
	}catch (Exception e){
		JDAITracer.trace(JXFSErrorLogWrapper.class, "Exception parsing keys:"+e, null);
		result =props;
	}
	JDAITracer.traceOut(JXFSErrorLogWrapper.class, result);
	return result;
}




/* 
 * Tries to parse an XFS ExtendedErrorCode value following one of these rules:
 * 	- filterAnd,XXX
 * 	- filterOr,XXX
 * 	- add,XXX
 * 	- moveBitsRight,XXX
 *  - moveBitsLeft,XXX
 * 	XXX will be an integer value, in base 10 (dec) 
 * filterAnd,XXX performs a bitwise and filter operation with XXX
 * addOnErrorCodesAndFirmwareMatch,XXX,X/Y/Z,firmware version regex 
 *  Checks if ExtendedErrorCode is in the list (or the list is empty) and the FW version matches the regex, if
 *  true runs an add,XXX command
 */		
private static long parseExtendedErrorCode(long extendedErrorCode, 
		String parseType, String fw_version) {
	JDAITracer.traceIn(JXFSErrorLogWrapper.class, new Object[]{new Long(extendedErrorCode),
				parseType});
	long result = extendedErrorCode;
	try {
		if (parseType.matches("filterAnd,\\d+"))
			result = extendedErrorCode & Integer.parseInt(parseType.split(",")[1]);
		else 	if (parseType.matches("filterOr,\\d+"))
					result = extendedErrorCode | Integer.parseInt(parseType.split(",")[1]);
				else if (parseType.matches("add,\\d+"))
						result = extendedErrorCode + Integer.parseInt(parseType.split(",")[1]);
					else if (parseType.matches("moveBitsRight,\\d+")){
						// Division by 2^n equals a right shift only for non-negative codes;
						// negative codes round toward zero.
						result = extendedErrorCode / (long)Math.pow(2,Integer.parseInt(parseType.split(",")[1]));
						// A right shift that would reduce a non-zero code to 0 keeps the original
						// code instead, so a lookup key of 0 only ever comes from a 0 input.
						if ((extendedErrorCode!=0)&&(result==0))
							result = extendedErrorCode;
					}	else if (parseType.matches("moveBitsLeft,\\d+")){
							result = extendedErrorCode * (long)Math.pow(2,Integer.parseInt(parseType.split(",")[1]));
						} else if ( 
								(fw_version != null) && (fw_version.length() > 0)	&&
								(parseType.matches("addOnErrorCodesAndFirmwareMatch,\\d+,(\\d+(/\\d+)*)*,.+"))&&
								(parseType.split(",").length == 4)){
									
								String[] parseTypeValues = parseType.split(",");
								if (fw_version.matches(parseTypeValues[3])){
									//List of error codes to parse, empty if all are susceptible to parse
									String[] errorCodes = (parseTypeValues[2].length() > 0) ? parseTypeValues[2].split("/") : null;
									// With an empty code list every code qualifies; otherwise the
									// decimal text of the code must appear exactly among the
									// slash-separated entries.
									if (errorCodes == null || (Arrays.asList(errorCodes).contains(extendedErrorCode+""))){
										result = result + Integer.parseInt(parseTypeValues[1]);
									}
								}
							} else {
								  // An unknown or unmatched rule leaves the code unchanged.
								  JDAITracer.trace(JXFSErrorLogWrapper.class, "Wrong parseType " + parseType, null);
								}
	} catch (Exception e) {
		JDAITracer.trace(JXFSErrorLogWrapper.class, e.getMessage(), null);
	}
	JDAITracer.traceOut(JXFSErrorLogWrapper.class, new Long(result));
	return result;
}


/**
 * Parse an event Extended error code to interpret its last byte as a flag 
 * that indicates additional error information, represented by single
 * bits in a byte.
 */
private static String[] parseExtendedErrorCodeDetails(long extendedErrorCodeNotMapped, Properties errorLogsProperties) {
	JDAITracer.traceIn(JXFSErrorLogWrapper.class, new Object[]{new Long(extendedErrorCodeNotMapped)});
	String[] result = null;
	String details = null;
	long flagByte = 0L;
	
	try {
			String parseType = errorLogsProperties.getProperty("parseExtendedErrorCodeDetails");
			if (parseType.matches("lastByteIsAFlag(,JXFS\\d+)+")){
				// The upper bytes select the mapped error, and the low byte is read as a bit-flag
				// set only when that mapped value is listed in parseType.
				long extendedErrorCode = extendedErrorCodeNotMapped >> 8;
				String extendedErrorCodeMapped = errorLogsProperties.getProperty(String.valueOf(extendedErrorCode));
				//checking if properties mapped value represents one of the errors where the last byte is a flag of details
				if (		(parseType.indexOf(","+extendedErrorCodeMapped))>0){	
					flagByte =  extendedErrorCodeNotMapped & 255;
					if (flagByte>0){
						// Each later test overwrites the earlier one, so only the highest set bit
						// is reported; e.g. flag byte 0x05 yields "3", not "1" and "3".
						if ((flagByte & 1)>0) details = ",1";
						if ((flagByte & 2)>0) details = ",2";
						if ((flagByte & 4)>0) details = ",3";
						if ((flagByte & 8)>0) details = ",4";
						if ((flagByte & 16)>0) details = ",5";
						if ((flagByte & 32)>0) details = ",6";
						if ((flagByte & 64)>0) details = ",7";
						if ((flagByte & 128)>0) details = ",8";
					}else
						details = ", ";
				}
				if ((details!=null)&&(details.length()>1))
					result = new String[] {details.substring(1)};
		}else
			JDAITracer.trace(JXFSErrorLogWrapper.class, "Wrong parseType "+parseType, null);
	} catch (Exception e) {
		JDAITracer.trace(JXFSErrorLogWrapper.class, e.getMessage(), null);
	}
	JDAITracer.traceOut(JXFSErrorLogWrapper.class, result);
	return result;
}

public static void main(String []args){
	
	System.out.println((int)Math.pow(2,3));
	
	String parseType = "addOnErrorCodesAndFirmwareMatch,\\d+,(\\d+(/\\d+)*)*,.+";
	String extendedErrorCodeNotMapped="addOnErrorCodesAndFirmwareMatch,40,,fdfd";
	System.out.println(extendedErrorCodeNotMapped.split(",")[2].split("/").length);
}
}
