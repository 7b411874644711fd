package com.torrarix.ia.jdai.libext.device.implmnttns.serial;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools.SerialDriver;
import com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools.SerialDriver_JavaxComm;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

//  Allows only one instance by serial port. Also allows I/O
//	operations trhough a serial port are synchronized.   
public class JDAIDeviceTools_Serial extends JDAIDeviceTools {

	public final static char STX	= 0x02;	//start of text
	public final static char ETX	= 0x03;	//end of text
	public final static char EOT	= 0x04;	//end of transmission
	public final static char ENQ	= 0x05;	//Enquiry (Pregunta)
	public final static char ACK	= 0x06;	//Acknowledgment (Ok)
	public final static char DLE	= 0x10;	//Data Line Escape
	public final static char NAK	= 0x15;	//negative Acknowledgment (Error)

	private String StartingMethod=null;	//Method that started last operation
	
	SerialDriver Serial = null;
	
	int IndexLevelOfStartingMethod=1;		//Indicates level "depth" of stack inspection to resolve 
											//the method that started a given operation
	
	//Attribute name definitions
	String ChangesFileName = "c:\\ArqJXFS\\Data\\Changes.repository";
		
	String Key_Speed						="xconnection.serial.speed";			//Row value containing baud rate
	String Key_StopBits						="xconnection.serial.stopBits";			//Row value containing stop bits
	String Key_Parity						="xconnection.serial.parity";			//Row value containing parity
	String Key_MaxBuffer				="xconnection.serial.maxBuffer";		//Row value containing max input buffer
	String Key_Port							="xconnection.serial.port";				//Row value containing serial port in use
	String Key_DataBits					="xconnection.serial.dataBits";			//Row value containing data bits 
	String Key_SoTimeout				="xconnection.serial.soTimeout";		//Row value containing comm timeout
	String Key_ReadRetries			="xconnection.serial.readRetries";	//Row value containing readRetries value
	String Key_CheckDSR					="xconnection.serial.checkDSR";			//Row value containing "DSR" line checking boolean
	String Key_CheckCD					="xconnection.serial.checkCD";			//Row value containing "CD" line checking boolean
	String Key_CheckCommPortAvailable	
												= "xconnection.serial.checkCommPortAvailable";	//Row value containing check comm port availability boolean
	String Key_FlushOnWrite="xconnection.serial.flushOnWrite";						//Row value containing flush on write indicator boolean										
	String Key_DelayCheckingAliveLineOnRead
		=	"xconnection.serial.delayCheckingAliveLineOnRead"	;			//Row value containing wait time for checking alive line on read
	String Key_RepositoryPath 	=	"jxfs.serialDevicesRepositoryPath";	//Row value containing repository path
	String Key_ChangesFile			=	"jxfs.serialDevicesChagesFile";			//Row value containing path for file 
																									//where permanent changes to the properties are saved
	String Key_DataPath					= "jxfs.serialDevicesDataPath";					//Row value containing the path where local data is stored for each device. 
																														//This information is not part of the normal device 
																														//configuration
	
	public static final int ERROR_COMM_PORT_INVALID									= 2000;
	public static final int ERROR_COMM_PORT_BUSY												= 2001;
	public static final int ERROR_COMM_IO_EXCEPTION											= 2002;
	public static final int ERROR_COMM_PORT_CONFIGURE_EXCEPTION					= 2003;
	public static final int ERROR_COMM_PORT_STATUS_INCORRECT_BEFORE_WRITE	= 2004;
	public static final int ERROR_COMM_PORT_STATUS_INCORRECT_BEFORE_READ	= 2005;
	public static final int ERROR_COMM_PORT_STATUS_INCORRECT_WHILE_READING = 2006;
	
	String SpecificDeviceName="";		//Name of the Specific Service (Ej. BanderaXP, GestraXP, etc). Is passed as a parameter
	
	static Hashtable AllDeviceProperties = new Hashtable();	//Stores the device properties for each specific device 
	static Hashtable JDAIDevicesAndPortsTable 	= new Hashtable();						//Device using each open port
	static Hashtable PortsTable = new Hashtable();					//Serial drivers by port name
	Properties DeviceProperties = new Properties();					//Properties object containing information for specific device

