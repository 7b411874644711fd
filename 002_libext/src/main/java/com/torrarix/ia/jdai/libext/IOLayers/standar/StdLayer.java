package com.torrarix.ia.jdai.libext.IOLayers.standar;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.tools.JDAITools;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Tracer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * StdLayer is the implementation layer of the JDAI specification.<br>
 * It manages a set of devices that are accessed by the user application using
 * standarized JDAI device names.<br>
 * While the user application only uses those device names, this layer uses the
 * specific devices, set as a configuration parameter in the pertinent
 * configuration file.<br>
 * Execution of operations is done with the same name used for the
 * implementation layer class, implemented in a jdai_ + operation name method,
 * and parameters are managed by an input and two output Hash tables (works
 * automatically as reference parameters).<br>
 * This method introduces a more specific interchange standar, as it is made
 * between diferent layers belonging to JDAI (not the application and JDAI).
 */
public class StdLayer  {

	/**
	 * Set of standar JDAI devices managed by this layer. Those names are the ones used by the user application.
	 <p>
	 * If the device names change from configuration file to another configuration file they will be reloaded at each execution of an operation to executeOperation.
	 * <p>
	 * Rather than name the devices with an odd name and to use the form: "JDAIDeviceName=SpecificDeviceName", to avoid that property names call as devices, static devices that are always called the same inside the class are used. The specific names are taken directly from the other properties entries of the configuration, for instance if we specify JDAIDeviceName as cashDevice the specific name of the device will be taken from the jxfs.cashDeviceName property, in the same way as the device name is managed.
	 * <p>
	 */
	String[] StdLayerDeviceNames = {"cashDevice","printerDevice","magneticDevice","alarmDevice", "checkDevice", "tpvDevice"};
		
	/** Specific devices managed by the layer are saved in a Hash table by means of a pair JDAIDeviceName - SpecificDevice implementor class. */
	Hashtable JDAIDevices = new Hashtable();
	
	/** This hashtable stores the specific name of every JDAIDevice managed by the layer. The call can have several device names to the same type of specific device (for example, to manage in differenciated ways to tables of different technologies). In the case then a device is specified to be managed by 2 diferent specific devices this hashtable is used to detect them.	 */
	static Hashtable JDAISpecificDeviceNames =  new Hashtable();
	
	/** Boolean tells you if the com. java API is installed*/
	static boolean JavaCommInstalled = true;

	// Initialize traceable objects
	static {
		JDAITracer.addTracer(new StdTracer());
		Hashtable traceableObjects = getTraceableObjectParams();
		if (traceableObjects!=null) {
			Enumeration traceableObjectsKeys = traceableObjects.keys();
			String key = "";
			while (traceableObjectsKeys.hasMoreElements()) {
				key = (String)traceableObjectsKeys.nextElement();
				// Each traced object named in jxfs.tracedObjectsParams is registered along with
				// its parameter list.
				JDAITracer.addTraceObjectParams(key,(String[])traceableObjects.get(key));
			}
		}
		try {
			// The only purpose of loading this class is to detect the Java comm API. Its absence
			// makes the device checks below raise error 8 unless they are disabled per device.
			Class.forName("javax.comm.SerialPort");
		} catch (Exception e) {
			JavaCommInstalled = false;
		}
	}

	/** Constructor by default. Initializes the objects particular to the device. It only makes sure about having a pointer to the particular end devices because you have to load from configuration properties the specific device and class names.
	 */
	public StdLayer() {

		JDAITracer.traceIn(this,null);
		
		// Each instance has its own device table, so a new instance always loads every device. A
		// failing device is simply left out.
		if (JDAIDevices.size()==0) { // Ensures there is a pointer to the standard layer classes for every JDAIDevice
			initJDAIDevices();
		}
		JDAITracer.traceOut(this,null);
	}


	// ================
	// Execution layer
	// ================

	/**
	* Method that is called to execute an operation.
	* <p>
	* The operation execution process taking into account the chain: User application > JDAI > STD layer > implementation layer consist of the
	* following steps:
	* <ol>
	* <li>Retrieval of mandatory parameters device, operation and search out specific device called (if it is an initial call).
	* <li>Gets the standard JDAI device of the layer from the device name in the call and executes the operation to the same name
	* <li>Mapping of the result data to the ones defined in JDAI specification by means of the mapResultData method of the standard JDAI device.
	* <li>Capture of possible exceptions in the operation execution and mapping of the associated error data to the JDAI specification errors, using the mapErrorCode method. Exceptions that are not JDAIException are remapped as error 31.
	* <li>If "reloadProperties" key present in IN with value "true" call to JDAIDeviceTools.reloadSpecificValues and initJDAIDevices to reload the device values and new properties.
	* <li>If the execution fails and automatic retry is enabled for the device, the operation is retried.
	* </ol>
	* @param In Hash table with pairs name of Object/value used to indicate function to execute to the underlying implementor class along with the needed parameters for executing its operations.
	* @param Out Hash table with pairs name of Object/value used to return the values returned by the underlying implementor class.
	* @param ErrorOut Hash table for the error data returned by the underlying class. It must contain the element "CODE", where 0 indicates right execution and not zero indicates an error.
	*/
    
