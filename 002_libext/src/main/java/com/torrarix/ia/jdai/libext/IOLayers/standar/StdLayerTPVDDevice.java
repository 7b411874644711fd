/*
 * Adapts a payment terminal device to a generic operation interface: execute reads the "operation"
 * key of a Hashtable of string parameters, calls the matching device method and returns its raw
 * result, and mapResultData turns that raw result into a Hashtable of string outputs for the same
 * operation. mapErrorCode maps a failure through the base class and, for error codes listed in
 * configuration, asks the device to end the transaction and show the remove-card window. Static
 * fields are shared by every instance: one idle supervisor registered once, the remove-card error
 * list built from the first device's configuration, and two timestamps that the PIN and waitForOK
 * operations set and the getData mapping reads later. The getSign and getSignOnBuffer mappings
 * write the signature image and BIO data to files or to in-memory buffers through the two private
 * stream helpers.
 */
package com.torrarix.ia.jdai.libext.IOLayers.standar;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceSupervisor;
import com.torrarix.ia.jdai.libext.device.JDAITPVDevice;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVCryptContainer;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVEventData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVPINValidationData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSenDataObject;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVShowDisplayData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignPixelData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.JDAITPVDevice_XML;
import com.torrarix.ia.jdai.libext.tools.JDAITools;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.Tracer;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Operations not handled here fall through to StdLayerBaseDevice in execute and, for the mapping
 * branch that ends the second if-chain, in mapResultData.
 */
public class StdLayerTPVDDevice extends StdLayerBaseDevice{

	/**
	 * The same device object the base class holds, cast once in the constructor so
	 * terminal-specific methods and configuration constants can be reached without casting at each
	 * call.
	 */
	JDAITPVDevice TPVDevice = null;

	/**
	 * Created and registered with JDAIDeviceSupervisor by the first instance only; later instances
	 * find it non-null and skip registration, so the listener is added once per class load.
	 */
	static StdLayerTPVIdleDeviceSupervisor IddleSupervisor = null;
	/**
	 * Error codes as strings that trigger the remove-card window in mapErrorCode; filled once from
	 * the first device's CTE_TPV_REMOVE_CARD_ERRORS and reused by all instances afterwards.
	 */
	static Vector ShowRemoveCardErrorList = null;
	/**
	 * Declared for the remove-card window name; mapErrorCode and removeChipCard read the device
	 * constant CTE_TPV_REMOVE_CARD_WINDOW_NAME directly instead.
	 */
	static String ShowRemoveCardWindowName = "";
	/**
	 * Cleared before each synchronous PIN validation or PIN block request and set only when the
	 * PIN is reported correct; the getData mapping returns it as Session_Time when a transaction
	 * is started.
	 */
	static String LastEMVPINValidationTimeStamp = "";
	/**
	 * Set by waitForOK from the event's timestamp, including when the user pressed cancel; the
	 * getData mapping returns it as Operation_Time.
	 */
	static String LastOkPressedTimeStamp = "";

	/**
	 * The argument must be a JDAITPVDevice, or the cast on the next statement throws
	 * ClassCastException after the base class has already stored it.
	 */
	public StdLayerTPVDDevice(JDAIBaseDevice jdaiDevice) {
		super(jdaiDevice);
		this.TPVDevice = (JDAITPVDevice)jdaiDevice;
		//Creamos un supervisor de idle
		if(IddleSupervisor==null){
			// The idle supervisor is created and registered as an event listener only when no
			// earlier instance did so.
			IddleSupervisor = new StdLayerTPVIdleDeviceSupervisor();
			JDAIDeviceSupervisor.addEventListener(IddleSupervisor);
		}
		// The list is built only once; a second device with a different error configuration still
		// uses the first device's list.
		if(ShowRemoveCardErrorList==null){
			ShowRemoveCardErrorList = new Vector();
			try{
				// Entries are not trimmed, so a value like "5, 7" yields "5" and " 7", and an
				// error code 7 would not match the second entry; a null constant makes split
				// throw, leaving the list empty through the catch below.
				String[] errorList = this.TPVDevice.CTE_TPV_REMOVE_CARD_ERRORS.split(",");
				for(int i=0;i<errorList.length;i++){
					try{
						ShowRemoveCardErrorList.add(errorList[i]);
					}catch(Exception ex){}
				}
			}catch(Exception ex){
				ShowRemoveCardErrorList = new Vector();
			}
		}
	}