	public JDAIDeviceTools_Serial(JDAIBaseDevice jdaiDevice, String specificDeviceName, int indexLevelOfStartingMethod) {
		super(jdaiDevice);
		// Levels below 1 are ignored and the default of 1 is kept, since level 0 would name
		// startOperation itself.
		if (indexLevelOfStartingMethod>=1)
			IndexLevelOfStartingMethod=indexLevelOfStartingMethod;
		initialize(specificDeviceName);
	}

	public JDAIDeviceTools_Serial(JDAIBaseDevice jdaiDevice,int indexLevelOfStartingMethod) {
		super(jdaiDevice);
		if (indexLevelOfStartingMethod>=1)
			IndexLevelOfStartingMethod=indexLevelOfStartingMethod;
		// This constructor never calls initialize, so no device properties or comm settings are
		// loaded.
		Serial = new SerialDriver_JavaxComm(this);
	}

	public JDAIDeviceTools_Serial(JDAIBaseDevice jdaiDevice, String specificDeviceName) {
		super(jdaiDevice);
		initialize(specificDeviceName);
	}
	
	
/**
 * 	Perform initial device resolution 
 * 
 * @param specificDeviceName
 */	
	void initialize(String specificDeviceName){
		
		JDAITracer.traceIn(this, null);
		// An empty or missing value keeps the default changes file path.
		if(IsbanProperties.getProperty(Key_ChangesFile)!=null &&
				!IsbanProperties.getProperty(Key_ChangesFile).equals(""))
			ChangesFileName = IsbanProperties.getProperty(Key_ChangesFile);						
		
		SpecificDeviceName 		= specificDeviceName;						
		// Must precede resolveCommSettings, which reads its values from DeviceProperties.
		DeviceProperties 			= getDeviceProperties();
		
		resolveSpecificTimeOuts();
		resolveSpecificValues ();
		
		//Resolve driver to be used
		try {			 
			Class instanceClass = null;
			if ("RxTx".equalsIgnoreCase(JDAIDevice.CTE_SERIAL_DRIVER))
				instanceClass = Class.forName("com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools.SerialDriver_RxTx");
			else
				instanceClass = Class.forName("com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools.SerialDriver_JavaxComm");

			// The driver classes must declare a public constructor taking exactly the runtime
			// class of this object; getConstructor does not match a supertype parameter, so a
			// subclass of this tools class needs a matching constructor in the driver.
			Constructor c = instanceClass.getConstructor(new Class[]{this.getClass()});
			Serial = (SerialDriver)c.newInstance(new Object[]{this});
			JDAITracer.trace(this, "Initialized SerialDriver class:" + Serial.getClass().getName(), null);
		}
		catch (Exception ex) {
			JDAITracer.trace(this, "Unable to initialize SerialDriver class:" + ex, null);
			throw new RuntimeException("Unable to initialize SerialDriver class: " + ex, ex);
		}
							
		// Must run after the driver is created, because it pushes every setting into Serial.
		resolveCommSettings();
		JDAITracer.traceOut(this,null);
	}

	//Allow I/O operations only if both conditions are satisfied:
	//1. Port is not among the hastable with serial ports in use
	//2. If Port is busy, the JDAIBaseDevice that is using it must be the same that is 
	//	trying to open it.
/**
 * Opens the port of the given device tools if no other device is using it
 * @param deviceTools
 * @throws JDAIException
 */		
	public synchronized static void synchOpen (JDAIDeviceTools_Serial deviceTools) throws JDAIException {
		JDAITracer.traceIn(deviceTools, null);

		JDAITracer.trace(deviceTools,
				"DeviceBusyPortsTable size:"+JDAIDevicesAndPortsTable.size(), null);					
		// Runs under the class lock, so the check and the put cannot interleave between two
		// devices on the same port. The port is recorded only after open() returns; an exception
		// from open leaves the table unchanged.
		if(!JDAIDevicesAndPortsTable.containsKey(deviceTools.getPortName())){
			deviceTools.open();
			JDAIDevicesAndPortsTable.put(deviceTools.getPortName(), deviceTools.getJDAIDevice());
		}
		else	if(JDAIDevicesAndPortsTable.get(deviceTools.getPortName())!=
						deviceTools.getJDAIDevice())
					throw new JDAIException(deviceTools, 13, 
							"Device "+deviceTools.getJDAIDevice().getClass().getName()+" on port"+deviceTools.getPortName()+
							"  is busy before open it by the instance:"+JDAIDevicesAndPortsTable.get(deviceTools.getPortName()).hashCode(),null);											
			JDAITracer.traceOut(deviceTools, null);
	}

/**
 * 	Indicates to framework that this device is in use
 * 	
 * 	This method must be called at the beggining of every operation 
 * 	between the framework and the XP  
 * 
 * @throws JDAIException
 */			
	