	public void jdai_executeOperation (Hashtable In, Hashtable Out, Hashtable ErrorOut) {

		JDAITracer.traceIn(this,new Object[]{In,Out,ErrorOut});
		
		JDAIException err=null;			// Object containing the exception thrown by the layer and from which we obtain out
		Object OutData=null;
		StdLayerBaseDevice baseStdLayerDevice = null;
		String jdaiDeviceName="";
		String operationName = "";
		String specificDeviceName = "";
		boolean specificDeviceChanged=false;

		try {

			//Obtain the mandatory parameters for handling the UnAttended devices
			jdaiDeviceName = (String)In.get("device"); //Obtain the JDAI device name (device) from the IN data
			operationName = (String)In.get("operation"); //Obtain the operation from the IN data

			// The device name is checked for null only after this block, so the specific-name
			// bookkeeping runs only when a name is present. A missing name still falls through to
			// error 5 below.
			if (jdaiDeviceName!=null) {

				// 1. Search the specific device called
				specificDeviceName = getSpecificDeviceName(jdaiDeviceName); //Obtain the name of the specific JDAI device managed by the STD Layer
				if (specificDeviceName==null) { // No specific name configured for the device
					specificDeviceName="";
				}
				// Names are keyed in upper case, so "cashDevice" and "CASHDEVICE" share one entry
				// in both tables. A name missing from the specific-name table while a device for
				// it is already loaded means the properties changed since that device was built,
				// so the change is flagged here.
				if (!JDAISpecificDeviceNames.containsKey((jdaiDeviceName).toUpperCase())) { // If something has been done with sensible properties from one call to another specific device can have changed (in the case that jdaiDeviceName has not been called before too)
					JDAISpecificDeviceNames.put((jdaiDeviceName).toUpperCase(), specificDeviceName);  
    		 		if (JDAIDevices.containsKey(jdaiDeviceName.toUpperCase())) {
						JDAITracer.trace(this,"Device "+jdaiDeviceName+"="+specificDeviceName+" is not in the specific table, but is initialized, then we understand that it has been changed",null);
    		 			specificDeviceChanged=true;
    		 		}    		 		
    		 	}
				if (!specificDeviceChanged) {
					// We see if it has changed while executing operations
					specificDeviceChanged = !specificDeviceName.equals(JDAISpecificDeviceNames.get(jdaiDeviceName.toUpperCase())); //If there is no value saved will also be detected
				}
				// The table is static and shared by every StdLayer instance, so whichever instance
				// runs next compares against the name stored here.
				JDAISpecificDeviceNames.put((jdaiDeviceName).toUpperCase(), specificDeviceName); //Save the new value into the table
			}

			if (jdaiDeviceName==null) { //If the JDAI device is not among the parameters returns an error
				throw new JDAIException(this,5, "Not found parameter device" );
			}

			if (operationName==null) { //If the operation is not among the parameters returns an error
				throw new JDAIException(this,4, "Not found parameter operation" );
			}

			// A reload, whether requested or caused by a changed name, clears the whole device
			// table and rebuilds every standard device. It does not touch just the one device
			// named in the call.
			if ("true".equals(In.get("reloadProperties")) || specificDeviceChanged ) { // Reload the properties	and all the device instances in jdai	
				
				// reload the properties
				JDAIDeviceTools.reloadSpecificValues();
				
				initJDAIDevices();
			}
			
			// 0. Ensure the JDAIDevice exists.
			if (!JDAIDevices.containsKey(jdaiDeviceName.toUpperCase()) || specificDeviceChanged) {
				JDAIDevices.put(jdaiDeviceName.toUpperCase(), resolveImplementation(jdaiDeviceName,null)); //Build the device if it is not in the table or its specific device has changed
			}

			// Obtain the StdLayerBaseDevice known class
			baseStdLayerDevice = (StdLayerBaseDevice) JDAIDevices.get(jdaiDeviceName.toUpperCase());
			
			// 2. Execute the operation in the device
			OutData=baseStdLayerDevice.execute(In);	

			//If there is no exception the error is null
			err=null;
		}
		catch (JDAIException e) {
			err=e; //We save the exceptions thrown in a JDAIException	
			OutData=e.getData(); //Get the returned data in the exception
		}
        catch (Exception ex) {
        	// Non-JDAI exceptions carry no result data, so nothing is passed to the result
        	// mapping. The error is reported as code 31.
        	OutData=null;
            err=new JDAIException(this,31,ex.getMessage()); //If the exception is not controlled remaps it as a fatal error
		}
// Map the result data and the error data
if (baseStdLayerDevice!=null) {
  if (Out!=null) {
    // A result the device cannot map (sign files not written) is the error of an operation that had none
    try { Out.putAll(baseStdLayerDevice.mapResultData(In,OutData)); } catch (JDAIException e) { if (err==null) err=e; }
  }
  if (ErrorOut!=null) {
    ErrorOut.putAll(baseStdLayerDevice.mapErrorCode(In,err)); 
  }
	
  //Automatic Retry: the error of the device is replaced by the first retry that solves it
	
	if (ErrorOut!=null && (!"0".equals(ErrorOut.get("CODE")))&&
		("true".equals(baseStdLayerDevice.JDAIDevice.CTE_AUTOMATIC_RETRY_ON_ERROR))){	
		automaticRetry(baseStdLayerDevice,In,Out,ErrorOut);	
   }
} else if (ErrorOut!=null) {
	ErrorOut.putAll((new StdLayerBaseDevice(null)).mapErrorCode(In,err));
}
JDAITracer.traceOut(this,new Object[]{In,Out,ErrorOut});
}




