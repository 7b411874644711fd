package com.torrarix.ia.jdai.libext.device;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVCryptContainer;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVEventData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVPINValidationData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSenDataObject;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSubUnitStatus;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData;

import java.util.Properties;

/**
 * This class represents any TPV device
 * 
 *         JDAI Layer
 * 
 */
public abstract class JDAITPVDevice extends JDAIBaseDevice {
	
	// Error codes
	/** Const variable for errorID getter method
	 * 
	 *         JDAI layer
	 */
	public final static int JDAI_DEV_ERROR_TPV_OFFSET = 12000;
	/**
	 * These codes are relative values. The TPV base of 12000 comes separately from
	 * getDeviceErrorOffset, so keep the values here small and unique within this class.
	 */
	public final static int JDAI_DEV_ERROR_TIMEOUT = 1;
	/**
	 * Codes 2, 3 and 4 are listed in CTE_TPV_REMOVE_CARD_ERRORS. Changing their numbers changes
	 * which errors that list treats as card removal.
	 */
	public final static int JDAI_DEV_ERROR_INTERNAL_ERROR = 2;
	public final static int JDAI_DEV_ERROR_INVALID_FIELD = 3;
	public final static int JDAI_DEV_ERROR_WRONG_COMMAND_FORMAT = 4;
	public final static int JDAI_DEV_ERROR_UNNECESARY_REQUEST = 5;
	public final static int JDAI_DEV_ERROR_TOO_MANY_DATA = 6;
	public final static int JDAI_DEV_ERROR_DATA_ERROR = 7;
	/**
	 * Code 8 is also part of CTE_TPV_REMOVE_CARD_ERRORS, so renumbering it changes the comma list
	 * built further down.
	 */
	public final static int JDAI_DEV_ERROR_UNDIFINED_WINDOW = 8;
	public final static int JDAI_DEV_ERROR_CARD_INVALID = 9;
	public final static int JDAI_DEV_ERROR_CARD_ERROR = 10;
	public final static int JDAI_DEV_ERROR_WRONG_PIN = 11;
	public final static int JDAI_DEV_ERROR_READINGSIGN_ERROR = 12;
	public final static int JDAI_DEV_ERROR_NO_SIGNDATA = 13;
	/**
	 * No constant here uses the value 14. The sequence goes from 13 straight to 15, so code that
	 * maps numbers to names must not assume the values are contiguous.
	 */
	public final static int JDAI_DEV_ERROR_INVALID_FILE_TYPE = 15;
	public final static int JDAI_DEV_ERROR_NO_CARD = 16;
	public final static int JDAI_DEV_ERROR_CARD_BLOCKED = 17;
	public final static int JDAI_DEV_ERROR_CARD_EXPIRED = 18;
	public final static int JDAI_DEV_ERROR_EVENT_NOT_ACCEPTED = 19;
	public final static int JDAI_DEV_ERROR_INVALID_COMMAND = 20;
	public final static int JDAI_DEV_ERROR_CARD_WITHOUT_PIN_VALIDATION = 21;
	public final static int JDAI_DEV_ERROR_CARD_AUTH_COMMAND_FAILED = 22;
	public final static int JDAI_DEV_ERROR_SDA_AUTH_COMMAND_FAILED = 23;
	public final static int JDAI_DEV_ERROR_DDA_AUTH_COMMAND_FAILED = 24;
	public final static int JDAI_DEV_ERROR_DEVICE_BUSY_WATING_REMOVE_CHIP = 25;
	public final static int JDAI_DEV_ERROR_PIN_CANCELED_BY_USER = 26;
	public final static int JDAI_DEV_ERROR_CHIP_REMOVED_FRAUD_ERROR = 27;
	public final static int JDAI_DEV_ERROR_NO_LOG_FILE = 28;
	public final static int JDAI_DEV_ERROR_PIN_BLOCKED = 29;
	public final static int JDAI_DEV_ERROR_CARD_REMOVED_ON_PINVALIDATION = 30;
	public final static int JDAI_DEV_ERROR_SHOW_WINDOW = 31;
	public final static int JDAI_DEV_ERROR_GENERATING_PINBLOCK = 32;
	public final static int JDAI_DEV_ERROR_PIN_CYPHER_TYPE = 33;
	public final static int JDAI_DEV_ERROR_CALCULATING_MAC = 34;
	public final static int JDAI_DEV_ERROR_MAC_CYPHER_TYPE = 35;
	public final static int JDAI_DEV_ERROR_READING_STRIPE = 36;
	public final static int JDAI_DEV_ERROR_MAC_PARAM_INVALID = 37;
	/**
	 * The numbering jumps from 37 to 50 here. Codes 50 and 51 form a separate group for response
	 * problems, so a new card or PIN error should not take a value from 38 to 49 without a check
	 * that it stays clear of this group.
	 */
	public final static int JDAI_DEV_ERROR_INVALID_RESPONSE = 50;
	public final static int JDAI_DEV_ERROR_NO_RESPONSE = 51;