	public void startOperation() throws JDAIException {
			JDAITracer.traceIn(this, null);
		      String methodName="";
		      
		      try {
		    	  throw new Exception();
		      }
		      catch (Exception e){
		    	  // Index 0 of the trace is this method, so IndexLevelOfStartingMethod counts
		    	  // frames above startOperation; the default 1 names its direct caller, and a
		    	  // subclass wrapper passes a higher level to skip its own frame. A level past the
		    	  // trace depth throws ArrayIndexOutOfBoundsException.
		    	  methodName =e.getStackTrace()[IndexLevelOfStartingMethod].getMethodName();
		    	  // Only the first caller opens the port and owns the operation; nested calls are
		    	  // traced and ignored, so only the method recorded in StartingMethod can end it.
		    	  if((StartingMethod==null)||(StartingMethod.length()==0)){
			    	  synchOpen(this);
						StartingMethod=methodName;
						JDAITracer.trace(this, "Operation started by "+StartingMethod,null);
		    	  }	
		    	  
		    	  else{
		    		  	JDAITracer.trace(this,	"The operation "+methodName+
		    		  			" has not been started because it was previously started by "+StartingMethod,null);		    		  	
		    	  }
		      }
		      JDAITracer.traceOut(this,null);
	}
	
	
/**
 * 	Indicates to framework that this device is available
 * 	
 * 	This method must be called at the end of every operation 
 * 	between the framework and the XP
 * 
 * @throws JDAIException
 */	
	public void endOperation () throws JDAIException{
		String methodName="";

	      try {
	    	  throw new Exception();
	      }
	      catch (Exception e){
	    	  // Uses the same stack level as startOperation, so the name found here matches
	    	  // StartingMethod only when both calls sit at the same depth below the operation
	    	  // method.
	    	  methodName =e.getStackTrace()[IndexLevelOfStartingMethod].getMethodName();
	      }
	   
		endOperation(methodName);
	}

	
/**
 * 
 * Indicates to framework that this device is available
 * 	
 * 	This method might be overriden by subclasses in order to perform
 * 	additional cleanup operations if necessary 
 * 
 * @param methodName
 * @throws JDAIException
 */			
	public void endOperation (String methodName) throws JDAIException{
			JDAITracer.traceIn(this, new Object[]{methodName});
			boolean result = false;
			
			// A method name that differs from StartingMethod leaves the port open and the
			// operation owned; this also holds when StartingMethod is null, since equals(null) is
			// false.
			if(methodName.equals(StartingMethod)){
				// The port is released and closed only when the table still maps it to this same
				// device instance; identity, not equals, is compared.
				if(JDAIDevicesAndPortsTable.containsKey(Serial.getPortName()) && 
						JDAIDevicesAndPortsTable.get(Serial.getPortName())==JDAIDevice)
				{
					JDAIDevicesAndPortsTable.remove(Serial.getPortName());
					close();
					JDAITracer.trace(this,"Operation finished by "+StartingMethod, null);
					StartingMethod = null;
					result=true;
				}
				else
					JDAITracer.trace(this,"Device is being used by another instance", null);				
			}
			else
				JDAITracer.trace(this,"The method "+methodName+" can not finish the operation because it wa started by "+StartingMethod, null);
			
		JDAITracer.traceOut(this,new Boolean(result));
	}
	
	public String getCurrentMethodRunning(){
		return StartingMethod;
	}
	
	public void open () throws JDAIException{
		Serial.open();
   }	 
		
	public void close () throws JDAIException{
		Serial.close();
	}
	
	public void close (boolean inmediately) throws JDAIException{
		Serial.close(inmediately);
	}


	/* (non-Javadoc)
	 * @see com.torrarix.ia.jdai.libext.device.JDAIDeviceTools#closeCommunications()
	 */
	/**
	 * 
	 * @throws JDAIException
	 */	
	public void closeCommunications() throws JDAIException{
		//Method to adapter behavior
	}
	
	
/**	
 * 	Writes a sequence of byte on serial port
 * 
 * @param data
 * @throws JDAIException
 */	