    public void jdai_setSpecificDeviceProperty(Hashtable In, Hashtable Out,Hashtable ErrorOut) {

		JDAITracer.traceIn(this,new Object[]{In,Out,ErrorOut});		

		
		JDAIException err = null;			// Object containing the exception thrown by the layer and from which we obtain out

		try {
			JDAITools.checkParameters(null,"device",In);
            // The Java comm check is skipped only when jxfs.checkJavaCommAPI.<device> is "false".
            // An absent property still enforces the check and raises error 8.
            if (JavaCommInstalled==false && !"false".equals(IsbanProperties.getProperty("jxfs.checkJavaCommAPI."+ (String)In.get("device")))) {
				throw new JDAIException(StdLayer.class,8,"Java com API not installed");
			}
            
            // This copy lets the operation be forced without changing the caller's In table.
            Hashtable inCpy = new Hashtable();
            inCpy.putAll(In);
            inCpy.put("operation","setDeviceProperty");
            
            
            // The "device" value here is a specific device name, not a standard one. Each standard
            // name is tried in turn to find a layer that accepts it.
            StdLayerBaseDevice baseStdLayerDevice = getDeviceLayerBySpecificName((String)inCpy.get("device"));
            baseStdLayerDevice.execute(inCpy);
            
		}
        catch (JDAIException e) {
			err=e; //We save the exceptions thrown in a JDAIException	
    	}
        
    	// ErrorOut is always filled, and a null err is mapped as success. Out is not written by
    	// this operation.
    	if (ErrorOut!=null ) {
   			ErrorOut.putAll((new StdLayerBaseDevice(null)).mapErrorCode(In,err));
		}
		JDAITracer.traceOut(this,new Object[]{In,Out,ErrorOut});
    }
    
    
    public void jdai_getSpecificDeviceProperty(Hashtable In, Hashtable Out,Hashtable ErrorOut) {
    	 
		JDAITracer.traceIn(this,new Object[]{In,Out,ErrorOut});		
		
		JDAIException err = null;			// Object containing the exception thrown by the layer and from which we obtain out
        Object OutData = null;
		try {
			JDAITools.checkParameters(null,"device",In);

            Hashtable inCpy = new Hashtable();
            inCpy.putAll(In);
            inCpy.put("operation","getDeviceProperty");

            StdLayerBaseDevice baseStdLayerDevice = getDeviceLayerBySpecificName((String)inCpy.get("device"));
            OutData = baseStdLayerDevice.execute(inCpy);
            
			// Result data is mapped only when execute returned something, so Out is left untouched
			// on failure.
			if (Out!=null && OutData!=null) {
				Out.putAll(baseStdLayerDevice.mapResultData(inCpy,OutData));
			}
		}
        catch (JDAIException e) {
			err=e; //We save the exceptions thrown in a JDAIException	
		}
    
		if (ErrorOut!=null ) {
   			ErrorOut.putAll((new StdLayerBaseDevice(null)).mapErrorCode(In,err));
		}
		
		JDAITracer.traceOut(this,new Object[]{In,Out,ErrorOut});
    }
    

