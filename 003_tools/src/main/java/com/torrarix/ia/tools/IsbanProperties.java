/*
 * Keeps one process-wide Properties table, loaded during class initialization from a properties
 * file in the extension directory or a fixed fallback directory. A companion "Changes" file is
 * overlaid on that table, and built-in defaults fill any key still missing. Readers go through
 * getProperty, while the changeProperty family rewrites either the Changes file or the base file
 * line by line and then reloads the shared table; restoreToDefault deletes an override and
 * reloads. Hashtable-based methods read input from htablein, put results in htableok and write
 * CODE "0" to htableerror. The device helpers parse the conf.ISBANDevices entry into parallel
 * type, entry and XML-type lists.
 */
package com.torrarix.ia.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Clase de propiedades. 
 */

public final class IsbanProperties {

/**
 * Base name without extension; it must be initialized before PropertiesPath because
 * getPropertiesLocation reads it during static initialization.
 */
protected static String IsbanPropertiesFileName = "isbanProperties";
public static String PropertiesPath = getPropertiesLocation();

protected static String IsbanPropertiesFile = PropertiesPath + IsbanPropertiesFileName + ".properties";
/**
 * Declared before isbanData so the vector exists when getIsbanProperties appends load errors
 * during static initialization, since static fields initialize in textual order.
 */
protected static Vector initializeError = new Vector();
/**
 * Shared table read by every getter; each reload replaces it with a new object rather than editing
 * it in place.
 */
protected static Properties isbanData = getIsbanProperties();

private static String getPropertiesLocation() {
	// Starts from java.ext.dirs (defaulting to java.home/lib/ext) with a trailing separator,
	// keeping it only if the base file exists there. Otherwise it falls back to a fixed Windows
	// directory, or a fixed Unix directory when the separator is "/". The returned value is what
	// PropertiesPath finally holds.
	String location = System.getProperty("java.ext.dirs", System.getProperty("java.home") + File.separator + "lib" + File.separator + "ext");
	if (!location.endsWith(System.getProperty("file.separator")))
		location = location + System.getProperty("file.separator");
	File f = new File(location+IsbanPropertiesFileName + ".properties");
	if( f.exists() )
		PropertiesPath = location;
	else
		location="c:\\arqJXFS\\";
	if( !f.exists() && System.getProperty("file.separator").equals("/"))
		location="/opt/ArqJXFS/";
	return location;
	}

public static Enumeration propertyNames() {
		return isbanData.propertyNames();
}	

/**
 * Returns null, not the initial "", when the key is absent, after tracing the miss, so callers
 * must null-check.
 */
public static String getProperty(String key) {
	String result = "";
	result = (String)isbanData.getProperty(key);
	if (result == null) 
		Tracer.writeTrace("IsbanProperties", "Default property " + key + " not defined");
	return result;	
}

/**
 * Loads the named file afresh on every call (base plus its Changes overlay) instead of using the
 * cached table, so the result reflects what is on disk.
 */
public static String getProperty(String in_propertyFileName, String key) {
	Properties auxiliarProperty = getAllProperties(in_propertyFileName);
	String result = auxiliarProperty.getProperty(key);	
	if (result == null) 
		Tracer.writeTrace("IsbanProperties", "Property " + key + " not found in " + in_propertyFileName);
	return result;	
}

public static Properties getAllProperties() {
	return isbanData;
}
/**
 * Almacena los valores de nuestro fichero de propiedades en un objeto <code>Properties</code> desde un nombre de fichero especificado.
 * @param	name	ruta y/o nombre de fichero.
 * @return	<code>Properties</code> con todos los valores de nuestro fichero de propiedades.
 */

public static Properties getAllProperties(String name) {
	// A name that is not an existing path is treated as a bare file name under PropertiesPath. An
	// existing file is split into its absolute parent directory and file name so loadProperties
	// can rebuild the same path.
	File fileToLoad = new File(name);
	if( !fileToLoad.exists() )
		return loadProperties(name);
	else
		return loadProperties(fileToLoad.getAbsoluteFile().getParentFile().getAbsolutePath(), fileToLoad.getName());
}

/**
 * Puts the value under "value" in htableok, using "" for an unknown key so the entry is never
 * null. A missing "property" input only traces an error and leaves htableok untouched, and the
 * return value is 0 either way.
 */
public static int getProperty(Hashtable htablein, Hashtable htableok, Hashtable htableerror) {
	int getPropertyError = 0;
	String property = "";
	String value = "";
	htableerror.put("CODE", "0");
	if( htablein!=null  &&  htablein.containsKey("property") ) {
		property = (String)htablein.get("property");
		if( getProperty(property)!=null ) {
			value = (String)getProperty(property);
		} else {
			value = "";
		}
		htableok.put("value", value);
	} else {
		Tracer.writeError("IsbanProperies Error: Missing field property in function getProperty");
	}
	return getPropertyError;
}


/**
 * Changes only the in-memory table; nothing is written to disk, and the next reload discards the
 * edit.
 */
public static boolean setProperty(String property, String newvalue) {
	boolean setPropertyOk = false;
	isbanData.setProperty(property, newvalue);
	return setPropertyOk;
}

/**
 * propertyFileName is optional and ignored when empty. createEntryIfNotFound and
 * modifyChangeProperties default to true and become false for any value other than the exact
 * string "true", so "TRUE" or "yes" disables them. Returns the five-argument changeProperty code,
 * or 0 when property or value is missing.
 */
public static int changeProperty(Hashtable htablein, Hashtable htableok, Hashtable htableerror) {
	int changePropertyOk = 0;
	String property = "";
	String value = "";
	String propertyFileName = IsbanPropertiesFileName;
	boolean createEntryIfNotFound = true;
	boolean modifyChangeProperties = true;

	htableerror.put("CODE", "0");
	if( htablein!=null  &&  htablein.containsKey("property")  &&  htablein.containsKey("value") ) {
		property = (String)htablein.get("property");
		value = (String)htablein.get("value");
		if( htablein.containsKey("propertyFileName") && !htablein.get("propertyFileName").equals("") )
			propertyFileName = (String)htablein.get("propertyFileName");
		if( htablein.containsKey("createEntryIfNotFound") && !htablein.get("createEntryIfNotFound").equals("true") )
			createEntryIfNotFound = false;
		if( htablein.containsKey("modifyChangeProperties") && !htablein.get("modifyChangeProperties").equals("true") )
			modifyChangeProperties = false;
		changePropertyOk = changeProperty(propertyFileName, property, value, createEntryIfNotFound, modifyChangeProperties);
	} else {
		Tracer.writeError("IsbanProperies Error: Missing field property or value in function changeProperty");
	}
	return changePropertyOk;
}


/**
 * Modifica el valor de una propiedad (cambio volátil), especificando el nombre de entrada, su nuevo valor y si se debe crear, en caso negativo, o no.
 * @param entryName Nombre de la entrada.
 * @param value Nuevo valor de la entrada.
 * @param createEntryIfNotFound <code>true</code> si se crea la entrada y <code>false</code> si no se crea.
 * @return valor entero que indica éxito o error de la operación [{@link #changeProperty(String, String, String, boolean, boolean)}].
 * @see #changeProperty(String, String, String, boolean, boolean).
 */

public static int changeProperty(String entryName, String value, boolean createEntryIfNotFound) {
	// Passes true for modifyChangeProperties, so the edit goes to the base file's Changes overlay
	// rather than to the base file itself.
	return changeProperty(IsbanPropertiesFileName, entryName, value, createEntryIfNotFound, true);
}

/**
 * Modifica el valor de una propiedad (cambio volátil) en un fichero en concreto,
 * especificando el nombre del fichero, nombre de entrada, su nuevo valor y si se debe crear, en caso negativo, o no.
 * @param propertyFileName Nombre del fichero.
 * @param entryName Nombre de la entrada.
 * @param value Nuevo valor de la entrada.
 * @param createEntryIfNotFound <code>true</code> si se crea la entrada y <code>false</code> si no se crea.
 * @return valor entero que indica éxito o error de la operación [{@link #changeProperty(String, String, String, boolean, boolean)}].
 * @see #changeProperty(String, String, String, boolean, boolean).
 */

public static int changeProperty(String propertyFileName, String entryName, String value, boolean createEntryIfNotFound) {
	return changeProperty(propertyFileName, entryName, value, createEntryIfNotFound, true);
}

/**
 * Modifica el valor de una propiedad por defecto en un fichero en concreto (cambio persistente),
 * especificando el nombre del fichero, nombre de entrada, su nuevo valor y si se debe crear, en caso negativo, o no.
 * @param propertyFileName Nombre del fichero.
 * @param entryName Nombre de la entrada.
 * @param value Nuevo valor de la entrada.
 * @param createEntryIfNotFound <code>true</code> si se crea la entrada y <code>false</code> si no se crea.
 * @return valor entero que indica éxito o error de la operación [{@link #changeProperty(String, String, String, boolean, boolean)}].
 * @see #changeProperty(String, String, String, boolean, boolean).
 */

public static int changeDefaultProperty(String propertyFileName, String entryName, String value, boolean createEntryIfNotFound) {
	// Passing false makes the edit land in the named file itself instead of in its Changes
	// overlay.
	return changeProperty(propertyFileName, entryName, value, createEntryIfNotFound, false);
}

/**
 * Borra el contenido de un fichero de propiedades por defecto especificándolo.
 * @param propertyFileName Nombre del fichero.
 * @return valor entero que indica éxito o error de la operación.
 */

public static int emptyDefaultPropertyFile(String propertyFileName) {
// Opening a FileOutputStream on an existing file truncates it to zero length, which is how the
// file is emptied. A name not found as given is retried under PropertiesPath with ".properties"
// appended. The result is -1 when neither path exists or opening fails, and 0 otherwise.
int error = 0;
	File fnew = new File(propertyFileName);
	try {
		if( !fnew.exists() ) {
			if( !propertyFileName.endsWith(".properties") )
				propertyFileName = propertyFileName + ".properties"; 
			fnew = new File(PropertiesPath + propertyFileName);
			if( !fnew.exists() ) {
				error = -1;				
			} else {		
				FileOutputStream fileOut = new FileOutputStream(fnew);
			}
		} else {		
			FileOutputStream fileOut = new FileOutputStream(fnew);
		}
	} catch(Exception e) {
		error=-1;
	}
	return error;
}

/**
 * Devuelve los errores en la inicialización.
 * @return descripción del error.
 */

public static Vector getInitializationError() {
	// getIsbanProperties appends to this vector on every run, reloads included, so entries
	// accumulate over the process lifetime.
	return initializeError;
}

public static String getPropertiesFileName() {
	return IsbanPropertiesFile;
}

/**
 * Rebuilds the shared table from disk, dropping any setProperty edits; it writes CODE and VARS "0"
 * and returns 0.
 */
public static int reloadIsbanProperties(Hashtable htablein, Hashtable htableok, Hashtable htableerror) {
	int ReloadIsbanPropertiesOk = 0;
	htableerror.put("CODE","0");
	htableerror.put("VARS","0");
	isbanData=getIsbanProperties();
	return ReloadIsbanPropertiesOk;
} 

/**
 * Loads through ResourceBundle by base name from the class path instead of from files. It starts
 * from the built-in defaults only, with no file or Changes overlay, and copies every bundle key
 * over them. Returns false with isbanData unchanged when getBundle throws, for example when no
 * bundle exists.
 */
public static boolean loadIsbanPropertiesFromClassPath( String name ) {
	boolean loaded=false;
	try {
		ResourceBundle prop = ResourceBundle.getBundle(name);
		Enumeration propertiesName = prop.getKeys();
		String key = "";
		isbanData = createIsbanDefaultProperties();
		while( propertiesName.hasMoreElements() ) {
			key = (String)propertiesName.nextElement();
			isbanData.setProperty(key, prop.getString(key));
		}
		loaded=true;
	} catch (Exception e) {
		loaded=false;
	}
	return loaded;	
}

/**
 * Returns the device types in conf.ISBANDevices order, or an empty array when no item parses.
 */
public static String[] getDevicesType() {
	String[] devicesType = new String[0];
	Vector devTypes = new Vector();
	Vector devEntry = new Vector();
	Vector devXMLTypes = new Vector();
	getISBANDevicesInfo(devTypes, devEntry, devXMLTypes);
	if( devTypes.size()>0 ) {
		devicesType = new String[devTypes.size()];
		for( int i=0; i<devTypes.size(); i++ ) 
			devicesType[i] = (String)devTypes.get(i);	
		return devicesType;
	} else {
		return devicesType;
	}
}

/**
 * Relies on the lists from getISBANDevicesInfo being parallel, so index i in each list belongs to
 * the same device; the size check guards that. The first match wins for duplicate types, and an
 * unknown type gives "".
 */
public static String getDeviceTypeEntry(String deviceType) {
	String deviceEntry = "";
	Vector devTypes = new Vector();
	Vector devEntries = new Vector();
	Vector devXMLTypes = new Vector();
	getISBANDevicesInfo(devTypes, devEntries, devXMLTypes);
	if( devTypes.size()>0  &&  devEntries.size() == devTypes.size() ) {
		int idx = devTypes.indexOf(deviceType);
		if( idx>=0 )
			deviceEntry = (String)devEntries.get(idx);	
	}
	return deviceEntry;
}

/**
 * Same lookup as getDeviceTypeEntry, against the XML type list; a device declared without "/"
 * yields "".
 */
public static String getDeviceXMLType(String deviceType) {
	String deviceXMLType = "";
	Vector devTypes = new Vector();
	Vector devEntries = new Vector();
	Vector devXMLTypes = new Vector();
	getISBANDevicesInfo(devTypes, devEntries, devXMLTypes);
	if( devTypes.size()>0  &&  devXMLTypes.size() == devTypes.size() ) {
		int idx = devTypes.indexOf(deviceType);
		if( idx>=0 )
			deviceXMLType = (String)devXMLTypes.get(idx);	
	}
	return deviceXMLType;
}


//---------------------------------------------------< FUNCIONES LOCALES >-------------------------------------------------------------------------//

private static int changeProperty(String propertyFileName, String entryName, String value, boolean createEntryIfNotFound, boolean modifyChangeProperties) {
// Picks the target file, reads it whole, replaces the first line whose key matches or inserts a
// new line, rewrites the file in place and reloads isbanData. Returns 0 on success, -3 when the
// key is absent and creation is off, and -1 on any exception.
int error=0;
int lastSpace=0;
String section=null;
String path=null;
String propertyFileNameForChanges = null;
File fnew=null;

	// Escapes each space in the key as backslash-space, the form a key takes in a properties file,
	// so "my key" is searched and written as "my\ key".
	if (entryName.indexOf(' ')>=0) {
		String entryNameParts[] = entryName.split("[ ]");
		entryName = entryNameParts[0];
		if (entryNameParts.length>1) {
			for (int i=1; i<entryNameParts.length; i++) 
				entryName = entryName + "\\ " + entryNameParts[i];
		}
	}

	// The section is the key text before the first dot, e.g. "jxfs" for "jxfs.printerDeviceName";
	// a key with no dot, or one starting with a dot, has no section.
	lastSpace = entryName.indexOf(".");
	if (lastSpace>0) 
		section = entryName.substring(0, lastSpace);
	try {
		// When true, the target is <name>Changes.properties inside tools.PropertiesChangesPath, so
		// "isbanProperties" becomes "isbanPropertiesChanges.properties". When false, the target is
		// the file itself, in its own directory if it exists or else under PropertiesPath, with
		// ".properties" added once.
		if( modifyChangeProperties ) {
			fnew = new File(propertyFileName);
			if (fnew.exists())
				propertyFileNameForChanges = fnew.getName();
			else
				propertyFileNameForChanges = propertyFileName;
			propertyFileNameForChanges = propertyFileNameForChanges.replaceAll(".properties", "");
			path = isbanData.getProperty("tools.PropertiesChangesPath");
			propertyFileNameForChanges = propertyFileNameForChanges + "Changes" + ".properties";
		} else {
			fnew = new File(propertyFileName);
			if (fnew.exists()) {
				propertyFileNameForChanges = fnew.getName();
				path = fnew.getParentFile().getAbsolutePath() + File.separator;
			} else {
				propertyFileNameForChanges = propertyFileName;
				path = PropertiesPath;
			}
			propertyFileNameForChanges = propertyFileNameForChanges.replaceAll(".properties", "") + ".properties";
		}					
		fnew = new File(path + propertyFileNameForChanges);
		// Mode "rw" creates the file when absent, so a missing Changes file starts empty and the
		// new entry becomes its only line.
		RandomAccessFile fileStream = new RandomAccessFile(fnew, "rw");
		Vector fileContent = new Vector();
		String line="";
		boolean entryFound=false;
		do {
			line=fileStream.readLine();
			if( line!=null ) fileContent.add(line);
		} while( line != null );
		// The insertion point defaults to after the last line and moves to just after the last
		// line starting with the section, keeping related keys together. Example: five lines with
		// "jxfs." keys at indexes 1 and 2 give lastSpace 2 and an insert at index 3; an empty file
		// gives -1 and an insert at 0.
		lastSpace = fileContent.size()-1;
		for( int i=0; i < fileContent.size(); i++ ) {
			line=(String)fileContent.get(i);
			if( (section!=null) && line.startsWith(section) )
				lastSpace = i;
			// A line matches when its first '=' is past index 0 and the trimmed text before it
			// equals the key. Any text before the key, such as indentation, is kept and the old
			// value is replaced.
			if( (line.indexOf('=')>0)  &&  (line.substring(0,line.indexOf('=')).trim().equals(entryName)) ) {
				line = line.substring(0, line.indexOf(entryName)) + entryName + "=" + value;
				fileContent.removeElementAt(i);
				fileContent.add(i, line);
				entryFound=true;
				break;
			} 
		}
		if( !entryFound  &&  createEntryIfNotFound ) {
			fileContent.add(lastSpace+1, entryName + "=" + value);
			entryFound=true;
		}
		if( entryFound ) {
			// Rewrites from the start and then truncates at the final write position, so a shorter
			// result leaves no stale bytes. writeBytes stores each char as its low byte, and every
			// line ends with "\n".
			fileStream.seek(0);
			for( int i=0; i<fileContent.size(); i++ ) {
				line = (String)fileContent.get(i) + "\n";
				fileStream.writeBytes(line);
			}
			fileStream.setLength(fileStream.getFilePointer());
		} else {
			error=-2;
		}
		fileStream.close();
		// Reloads so getters see the edit, since loadProperties merges the Changes overlay back
		// in.
		if( entryFound )
			isbanData = getIsbanProperties();
		else 
			error=-3;
	} catch(Exception e) {
		error=-1;
	}
	
	return error;
}

/**
 * Builds the table for isbanData from the loaded file plus its overlay when that holds any key,
 * filling that same object with each missing default and recording each one in initializeError.
 * When nothing loads, it uses the full defaults and records the missing file instead.
 */
protected static Properties getIsbanProperties() {
	Properties isbanProperties = null;
	boolean error=false;
	
	Properties newProperties=loadIsbanProperties();
	Properties isbanDefaultProperties = createIsbanDefaultProperties();
	if( !newProperties.isEmpty() ) {
		isbanProperties=newProperties;
		Object[] objectKeys = isbanDefaultProperties.keySet().toArray();
		for( int i=0; i<objectKeys.length; i++ ) {
			if( !newProperties.containsKey((String)objectKeys[i]) ) {
				isbanProperties.setProperty((String)objectKeys[i], isbanDefaultProperties.getProperty((String)objectKeys[i]));
				error = true;
				initializeError.add("IsbanProperties:Missing property "+(String)objectKeys[i]);
			}
		}
	} else {
		isbanProperties=isbanDefaultProperties;
		initializeError.add("IsbanProperties:Missing properties file " + IsbanPropertiesFile);
	}
	return isbanProperties;
}

// Por defecto ES un fichero de propiedades para Windows Standar 

protected static Properties createIsbanDefaultProperties() {
// These values apply only to keys the loaded files lack, or wholesale when no file loads;
// loadIsbanPropertiesFromClassPath also starts from them.
Properties prop = new Properties();
	prop.put( "CLT.JARPATH", "C:\\arqJXFS\\JAR\\");
	prop.put( "CLT.SRVPATH", "C:\\arqJXFS\\");
	prop.put( "CLT.SYSTEMROOT", "C:\\WINNT" );
	prop.put( "CLT.TIMEOUT", "100000" );

	prop.put( "conf.configurationJXFS", "c:\\arqJXFS\\jxfsconf.ini" ); 
	prop.put( "conf.compatibilidad", ".\\compatibilidad.properties" ); 
	// Devices are written as "type/XMLtype(entryKey)"; getISBANDevicesInfo strips the spaces after
	// commas before parsing.
	prop.put( "conf.ISBANDevices", "cashDevice/RECYCLER(jxfs.cashDeviceName),printerDevice/PTR(jxfs.printerDeviceName), alarmDevice/ALM(jxfs.alarmDeviceName), checkDevice/CMC7(jxfs.checkDeviceName), magneticReader/PBK(jxfs.magneticDeviceName)" );
	prop.put( "conf.IsbanPropertiesChangesFile", "C:\\arqJXFS\\IsbanPropertiesChanges.properties" ); 

	prop.put( "gnrc.SupportFilesPath", "c:\\arqJXFS\\Operatives\\");

	prop.put("jxfs.RecyclerNoCashTimeOut", "5000");
	prop.put("jxfs.ProcessErrorLogs", "No");
	prop.put("jxfs.ErrorLogsPath", "c:\\ARQJXFS\\repository\\errorLogs\\");
	prop.put("jxfs.cashDeviceName", "CTSRecyclerCM24");
	prop.put("jxfs.printerDeviceName", "OlivettiPassbookPR2");
	prop.put("jxfs.checkDeviceName", "AmperCheckGeneric");
	prop.put("jxfs.alarmDeviceName", "CTSAlarmCM24");
	prop.put("jxfs.magneticReaderDeviceName", "OlivettiPassbookPR2");
	prop.put("jxfs.jxfsLogParameters", "XPRING_RECYCLER_CTSRecyclerCM24");

	
	prop.put( "SCR.ERRORFILE", "C:\\arqJXFS\\ERROR.TXT" );
	prop.put( "SCR.LANG0", "ESP" );
	prop.put( "SCR.LANG1", "ENG" );
	prop.put( "SCR.LANG2", "OTR" );
	prop.put( "SCR.LANGn", "OTR" );
	prop.put( "SCR.LANGFILE0", "LITESP.txt" );
	prop.put( "SCR.LANGFILE1", "LITENG.txt" );
	prop.put( "SCR.LANGFILE2", "LITOTRO.txt" );
	prop.put( "SCR.LANGFILEn", "LITOTR.txt" );
	prop.put( "SCR.LANGPATH", "C:\\arqJXFS\\" );
	prop.put( "SCR.WINDOWFILE", "C:\\arqJXFS\\WINDOW.TXT" );

	prop.put("APL.CASHDEVICESIDE","Right");
	prop.put("APL.CLIENTLANGPATH","c:\\arqJXFS\\Lang\\");
	prop.put("APL.CLIENTLANGUAGE","ES");
	prop.put("APL.CONTEOCURRENCYDEFAULT","EUR");
	prop.put("APL.CURRENCIESFILE", "c:\\arqJXFS\\currencyValues.properties");
	prop.put("APL.DISPENSEMIXERID", "JXFS_MINIMUM_NOTES");
	prop.put("APL.ENABLEVARIANTDIRECTIO","No");
	prop.put("APL.JXFSSERVERMONITOROPTIONSFILE", "c:\\arqJXFS\\JxfsServerMonitorOptions.properties");
	prop.put("APL.MAINTENANCEMENUOPTIONSPATH", "c:\\arqJXFS\\\\repository\\");
	prop.put("APL.SESSIONFILENAME", "c:\\dsp.ini");
	prop.put("APL.SHOWAMOUNTS","Yes");
	prop.put("APL.DATEPATERN", "dd-MM-yyyy");
	prop.put("APL.TIMEPATERN", "hh-mm-ss-SSS");
	prop.put("APL.ICONSPATH", "c:\\arqJxfs\\Documents\\");

	prop.put( "SPEC.FRMPATH", "c:\\arqJXFS\\Documents\\" ); 
	prop.put( "SPEC.PRINTCONF", "file:\\C:\\arqJXFS\\conf.properties" );

	prop.put( "SRV.DOWNPATH.EXT", "c:\\arqJXFS\\Documents\\" ); 
	prop.put( "SRV.DOWNPATH.xml", "c:\\arqJXFS\\Documents\\" ); 
	prop.put( "SRV.DOWNPATH", "c:\\arqJXFS\\Documents\\" ); 
	prop.put( "SRV.KILL", "N" ); 
	prop.put( "SRV.MAXLOOP", "5" ); 
	prop.put( "SRV.MAXTIME", "10000" ); 
	prop.put( "SRV.PORT", "1234" );
	
	prop.put( "Tracer.tracePath", "c:\\arquilog\\" );
	prop.put( "Tracer.traceMaxDays", "15");
	prop.put( "Tracer.traceSources", "");
	prop.put( "Tracer.traceAvailableSources", "All");
	prop.put( "Tracer.traceEnable", "No");
	prop.put("Tracer.forceToCreateDirectories", "No");
	
	prop.put( "Tracer.diaryPath", "c:\\arqJxfs\\Documents\\" );
	prop.put( "Tracer.diaryMaxDays", "30" );
	
	prop.put( "Tracer.balancePath", "c:\\arqJxfs\\Documents\\" );
	prop.put( "Tracer.balanceMaxDays", "30" );
	
	prop.put( "Tracer.frameworkPath", "c:\\arqJxfs\\Documents\\" );
	prop.put( "Tracer.frameworkMaxDays", "90" );
	
	prop.put( "Tracer.CT", "0");
	prop.put( "Tracer.errorFile", "c:\\tmp\\ISBANErrors.dat");

	prop.put( "Tracer.supportConfigFile", "c:\\arqJXFS\\support.properties");


	return prop;
}

/**
 * Loads the base file from PropertiesPath together with its Changes overlay.
 */
protected static Properties loadIsbanProperties() {
	return loadProperties(PropertiesPath, IsbanPropertiesFileName);
}

protected static Properties loadProperties(String properties) {
	return loadProperties(PropertiesPath, properties);
}

/**
 * Accepts a name with or without ".properties", cutting at its first occurrence past index 0, and
 * a directory with or without a trailing separator. A missing base file yields empty properties
 * rather than an error. Exceptions are printed and swallowed, so a Properties object is always
 * returned.
 */
protected static Properties loadProperties(String propertiesPath, String properties) {
	Properties newProperties = new Properties();
	Properties propertiesChanges = new Properties(); 
	File fnew = null;
	FileInputStream fileIn = null;

	try {
		int pos = properties.indexOf(".properties");
		if( pos>0 )
			properties = properties.substring(0, pos);
		if( !propertiesPath.endsWith("\\") && !propertiesPath.endsWith("/") )
			propertiesPath = propertiesPath + File.separator;
		fnew = new File(propertiesPath + properties + ".properties");

		if( fnew.exists() ) {
			fileIn = new FileInputStream(fnew);
			newProperties.load(fileIn);
			fileIn.close();
		}

	} catch(Exception e) {
		System.out.println("Exception loading " + properties + ".properties");
	}


	try {
		// For the base file, the overlay directory comes from the just-loaded properties, because
		// isbanData is not yet assigned during static initialization; other files use the current
		// shared table.
		if( properties.equals(IsbanPropertiesFileName) )
			fnew = new File(newProperties.getProperty("tools.PropertiesChangesPath")+properties+"Changes.properties");
		else
			fnew = new File(getProperty("tools.PropertiesChangesPath") + properties + "Changes.properties");


		if( fnew.exists() ) {
			fileIn = new FileInputStream(fnew);
			propertiesChanges.load(fileIn);
			fileIn.close();
		}
		
	} catch(Exception e) {
		System.out.println("Exception loading " + properties + "Changes.properties");
	}

	// Overlay keys replace base keys of the same name, and keys found only in the overlay are
	// added.
	if( propertiesChanges!=null  &&  propertiesChanges.size()>0 )
		newProperties.putAll(propertiesChanges);
	return newProperties;
}

/**
 * Stores the given table to the base file with the ISBANPROPERTIES header comment. Returns true
 * only when writing and closing succeed; any exception yields false.
 */
protected static boolean saveIsbanProperties(Properties newProperties) {
boolean saved=false;
FileOutputStream fileOut=null;
	try {
		fileOut = new FileOutputStream(IsbanPropertiesFile);
		newProperties.store(fileOut, "ISBANPROPERTIES");
		fileOut.close();
		saved=true;
	} catch(Exception e) {
	}
	return saved;
}

/**
 * Appends to the caller's vectors without clearing them, so callers pass fresh ones. Items are
 * split on commas after removing all spaces: "cashDevice/RECYCLER(jxfs.cashDeviceName)" yields
 * type cashDevice, XML type RECYCLER and entry jxfs.cashDeviceName, while "printer(x)" yields type
 * printer and XML type "". Items without "(" past index 0 and a ")" after it are traced and
 * skipped, keeping the lists aligned. Returns 0.
 */
public static int getISBANDevicesInfo(Vector devTypes, Vector devEntry, Vector devXMLType) {
int getISBANDevicesInfoError = 0;
String devicesEntry = "conf.ISBANDevices";
String devicesText = null;
String[] itemsDevice = null;
int st=0;
int en=0;
int dd=0;
	
	if( isbanData.containsKey(devicesEntry)  &&  isbanData.get(devicesEntry)!=null  &&  devTypes!=null  &&  devEntry!=null ) {
		devicesText = isbanData.getProperty("conf.ISBANDevices");
		devicesText = devicesText.replaceAll("[ ]", "");
		itemsDevice = devicesText.split("[,]");
		if( itemsDevice!=null  &&  itemsDevice.length>0 ) {
			for( int i=0; i<itemsDevice.length; i++ ) {
				st = itemsDevice[i].indexOf("(");
				en = itemsDevice[i].indexOf(")");
				dd = itemsDevice[i].indexOf("/");
				if( st>0  &&  en>st ) {
					if( dd>0 && dd<st ) {
						devTypes.add(itemsDevice[i].substring(0, dd));
						devXMLType.add(itemsDevice[i].substring(dd+1, st));
					} else {
						devTypes.add(itemsDevice[i].substring(0, st));
						devXMLType.add("");
					}
					devEntry.add(itemsDevice[i].substring(st+1, en));
				} else {
					Tracer.writeError("IsbanProperty: Missing ) or ( in device " + itemsDevice[i] + " to define device entry in " + devicesEntry);
				}
			}			
		} else {
			Tracer.writeError("IsbanProperty: No device defined in entry " + devicesEntry);			
		}
	} else {
		Tracer.writeError("IsbanProperty: Missing entry " + devicesEntry);
	}
	return getISBANDevicesInfoError;
}

/**
 * Builds the key as "jxfs." + deviceType + "Name", so deviceType "cashDevice" reads
 * jxfs.cashDeviceName; an absent or empty value becomes "UNDEFINED".
 */
public static void getDeviceName(Hashtable htablein, Hashtable htableok, Hashtable htableerror) {
String deviceType = (String)htablein.get("deviceType");
String DeviceName = getProperty( "jxfs." + deviceType + "Name");
	htableerror.put("CODE", "0");
	if( DeviceName!=null  &&  !DeviceName.equals("") ) {		
		htableok.put("deviceName", DeviceName);
	} else {
		htableok.put("deviceName", "UNDEFINED");
	}
}

/**
 * Removes one key, by exact match rather than as a pattern, from the base file's Changes overlay
 * and rewrites that file. It then reloads so the base or default value shows again. An I/O failure
 * such as a missing overlay file is swallowed, and the reload still runs.
 */
public static void restoreToDefault(String regex) {
String section=null;
String path = isbanData.getProperty("tools.PropertiesChangesPath");
String fileName = null;
File f = null;
FileInputStream fin=null;
FileOutputStream fout = null;

	
	f = new File(IsbanPropertiesFile);
	if (f.exists())
		fileName = f.getName();
	else
		fileName = IsbanPropertiesFile;
	// Uses the same naming as changeProperty with modifyChangeProperties, so
	// "isbanProperties.properties" becomes the changes path followed by
	// "isbanPropertiesChanges.properties".
	fileName = fileName.replaceAll(".properties", "");
	path = isbanData.getProperty("tools.PropertiesChangesPath");
	fileName = fileName + "Changes" + ".properties";
	fileName = path + fileName;

	try {
		Properties prop = new Properties();
		fin = new FileInputStream(fileName);
		prop.load(fin);
		fin.close();
		prop.remove(regex);
		fout = new FileOutputStream(fileName);
		prop.store(fout, "");	
		fin.close();
		fout.close();
	} catch(Exception e) {
		try {
			fin.close();
			fout.close();
		} catch(Exception ex) {			
		}
	}
	isbanData = getIsbanProperties();
}

/**
 * Prints a value, overrides it in the Changes overlay and prints it again, then removes the
 * override and prints the restored value.
 */
public static void main(String[] args) {
	String property = "jxfs.printerDeviceName";
	System.out.println("Antes de cambiar:" + getProperty(property));
	changeProperty(property, "Valor2", true);
	System.out.println("Despues de cambiar:" + getProperty(property));
	restoreToDefault(property);
	System.out.println("Despues de restaurar:" + getProperty(property));

}

}