	public synchronized void write(byte[] data)	throws JDAIException {
		Serial.write(data);
	}



/**
 *	Reads serial port and retrieves a sequence of bytes
 * 
 * @param timeout
 * @return
 * @throws JDAIException
 */	
	public synchronized byte[] read(int timeout) throws JDAIException{
		// A bytes-expected value of -1 is passed to the driver for a plain read.
		return Serial.readBytes(timeout,-1);
	}


	public synchronized byte[] readBytes(int timeout,int bytesExpected) throws JDAIException{
		return Serial.readBytes(timeout,bytesExpected);
	}


	public synchronized byte[] readBytes(int timeout,int bytesExpected,int readRetries)
		throws JDAIException{
		return Serial.readBytes(timeout,bytesExpected,readRetries);
	}
	
	
	public synchronized byte[] readBytes(int timeout,int bytesExpected,int readRetries, String readFinishedPattern)
		throws JDAIException{
		return Serial.readBytes(timeout,bytesExpected,readRetries,readFinishedPattern);
	}

	public synchronized byte[] readBytes(int timeout,int bytesExpected,int readRetries, String readFinishedPattern, 
			boolean log)
		throws JDAIException{
		return Serial.readBytes(timeout,bytesExpected,readRetries,readFinishedPattern, log);
	}
		
	public String getPortName(){
		return Serial.getPortName();
	}

													
/**
 * 	Returns a readable string with the hex value of each char of buffer
 * 
 * @param buffer
 * @return
 */		
		public String bufferToStringTrace(String buffer){
			String result="";
			if (buffer!=null){
				char[] bufferChars = buffer.toCharArray();
				for( int index=0;index<bufferChars.length;index++)
					result+=" "+Integer.toHexString((int)bufferChars[index]);
				return result;
				}
			else
				return result;
		}


	 //Get property value from device properties table and return
	 //value without type 
	 public String getDevicePropertyWithoutType(String key){
	 String result = DeviceProperties.getProperty(key);
	 	// Values are stored as "type,value"; everything after the first comma is returned.
	 	// Example: "int,9600" gives "9600", "String,COM1" gives "COM1". A value with no comma, or
	 	// a single character, is returned unchanged.
	 	if(result != null && result.indexOf(',')>=0 &&result.length()>1)
	 		result = result.substring(result.indexOf(',')+1);
	 	return result;
	 }
	 
	 //Get property value from device properties table and return
	 //value without type 
	 public String getDevicePropertyWithoutType(String key, String defaultValue){
	 String result = DeviceProperties.getProperty(key,defaultValue);
	 if(result != null && result.indexOf(',')>=0 &&result.length()>1)
	 		result = result.substring(result.indexOf(',')+1);
	 	return result;
	 }
	 
	 public Properties loadDeviceData(){
		 JDAITracer.traceIn(this, null);
		 Properties result = new Properties();
		 String deviceDataFilePath = "C:\\ArqJXFS\\repository\\xpring\\servicedata\\";
		 // The file name is the device name followed by "Data.properties", appended to the data
		 // path, so a configured path must end with a separator.
		 deviceDataFilePath+=SpecificDeviceName+"Data.properties";
		 if(IsbanProperties.getProperty(Key_DataPath)!=null &&
					!IsbanProperties.getProperty(Key_DataPath).equals(""))
			 deviceDataFilePath = 
			 	IsbanProperties.getProperty(Key_DataPath)+SpecificDeviceName+"Data.properties";
		 
		 File propFile = new File (deviceDataFilePath);
		 // A missing file, or one that fails to load, gives an empty Properties, never null.
		 if(propFile.exists()){
			 	try{
		 			FileInputStream fInStream = new FileInputStream(propFile);
		 			result.load(fInStream);
		 			fInStream.close();
		 		}
			 	catch(Exception ex)
			 	{	
					JDAITracer.trace(this, "Unable to find device data file "+deviceDataFilePath, null);	
					result = new Properties();				
			 	}
		 }	
		 JDAITracer.traceOut(this, result);
		 return result;
	 }
	 