	/** Returns true if the errorCode has to retry 
	 * 
	 * @param stdLayerDevice Standard layer device that is executing the operation.
	 * @param errorCode Error code to retry
	 * @param operation Operation to be executed again
	 */
    boolean isRetryError(StdLayerBaseDevice stdLayerDevice,String errorCode,String operation) {
	
		JDAITracer.traceIn(this,new Object[]{errorCode,operation});

		boolean result=false;
		Vector errorCodesRetryForAllOperationsList=null;
		Vector operationRetryList=null;
		Vector errorCodesRetryList=null;
		try {
			// A null or missing constant ends up in the catch and becomes an empty list, meaning
			// no retry from that list. Entries are split on ';', so "12;15" gives the codes "12"
			// and "15".
			errorCodesRetryForAllOperationsList = new Vector(Arrays.asList(stdLayerDevice.JDAIDevice.CTE_AUTOMATIC_RETRY_ERROR_CODES_FOR_ALL_OPERATIONS.split(";")));
		}catch (Exception e) {
				errorCodesRetryForAllOperationsList=new Vector();
		}	
		try {
			operationRetryList = new Vector(Arrays.asList(stdLayerDevice.JDAIDevice.CTE_AUTOMATIC_RETRY_OPERATIONS.split(";")));
		}catch (Exception e) {
				operationRetryList=new Vector();
		}	
		try {
			errorCodesRetryList = new Vector(Arrays.asList(stdLayerDevice.JDAIDevice.CTE_AUTOMATIC_RETRY_ERROR_CODES.split(";")));
		}catch (Exception e) {
			errorCodesRetryList=new Vector();
		}
		// If the return code is within CTE_AUTOMATIC_RETRY_ERROR_CODES_FOR_ALL_OPERATIONS list return true
		if (errorCodesRetryForAllOperationsList.contains(errorCode)) { 
			result =true;
		}		
		else {
			// If the return code is within CTE_AUTOMATIC_RETRY_ERROR_CODES list
			result = errorCodesRetryList.contains(errorCode); 
			// If CTE_AUTOMATIC_RETRY_OPERATIONS is not empty					
			if (operationRetryList.size()>0) { 
				// If within the list of the operations the option ALL is considered
				if (operationRetryList.contains("All")) { 
					// An operation listed as "-operation" is excluded from the retry
					if (operationRetryList.contains("-"+operation)){ 
						result =false;
					}	
				}		
				// Others is possible, if the operation is in the list.
				else if (!operationRetryList.contains(operation)) {
					result=false;
				}
			}
		}
	
		JDAITracer.traceOut(this,String.valueOf(result));
		return result;
	}
	
