package com.torrarix.ia.jdai.libext.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tools class to check parameters or others device stuff implementations.<br>
 */
public class JDAITools {

	/**
	 * Check the parameters of a device request.
	 *
	 * @param device : instance of device that call this function.
	 * @param paramsInfo : params to check
	 * @param inData : received parameters
	 * @throws JDAIException :thrown in case parameter(s) not present or wrong.
	 */
	public static void checkParameters(JDAIBaseDevice device, String paramsInfo, Hashtable inData) throws JDAIException {
		// call method with default values
		checkParameters(device, paramsInfo, inData, false);
	}
	
	/**
	 * Check the parameters of a device request.<br>
	 * Example parameters:<br>
	 * 	paramInfo= PRM_A=NOTEMPTY#PRM_B=INTEGER#PRM_C ==> is fulfil<br>
	 * @param device :JDAIBaseDevice instance (can be null in case only static functions are called).
	 * @param paramsInfo :parameters syntax (paramInfo= PRM_A=NOTEMPTY#PRM_B=INTEGER)
	 * @param inData :Hashtable (TCL form) with the input parameters.
	 * @param trim : true if spaces must be removed from values before checking, false otherwise
	 * @throws JDAIException :throw in case parameter(s) not OK.
	 */
	public static void checkParameters(JDAIBaseDevice device, String paramsInfo, Hashtable inData, boolean trim) throws JDAIException {
		// Nothing is checked when paramsInfo is null or empty or inData is null.
		JDAITracer.traceIn(JDAITools.class, new Object[]{inData});	
		if (paramsInfo!=null && paramsInfo.length()>0 && inData!=null){
			//separador
			String sep = "#";
			String[] paramsInfoSplitted = paramsInfo.split(sep);
			//info of one param
			String paramInfo = "";
			String param = "";
			//validation expression (syntex)
			String info = "";
			//real param value?
			String paramValue = "";
			String subInfo = "";
			int tempInt = 0;
			boolean checkOk = true;
			Class jdaiDeviceThrowingClass=null;
			
			//set default exception throwing
			if (device!=null){
				// Exceptions are raised on behalf of the device's class, or on behalf of
				// JDAIBaseDevice when no device is given.
				jdaiDeviceThrowingClass=device.getClass();
			}else{
				jdaiDeviceThrowingClass=JDAIBaseDevice.class;
			}
			
			//trim values if necessary
			if (trim){
				// Trimming writes back into the caller's inData and removes every space, including
				// inner ones. Values that are not Strings make the cast fail and are left as they
				// are.
				Enumeration keys = inData.keys();
				
				String key=null;
				while (keys.hasMoreElements()){
					try {
						key = (String) keys.nextElement();
						inData.put(key, ((String)inData.get(key)).replaceAll(" ", ""));
					}catch(Exception e) { 
						//allow fail (maybe no string to trim)
					}
				}
			}
			
			
			//check each param element
			for(int i=0;i<paramsInfoSplitted.length;i++){
				paramInfo =paramsInfoSplitted[i];
				// A rule written without "=" only requires the key to be present. A rule starting
				// with "=" is also treated this way, because the index is then 0.
				if (paramInfo.indexOf("=")>0){
					//param = info
					param = paramInfo.substring(0,paramInfo.indexOf("="));
					//value format param
					info = paramInfo.substring(paramInfo.indexOf("=")+1);
				}else{
					param = paramInfo;
					info = "";
				}
				//first check is that param is present on inData (else send exception)
				if (!inData.containsKey(param)){
					// Code 9 means a missing parameter; the check stops at the first missing one.
					throw new JDAIException(jdaiDeviceThrowingClass, 9, "Missing parameter "+param, null, new String[]{param});
				}
				//if param format is not empty, check it also
				if (info!=null && info!=""){
					//get param in bearing
					paramValue = (String) inData.get(param);
					//check syntex
					if (info.startsWith("INTEGER")){
						try{
							// If paramValue is null, parseInt throws and the check fails.
							Integer.parseInt(paramValue);
						}catch(Exception e){
							checkOk=false;
						}
					}else if (info.startsWith("NOTEMPTY")){
						try{
							checkOk = paramValue.length()>0;
						}catch(Exception e){
							checkOk=false;
						}
					}else if (info.startsWith("HIGHER(")){
						//obtain low value
						subInfo = info.substring(info.indexOf('(')+1,info.indexOf(')'));
						// Unlike the value parse below, a non-numeric bound throws
						// NumberFormatException out of this method.
						tempInt = Integer.parseInt(subInfo);
						try{
							//value must not be lower than low value
							if (tempInt > Integer.parseInt(paramValue)){
								checkOk=false;
							}	
						} catch (Exception e) {
							checkOk=false;
						}
					}else if (info.startsWith("IGNORECASE(")){
						subInfo = info.substring(info.indexOf('(')+1,info.indexOf(')'));
						//differences?
						if (!subInfo.equalsIgnoreCase(paramValue)){
							checkOk=false;
						}
					}else if (info.startsWith("IN(")){
						// This is a substring test, not a list lookup: with IN(ABC,DEF), "BC,"
						// also matches.
						subInfo = info.substring(info.indexOf('(')+1,info.indexOf(')'));
						//differences?
						if (subInfo.indexOf(paramValue)<0){
							checkOk=false;
						}
					}else if (info.startsWith("INIGNORECASE(")){
						subInfo = info.substring(info.indexOf('(')+1,info.indexOf(')'));
						subInfo = subInfo.toUpperCase();
						//differences?
						if (subInfo.indexOf(paramValue.toUpperCase())<0){
							checkOk=false;
						}
					}else if (info.startsWith("INIGNORECASETRIM(")){
						// Only the value is trimmed here; the list is upper-cased but not trimmed.
						subInfo = info.substring(info.indexOf('(')+1,info.indexOf(')'));
						subInfo = subInfo.toUpperCase();
						//differences?
						if (subInfo.indexOf(paramValue.toUpperCase().trim())<0){
							checkOk=false;
						}
					}else{
						//just compare both strings
						if (!paramValue.equals(info)){
							checkOk = false;
						}
					}
					// checkOk is never reset, but the first failure throws at once, so later
					// parameters are never checked with a stale false.
					if (!checkOk){
						// Code 10 means a parameter is present but has the wrong format.
						throw new JDAIException(jdaiDeviceThrowingClass, 10, "Wrong parameter "+param+"="+paramValue, null, new String[]{param});
					}
				}
			}
		}			
		JDAITracer.traceOut(JDAITools.class, null);
	}
	