	 public void saveDeviceData(Properties deviceData){
		 JDAITracer.traceIn(this, new Object[]{deviceData});
		 String deviceDataFilePath = "C:\\ArqJXFS\\repository\\xpring\\servicedata\\";
		 if(IsbanProperties.getProperty(Key_DataPath)!=null &&
					!IsbanProperties.getProperty(Key_DataPath).equals(""))
			 deviceDataFilePath = 
					 	IsbanProperties.getProperty(Key_DataPath);
			 File propPath = new File (deviceDataFilePath);
			 // A null argument writes nothing.
			 if(deviceData!=null){
				 try{
					 // Creates the directory only; the file is built by plain concatenation, so
					 // the path must end with a separator.
					 if(!propPath.exists())
						 propPath.mkdirs();		
					 
					 FileOutputStream fOutStream = 
						 new FileOutputStream(	deviceDataFilePath+
								 												SpecificDeviceName+
								 												"Data.properties");
					 deviceData.store(fOutStream,"");
					 fOutStream.close();					 
				 }
				 catch(Exception ex)
				 {	
						JDAITracer.trace(this, "Unable to save device data file "+
																				deviceDataFilePath+
																				SpecificDeviceName+
																				"Data.properties", null);					
				 	}
				}
		 JDAITracer.traceOut(this, null);
	 }	
	 
	 
	 public int getMaxBuffer(){
		 return Serial.getMaxBuffer();
	 }
	 
	 public boolean initializeJDAIDevice (String specificDeviceName)
	 	throws JDAIException{
			JDAITracer.traceIn(this, new Object[]{specificDeviceName});	
		 
		 if (PortsTable !=null && PortsTable.size()>0){
		 	Enumeration keys = PortsTable.keys();
		 	String key = null;
		 	while(keys.hasMoreElements()){
		 	key = (String)keys.nextElement();
			// Only drivers whose port is not held by any device are closed and dropped; busy ports
			// are left untouched.
			if(!JDAIDevicesAndPortsTable.containsKey(key))
				try{
					((SerialDriver)PortsTable.get(key)).close();
					// Removing through the Hashtable while walking its keys Enumeration does not
					// throw, unlike an Iterator, but entries may be skipped in that pass.
					PortsTable.remove(key);
					JDAITracer.trace(this, "Serial port "+key+" successfully closed. " +
							"Removing instance from memory",null);																
					}
				catch(Exception e){
					JDAITracer.trace(this, "Exception closing port "+key+":"+e,null);
				}
			else
				JDAITracer.trace(this, "Serial port "+key+" is busy with "+PortsTable.get(key)+".Unable to close it",null);				
		 	}
		 }
		 initialize(specificDeviceName);
			JDAITracer.traceOut(this, null);
		 
		 return true;				  
	 }
	 
	 public String getSpecificDeviceName () throws JDAIException {
		 return SpecificDeviceName;
	 }

	 public String getDeviceProperty(String key) throws JDAIException {
		 return DeviceProperties.getProperty(key);
	 }

	 public void setDeviceProperty(String key,Object value) throws JDAIException {
		 JDAITracer.traceIn(this, new Object[]{key,value+""});
		 
		 try{			 
			 File changesFile = new File (ChangesFileName);
			 File changesFilePath = changesFile.getParentFile();
			 FileInputStream finStream = null;
			 FileOutputStream foutStream = null;
			 Properties tempProps = new Properties();
			 
			 // The in-memory value is changed first, so it takes effect even if writing the file
			 // fails.
			 DeviceProperties.setProperty(key,value+"");
			 
			//If file does not exists, create it			
			if (!changesFile.exists()){					 
				changesFilePath.mkdirs();
				changesFile.createNewFile();					 
			}

			// The whole changes file is read and rewritten so that entries of other devices
			// sharing it are kept.
			finStream = new FileInputStream(changesFile);
			tempProps.load(finStream);
			finStream.close();
			// Stored with the device name prefix that getDeviceProperties strips when loading.
			tempProps.setProperty(SpecificDeviceName+"."+key,value+"");
			foutStream= new FileOutputStream(changesFile);
			tempProps.store(foutStream,"");
			foutStream.close();
			
			//Close port and apply the new settings
			close(true);
			resolveCommSettings();
			
		 }
		 catch (Exception ex){					
				JDAITracer.trace(this, "Excepion writting "+key+"="+value+" on file "+ChangesFileName+
						":"+ex, null);
		 }
		 JDAITracer.traceOut(this, DeviceProperties.getProperty(key));	 
	 }