	/** Execut the operation again when a retry error happens
	 * 
	 * @param stdLayerDevice Standard layer device that is executing the operation.
	 * @param inData      The input data hash table
	 * @param outData     The output data hash table
	 * @param errorData   The output data hash table with the last error
	 */
	void automaticRetry(StdLayerBaseDevice stdLayerDevice,Hashtable inData ,Hashtable outData  ,Hashtable errorData) {
		
		JDAITracer.traceIn(this,null);
		
		int RetryMax=1;
		int RetryDelay=500;
		String RetryOperation="";
        try { 	        	
				try {
		        	// CTE_AUTOMATIC_RETRY_PARAMS is read as "max;delayMs". For example "3;1000"
		        	// gives 3 retries 1000 ms apart. A missing or unparsable part falls back to 1
		        	// retry and 500 ms.
		        	RetryMax=Integer.parseInt((stdLayerDevice.JDAIDevice.CTE_AUTOMATIC_RETRY_PARAMS.split(";"))[0]);
		        }catch (Exception e) {
						RetryMax=1;
		        }	
		        try {
		        	RetryDelay=Integer.parseInt((stdLayerDevice.JDAIDevice.CTE_AUTOMATIC_RETRY_PARAMS.split(";"))[1]);
		        }catch (Exception e) {
						RetryDelay=500;
		        }		        
				
				//Get the operation
				RetryOperation=(String)inData.get("operation");
				
				//is this retryError
				if (isRetryError(stdLayerDevice,(String)errorData.get("CODE"),RetryOperation)) {
					Object outRetry= null;
					Hashtable errorDataRetry=null;
					Hashtable outDataRetry=null;
					JDAIException exceptOfOutOnRetry=null;
					int retryActual=0;
					do  {
						// The cap is tested before each attempt, so at most RetryMax executions
						// are made. A value of 0 or below makes none.
						if (retryActual>=RetryMax) {
							break;
						}
						retryActual++;
						errorDataRetry = new Hashtable();
						outDataRetry = new Hashtable();
						outRetry=null;
						exceptOfOutOnRetry=null;
						JDAITracer.trace(this,"Waiting "+RetryDelay+" before retry...Retry " +retryActual +" maximum "+RetryMax,null);
			            // The delay comes before every attempt, including the first retry. An
			            // interrupt here goes to the outer catch, which ends retrying silently.
			            Thread.sleep(RetryDelay);
						Tracer.writeTrace("JxfsISBAN","------------>automatic retry: <inData:"+inData.toString()+">");
						try {
							//Execute specific device operation
							outRetry = stdLayerDevice.execute(inData);
						} 
						catch (JDAIException e) {
							outRetry=e.getData();
							exceptOfOutOnRetry=e;
						}

						// We convert the result object from the return Object JDAI 
						try { outDataRetry.putAll(stdLayerDevice.mapResultData(inData,outRetry)); } catch (JDAIException e) { if (exceptOfOutOnRetry==null) exceptOfOutOnRetry=e; }
						// We convert the error from an JDAIException object  and an Object JDAI
						errorDataRetry.putAll(stdLayerDevice.mapErrorCode(inData,exceptOfOutOnRetry));

						Tracer.writeTrace("JxfsISBAN","<------------automatic retry: <outData:"+outDataRetry+
									   ">" + " <outError:"+errorDataRetry+">");
						//If the retry solved the error we change the error of the device with the first error solved, and we register it in the error file
						if (("0".equals(errorDataRetry.get("CODE")))){
							Tracer.writeError("JXFS_AUTOMATIC_RETRY_ERROR_SOLVED("+errorData.get("CODE")+")-><inData:"+inData+"><outData:"+outDataRetry+">");
							outData.clear();
							outData.putAll(outDataRetry);
							errorData.clear();
							errorData.putAll(errorDataRetry);
					        break;
				        }	
					} while (isRetryError(stdLayerDevice,(String)errorDataRetry.get("CODE"),RetryOperation));	
				}
        }catch (Exception e) {
			JDAITracer.trace(this,e.getMessage(),null);
		}  
		JDAITracer.traceOut(this,null);
	}
	
// Métodos privados
	
	/**
	 * getTraceableObjectParams method converts 'tracedObjectsParams' server parameter to a hashtable. 
	 * @return Hashtable keys (String) = tracedObjectName, values (String[]) = params. 
	 */
	private static Hashtable getTraceableObjectParams() {
		Hashtable result = new Hashtable();
		try {
			String par = IsbanProperties.getProperty("jxfs.tracedObjectsParams");			
			// Spaces are removed before splitting. The format is "name(p1/p2),other", which gives
			// name -> [p1,p2] and other -> [].
			String[] tracedObjectArray = par.replaceAll(" ", "").split(",");
			String[] paramArray = null;
			String tracedObjectName = null;
			int openBracket = 0;
			int closeBracket = 0;
			for (int i=0; i<tracedObjectArray.length; i++) {
				openBracket = tracedObjectArray[i].indexOf("(");
				closeBracket = tracedObjectArray[i].indexOf(")");
				if (openBracket<0) {
					tracedObjectName = tracedObjectArray[i];
					paramArray = new String[0];
				} else if (openBracket>0 && closeBracket>(openBracket + 1)) {
					tracedObjectName = tracedObjectArray[i].substring(0,openBracket);
					paramArray = tracedObjectArray[i].substring(openBracket+1,closeBracket).split("/");
				} else {
					tracedObjectName = null;
				}
				// instanceof is false for null, so this test doubles as a null check on both
				// values.
				if (tracedObjectName instanceof String && paramArray instanceof String[]) {
					result.put(tracedObjectName, paramArray);
				}
			}
		} catch (Exception e) {
			// Missing or malformed property: the entries parsed so far are returned
		}
		return result;
	}
	
	/**
	 * Detects if the jdai device name is one of the standard ones
	 * @param jdaiDeviceName JDAI device name to test
	 * @return Boolean indicating if the device name is one of the standard names possible
	 */
	private boolean isStdLayerDeviceName (String jdaiDeviceName){
		boolean result = false;
		
		//If the device name received as parameter is in the table of standard devices the value is true
		if (jdaiDeviceName!=null) {
				for (int i=0;i<StdLayerDeviceNames.length;i++) {
					if (jdaiDeviceName.equals(StdLayerDeviceNames[i])) {
						result=true;
						break;
					}
				}
		}
		return result;
	}
	