	/**
	 * A second block starts at 101 and runs without gaps to 124. Codes 101 and 105 appear in
	 * CTE_TPV_REMOVE_CARD_ERRORS, so a renumbering here also changes that list.
	 */
	public final static int JDAI_DEV_ERROR_OPERATION_CANCELED_BY_USER = 101;
	public final static int JDAI_DEV_ERROR_CHIP_CARD_NOT_INSERTED = 102;
	public final static int JDAI_DEV_ERROR_CHIP_CARD_NOT_REMOVED = 103;
	public final static int JDAI_DEV_ERROR_KEY_NOT_PRESSED = 104;
	public final static int JDAI_DEV_ERROR_PIN_NOT_VALIDATED = 105;
	public final static int JDAI_DEV_ERROR_CHIP_CARD_REMOVED = 106;
	public final static int JDAI_DEV_ERROR_CHIP_FWUPDATE_INCORRECT_FILE_NAME = 107;
	public final static int JDAI_DEV_ERROR_CHIP_FWUPDATE_ABORTED = 108;
	public final static int JDAI_DEV_ERROR_INCORRECT_TPV_MODEL = 109;
	public final static int JDAI_DEV_ERROR_OPERATION_CLEARED_BY_USER = 110;
	public final static int JDAI_DEV_ERROR_WRITTING_SIGN_FILES = 111;
	public final static int JDAI_DEV_ERROR_REBOOTING_AFTER_FW_UPDATE = 112;
	public final static int JDAI_DEV_ERROR_VERSION_INCORRECTLY_UPDATED = 113;
	public final static int JDAI_DEV_ERROR_CAN_NOT_STOP_UPDATE = 114;
	public final static int JDAI_DEV_ERROR_CHIP_FWUPDATE_NO_FILE_SENDED = 115;
	public final static int JDAI_DEV_ERROR_CHIP_FWUPDATE_INCORRECT_MODEL = 116;
	public final static int JDAI_DEV_ERROR_CARD_NOT_SWIPED = 117;
	public final static int JDAI_DEV_ERROR_CARD_NOT_DETECTED = 118;	
	public final static int JDAI_DEV_ERROR_OPERATION_ACCEPTED_BY_USER = 119;
	public final static int JDAI_DEV_ERROR_EVENT_OCCURRED_ON_SIGN = 120;
	public final static int JDAI_DEV_ERROR_PIXELS_OUT_RATIO_EXCEEDED = 121;
	public final static int JDAI_DEV_ERROR_BAD_PINBLOCK = 122;
	public final static int JDAI_DEV_ERROR_BAD_MAC = 123;
	public final static int JDAI_DEV_ERROR_STRIPE_READ = 124;