	/**
	 * Dispatches on the case-insensitive operation name; each branch reads its own optional keys,
	 * falls back to device configuration for timeouts, and leaves result null for operations that
	 * return nothing. Device exceptions propagate as JDAIException, except where a branch catches
	 * specific error codes and converts them into a result. Unknown operations go to the base
	 * class.
	 */
	public Object execute(Hashtable inData) throws JDAIException {
		JDAITracer.traceIn(this,new Object[]{inData});
		Object result = null;
		String operation = (String)inData.get("operation");
		// Built on every call from the optional "windowName" key, possibly with a null name, and
		// handed to the card, PIN and card-data operations as the window to show while waiting.
		JDAITPVWindowData defaultWindow =  new JDAITPVWindowData((String)inData.get("windowName"));
		// Any data transfer still in progress is stopped before every operation, including the
		// read-only ones, so a running package send is interrupted by the next call.
		this.TPVDevice.stopSendindData();
		// A missing "operation" key makes this comparison throw NullPointerException after the
		// transfer has already been stopped.
		if(operation.equalsIgnoreCase("getSignPixels")){
			result = this.TPVDevice.getSignData(-1, null);
		}else if(operation.equalsIgnoreCase("getSignPixelsFromBIOData")){
			//Obtenemos los bios directamente o a traves del fichero...
			if(inData.containsKey("BIOData")){
				// BIOData given directly takes precedence over BIODataFileName when both are
				// present.
				result = inData.get("BIOData");
			}else if(inData.containsKey("BIODataFileName")){
				File bioDataFile = new File((String)inData.get("BIODataFileName"));
				if(bioDataFile.exists()){
					//Leemos el stream
					FileInputStream inStream = null; 
					int tempInt = 0;
					// The file is read in 256-byte chunks and each chunk is decoded on its own
					// with the platform default charset and appended to the growing string.
					byte[] buffer = new byte[256];
					String tempResult = "";
					try{
						inStream = new FileInputStream(bioDataFile);
						do{
							tempInt = inStream.read(buffer);
							if (tempInt>0){
								// Read failures are swallowed by the catch below, leaving result
								// null so the empty check that follows raises error 10.
								tempResult = tempResult + new String(buffer, 0, tempInt);
							}						
						}while(tempInt > 0);
						result = tempResult;
					}catch(Exception ex){
						result = null;
					}finally{try{inStream.close();}catch(Exception ex){}}
				}
			}
			// An absent parameter, a missing file, a read failure and an empty file all end here
			// as the same "Wrong parameter" error; the pixels are parsed later in mapResultData.
			if(result == null || "".equals(result)){
				throw new JDAIException(TPVDevice
						,10
						, "Wrong parameter "
						, null
						, null);
			}
		}else if(operation.equalsIgnoreCase("getSignPixelsAndWaitForOk")){
			// Default timeout comes from device configuration; a "timeout" string that does not
			// parse as an integer is ignored and the default stays.
			int timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_WAITFOROKONSIGN;
			JDAITPVEventData event = new JDAITPVEventData(4);
			// The accepted keys are the comma-separated values of
			// CTE_TPV_GETSIGNPIXEL_WAITFOROKKEYS, set as a plain String array on an event of type
			// 4.
			event.setEventData(this.TPVDevice.CTE_TPV_GETSIGNPIXEL_WAITFOROKKEYS.split(","));
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			try{
				// On error 119 the data carried by the exception becomes the result; any other
				// error code is rethrown unchanged.
				result = this.TPVDevice.getSignData(timeout,event);
			}catch(JDAIException jDAIEx){
				//Con el error 119 devolvemos los pixeles leidos...
				if(jDAIEx.getErrorCode()==119){
					result = jDAIEx.getData();
				}else{
					//Se vuelve a lanzar la JDAI
					throw jDAIEx;
				}
			}
		}else if(operation.equalsIgnoreCase("getSignPixelsAndReadKeyboard")){
			// Unlike the wait-for-OK variant, the event data here is a Hashtable mapping each key
			// type to its array of accepted keys.
			JDAITPVEventData event = new JDAITPVEventData(4);
			Hashtable eventData = new Hashtable();
			eventData.put(this.TPVDevice.CTE_TPV_KEY_TYPE_KEYBOARD,this.TPVDevice.CTE_TPV_GETSIGNPIXEL_READKEYBOARDKEYS.split(","));
			// Touch keys are added only when the touchscreen flag is exactly "true"; otherwise
			// only keyboard keys end the capture.
			if("true".equals(this.TPVDevice.CTE_TPV_WAITFOROK_TOUCHSCREEN_ENABLED)){
				eventData.put(this.TPVDevice.CTE_TPV_KEY_TYPE_TOUCH,this.TPVDevice.CTE_TPV_GETSIGNPIXEL_READKEYBOARDTOUCHKEYS.split(","));
			}
			event.setEventData(eventData);
			try{
				// Capture runs without a timeout (-1); the end of capture is reported through the
				// exceptions below, whose data becomes the key string that mapResultData returns
				// as keyPressed.
				result = this.TPVDevice.getSignData(-1, event);
			}catch(JDAIException jDAIEx){
				// For errors 110 and 101 the exception data is used only if it is a String;
				// otherwise the exception falls through to the later checks and is rethrown.
				if((jDAIEx.getErrorCode()==110
						||jDAIEx.getErrorCode()==101) 
						&& jDAIEx.getData() instanceof String){
					result = (String)jDAIEx.getData();
				}else if(jDAIEx.getErrorCode()==120&&
						(jDAIEx.getData()instanceof JDAITPVEventData) && 
						((JDAITPVEventData)jDAIEx.getData()).getEventData() instanceof String[] &&
						((String[])((JDAITPVEventData)jDAIEx.getData()).getEventData()).length > 0){
					// For error 120 the first key of the String array inside the returned event is
					// taken; an empty array or another data type leads to a rethrow.
					result =  ((String[])((JDAITPVEventData)jDAIEx.getData()).getEventData())[0];
				}else if(jDAIEx.getErrorCode()==119){
					//Se lanza el evento OK por simulacion
					result = this.TPVDevice.CTE_TPV_KEY_OK;
				}else{
					//Se vuelve a lanzar la JDAI
					throw jDAIEx;
				}
			}
		}else if(operation.equalsIgnoreCase("getSign")){
			// Returns the device's sign data object; mapResultData for getSign writes it to the
			// configured image and BIO files.
			result = this.TPVDevice.endSign();
		}else if(operation.equalsIgnoreCase("resetSignRead")){
			this.TPVDevice.resetSignRead();
		}else if(operation.equalsIgnoreCase("getConfiguration")){
			// A null keys array is passed when "keys" is absent or not a String, leaving the
			// choice of keys to the device.
			String[] keys = null;
			if(inData.containsKey("keys")){
				try{keys=((String)inData.get("keys")).split(",");}catch(Exception ex){}
			}
			result = this.TPVDevice.getConfiguration(keys);
		}else if(operation.equalsIgnoreCase("getData")){
			String[] keys = null;
			if(inData.containsKey("keys")){
				try{keys=((String)inData.get("keys")).split(",");}catch(Exception ex){}
			}
			result = this.TPVDevice.getData(keys);
		}else if(operation.equalsIgnoreCase("getLogs")){
			// The "logsProperties" value is split on commas or semicolons into name=value pairs
			// before being handed to the device.
			Properties logsProperties = new Properties();
			String[] logsPropertiesS = inData.containsKey("logsProperties")?((String)inData.get("logsProperties")).split("[,;]"):(String[])new String[0];
			for(int i=0;i<logsPropertiesS.length;i++){
				// For example "a=1;b,c=2=3" yields a=1, b with an empty value, and c=2, since only
				// the first two parts of each split on "=" are used.
				if(logsPropertiesS[i].split("=").length >= 2){
					logsProperties.setProperty(logsPropertiesS[i].split("=")[0], logsPropertiesS[i].split("=")[1]);
				}else{
					logsProperties.setProperty(logsPropertiesS[i],"");
				}
			}
			// The device writes the logs to a local file itself; this branch returns no result.
			this.TPVDevice.getLogsAndWriteOnLocalFile(logsProperties,null);
		}else if(operation.equalsIgnoreCase("setLogLevel")){
			//Agregamos los parametros correspondientes
			JDAITools.checkParameters(JDAIDevice, "logLevel=INIGNORECASE(DISABLE,WARNING,INFO,DETAILS)", inData);
			//Insertamos cada vez un dato para setear el log level
			String logLevelValue = "1";
			// checkParameters has already restricted logLevel to four names; WARNING keeps the
			// default "1", while DISABLE, INFO and DETAILS map to "0", "2" and "3".
			if("DISABLE".equalsIgnoreCase((String)inData.get("logLevel"))){
				logLevelValue = "0";
			}
			if("INFO".equalsIgnoreCase((String)inData.get("logLevel"))){
				logLevelValue = "2";
			}
			else if("DETAILS".equalsIgnoreCase((String)inData.get("logLevel"))){
				logLevelValue = "3";
			}			
			// The level is sent as a single data object named "LevelLogs" with the numeric string
			// as its value.
			JDAITPVSenDataObject logLevelData = JDAITPVSenDataObject.getDataInstance("LevelLogs",logLevelValue);

			this.TPVDevice.sendData(new JDAITPVSenDataObject[]{logLevelData});

		}else if(operation.equalsIgnoreCase("showWindow")){
			//Formamos la ventana JDAI para pintarla
			JDAITPVWindowData windowData=null;
			//Comprobamos si esta ppreparado el metodo para recibir como parametros
			//una ventana estandar jdai o los parametros v1,v2,v3,id1,id2,id3
			if("false".equals(this.TPVDevice.CTE_TPV_SHOWWINDOW_WITH_JDAI_FORMAT)){
				// This branch runs only when CTE_TPV_SHOWWINDOW_WITH_JDAI_FORMAT is exactly
				// "false"; any other value, including null, uses the XML window definition branch
				// below.
				JDAITracer.trace(this, "STD showWindow", null);
				//Agregamos los parametros correspondientes
				JDAITools.checkParameters(JDAIDevice, "windowName#number=INTEGER", inData);
				//Obtenemos los parametros basicos
				int number = Integer.parseInt((String)inData.get("number"));
				// The required windowName and number were checked above; frameName and delay are
				// optional here.
				String window = (String)inData.get("windowName");
				String frame = (String)inData.get("frameName");
				String delay = (String)inData.get("delay");
				windowData = new JDAITPVWindowData(window);
				// For number=2 the loop requires id1, value1, id2 and value2 and builds one
				// display entry per pair; a missing pair fails in checkParameters.
				JDAITPVShowDisplayData[] displayData = new JDAITPVShowDisplayData[number];
				for(int i=0;i<number;i++){
					JDAITools.checkParameters(JDAIDevice, "id" + (i+1) + "#" + "value" + (i+1), inData);
					displayData[i] = JDAITPVShowDisplayData.getInstance(
							(String)inData.get("id" + (i+1))
							, (String)inData.get("value" + (i+1)));
				}
				//Si hay frame se agrega el display Data al frame, sino se agrega a la ventana
				if(frame != null && frame.length() != 0){
					// With a frame name the display entries go into a subwindow of that name
					// rather than onto the window itself.
					windowData.addSubwindow(new JDAITPVWindowData(frame,displayData));
				}else{
					windowData.setDisplayData(displayData);
				}
				//Si hay delay se agrega a la ventana
				if(delay != null && delay.matches("\\d+")){
					// Only a delay made of digits is applied; a value like "-5" or "2s" is
					// ignored.
					windowData.setDelay(Integer.parseInt(delay));
				}
				// Setting the supervise flag requires the device to be the XML implementation; any
				// other device type makes this cast throw ClassCastException.
				if("true".equals(inData.get("supervise"))){
					//El dispositivo debe ser de tipo XML
					((JDAITPVDevice_XML)this.TPVDevice).SuperviseOnEndOperation = true;
				}
			}
			else{
				JDAITracer.trace(this, "JDAI showWindow", null);
				// In this branch frameName names an XML definition file, not a frame inside a
				// window.
				JDAITools.checkParameters(JDAIDevice, "frameName", inData);
				String windowName = (String)inData.get("frameName") + ".xml";
				// The file is looked up as base path, device-specific name and frameName plus
				// ".xml", joined by the platform separator.
				String windowFile = TPVDevice.CTE_TPV_WINDOWS_DEFINITION_BASE_PATH + File.separator + TPVDevice.getSpecificDeviceName() + File.separator + windowName;
				String key = "";
				// Hashtable enumeration order is not the order the keys were added, so the
				// components map follows the table's internal order, not id1, id2, id3.
				LinkedHashMap windowComponents = new LinkedHashMap();
				for(Enumeration keys = inData.keys();keys.hasMoreElements();){
					key = (String)keys.nextElement();
					// Every key starting with "id" is paired with the "value" key of the same
					// suffix, so id3 pairs with value3; an id without its value is skipped.
					if(key.startsWith("id")){
						Object oNombre = null;
						Object oValor = null;
						if(inData.containsKey(key))
							oNombre = inData.get(key);
						String key2 = "value" + key.substring(2);
						if(inData.containsKey(key2))
							oValor = inData.get(key2);
						if(oNombre!=null && oValor!=null)
							windowComponents.put((String)oNombre, (String)oValor);
					}
				}
				// The component names and values fill the XML window definition before it is shown
				// by the call after the branch.
				windowData = JDAITPVWindowData.xmlToWindowData(windowFile, windowComponents);
			}
			this.TPVDevice.showWindow(windowData);
		}else if(operation.equalsIgnoreCase("showJDAIWindow")){
			String windowFile;
			
			if(inData.containsKey("WindowName"))
			{
				// The inline form requires WindowName and an integer Components count; the whole
				// parameter table is then turned into a window by fromHashtable.
				JDAITools.checkParameters(JDAIDevice, "WindowName#Components=INTEGER", inData);
				
				JDAITPVWindowData window;
				window = JDAITPVWindowData.fromHashtable((Hashtable)inData);

				this.TPVDevice.showWindow(window);
			}
			else
			{
				// Without WindowName a definition file named by JDAIWindowName is required; no
				// ".xml" extension is appended here, unlike showWindow.
				JDAITools.checkParameters(JDAIDevice, "JDAIWindowName", inData);
				
				String windowName = (String)inData.get("JDAIWindowName");
				windowFile = TPVDevice.CTE_TPV_WINDOWS_DEFINITION_BASE_PATH + File.separator +
					TPVDevice.getSpecificDeviceName() + File.separator + windowName;
				String key = "";
				LinkedHashMap windowData = new LinkedHashMap();
				for(Enumeration keys=inData.keys(); keys.hasMoreElements(); )
				{
					key = (String)keys.nextElement();
					
					// Every other key in the table, except the window name and the routing keys
					// device and operation, is passed to the definition as window data.
					if(!key.equals("JDAIWindowName") && !key.equals("device") && !key.equals("operation"))
					{
						windowData.put(key, inData.get(key));
					}
				}
				
				JDAITPVWindowData window;
				window = JDAITPVWindowData.xmlToWindowData(windowFile, windowData);

				this.TPVDevice.showWindow(window);				
			}
		}else if(operation.equalsIgnoreCase("startTransaction")){
			//Comenzamos una transaccion y no hay eventos
			this.TPVDevice.startTransaction(-1, null, null);
		}else if(operation.equalsIgnoreCase("endTransaction")){
			// The delay defaults to -1 when absent or unparsable.
			int delay = -1;
			if(inData.containsKey("delay")){
				try{delay=Integer.parseInt((String)inData.get("delay"));}catch(Exception ex){}
			}
			//Se termina sin ventana definida
			this.TPVDevice.endTransaction(-1, null, false, delay);
		}else if(operation.equalsIgnoreCase("insertChipCard")){
			// The initial 60000 is replaced by the configured timeout on the next line; a parsable
			// "timeout" parameter overrides both.
			int timeout = 60000;
			timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_INSERTCHIPCARD;
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			//Lo primero vemos si tiene en compte el timeout que se le pasa
			this.TPVDevice.startTransaction(timeout, new JDAITPVEventData(1), defaultWindow);
		}else if(operation.equalsIgnoreCase("swipeCard")){
			int timeout = 60000;
			timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_SWIPECARD;
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			//Lo primero vemos si tiene en compte el timeout que se le pasa
			// Si se ha seteado la operacion como Asincrona la lanzamos asi
			if(isAsyncOperation(inData)){
				JDAITPVEventData eventToWait = new JDAITPVEventData(16);
				this.TPVDevice.waitForEventAsync(eventToWait, defaultWindow);
			}
			//Si no es Asincrona la instruccion es diferente.
			else{
				JDAITPVEventData eventToWait = new JDAITPVEventData(16);
				this.TPVDevice.startTransaction(timeout, eventToWait, defaultWindow);
			}
		}else if(operation.equalsIgnoreCase("insertCard")){
			int timeout = 60000;
			JDAITPVEventData eventData = null;
			// Each card source flag counts only when its value is exactly "true".
			boolean chip = "true".equals(inData.get("CHIP"));
			boolean swipe = "true".equals(inData.get("SWIPE"));
			boolean contactless_default = "true".equals(inData.get("CONTACTLESS"));
			boolean contactless_smc = "true".equals(inData.get("CONTACTLESS_SMC"));
			boolean contactless_mifare = "true".equals(inData.get("CONTACTLESS_MIFARE"));
			boolean contactless_pay = "true".equals(inData.get("CONTACTLESS_PAY"));
			int eventID = 0;
			timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_INSERTCARD;
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			//Marcamos el evento adecuado
			if(chip) eventID++;
			// The flags are summed into one event id; for example CHIP, SWIPE and
			// CONTACTLESS_MIFARE together give 1 + 16 + 64 = 81.
			if(swipe) eventID+=16;
			// CONTACTLESS takes precedence over the three specific contactless flags, which are
			// then ignored; its value comes from configuration and falls back to 32 when that does
			// not parse.
			if(contactless_default){
				try{eventID+=Integer.parseInt(this.TPVDevice.CTE_TPV_DEFAULT_CONTACTLESS);}catch(Exception ex){eventID+=32;}
			}else{
				if(contactless_smc) eventID+=32;
				if(contactless_mifare) eventID+=64;
				if(contactless_pay) eventID+=128;
			}
			// With no flags set the id stays 0 and a null event is passed to startTransaction.
			if(eventID!=0) eventData = new JDAITPVEventData(eventID);
			this.TPVDevice.startTransaction(timeout, eventData, defaultWindow);
		}else if(operation.equalsIgnoreCase("removeChipCard")){
			int timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_REMOVECHIPCARD;
			// Vemos si nos pasan el timeout por parametros
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			//Terminaremos con el con el timeout pasado por parametros vamos a pintar la ventana que deberia salir mientras esperamos.
			JDAITPVWindowData windowData = new JDAITPVWindowData(this.TPVDevice.CTE_TPV_REMOVE_CARD_WINDOW_NAME);
			try{
				this.TPVDevice.endTransaction(timeout, windowData, true, -1);
			}catch(JDAIException jDAIEx){
				// On error 103 the transaction end is called again with timeout -100 and the same
				// window, and the original exception is rethrown whether or not that retry
				// succeeds.
				if(jDAIEx.getErrorCode()==103){
					this.TPVDevice.endTransaction(-100, windowData, true, -1);
				}
				throw jDAIEx;
			}
		}else if(operation.equalsIgnoreCase("isChipCardInserted")){
			// A 1 ms wait acts as a probe: the call returns normally only if the chip event is
			// already present.
			int timeout = 1;
			result = new Boolean(true);
			//Lo primero vemos si tiene en compte el timeout que se le pasa
			try{
				this.TPVDevice.waitForEvent(timeout, new JDAITPVEventData(1), defaultWindow);
			}catch(JDAIException jdaiEx){
				//Si espera la tarjeta va a saltar un evento de timeout pero esto no lo consideramos como una excepcion
				result = new Boolean(false);
				// The exception carries false as its data so callers that receive it still see the
				// card-absent answer.
				jdaiEx.setData(result);
				// Error 102 is treated as "no card" and the operation returns false; any other
				// code is rethrown.
				if(jdaiEx.getErrorCode()!=102){
					//Relanzamos la excepcion si es inesperada
					throw jdaiEx;
				}
			}
		}else if(operation.equalsIgnoreCase("emvPinValidation")){
			int timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_INSERTPIN;
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			//Lo primero vemos si tiene en compte el timeout que se le pasa
			LastEMVPINValidationTimeStamp = "";
			result = this.TPVDevice.emvPINValidation(timeout, defaultWindow);
			// The cast assumes the device returns a JDAITPVPINValidationData; the timestamp is
			// kept only when the PIN is reported correct.
			if(((JDAITPVPINValidationData)result).isPINOk()){
				LastEMVPINValidationTimeStamp = ((JDAITPVPINValidationData)result).getTimeStampString();
			}
		}else if(operation.equalsIgnoreCase("getPINBlock")){
			int timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_INSERTPIN;
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			if(isAsyncOperation(inData)){
				// The asynchronous path returns whatever executeAsyncCommand returns and leaves
				// LastEMVPINValidationTimeStamp unchanged.
				result = this.TPVDevice.executeAsyncCommand("getPINBlock",new Object[]{new Integer(timeout),defaultWindow});
			}else{
				//Lo primero vemos si tiene en compte el timeout que se le pasa
				LastEMVPINValidationTimeStamp = "";
				result = this.TPVDevice.getPINBlock(timeout, defaultWindow);
				if(((JDAITPVPINValidationData)result).isPINOk()){
					LastEMVPINValidationTimeStamp = ((JDAITPVPINValidationData)result).getTimeStampString();
				}
			}
		}else if(operation.equalsIgnoreCase("readDataCard")){
			// Only the PAN and its sequence number are requested; mapResultData exposes them as
			// PAN and PANSequenceNumber.
			String[] keys = new String[]{"PAN","PAN_Seq_Number"};
			result = this.TPVDevice.readCardData(keys, defaultWindow);
		}else if(operation.equalsIgnoreCase("waitForOK")){
			int timeout = this.TPVDevice.TIMEOUT_TPV_OPERATIVE_WAITFOROK;
			// Chip checking is on by default and turned off only by a value other than "true".
			boolean checkChipInserted = true;
			if(inData.containsKey("timeout")){
				try{timeout=Integer.parseInt((String)inData.get("timeout"));}catch(Exception ex){}
			}
			if(inData.containsKey("checkChipInserted")){
				try{checkChipInserted="true".equals((String)inData.get("checkChipInserted"));}catch(Exception ex){}
			}
			String keyPressed = "";
			JDAITPVEventData event = null;
			JDAITPVEventData eventResult = null;
			Hashtable eventData = new Hashtable();
			// The event type is 6 when chip checking is on and 4 otherwise; the accepted keys are
			// set the same way in both cases.
			if(checkChipInserted){
				event = new JDAITPVEventData(6);
			}else{
				event = new JDAITPVEventData(4);
			}
			// OK and cancel are both accepted so the wait ends on either; cancel is turned into an
			// error after the event returns.
			eventData.put(this.TPVDevice.CTE_TPV_KEY_TYPE_KEYBOARD,new String[]{this.TPVDevice.CTE_TPV_KEY_OK, this.TPVDevice.CTE_TPV_KEY_CANCEL});

			if("true".equals(this.TPVDevice.CTE_TPV_WAITFOROK_TOUCHSCREEN_ENABLED)){
				eventData.put(this.TPVDevice.CTE_TPV_KEY_TYPE_TOUCH,new String[]{this.TPVDevice.CTE_TPV_KEY_TOUCH_OK, this.TPVDevice.CTE_TPV_KEY_TOUCH_CANCEL});
			}

			event.setEventData(eventData);
			// Reset before waiting so a timeout or device failure leaves the timestamp empty
			// instead of stale.
			LastOkPressedTimeStamp = "";
			//Lo primero vemos si tiene en compte el timeout que se le pasa
			eventResult = this.TPVDevice.waitForEvent(timeout, event, defaultWindow);
			// The raw event is the result whether OK or cancel was pressed; mapResultData reads
			// its timestamp into Operation_Time.
			result=eventResult;
			// If the event data is not a String, keyPressed stays empty and the operation ends
			// normally, as for OK.
			if(eventResult.getEventData() instanceof String){
				keyPressed = (String)eventResult.getEventData();
			}
			// The timestamp is stored before the cancel check, so a cancelled wait still updates
			// Operation_Time for a later getData.
			LastOkPressedTimeStamp = eventResult.getTimeStampString();
			if(this.TPVDevice.CTE_TPV_KEY_CANCEL.equals(keyPressed)
				||this.TPVDevice.CTE_TPV_KEY_TOUCH_CANCEL.equals(keyPressed)
				){
				// Both keyboard and touch cancel keys end the operation with error 101.
				throw new JDAIException(this.JDAIDevice, 101, "The user has canceled the operation", null);
			}
		}else if(operation.equalsIgnoreCase("setDataFile")){
			//Agregamos los parametros correspondientes
			JDAITools.checkParameters(JDAIDevice, "fileName#fileType#filePath#fileVersion#action#packageVersion", inData);
			//Vamos insertando cada vez un dato de los que se reciben
			String[] fileNames = ((String)inData.get("fileName")).split(",");
			// All six lists are comma-separated and indexed by position; each of them must have at
			// least as many entries as fileName, or the indexing in the loop throws
			// ArrayIndexOutOfBoundsException.
			String[] fileTypes = ((String)inData.get("fileType")).split(",");
			String[] filePaths = ((String)inData.get("filePath")).split(",");
			String[] fileVersions = ((String)inData.get("fileVersion")).split(",");
			String[] actions = ((String)inData.get("action")).split(",");
			String[] packageVersions = ((String)inData.get("packageVersion")).split(",");
			//Ahora procesamos adicionalmente los parametros opcionales
			String[] nextByte = inData.containsKey("nextByte")?((String)inData.get("nextByte")).split(","):(String[])new String[0];
			// Both flags are true only for the exact value "true" and are applied to every file in
			// the request.
			boolean critical = "true".equals(inData.get("critical"));
			boolean rollback = "true".equals(inData.get("rollback"));
			int typeID = 0;
			int actionID = 0;
			// One data object is built per file name and all of them are sent in a single sendData
			// call after the loop.
			JDAITPVSenDataObject[] version = new JDAITPVSenDataObject[fileNames.length];
			for(int i=0;i<version.length;i++){
				// typeID and actionID are declared outside the loop, so an unrecognised type or
				// action keeps the value from the previous entry, or 0 for the first one.
				if("IMAGE".equalsIgnoreCase(fileTypes[i]))
					typeID=34;
				else if("APPLICATION".equalsIgnoreCase(fileTypes[i]))
					typeID=6;
				else if("LIBRARY".equalsIgnoreCase(fileTypes[i]))
					typeID=10;
				else if("PACKAGE".equalsIgnoreCase(fileTypes[i]))
					typeID=514;
				else if("TEMPLATE".equalsIgnoreCase(fileTypes[i]))
					typeID=258;

				// UPDATE maps to 0 and DELETE to 1; both are matched ignoring case.
				if("UPDATE".equalsIgnoreCase(actions[i]))
					actionID=0;
				if("DELETE".equalsIgnoreCase(actions[i]))
					actionID=1;

				JDAITPVSenDataObject imageObject = JDAITPVSenDataObject.getDataFileInstance(
										typeID
										,actionID
										,fileNames[i]
										,packageVersions[i]
										,""
										,fileVersions[i]
										,filePaths[i]
										,""
										,""
										, "" 
										, critical
										, rollback
										, null);
				//Comprobamos si tiene posicion de inicio para el envio
				if(i<nextByte.length&&nextByte[i].matches("\\d+")){
					// Only numeric start positions are applied; for nextByte="0,,120" the first
					// file starts at 0, the second has none and the third starts at 120.
					imageObject.setNextBytePositionToSend(Integer.parseInt(nextByte[i]));
				}
				version[i]=imageObject;
			}
			// All file objects are sent in one call, in the order of the fileName list.
			this.TPVDevice.sendData(version);
		}else if(operation.equalsIgnoreCase("sendPackage")){
			/*Si el envio de los datos devuelve el error 115 (el dispositivo resetea durante la carga)
			 * no se lanza excepcion; los datos se pueden comprobar una vez arranque el TPV con el metodo getConfiguration
			 * */
			//Tratamiento de parametros
			String packageFileName = this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_FOLDER + this.TPVDevice.getSpecificDeviceName() +File.separator+ this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_DEFAULT_FILE_NAME;
			JDAITPVSenDataObject[] version = null;
			// Fallback wait in milliseconds, used when neither the package nor configuration gives
			// a parsable reboot time.
			long rebootTime = 40000;
			try{
				if(inData.containsKey("packageFileName")){
					packageFileName = (String)inData.get("packageFileName");
				}
				//Descomprimimos el paquete a una carpeta temporal
				if(!this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER.endsWith("\\")&&!this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER.endsWith("/"))
					this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER+="\\";	
				// The package is unpacked into the temporary folder first; its descriptor XML then
				// lists the files to send.
				JDAITPVSenDataObject.unzipFile(packageFileName, null, this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER);
				//Sacamos la informacion del fichero pero los ficheros siguen estando solo temporales....(Evitamos error por mal check de la versiones)
				version = JDAITPVSenDataObject.getVersionInfoFrom_XMLStandardDescriptionXMLFile(this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER+this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_DESCRIPTOR_FILENAME);
				//Vemos si el integridad de los ficheros esta validada
				if("true".equals(this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_CHECK_INTEGRITY))
					JDAITPVSenDataObject.checkIntegrity(version);
				// The inner try lets error 115 from sendData be absorbed while other errors reach
				// the outer catch, which logs and rethrows them.
				try{
					this.TPVDevice.sendData(version);
					//Si pasa por aqui la actualizacion se ha hecho sin problemas y podemos esperar el tiempo de reset definido
					if("true".equals(this.TPVDevice.CTE_TPV_FIRMWARE_WAIT_REBOOT_TO_END_FW_UPDATE)){
						try{
							//Cogemos el tiempo de reboot del paquete...
							if(version.length>0&&version[0].getRebootTime()>0){
								// The first version entry's reboot time wins when positive;
								// otherwise the configured timeout is parsed, and if that fails
								// the 40000 fallback stays.
								rebootTime = version[0].getRebootTime();
								JDAITracer.trace(this, "Reboot time defined on package version to " + rebootTime + " milliseconds to reboot...", null);
							}else{
								rebootTime = Integer.parseInt(this.TPVDevice.CTE_TPV_FIRMWARE_REBOOT_TIMEOUT);
							}
						}catch(Exception ex){}
						JDAITracer.trace(this, "Waiting " + rebootTime + " milliseconds to reboot...", null);
						// The calling thread sleeps for the whole reboot time, so the operation
						// returns only after the wait.
						try{Thread.sleep(rebootTime);}catch(Exception ex){}						
					}
				}catch(JDAIException jDAIEx){
					//El error 115 (no se pudo enviar el fichero completo) no se propaga
					if(jDAIEx.getErrorCode()!=115){
						throw jDAIEx;
					}
				}
			}catch(JDAIException jDAIEx){
				// Package errors are logged before being rethrown; the finally block still removes
				// the unpacked files.
				Tracer.writeError("JXFS_ERROR->Error updating package:" + jDAIEx);
				//Lanzamos la excepcion al exterior
				throw jDAIEx;
			}finally{
				//Si estaban creados los objetos se borran los ficheros temporales.
				try{if(version!=null)JDAITPVSenDataObject.deleteLocalFiles(version);}catch(Exception ex){}
			}
		}else if(operation.equalsIgnoreCase("updatePackage")){
			// The result stays an empty string when no update package is found, so mapResultData
			// returns VersionUpdated as "".
			result = "";
			// Current version and model are read from the device before any package is chosen;
			// both are used later for the model check and the version comparison.
			Properties configuration = this.TPVDevice.getConfiguration(new String[]{"Sw_Version","Modelo"});
			String currentVersion = configuration.getProperty("Sw_Version");
			String model = configuration.getProperty("Modelo");
			// The package file is chosen from this device folder by the newest version relative to
			// the current one, and the returned name is relative to the folder.
			String packageFolderName = this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_FOLDER + this.TPVDevice.getSpecificDeviceName() +File.separator;
			// Se buscar el fichero correcto dentro de los que pueden estar en el directorio
			String packageFileName = JDAITPVSenDataObject.getPackageZIPFileNameOnFolderWithLastVersion(packageFolderName, null, null, true, currentVersion);
			//Control de versiones
			int currentVersionInt = -1;
			int updatedVersionInt = -1;
			// Same 40000 ms fallback wait as sendPackage.
			long rebootTime = 40000;
			// Variable de parametro opcional,no para el fichero,pero para los objetos generados tras extraer la info.
			boolean stopAllowed = "false".equals(inData.get("stopAllowed"))?false:true;
			//Ahora nos aseguramos de que exista un paquete para updatear por que sino salimos sacando un mensaje..
			if(packageFileName != null && packageFileName.length()>0){
				//Tratamiento de parametros
				JDAITPVSenDataObject[] updateVersion = null;
				// Steps run in order: unpack, read the descriptor, apply stopAllowed, check file
				// integrity, check the device model, send, wait for reboot, compare versions; any
				// JDAIException stops the sequence and is rethrown after logging.
				try{
					//Descomprimimos el paquete a una carpeta temporal
					JDAITPVSenDataObject.unzipFile(packageFolderName+packageFileName, null, this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER);
					//Sacamos la informacion del fichero pero los ficheros siguen estando solo temporales....(Evitamos error por mal check de la versiones)
					updateVersion = JDAITPVSenDataObject.getVersionInfoFrom_XMLStandardDescriptionXMLFile(this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER+this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_DESCRIPTOR_FILENAME);
					//Sincronizamos la variable de stop allowed del objeto con el parametro opcional llegado.
					JDAITPVSenDataObject.setStopAllowed(stopAllowed,updateVersion);
					//Vemos si el integridad de los ficheros esta validada
					if("true".equals(this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_CHECK_INTEGRITY))
						JDAITPVSenDataObject.checkIntegrity(updateVersion);
					//Vemos si el modelo configurado del dispositivo coincide con el tipo de paquete
					if("true".equals(this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_CHECK_DEVICE_MODEL)
							&& (updateVersion[0].getDeviceModelPattern() == null
							|| model==null
							|| !model.matches(updateVersion[0].getDeviceModelPattern()))){
						// The model check fails when the package has no model pattern, the device
						// reports no model, or the model does not match the pattern as a regular
						// expression.
						Tracer.writeError("JXFS_ERROR->Error updating package. Incorrect device model: Device model=" + model + " .Version model:"+ updateVersion[0].getDeviceModelPattern());
						throw new JDAIException(this.TPVDevice, 116, "Incorrect device model: Device model=" + model + " .Version model:" + updateVersion[0].getDeviceModelPattern(), null, null);
					}
					//Agregamos los ficheros a la mochila
					try{
						// As in sendPackage, error 115 from sending is absorbed and the sequence
						// continues with the version comparison.
						this.TPVDevice.sendData(updateVersion);
						//Si pasa por aqui la actualizacion se ha hecho sin problemas y podemos esperar el tiempo de reset definido en el fichero de update
						if("true".equals(this.TPVDevice.CTE_TPV_FIRMWARE_WAIT_REBOOT_TO_END_FW_UPDATE)){
							try{
								//Cogemos el tiempo de reboot del paquete...
								if(updateVersion.length>0&&updateVersion[0].getRebootTime()>0){
									rebootTime = updateVersion[0].getRebootTime();
									JDAITracer.trace(this, "Reboot time defined on package version to " + rebootTime + " milliseconds to reboot...", null);
								}else{
									rebootTime = Integer.parseInt(this.TPVDevice.CTE_TPV_FIRMWARE_REBOOT_TIMEOUT);
								}
							}catch(Exception ex){}
							JDAITracer.trace(this, "Waiting " + rebootTime + " milliseconds to reboot...", null);
							try{Thread.sleep(rebootTime);}catch(Exception ex){}
						}
					}catch(JDAIException jDAIEx){
						//El error 115 (no se pudo enviar el fichero completo) no se propaga
						if(jDAIEx.getErrorCode()!=115){
							throw jDAIEx;
						}
					}
					//Control de versiones
					try{currentVersionInt = Integer.parseInt(currentVersion.replaceAll("[.R]", ""));}catch(Exception ex){currentVersionInt=-1;/**Problemas en la definicion de la version**/}
					try{updatedVersionInt = Integer.parseInt(updateVersion[0].getPackageVersion().replaceAll("[.R]", ""));}catch(Exception ex){updatedVersionInt=-1;/**Problemas en la definicion de la version**/}
					// The result is the larger of the two versions as a string; with current
					// "1.05" and package "1.10", 110 is larger, so "1.10" is returned.
					result = (currentVersionInt > updatedVersionInt)?currentVersion:updateVersion[0].getPackageVersion() + "";
					//Comprobamos que la informacion del paquete con los cask sea igual
					if("true".equals(this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_CHECK_UPDATE_INTEGRITY)
					   && updatedVersionInt >= currentVersionInt && !updateVersion[0].isCritical()){
						// The installed file information is read back from the device after the
						// update, for comparison with the package contents.
						Properties loadedPackageInfo = this.TPVDevice.getConfiguration(new String[]{"Sw_Version","Modelo","Info_Version"});
						//de los ficheros instalados construimos un objeto JDAITPVSenDataObject[] para comparar la version de los ficheros instalados
						JDAITPVSenDataObject[] loadedVersion = loadedPackageInfo != null?JDAITPVSenDataObject.getVersionInfoFrom_configurationVersionInfo(loadedPackageInfo.getProperty("Sw_Version"), loadedPackageInfo.getProperty("Info_Version")):null;
						try{
							JDAITPVSenDataObject.compareVersions(updateVersion, loadedVersion , false, true);	
						}catch(JDAIException jDAIEx){
							Tracer.writeError("JXFS_ERROR->Error updating package " + updateVersion[0].getPackageVersion() + ":" + jDAIEx.getMessage());
							// A mismatch is rethrown as error 113 with the package version as its
							// argument; the outer catch logs it again before rethrowing.
							throw new JDAIException(this.TPVDevice, 113, jDAIEx.getMessage(), null, new String[]{updateVersion[0].getPackageVersion()});
						}
					}
				}catch(JDAIException jDAIEx){
					Tracer.writeError("JXFS_ERROR->Error updating package:" + jDAIEx.getMessage());
					//Lanzamos la excepcion al exterior
					throw jDAIEx;
				}finally{
					//Si estaban creados los objetos se borran los ficheros temporales.
					try{if(updateVersion!=null)JDAITPVSenDataObject.deleteLocalFiles(updateVersion);}catch(Exception ex){}
				}
			}else{
				// A missing package only logs an error; the operation still succeeds with an empty
				// result.
				Tracer.writeError("JXFS_ERROR->updatePackage:No firmware update file found");
			}
		}else if(operation.equalsIgnoreCase("getPackageInfo")){
			// The table starts with the four output keys filled by fillHashtable, and the branches
			// below overwrite them when a value is known.
			result = JDAITools.fillHashtable("Sw_version,Info_version,Update_version,Update_fileName");
			String packageFolderName = this.TPVDevice.CTE_TPV_FIRMWARE_PACKAGE_FOLDER + this.TPVDevice.getSpecificDeviceName() +File.separator;
			Properties currentPackageInfo = this.TPVDevice.getConfiguration(new String[]{"Sw_Version","Modelo","Info_Version"});
			String currentVersion = currentPackageInfo.getProperty("Sw_Version");
			String currenVersionInfo = currentPackageInfo.getProperty("Info_Version");
			// Uses the same folder and selection call as updatePackage, so it reports the package
			// that updatePackage would install.
			String updateFileName = JDAITPVSenDataObject.getPackageZIPFileNameOnFolderWithLastVersion(packageFolderName, null, null, true, currentVersion);
			if(updateFileName != null && updateFileName.length()>0){
				//Sacamos el fichero descriptor
				String descriptorXMLInfoFile = JDAITPVSenDataObject.getPackageInfoFromZipFile(packageFolderName + updateFileName, null);
				// Only the descriptor file is read from the zip, and the version of its first
				// entry is reported as Update_version.
				String updateVersion = JDAITPVSenDataObject.getVersionInfoFrom_XMLStandardDescriptionXML(descriptorXMLInfoFile, null, null)[0].getPackageVersion();
				((Hashtable)result).put("Update_version", updateVersion != null?updateVersion:"");
				((Hashtable)result).put("Update_fileName", updateFileName != null?updateFileName:"");
			}else{
				Tracer.writeError("JXFS_ERROR->getPackageInfo:No firmware update file found");
			}
			((Hashtable)result).put("Sw_version", currentVersion != null?currentVersion:"");
			((Hashtable)result).put("Info_version", currenVersionInfo != null?currenVersionInfo:"");
		}else if(operation.equalsIgnoreCase("stopSendPackage")){
			// The same call already runs at the start of every execute; this operation only names
			// that effect.
			this.TPVDevice.stopSendindData();
		}else if(operation.equalsIgnoreCase("executeInternalCommand")){
			//Agregamos los parametros correspondientes
			JDAITools.checkParameters(JDAIDevice, "commandContent#commandType", inData);
			String commandContent = (String)inData.get("commandContent");
			String commandType = (String)inData.get("commandType");
			// Content and type are passed through unchanged; the device interprets them.
			this.TPVDevice.executeInternalCommand(commandContent,commandType);
		}else if(operation.equalsIgnoreCase("executeInternalCommandFromFile")){
			//Agregamos los parametros correspondientes
			JDAITools.checkParameters(JDAIDevice, "commandFileName", inData);
			String fileName = (String)inData.get("commandFileName");
			File commandFile = new File(fileName);
			if(!commandFile.exists()){
				throw new JDAIException(this.TPVDevice
						,10
						, "Wrong file name " + fileName
						, null
						, null);
			}else{
				//Leemos el stream
				FileInputStream inStream = null; 
				try{
					byte[] buffer = new byte[10000];
					int bytesReaded = 0;
					String commandContent = "";
					// The command type is the text after the last dot of the file name, so
					// "reset.cmd" gives "cmd", and a name with no dot gives the whole name.
					String commandType = commandFile.getName().substring(commandFile.getName().lastIndexOf(".")+1);
					inStream = new FileInputStream(commandFile);
					do{
						// The file is read in 10000-byte chunks, each decoded with the platform
						// default charset.
						bytesReaded = inStream.read(buffer);
						if (bytesReaded>0){
							commandContent = commandContent + new String(buffer, 0, bytesReaded);
						}						
					}while(bytesReaded > 0);
					//Ejecutamos el comando con la informacion obtenida
					this.TPVDevice.executeInternalCommand(commandContent,commandType);
				}catch(JDAIException jDAIEx){
					// Device errors from executeInternalCommand keep their own code; any other
					// failure, such as a read error, becomes error 10.
					throw jDAIEx;
				}catch(Exception ex){
					throw new JDAIException(this.TPVDevice
							,10
							, "Wrong file name " + fileName
							, null
							, null);
				}finally{try{inStream.close();}catch(Exception ex){}}
			}
			
		}else if(operation.equalsIgnoreCase("encryptBuffer")||operation.equalsIgnoreCase("decryptBuffer")){
			//Agregamos los parametros correspondientes
			JDAITools.checkParameters(JDAIDevice, "buffer", inData);
			// The buffer string is converted with the platform default charset; cryptID and
			// cryptInfo default to empty strings.
			byte[] buffer = ((String)inData.get("buffer")).getBytes();
			String cryptID = inData.containsKey("cryptID")?(String)inData.get("cryptID"):"";
			String cryptInfo = inData.containsKey("cryptInfo")?(String)inData.get("cryptInfo"):"";
			if(operation.equalsIgnoreCase("encryptBuffer"))
				result = this.TPVDevice.encrypt(JDAITPVCryptContainer.getCryptContainer(buffer, cryptID, cryptInfo));
			else
				result = this.TPVDevice.decrypt(JDAITPVCryptContainer.getCryptContainer(buffer, cryptID, cryptInfo));
		}else if(operation.equalsIgnoreCase("calculateMAC")){
			//Agregamos los parametros correspondientes
			JDAITools.checkParameters(JDAIDevice, "buffer", inData);
			byte[] buffer = ((String)inData.get("buffer")).getBytes();
			// When MACID or MACParam is absent, the container's 3DES type and packed-buffer
			// parameter constants are used.
			String macID = inData.containsKey("MACID")?(String)inData.get("MACID"):JDAITPVCryptContainer.MAC_TYPE_3DES;
			String macParams = inData.containsKey("MACParam")?(String)inData.get("MACParam"):JDAITPVCryptContainer.MAC_PARAM_BUFFER_PACKED;
			JDAITPVCryptContainer cryptParam = JDAITPVCryptContainer.getMACContainer(buffer, macID, macParams);
			// The asynchronous path returns whatever executeAsyncCommand returns, which the
			// asynchronous branch of mapResultData maps through the base class.
			if(isAsyncOperation(inData)){
				result = this.TPVDevice.executeAsyncCommand("calculateMAC",new Object[]{cryptParam});
			}else{
				result = this.TPVDevice.calculateMAC(cryptParam);
			}
		}else if(operation.equalsIgnoreCase("getSignOnBuffer")){
			// Same device call as getSign; only the mapping differs, keeping the data in memory
			// instead of files.
			result = this.TPVDevice.endSign();
		}else{
			// Operations not listed above are passed to the base class with the same table.
			result = super.execute(inData);
		}
		
		JDAITracer.traceOut(this, null);
		return result;
	}
	