	/**
	 * Gets the specific device name from the jdai device name that receives a parameter. Standard JDAI device names are the jxfs.+ cashDevice,printerDevice,magneticDevice,alarmDevice ones + Name, and in the properties file the corresponding name is set at the right of the equal sign.<br>
	 * @param jdaiDeviceName Standard JDAI name of the device (cashDevice,printerDevice,magneticDevice,alarmDevice ) to which consult the corresponding specific device
	 * @return Returns the specific device name specified in the property file.
	 */
	private String getSpecificDeviceName(String jdaiDeviceName) {

		JDAITracer.traceIn(this,new Object[]{jdaiDeviceName});
		String result="";
		result = IsbanProperties.getProperty("jxfs."+jdaiDeviceName+"Name");
		JDAITracer.traceOut(this,result);
		return result;
	}
	
	/**
	 * Gets the enable/disable status of a JDAI device from the jdai device name that receives a parameter. If the device state is not specified, the device is enabled. Devices names are jxfs.+ cashDevice,printerDevice,magneticDevice,alarmDevice ... + Enabled, and in the properties file the corresponding enable status is set at the right of the equal sign.<br>
	 * @param jdaiDeviceName Standard JDAI name of the device (cashDevice,printerDevice,magneticDevice,alarmDevice) to which consult the enable status
	 * @return Returns the specific device enabled/disabled status specified in the property file. If it is not specified it returns enabled
	 */
	private boolean getDeviceEnableStatus(String jdaiDeviceName) {

		JDAITracer.traceIn(this,new Object[]{jdaiDeviceName});
		boolean result=true;
		// The disability status is managed with the value false
		if ("false".equals(IsbanProperties.getProperty("jxfs."+jdaiDeviceName+"Enabled"))) {
			result=false;
		}
		JDAITracer.traceOut(this,String.valueOf(result));
		return result;
	}
	
	/**
	 * for device objects specify with "jxfs.*Device.stdlayer.<specificDeviceName>.libext.class"
	 * @param jdaiDeviceName device name of the object
	 * @param specificDeviceName name of the specific device
	 * @return Returns the standard layer class linked to the standard device passed as parameter, only for tpvDevice, signDevice and bioDevice.<br>
	 * The class is selected from the standard device name and linked in the JDAI properties file with the form jxfs.standarDeviceName.stdlayer.specificDeviceName.libext.class. If a particular class does not exist for the specified specific device it looks for its generic one (jxfs.standarDeviceName.stdlayer.libext.class).
	 */
	private Class getStdLayerClassFromJDAIDeviceName(String jdaiDeviceName, String specificDeviceName) {
		JDAITracer.traceIn(this,new Object[]{jdaiDeviceName, specificDeviceName});
		
		Class result=null;
		String className = "";
		String classPropName = "";

        if (jdaiDeviceName != null) 
        {
            // Only these three devices get a layer class from the properties. For any other name
            // this returns null, and resolveImplementation then fails with error 30.
            if ((jdaiDeviceName.equalsIgnoreCase("tpvDevice") || jdaiDeviceName.equalsIgnoreCase("signDevice") || jdaiDeviceName.equalsIgnoreCase("bioDevice"))) // devices with stdLayer entry
            {

                classPropName = "jxfs." + jdaiDeviceName + ".stdlayer." + specificDeviceName + ".libext.class";
                className = IsbanProperties.getProperty(classPropName);

                // The specific-device entry takes precedence. An empty or absent value falls back
                // to the generic entry for the standard device.
                if (className == null || className.equals("")) 
                {
                    classPropName = "jxfs." + jdaiDeviceName + ".stdlayer.libext.class";
                    className = IsbanProperties.getProperty(classPropName);
                }

                try 
                {
                    // If both entries are absent, className is null and Class.forName throws. The
                    // exception is traced, and null is returned.
                    result = Class.forName(className);
                } 
                catch (Exception cnfe) 
                {
                    JDAITracer.trace(this, "Wrong standard layer class(" + className + ") defined for device " + jdaiDeviceName + " in entry " + classPropName, null);
                }
            }
       }
		
		JDAITracer.traceOut(this,result);
		return result;
	}
	