	/**
	 * Sign size and capture errors start a third block at 200. Keep new sign errors in this range,
	 * apart from the 1 to 124 values used above.
	 */
	public final static int JDAI_DEV_ERROR_SIGN_TOO_BIG = 200;
	public final static int JDAI_DEV_ERROR_SIGN_NO_PIXELS_CAPTURED = 201;	
	
	// Card types
	/** Unknown card */
	public final static int JDAI_DEV_CARD_TYPE_UNKNOWN = -1;
	/** Chip card */
	public final static int JDAI_DEV_CARD_TYPE_CHIP = 1;
	/** Magnetic card */
	public final static int JDAI_DEV_CARD_TYPE_MAGNETIC = 2;

	// Timeout constants
	public final static int JDAI_DEV_TIMEOUT_ALL_NOT_WAIT_TO_RESPONSE = -100;	
	/** Const variable for PAN data getter. Use with readData method only
	 * 
	 *         JDAI layer
	 */
	public final static String JDAI_DEV_TPV_READDATA_PAN = "PAN";

	/** Const variable for Sequence Number of PAN data getter. Use with readData method only
	 * 
	 *         JDAI layer
	 */
	public final static String JDAI_DEV_TPV_READDATA_PAN_SEQ_NUMBER = "PAN_Seq_Number";
	
	/** Const variable for Start indicator for this transaction. Use with getData method only
	 * 
	 *         JDAI layer
	 */
	public final static String JDAI_DEV_TPV_GETDATA_TRANSACTION_STARTED = "Transaccion_Iniciada";
	
	/** Const variable for time of last operation. Use with getData method only
	 * 
	 *         JDAI layer
	 */
	public final static String JDAI_DEV_TPV_GETDATA_OPERATION_TIMESTAMP = "Operation_Time";
	
	/** Const variable for session time. Use with getData method only
	 * 
	 *         JDAI layer
	 */
	public final static String JDAI_DEV_TPV_GETDATA_SESSION_TIMESTAMP = "Session_Time";

	/** Const variable for Path of file where windows are defined. Use with getConfiguration method only
	 * 
	 *         JDAI layer
	 */
	public final static String JDAI_DEV_TPV_GETCONFIGURATION_WINDOWS_DEFINITION_PATH = "Windows_Path";
	
	/** Const variable for timeout of getConfiguration method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_GETCONFIGURATION = 5000;

	/** Const variable for timeout of SetData method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_SETDATA = 5000;

	/** Const variable for Send data file timeout
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_SENDDATAFILE = 10000;
	
	/** Const variable for Show Display timeout 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_SHOWDISPLAY = 5000;

	/** Const variable for timeout of getSignPixel method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_GETSIGNPIXEL = 5000;

	/** Const variable for timeout of getSign method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_GETSIGN = 5000;

	/** Const variable for timeout of getLogs method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_GETLOGS = 10000;

	/** Const variable for timeout of waitForCard method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_INSERTCARD = 5000;

	/** Const variable for timeout of readDataCard method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_READDATACARD = 10000;
	
	/** Const variable for timeout of EMVPINValidation method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_EMVPINVALIDATION = 40000;

	/** Const variable for timeout of getPINBlock method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_GETPINBLOCK = 40000;
	
	/** Const variable for timeout of waitForKeyPressed method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_WAITFORKEYPRESSED = 40000;

	/** Const variable for timeout of startTransaction method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_STARTTRANSACTION = 10000;

	/** Const variable for timeout of endTransaction method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_ENDTRANSACTION = 10000;

	/** Const variable for timeout of resetSignRead method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_RESETSIGNREAD = 5000;

	/** Const variable for timeout of resetCommunications method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_RESETCOMMUNICATIONS = 5000;

	/** Const variable for timeout of crypt/encrypt/decrypt method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_CRYPT = 5000;

	/** Const variable for timeout of calculateMAC method. 
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_CALCULATEMAC = 5000;

	/** Const variable for timeout of operative call waiting for the chip card presence signal.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_INSERTCHIPCARD = 20000;	

	/** Const variable for timeout of operative call waiting for the card presence signal.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_INSERTCARD = 20000;	
	
	/** Const variable for timeout of operative call to read a magnetic card.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_SWIPECARD = 30000;
	
	/** Const variable for timeout of operative call to remove card.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_REMOVECHIPCARD = 5000;	
	
	/** Const variable for timeout of operative call to insert PIN.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_INSERTPIN = 10000;		

	/** Const variable for generic timeout of operative call waiting for OK key press after last command.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_WAITFOROK = 20000;

	/** Const variable for timeout of operative call waiting for OK key press on sign.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_WAITFOROKONSIGN = 30000;
	
	/** Const variable for minimum time between two different operative calls.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_INTERCOMMANDMINIMUMTIME = 70;

	/** Const variable for timeout while no pixels are captured on sign.
	 * 
	 *         JDAI layer
	 */
	public int TIMEOUT_TPV_OPERATIVE_NO_PIXELS_ON_SIGN = -1;	
	