	public static Hashtable fillHashtable(String fieldsString) {
		Hashtable result = new Hashtable();
		fillHashtable(result , fieldsString);
		return result;
	}
	
	public static void fillHashtable(Hashtable result , String fieldsString) {
		fillHashtable(result , fieldsString, "");
	}

	public static void fillHashtable(Hashtable result , String fieldsString, String defaultValue) {
		// Syntax: name, name=value, name#suffix(n) and a/b/c(n)=value, separated by commas. A
		// field such as "a=b=c" splits into three parts, so it gets defaultValue.
		String[] fields = fieldsString.split("[,]");
		String[] splittedField = null;
		int indexStartParentsis=0;
		int indexEqual = 0;
		int indexSlash = 0;
		int indexPad = 0;
		int number=0;
		
		String fieldName = "";
		String fieldValue = "";
		String[] slashedFields = null;
		
		//jdai:field1=value,field2=value,field=1(5),field/field1/field2=value
		for(int i=0; i<fields.length;i++){
			if (fields[i].length()>0){
				indexEqual = fields[i].indexOf("=");
				if (indexEqual<0){
					//name only, default value
					fieldName = fields[i];
					fieldValue = defaultValue;
				}
				else{
					//param value?
					splittedField = fields[i].split("=");
					fieldName = splittedField[0];
					if (splittedField.length==2){
						fieldValue = splittedField[1];
					}
					else{
						fieldValue = defaultValue;
					}
				}
				// This index is taken from fieldName only, so a "(" in the value part is ignored.
				indexStartParentsis = fieldName.indexOf("(");
				if (indexStartParentsis>0){
					// repetitive?
					indexSlash = fieldName.indexOf("/");
					// The count is the text between "(" and the last character. For example,
					// "DATA(3)" creates DATA1, DATA2 and DATA3.
					number = Integer.parseInt(fieldName.substring(indexStartParentsis+1, fieldName.length()-1));
					if (indexSlash<0){
						indexPad = fieldName.indexOf("#");
						// repetition = times
						for (int j=0;j<number;j++){
							if (indexPad<0){
								result.put(fieldName.substring(0, indexStartParentsis) + (j+1), fieldValue);
							}
							else{
								// "#" marks where the counter goes: "A#B(2)" creates A1B and A2B.
								result.put(fieldName.substring(0, indexPad) + (j+1) + fieldName.substring(indexPad+1,  indexStartParentsis), fieldValue);
							}
						}
					}else{
						//string array  (repeated and same values/names)
						slashedFields = fieldName.substring(0, indexStartParentsis).split(("/"));
						// Every name separated by "/" gets its own repeated keys, all with the
						// same value. For example, "X/Y(2)" creates X1, X2, Y1 and Y2.
						for (int j=0;j<slashedFields.length;j++){
							indexPad = slashedFields[j].indexOf("#");
							// repetition = times
							for(int k=0;k<number;k++){
								if (indexPad<0){
									result.put(slashedFields[j] + (k+1), fieldValue);
								}
								else{
									result.put(slashedFields[j].substring(0, indexPad) + (k+1) + slashedFields[j].substring(indexPad+1), fieldValue);
								}
							}
						}
					}			
				}else{
					result.put(fieldName, fieldValue);
				}
			}
		}
	}
}