	/**
	 * Returns the implementor device class linked to the standard device passed as parameter.<br>
	 * The class is selected from the standard device name and linked in the JDAI properties file with the form jxfs.(standarDeviceName).(specificDeviceName).libext.class + the name of the class of the implementor device class that the JDAI standard device connects with. If a particular implementation class does not exist for the specified specific device it looks for its generic implementation (jxfs.(standarDeviceName).libext.class).
	 * @param jdaiDeviceName device name of the object 
	 * @param specificDeviceName name of the specific device
	 * @return class corresponding to the device
	 */
	private Class getDeviceImplementationClassFromJDAIDeviceName(String jdaiDeviceName,String specificDeviceName){
		JDAITracer.traceIn(this,new Object[]{jdaiDeviceName,specificDeviceName});
		
		Class result=null;
		String className = "";
		String propName = "";

		if (jdaiDeviceName!=null) {
			
			propName="jxfs."+jdaiDeviceName+"."+ specificDeviceName+".libext.class";
   			JDAITracer.trace(this, "Entry Class name:"+propName, null);
			className=IsbanProperties.getProperty(propName);
   			JDAITracer.trace(this, "Class name:"+className, null);
			//allows specify binding only for standard device names without .specificDeviceName.libext.class
			if (className == null || className.equals("")) {
				propName = "jxfs."+jdaiDeviceName+".libext.class";
				className = IsbanProperties.getProperty(propName);
			}
			try {
				JDAITracer.trace(this, "Class name:"+className, null);
				result=Class.forName(className); 
			} catch (Exception ex) {
				JDAITracer.trace(this, "Wrong implementation layer class(" + className + ") defined for device " + jdaiDeviceName + " in entry " + propName + " default is used :"+(result!=null?result.getName():"null"), null);
			}
        }
		JDAITracer.traceOut(this,result);
		return result;
	}

	/**
	 * Builds a device from the JDAI device name and the specific device received as parameters. The device name is taken as a reference to get the class that implements the standard layer capable of processing orders to this kind of devices. This way, if we specify another specific device through the Specific Device variables this standard layer is still valid for calls to the new specific device from the user application.<br>To build the device 2 classes are needed: one implementing the JDAI layer and another one implementing the EndDevice, that is build in the first class.<br>The names of the classes are returned by getStdLayerClassFromJDAIDeviceName and getDeviceImplementationClassFromJDAIDeviceName, obtaining them from JDAI server properties file. When a class is not found, an exception is thrown.<br>
	 * The classes are initially searched on the CLASSPATH.
	 * @param jdaiDeviceName Standard JDAI device name from which we want to create an implementor device.
	 * @param specificDeviceName name of the specific device
	 * @return Base implementor class that will process calls coming from the layer.
	 * @exception JDAIException thrown by the class found uses to create the device.
	 */
	private StdLayerBaseDevice resolveImplementation(String jdaiDeviceName, String specificDeviceName ) throws JDAIException {
		
		StdLayerBaseDevice result=null;
		JDAITracer.traceIn(this,new Object[]{jdaiDeviceName, specificDeviceName});
		JDAIBaseDevice jdaiDevice = null;
		Class deviceClassImpl=null;
		Class layerClassImpl=null;
		
		// A null or empty name means the configured specific name is used.
		// getDeviceLayerBySpecificName passes an explicit one instead.
		if (specificDeviceName==null || specificDeviceName.length()==0) {
			specificDeviceName = getSpecificDeviceName(jdaiDeviceName);
		}
		
		// If no specific device is configured, the error code configured for the device
		// in JDAI_DEV_ERROR_DEVICE_NOT_CONFIGURED is thrown, or 6 when there is none
		if(null!=specificDeviceName && specificDeviceName.equals("UNDEFINED"))
		{
			String errorCode = IsbanProperties.getProperty("jxfs."
                + jdaiDeviceName+".JDAI_DEV_ERROR_DEVICE_NOT_CONFIGURED");
			
			if(null!=errorCode && errorCode.matches("\\d+"))
			{
				throw new JDAIException(StdLayer.class, (int)Integer.parseInt(errorCode),"Device "+jdaiDeviceName+" not configured for the workstation");
			}
			else
			{
				throw new JDAIException(StdLayer.class, 6,"Device "+jdaiDeviceName+" not configured for the workstation");
			}
		}
		
		// If the device is disabled, the method throws JDAIException
		if(false==getDeviceEnableStatus(jdaiDeviceName))
			throw new JDAIException(StdLayer.class, 14,"Device "+jdaiDeviceName+" is disabled");

        if (JavaCommInstalled==false && 
				!"false".equals(IsbanProperties.getProperty("jxfs.checkJavaCommAPI."+specificDeviceName))) {
			throw new JDAIException(StdLayer.class,8,"Java com API not installed");
		}

		deviceClassImpl = getDeviceImplementationClassFromJDAIDeviceName(jdaiDeviceName,specificDeviceName);
		layerClassImpl = getStdLayerClassFromJDAIDeviceName(jdaiDeviceName, specificDeviceName);
		
		//If there is not deviceClassImpl or layerClassImpl then device is unavailable
		if(deviceClassImpl==null||layerClassImpl==null)
			throw new JDAIException(StdLayer.class, 30,"Implementation class for "+jdaiDeviceName+" not found on class path");
		
		try {
			// The implementation class needs a public no-argument constructor. The layer class
			// needs a public constructor that takes a JDAIBaseDevice.
			jdaiDevice=(JDAIBaseDevice)deviceClassImpl.getConstructor().newInstance();
        	jdaiDevice.initializeJDAIDevice(specificDeviceName);
			result = (StdLayerBaseDevice) layerClassImpl.getConstructor(new Class[]{JDAIBaseDevice.class}).newInstance(new Object[] {jdaiDevice});
		} catch (JDAIException jex) {
			throw jex;
		} catch (Exception e) {
			throw new JDAIException(StdLayer.class,30,"Exception constructing class " + deviceClassImpl.getName()+ " for device "+ jdaiDeviceName +" not found on class path:" + e.getMessage());
		} catch (Error e) {
			throw new JDAIException(StdLayer.class,8,"Exception constructing class " + deviceClassImpl.getName()+ " for device "+ jdaiDeviceName +" not found on class path:" + e.getMessage());
		}

		JDAITracer.traceOut(this,result);
		return result;
	}