	/**
	 * This and the CTE_TPV_ fields that follow are public, non-final instance Strings, even though
	 * their comments call them constants. Each device instance can replace them. Numeric and
	 * boolean settings are held as text such as "3", "300" or "true", so whoever reads them must
	 * parse the String.
	 */
	public String CTE_TPV_COMUNICATIONCHANNEL = "Serial";
	
	/** Const variable for retries used after cancel a read operation.   
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_READ_RETRIES_AFTER_CANCEL = "-1";
	
	/** Const variable for retries used after NAK.   
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_RETRIES_AFTER_NAK = "3";
	
	/** Const variable for enable or disable supervise device events on thread.
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_SUPERVISE_STATUS_ON_IDDLE = "true";

	/** Const variable for seconds to automatic send date to terminal
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_SECONDS_TO_AUTOMATIC_SET_DATE = "300";

	
	/** Const variable for date format for GetConfiguration date getter
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_GETCONFIG_DATEFORMAT = "dd/MM/yyyy HH:mm:ss";
	
	/** Const variable for verification of model. Only used for file transfers
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_GETCONFIG_CHECKMODEL = "true";

	/** Const variable to configure data windows where touch keys are involved
	 *          JDAI layer
	 */
	public String CTE_TPV_KEY_TYPE_TOUCH = "TOUCH";

	/** Const variable to define OK_TOUCH string using by TPV 
	 *          JDAI layer
	 */
	public String CTE_TPV_KEY_TOUCH_OK = "OK_TOUCH";
	
	/** Const variable to define CLEAN_TOUCH string using by TPV 
	 *          JDAI layer
	 */
	public String CTE_TPV_KEY_TOUCH_CLEAN = "CLEAN_TOUCH";

	/** Const variable to define CANCEL_TOUCH string using by TPV 
	 *          JDAI layer
	 */
	public String CTE_TPV_KEY_TOUCH_CANCEL = "CANCEL_TOUCH";

	/** Const variable to configure data windows where keyboard keys are involved
	 *          JDAI layer
	 */
	public String CTE_TPV_KEY_TYPE_KEYBOARD = "KEYBOARD";
	
	/**
	 * The three keyboard key names must stay declared above the CTE_TPV_GETSIGNPIXEL_ fields.
	 * Instance initializers run in textual order, and those fields concatenate these values when
	 * the object is built. With the defaults, CTE_TPV_GETSIGNPIXEL_READKEYBOARDKEYS becomes
	 * "OK,CLEAN,CANCEL". If the declarations moved below, it would be built as "null,null,null".
	 */
	public String CTE_TPV_KEY_OK = "OK";
	
	/**
	 * Reassigning this field after construction does not update the composite key lists that
	 * already copied it. For example, CTE_TPV_GETSIGNPIXEL_READKEYBOARDKEYS keeps
	 * "OK,CLEAN,CANCEL" unless it is reassigned too.
	 */
	public String CTE_TPV_KEY_CANCEL = "CANCEL";
	