	/**
	 * Converts the raw result of execute into string outputs for the operation named in inData; a
	 * result of an unexpected type leaves that operation's keys absent or at their defaults. A
	 * JDAIException passes through unchanged, and any other exception produces an empty table,
	 * except for getSign, where it becomes error 111.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable mapResultData(Hashtable inData, Object resultData) throws JDAIException {
		JDAITracer.traceIn(this,new Object[]{inData});
		//Mapeo de datos standard
		Hashtable result = new Hashtable();
		try{
			String operation = (String)inData.get("operation");
			// En caso de que sea Asincrona se usa el mapeo base
			if(isAsyncOperation(inData)){
				// Asynchronous operations use the base mapping whatever the operation name.
				result.putAll(super.mapResultData(inData, resultData));
			}
			else if(operation.equalsIgnoreCase("getSignPixels")){
				JDAITPVSignPixelData[] pixelData=null;
				int numberOfPixels = 0;
				if(resultData!=null && resultData instanceof JDAITPVSignData){
					// Capture mode 0 yields individual pixels; mode 1 with image format 4 yields a
					// BufferedImage under "bufferedImage".
					if(((JDAITPVSignData)resultData).getCaptureMode()==0){
						pixelData = ((JDAITPVSignData)resultData).getLastSignPixelsCaptured();
						//Resolvemos los datos pixel a pixel
						for(int i=0;i<pixelData.length;i++){
							// Jump pixels are skipped and numbering starts at 1; for three pixels
							// with the second a jump, x1/y1 come from the first and x2/y2 from the
							// third, and number is "2".
							if(!pixelData[i].isJumpPixel()){
								numberOfPixels++;
								result.put("x"+numberOfPixels, pixelData[i].getRefactoredX() + "");
								result.put("y"+numberOfPixels, pixelData[i].getRefactoredY() + "");
								result.put("continue"+numberOfPixels, pixelData[i].isContinued()+"");
							}
						}
					}else if(((JDAITPVSignData)resultData).getCaptureMode()==1 && ((JDAITPVSignData)resultData).getImageFormat()==4){
						result.put("bufferedImage",(BufferedImage)((JDAITPVSignData)resultData).getSignImage());
					}
				}
				// number is always set, to "0" when there are no pixels or the result is an image.
				result.put("number", numberOfPixels+"");
			}
			// This if starts a second chain, separate from the one above, and decides the mapping
			// for the remaining operations.
			if(operation.equalsIgnoreCase("getSignPixelsAndReadKeyboard")){
				JDAITPVSignPixelData[] pixelData=null;
				int numberOfPixels = 0;
				if(resultData!=null && resultData instanceof JDAITPVSignData){
					// keyPressed defaults to empty when sign data came back; it is set only when
					// execute returned the key string from one of the caught exceptions.
					result.put("keyPressed", "");
					if(((JDAITPVSignData)resultData).getCaptureMode()==0){
						pixelData = ((JDAITPVSignData)resultData).getLastSignPixelsCaptured();
						//Resolvemos los datos pixel a pixel
						for(int i=0;i<pixelData.length;i++){
							if(!pixelData[i].isJumpPixel()){
								numberOfPixels++;
								result.put("x"+numberOfPixels, pixelData[i].getRefactoredX() + "");
								result.put("y"+numberOfPixels, pixelData[i].getRefactoredY() + "");
								result.put("continue"+numberOfPixels, pixelData[i].isContinued()+"");
							}
						}
					}else if(((JDAITPVSignData)resultData).getCaptureMode()==1 && ((JDAITPVSignData)resultData).getImageFormat()==4){
						result.put("bufferedImage",(BufferedImage)((JDAITPVSignData)resultData).getSignImage());
					}
				}else if (resultData!=null && resultData instanceof String){
					// This is the key string or the simulated OK key produced by the exception
					// handling in execute.
					result.put("keyPressed", (String)resultData);
				}
				result.put("number", numberOfPixels+"");
			}else if(operation.equalsIgnoreCase("getSignPixelsAndWaitForOk")){
				JDAITPVSignPixelData[] pixelData=null;
				String pixels = "";
				if(resultData!=null && resultData instanceof JDAITPVSignData){
					if(((JDAITPVSignData)resultData).getCaptureMode()==0){
						// Unlike getSignPixels, this branch uses all sign pixels rather than only
						// the last captured ones, and joins them into one string.
						pixelData = ((JDAITPVSignData)resultData).getSignPixels();
						//Resolvemos los datos pixel a pixel
						for(int i=0;i<pixelData.length;i++){
							if(!pixelData[i].isJumpPixel()){
								// Each non-jump pixel adds "x,y,continued;", so two pixels give
								// "10,20,true;11,21,false" once the trailing semicolon is removed
								// below.
								pixels += pixelData[i].getRefactoredX() + "," + pixelData[i].getRefactoredY() + "," + pixelData[i].isContinued()+";";
							}
						}
						if(pixels.endsWith(";")){
							pixels = pixels.substring(0,pixels.length()-1);
						}
					}else if(((JDAITPVSignData)resultData).getCaptureMode()==1 && ((JDAITPVSignData)resultData).getImageFormat()==4){
						result.put("bufferedImage",(BufferedImage)((JDAITPVSignData)resultData).getSignImage());	
					}
				}
				result.put("pixels", pixels + "");
			}else if(operation.equalsIgnoreCase("getSignPixelsFromBIOData")){
				//El error se puede perder por la excepcion en este caso
				if(resultData instanceof String){
					// The BIO text read in execute is parsed into pixels and formatted the same
					// way as getSignPixelsAndWaitForOk.
					JDAITPVSignPixelData[] pixelData = JDAITPVSignPixelData.parse((String)resultData);
					//Resolvemos los datos pixel a pixel
					String pixels = "";
					for(int i=0;i<pixelData.length;i++){
						if(!pixelData[i].isJumpPixel()){
							pixels += pixelData[i].getRefactoredX() + "," + pixelData[i].getRefactoredY() + "," + pixelData[i].isContinued()+";";
						}
					}
					if(pixels.endsWith(";")){
						pixels = pixels.substring(0,pixels.length()-1);
					}
					result.put("pixels", pixels+"");
				}
			}else if(operation.equalsIgnoreCase("getSign")){
				//Rellenamos similar al caso de los ports COM cuando se lee un dato...
				result.put("SignFilePath_IMAGE", "");
				// Both paths start empty and are filled only after both files have been written.
				result.put("SignFilePath_BIO", "");
				// The check requires non-empty sign data, and also a device image unless the image
				// is generated from the BIO pixels.
				if(resultData==null || !(resultData instanceof JDAITPVSignData) || ((JDAITPVSignData)resultData).isEmpty()||(((JDAITPVSignData)resultData).getSignImage()==null&&!"true".equals(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_FROM_BIO))){
					Tracer.writeError("JXFS_ERROR->Exception writting tiff image for sign");
					throw new JDAIException(this.TPVDevice,111,"Can't write sign files",null);
				}
				BufferedImage signBufferImage = null;
				byte[] bioData = null;
				//Creamos los streams a los ficheros destino
				OutputStream outstreamImage = new FileOutputStream(TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_NAME);
				// Both destination files are opened before writing; an open failure is not a
				// JDAIException and becomes error 111 in the outer catch.
				OutputStream outstreamBIO = new FileOutputStream(TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_NAME);
				// When generation is on, the image is drawn from the sign pixels at the configured
				// width,height and scale, each falling back to 100, 100 and 1 when missing or
				// unparsable.
				if("true".equals(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_FROM_BIO)){
					JDAITracer.trace(this, "Filling Sign Image Stream",null);
					int width = 100;
					int height = 100;
					double scale = 1;
					//Comprobamos si hay parametros
					try{width=Integer.parseInt(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_SIZE.split(",")[0]);}catch(Exception ex){width=100;}
					// The size value is "width,height"; a value without a comma leaves the height
					// at 100.
					try{height=Integer.parseInt(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_SIZE.split(",")[1]);}catch(Exception ex){height=100;}
					try{scale=Double.parseDouble(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_SCALE);}catch(Exception ex){scale=1;}
					//Generamos la imagen de firma para el stream de salida
					signBufferImage = JDAITPVSignPixelData.getBufferedImage(((JDAITPVSignData)resultData).getSignPixels(),width,height,scale);
					//Llenamos el stream de salida
					fillOutputStreamBufferedImage(signBufferImage, outstreamImage, TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT);
				}else if(((JDAITPVSignData)resultData).getImageFormat()==4){
					// Image format 4 means the device already returned a BufferedImage; any other
					// format is written as the raw byte array below.
					signBufferImage = (BufferedImage)((JDAITPVSignData)resultData).getSignImage();
					//Llenamos el stream de salida
					fillOutputStreamBufferedImage(signBufferImage, outstreamImage, TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT);
				}else{
					//Llenamos el stream de salida
					fillOutputStreamBuffer((byte[])((JDAITPVSignData)resultData).getSignImage(),outstreamImage,false,null);
				}
				// Manufacturer format BIO data is written as returned; otherwise the pixels are
				// formatted in the configured BIO format.
				if(((JDAITPVSignData)resultData).getBIODataFormat().equals("BIO_FORMAT_MANUFACTURER")){
					bioData = ((JDAITPVSignData)resultData).getSignBIOData();
				}else{
					try{
						// ISO-8859-1 maps each character to one byte, so the formatted text is
						// written as is.
						bioData = JDAITPVSignPixelData.format(((JDAITPVSignData)resultData).getSignPixels(), TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_FORMAT).getBytes("ISO-8859-1");
					}catch(Exception ex){/**ISO-8859-1 siempre va a estar soportado**/}
				}
				JDAITracer.trace(this, "Filling Sign BIO Stream",null);
				// For the compressed format checked here, the BIO bytes are zipped with one entry
				// named after the BIO file name before its first dot, so "sign.bio" gives the
				// entry "sign".
				fillOutputStreamBuffer(bioData,outstreamBIO,"ISBAN_COMPRESSED".equals(TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_FORMAT),new File(TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_NAME).getName().split("[.]")[0]);
				result.put("SignFilePath_IMAGE", TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_NAME);
				result.put("SignFilePath_BIO", TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_NAME);
			}else if(operation.equalsIgnoreCase("getSignOnBuffer")){
				//Rellenamos similar al caso de los ports COM cuando se lee un dato...
				result.put("XX_CIPHER_Sign_IMAGE", "");
				// Same logic as getSign, writing into memory; the zip entry name comes from a
				// configured constant instead of the file name.
				result.put("XX_CIPHER_Sign_BIO", "");
				// The same preconditions as getSign apply, raising error 111 with a
				// buffer-specific message.
				if(resultData==null || !(resultData instanceof JDAITPVSignData) || ((JDAITPVSignData)resultData).isEmpty() || (((JDAITPVSignData)resultData).getSignImage()==null&&!"true".equals(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_FROM_BIO))){
					Tracer.writeError("JXFS_ERROR->Exception filling tiff image buffer for sign");
					throw new JDAIException(this.TPVDevice,111,"Can't fill sign buffers",null);
				}				
				BufferedImage signBufferImage = null;
				byte[] bioData = null;
				//Creamos los streams en memoria
				OutputStream outstreamImage = new ByteArrayOutputStream();
				// The helpers close these in-memory streams, which does not discard their
				// contents, so the bytes can still be read below.
				OutputStream outstreamBIO = new ByteArrayOutputStream();
				if("true".equals(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_FROM_BIO)){
					JDAITracer.trace(this, "Filling Sign Image Stream",null);
					int width = 100;
					int height = 100;
					double scale = 1;
					//Comprobamos si hay parametros
					try{width=Integer.parseInt(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_SIZE.split(",")[0]);}catch(Exception ex){width=100;}
					try{height=Integer.parseInt(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_SIZE.split(",")[1]);}catch(Exception ex){height=100;}
					try{scale=Double.parseDouble(this.TPVDevice.CTE_TPV_GETSIGN_GENERATE_TIFF_SCALE);}catch(Exception ex){scale=1;}
					//Generamos la imagen de firma para el stream de salida
					signBufferImage = JDAITPVSignPixelData.getBufferedImage(((JDAITPVSignData)resultData).getSignPixels(),width,height,scale);
					//Llenamos el stream de salida
					fillOutputStreamBufferedImage(signBufferImage, outstreamImage, TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT);
				}else if(((JDAITPVSignData)resultData).getImageFormat()==4){
					signBufferImage = (BufferedImage)((JDAITPVSignData)resultData).getSignImage();
					//Llenamos el stream de salida
					fillOutputStreamBufferedImage(signBufferImage, outstreamImage, TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT);
				}else{
					//Llenamos el stream de salida
					fillOutputStreamBuffer((byte[])((JDAITPVSignData)resultData).getSignImage(),outstreamImage,false,null);
				}
				if(((JDAITPVSignData)resultData).getBIODataFormat().equals("BIO_FORMAT_MANUFACTURER")){
					bioData = ((JDAITPVSignData)resultData).getSignBIOData();
				}else{
					try{
						bioData = JDAITPVSignPixelData.format(((JDAITPVSignData)resultData).getSignPixels(), TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_FORMAT).getBytes("ISO-8859-1");
					}catch(Exception ex){/**ISO-8859-1 siempre va a estar soportado**/}
				}
				JDAITracer.trace(this, "Filling Sign BIO Stream",null);
				fillOutputStreamBuffer(bioData,outstreamBIO,"ISBAN_COMPRESSED".equals(TPVDevice.CTE_TPV_GETSIGN_BIO_FILE_FORMAT),this.TPVDevice.CTE_TPV_GETSIGN_BIO_FORMAT_ISBAN_COMPRESSED_ID);
				if(outstreamImage != null && (outstreamImage instanceof ByteArrayOutputStream)&& ((ByteArrayOutputStream)outstreamImage).toByteArray()!=null){
					// Decoding with ISO-8859-1 turns each byte into one character, so a caller can
					// recover the exact bytes by encoding the string back with the same charset.
					result.put("XX_CIPHER_Sign_IMAGE", new String(((ByteArrayOutputStream)outstreamImage).toByteArray(),"ISO-8859-1"));
				}
				if(outstreamBIO != null && (outstreamBIO instanceof ByteArrayOutputStream)&& ((ByteArrayOutputStream)outstreamBIO).toByteArray()!=null){
					result.put("XX_CIPHER_Sign_BIO", new String(((ByteArrayOutputStream)outstreamBIO).toByteArray(),"ISO-8859-1"));
				}
			}else if(operation.equalsIgnoreCase("getConfiguration")){
				//Incorporamos el resultado...
				if(resultData!=null&&resultData instanceof Properties){
					// Every configuration property is copied as a key-value pair.
					result.putAll((Properties)resultData);
				}
			}else if(operation.equalsIgnoreCase("getData")){
				//Incorporamos el resultado...
				String pan = null;
				String panSeqNumber = null;
				boolean trasactionStarted = false;
				if(resultData!=null&&resultData instanceof Properties){
					pan = ((Properties)resultData).getProperty("PAN");
					panSeqNumber = ((Properties)resultData).getProperty("PAN_Seq_Number");
					// The transaction counts as started only when Transaccion_Iniciada is "SI",
					// ignoring case; Session_Time is filled only then.
					trasactionStarted = "SI".equalsIgnoreCase((((Properties)resultData).getProperty("Transaccion_Iniciada")));
					if(pan==null)pan="";
					if(panSeqNumber==null)panSeqNumber="";
					// All device properties are copied first; PAN is then overwritten with "" when
					// missing and PANSequenceNumber is added under its own name.
					result.putAll((Properties)resultData);
					//Agregamos los campos especificos para cada caso
					result.put("PAN", pan);
					result.put("PANSequenceNumber", panSeqNumber);
					result.put("Session_Time", (trasactionStarted&&LastEMVPINValidationTimeStamp!=null)?LastEMVPINValidationTimeStamp:"");
					// Operation_Time comes from the last waitForOK call made through any instance,
					// since the timestamp is static.
					result.put("Operation_Time", (LastOkPressedTimeStamp!=null?LastOkPressedTimeStamp:"")+"");
				}
			}else if(operation.equalsIgnoreCase("waitForOK")){
				if(resultData!=null&&resultData instanceof JDAITPVEventData){
					// Only the timestamp of the event is exposed; the key pressed is not returned.
					String timeStamp = ((JDAITPVEventData)resultData).getTimeStampString();
					result.put("Operation_Time", (timeStamp!=null?timeStamp:"")+"");
				}
			}else if(operation.equalsIgnoreCase("emvPinValidation")){
				if(resultData!=null&&resultData instanceof JDAITPVPINValidationData){
					// PINRetries and PINOK are converted to strings; PINSession is put as
					// returned.
					result.put("PINSession",((JDAITPVPINValidationData)resultData).getPINSession());
					result.put("PINRetries",((JDAITPVPINValidationData)resultData).getRetries()+"");
					result.put("PINOK",((JDAITPVPINValidationData)resultData).isPINOk()+"");
				}
			}else if(operation.equalsIgnoreCase("getPINBlock")){
				if(resultData!=null&&resultData instanceof JDAITPVPINValidationData){
					// The PIN block bytes are turned into a string with the platform default
					// charset.
					result.put("PINBlock",new String(((JDAITPVPINValidationData)resultData).getPINBlock()));
				}
			}else if(operation.equalsIgnoreCase("readDataCard")){
				if(resultData!=null&&resultData instanceof Properties){
					String pan = ((Properties)resultData).getProperty("PAN");
					String panSeqNumber = ((Properties)resultData).getProperty("PAN_Seq_Number");
					if(pan==null)pan="";
					if(panSeqNumber==null)panSeqNumber="";
					result.put("PAN", pan);
					result.put("PANSequenceNumber", panSeqNumber);
				}
			}else if(operation.equalsIgnoreCase("isChipCardInserted")){
				boolean chipInserted = false;
				if(resultData!=null&&resultData instanceof Boolean){
					// Anything other than a Boolean result reports CHIPInserted as "false".
					chipInserted = ((Boolean)resultData).booleanValue();
				}
				result.put("CHIPInserted",chipInserted+"");
			}else if(operation.equalsIgnoreCase("getPackageInfo")){
				//Incorporamos el resultado...
				if(resultData!=null&&resultData instanceof Hashtable){
					// The table built in execute is copied as is.
					result.putAll((Hashtable)resultData);
				}
			}else if(operation.equalsIgnoreCase("updatePackage")){
				//Incorporamos el resultado...
				if(resultData!=null&&resultData instanceof String){
					// The version string chosen in execute, or "" when no package was found.
					result.put("VersionUpdated", (String)resultData);
				}
			}else if(operation.equalsIgnoreCase("encryptBuffer")||operation.equalsIgnoreCase("decryptBuffer")||operation.equalsIgnoreCase("calculateMAC")){
				//Incorporamos el resultado...
				if(resultData!=null&&resultData instanceof JDAITPVCryptContainer){
					// The buffer bytes are decoded with the platform default charset.
					result.put("buffer", new String(((JDAITPVCryptContainer)resultData).getBuffer()));
					//La MAC no devuelve cryptInfo
					if(!operation.equalsIgnoreCase("calculateMAC"))
						result.put("cryptInfo", ((JDAITPVCryptContainer)resultData).getCryptParam());
				}
			}else{
				// Closes the second chain for every operation not matched in it.
				result.putAll(super.mapResultData(inData, resultData));
			}
		}catch(JDAIException ex){
			/**Los ficheros o buffers de firma que no se han podido escribir son el error de la operacion***/
			throw ex;
		}catch(Exception ex){
			/**Si ha habido problemas se devuelve un hashTable vacio, salvo si no se ha podido abrir un fichero de firma***/
			if("getSign".equalsIgnoreCase((String)inData.get("operation")))
				throw new JDAIException(this.TPVDevice,111,"Can't write sign files",null);
			// Any non-JDAI failure in the other operations yields an empty table instead of an
			// error.
			result = new Hashtable();
		}		
		JDAITracer.traceOut(this, result);
		return result;
	}
	
	/**
	 * Runs the base error mapping first, then checks the exception's extended code, its error code
	 * and the mapped CODE against the configured list. On a match it ends the transaction showing
	 * the remove-card window; any failure of that call is ignored, and the base mapping is
	 * returned unchanged in every case.
	 */
	public Hashtable mapErrorCode(Hashtable inData, JDAIException excp) {
		JDAITracer.traceIn(this,new Object[]{inData,excp});
		//Lo primero es mappear el error en base a los errores basicos
		Hashtable ht = super.mapErrorCode(inData, excp);
		//Si el error esta en la lista configurada se muestra la ventana de retirar tarjeta
		if(excp!=null&& (ShowRemoveCardErrorList.contains(excp.getExtendedErrorCode()+"") || ShowRemoveCardErrorList.contains(excp.getErrorCode()+"") || ShowRemoveCardErrorList.contains(ht.get("CODE")))){
			// For a configured list "5,7", an exception with error code 7 matches and this window
			// is shown.
			JDAITPVWindowData windowData = new JDAITPVWindowData(this.TPVDevice.CTE_TPV_REMOVE_CARD_WINDOW_NAME);
			try{
				// The same -100 timeout is used by removeChipCard when it retries after error 103.
				int timeout = -100;
				this.TPVDevice.endTransaction(timeout, windowData, true, -1);
			}catch(Exception ex){
			}
		}
		JDAITracer.traceOut(this, ht);
		return ht;
	}
	
	/**
	 * Writes the bytes to the stream, optionally zipped as a single entry named compressID, and
	 * closes the stream in every case; any failure, including a null buffer, is logged and raised
	 * as error 111.
	 */
	private void fillOutputStreamBuffer(byte[] buffer,OutputStream outStream, boolean compress, String compressID) throws JDAIException{
		JDAITracer.traceIn(this,new Object[]{new Boolean(compress), compressID});
		try{
			try{
				// Closing the zip stream also closes the underlying stream, so the close in the
				// finally block may find it already closed, and its error is ignored.
				if(compress){
					ZipOutputStream zout = new ZipOutputStream(outStream);
					zout.putNextEntry(new ZipEntry(compressID));
					zout.write(buffer);
					zout.flush();
					zout.closeEntry();
					zout.close();
				}else{
					outStream.write(buffer);
				}
			}catch(Exception ex){
				JDAITracer.trace(this, "Exception saving file:" + ex, null);
				// The exception is rethrown only to reach the outer catch, which converts it into
				// the single error 111 used for all sign file failures.
				throw ex;
			}finally{
				//Cerramos el fichero
				try{outStream.close();}catch(Exception ex){}			
			}
		}catch(Exception ex){
			Tracer.writeError("JXFS_ERROR->Exception writting sing file " + compressID + ":" + ex);
			throw new JDAIException(this.TPVDevice,111,"Can't write sign files",null);
		}
		JDAITracer.traceOut(this, null);
	}
	
	/**
	 * Encodes the image as JPEG, PNG or TIFF and closes the stream; the branch is chosen by the
	 * device's configured image format, while the format argument is used only in the trace. Any
	 * failure is logged and raised as error 111.
	 */
	private void fillOutputStreamBufferedImage(BufferedImage signBufferImage, OutputStream fout, String format) throws JDAIException{
		JDAITracer.traceIn(this,new Object[]{signBufferImage, format});
		try{
			// Any value other than exactly "JPEG" or "PNG", including null, selects TIFF.
			if("JPEG".equals(this.TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT)){
				//JPEG
				ImageWriter writer = null;
				// The first JPEG writer found is used; with none, writer stays null and the write
				// call throws, ending in error 111.
				Iterator iter = ImageIO.getImageWritersByFormatName("jpg");
				if (iter.hasNext()) {
				    writer = (ImageWriter)iter.next();
				}

                // The subclass overrides setCompressionQuality to check the 0 to 1 range and store
                // the value in the protected field.
                ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault()) {
                    @Override
                    public void setCompressionQuality(float quality) {
                        if (quality < 0.0f || quality > 1.0f) {
                            throw new IllegalArgumentException("Quality out-of-bounds!");
                        }
                        this.compressionQuality = quality;
                    }
                };
                iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Quality 1.0 asks for the highest JPEG quality; explicit mode on the line before
                // is needed for the quality value to take effect.
                iwparam.setCompressionQuality(1.0f);
                
                ImageOutputStream ios = ImageIO.createImageOutputStream(fout);
                writer.setOutput(ios);
     
                // Writes the image without stream metadata, thumbnails or image metadata.
                writer.write(null, new IIOImage(signBufferImage,null,null), iwparam);
                ios.flush();
				writer.dispose();
				ios.close();
				// The stream is closed here and again in the finally block, where any error from
				// the second close is ignored.
				fout.close();
			}else if("PNG".equals(this.TPVDevice.CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT)){
				//Guardamos la imagen en el fichero.
				ImageIO.write(signBufferImage, "png", fout);
				fout.close();
			}else{
				//TIFF
				ParameterBlock pb = new ParameterBlock();
				pb.add(signBufferImage);
				// The AWTImage operation wraps the BufferedImage as a rendered image that the JAI
				// TIFF encoder accepts.
				RenderedOp op = JAI.create("AWTImage", pb);
				TIFFEncodeParam tiffEncoder = new TIFFEncodeParam();
				// PackBits is a lossless run-length compression.
				tiffEncoder.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
				ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", fout, tiffEncoder);
				encoder.encode(op);
				fout.close();
			}
		}catch(Exception ex){
			// The same error code and message are used whatever format failed.
			Tracer.writeError("JXFS_ERROR->Exception writting tiff image for sign");
			throw new JDAIException(this.TPVDevice,111,"Can't write sign files",null);
		}finally{
			//Cerramos el fichero
			try{fout.close();}catch(Exception ex){}
		}
		JDAITracer.traceOut(this, null);
	}

	//Para probar partes sueltas que no hayan salido muy bien...
	public static void main(String[] args){
		Hashtable<String,String> data = new Hashtable();
		Hashtable<String,String> data2 = new Hashtable();
		Hashtable<String,String> data3 = new Hashtable();

		try{
			Thread.sleep(5000);
		} catch (InterruptedException e) {/**OK**/}
		 try{
		  Thread.sleep(3000);
		 } catch (Exception ex) {
		  /**OK.**/
		 }
	}

	
}