	/**
	 * Gets the standard layer device for a specific device name, trying it with every standard JDAI device name.
	 * @param specificDeviceName name of the specific device
	 * @return The first standard layer device that can be built for the specific device
	 * @exception JDAIException if no standard device accepts the specific device name
	 */
	private StdLayerBaseDevice getDeviceLayerBySpecificName(String specificDeviceName) throws JDAIException {

		StdLayerBaseDevice result=null;

		// The order of StdLayerDeviceNames decides which layer wins when several accept the same
		// specific name. Every failed attempt is ignored.
		for (int i=0; i<StdLayerDeviceNames.length; i++) {
			try {
				result = resolveImplementation(StdLayerDeviceNames[i], specificDeviceName);
				break;
			} catch (JDAIException e) {
				// Try the next standard device
			}
		}

		if (result==null) {
			// Error 5 is also the code used when the device parameter is missing, so both cases
			// report the same code.
			throw new JDAIException(this,5,"The specific device name "+specificDeviceName+" is not correct");
		}
		return result;
	}

	/**
	 * Loads the standard layer device of every standard JDAI device name into the table of devices.
	 */
	private void initJDAIDevices() {
		
		JDAITracer.traceIn(this,null);

		if (StdLayerDeviceNames!=null) {
			
			// The table is cleared before rebuilding, so devices that now fail to resolve drop
			// out. execute then rebuilds them on demand.
			JDAIDevices.clear(); //The table of JDAI devices is cleaned
	        for (int i=0; i < StdLayerDeviceNames.length; i++) {	
	        	try {
					// If the configured specific name is itself a standard name, for example
					// cashDeviceName=checkDevice, the other device's configuration is resolved but
					// stored under this name.
					if (!isStdLayerDeviceName(getSpecificDeviceName(StdLayerDeviceNames[i]))) { //Build the device from its standard name and save it in the table for the next calls
			        	JDAIDevices.put((StdLayerDeviceNames[i]).toUpperCase(), resolveImplementation(StdLayerDeviceNames[i],null));
					} else {
						// The specific name is itself a standard device name: that device is resolved instead
						JDAIDevices.put((StdLayerDeviceNames[i]).toUpperCase(), resolveImplementation(getSpecificDeviceName(StdLayerDeviceNames[i]),null));						
					}
	        	} catch (JDAIException jdaiEx) {
	        		// Devices that cannot be resolved are skipped
	        	}
	        }
		}

		JDAITracer.traceOut(this,null);
	}
    
    
	/**
	 * Manual test: executes the showWindow operation on signDevice and prints the output and error data.
	 * @param args not used
	 */
	public static void main(String[] args) {

		StdLayer jdai=new StdLayer(); //Layer 		
		Hashtable In=new Hashtable();
		Hashtable Out=new Hashtable();
		Hashtable ErrorOut=new Hashtable();
		
		In.put("device", "signDevice");
		In.put("operation", "showWindow");
		In.put("windowName", "xxx");
		In.put("number", "0");
		
		jdai.jdai_executeOperation(In, Out, ErrorOut) ;
		
		
		System.out.println(Out);
		System.out.println(ErrorOut);		
		System.exit(0);

	}

}