	/**
	 * CLEAN appears in both READKEYBOARDKEYS and WAITFOROKKEYS, so a new value here must be kept
	 * consistent in both lists. With the defaults, WAITFOROKKEYS is "OK,CLEAN", because CANCEL is
	 * left out of that list.
	 */
	public String CTE_TPV_KEY_CLEAN = "CLEAN";
	
	/** Const variable to enable or disale conversion of error codes as
	 * pinko errors
	 */
	public String CTE_TPV_LAUNCH_ERROR_ON_PINKO = "false";
	
	/** Const variable to set window name that hides card removing on chip card inserted event
	 */
	public String CTE_TPV_REMOVE_CARD_WINDOW_NAME = "REMVCARD.VID";
	
	/** Const variable to define the time stamp format
	 */
	public String CTE_TPV_TIME_STAMP_FORMAT = "yyyyMMddHHmmss";
	
	/** Const variable to define mix and max transformation values for getSignPixel command
	 */
	public String CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR = "0.2;0;0.2;0";
	
	/** Const variable to keep communications after signature capture
	 */
	public String CTE_TPV_GETSIGNPIXEL_KEEP_COMMUNICATIONS = "false";
	
	/** Const variable defining keys to be read using keyboard on getSignPixel command
	 */
	public String CTE_TPV_GETSIGNPIXEL_READKEYBOARDKEYS = 
			CTE_TPV_KEY_OK + "," + CTE_TPV_KEY_CLEAN + "," + CTE_TPV_KEY_CANCEL;
	
	/** Const variable defining keys to be read using touch screen on getSignPixel command
	 */
	public String CTE_TPV_GETSIGNPIXEL_READKEYBOARDTOUCHKEYS = 
			CTE_TPV_KEY_TOUCH_OK + "," + CTE_TPV_KEY_TOUCH_CLEAN + "," + CTE_TPV_KEY_TOUCH_CANCEL;

	/** Const variable defining keys to be read using FK on getSignPixel command
	 */
	public String CTE_TPV_GETSIGNPIXEL_WAITFOROKKEYS = 
			CTE_TPV_KEY_OK + "," + CTE_TPV_KEY_CLEAN;	
	
	/** Const variable defining format for Sign Image file name, supported values are TIFF and JPEG
	 */
	public String CTE_TPV_GETSIGN_IMAGE_FILE_FORMAT = "TIFF";
	
	/** Const variable defining default Sign Image file name, accepted special chars (%YYYY%, %DDMMYY%, %TIME%)
	 * 
	 * The special chars defined above will be cropped with the actual system date  
	 */
	public String CTE_TPV_GETSIGN_IMAGE_FILE_NAME = "C:\\ArqJXFS\\Documents\\Sign.tif";	

	/** Const variable defining default BIO file name, accepted special chars (%YYYY%, %DDMMYY%, %TIME%)
	 * 
	 * The special chars defined above will be cropped with the actual system date  
	 */
	public String CTE_TPV_GETSIGN_BIO_FILE_NAME = "C:\\ArqJXFS\\Documents\\Sign.bio";
	
	/** Const variable defining default BIO file format
	 */
	public String CTE_TPV_GETSIGN_BIO_FILE_FORMAT = "ISBAN_STANDARD";
	
	/** Const variable defining BIO file identifier used in compressed format
	 */
	public String CTE_TPV_GETSIGN_BIO_FORMAT_ISBAN_COMPRESSED_ID = "SignBio";
	
	/** Const variable that configures getSign command to generate a Sign TIFF image from BIO File
	 */
	public String CTE_TPV_GETSIGN_GENERATE_TIFF_FROM_BIO = "false";	
	
	/** Const variable defining size of the Sign TIFF image generated from BIO File
	 */
	public String CTE_TPV_GETSIGN_GENERATE_TIFF_SIZE = "-1,-1";

	/** Const variable defining scale of the Sign TIFF image generated from BIO File
	 */
	public String CTE_TPV_GETSIGN_GENERATE_TIFF_SCALE = "1";
	
