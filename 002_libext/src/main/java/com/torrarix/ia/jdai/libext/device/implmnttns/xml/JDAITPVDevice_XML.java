package com.torrarix.ia.jdai.libext.device.implmnttns.xml;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceSupervisor;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.device.JDAITPVDevice;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVCryptContainer;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVEventData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVPINValidationData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSenDataObject;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVShowDisplayData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignPixelData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSubUnitStatus;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools.JDAIExceptionXMLWrapper;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools.TPVXMLCommand;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools.TPVXMLStatusSupervisor;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class JDAITPVDevice_XML extends JDAITPVDevice {

	public static final String CMD_ALLCOMMANDS_WINDOW = "Screen";
	public static final String CMD_ALLCOMMANDS_TIMEOUT = "TimeOut";
	public static final String CMD_GETCONFIGURATION = "GET_CONFIG";
	public static final String CMD_GETCONFIGURATION_CHIP_CARD_READER = "Chip_Card_Reader";
	public static final String CMD_GETCONFIGURATION_SERIAL_NUMBER = "Serial_Number";
	public static final String CMD_GETCONFIGURATION_DATE = "Fecha";
	public static final String CMD_GETCONFIGURATION_SOFTWARE_VERSION = "Sw_Version";
	public static final String CMD_GETCONFIGURATION_MODEL = "Modelo";
	public static final String CMD_GETCONFIGURATION_INFORVERSION = "Info_Version";
	public static final String CMD_GETCONFIGURATION_OS_VERSION = "SO_Version";
	public static final String CMD_GETCONFIGURATION_RAM_FREE = "RAM_Free";
	public static final String CMD_GETCONFIGURATION_FLASH_FREE = "Flash_Free";
	public static final String CMD_GETCONFIGURATION_ALL = "All";
	public static final String CMD_GETDATA = "GET_DATA";
	public static final String CMD_GETDATA_SERIAL_NUMBER = "Serial_Number";
	public static final String CMD_GETDATA_PINSESSION = "PINSession";
	public static final String CMD_GETDATA_PAN = "PAN";
	public static final String CMD_GETDATA_PAN_SEQ_NUMBER = "PAN_Seq_Number";
	public static final String CMD_GETDATA_TRANSACTION_STARTED = "Transaccion_Iniciada";
	public static final String CMD_GETLOGS = "GET_LOGS";
	public static final String CMD_GETLOGS_DATE = "Fecha";
	public static final String CMD_GETLOGS_NAME = "Nombre";
	public static final String CMD_SETDATA = "SET_DATA";
	public static final String CMD_SETDATA_TYPE_FILE = "DataFile";
	public static final String CMD_SETDATA_ACTION = "Accion";
	public static final String CMD_SETDATA_TYPE = "Tipo";
	public static final String CMD_SETDATA_NAME = "Nombre";
	public static final String CMD_SETDATA_VERSION = "Version";
	public static final String CMD_SETDATA_SIZE = "Tamano";
	public static final String CMD_SETDATA_HASH = "HashFile";
	public static final String CMD_SETDATA_SW_VERSION = "Sw_Version";
	public static final String CMD_SETDATA_CRITICAL_VERSION = "Critical";
	public static final String CMD_SETDATA_ROLLBACK_VERSION = "Rollback";
	public static final String CMD_SETDATA_APPLICATION = "Application";
	public static final String CMD_SETDATA_WINDOW_TEMPLATE = "templates";
	public static final String CMD_SETDATA_PACKAGE_DATA = "package";
	public static final String CMD_SETDATA_IMAGE = "images";
	public static final String CMD_SETDATA_LIBRARY = "Library";
	public static final String CMD_SETDATA_VIDEO = "Video";
	public static final String CMD_SETDATA_OFFSET = "Offset";
	public static final String CMD_SENDDATAFILE = "SEND_DATAFILE";
	public static final String CMD_SENDDATAFILE_NAME = "Nombre";
	public static final String CMD_SENDDATAFILE_VALUE = "Valor";
	public static final String CMD_SENDDATAFILE_TYPE = "Tipo";
	public static final String CMD_SENDDATAFILE_VERSION = "Version";
	public static final String CMD_EXECUTEINTERNALCOMMAND = "EXECUTE_COMMAND";
	public static final String CMD_EXECUTEINTERNALCOMMAND_COMMANDTYPE = "Extension";
	public static final String CMD_EXECUTEINTERNALCOMMAND_VALUE = "Valor";
	public static final String CMD_SHOWDISPLAY = "SHOW_DISPLAY";
	public static final String CMD_SHOWDISPLAY_DISPLAY = "Display";
	public static final String CMD_SHOWDISPLAY_BACKGROUND = "BackGround";
	public static final String CMD_SHOWDISPLAY_IMAGE = "Image";
	public static final String CMD_SHOWDISPLAY_LABEL = "Label";
	public static final String CMD_SHOWDISPLAY_TEXTBOX = "TextBox";
	public static final String CMD_SHOWDISPLAY_BUTON = "Button";
	public static final String CMD_SHOWDISPLAY_SIGNATUREBOX = "Signature";
	public static final String CMD_SHOWDISPLAY_VIDEO = "Video";
	public static final String CMD_SHOWDISPLAY_VAR_ID = "Id";
	public static final String CMD_SHOWDISPLAY_VAR_POSX = "PosX";
	public static final String CMD_SHOWDISPLAY_VAR_POSY = "PosY";
	public static final String CMD_SHOWDISPLAY_VAR_WIDTH = "Width";
	public static final String CMD_SHOWDISPLAY_VAR_HEIGTH = "Heigh";
	public static final String CMD_SHOWDISPLAY_VAR_COLORR = "ColorR";
	public static final String CMD_SHOWDISPLAY_VAR_COLORG = "ColorG";
	public static final String CMD_SHOWDISPLAY_VAR_COLORB = "ColorB";
	public static final String CMD_SHOWDISPLAY_VAR_FONTCOLORR = "FontColorR";
	public static final String CMD_SHOWDISPLAY_VAR_FONTCOLORG = "FontColorG";
	public static final String CMD_SHOWDISPLAY_VAR_FONTCOLORB = "FontColorB";
	public static final String CMD_SHOWDISPLAY_VAR_FONTID = "Font";
	public static final String CMD_SHOWDISPLAY_VAR_FONTSIZE = "FontSize";
	public static final String CMD_SHOWDISPLAY_VAR_FRAME = "Frame";
	public static final String CMD_SHOWDISPLAY_VAR_EDITABLE = "Edit";
	public static final String CMD_SHOWWINDOW = "SHOW_WINDOW";
	public static final String CMD_SHOWWINDOW_WINDOW = "Window";
	public static final String CMD_SHOWWINDOW_ID = "Id";
	public static final String CMD_SHOWWINDOW_VALUE = "Valor";
	public static final String CMD_GETDATASOURCE = "GET_DATASOURCE";
	public static final String CMD_GETDATASOURCE_CHIPCARDINSERTED = "ChipInserted";
	public static final String CMD_GETDATASOURCE_CHIPCARDREMOVED = "ChipRemoved";
	public static final String CMD_GETDATASOURCE_KEYBOARD = "Keyboard";
	public static final String CMD_GETDATASOURCE_TOUCHSCREEN = "TouchScreen";
	public static final String CMD_GETDATASOURCE_CARDSWIPED = "StripeSwiped";
	public static final String CMD_GETDATASOURCE_CONTACTLESS_SMC = "ContactlessSMC";
	public static final String CMD_GETDATASOURCE_CONTACTLESS_MIFARE = "ContactlessMifare";
	public static final String CMD_GETDATASOURCE_CONTACTLESS_PAY= "ContactlessPay";
	public static final String CMD_GETDEVICESTATUS = "GET_DEVICESTATUS";
	public static final String CMD_GETSIGNPIXELS = "GET_PIXELSIGN";
	public static final String CMD_GETSIGNPIXELS_DISPLAYMESSAGE = "DisplayMsg";
	public static final String CMD_GETSIGNPIXELS_PUNTOS = "Puntos";
	public static final String CMD_GETSIGNPIXELS_KEYBOARD = "Keyboard";
	public static final String CMD_GETSIGNPIXELS_TOUCHSCREEN = "TouchScreen";
	public static final String CMD_GETSIGN = "GET_SIGN";
	public static final String CMD_GETSIGN_SIGNDATA = "SignData";
	public static final String CMD_GETSIGN_GENERATETIFF = "GenerateTIFF";
	public static final String CMD_READDATACARD = "READ_DATACARD";
	public static final String CMD_EMVPINVALIDATION = "EMV_PINVALIDATION";
	public static final String CMD_EMVPINVALIDATION_PINSESSION = "PINSession";
	public static final String CMD_EMVPINVALIDATION_PIN_RETRIES = "PINTryCounter";
	public static final String CMD_GENERATEPINBLOCK = "GENERATEPINBLOCK";
	public static final String CMD_GENERATEPINBLOCK_PINBLOCK = "PINBlock";
	public static final String CMD_GENERATEPINBLOCK_PINBLOCKINFO = "PINBlockInfo";
	public static final String CMD_GENERATEPINBLOCK_TYPE = "Type";
	public static final String CMD_GENERATEPINBLOCK_TYPE_VALUE = "PIN_ISO_3";
	public static final String CMD_RESETSIGNREAD = "RESET_SIGNREAD";
	public static final String CMD_STARTTRANSACTION = "START_TRANSACTION";
	public static final String CMD_STARTTRANSACTION_WAITFORINSERTCHIP = "ChipInserted";
	public static final String CMD_STARTTRANSACTION_WAITFORCARDSWIPE = "StripeSwiped";
	public static final String CMD_STARTTRANSACTION_WAITFORCONTACTLESS_SMC = "ContactlessSMC";
	public static final String CMD_STARTTRANSACTION_WAITFORCONTACTLESS_MIFARE = "ContactlessMifare";
	public static final String CMD_STARTTRANSACTION_WAITFORCONTACTLESS_PAY = "ContactlessPay";
	public static final String CMD_ENDTRANSACTION = "END_TRANSACTION";
	public static final String CMD_ENDTRANSACTION_WAITFORREMOVECHIP = "ChipRemoved";
	public static final String CMD_ENDTRANSACTION_DELAY = "Delay";
	public static final String CMD_RESET_COMMUNICATIONS = "RESET_COMMS";
	public static final String CMD_ENCRYPT = "ENCRYPTBUFFER";
	public static final String CMD_ENCRYPT_BUFFER = "Buffer";
	public static final String CMD_ENCRYPT_ENCRYPTID = "EncryptID";
	public static final String CMD_ENCRYPT_ENCRYPTPARAMS = "EncryptParams";
	public static final String CMD_ENCRYPT_ENCRYPTEDBUFFER = "EncryptedBuffer";
	public static final String CMD_ENCRYPT_ENCRYPTINFO = "EncryptINFO";
	public static final String CMD_DECRYPT = "DECRYPTBUFFER";
	public static final String CMD_DECRYPT_BUFFER = "Buffer";
	public static final String CMD_DECRYPT_DECRYPTID = "DecryptID";
	public static final String CMD_DECRYPT_DECRYPTPARAMS = "DecryptParams";
	public static final String CMD_DECRYPT_DECRYPTEDBUFFER = "DecryptedBuffer";
	public static final String CMD_DECRYPT_DECRYPTINFO = "DecryptINFO";
	public static final String CMD_CALCULATEMAC = "CALCULATEMAC";
	public static final String CMD_CALCULATEMAC_INPUTBUFFER = "InputBuffer";
	public static final String CMD_CALCULATEMAC_TYPE = "Type";
	public static final String CMD_CALCULATEMAC_KEYID = "KeyId";
	public static final String CMD_CALCULATEMAC_MACPARAMS = "MACParams";
	public static final String CMD_CALCULATEMAC_MACRESULT = "MACResult";
	public static final int ERROR_IN_RESPONSE_NORESPONSE=1001;
	public static final int ERROR_IN_RESPONSE_VALIDATION=1002;
	public static final int ERROR_IN_RESPONSE_NAK=1003;
	public static final int ERROR_IN_WRITTING_LOGS_ON_LOCAL_FOLDER=1004;
	
	//*************
	//Variables
	//*************
	String DEVICE_NAME="ISBANTPVXML";
	protected JDAIDeviceTools DeviceTools=null;
	protected static boolean KeepWaitingStatusResponse=false;
	protected static boolean WaitingStatusResponse=false;
	public  static boolean SuperviseOnEndOperation=false;
	protected static boolean CommandCanceledNextResponseCouldBeMixed=false;
	/**
	 * The supervisor and these flags are static, so every instance shares one device state.
	 */
	protected static TPVXMLStatusSupervisor StatusSupervisor=new TPVXMLStatusSupervisor();
	public static String StatusOnThreadFunctionName="waitForEventOnThread";
	protected static boolean NextPointNotContinued=false;
	protected static boolean GetSignExecutedAfterGetSingPixels=false;
	protected static JDAITPVSignData SignData=new JDAITPVSignData();
	protected static boolean StopSendingFiles=false;
	protected static boolean SendingFiles=false;
	protected static boolean SendingCriticalFiles=false;
	protected static boolean StopAllowedSendingFiles=false;
	protected static Calendar SendFilesFinishedTime=null;
	protected static int PackageRebootTime=-1;
	protected static boolean SychronizeCommunicationsOnNextCommand=false;
	protected static int SplittedMessageWrittingDelay=100;

	//============
	//Constructor
	//===========
	/**
 	 * Constructor
 	 */
	public JDAITPVDevice_XML() {
		super();
		// The device tools are created with this class's fixed name. initializeJDAIDevice can
		// later replace SpecificDeviceName.
		this.DeviceTools=new JDAIDeviceTools_XML(this,DEVICE_NAME);
		this.SpecificDeviceName=DEVICE_NAME;
	}

	public Properties getDeviceDescription() throws JDAIException {
		Properties DeviceDescription=super.getDeviceDescription();
		Properties tpvConfig=this.getConfiguration(null);
		if (tpvConfig.containsKey(CMD_GETCONFIGURATION_SERIAL_NUMBER)) {
			DeviceDescription.put("serialNumber", tpvConfig.get(CMD_GETCONFIGURATION_SERIAL_NUMBER));
		}

		if (tpvConfig.containsKey(CMD_GETCONFIGURATION_MODEL)) {
			DeviceDescription.put("model", tpvConfig.get(CMD_GETCONFIGURATION_MODEL));
		}

		if (tpvConfig.containsKey(CMD_GETCONFIGURATION_SOFTWARE_VERSION)) {
			DeviceDescription.put("FWVersion", tpvConfig.get(CMD_GETCONFIGURATION_SOFTWARE_VERSION));
		}

		return DeviceDescription;
	}

	/**
	 * Returns some configuration data of the tpv device. All values are returned as strings.<br>
	 * If <i>values</i> array is null or empty these properties are requested to the tpv:<br>
	 * <ul>
	 * <li>Chip card reader (<i>CMD_GETCONFIGURATION_CHIP_CARD_READER</i>).</li>
	 * <li>Serial number (<i>CMD_GETCONFIGURATION_SERIAL_NUMBER</i>).</li>
	 * <li>Date (<i>CMD_GETCONFIGURATION_DATE</i>).</li>
	 * <li>Software version (<i>CMD_GETCONFIGURATION_SOFTWARE_VERSION</i>).</li>
	 * <li>Model (<i>CMD_GETCONFIGURATION_MODEL</i>).</li>
	 * <li>Operative system version (<i>CMD_GETCONFIGURATION_OS_VERSION</i>).</li>
	 * </ul>
	 * If configured, the model is checked and the date of the tpv is updated when it differs from the workstation date.
	 * @param values Array with the name of the configuration values to be got. Can be null to get all listed at the description.
	 * @return Key value pair with the parameters readed.
	 * @throws JDAIException If any error occurs launching the operation.
	 */
	public Properties getConfiguration(String[] values) throws JDAIException {
		JDAITracer.traceIn(this,values);
		Properties result=new Properties();
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETCONFIGURATION);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETCONFIGURATION);
			Enumeration keys=null;
			Object responseData=null;
			Object key=null;
			Object value=null;
			GregorianCalendar tpvTime=new GregorianCalendar();
			GregorianCalendar woskstationTime=new GregorianCalendar();
			JDAITPVSenDataObject updateTime=new JDAITPVSenDataObject();
			SimpleDateFormat tpvDateFormat=null;
			//Create command
			if ( values!=null && values.length != 0 ) {
				for ( int i=0; i<values.length; i++ ) {
					if (values[i]!=null && values[i].length()>0) {
						command.setData(values[i], "");
					}
				}
			}
			else {
				command.setData(CMD_GETCONFIGURATION_CHIP_CARD_READER, "");
				command.setData(CMD_GETCONFIGURATION_SERIAL_NUMBER, "");
				command.setData(CMD_GETCONFIGURATION_DATE, "");
				command.setData(CMD_GETCONFIGURATION_SOFTWARE_VERSION, "");
				command.setData(CMD_GETCONFIGURATION_MODEL, "");
				command.setData(CMD_GETCONFIGURATION_OS_VERSION, "");
			}

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_GETCONFIGURATION));


			//Parsing the readed data
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				for (keys=((Hashtable)responseData).keys() ; keys.hasMoreElements(); ) {
					key=keys.nextElement();
					value=((Hashtable)responseData).get(key);
					if ( (key instanceof String ) && (value instanceof String) ) {
						result.put(key, value);
					}
				}//for (keys=((Hashtable)responseData).keys();
				//Check the model returned by the tpv if configured
				if ("true".equals(this.CTE_TPV_GETCONFIG_CHECKMODEL)) {
					// The model check compares against getTPVModel() and is made only when the
					// constant is exactly "true".
					if (!this.getTPVModel().equals(((Hashtable)responseData).get(CMD_GETCONFIGURATION_MODEL))) {
						throw new JDAIException(this,109,"Incorrect tpv model",null);
					}
				}
				//Update the date if the difference is more than configured on the global configuration
				if (this.CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE.matches("\\d+") && Integer.parseInt(this.CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE)>0) {
					try {
						tpvTime=new GregorianCalendar();
						woskstationTime=new GregorianCalendar();
						tpvDateFormat=new SimpleDateFormat(this.CTE_TPV_GETCONFIG_DATEFORMAT);
						tpvTime.setTime(tpvDateFormat.parse((String)((Hashtable)responseData).get(CMD_GETCONFIGURATION_DATE)));
						// The check covers both directions. For example, with a limit of 60 s and
						// a tpv 90 s ahead, the second difference is 90000 > 60000, so the date is
						// rewritten.
						if ( (woskstationTime.getTimeInMillis()-tpvTime.getTimeInMillis()) <= (1000*Integer.parseInt(this.CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE)) &&
								(tpvTime.getTimeInMillis()-woskstationTime.getTimeInMillis()) <= (1000*Integer.parseInt(this.CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE))   ) {
							JDAITracer.trace(this,"TPV on time.......Wks time:"+tpvDateFormat.format(woskstationTime.getTime())+" TPV time:"+tpvDateFormat.format(tpvTime.getTime())+ " Diference(seconds):"+((woskstationTime.getTimeInMillis()-tpvTime.getTimeInMillis())/1000)+" Max difference:"+this.CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE,null);
						}
						else {
							JDAITracer.trace(this,"TPV NOT on time.......Wks time:"+tpvDateFormat.format(woskstationTime.getTime())+" TPV time:"+tpvDateFormat.format(tpvTime.getTime())+" Diference(seconds):"+((woskstationTime.getTimeInMillis()-tpvTime.getTimeInMillis())/1000)+" Max difference:"+this.CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE,null);
							updateTime=JDAITPVSenDataObject.getDataInstance(CMD_GETCONFIGURATION_DATE, tpvDateFormat.format(woskstationTime.getTime()));
							// The date is corrected with a nested SET_DATA command that sends the
							// workstation time in the configured format.
							this.setData(new JDAITPVSenDataObject[] {updateTime});
						}
					} catch (JDAIException excp) {
						throw excp;
					}
					catch (Exception excp) {
						// A failed date parse, for example a missing date key, is only traced. The
						// configuration is still returned.
						JDAITracer.trace(value,"Exception updating the date with the format "+this.CTE_TPV_GETCONFIG_DATEFORMAT+":"+excp,null);
					}
				}//Update the date if the difference is more than configured on the global configuration
			}//if (responseData instanceof Hashtable)

		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}


		JDAITracer.traceOut(this, result);
		return result;
	}//getConfiguration()

	/**
	 * Not supported.
	 */
	public Properties setConfiguration(Properties configurationData) throws JDAIException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Sends to TPV the data configurated. If some error is received when sending any file them operation is aborted.<br>
	 * Using method stopSendindData the operation could be stopped.<br>
	 * @param data Array of objects with data to be sent. The first element carries the package properties (critical, rollback, reboot time and stop allowed).
	 * @throws JDAIException If any error occurs launching the operation.
	 */
	public void sendData(JDAITPVSenDataObject[] data) throws JDAIException {
		JDAITracer.traceIn(this, null);
		String nextFileName="";
		JDAITPVSenDataObject nextFileData;
		try {
			this.startJDAIOperation();
			nextFileData=this.setData(data);
			StopSendingFiles=false;
			SendFilesFinishedTime=null;
			// When the first element has a positive reboot time, it replaces the 40 s default that
			// syncStartJDAIOperation uses after the files are sent. Otherwise -1 makes it fall
			// back to the global constant.
			PackageRebootTime=((data!=null) && data.length>0 && data[0].getRebootTime()>0)?PackageRebootTime=data[0].getRebootTime():-1;
			// nextFileName is still "" here, so SendingFiles is always true at this point.
			SendingFiles=nextFileName!=null;
			// data[0] is read without a length check. An empty array fails here if setData did not
			// already fail on it.
			SendingCriticalFiles=SendingFiles && data!=null && data[0].isCritical();
			StopAllowedSendingFiles=data!=null && data[0].isStopAllowed();
			//Sending the files returned by the tpv
			if (nextFileData!=null) {
				// Each SEND_DATAFILE response names the next file the tpv wants. The loop ends
				// when that name is null.
				do {
					nextFileName=sendDataFile(nextFileData);
					if (StopSendingFiles) {
						throw new JDAIException(this, 108,"The firmware update has been aborted sening the file "+nextFileName,null);
					}

					//Search for the file returned by the tpv on the input data
					nextFileData=JDAITPVSenDataObject.getFirstDataWithName(nextFileName, data);
					// The tpv may only ask for files that exist in the input package. An unknown
					// name aborts the update with code 107.
					if (nextFileName!=null && nextFileData==null) {
						throw new JDAIException(this,107,"Incorrect file name "+nextFileName,null);
					}
					if (nextFileData==null) {
						// This start time is what makes the following commands fail with 112 until
						// the reboot time has passed.
						SendFilesFinishedTime=Calendar.getInstance();//Time when all the files have been sent. Checked on the next startJDAIOperation
					}
				} while (nextFileData!=null);
			}
			else {
				// No file was asked for, yet the package contains files, so the device already has
				// them. This is reported as code 115.
				if (JDAITPVSenDataObject.someDataIsFile(data)) {
					throw new JDAIException(this,115,"No file sended on package",null);
				}
			}
		} catch (JDAIException excp) {
			// An extended code 5 from the tpv is also mapped to 115, "No file sended on package".
			if (excp.getExtendedErrorCode()==5) {
				JDAITracer.trace(this,"Device already updated",null);
				throw new JDAIException(this,115,"No file sended on package",null);				
			}
			else {
				throw excp;
			}
		}
		finally {
			// The flags are reset on every exit, so stopSendindData's wait loop always ends.
			StopSendingFiles=false;
			SendingFiles=false;
			SendingCriticalFiles=false;
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this, null);
	}//sendData()

	/**
	 * Returns the status of the sub units reported by the tpv.
	 * @param subUnitStatus Array with the subunits to be got.
	 * @return An array ob JDAITPVSubUnitStatus objects with the status of the subunits returned by the tpv.
	 * @throws com.torrarix.ia.jdai.libext.JDAIException On error.
	 */
	public JDAITPVSubUnitStatus[] getDeviceStatus(JDAITPVSubUnitStatus[] subUnitStatus,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, subUnitStatus);
		JDAITPVSubUnitStatus[] result=null;
		Vector tempResult=new Vector();
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETDEVICESTATUS);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETDEVICESTATUS);
			Enumeration keys=null;
			Object responseData=null;
			Object key=null;
			Object value=null;

			//Create the command
			if (subUnitStatus!=null) {
				for (int i=0; i<subUnitStatus.length; i++) {
					command.setData(subUnitStatus[i].getSubUnitID(), "");
				}//for (int i=0; i<subUnitStatus.length; i++)
			}//if (subUnitStatus!=null)

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_READDATACARD));

			//Process the response data of the command
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				for (keys=((Hashtable)responseData).keys() ; keys.hasMoreElements(); ) {
					key=keys.nextElement();
					value=((Hashtable)responseData).get(key);
					// Only numeric values become subunit statuses. Other keys in the response are
					// dropped.
					if ( (key instanceof String ) && (value instanceof String) && ((String)value).matches("\\d+")) {
						tempResult.add(new JDAITPVSubUnitStatus((String)key,Integer.parseInt((String)value)));
					}
				}//for (keys=((Hashtable)responseData).keys();
			}//responseData

			//Resize the tempResult vector into an array
			result=new JDAITPVSubUnitStatus[tempResult.size()];
			for (int i=0; i<result.length; i++) {
				result[i]=(JDAITPVSubUnitStatus)tempResult.get(i);
			}//for (int i=0; i<result.length; i++)

		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, result);
		return result;
	}//getDeviceStatus()

	/**
	 * Method to get data from the tpv like, for example, the PIN session.
	 * @param values Array with the keys of the values to be get from the tpv. Can be null. If it is null or empty these keys are requested:<br>
	 * <li><b>CMD_GETDATA_SERIAL_NUMBER</b>: Serial number.</li>
	 * <li><b>CMD_GETDATA_PINSESSION</b>: PIN session.</li>
	 * <li><b>CMD_GETDATA_PAN</b>: PAN.</li>
	 * <li><b>CMD_GETDATA_PAN_SEQ_NUMBER</b>: PAN sequence number.</li>
	 * <li><b>CMD_GETDATA_TRANSACTION_STARTED</b>: Transaction status.</li>
	 * @return The string values returned by the tpv.
	 * @throws JDAIException If any error occurs launching the operation.
	 */
	public Properties getData(String[] values) throws JDAIException {
		JDAITracer.traceIn(this,values);
		Properties result=new Properties();
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETDATA);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETDATA);
			Enumeration keys=null;
			Object responseData=null;
			Object key=null;
			Object value=null;
			if ( values!=null && values.length != 0 ) {
				for ( int i=0; i<values.length; i++ ) {
					if (values[i]!=null && values[i].length()>0) {
						command.setData(values[i], "");
					}
				}
			}
			else {
				command.setData(CMD_GETDATA_SERIAL_NUMBER, "");
				command.setData(CMD_GETDATA_PINSESSION, "");
				command.setData(CMD_GETDATA_PAN, "");
				command.setData(CMD_GETDATA_PAN_SEQ_NUMBER, "");
				command.setData(CMD_GETDATA_TRANSACTION_STARTED, "");
			}
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_GETCONFIGURATION));
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				for (keys=((Hashtable)responseData).keys() ; keys.hasMoreElements(); ) {
					key=keys.nextElement();
					value=((Hashtable)responseData).get(key);
					if ( (key instanceof String ) && (value instanceof String) ) {
						result.put(key, value);
					}
				}
			}
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this, result);
		return result;
	}

	/**
	 * Method to get log files from the TPV and to save its content on a local file.<p>
	 *The log properties are sent as filters of the command, for example:
	 *<br>- CMD_GETLOGS_DATE: To get the log with the specified date.
	 *<br>- CMD_GETLOGS_NAME: To get the log with the specified name.
	 *@param logProperties TPV properties to filter the log file to be got from the tpv.
	 *@param localFileName Name of the local file to save the content of the tpv log. If it is null or empty the log is saved on the default logs folder
	 * with the name returned by the tpv.
	 *@throws JDAIException on error.
	 */
	public void getLogsAndWriteOnLocalFile(Properties logProperties, String localFileName) throws JDAIException {
		JDAITracer.traceIn(this, null);
		try {
			String logName="";
			String dateString="";
			FileOutputStream outStream=null;
			//Create the command
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETLOGS);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETLOGS);
			if (logProperties!=null && logProperties.size()>0) {
				Enumeration keys=logProperties.keys();
				String key="";
				while (keys.hasMoreElements()) {
					key=(String)keys.nextElement();
					command.setData(key, logProperties.getProperty(key));
				}
			}//if (logProperties!=null)

			//Send and receive command
			String cData="";
			String buffer=sendAndReceive(command,this.TIMEOUT_TPV_GETLOGS);
			// The hash is calculated over the raw buffer before the CDATA is removed. The parse
			// below then skips the hash check.
			response.calculateHashFromXMLCommand(buffer,"Cod_Retorno");
			int startIndex=0;
			int endIndex=0;
			//Extract the CDAta and remove it from the buffer
			try {
				startIndex = buffer.indexOf("<![CDATA[");
				endIndex = buffer.lastIndexOf("]]>");
				// The CDATA section is found only when it is not at index 0 and its end marker
				// comes after its start.
				if (startIndex > 0 && endIndex > startIndex) {
					// The offset of 9 skips the "<![CDATA[" marker, and +3 below skips "]]>".
					cData=buffer.substring ( startIndex+9,endIndex);
					buffer = buffer.substring (0, startIndex) + buffer.substring (endIndex+3);
				}
			}
			catch (Exception excp ) {
				cData="";
			}	

			//Parse the response without hash check
			response.parseXMLCommand(buffer,true,false,true);

			//Processing the command
			//Calculate the name of the log file
			if (response.getData().containsKey(this.CMD_GETLOGS_NAME)) {
				logName=(String)response.getData().get(CMD_GETLOGS_NAME);
			}
			else {
				// dateString is never filled, so the default name is always TPVLogs.txt.
				logName="TPVLogs"+dateString+".txt";
			}

			//Save the logs on local file
			if (localFileName==null || localFileName.length()==0) {
				JDAITracer.trace(this,"Using default folder to store the logs:"+this.CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER+logName,null);
				localFileName=this.CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER+logName;
			}
			try {
				outStream=new FileOutputStream(localFileName);
				// The log text is written back with ISO-8859-1, so every char becomes one byte.
				outStream.write(cData.getBytes("ISO-8859-1"));
			} catch (Exception excp) {
				JDAITracer.trace(this,"Exception writting the log file on local file "+localFileName+":"+excp,null);
				throw new JDAIExceptionXMLWrapper(this, 1015, "Incorrect localFileName:"+localFileName, null,ERROR_IN_WRITTING_LOGS_ON_LOCAL_FOLDER);				
			} finally {
				// outStream is null if the file could not be opened. The close error that follows
				// is swallowed.
				try { outStream.close(); } catch (Exception ex) {};
			}
		} catch (JDAIException excp) {
			throw excp;
		}
		finally  {
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this, null);
	}//getLogsAndWriteOnLocalFile()

	
	/**
	 * Not supported.
	 */
	public void loadKeys(Properties keyData) throws JDAIException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Not supported.
	 */
	public void deleteKeys(Properties deleteKeysData) throws JDAIException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Method that shows on the tpv the display objects of the window.<p>
	 * @param window Window with the display objects to show.
	 * @return 0.
	 * @throws com.torrarix.ia.jdai.libext.JDAIException On error.
	 */
	public int showDisplay(JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] {window});
		JDAITPVShowDisplayData[] displayData=window!=null?window.getDisplayData():null;
		String objectType=null;
		String objectID=null;
		String fontID=null;
		String value=null;
		int posX=0;
		int posY=0;
		int width=0;
		int heigth=0;
		int fontSize=0;
		Color color=null;
		Color fontColor=null;
		boolean frame=false;
		boolean editable=false;
		int result=0;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_SHOWDISPLAY);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_SHOWDISPLAY);
			Hashtable objectTypeData=null;

			// A null window leaves displayData null, and the loop then fails with a
			// NullPointerException.
			for (int i=0; i<displayData.length; i++) {
				objectTypeData=new Hashtable();
				objectID=displayData[i].getId();
				value=displayData[i].getValue();
				posX=displayData[i].getPosX();
				posY=displayData[i].getPosY();
				width=displayData[i].getWidth();
				heigth=displayData[i].getHeigth();
				color=displayData[i].getColor();
				fontColor=displayData[i].getFontColor();
				fontID=displayData[i].getFont();
				fontSize=displayData[i].getFontSize();
				frame=displayData[i].isFrame();
				editable=displayData[i].isEdit();
				//Display object types: 2 background, 4 image, 8 label, 16 text box, 32 button, 64 signature box, 128 video
				switch (displayData[i].getType()) {
				case 2 :objectType=CMD_SHOWDISPLAY_BACKGROUND;break;
				case 4 :objectType=CMD_SHOWDISPLAY_IMAGE;break;
				case 8 :objectType=CMD_SHOWDISPLAY_LABEL;break;
				case 16 :objectType=CMD_SHOWDISPLAY_TEXTBOX;break;
				case 32 :objectType=CMD_SHOWDISPLAY_BUTON;break;
				case 64 :objectType=CMD_SHOWDISPLAY_SIGNATUREBOX;break;
				case 128 :objectType=CMD_SHOWDISPLAY_VIDEO;break;
				}//switch (displayData[i].getType())
				// A background carries no id, position or size, only its colour.
				if (displayData[i].getType()!=2) {
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_ID, String.valueOf(objectID));
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_POSX,String.valueOf(posX));
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_POSY,String.valueOf(posY));
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_WIDTH,String.valueOf(width));
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_HEIGTH,String.valueOf(heigth));
				}//if not background
				// A background is always expected to have a colour. A label sends its colour only
				// when one is set.
				if ( displayData[i].getType()==2 ||
						( displayData[i].getType()==8 && color!=null ) ) {
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_COLORR,String.valueOf(color.getRed()));
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_COLORG,String.valueOf(color.getGreen()));
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_COLORB,String.valueOf(color.getBlue()));
				}
				if ( displayData[i].getType()==8 ) {
					if (fontColor!=null) {
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FONTCOLORR,String.valueOf(fontColor.getRed()));
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FONTCOLORG,String.valueOf(fontColor.getGreen()));
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FONTCOLORB,String.valueOf(fontColor.getBlue()));
					}
					if (frame) {
						// The Frame attribute takes the frame flag as its value.
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FRAME,String.valueOf(frame));
					}
					if (fontID!=null) {
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FONTID,fontID);
					}
					if (fontSize>0) {
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FONTSIZE,String.valueOf(fontSize));
					}
				}//if label
				if ( displayData[i].getType()==16 ) {
					objectTypeData.put(CMD_SHOWDISPLAY_VAR_EDITABLE,String.valueOf(editable));
					if (fontID!=null) {
						objectTypeData.put(CMD_SHOWDISPLAY_VAR_FONTID,fontID);
					}
				}//if text box
				// A new Display sub-level is opened for each object, so every object is sent as
				// its own element.
				command.addDataSubLevel(CMD_SHOWDISPLAY_DISPLAY);
				command.setData(objectType, value, objectTypeData);
			}//for (int i=0; i<displayData.length; i++)

			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_SHOWDISPLAY));
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this,new Integer(result));
		return result;
	}//showDisplay()

	/**
	 * Method to show a window on the tpv using the window name
	 * @param window Window data to show on the tpv.
	 * @return If the operation goes ok 0 is returned.
	 * @throws JDAIException If any error happens launching the operation.
	 */
	public int showWindow(JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] {window});
		int result=0;
		try {
			this.startJDAIOperation();
			String windowName=window!=null?window.getWindowName():null;
			JDAITPVShowDisplayData[] displayData=null;
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_SHOWWINDOW);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_SHOWWINDOW);
			Enumeration keys=null;
			Hashtable dataValue=null;
			if (windowName==null) {
				windowName="";
			}
			command.setData(CMD_ALLCOMMANDS_WINDOW,windowName);

			if (window!=null) {
				// When a subwindow exists, its name and display values are used instead of the
				// window's own.
				if (window.getSubwindow(0)==null) {
					displayData=window.getDisplayData();
				}
				else {
					command.setData(CMD_SHOWWINDOW_WINDOW,window.getSubwindow(0).getWindowName());
					displayData=window.getSubwindow(0).getDisplayData();
				}
			}

			if (displayData!=null) {
				for (int i=0; i<displayData.length; i++) {
					dataValue=new Hashtable();
					dataValue.put(CMD_SHOWWINDOW_VALUE,displayData[i].getValue());
					command.setData(CMD_SHOWWINDOW_ID,displayData[i].getId(),dataValue);
				}
			}

			if (window!=null && window.getDelay()>0) {
				command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(window.getDelay()));
			}

			// The read-card timeout is used for this command.
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_READDATACARD));
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this,String.valueOf(result));
		return result;
	}//showWindow()

	/**
	 * Starts the operation on the tpv that needs a card to be inserted or swiped.
	 *
	 *@param int timeout time to wait for receive the response of the operation. If the value is not greater than 0 no timeout is sent to the tpv.
	 *@param eventToWait Events expected after starting the transaction (bits: 1 chip inserted, 16 stripe swiped, 32 contactless SMC,
	 * 64 contactless Mifare, 128 contactless pay).
	 *@param window Window to show on the TPV. If is null or filled with null value or void string the Screen parameter is not sent with the command.
	 * In this case the operation takes the window loaded on the device.
	 *@throws JDAIException If any error occurs launching the start transaction command.
	 *@returns Data of the event received or null if none of the expected events is returned.
	 */
	public JDAITPVEventData startTransaction(int timeout, JDAITPVEventData eventToWait,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVEventData result=null;
		try {
			this.startJDAIOperation();
			JDAITracer.trace(this,"Stopping status supervising on start transaction", null);
			// The status supervisor is stopped first, so its pending GET_DATASOURCE cannot answer
			// in place of this command.
			this.StatusSupervisor.stopSupervising();

			TPVXMLCommand command=new TPVXMLCommand(this, CMD_STARTTRANSACTION);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_STARTTRANSACTION);
			Object responseData=null;
			//Create command
			if (timeout>0) {
				command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			}
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}
			// The event id is a bit mask. Each set bit adds the matching reader to wait on: 1
			// chip, 0x10 stripe, 0x20 SMC, 0x40 Mifare, 0x80 pay.
			if (eventToWait!=null && (eventToWait.getEvetID() & 1)==1) {
				command.setData(CMD_STARTTRANSACTION_WAITFORINSERTCHIP, "");
			}
			if (eventToWait!=null && (eventToWait.getEvetID() & 0x10)==0x10) {
				command.setData(CMD_STARTTRANSACTION_WAITFORCARDSWIPE, "");
			}
			if (eventToWait!=null && (eventToWait.getEvetID() & 0x20)==0x20) {
				command.setData(CMD_STARTTRANSACTION_WAITFORCONTACTLESS_SMC, "");
			}
			if (eventToWait!=null && (eventToWait.getEvetID() & 0x40)==0x40) {
				command.setData(CMD_STARTTRANSACTION_WAITFORCONTACTLESS_MIFARE, "");
			}
			if (eventToWait!=null && (eventToWait.getEvetID() & 0x80)==0x80) {
				command.setData(CMD_STARTTRANSACTION_WAITFORCONTACTLESS_PAY, "");
			}
			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,timeout+TIMEOUT_TPV_STARTTRANSACTION),false);

			//Process the response
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				if (((Hashtable)responseData).containsKey(CMD_ALLCOMMANDS_TIMEOUT)) {//Timeout waiting for inserting card
					this.SuperviseOnEndOperation=false;
					// Only the exact ids 1 and 16 get specific codes. Any mix gives 118.
					if ( eventToWait!=null && eventToWait.getEvetID()==1 )
						throw new JDAIException(this,102,"The user has not inserted the card",null);
					else if ( eventToWait!=null && eventToWait.getEvetID()==16 )
						throw new JDAIException(this,117,"The user has not swiped the card",null);
					else //Otherwise is a waiting for card (swiped or inserted)
						throw new JDAIException(this,118,"The user has not inserted or swiped the card",null);
				}//if timeout
				else {
					if (((Hashtable)responseData).containsKey(CMD_STARTTRANSACTION_WAITFORINSERTCHIP)) {
						result=new JDAITPVEventData(1);
					}
					else if (((Hashtable)responseData).containsKey(CMD_STARTTRANSACTION_WAITFORCARDSWIPE)) {
						result=new JDAITPVEventData(16);
					}
					else if (((Hashtable)responseData).containsKey(CMD_STARTTRANSACTION_WAITFORCONTACTLESS_SMC)) {
						result=new JDAITPVEventData(32);
					}
					else if (((Hashtable)responseData).containsKey(CMD_STARTTRANSACTION_WAITFORCONTACTLESS_MIFARE)) {
						result=new JDAITPVEventData(64);
					}
					else if (((Hashtable)responseData).containsKey(CMD_STARTTRANSACTION_WAITFORCONTACTLESS_PAY)) {
						result=new JDAITPVEventData(128);
					}
				}//else
			}
			
			//Check the result code
			if (!response.isOk()) {
				// Result code 36 is a stripe read error. Other non-ok codes are wrapped with the
				// tpv code as the extended code.
				if ( "36".equals(response.getResultCode()) ) {
					throw new JDAIException(this,124,"Error reading stripe",result);
				}
				else {
					throw new JDAIExceptionXMLWrapper(this, 1015, response.getDescription(), result, Long.parseLong(response.getResultCode()));
				}
			}//Check the result code
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		
		JDAITracer.traceOut(this,result);
		return result;
	}


	/**
	 * Ends a transaction with a card. If waitForRemoveCard is true the operation waits for the removal of the card from the
	 * card reader. If timeout is -100 the operation is launched but the response is not waited.
	 * After executing this method the status supervisor is stopped.<p>
	 *
	 *@param int timeout time to wait for receive the response of the operation. If it is -100 the method
	 * doesn´t wait for response from the TPV.
	 *@param window Window to show on the TPV when waiting for the card removal.
	 *@param boolean waitForRemoveCard If is true the operation waits for the removal of the card before ending. Otherwise the operation ends immediatly.
	 *@param delay Delay sent to the tpv if greater than 0.
	 *@throws JDAIException If any error occurs launching the end transaction command.
	 */
	public void endTransaction(int timeout, JDAITPVWindowData window, boolean waitForRemoveCard, int delay) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVPINValidationData result=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_ENDTRANSACTION);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_ENDTRANSACTION);
			Object responseData=null;

			//Create command
			if (waitForRemoveCard) {
				command.setData(CMD_ENDTRANSACTION_WAITFORREMOVECHIP, "");
				if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
					command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
				}
				else {
					command.setData(CMD_ALLCOMMANDS_WINDOW,"");
				}
				// -100 means fire and forget: the tpv is told to use timeout -1, and no response
				// is read.
				if (timeout==-100) {
					command.setData(CMD_ALLCOMMANDS_TIMEOUT,"-1");
				}
				else if (timeout>0) {
					command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
				}
			}//if (waitForRemoveCard)
			if (delay>0) {
				command.setData(CMD_ENDTRANSACTION_DELAY,String.valueOf(delay));
			}

			//Send and receive command
			if (timeout>-100) {
				response.parseXMLCommand(sendAndReceive(command,timeout + TIMEOUT_TPV_ENDTRANSACTION));
				//Process response
				responseData=response.getData();
				if (responseData instanceof Hashtable) {
					if (((Hashtable)responseData).containsKey(CMD_ALLCOMMANDS_TIMEOUT)) {
						throw new JDAIException(this,103,"The user has not removed the card",null);
					}
				}//if (responseData instanceof Hashtable)
			}//if (timeout>-100)
			else {
				JDAITracer.trace(this,"Not waiting response",null);
				this.send(command.formatXMLCommand());
			}//else

			this.clearSignBuffer();
			this.SuperviseOnEndOperation=false;
		} 
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.trace(this,"Stopping status supervisiong after endTransaction successfully", null);
		// This runs only on success, because a thrown exception skips it.
		this.StatusSupervisor.stopSupervising();

		JDAITracer.traceOut(this,null);
	}

	/**
	 * Method to wait for card activity on the device or for a key pressed on the pinpad or the touch screen.<br>
	 * @param int timeout time to wait for the event.
	 * @param eventToWait What event on the tpv is awaited. Its id is a combination of the bits:
	 * 1 chip inserted, 2 chip removed, 4 key pressed, 32 contactless SMC, 64 contactless Mifare and 128 contactless pay.
	 * For key events the event data can be a Hashtable with the keyboard and touch keys to wait for as String arrays.
	 * @param window Window object to show on the TPV. If is null or filled with null value or void string the Screen parameter is not sent with the command.
	 * In this case the operation takes the window loaded on the device.
	 *@throws JDAIException If any error occurs. The event data is set on the exception.
	 *@returns Data of the event captured. For key events the key pressed is set as event data.
	 */
	public JDAITPVEventData waitForEvent(int timeout, JDAITPVEventData eventToWait,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] {new Integer(timeout), eventToWait, window});
		JDAITPVEventData result=new JDAITPVEventData(eventToWait.getEvetID());
		//Wait for the expected event
		try {
			// Card bits go to waitForCard ahead of any other bit. For example, 5 (chip plus key)
			// waits only for the card.
			if ( (eventToWait.getEvetID() & 1)!=0 ||
					(eventToWait.getEvetID() & 0x20)!=0 ||
					(eventToWait.getEvetID() & 0x40)!=0 ||
					(eventToWait.getEvetID() & 0x80)!=0 ) {
				this.waitForCard(eventToWait.getEvetID(),result,timeout,window);
			}//if CHIP || ContactlessSMC || ContactlessMifare || ContactlessPay
			else if (eventToWait.getEvetID()==2) {
				this.waitForRemoveChip(result,timeout,window);
			}//if chip departure
			else if ((eventToWait.getEvetID() & 4)==4) {
				boolean checkChipInserted=(eventToWait.getEvetID() & 2)==2;
				String[] keyboardKeys=null;
				String[] touchKeys=null;
				if (eventToWait.getEventData() instanceof Hashtable) {
					if ( ((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_KEYBOARD) instanceof String[] ) {
						keyboardKeys=(String[])((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_KEYBOARD);
					}
					if ( ((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_TOUCH) instanceof String[] ) {
						touchKeys=(String[])((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_TOUCH);
					}
				}
				this.waitForKeyPressed(result,timeout,checkChipInserted,keyboardKeys,touchKeys,window);
			}//if key pressed
		}
		catch (JDAIException excp) {
			// The partial result, including its timestamp when one was set, travels with the
			// exception.
			excp.setData(result);
			throw excp;
		}

		JDAITracer.traceOut(this,result);
		return result;
	}//waitForEvent()

	
	/**
	 * Method to wait asynchronously for some event on the TPV using the status supervisor.<br>
	 *@param eventToWait What event on the tpv is awaited.
	 * @param window Window to show on the TPV.
	 *@throws JDAIException If any error occurs launching the waitforevent async.
	 */
	public void waitForEventAsync(JDAITPVEventData eventToWait,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, null);
		this.StatusSupervisor.superviseStatus(this, eventToWait, window);
		JDAITracer.traceOut(this,null);
	}//waitForEventAsync()
	
	/**
	 * Method to stop a wait for event asynchronously launched previously.
	 */
	public void stopWaitForEventAsync() {
		JDAITracer.traceIn(this, null);
		this.StatusSupervisor.stopSupervising();
		JDAITracer.traceOut(this,null);
	}//stopWaitForEventAsync()

	/**
	 * Sub method that waits for a card on the tpv. The event id indicates which readers are waited
	 * (1 chip, 32 contactless SMC, 64 contactless Mifare, 128 contactless pay).
	 *@param int timeout time to wait for receive the response of the operation.
	 */
	protected void waitForCard(int eventIDToWait,JDAITPVEventData eventResult, int timeout,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] {new Integer(timeout)});
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETDATASOURCE);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETDATASOURCE);
			String cardType=null;
			Object responseData=null;

			//Compones el comando
			command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			if ( (eventIDToWait & 1)!=0 ) {
				command.setData(CMD_GETDATASOURCE_CHIPCARDINSERTED, "");
			}
			if ( (eventIDToWait & 0x20)!=0 ) {
				command.setData(CMD_GETDATASOURCE_CONTACTLESS_SMC, "");
			}
			if ( (eventIDToWait & 0x40)!=0 ) {
				command.setData(CMD_GETDATASOURCE_CONTACTLESS_MIFARE, "");
			}
			if ( (eventIDToWait & 0x80)!=0 ) {
				command.setData(CMD_GETDATASOURCE_CONTACTLESS_PAY, "");
			}
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}

			//Send the command and read the response
			response.parseXMLCommand(sendAndReceive(command,timeout+3000));

			//Process the response
			eventResult.setTimeStampString(response.getTimeStampString());
			eventResult.setTimeStamp(response.getTimeStamp());
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				if (((Hashtable)responseData).containsKey(CMD_ALLCOMMANDS_TIMEOUT)) {//Timeout waiting for inserting card
					this.SuperviseOnEndOperation=false;
					throw new JDAIException(this,102,"The user has not inserted the card",null);
				}
			}
		} 
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this,null);
	}//waitForCard()

	/**
	 * Sub method that waits for a card removal from the tpv.
	 *@param int timeout time to wait for receive the response of the operation.
	 */
	protected void waitForRemoveChip(JDAITPVEventData eventResult,int timeout,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] {new Integer(timeout)});
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETDATASOURCE);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETDATASOURCE);
			String cardType=null;
			Object responseData=null;

			command.setData(CMD_GETDATASOURCE_CHIPCARDREMOVED, "");
			command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}

			//Send the command and read the response
			response.parseXMLCommand(sendAndReceive(command,timeout+3000));

			eventResult.setTimeStampString(response.getTimeStampString());
			eventResult.setTimeStamp(response.getTimeStamp());

			//Process the response
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				if (((Hashtable)responseData).containsKey(CMD_ALLCOMMANDS_TIMEOUT)) {//Timeout waiting for removing card
					throw new JDAIException(this,103,"The user has not removed the card",null);
				}
			}
			// Reached only when the card was removed in time. On timeout, the flag keeps its
			// earlier value.
			this.SuperviseOnEndOperation=false;//Do not start supervising status on endJDAIOperation
		} 
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}

		JDAITracer.trace(this,"Stopping status supervisiong after chip removed successfully", null);
		this.StatusSupervisor.stopSupervising();

		JDAITracer.traceOut(this,null);
	}//waitForRemoveChip()


	/**
	 * Method to get some data from the card on the TPV.
	 * @param readDataKeys Array of Strings with the data to be get from the card.
	 * @param window Window sended to the tpv.
	 * @return Returns a Properties object with the string values returned by the tpv.
	 */
	public Properties readCardData(String[] readDataKeys, JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, readDataKeys);
		Properties result=new Properties();
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_READDATACARD);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_READDATACARD);
			Enumeration keys=null;
			Object responseData=null;
			Object key=null;
			Object value=null;

			//Create the command
			if (readDataKeys!=null) {
				for (int i=0; i<readDataKeys.length; i++) {
					command.setData(readDataKeys[i], "");
				}
			}//if (readDataKeys!=null)
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_READDATACARD));

			//Process the response data of the command
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				for (keys=((Hashtable)responseData).keys() ; keys.hasMoreElements(); ) {
					key=keys.nextElement();
					value=((Hashtable)responseData).get(key);
					if ( (key instanceof String ) && (value instanceof String) ) {
						result.put(key, value);
					}
				}//for (keys=((Hashtable)responseData).keys();
			}//responseData
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, result);
		return result;
	}//readCardData()

	/**
	 * Method to encrypt data on the TPV.
	 * @param data Data required to do the encrypt:<br>
	 * <li><b>JDAITPVCryptContainer.getBuffer()</b>: Buffer with the data to be crypted.</li>
	 * <li><b>JDAITPVCryptContainer.getCryptID()</b>: Crypt id, sent if not empty.</li>
	 * <li><b>JDAITPVCryptContainer.getCryptParam()</b>: Crypt params, sent if not empty.</li>
	 * @return JDAITPVCrtyptContainer with the encrypted buffer and the encrypt info returned by the tpv.
	 * @throws JDAIException On error.
	 */	
	public JDAITPVCryptContainer encrypt(JDAITPVCryptContainer data) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVCryptContainer result=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_ENCRYPT);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_ENCRYPT);
			String cryptResult="";
			String cryptInfo="";
			Object responseData=null;
			//Create command
			command.setData(CMD_ENCRYPT_BUFFER, new String(data.getBuffer()));
			if (data.getCryptID().length()>0) {
				command.setData(CMD_ENCRYPT_ENCRYPTID, data.getCryptID());
			}
			if (data.getCryptParam().length()>0) {
				command.setData(CMD_ENCRYPT_ENCRYPTPARAMS, data.getCryptParam());
			}

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_CRYPT));

			//Process the response
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				// A missing key leaves the value null, and getBytes below then throws a
				// NullPointerException.
				try {cryptResult=(String)((Hashtable)responseData).get(CMD_ENCRYPT_ENCRYPTEDBUFFER); } catch (Exception excp) {};
				try {cryptInfo=(String)((Hashtable)responseData).get(CMD_ENCRYPT_ENCRYPTINFO);} catch (Exception excp) {};
				result=JDAITPVCryptContainer.getCryptContainer(cryptResult.getBytes(), null, cryptInfo);
			}
		}
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this,result);
		return result;		
	}//encrypt()
	
	/**
	 * Method to decrypt data on the TPV.
	 * @param data Data required to do the decrypt:<br>
	 * <li><b>JDAITPVCryptContainer.getBuffer()</b>: Buffer with the data to be decrypted.</li>
	 * <li><b>JDAITPVCryptContainer.getCryptID()</b>: Decrypt id, sent if not empty.</li>
	 * <li><b>JDAITPVCryptContainer.getCryptParam()</b>: Decrypt params, sent if not empty.</li>
	 * @return JDAITPVCrtyptContainer with the decrypted buffer and the decrypt info returned by the tpv.
	 * @throws JDAIException On error.
	 */	
	public JDAITPVCryptContainer decrypt(JDAITPVCryptContainer data) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVCryptContainer result=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_DECRYPT);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_DECRYPT);
			String cryptResult="";
			String cryptInfo="";
			Object responseData=null;
			//Create command
			command.setData(CMD_DECRYPT_BUFFER, new String(data.getBuffer()));
			if (data.getCryptID().length()>0) {
				command.setData(CMD_DECRYPT_DECRYPTID, data.getCryptID());
			}
			if (data.getCryptParam().length()>0) {
				command.setData(CMD_DECRYPT_DECRYPTPARAMS, data.getCryptParam());
			}

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_CRYPT));

			//Process the response
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				try {cryptResult=(String)((Hashtable)responseData).get(CMD_DECRYPT_DECRYPTEDBUFFER); } catch (Exception excp) {};
				try {cryptInfo=(String)((Hashtable)responseData).get(CMD_DECRYPT_DECRYPTINFO);} catch (Exception excp) {};
				result=JDAITPVCryptContainer.getCryptContainer(cryptResult.getBytes(), null, cryptInfo);
			}
		}
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this,result);
		return result;		
	}//decrypt()
	
	/**
	 * Method to calculate a MAC on the TPV.
	 * @param data Container with the input buffer, the MAC type and the MAC params.
	 * @return Container with the MAC returned by the tpv.
	 * @throws com.torrarix.ia.jdai.libext.JDAIException On error.
	 */
	public JDAITPVCryptContainer calculateMAC(JDAITPVCryptContainer data) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVCryptContainer result=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_CALCULATEMAC);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_CALCULATEMAC);
			String macResult="";
			Object responseData=null;
			//Create command
			command.setData(CMD_CALCULATEMAC_INPUTBUFFER, new String(data.getBuffer()));
			if (data.getMACID().length()>0) {
				command.setData(CMD_CALCULATEMAC_TYPE, data.getMACID());
			}
			if (data.getMACParam().length()>0) {
				command.setData(CMD_CALCULATEMAC_MACPARAMS, data.getMACParam());
			}

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_CALCULATEMAC),false);

			//Process the response
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				try {macResult=(String)((Hashtable)responseData).get(CMD_CALCULATEMAC_MACRESULT); } catch (Exception excp) {};
				result=JDAITPVCryptContainer.getMACContainer(macResult.getBytes(), null, null);
			}
			if (!response.isOk()) {
				// Codes 34 and 35 both map to 123 with different texts. Any other non-ok code is
				// wrapped.
				if ( "34".equals(response.getResultCode()) ) {
					throw new JDAIException(this,123,"Error generating MAC",result);
				}
				else if ( "35".equals(response.getResultCode())) {
					throw new JDAIException(this,123,"MAC type not correctly filled",result);
				}
				else {
					throw new JDAIExceptionXMLWrapper(this, 1015, response.getDescription(), result, Long.parseLong(response.getResultCode()));
				}
			}//Check the result code
		}
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this,result);
		return result;		
	}//calculateMAC()
	

	/**
	 * Method to wait till a key is pressed on the keyboard or the touch screen.
	 * @param eventResult Event where the timestamp and the key pressed are set.
	 * @param int timeout time to wait for receive the response of the operation.
	 *@param checkChipIsInserted Indicates that the method must also wait for the chip removal.
	 * @param keysToWaitFor Keyboard keys to wait for. If the value is null no keyboard keys are sent.
	 * @param touchScreenKeysToWaitFor Touch screen keys to wait for. If the value is null no touch keys are sent.
	 * @param window Window to show on the TPV. If is null or filled with null value or void string the Screen parameter is not sent with the command.
	 * In this case the operation takes the window loaded on the device.
	 * @return The key pressed on a String.
	 * @throws JDAIException If any error occurs during the operation. Exceptions can be:
	 * <li>104: Timeout: No pressed key after the timeout expires.</li>
	 * <br><li>106: Chip removed: The chip has been removed before key is pressed.</li>
	 */
	protected String waitForKeyPressed(JDAITPVEventData eventResult, int timeout,boolean checkChipIsInserted, String[] keysToWaitFor, String[] touchScreenKeysToWaitFor,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, new Object[] {new Integer(timeout)});
		String result=null;
		String keyboardKeysValues="";
		String touchKeysValues="";
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETDATASOURCE);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETDATASOURCE);
			Object responseData=null;

			//Create command
			command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			// The chip-removed item makes the key wait end early if the card is pulled out.
			if (checkChipIsInserted) {
				command.setData(CMD_GETDATASOURCE_CHIPCARDREMOVED, "");
			}
			if (touchScreenKeysToWaitFor!=null) {
				for (int i=0; i<touchScreenKeysToWaitFor.length; i++) {
					if (touchScreenKeysToWaitFor[i]!=null && touchScreenKeysToWaitFor[i].length()>0) {
						touchKeysValues+=touchScreenKeysToWaitFor[i]+",";
					}
				}
				// The trailing comma is removed. For example, {"1",null,"2"} gives "1,2".
				if (touchKeysValues.endsWith(",")) {
					touchKeysValues=touchKeysValues.substring(0,touchKeysValues.length()-1);
				}
				command.setData(CMD_GETDATASOURCE_TOUCHSCREEN,touchKeysValues);
			}
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}
			if (keysToWaitFor!=null) {
				for (int i=0; i<keysToWaitFor.length; i++) {
					if (keysToWaitFor[i]!=null && keysToWaitFor[i].length()>0) {
						keyboardKeysValues+=keysToWaitFor[i]+",";
					}
				}
				if (keyboardKeysValues.endsWith(",")) {
					keyboardKeysValues=keyboardKeysValues.substring(0,keyboardKeysValues.length()-1);
				}
				command.setData(CMD_GETDATASOURCE_KEYBOARD,keyboardKeysValues);
			}

			//Send the command and read the response of the command
			response.parseXMLCommand(sendAndReceive(command,timeout+TIMEOUT_TPV_WAITFORKEYPRESSED));

			//Process the response
			eventResult.setTimeStampString(response.getTimeStampString());
			eventResult.setTimeStamp(response.getTimeStamp());
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				if (((Hashtable)responseData).containsKey(CMD_ALLCOMMANDS_TIMEOUT)) {//Timeout waiting for pressing key
					throw new JDAIException(this,104,"The user has not pressed the keyboard",null);
				}
				else if (((Hashtable)responseData).containsKey(CMD_GETDATASOURCE_CHIPCARDREMOVED)) {
					this.SuperviseOnEndOperation=false;//Avoid starting the status supervisor on endJDAIOperation
					JDAITracer.trace(this, "Launching chip removed event and stop supervising...",null);
					// Event 12100 tells device listeners about the removal before the supervisor
					// is stopped.
					JDAIDeviceSupervisor.deviceEventOcurred(this, 12100, this);
					JDAITracer.trace(this, "Stopping status supervising after chip removed",null);
					this.StatusSupervisor.stopSupervising();
					throw new JDAIException(this,106,"The user has removed the chip card",null);
				}
				else {
					if ( ((Hashtable)responseData).get(CMD_GETDATASOURCE_KEYBOARD) instanceof String ) {
						result=(String)((Hashtable)responseData).get(CMD_GETDATASOURCE_KEYBOARD);
						eventResult.setEventData(result);
					}
					else if ( ((Hashtable)responseData).get(CMD_GETDATASOURCE_TOUCHSCREEN) instanceof String ) {
						result=(String)((Hashtable)responseData).get(CMD_GETDATASOURCE_TOUCHSCREEN);
						eventResult.setEventData(result);
					}
				}
			}//if (responseData instanceof Hashtable)
		} 
		catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this,result);
		return result;
	}//waitForKeyPressed()


	/**
	 * Method to validate a PIN on the TPV.
	 * @param timeout time to wait for receive the response of the operation.
	 * @param window Window to show on the TPV. If is null or filled with null value or void string the Screen parameter is not sent with the command.
	 * In this case the operation takes the window loaded on the device.
	 *@throws JDAIException If any error occurs launching the command. Exceptions can be:
	 *<li>105: PIN not validated by the user.</li>
	 *<li>1015: Other error codes returned by the tpv. On PIN ko it is only thrown if configured, with the retries as error detail.</li>
	 *@returns Info of the result of the pin operation returned on a JDAITPVPINValidationData object.
	 */
	public JDAITPVPINValidationData emvPINValidation(int timeout,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVPINValidationData result=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_EMVPINVALIDATION);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_EMVPINVALIDATION);
			Object responseData=null;
			String pinSession="";
			String pinRetries="";
			String timeStamp="";
			int retries=0;
			boolean pinOk=false;

			//Send the command to the device
			command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}
			// The false flag lets a non-ok response be parsed, so the PIN data can still be read
			// from it.
			response.parseXMLCommand(sendAndReceive(command,timeout+TIMEOUT_TPV_EMVPINVALIDATION),false);

			//Process the response data and creates a JDAITPVPINValidationData object if there is pin data
			responseData=response.getData();
			if ( (responseData instanceof Hashtable) && ( ((Hashtable)responseData).get(CMD_EMVPINVALIDATION_PINSESSION) instanceof String ) ) {
				try {pinSession=(String)((Hashtable)responseData).get(CMD_EMVPINVALIDATION_PINSESSION);}catch (Exception excp) {pinSession="";};
				try {pinRetries=(String)((Hashtable)responseData).get(CMD_EMVPINVALIDATION_PIN_RETRIES);}catch (Exception excp) {pinRetries="0";};
				pinOk=response.isOk();
				timeStamp=response.getTimeStampString();
				try {retries=Integer.parseInt(pinRetries);}catch (Exception excp) {retries=0;};

				result=new JDAITPVPINValidationData(pinSession,retries,pinOk,timeStamp);
			}

			//Process the response code if is not ok raises an exception
			if (!response.isOk()) {
				//Raises an exception if the PIN is not validated by the user
				if ( "1".equals(response.getResultCode()) ) {
					throw new JDAIException(this, 105, "The user has not validated the PIN", result);
				}
				else {
					JDAIExceptionXMLWrapper exception=new JDAIExceptionXMLWrapper(this, 1015, response.getDescription(), result, Long.parseLong(response.getResultCode()));

					//PIN ko: the retries are set as error detail
					if ("11".equals(response.getResultCode())) {
						// result is null if the response had no PINSession, and this line then
						// fails.
						exception.setErrorDetails(new String[] {String.valueOf(result.getRetries())});
					}

					//On PIN ko the exception is only thrown if the global constant is true, otherwise the result is returned
					if (!"11".equals(response.getResultCode())) {
						throw exception;
					}
					else if ("true".equals(CTE_TPV_LAUNCH_ERROR_ON_PINKO)) {
						throw exception;
					}
				}//else
			}//if (!response.isOk())
			else if (result.isPINOk()) {
				JDAITracer.traceOut(this,"Activated supervise status on end operation");
				this.SuperviseOnEndOperation=true;
			}
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, result);
		return result;
	}//emvPINValidation()


	/**
	 * Method to get the PIN entered on the PIN pad as a pin block.
	 * @param window Window sended to the tpv.
	 * @return JDAITPVPINValidationData  with the data response.
	 * @throws JDAIException On error.
	 */	
	public JDAITPVPINValidationData getPINBlock(int timeout,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVPINValidationData result=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GENERATEPINBLOCK);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GENERATEPINBLOCK);
			Object responseData=null;
			String pinBlockInfo="";
			String pinBlock="";
			String timeStamp="";

			//Send the command to the device
			command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			// The pin block type is always the fixed value PIN_ISO_3.
			command.setData(CMD_GENERATEPINBLOCK_TYPE,CMD_GENERATEPINBLOCK_TYPE_VALUE);
			if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
				command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
			}
			response.parseXMLCommand(sendAndReceive(command,timeout+TIMEOUT_TPV_EMVPINVALIDATION),false);

			//Process the response data and creates a JDAITPVPINValidationData object if there is pin data
			responseData=response.getData();
			if ( (responseData instanceof Hashtable) && ( ((Hashtable)responseData).get(CMD_GENERATEPINBLOCK_PINBLOCK) instanceof String ) ) {
				try {pinBlock=(String)((Hashtable)responseData).get(CMD_GENERATEPINBLOCK_PINBLOCK);}catch (Exception excp) {pinBlock="";};
				try {pinBlockInfo=(String)((Hashtable)responseData).get(CMD_GENERATEPINBLOCK_PINBLOCKINFO);}catch (Exception excp) {pinBlockInfo="";};
				timeStamp=response.getTimeStampString();
				result=new JDAITPVPINValidationData(pinBlock.getBytes(), pinBlockInfo, timeStamp);
			}

			//Process the response code if is not ok raises an exception
			if (!response.isOk()) {
				if ( "1".equals(response.getResultCode()) ) {
					throw new JDAIException(this, 105, "The user has not validated the PIN", result);
				}
				else {
					// Codes 32 and 33 map to 122. Any other code is wrapped.
					if ( "32".equals(response.getResultCode()) ) {
						throw new JDAIException(this,122,"Error generating Pin Block",result);
					}
					else if ( "33".equals(response.getResultCode()) ) {
						throw new JDAIException(this,122,"Pin type not correctly filled",result);
					}
					else {
						throw new JDAIExceptionXMLWrapper(this, 1015, response.getDescription(), result, Long.parseLong(response.getResultCode()));
					}
				}
			}//if (!response.isOk())
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, result);
		return result;
	}//getPINBlock()

	

	/**
	 * Method to get the sign pixels captured on the device.
	 * @param timeout Time to wait for the action. Sent to the tpv only if greater than 0.
	 * @param eventToWait JDAITPVEventData with the keys to be waited when its id is the key pressed event (4). The event data can be a String[]
	 * with the keyboard keys or a Hashtable with the keyboard and touch keys as String arrays.
	 * @return The sign data with the pixels captured.
	 * @throws JDAIException If any error occurs or a timeout, cancel, clean or ok key is received.
	 */
	public JDAITPVSignData getSignData(int timeout,JDAITPVEventData eventToWait) throws JDAIException {
		JDAITracer.traceIn(this, null);
		Vector tempResult=new Vector();
		String points="";
		String[] splittedPoints=null;
		String[] splittedPointData=null;
		String[] keysToWaitFor=new String[0];
		String[] touchToWaitFor=new String[0];
		String keysValue="";
		String touchsValue="";

		//Calcula el tiempo a esperar el comando: se le suma el timeout configurado
		int commandTimeout=TIMEOUT_TPV_GETSIGNPIXEL;
		TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETSIGNPIXELS);
		TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETSIGNPIXELS);

		//Process the event received
		if (eventToWait!=null && eventToWait.getEvetID()==4) {
			if ( eventToWait.getEventData() instanceof String[] ) {
				keysToWaitFor=(String[])eventToWait.getEventData();
			}
			else if ( eventToWait.getEventData() instanceof Hashtable ) {
				if ( ((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_KEYBOARD) instanceof String[] ) {
					keysToWaitFor=(String[])((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_KEYBOARD);
				}
				if ( ((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_TOUCH) instanceof String[] ) {
					touchToWaitFor=(String[])((Hashtable)eventToWait.getEventData()).get(this.CTE_TPV_KEY_TYPE_TOUCH);
				}
			}//else
			for (int i=0; i<keysToWaitFor.length; i++) {
				if (keysToWaitFor[i]!=null && keysToWaitFor[i].length()>0) {
					keysValue+=keysToWaitFor[i]+",";
				}
			}//for (int i=0; i<keysToWaitFor.length; i++)
			if (keysValue.endsWith(",")) {
				keysValue=keysValue.substring(0,keysValue.length()-1);
			}
			for (int i=0; i<touchToWaitFor.length; i++) {
				if (touchToWaitFor[i]!=null && touchToWaitFor[i].length()>0) {
					touchsValue+=touchToWaitFor[i]+",";
				}
			}//for (int i=0; i<touchToWaitFor.length; i++)
			if (touchsValue.endsWith(",")) {
				touchsValue=touchsValue.substring(0,touchsValue.length()-1);
			}
		}//if key pressed event


		//Creates the command to send and executes it
		if (keysValue.length()>0) {
			command.setData(CMD_GETSIGNPIXELS_KEYBOARD,keysValue);
		}
		if (touchsValue.length()>0) {
			command.setData(CMD_GETSIGNPIXELS_TOUCHSCREEN,touchsValue);
		}
		if (timeout>0) {
			command.setData(CMD_ALLCOMMANDS_TIMEOUT,String.valueOf(timeout));
			// The device timeout is sent only when positive, and is then added to the local read
			// timeout.
			commandTimeout+=timeout;
		}
		try {
			this.startJDAIOperation();
			Object responseData=null;
			// An empty capture is added before the command, so a failure still leaves a fresh
			// entry.
			this.SignData.addLastSignPixelsCaptured(new Vector());

			//Send and receive commands and process the response
			response.parseXMLCommand(sendAndReceive(command,commandTimeout));
			// The refactor settings are built once. Missing or non-numeric parts fall back to
			// 1;0;1;0 one at a time.
			if ( ! JDAITPVSignPixelData.isRefactorConfigured()) {//Create the refactoring configuration if it has not been created
				JDAITracer.trace(this, "Configuring refactoring with parameter ( CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR):"+CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR, null);
				try {
					String[] refactorParams=this.CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR.split(";");
					double propX=1.0;
					double displzX=0.0;
					double propY=1.0;
					double displzY=0.0;
					try {
						propX=Double.parseDouble(refactorParams[0]);
					}catch (Exception excp) {};
					try {
						displzX=Double.parseDouble(refactorParams[1]);
					}catch (Exception excp) {};
					try {
						propY=Double.parseDouble(refactorParams[2]);
					}catch (Exception excp) {};
					try {
						displzY=Double.parseDouble(refactorParams[3]);
					}catch (Exception excp) {};

					JDAITPVSignPixelData.setRefactoring(propX,displzX,propY,displzY);
				}
				catch (Exception excp) {
					JDAITracer.trace(this, "Exception configuring refactoring. Default used(1;0;1;0)",null);
					JDAITPVSignPixelData.setRefactoring(1.0, 0.0, 1.0, 0.0);					
				}
			}
			//If the last command is sign, refreshes the buffer
			if (this.GetSignExecutedAfterGetSingPixels) {
				this.clearSignBuffer();
				this.GetSignExecutedAfterGetSingPixels=false;
			}

			//Process the response data of the command
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				if ( ((Hashtable)responseData).get(CMD_GETSIGNPIXELS_PUNTOS) instanceof String ) {
					points=(String)((Hashtable)responseData).get(CMD_GETSIGNPIXELS_PUNTOS);
					// Points arrive as "x,y,color" joined by "@". Malformed entries are skipped.
					splittedPoints=points.split("@");
					for (int i=0; i<splittedPoints.length; i++) {
						if (splittedPoints[i].matches("\\d+,\\d+,\\d+")) {
							splittedPointData=splittedPoints[i].split(",");
							// X 9999 marks a new stroke and keeps only the colour. The next point
							// is then not joined to the previous one.
							if ( (splittedPointData[0]).equals("9999") ) {//New stroke mark (9999,y,color)
								tempResult.add(new JDAITPVSignPixelData(Integer.parseInt(splittedPointData[2])));
								// This flag is static, so the stroke break carries over to the
								// next call of getSignData.
								this.NextPointNotContinued=true;
							}
							else {//Point, continued unless it follows a new stroke mark
								tempResult.add(new JDAITPVSignPixelData(
										Integer.parseInt(splittedPointData[0]),
										Integer.parseInt(splittedPointData[1]),
										Integer.parseInt(splittedPointData[2]),
										!this.NextPointNotContinued));
								this.NextPointNotContinued=false;
							}//else
						}//if (splittedPoints[i].matches("\\d+,\\d+,\\d+"))
					}//for (int i=0; i<splittedPoints.length; i++)
					this.SignData.addLastSignPixelsCaptured(tempResult);
				}//if points
				
				//Check the timeout and the keys pressed
				if (((Hashtable)responseData).containsKey(CMD_ALLCOMMANDS_TIMEOUT)) {
					throw new JDAIException(this,104,"The user has not pressed the keyboard",null);
				}
				else if (((Hashtable)responseData).containsKey(CTE_TPV_KEY_CANCEL) || ((Hashtable)responseData).containsKey(CTE_TPV_KEY_TOUCH_CANCEL) || 
						CTE_TPV_KEY_CANCEL.equals(((Hashtable)responseData).get(CMD_GETSIGNPIXELS_KEYBOARD)) || CTE_TPV_KEY_TOUCH_CANCEL.equals(((Hashtable)responseData).get(CMD_GETSIGNPIXELS_TOUCHSCREEN)) ) {
					throw new JDAIException(this,101,"The user has cancelled the operation",CTE_TPV_KEY_CANCEL);
				}
				else if (((Hashtable)responseData).containsKey(CTE_TPV_KEY_CLEAN) || ((Hashtable)responseData).containsKey(CTE_TPV_KEY_TOUCH_CLEAN) || 
						CTE_TPV_KEY_CLEAN.equals(((Hashtable)responseData).get(CMD_GETSIGNPIXELS_KEYBOARD))  || CTE_TPV_KEY_TOUCH_CLEAN.equals(((Hashtable)responseData).get(CMD_GETSIGNPIXELS_TOUCHSCREEN)) ) {
					throw new JDAIException(this,110,"The user has cleared the operation",CTE_TPV_KEY_CLEAN);
				}
				else if ( CTE_TPV_KEY_OK.equals(((Hashtable)responseData).get(CMD_GETSIGNPIXELS_KEYBOARD)) || CTE_TPV_KEY_TOUCH_OK.equals(((Hashtable)responseData).get(CMD_GETSIGNPIXELS_TOUCHSCREEN)) ) {
					// Even OK ends with an exception, code 119, which carries the sign data.
					throw new JDAIException(this,119,"The user has accepted the operation",this.SignData);
				}
			}// responseData

		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, String.valueOf(this.SignData.getNumberOfPixels()));
		return this.SignData;
	}//getSignData()

	/**
	 * Cierra el proceso de firma y guarda en los datos de firma la imagen devuelta por el tpv.
	 * @return Datos de firma con la imagen recibida.
	 */
	public JDAITPVSignData endSign() throws JDAIException {
		JDAITracer.traceIn(this, null);
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETSIGN);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETSIGN);

			//Create command
			if ( "false".equals(CTE_TPV_GETSIGN_GENERATE_TIFF_FROM_BIO) ) {
				command.setData(CMD_GETSIGN_GENERATETIFF,"");
			}
			//Send and receive command
			String cData="";
			String buffer=sendAndReceive(command,TIMEOUT_TPV_GETSIGN);
			String hashCalculated=response.calculateHashFromXMLCommand(buffer,"Cod_Retorno");
			int startIndex=0;
			int endIndex=0;
			//Extract the CDAta and remove it from the buffer
			try {
				startIndex = buffer.indexOf("<![CDATA[");
				endIndex = buffer.lastIndexOf("]]>");
				if (startIndex > 0 && endIndex > startIndex) {
					cData=buffer.substring ( startIndex+9,endIndex);
					buffer = buffer.substring (0, startIndex) + buffer.substring (endIndex+3);
				}
			}
			catch (Exception excp ) {
				cData="";
			}	

			//Parse the response 
			response.parseXMLCommand(buffer,true,false,true);
			// The hash check here is done by hand, because the parse skips it. A mismatch is
			// raised with extended code 1002.
			if (response.getHashCode()==null || !response.getHashCode().equals(hashCalculated)) {
				JDAITracer.trace(this, "Incorrect hash: Readed="+response.getHashCode()+"  Calculated:"+hashCalculated, null);
				throw new JDAIExceptionXMLWrapper(this, 1015, "Incorrect hash: Readed="+response.getHashCode()+"  Calculated:"+hashCalculated, null, 1002);
			}
			JDAITracer.trace(this, "Correct Hash", null);
			try {
				// The image bytes are kept one-to-one through ISO-8859-1. Any error is ignored.
				this.SignData.setSignImage(cData.getBytes("ISO-8859-1"),0);
			}
			catch (Exception excp) {};			

			//Processing the response data generating the data to return
			this.GetSignExecutedAfterGetSingPixels=true;//Marks to clear the intenal data before next getSignData
			// The empty check comes after the flag is set, so the buffer is still cleared on the
			// next capture.
			if (this.SignData.isEmpty()) {
				throw new JDAIExceptionXMLWrapper(this, 1015, "No sign data", null, 13);
			}

		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, this.SignData);
		return this.SignData;
	}//endSign()

	/**
	 * Borrar el buffer de información de firma
	 */
	public void resetSignRead() throws JDAIException {
		JDAITracer.traceIn(this, null);
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_RESETSIGNREAD);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_RESETSIGNREAD);

			response.parseXMLCommand(sendAndReceive(command,TIMEOUT_TPV_RESETSIGNREAD));
			this.clearSignBuffer();

		} catch (JDAIException excp) {
			throw excp;		
		}
		finally {
			// The buffer is cleared even when the command fails.
			this.clearSignBuffer();
			this.endJDAIOperation();
		}

		JDAITracer.traceOut(this,null);
	}//resetSignRead()

	/**
	 * Inner method that sends the data to the tpv with a SET_DATA command.
	 * @return The data of the next file requested by the tpv or null if no file is requested.
	 * @throws com.torrarix.ia.jdai.libext.JDAIException If any error occurs launching the operation.
	 */
	public JDAITPVSenDataObject setData(JDAITPVSenDataObject[] data) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVSenDataObject result=null;
		String nextFileName=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_SETDATA);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_SETDATA);
			Enumeration keys=null;
			Object responseData=null;
			Object key=null;
			Object value=null;
			Hashtable entryData=null;
			int nextBytePositionOnSendingFile=0;

			//Create command
			for (int i=0; i<data.length; i++) {
				// Bit 2 of the type marks a file. Any other entry is sent as a plain name/value
				// pair.
				if ((data[i].getType() & 2)==2) {//The data is a file
					// The package-level fields are taken only when element 0 is itself a file.
					if (i==0) {//The package data is taken from the first element
						command.setData(CMD_SETDATA_SW_VERSION, data[0].getPackageVersion());
						if (data[0].isCritical())
							command.setData(CMD_SETDATA_CRITICAL_VERSION, "");
						if (data[0].isRollback())
							command.setData(CMD_SETDATA_ROLLBACK_VERSION, "");
					}
					entryData=new Hashtable();
					entryData.put(CMD_SETDATA_ACTION, String.valueOf(data[i].getAction()));
					entryData.put(CMD_SETDATA_TYPE, getFileDataType(data[i]));
					entryData.put(CMD_SETDATA_NAME, data[i].getName());
					entryData.put(CMD_SETDATA_VERSION, data[i].getVersion());
					// Size and hash are sent only for action 0. Other actions carry just the type,
					// name and version.
					if (data[i].getAction()==0) {
						entryData.put(CMD_SETDATA_SIZE, String.valueOf(data[i].getSizeInBytes()));
						entryData.put(CMD_SETDATA_HASH, data[i].getHashCalculatedFromLocalPath());
					}
					command.setData(CMD_SETDATA_TYPE_FILE,null, entryData);
				}//if the data is a file
				else {
					command.setData(data[i].getName(),data[i].getValue());
				}
			}//for (int i=0; i<data.length; i++)

			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,TIMEOUT_TPV_SETDATA));

			//Process the response of tpv
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				try {nextFileName=(String)((Hashtable)responseData).get(CMD_SETDATA_NAME);} catch (Exception excp) {}
				// A missing or non-numeric Offset means the file is sent from byte 0.
				try {nextBytePositionOnSendingFile=Integer.parseInt((String)((Hashtable)responseData).get(CMD_SETDATA_OFFSET));} catch (Exception excp) {nextBytePositionOnSendingFile=0;}
				if (nextFileName!=null) {
					result=JDAITPVSenDataObject.getFirstDataWithName(nextFileName, data);
					if (result==null) {
						throw new JDAIException(null,1015, "Wrong next file name "+nextFileName);
					}
					else {
						result.setNextBytePositionToSend(nextBytePositionOnSendingFile);
						// A resume offset at or past the local file size cannot be valid, so the
						// update is rejected.
						if (nextBytePositionOnSendingFile>0 && result.getSizeInBytesCalculatedFromLocalPath()<=nextBytePositionOnSendingFile) {
							throw new JDAIException(null,1015, "Next byte position "+nextBytePositionOnSendingFile+" greater than file size "+result.getSizeInBytesCalculatedFromLocalPath());
						}
					}
				}//if (nextFileName!=null)
			}
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this,nextFileName);
		return result;
	}//setData()

	/**
	 * Inner method to send a given file to the device.
	 * @param data JDAITPVSenDataObject that has to be sended to the tpv.
	 * @return Name of the next file requested by the tpv. If the value is null the last file has been sended.
	 * @throws JDAIException On error.
	 */
	public String sendDataFile(JDAITPVSenDataObject data) throws JDAIException {
		JDAITracer.traceIn(this, null);
		String result=null;
		FileInputStream inStream=null;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_SENDDATAFILE);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_SENDDATAFILE);
			Enumeration keys=null;
			Object responseData=null;
			byte[] fileBuffer=new byte[10000];
			int fileReadedBytes=0;

			inStream = new FileInputStream(data.getFileFromLocalPath());
			if ((data.getType() & 2) == 2) 
				command.setData(CMD_SENDDATAFILE_NAME, data.getName());

			//Send the command with the wrapping of the cdata
			String commandBuffer=command.formatXMLCommand();
			String commandHeader=commandBuffer;
			String commandBack="";
			// The file bytes are streamed inside a CDATA section placed just before the last
			// </Dato>. Without that tag, the command is sent unwrapped and the file follows as raw
			// text.
			int cdataInsertIndex=commandBuffer.lastIndexOf("</Dato>");
			if (cdataInsertIndex>0) {
				commandHeader=commandBuffer.substring(0,cdataInsertIndex)+"<![CDATA[";
				commandBack="]]>"+commandBuffer.substring(cdataInsertIndex);
			}
			this.send(commandHeader);
			do {
				try {
					// This pause before each 10000-byte chunk keeps the device from being flooded.
					// The default is 100 ms.
					Thread.sleep(SplittedMessageWrittingDelay);
				}catch (Exception excp) {};
				fileReadedBytes=inStream.read(fileBuffer);
				// A stop request is checked once per chunk. The flag is cleared here so the next
				// send is not aborted.
				if (StopSendingFiles) {
					StopSendingFiles=false;
					throw new JDAIException(this, 108,"The firmware update has been aborted sening the file "+data.getName(),null);
				}
				if (fileReadedBytes>0) {
					// ISO-8859-1 maps every byte to exactly one char, so the file bytes pass
					// through the String without change.
					send(new String(fileBuffer,0,fileReadedBytes,"ISO-8859-1"));
				}
			} while (fileReadedBytes>0);
			send(commandBack);

			//Receive and process the response to see it there is more files to send
			response.parseXMLCommand(receive(TIMEOUT_TPV_SENDDATAFILE,command),true,true,false);
			responseData=response.getData();
			if (responseData instanceof Hashtable) {
				try {result=(String)((Hashtable)responseData).get(CMD_SETDATA_NAME);} catch (Exception excp) {}
			}//if responseData

		} catch (JDAIException excp) {
			throw excp;
		} catch (FileNotFoundException excp) {
			throw new JDAIException(null,1015,"Unable to open the file "+data.getLocalPath());
		} catch (IOException excp) {
			throw new JDAIException(null,1015,"Unable to open the file "+data.getLocalPath());
		}
		finally {
			try {inStream.close();} catch (Exception excp) {};
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, null);
		return result;
	}//sendDataFile()


	/**
	 * Executes an internal command on the TPV sending its content wrapped on a CDATA section. Reserved to internal purposes.
	 * @param commandContent Content of the command to be executed.
	 * @param commandType Extension name used to detect the command on the device.
	 * @throws JDAIException If any error occurs launching the operation.
	 */
	public void executeInternalCommand(String commandContent, String commandType) throws JDAIException {
		JDAITracer.traceIn(this, new String[] {commandContent,commandType});
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_EXECUTEINTERNALCOMMAND);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_EXECUTEINTERNALCOMMAND);

			//Send the command
			command.setData(this.CMD_EXECUTEINTERNALCOMMAND_COMMANDTYPE, commandType);
			String commandBuffer=command.formatXMLCommand();
			String commandHeader=commandBuffer;
			String commandBack="";
			String newHashCode="";
			int cdataInsertIndex=commandBuffer.lastIndexOf("</Dato>");
			if (cdataInsertIndex>0) {
				// The content is wrapped as <Valor><![CDATA[...]]></Valor> inside the last Dato
				// element.
				commandHeader=commandBuffer.substring(0,cdataInsertIndex)+"<"+this.CMD_EXECUTEINTERNALCOMMAND_VALUE+">"+"<![CDATA[";
				commandBack="]]></"+this.CMD_EXECUTEINTERNALCOMMAND_VALUE+">"+commandBuffer.substring(cdataInsertIndex);
			}
			commandBuffer=commandHeader+commandContent+commandBack;
			//Recalculate the hash with the command content added
			newHashCode=command.calculateHashFromXMLCommand(commandBuffer,"Dato");
			// The hash was computed before the content was added, so it is recalculated over the
			// full buffer and swapped in.
			commandBuffer=commandBuffer.replaceAll("<Hash>.+</Hash>","<Hash>"+newHashCode+"</Hash>");
			send(commandBuffer);
			response.parseXMLCommand(receive(TIMEOUT_TPV_SENDDATAFILE,command),true,true,true);
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, null);
	}//executeInternalCommand()

	/**
	 * Stops send data operation. If files are being sent, stopping must be allowed by the package and, for critical updates,
	 * by the global configuration; otherwise an exception is returned.<br>
	 * The method waits till the sending ends and, if files were being sent, waits the configured delay (or 2000 ms launching a getConfiguration)
	 * before returning.<br>
	 * @throws JDAIException If can´t call the method.
	 */
	@Override
	public void stopSendindData() throws JDAIException {
		JDAITracer.traceIn(this, null);
		// The state is captured before waiting, because SendingFiles drops to false once the send
		// loop stops.
		boolean waitToStopSendingFiles = SendingFiles;
		if (SendingFiles) {
			if (!this.StopAllowedSendingFiles) {
				throw new JDAIException(this,114, "Stop sending files is not allowed");
			}
			else if ( SendingCriticalFiles && "false".equals(this.CTE_TPV_FIRMWARE_ALLOW_STOP_CRITICAL_UPDATE) ) {
				throw new JDAIException(this,114, "Can`t stop critical update");
			}
		}
		// The flag is set even when nothing is being sent. The next sendData clears it before it
		// starts.
		StopSendingFiles=true;
		while (SendingFiles) {
			try {Thread.sleep(100);}catch (Exception excp) {};
			JDAITracer.trace(this,"Waiting for stopping sending files",null);
		}
		if (waitToStopSendingFiles) {//If some file was been sended
			int delay=this.CTE_TPV_FIRMWARE_STOP_SEND_FILES_DELAY.matches("\\d+")?Integer.parseInt(this.CTE_TPV_FIRMWARE_STOP_SEND_FILES_DELAY):-1;
			if (delay>0) {
				JDAITracer.trace(this,"Waiting "+delay+" ms to restart communications",null);
				try {Thread.sleep(delay);} catch (Exception excp) {};
			}
			else {//No delay configured
				JDAITracer.trace(this,"Waiting 2000 ms to restart communications and launching getConfiguration",null);
				try {
					Thread.sleep(2000);
					this.getConfiguration(null);
				} catch (Exception excp) {};
			}
		}//if (waitToStopSendingFiles)
		JDAITracer.traceOut(this, null);
	}//stopSendindData()


	/**
	 * Initializes the device and the sign pixels refactoring configuration.
	 */
	public boolean initializeJDAIDevice(String deviceName) throws JDAIException
	{
		boolean result=true;
		SpecificDeviceName=deviceName;
		
		result = DeviceTools.initializeJDAIDevice(this.SpecificDeviceName);
		
		//Creates the refactoring configuration
		try {
			String[] refactorParams=this.CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR.split(";");
			double propX=1.0;
			double displzX=0.0;
			double propY=1.0;
			double displzY=0.0;
			try {
				propX=Double.parseDouble(refactorParams[0]);
			}catch (Exception excp) {};
			try {
				displzX=Double.parseDouble(refactorParams[1]);
			}catch (Exception excp) {};
			try {
				propY=Double.parseDouble(refactorParams[2]);
			}catch (Exception excp) {};
			try {
				displzY=Double.parseDouble(refactorParams[3]);
			}catch (Exception excp) {};
			
			JDAITPVSignPixelData.setRefactoring(propX,displzX,propY,displzY);			
		}
		catch (Exception excp) {
			JDAITracer.trace(this, "Exception configuring refactoring. Default used(1;0;1;0)",null);
			JDAITPVSignPixelData.setRefactoring(1.0, 0.0, 1.0, 0.0);
		}
		return result;
	}//initializeJDAIDevice()

	/**
	 * Obtains a specific property from the device.
	 * @param property Property with the data required.
	 * @return Value of the property.
	 * @throws JDAIException On error.
	 */
	public String getDeviceProperty(String property) throws JDAIException{
		return DeviceTools.getDeviceProperty(property);
	}//getDeviceProperty()

	/**
	 * Sets a property to the device.
	 * @param property Property to be set.
	 * @param value Value for the property.
	 * @throws JDAIException On error.
	 */
	 public void setDeviceProperty(String property, Object value) throws JDAIException{
		DeviceTools.setDeviceProperty(property,value);
	}//setDeviceProperty()




	/**
	 * Overriden method to made nothing
	 * @throws com.torrarix.ia.jdai.libext.JDAIException
	 */
	public void connect() throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITracer.traceOut(this, null);
	}	


	/**
	 * Overriden method to made nothing
	 * @throws com.torrarix.ia.jdai.libext.JDAIException
	 */
	public void disconnect() throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITracer.traceOut(this, null);
	}


	/**
	 * Overriden method to allow write to the device
	 */
	public synchronized void startJDAIOperation() throws JDAIException {
		JDAITracer.traceIn(this, null);
		this.syncStartJDAIOperation(this);
		JDAITracer.traceOut(this, null);
	}//startJDAIOperation()

	/**
	 * Overriden method to allow write to the device
	 */
	public void endJDAIOperation() throws JDAIException {
		JDAITracer.traceIn(this, null);
		this.syncEndJDAIOperation(this);
		JDAITracer.traceOut(this, null);
	}//endJDAIOperation() 
	
	/**
	 * Overriden mathod to set one kind of device
	 */
	@Override
	public int getDeviceSubType() {
		// 32 is the subtype reported by this device class.
		return 32;
	}//getDeviceSubtype()

	

	
	/**
	 * Launched by the status supervisor thread, this method waits for the event sended as a parameter
	 * (bits: 1 chip inserted, 2 chip removed, 16 stripe swiped).<br>
	 * It only runs when the current method running on the device is this one, and it can be stopped using stopWaitForEventOnThread.
	 *@throws JDAIException If any error occurs.
	 */
	public JDAITPVEventData waitForEventOnThread(JDAITPVEventData eventToWait,JDAITPVWindowData window) throws JDAIException {
		JDAITracer.traceIn(this, null);
		JDAITPVEventData result=null;
		String answer=null;
		int eventIDToWait=eventToWait.getEvetID();
		int eventIDResponse=0;
		Properties cardData=null;

		if (!this.WaitingStatusResponse) {//If is not waiting for other status response
			try {
				this.startJDAIOperation();
				// The command runs only when the current method recorded by the device tools is
				// this one. Called from elsewhere, the method skips the command and returns null.
				if (StatusOnThreadFunctionName.equals(this.DeviceTools.getCurrentMethodRunning()))  //Check if is running the call from the thread or from outside
				{
					//Creates the command
					TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETDATASOURCE);
					TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETDATASOURCE);
					Object responseData=null;

					// Several bits can be set at once. Bits 1 and 16 replace the command with
					// START_TRANSACTION, so any earlier chip-removed item is lost. Bit 16 wins
					// over bit 1.
					if ( (eventIDToWait & 2)!=0 ) {
						command.setData(CMD_GETDATASOURCE_CHIPCARDREMOVED, "");
					}

					if ( (eventIDToWait & 1)!=0 ) {
						command=new TPVXMLCommand(this,CMD_STARTTRANSACTION);
						response=new TPVXMLCommand(this,CMD_STARTTRANSACTION);
						command.setData(CMD_STARTTRANSACTION_WAITFORINSERTCHIP,"");
					}
					
					if ( (eventIDToWait & 0x10)!=0 ) {
						command=new TPVXMLCommand(this,CMD_STARTTRANSACTION);
						response=new TPVXMLCommand(this,CMD_STARTTRANSACTION);
						command.setData(CMD_STARTTRANSACTION_WAITFORCARDSWIPE,"");
					}

					// A timeout of "0" is sent, and the loop below polls in 100 ms steps until an
					// answer arrives or KeepWaitingStatusResponse is cleared.
					command.setData(CMD_ALLCOMMANDS_TIMEOUT,"0");
					if (window!=null && window.getWindowName()!=null && window.getWindowName().length()>0) {
						command.setData(CMD_ALLCOMMANDS_WINDOW,window.getWindowName());
					}

					//Sends the command and waits for a response from the tpv
					this.send(command.formatXMLCommand());
					JDAITracer.trace(this, "Starting receive loop.Waiting for response or command cancelation..",null);
					// The loop stops as soon as stopWaitForEventOnThread or
					// stopWaitingStatusResponse clears the flag.
					while (this.KeepWaitingStatusResponse && ((answer==null || answer.length()<=0))) {
						try {						
							answer = receive (100,command,false);
						}
						catch (JDAIException excp) {
							// The 1001 "no response" result is only the end of one 100 ms poll, so
							// it is swallowed. Any other error ends the wait.
							if (excp.getExtendedErrorCode()!=this.ERROR_IN_RESPONSE_NORESPONSE)//Only no response is managed
								throw excp;
						}
						
					}//while ((answer==null || answer.length()<=0) && this.KeepWaitingStatusResponse)
					JDAITracer.trace(this, "Finished receive loop...",null);

					//Processing command
					if (answer!=null && answer.length()>0) {
						//Loads the response to process it
						response.parseXMLCommand(answer);
						//Check for the response
						if (response.getData().containsKey(CMD_GETDATASOURCE_CHIPCARDREMOVED)) {//The waiting event is the chip departure
							eventIDResponse=2;
						}
						else if (response.getData().containsKey(CMD_GETDATASOURCE_CHIPCARDINSERTED)) {//The waiting event is the chip arrival
							eventIDResponse=1;
						}
						else if (response.getData().containsKey(CMD_GETDATASOURCE_CARDSWIPED)) {//The waiting event is swipe the card
							eventIDResponse=16;
						}
						this.SuperviseOnEndOperation=false;//End operation does not start the supervising in this case
						result=new JDAITPVEventData(eventIDResponse);
						result.setEventData(cardData);
					}//if (answer!=null && answer.length()>0)
					else if (!this.KeepWaitingStatusResponse) {
						JDAITracer.trace(this, "waitForEventOnThread has been cancaled. Activated possible mixed response flaj for next command...",null);
						// The command was sent but its answer was never read. That late answer can
						// arrive ahead of the next command's own response.
						this.CommandCanceledNextResponseCouldBeMixed=true;//Activate a flag because the next command response could be mixed with the canceled one
					}//else if (!this.KeepWaitingStatusResponse)
				}//First if
				else
					JDAITracer.trace(this,"waitForEventOnThread because the method "+this.DeviceTools.getCurrentMethodRunning()+" is on execution",null);
			} 
			catch (JDAIException excp) {
				throw excp;
			}
			finally {
				// The operation is ended under this method's name, and both flags are reset,
				// whether the wait ended with an answer, a cancel or an error.
				this.DeviceTools.endOperation(StatusOnThreadFunctionName);
				this.WaitingStatusResponse=false;
				this.KeepWaitingStatusResponse=false;
			}
		}//if not already waiting
		else {
			JDAITracer.trace (this,"Already wating status response",null);
		}
		JDAITracer.traceOut(this,null);
		return result;
	}//waitForEventOnThread()
	
	/**
	 * Method to stop the follow of the window events on the thread function.
	 */
	public void stopWaitForEventOnThread() {
		JDAITracer.traceIn(this, null);
		this.KeepWaitingStatusResponse=false;
		if (this.WaitingStatusResponse) {
			// This busy-waits in 20 ms steps until waitForEventOnThread's finally block resets
			// WaitingStatusResponse.
			while (this.WaitingStatusResponse) {
				try{Thread.sleep(20);}catch (Exception excp) {};			
			}//while (this.WaitingStatusResponse)
		}//if (this.WaitingStatusResponse)
		else {
			JDAITracer.trace(this,"Already stopped",null);
		}
		JDAITracer.traceOut(this,null);
	}

	/**
	 * Method to mark the synchronization of the communications will be launched on the next command sended.<br>
	 * If needed the method synchronizeCommunications can be used.
	 */
	public void sychronizeCommunicationsOnNextCommand() {
		JDAITracer.traceIn(this, null);
		this.SychronizeCommunicationsOnNextCommand=true;
		JDAITracer.traceOut(this, null);
	}

	//***************
	//Internal Methods
	//***************
	/**
	 * Static synchronized implementation of the start operation on the device.
	 * @param deviceLoader Device to start operation on it.
	 * @throws JDAIException On error or if the device is still rebooting after a firmware update.
	 */
	protected static synchronized void syncStartJDAIOperation(JDAITPVDevice_XML deviceLoader) throws JDAIException {  //Static begin
		JDAITracer.traceIn(deviceLoader, null);
		String method=null;
		//Se recupera la llamada anterior al objeto item para su posterior tratamiento
		try { 
			throw new Exception ();
		}
		catch (Exception e) {
			// Index 2 of a fresh stack trace is the caller of startJDAIOperation: frame 0 is this
			// method and frame 1 is startJDAIOperation. Adding or removing a wrapper between them
			// shifts the index and breaks the check against StatusOnThreadFunctionName below.
			method=e.getStackTrace()[2].getMethodName();

			//Checks if an error can be launched because the device has been rebooted
			if (SendFilesFinishedTime!=null) {
				// This default applies only when the package gave no reboot time and the global
				// constant is not an integer.
				long rebootTime=40000L;//Default reboot time in milliseconds
				long rebootElapsedTime=Calendar.getInstance().getTimeInMillis()-SendFilesFinishedTime.getTimeInMillis();
				if (PackageRebootTime>0) {
					rebootTime=PackageRebootTime;
				}
				else {
					try {rebootTime=Integer.parseInt(deviceLoader.CTE_TPV_FIRMWARE_REBOOT_TIMEOUT);} catch (Exception excp) {};
				}
				// The device counts as still rebooting only while at least one whole second
				// remains. For example, with a reboot time of 40000 ms and 39500 ms elapsed,
				// (40000-39500)/1000 is 0, so the call goes ahead.
				if (rebootElapsedTime<rebootTime && (rebootTime-rebootElapsedTime)/1000>0) {//If the reboot not finished
					throw new JDAIException(deviceLoader,112, "The device is rebooting after a fw update. RebootTime:"+rebootTime+" Elapsed time:"+rebootElapsedTime , null, new String[] {String.valueOf((int)((rebootTime-rebootElapsedTime)/1000))});
				}
				// The timestamp is cleared only after the reboot window has passed, so every
				// command inside the window keeps failing with 112.
				SendFilesFinishedTime=null;
			}//if (SendFilesFinishedTime!=null)

			// A running status supervisor holds the device waiting on a response, so it is stopped
			// before any other command starts.
			if (deviceLoader.WaitingStatusResponse) {
				//Cancel the status supervising before launching other command
				deviceLoader.StatusSupervisor.stopSupervising();
			}

			deviceLoader.DeviceTools.startOperation();
			// The flag is cleared before synchronizeCommunications runs. That method re-enters
			// startJDAIOperation, and with the flag still set it would recurse.
			if (deviceLoader.SychronizeCommunicationsOnNextCommand) {
				deviceLoader.SychronizeCommunicationsOnNextCommand=false;
				deviceLoader.synchronizeCommunications();
			}

			//Special management when command is executed in curse of waitingforEventOnThread
			if (StatusOnThreadFunctionName.equals(method)) {//If is supervising method
				JDAITracer.trace(deviceLoader, "Activating Waiting for status response flaj", null);
				deviceLoader.WaitingStatusResponse=true;
				deviceLoader.KeepWaitingStatusResponse=true;//Deja encendido para cancelar y devolver respuestas
			}
		}//catch (Exception e)//Obtiene el metodo invocador
		JDAITracer.traceOut(deviceLoader, null);
	}//syncStartJDAIOperation()


	/**
	 * Static synchronized implementation of the end operation on the device. If configured, starts the status supervisor
	 * when no other method is running.
	 * @param deviceLoader Device to end operation on it.
	 * @throws JDAIException On error.
	 */
	protected static synchronized void syncEndJDAIOperation(JDAITPVDevice_XML deviceLoader) throws JDAIException {  //Static begin
		JDAITracer.traceIn(deviceLoader, null);
		deviceLoader.DeviceTools.endOperation();
		// The idle supervisor starts only when the global constant is "true", the last operation
		// asked for it, and no other method is running. It always waits for chip removal (event
		// 2).
		if ("true".equals(deviceLoader.CTE_TPV_SUPERVISE_STATUS_ON_IDDLE)) {//If must start status supervisor on end operation
			if (deviceLoader.SuperviseOnEndOperation) {
				String methodRunning=deviceLoader.DeviceTools.getCurrentMethodRunning();
				if (methodRunning!=null && methodRunning.length()!=0) {// If there is some running method
					JDAITracer.trace(deviceLoader, "Supervisor not started because "+methodRunning+" is running",null);
				}
				else {
					JDAITracer.trace(deviceLoader, "No process running. Starting status supervisor on iddle" ,null);
					deviceLoader.StatusSupervisor.superviseStatus(deviceLoader,new JDAITPVEventData(2),null);
				}
			}
			else {
				JDAITracer.trace(deviceLoader, "Supervisor does not need to be started on endJDAIOperation",null);
			}
		}
		JDAITracer.traceOut(deviceLoader, null);
	}//syncEndJDAIOperation()

	/**
	 * Mehtod that clears the buffer of the tpv launching a GET_CONFIG command.<p>
	 * @throws JDAIException If any error occurs starting  the jdai operation
	 */
	public void clearBuffer() throws JDAIException {
		JDAITracer.traceIn(this, null);
		Properties result=new Properties();
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this, CMD_GETCONFIGURATION);
			TPVXMLCommand response=new TPVXMLCommand(this, CMD_GETCONFIGURATION);
			Enumeration keys=null;
			Object responseData=null;
			Object key=null;
			Object value=null;
			//Create command
			command.setData(CMD_GETCONFIGURATION_CHIP_CARD_READER, "");
			command.setData(CMD_GETCONFIGURATION_SERIAL_NUMBER, "");
			command.setData(CMD_GETCONFIGURATION_DATE, "");
			command.setData(CMD_GETCONFIGURATION_SOFTWARE_VERSION, "");
			// The software version is requested twice, and the OS version is not requested.
			command.setData(CMD_GETCONFIGURATION_SOFTWARE_VERSION, "");
			//Send and receive command
			response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_GETCONFIGURATION));
		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this, result);
		}//clearBuffer()

	/**
	 * Method to send a command and to retrieve its response. On NAK the command is retried the configured number of times.
	 * @param tpvCommand TPV command to be sended to the tpv.
	 * @param timeout timeout to be set before reading the response
	 * @return Buffer with the response readed.
	 * @throws JDAIException On error. The communications are marked to be synchronized on the next command.
	 */
	protected String sendAndReceive(TPVXMLCommand tpvCommand,int timeout) throws JDAIException {
		JDAITracer.traceIn(this,new Object[] {tpvCommand,new Integer(timeout)});
		String result="";
		try {
			//Send and receive command
			this.send(tpvCommand.formatXMLCommand());
			result=this.receive(timeout, tpvCommand);
		}
		catch (JDAIException excp) {
			// Only a NAK with a numeric retry count is retried. Any other failure marks the
			// communications for resync and is rethrown.
			if (excp.getExtendedErrorCode()==ERROR_IN_RESPONSE_NAK && CTE_TPV_RETRIES_AFTER_NAK.matches("\\d+")) {
				int maxRetriesOnNAK=Integer.parseInt(CTE_TPV_RETRIES_AFTER_NAK);
				int retriesOnNAK=0;
				while (true) {
					try {
						retriesOnNAK++;
						JDAITracer.trace(this, "Retry "+retriesOnNAK+" after NAK. Maximum is "+maxRetriesOnNAK, null);
						//Send and receive command
						this.send(tpvCommand.formatXMLCommand());
						result=this.receive(timeout, tpvCommand);
						JDAITracer.trace(this, "Success on retry after NAK", null);
						break;
					}
					catch (JDAIException excpOnNAKRetry) {
						//Only NAK responses are retried, till the maximum configured
						if (excpOnNAKRetry.getExtendedErrorCode()!=ERROR_IN_RESPONSE_NAK || retriesOnNAK>=maxRetriesOnNAK) {
							// A failed exchange leaves the link in an unknown state, so the next
							// command first sends a reset of the communications.
							this.sychronizeCommunicationsOnNextCommand();
							throw excpOnNAKRetry;
						}
						// This is never reached with a NAK, because the condition above has
						// already thrown once the maximum is hit.
						if (retriesOnNAK>=maxRetriesOnNAK) {
							break;
						}
					}
				}
			}//if (excp.getExtendedErrorCode()==ERROR_IN_RESPONSE_NAK && CTE_TPV_RETRIES_AFTER_NAK.matches("\\d+"))
			else {
				this.sychronizeCommunicationsOnNextCommand();
				throw excp;
			}
		}//catch (JDAIException excp)
		JDAITracer.traceOut(this,result);
		return result;
	}//sendAndReceive()

	/**
	 * Inner TPV send method, overriden by the communication subclasses. This implementation sends nothing.
	 * @param message Message to be sended.
	 * @return true.
	 * @throws JDAIException On error.
	 */
	protected boolean send(String message) throws JDAIException
	{
		return true;
	}

	/**
	 * Inner TPV receive method, overriden by the communication subclasses. This implementation returns null.
	 * @param readTimeout TimeOut to wait for a message.
	 * @param commandSended Command whose response is read.
	 * @return Message readed.
	 * @throws JDAIException On error.
	 */
	protected String receive(int readTimeout, TPVXMLCommand commandSended) throws JDAIException
	{
		return null;
	}//receive()

	/**
	 * Inner TPV receive method, overriden by the communication subclasses. This implementation returns null.
	 * @param readTimeout TimeOut to wait for a message.
	 * @param commandSended Command whose response is read.
	 * @param log Flag for the trace of the receive.
	 * @return Message readed.
	 * @throws JDAIException On error.
	 */
	protected String receive(int readTimeout, TPVXMLCommand commandSended,boolean log) throws JDAIException
	{
		return null;
	}//receive()

	/**
	 * Method to stop the wait of the status response.<br>
	 *
	 */
	protected void stopWaitingStatusResponse() {
		JDAITracer.traceIn(this, null);
		this.KeepWaitingStatusResponse=false;
		JDAITracer.traceOut(this, null);
	}

	/**
	 * Method to get the model of the tpv conected.
	 * @return "ISBAN TPVGeneric".
	 */
	public String getTPVModel() {
			return "ISBAN TPVGeneric";
	}


	/**
	 * Sends a reset communications command to leave the device prepared for the next commands, retrying it up to 3 times.
	 */
	private void synchronizeCommunications() throws JDAIException {
		JDAITracer.traceIn(this, null);
		int retries=3;
		try {
			this.startJDAIOperation();
			TPVXMLCommand command=new TPVXMLCommand(this,CMD_RESET_COMMUNICATIONS);
			TPVXMLCommand response=new TPVXMLCommand(this,CMD_RESET_COMMUNICATIONS);
			// Each reset is itself sent through sendAndReceive, so a NAK can be retried inside
			// every one of the 3 tries.
			for (int i=0; i<retries; i++) {//Tries the reset communications n times
				try {
					//Send the reset communications to the tpv
					response.parseXMLCommand(sendAndReceive(command,this.TIMEOUT_TPV_RESETCOMMUNICATIONS));
					JDAITracer.trace(this,"Synchoronization successful", null);
					break;
				}
				catch (JDAIException excp) {
					JDAITracer.trace(this,"Error sychronizing communications:"+excp, null);
					if (i==retries-1) {
						JDAITracer.trace(this,"Max retries "+retries+" reached", null);
						throw excp;
					}
				}
			}//for (int i=0; i<retries; i++)

		} catch (JDAIException excp) {
			throw excp;
		}
		finally {
			this.endJDAIOperation();
		}
		JDAITracer.traceOut(this,this);
	}//synchronizeCommunications()

	/**
	 * Method to clear the internal data captured by the getSignData
	 */
	private void clearSignBuffer() {
		this.SignData.clear();
		NextPointNotContinued=false;		
	}


	/**
	 * Inner method to get the type of the file sended in the JDAITPVSenDataObject.
	 * @param data Data to get the type of the file.
	 * @return the file type string or a void string if the data is null or its type is unknown.
	 */
	private String getFileDataType(JDAITPVSenDataObject data) {
		String result="";
		if (data!=null) {
			// The types combine the file bit 2 with a kind bit. For example, 258 is 256|2
			// (templates) and 6 is 4|2 (application). Unknown types give "".
			if (data.getType()==6) {
				result=CMD_SETDATA_APPLICATION;
			}
			else if (data.getType()==258) {
				result=CMD_SETDATA_WINDOW_TEMPLATE;				
			}
			else if (data.getType()==514) {
				result=CMD_SETDATA_PACKAGE_DATA;				
			}
			else if (data.getType()==34) {
				result=CMD_SETDATA_IMAGE;				
			}
			else if (data.getType()==10) {
				result=CMD_SETDATA_LIBRARY;				
			}
			else if (data.getType()==66) {
				result=CMD_SETDATA_VIDEO;				
			}
		}
		return result;
	}


	public static void main (String [ ] args) {
		String test="<Hash>a</Hash>";
		System.out.println(test.replaceAll("<Hash>.+</Hash>", "<Hash>Hola caracola</Hash>"));
		
		TPVXMLCommand cmd=new TPVXMLCommand(null,"Prueba");
		String cmdBuff=cmd.formatXMLCommand();
		String cmdBuff2=cmdBuff.replaceAll("<Hash>.+</Hash>", "<Hash>Hola caracola</Hash>");
		System.out.println(cmdBuff);
		System.out.println(cmdBuff2);
	}

}//Class JDAITPVDevice_XML