	 private void resolveCommSettings(){
		 JDAITracer.traceIn(this, null);	
		 
			 int PortBaudRate 		= 4800;
			 int PortDataBits 		= 8;
			 int PortStopBits 			= 1;
			 int PortParity				= 2;
			 int ReadTimeOut			= 200;
			 int MaxBuffer			= 100;
			 int ReadRetries			= 1;
			 int DelayCheckingAliveLineOnRead	= 3000;
			 
			 boolean CheckDSR						= true;
			 boolean CheckCD						= true;
			 boolean CheckCommPortAvailable	= false;
			 boolean FlushOnWrite				= true;
			 
			 String PortName						= "COM1";
			 
			 String tempValue			= "";
			 
			try{
				// A missing key yields null, and parseInt then throws NumberFormatException, so
				// each numeric setting falls back to the value in its catch block, not the initial
				// one above.
				PortBaudRate 			= Integer.parseInt(getDevicePropertyWithoutType(Key_Speed));
			}
			catch(Exception e){
				PortBaudRate 			= 9600;
			}
			try{
				ReadTimeOut 				= Integer.parseInt(getDevicePropertyWithoutType(Key_SoTimeout));
			}
			catch(Exception e){
				ReadTimeOut 				= 50;
			}
			try{
				MaxBuffer 				= Integer.parseInt(getDevicePropertyWithoutType(Key_MaxBuffer));
			}
			catch(Exception e){
				MaxBuffer 				= 200;
			}						
			try{
				ReadRetries 				= Integer.parseInt(getDevicePropertyWithoutType(Key_ReadRetries));
			}
			catch(Exception e){
				ReadRetries 				= 1;
			}
			
				// Any value other than "7" or "6" means 8 data bits.
				tempValue 					= getDevicePropertyWithoutType(Key_DataBits,"8");
				if(tempValue.equals("7"))PortDataBits 		= 7;		//SerialPort.DATABITS_7
				else if (tempValue.equals("6")) PortDataBits = 6;		//SerialPort.DATABITS_6
				else PortDataBits 				= 8;		//SerialPort.DATABITS_8

				tempValue 					= getDevicePropertyWithoutType(Key_StopBits,"1");
				// The numeric codes follow the javax.comm SerialPort constants named beside them,
				// so stop bits of 1.5 map to 3, not to 1 or 2.
				if(tempValue.equals("1.5")) PortStopBits 			= 3;		//SerialPort.STOPBITS_1_5
				else if(tempValue.equals("2")) PortStopBits 			= 2;		//SerialPort.STOPBITS_2
				else PortStopBits 			= 1;		//SerialPort.STOPBITS_1

				// Matching is case sensitive; "even" or any unknown text falls through to EVEN.
				tempValue					= getDevicePropertyWithoutType(Key_Parity,"EVEN");
				if(tempValue.equals("ODD"))PortParity				= 1;		//SerialPort.PARITY_ODD
				else if(tempValue.equals("NONE")) PortParity			= 0;		//SerialPort.PARITY_NONE
				else if(tempValue.equals("SPACE")) PortParity		= 4;		//SerialPort.PARITY_SPACE
				else if(tempValue.equals("MARK")) PortParity			= 3;		//SerialPort.PARITY_MARK
				else PortParity					= 2;		//SerialPort.PARITY_EVEN
				
				// Only the exact text "false" disables the check, and only the exact text "true"
				// enables the port availability check below.
				tempValue					= getDevicePropertyWithoutType(Key_CheckDSR,"true");
				if(tempValue.equals("false")) CheckDSR	= false;				
						
				tempValue					= getDevicePropertyWithoutType(Key_CheckCD,"true");
				if(tempValue.equals("false")) CheckCD	= false;
				
				tempValue					= getDevicePropertyWithoutType(Key_CheckCommPortAvailable,"false");
				if(tempValue.equals("true")) CheckCommPortAvailable = true ;
				
				tempValue					= getDevicePropertyWithoutType(Key_FlushOnWrite,"true");
				if(tempValue.equals("false")) FlushOnWrite	= false;
				
				try{
					DelayCheckingAliveLineOnRead 
						= Integer.parseInt(getDevicePropertyWithoutType(Key_DelayCheckingAliveLineOnRead));
				}
				catch(Exception e){
					// This value is parsed but never passed to the driver.
					DelayCheckingAliveLineOnRead 
						= 3000;
				}
				
				// Can be null if no port key is stored, though getDeviceProperties always supplies
				// a default.
				PortName					= getDevicePropertyWithoutType(Key_Port);

			Serial.setCommSettings(PortName, PortBaudRate,
				PortDataBits,PortStopBits,PortParity, ReadTimeOut,MaxBuffer);
						
			Serial.setReadRetries(ReadRetries);
			Serial.setCheckDSR(CheckDSR);
			Serial.setCheckCD(CheckCD);
			Serial.setCheckCommPortAvailable(CheckCommPortAvailable);
			Serial.setFlushOnWrite(FlushOnWrite);
			
		JDAITracer.traceOut(this, null);
		
	 }
	 