	/** Const variable defining maximum numbers of consecutives pixels outside rectangle of sign
	 */
	public String CTE_TPV_GETSIGN_MAX_PIXELS_OUT_RATIO = "0.10"; 

	/** Const variable defining default mode to terminate signature capture
	 */
	public String CTE_TPV_GETSIGN_CAPTURE_MODE = "PIXELS";

	/** Const variable defining Date format used on naming of logs (default value)
	 */
	public String CTE_TPV_GETLOGS_DATE_FORMAT = "ddMM";

	/** Const variable defining local folder where log files will we copied (default value)
	 */
	public String CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER = "C:\\arqJXFS\\arquilog\\";

	/** Const variable defining errors that will be treated as card removing events in the open services threads events buffer
	 *          JDAI layer
	 */
	public String CTE_TPV_REMOVE_CARD_ERRORS = 
			JDAI_DEV_ERROR_INTERNAL_ERROR + "," +
			JDAI_DEV_ERROR_INVALID_FIELD + "," +
			JDAI_DEV_ERROR_WRONG_COMMAND_FORMAT + "," +
			JDAI_DEV_ERROR_UNDIFINED_WINDOW + "," +
			JDAI_DEV_ERROR_READINGSIGN_ERROR + "," +
			JDAI_DEV_ERROR_NO_CARD + "," +
			JDAI_DEV_ERROR_CARD_BLOCKED + "," +
			JDAI_DEV_ERROR_CARD_EXPIRED + "," +
			JDAI_DEV_ERROR_CARD_WITHOUT_PIN_VALIDATION + "," +
			JDAI_DEV_ERROR_CARD_AUTH_COMMAND_FAILED + "," +
			JDAI_DEV_ERROR_SDA_AUTH_COMMAND_FAILED + "," +
			JDAI_DEV_ERROR_DDA_AUTH_COMMAND_FAILED + "," +
			JDAI_DEV_ERROR_PIN_NOT_VALIDATED + "," +
			JDAI_DEV_ERROR_PIN_CANCELED_BY_USER + "," +
			JDAI_DEV_ERROR_CHIP_CARD_NOT_INSERTED + "," +
			JDAI_DEV_ERROR_CARD_REMOVED_ON_PINVALIDATION;

	// *********************************************************************
	// Attributes and constants for Firmware
	// *********************************************************************
	
	/** Const variable for default package file name
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_DEFAULT_FILE_NAME = "CPS-JDAI_MDDLWR.ZIP";

	/** Const variable for default folder where files are stored
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_FOLDER = "C:\\ArqJXFS\\firmware\\TPV\\";

	/** Const variable for default temporal folder to extract package files
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_TEMP_FOLDER = "C:\\ArqJXFS\\firmware\\temp\\";
	
	/** Const variable for default package descriptor file name
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_DESCRIPTOR_FILENAME = "INFOVERS.xml";
	
	/** Const variable to enable or disable descriptor file integrity checksum
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_CHECK_INTEGRITY = "true";

	/** Const variable to enable or disable the check of terminal model against file descriptor
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_CHECK_DEVICE_MODEL = "true";
	
	/** Const variable to enable or disable the check of terminal integrity after update process
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_PACKAGE_CHECK_UPDATE_INTEGRITY = "true";
	
	/** Const variable for default reboot timeout
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_REBOOT_TIMEOUT = "40000";
	
	/** Const variable defining whether or not wait for reboot to complete normal operation before 
	 * ending a FW update
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_WAIT_REBOOT_TO_END_FW_UPDATE = "true";
	
	/** Const variable for time to wait before sending a STOP command to terminal
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_STOP_SEND_FILES_DELAY = "7000";
	
	/** Const variable to enable or disable allow stopping update commands on critical sections
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_FIRMWARE_ALLOW_STOP_CRITICAL_UPDATE = "true";

	// *********************************************************************
	// Attributes for TPV Information and Windows Management
	// *********************************************************************
	
	/** Const variable for Windows Definition files path. This value could be used
	 * to change default path where windows definition files are located
	 * 
	 *         JDAI layer
	 */
	public String CTE_TPV_WINDOWS_DEFINITION_BASE_PATH = "C:\\ArqJXFS\\Documents\\";

	/** Const variable to define how windows format configuration is set on showWindow command.
	 * If it is set as false, Window definition file format must be TPV_WINDOW 
	 * 
	 *  If it is set as true, Window definition file format must be JDAI_WINDOW
	 */
	public String CTE_TPV_SHOWWINDOW_WITH_JDAI_FORMAT = "false";

	/** Const variable to define if touch screen is enabled.
	 * If it is set as false, Window definition file format must be VID
	 */
	public String CTE_TPV_WAITFOROK_TOUCHSCREEN_ENABLED = "false";
	
	/**
	 * Const variable to define value for contactless. Used for generate Mifare PINBLOCK
	 * Use with setConfiguration method only
	 */
	public String CTE_TPV_DEFAULT_CONTACTLESS = "32";	
	
	/**
	 * CHIP card removed event
	 * 
	 *         JDAI layer
	 */
	public final static int JDAI_EVENT_TPV_CHIP_CARD_REMOVED = 12100;
	
	/**
	 * CHIP card inserted event
	 * 
	 *         JDAI layer
	 */
	public final static int JDAI_EVENT_TPV_CHIP_CARD_INSERTED = 12101;

	/**
	 * Magnetic card swiped event
	 * 
	 *         JDAI layer
	 */
	public final static int JDAI_EVENT_TPV_CHIP_CARD_SWIPED = 12102;
	
	// ERROR EVENTS
	
	/**
	 * Operation fail can not correspond to a real error of terminal
	 * Use getLastExtDeviceError method to recovery information
	 * 
	 *         JDAI layer
	 */	
	public final static int JDAI_EVENT_TPV_ERROR_DEVICE_OPERATION_FAILURE = 12200;	
	
	/** Member Attribute to get Error from TPV Exceptions */
	JDAIDeviceTools DeviceTools = null;	
	