	 //Initialize Properties object with information from
	 //properties file, changes file and calling class
	 Properties getDeviceProperties(){
		 Properties result = new Properties();
		//If there is no information in static variabe "AllDeviceProperties"
		//for this specific device, try to load it from file
		//Otherwise load information directly from variable
		 	if(!AllDeviceProperties.containsKey(SpecificDeviceName)){
		 		Properties loadedProperties = new Properties();
		 		Properties changesProperties = new Properties();
		 		String repositoryPath = "C:\\ArqJXFS\\repository\\";
		 		String propertiesFileName = repositoryPath+SpecificDeviceName+".properties";
		 		File propFile=null;
		 		
		 		if(IsbanProperties.getProperty(Key_RepositoryPath)!=null &&
						!IsbanProperties.getProperty(Key_RepositoryPath).equals(""))
		 			repositoryPath = IsbanProperties.getProperty(Key_RepositoryPath);
		 	
		 		propertiesFileName = repositoryPath+SpecificDeviceName+".properties";
		 		//Load information from config file			 
				 propFile = new File(propertiesFileName);
				 if(propFile.exists())
				 	try{
						FileInputStream fInStream = new FileInputStream(propFile);
						loadedProperties.load(fInStream);
						fInStream.close();
					}
					catch(Exception ex)
					{					
						loadedProperties = new Properties();
					}
				
				//Load information from changes file
				//Locate in a different position in case
				//different specific files use diferrent changes files
				propFile = new File(ChangesFileName);
				if(propFile.exists())
			 		try{
			 			Enumeration keys = null;
			 			String key ="";
			 			
			 			FileInputStream fInStream = new FileInputStream(propFile);
						changesProperties.load(fInStream);
						fInStream.close(); 	
						
						keys = changesProperties.keys();
						while (keys.hasMoreElements()){
							key = (String)keys.nextElement();
							// Changes entries are stored as "<deviceName>.<key>"; the prefix is
							// cut at the first dot, so a device name that itself contains a dot
							// keeps part of its name in the key. Example:
							// "Dev.A.xconnection.serial.port" becomes "A.xconnection.serial.port".
							if(key.startsWith(SpecificDeviceName+".")){								
								loadedProperties.setProperty(key.substring(key.indexOf(".")+1),
										changesProperties.getProperty(key));
							}
						}
						
					}
					catch(Exception ex)
					{					
						changesProperties = new Properties();
					}
					
		 			//Use default values if any
					result.put(Key_Port,
						loadedProperties.getProperty(Key_Port,"String,COM1"));
					result.put(Key_DataBits, 
						loadedProperties.getProperty(Key_DataBits,"int,8"));	
					result.put(Key_Speed, 
						loadedProperties.getProperty(Key_Speed,"int,9600"));
					result.put(Key_Parity,
						loadedProperties.getProperty(Key_Parity,"String,EVEN"));
					result.put(Key_StopBits, 
						loadedProperties.getProperty(Key_StopBits,"String,1"));
					// This default of 1024 is what resolveCommSettings sees for a fresh device;
					// its own fallback of 200 is used only when the stored value fails to parse.
					result.put(Key_MaxBuffer, 
						loadedProperties.getProperty(Key_MaxBuffer, "int,1024"));	
					result.put(Key_SoTimeout, 
						loadedProperties.getProperty(Key_SoTimeout, "int,50"));

		 			//This overrides previous values
		 			result.putAll(loadedProperties);
		 			AllDeviceProperties.put(SpecificDeviceName, result);			 					
		 	}
		 	else result = (Properties)AllDeviceProperties.get(SpecificDeviceName);
	 	
	 	return result;
	 }

	public static void main(String[] args) {
	}

}