	/**
	 * These abstract methods are the operations every concrete TPV device must provide. Each one
	 * reports failure through JDAIException rather than a return code, so callers need to handle
	 * the exception for every call.
	 */
	public abstract Properties getConfiguration(String[] configuration) throws JDAIException;
	/**
	 * This takes a set of configuration Properties and also returns Properties. Callers should
	 * read the returned object rather than assume their input came back unchanged.
	 */
	public abstract Properties setConfiguration(Properties configuration) throws JDAIException;
	/**
	 * The data is passed as an array of JDAITPVSenDataObject. stopSendindData below is the
	 * matching call for halting a transfer that is already running.
	 */
	public abstract void sendData(JDAITPVSenDataObject[] data) throws JDAIException;
	/**
	 * This is paired with sendData. The field CTE_TPV_FIRMWARE_STOP_SEND_FILES_DELAY holds the
	 * configured wait before a stop is sent to the terminal.
	 */
	public abstract void stopSendindData() throws JDAIException;
	/**
	 * The caller passes the status entries it wants filled in, together with the window data to
	 * show. The result comes back as another JDAITPVSubUnitStatus array.
	 */
	public abstract JDAITPVSubUnitStatus[] getDeviceStatus(JDAITPVSubUnitStatus[] statusRequest, JDAITPVWindowData windowData) throws JDAIException;
	public abstract Properties getData(String[] params) throws JDAIException;
	/**
	 * The filters are given as Properties and contentType is passed as text. Output goes to a
	 * local file, and CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER holds the default folder for it.
	 */
	public abstract void getLogsAndWriteOnLocalFile(Properties filters, String contentType) throws JDAIException;
	public abstract void executeInternalCommand(String command, String callData) throws JDAIException;
	/**
	 * This starts a transaction within the given timeout, and TIMEOUT_TPV_STARTTRANSACTION holds
	 * the default value. The event data passed in is separate from the JDAITPVEventData that is
	 * returned.
	 */
	public abstract JDAITPVEventData startTransaction(int timeout, JDAITPVEventData evenData, JDAITPVWindowData windowData) throws JDAIException;
	/**
	 * This closes a transaction opened by startTransaction. The allowPinByPass flag and the
	 * integer result are passed to the device along with the closing window.
	 */
	public abstract void endTransaction(int timeout, JDAITPVWindowData windowData, boolean allowPinByPass, int result) throws JDAIException;
	public abstract int showWindow(JDAITPVWindowData windowData) throws JDAIException;
	/**
	 * This waits for an event for the given timeout and returns the event data. waitForEventAsync
	 * below is the non-blocking form.
	 */
	public abstract JDAITPVEventData waitForEvent(int timeout, JDAITPVEventData evenData, JDAITPVWindowData windowData) throws JDAIException;
	/**
	 * This starts waiting without returning any event. It should be ended with
	 * stopWaitForEventAsync.
	 */
	public abstract void waitForEventAsync(JDAITPVEventData evenData, JDAITPVWindowData windowData) throws JDAIException;
	/**
	 * This is the counterpart to waitForEventAsync.
	 */
	public abstract void stopWaitForEventAsync() throws JDAIException;
	/**
	 * The requested item names are passed as a String array, for example JDAI_DEV_TPV_READDATA_PAN
	 * and JDAI_DEV_TPV_READDATA_PAN_SEQ_NUMBER. The values come back as Properties.
	 */
	public abstract Properties readCardData(String[] data, JDAITPVWindowData windowData) throws JDAIException;
	public abstract void loadKeys(Properties keysData) throws JDAIException;
	public abstract void deleteKeys(Properties keysData) throws JDAIException;
	/**
	 * The timeout is supplied by the caller, and TIMEOUT_TPV_EMVPINVALIDATION holds the default
	 * value of 40000.
	 */
	public abstract JDAITPVPINValidationData emvPINValidation(int timeout, JDAITPVWindowData windowData) throws JDAIException;
	/**
	 * This has the same shape as emvPINValidation, and TIMEOUT_TPV_GETPINBLOCK likewise defaults
	 * to 40000.
	 */
	public abstract JDAITPVPINValidationData getPINBlock(int timeout, JDAITPVWindowData windowData) throws JDAIException;
	/**
	 * encrypt, decrypt and calculateMAC all take and return a JDAITPVCryptContainer.
	 * TIMEOUT_TPV_CRYPT and TIMEOUT_TPV_CALCULATEMAC each default to 5000.
	 */
	public abstract JDAITPVCryptContainer encrypt(JDAITPVCryptContainer decrypted) throws JDAIException;
	public abstract JDAITPVCryptContainer decrypt(JDAITPVCryptContainer encrypted) throws JDAIException;
	public abstract JDAITPVCryptContainer calculateMAC(JDAITPVCryptContainer decrypted) throws JDAIException;
	/**
	 * The timeout and event data govern the sign capture. endSign and resetSignRead below are the
	 * related calls for finishing and resetting a signature read.
	 */
	public abstract JDAITPVSignData getSignData(int timeout, JDAITPVEventData evenData) throws JDAIException;
	/**
	 * This returns sign data without a timeout argument, unlike getSignData.
	 */
	public abstract JDAITPVSignData endSign() throws JDAIException;
	/**
	 * TIMEOUT_TPV_RESETSIGNREAD holds the default value of 5000 for this call.
	 */
	public abstract void resetSignRead() throws JDAIException;	

	@Override
	public int getDeviceErrorOffset()
	{
		// This reports the TPV base of 12000, which the relative error codes above are combined
		// with. Changing it moves every TPV error code at once.
		return JDAI_DEV_ERROR_TPV_OFFSET;
	}

}
