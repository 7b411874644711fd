package com.torrarix.ia.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>Title: Tracer </p>
 * <p>Description: The final and only class that access the Trace/Balance/Diary Records</p>
 */
public final class Tracer implements IQueuer {

  /*CONSTANTS AND INSTANCES OF CLASS*/
  public static int OK = 0;
  public static int ERROR_MISSING_IN_PARAMETER = 1;
  public static int ERROR_WRONG_IN_PARAMETER = 2;
  public static int ERROR_FILE_WRITE = 3;
  public static int ERROR_FILE_READ = 4;
  public static int ERROR_FILE_NOT_CONFIGURED = 5;
  /**
   * Each file kind reports its offset plus one of the codes above. A failed trace write is 200 + 3
   * = 203, shown as "TRC203" in error tables. Codes must stay below 100 to keep the groups apart.
   */
  public static int DIARY_ERROR_OFFSET = 100;
  public static int TRACE_ERROR_OFFSET = 200;
  public static int BALANCE_ERROR_OFFSET = 300;
  public static int ERROR_ERROR_OFFSET = 400;
  private static final int FRAMEWORK_ERROR_OFFSET = 500;
  private static String Tracer_Error_Header = "TRC";
  private static int Diary_Status = OK;
  private static int Trace_Status = OK;
  private static int Balance_Status = OK;
  private static int framework_Status = OK;
  private static int Error_Status = OK;
  /**
   * Shared by every read. It holds the outcome of the last existing file read; a missing file
   * leaves it unchanged.
   */
  private static int Read_Status = OK;
  //Valor que indica que no hay tamaño máximo de fichero definido
  private static int MAX_FILE_SIZE_NOT_DEFINED = 0;
  
  private static int CT=0;

  private static String DIARY_FILE_HEADER = "diary";
  private static String DIARY_FILE_EXTENSION = ".dia";
  private static String BALANCE_FILE_HEADER = "balance";
  private static String BALANCE_FILE_EXTENSION = ".blc";
  private static final String FRAMEWORK_FILE_HEADER = "framework";
  private static final String FRAMEWORK_FILE_EXTENSION = ".fwk";
  private static String ALARM_FILE_HEADER = "alarm";
  private static String ALARM_FILE_EXTENSION = ".lrm";
  private static String TRACE_FILE_EXTENSION = ".trc";
  private static boolean enableTraces = false;

  //Tamaño máximo por defecto de un fichero de traza
  //cuando no se especifica otro en la configuración
  private static int MAX_FILE_SIZE_DEFAULT_KB = 5000;

  /**
   * These Vectors, like enableTraces, CT and MAX_FILE_SIZE_DEFAULT_KB, must stay declared above
   * config. Static fields initialize in text order, and getTracerProperties fills or sets all of
   * them while config is being built. Declared later, their initializers would run afterwards and
   * wipe those values.
   */
  private static Vector traceSources = new Vector();
  private static Vector traceSourcesMaxSizeInKB = new Vector();
  private static String traceAvailableSources = "";

  /**
   * Built during class initialization, before the static block runs. getTracerProperties therefore
   * cannot rely on anything set there, such as the application date formats or TracerCipher.
   */
  private static Properties config = getTracerProperties();
  /**
   * Must come after config, because getSupportProperties reads Tracer.supportConfigFile from it.
   * If that file loads but lacks Tracer.supportEnableTraces, writeTraceSupport throws
   * NullPointerException.
   */
  private static Properties supportConfig = getSupportProperties();

  private static boolean queuerStarted = false;
  private static Queuer theQueuer = null;
  /**
   * The single instance handed to Queuer as its IQueuer.
   */
  private static final Tracer theTracer = new Tracer();

  /**
   * Separates date from time in "date,time{...}" lines. The reader only accepts its first
   * occurrence if it comes before the opening brace.
   */
  private static String dateTimeSeparator = ",";
  private static String tracerDatePatern = "dd-MM-yyyy";
  private static String tracerTimePatern = "HH:mm:ss:SSS";
  /**
   * The tracer formats define what is written to and parsed from the files. The application
   * formats only shape the "date" and "time" keys the readers return. Changing a tracer pattern
   * makes existing files unparsable.
   */
  private static SimpleDateFormat tracerDateFormat = new SimpleDateFormat(tracerDatePatern);
  private static SimpleDateFormat tracerTimeFormat = new SimpleDateFormat(tracerTimePatern);
  private static SimpleDateFormat applicationDateFormat = new SimpleDateFormat(tracerDatePatern);
  private static SimpleDateFormat applicationTimeFormat = new SimpleDateFormat(tracerTimePatern);
  /**
   * Must equal the ", " that Hashtable.toString puts between entries, since records are split on
   * it. It and the replacer are also used as regular expressions, so neither may gain regex
   * metacharacters unless quoted.
   */
  private static String HashFieldsSeparator = ", ";
  private static String HashFieldsSeparatorReplacer = "~~~";
  /**
   * A search field ending in this char only matches when it is followed by ',' or '}', that is,
   * when it is a whole value. So "CODE=5" with EndOfField matches "CODE=5, " and "CODE=5}" but not
   * "CODE=50".
   */
  public static final char EndOfField = (char)126;

  private static Cipher TracerCipher = null;

  static {
    getDateFormat();

    // TracerCipher is still null at this point, so these lines are written in plain text even
    // though writeTrace asks for ciphering. They only appear if traces are enabled and
    // IsbanProperties or All is a configured source.
    Vector initError = IsbanProperties.getInitializationError();
    if (initError.size() > 0) {
      for (int i = 0; i < initError.size(); i++) {
        writeTrace("IsbanProperties", (String)initError.get(i));
      }
    }

    // checkPath also creates missing directories. Each status is offset plus result, so a healthy
    // diary path leaves Diary_Status at 100; checkTracer treats that as OK.
    Trace_Status = TRACE_ERROR_OFFSET + checkPath("Tracer.tracePath");
    Diary_Status = DIARY_ERROR_OFFSET + checkPath("Tracer.diaryPath");
    Balance_Status = BALANCE_ERROR_OFFSET + checkPath("Tracer.balancePath");
    framework_Status = FRAMEWORK_ERROR_OFFSET +checkPath("Tracer.frameworkPath");

    // Old files are only aged out here, once per class load.
    deleteOldFiles(config.getProperty("Tracer.tracePath"), TRACE_FILE_EXTENSION, config.getProperty("Tracer.traceMaxDays"));
    deleteOldFiles(config.getProperty("Tracer.diaryPath"), DIARY_FILE_EXTENSION, config.getProperty("Tracer.diaryMaxDays"));
    deleteOldFiles(config.getProperty("Tracer.balancePath"), BALANCE_FILE_EXTENSION, config.getProperty("Tracer.balanceMaxDays"));
    deleteOldFiles(config.getProperty("Tracer.frameworkPath"), FRAMEWORK_FILE_EXTENSION, config.getProperty("Tracer.frameworkMaxDays"));

    // CT selects which cipher is set up. Any exception leaves TracerCipher null, and every later
    // ciphered write falls back to plain text.
    try {
        if (CT==0){
      TracerCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      TracerCipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec("CHANGEME".getBytes(), "DES"));
        }else{
      KeyFactory factory = KeyFactory.getInstance("RSA");
      TracerCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      TracerCipher.init(Cipher.ENCRYPT_MODE,
                                                        factory.generatePublic(
        new X509EncodedKeySpec("PUBLIC_KEY_PLACEHOLDER".getBytes()))
        );
    }
  }
  catch (Exception ex) {
    //Sin cifrado si no se puede inicializar
    TracerCipher = null;
  }

  }

  /**
   * A missing property gives a null pattern and an invalid one a bad pattern. Either makes the
   * SimpleDateFormat constructor throw, which keeps the default. Date and time fall back
   * independently.
   */
  private static void getDateFormat() {
    SimpleDateFormat temp = null;

    // Se recogen de la configuración los formatos de fecha y hora de la aplicación;
    // si falta alguno se mantiene el formato por defecto
    try {
      // La fecha se recoge de la cfg: APL.DATEPATERN
      temp = new SimpleDateFormat(com.torrarix.ia.tools.IsbanProperties.getProperty
      ("APL.DATEPATERN"));
      applicationDateFormat = temp;

    }
    catch (Exception exDate) {
      // En caso de falta se mantiene el formato por defecto
    }

    // La hora se recoge de la cfg: APL.TIMEPATERN
    try {
      temp = new SimpleDateFormat(com.torrarix.ia.tools.IsbanProperties.getProperty
      ("APL.TIMEPATERN"));
      applicationTimeFormat = temp;
    }
    catch (Exception exTime) {
      // En caso de falta se mantiene el formato por defecto
    }
  }

  /**
   * Reads the Tracer configuration from IsbanProperties. If any configuration is missing it will be
   * set with default values, which are also stored back into IsbanProperties.
   * @return a Properties object with the configuration, using default values for any configuration omitted.
   */
  protected static Properties getTracerProperties() {

    Object[] keys;
    Properties result = createDefaultConfiguration();

    keys = result.keySet().toArray();
    String value = "";
    for (int i = 0; i < keys.length; i++) {

      value = IsbanProperties.getProperty( (String)keys[i]);
      if (value == null) {
        // Missing keys are written back, so code that reads IsbanProperties directly, such as
        // getFrameworkFileName, sees the same defaults as config.
        IsbanProperties.setProperty( (String)keys[i], (String)result.getProperty( (String)keys[i]));
      }
      else {
        result.setProperty( (String)keys[i], value);
      }
    }
    String tempTraceSources = result.getProperty("Tracer.traceSources");
    if (tempTraceSources != null) {

      // Entries look like "CLT(2000);DEV", separated by ',' or ';'. traceSources and
      // traceSourcesMaxSizeInKB stay parallel: equal sizes mean a name comes next, one extra name
      // means its size comes next. "CLT(2000);DEV" gives names [CLT, DEV] and sizes [2000, 5000].
      // Calling this method again appends to both Vectors without clearing them.
      String[] labels = tempTraceSources.split("[,;]");
      String[] splitedLabel = null;

      if (labels != null) {
        for (int i = 0; i < labels.length; i++) {
          if (labels[i].length() > 0) {
            splitedLabel = labels[i].split("[)( ]");
            if (splitedLabel != null) {
              for (int j = 0; j < splitedLabel.length; j++) {
                if ( (splitedLabel[j].length() > 0) && (traceSources.size() == traceSourcesMaxSizeInKB.size())) {
                  traceSources.add(splitedLabel[j]);
                }
                // Right after a name is added, this also tries to parse the name itself as a
                // number. That normally fails and is ignored, so only a following numeric token
                // becomes the size. A purely numeric name would become its own size.
                if ( (splitedLabel[j].length() > 0) && (traceSources.size() == traceSourcesMaxSizeInKB.size() + 1)) {

                  try {
                    traceSourcesMaxSizeInKB.add(new Integer(splitedLabel[j]));
                  }
                  catch (Exception e1) {
                    //Si se produce un error, esto es, si lo que ponen para el nombre de la traza no
                    //es un número, se ignorará el error y no se añadirá nada al vector de tamaño
                    //de las trazas
                  }
                }
              }
              // No numeric token followed the name, so the default is added to keep both Vectors
              // the same length. writeTrace looks up sizes by the name's position.
              if (traceSources.size() == (traceSourcesMaxSizeInKB.size() + 1)) {
                //Se añade el tamaño máximo que puede tener un fichero de traza
                //si no se especifica lo siguiente por defecto
                traceSourcesMaxSizeInKB.add(new Integer(MAX_FILE_SIZE_DEFAULT_KB));
              }
            }
          }

        }
      }
    }
    String tempTraceAvailableSources = result.getProperty("Tracer.traceAvailableSources");
    if (tempTraceAvailableSources != null) {
      traceAvailableSources = tempTraceAvailableSources;
    }

    if (result.getProperty("Tracer.traceEnable") != null &&
        result.getProperty("Tracer.traceEnable").equalsIgnoreCase("YES")) {
      enableTraces = true;
    }

    
    if ("1".equals(result.getProperty("Tracer.CT"))){
        CT=1;
    }  

    return result;

  }

  /**
   * Any failure reading the support file, including a missing file, turns support traces off.
   */
  protected static Properties getSupportProperties() {
    Properties result = new Properties();

    try {
      result.load(new FileInputStream( (String) config.getProperty("Tracer.supportConfigFile")));
    }
    catch (Exception e) {
      result.put("Tracer.supportPath", "c:\\tmp\\");
      result.put("Tracer.supportEnableTraces", "No");
    }

    return result;
  }

  /**
   * Every key read later through config needs a default here, or it comes back null. Paths must
   * end with a separator, because file names are appended to them directly.
   */
  private static Properties createDefaultConfiguration() {
    Properties result = new Properties();
    result.setProperty("Tracer.tracePath", "c:\\tmp\\");
    result.setProperty("Tracer.traceSources", "");
    result.setProperty("Tracer.traceEnable", "No");
    result.setProperty("Tracer.traceAvailableSources", "All");
    result.setProperty("Tracer.traceMaxDays", "15");
    result.setProperty("Tracer.forceToCreateDirectories", "No");
    result.setProperty("Tracer.diaryPath", "c:\\tmp\\");
    result.setProperty("Tracer.diaryMaxDays", "30");
    result.setProperty("Tracer.balancePath", "c:\\tmp\\");
    result.setProperty("Tracer.balanceMaxDays", "30");
    result.setProperty("Tracer.frameworkPath", "c:\\tmp\\");
    result.setProperty("Tracer.frameworkMaxDays", "90");
    result.setProperty("Tracer.errorFile", "c:\\tmp\\errors");
    result.setProperty("Tracer.supportConfigFile", "c:\\arqJXFS\\support.properties");
    result.setProperty("Tracer.CT", "0");
    return result;
  }

  /**
   * Create a detailedInformation for any NON NULL object passed
   * to the function.<br>Example: detailedToString(new int[]{1,2,3});
   * Will return int[]=[1, 2, 3]
   * @param obj Object to be analized.
   * @return A String representing the incoming Object.
   */
  private static String detailedToString(Object obj) {
    String result = "";
    String objectString = "";
    if (obj != null) {
      String classType = "";
      if (obj.getClass().isArray()) {
        classType = obj.getClass().getComponentType() + "[]=";
      }
      else {
        classType = obj.getClass().getName() + "=";
      }

      if (obj.getClass().isArray()) {
        Vector tempVector = new Vector();
        for (int i = 0; i < Array.getLength(obj); i++) {
          tempVector.add(Array.get(obj, i));
        }
        objectString = tempVector.toString();
      }
      else {
        objectString = obj.toString();
      }
      int pointIndex = classType.lastIndexOf(".");
      if (pointIndex > 0) {
        result = classType.substring(pointIndex + 1) + objectString;
      }
      else {
        result = classType + objectString;
      }

    }
    else {
      result = "null Object";
    }

    return result;
  }

  /**
   * Converts a NON NULL object passed to a Hashtable.toString() format.<br>
   * If the Object is a Hashtable its toString() is returned, with the field separator
   * replaced inside keys and values when needed.<br>
   * In any other case will return a String with the simple class name as key and the
   * object's toString() (new lines replaced by spaces) as value.<br>
   * Example :<br>
   * Hashtable.toString() will return "{key1=value1, key2=value2}".<br>
   * aString will return "{String=aString}".<br>
   * A null object will return "null object".
   * @param data Object to be converted to a string in the Hashtable.toString() format.
   * @return A String on the Hashtable.toString() format.
   */
  public static String toHashtableString(Object data) {
    String response = "null object";
    String[] tempSplit = null;

    if (data != null) {
      // A non-Hashtable becomes {SimpleClassName=text} with newlines flattened, so the record
      // stays on one line; the String "a\nb" gives {String=a b}. Newlines inside Hashtable values
      // are not flattened.
      if ( (data instanceof java.util.Hashtable) == false) {
        Hashtable temp = new Hashtable();
        String key = data.getClass().getName();
        String value = data.toString();
        if (key.indexOf('.') > 0) {
          key = key.substring(key.lastIndexOf('.') + 1, key.length());
        }
        value = value.replace('\n', ' ');
        temp.put(key, value);
        response = replaceSeparator(temp).toString();
      }
      else {
        response = data.toString();
        // If the rendered table splits into a different count than its size, some key or value
        // contains ", " itself. For example, {k=x, y} splits in two for one entry. Those keys and
        // values are then re-encoded, and they must be Strings or the casts in replaceSeparator
        // throw.
        tempSplit = response.split(HashFieldsSeparator);
        if ( (((Hashtable)data).size() > 0) && (tempSplit.length != ((Hashtable)data).size())) {
          response = replaceSeparator( (Hashtable)data).toString();
        }
      }
    }
    return response;
  }

// Cuando la clave o el valor de un hashtable contiene el separador ya
// incorporado a los datos , el toString genera un hashtable incorrecto
// haciendo que se pierdan datos. Asi para cuando un HashTable tenga
// el separador en la clave o el valor se distingue la ","
// que es el separador correcto
  private static Hashtable replaceSeparator(Hashtable dataSrc) {
      
      Hashtable data;
      // Works on a shallow clone, so the caller's table is left as it was.
      data=(Hashtable) dataSrc.clone();

    Enumeration keys = data.keys();
    String key = "";
    String value = "";

    // Para todos los datos se busca la coma para reemplazarla
    // por trigramas
    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      value = (String) data.get(key);
      if (value.indexOf(HashFieldsSeparator) >= 0) {
        value = value.replaceAll(HashFieldsSeparator,
                                 HashFieldsSeparatorReplacer);
        data.put(key, value);
      }
      if (key.indexOf(HashFieldsSeparator) >= 0) {
        data.remove(key);
        key = key.replaceAll(HashFieldsSeparator,
                             HashFieldsSeparatorReplacer);
        data.put(key, value);
      }

    }
    return data;

  }

  private static Hashtable unreplaceSeparator(Hashtable dataSrc) {
      
      Hashtable data;
      // StringToHastable only applies this when the raw line contains the replacer. Data that
      // genuinely holds "~~~" therefore comes back with ", " in its place.
      data=(Hashtable) dataSrc.clone();

    Enumeration keys = data.keys();
    String key = "";
    String value = "";

    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      value = (String) data.get(key);

      if (value.indexOf(HashFieldsSeparatorReplacer) >= 0) {
        value = value.replaceAll(HashFieldsSeparatorReplacer,
                                 HashFieldsSeparator);
        data.put(key, value);
      }
      if (key.indexOf(HashFieldsSeparatorReplacer) >= 0) {
        data.remove(key);
        key = key.replaceAll(HashFieldsSeparatorReplacer,
                             HashFieldsSeparator);
        data.put(key, value);
      }

    }
    return data;

  }

  /**
   * File names embed this unpadded d-M-yyyy form, and the readers rebuild names with the same
   * function. Adding zero padding would stop files already on disk from being found.
   */
  private static String dateStamp() {
    return dateStamp(Calendar.getInstance());
  }

  /**
   * Formats a Calendar as day-month-year separated by "-", without leading zeros.<br>
   * If the Calendar is null will return an empty String.
   * @param time Calendar to be formatted.
   * @return A String with d-M-yyyy format representing the date incoming.
   */
  private static String dateStamp(Calendar time) {
    String response = "";
    if (time != null) {
      response = time.get(Calendar.DAY_OF_MONTH) + "-" + (time.get(
          Calendar.MONTH) + 1) + "-" + time.get(Calendar.YEAR);
    }
    return response;
  }

  /**
   * Formats a Date as day-month-year separated by "-", without leading zeros,
   * returning an empty String if the date is null.
   * @param date Date to be formatted.
   * @return A String with d-M-yyyy format representing the date incoming.
   */
  public static String dateStamp(Date date) {
    String response = "";
    if (date != null) {
      Calendar time = Calendar.getInstance();
      time.setTime(date);
      response = dateStamp(time);
    }
    return response;
  }

  /**
   * Transforms a date in entry (String)(DD<separator>MM<separator> YYYY) to a dd-MM-yyyy.
   * Separator as "-" or "/",
   * returning an empty String if the date is not properly formated or detected.
   * @param date String with a DD<separator>MM<separator>YYYY format.
   * @return A String with dd-MM-yyyy format representing the date incoming.
   */
  private static String stringToDateStamp(String date) {
    String response = "";
    Calendar time = Calendar.getInstance();
    String[] fields = null;
    int day = 0;
    int month = 0;
    int year = 0;
    if (date != null) {
      // Either '/' or '-' separates the parts, leading zeros are accepted ("05" becomes "5") and a
      // two-digit year yy becomes 20yy. The Calendar is lenient, so day 31 of month 2 rolls into
      // the next month instead of failing. The output is unpadded d-M-yyyy, like dateStamp.
      fields = date.split("[\\/-]");
      if (fields.length == 3) {
        try {
          day = Integer.parseInt(fields[0]);
          month = Integer.parseInt(fields[1]) - 1;
          if (fields[2].length() == 2) {
            fields[2] = "20" + fields[2];
          }
          year = Integer.parseInt(fields[2]);
          time.set(year, month, day);
          response = time.get(Calendar.DAY_OF_MONTH) + "-" + (time.get(
              Calendar.MONTH) + 1) + "-" + time.get(Calendar.YEAR);
        }
        catch (Exception e) {
          response = "";
        }
      }

    }
    return response;
  }

  /**
   * Returns a Vector of Strings representing a date range going from dateStart
   * to dateEnd.
   * Separator as "-" or "/",
   * returning an empty Vector if an error occurs.
   * @param dateStart String with a DD<separator>MM<separator>YYYY format
   * representing the start day
   * @param dateEnd String with a DD<separator>MM<separator>YYYY format
   * representing the end day.
   * @return A Vector of Strings going from the dateStart to DateEnd both as
   * dd-MM-yyyy format or an empty vector if an error occurs.
   */
  private static Vector stringToDateStampRange(String dateStart, String dateEnd) {
    // Both bounds pass through the file-name parser. An unparsable end defaults to now; an
    // unparsable start gives an empty range. Both carry the current time of day, the end taken
    // slightly later, so the end day is included. A start after the end gives an empty Vector.
    Vector response = new Vector();
    Date timeStart = reverseFileDateStamp("(" + stringToDateStamp(dateStart) +
                                          ")");
    Date timeEnd = reverseFileDateStamp("(" + stringToDateStamp(dateEnd) + ")");
    Calendar time = Calendar.getInstance();

    if (timeEnd == null) {
      timeEnd = time.getTime();
    }

    if ( (timeStart != null) && (timeEnd != null)) {
      time.setTime(timeStart);
      while (time.getTime().before(timeEnd) || time.getTime().equals(timeEnd)) {
        response.add(dateStamp(time));
        time.add(Calendar.DATE, 1);
      }
    }
    return response;
  }

  /**
   * Transforms the last "(dd-MM-yyyy)" found in a String (Datestamp) into a Date.
   * If the date is not properly formated or detected null will be returned.
   * @param dateStamp String containing a (dd-MM-yyyy) part representing the day to transform.
   * @return A Date representing the day or a null Date if any error detected.
   */
  private static Date reverseFileDateStamp(String dateStamp) {

    Date result = null;
    Calendar date = Calendar.getInstance();
    String[] splittedDateString = null;
    String[] numbers = new String[3];
    String dateString = "";
    int dateFirstIndex = 0;
    int dateEndIndex = 0;
    int day = 0;
    int month = 0;
    int year = 0;

    // Uses the last pair of parentheses, so a full path resolves to the stamp in the file name.
    // The input must not be null. Only day, month and year are set; the Date keeps the current
    // time of day.
    dateFirstIndex = dateStamp.lastIndexOf("(");
    dateEndIndex = dateStamp.lastIndexOf(")");

    if ( (dateFirstIndex >= 0) && (dateEndIndex > 0) &&
        (dateEndIndex > dateFirstIndex)) {

      dateString = dateStamp.substring(dateFirstIndex, dateEndIndex + 1);
      splittedDateString = dateString.split("[()-]");
      if ( (splittedDateString != null) && (splittedDateString.length >= 3)) {
        int j = 0;
        for (int i = 0; i < splittedDateString.length; i++) {
          if (splittedDateString[i].length() > 0) {
            numbers[j] = splittedDateString[i];
            j++;
          }
          if (j == 3) {
            break;
          }
        }
      }

      // Fewer than three numbers leaves null slots, parseInt throws and null is returned.
      // Out-of-range days roll over instead of failing.
      try {
        day = Integer.parseInt(numbers[0]);
        month = Integer.parseInt(numbers[1]);
        year = Integer.parseInt(numbers[2]);
        date.set(Calendar.DATE, day);
        date.set(Calendar.MONTH, month - 1);
        date.set(Calendar.YEAR, year);
        result = new Date(date.getTimeInMillis());
      }
      catch (Exception e) {}

    }

    return result;
  }

  /**
   * Returns a Vector of File objects relative to existing files on the path passed as an
   * incoming parameter, including its subdirectories.
   * @param path File object representing an existing Path
   * where files are to be searched.
   * @return a Vector of existing Files or an empty Vector if path does not exists
   * or it is not a directory or it contains no files.
   */
  private static Vector getFilesOnPath(File path) {
    Vector result = new Vector();
    if ( (path != null) && (path.exists() == true) &&
        (path.isDirectory() == true)) {

      File[] contents = path.listFiles();
      for (int i = 0; i < contents.length; i++) {
        if (contents[i].isFile()) {
          result.add(contents[i]);
        }
        else if (contents[i].isDirectory()) {
          // Recurses, so recycler and currency subfolders are aged out too.
          result.addAll(getFilesOnPath(contents[i]));
        }
      }

      return result;
    }
    else {
      return result;
    }
  }

  /**
   * Deletes old files on the passed Path with the passed extension that matches the maximum
   * passed days.
   * @param thePath String with a valid path.
   * @param extension String with a valid extension.
   * @param maximunDays String with a number of days
   */
  private static void deleteOldFiles(String thePath, String extension,
                                     String maximunDays) {
    String path = thePath;
    File directory = new File(path);
    Calendar from = Calendar.getInstance();
    Vector files = getFilesOnPath(directory);
    int maxDays = 15;
    Date fileDate = null;

    try {
      // A non-numeric value, or one below 0 or above 360, falls back to 15 days.
      maxDays = Integer.parseInt(maximunDays);
      if ( (maxDays < 0) || (maxDays > 360)) {
        maxDays = 15;
      }
    }
    catch (Exception e) {}
//Here Calendar from has the earlier allowed Date
    from.add(Calendar.DATE, -maxDays);
    if ( (directory.isDirectory() == true) && (files != null) && (files.size() > 0)) {

      for (int i = 0; i < files.size(); i++) {
        if ( ( (File) files.get(i)).getName().endsWith(extension)) {

          // Files with no parsable "(d-M-yyyy)" are never deleted, while rotated BACKUP_ copies
          // keep the stamp and age out too. The cutoff and the file date both carry the current
          // time of day, the file date taken later. So with 15 days, a file 15 days old is kept
          // and one 16 days old is deleted.
          fileDate = reverseFileDateStamp( ( (File) files.get(i)).getName());
          if (fileDate != null) {

            if (fileDate.before(from.getTime()) == true) {
              ( (File) files.get(i)).delete();
            }
          }
        }
      }
    }
    return;
  }

  /**
   * Writes a String at the passed fileName.<br>
   * If the file does not exists a new File will be created at the specified path.
   * Data will be written at the end of the file.
   * @param data String to be stored at the end of fileName.
   * @param fileName String  with a valid path and a file name.
   * @return 0 if the write process was successful or an error code otherwise.
   */
  private static synchronized int writeString(String data, String fileName) {
      return(writeString(data,fileName, false));
  }

  private static synchronized int writeString(String data, String fileName, boolean cipher) {
    int error = OK;
    FileOutputStream fileStream = null;
    String traza = data;
    try {
      File file = new File(fileName);
      try {
        // Append mode: data only ever goes to the end of the file.
        fileStream = new FileOutputStream(file, true);
      }catch(FileNotFoundException fnfex) {
        //Si el directorio donde se pretende ubicar el fichero no existe, se crea
        if ((config.getProperty("Tracer.forceToCreateDirectories")).equalsIgnoreCase("Yes")){
          // Only a backslash counts as a directory separator here, so folders are not created for
          // names that use '/'.
          if (fileName.lastIndexOf("\\")>0) {
            String filePath = fileName.substring(0,fileName.lastIndexOf("\\")+1);
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
              fileDir.mkdirs();
            }
          }
        }
      }
      // After the folders are created the open is tried once more; a second failure throws and
      // yields ERROR_FILE_WRITE.
      if (fileStream == null){
        fileStream = new FileOutputStream(file, true);
      }
      // Each record is one line. The newline is added before ciphering, so in ciphered files it
      // sits inside the ciphertext and records are not newline-separated.
      if (traza.endsWith("\n") == false) {
        traza = traza + "\n";
      }
      if (cipher && TracerCipher != null) {
          if (CT!=0){
              // RSA ciphers the text in blocks
              byte[] bufferToCipher = traza.getBytes();
              // Each chunk goes through its own doFinal, so it must fit one RSA block with PKCS#1
              // padding, which holds the key size in bytes minus 11. A bigger chunk makes doFinal
              // throw, and the write returns ERROR_FILE_WRITE. A 120-byte line is ciphered as 53 +
              // 53 + 14 bytes, each becoming a full block.
              int bufferToCifferSize = 53;
              for(int index = 0; index < bufferToCipher.length;
                        index += bufferToCifferSize) {
                    if(index + bufferToCifferSize
                       > bufferToCipher.length) {
                        fileStream.write(TracerCipher.doFinal(bufferToCipher,
                                                   index,
                                                   bufferToCipher.length - index));

                    }
                    else {
                        fileStream.write(TracerCipher.doFinal(bufferToCipher,
                                                   index,
                                                   bufferToCifferSize));

                    }

              }
          }else{
              // One DES operation over the whole line; PKCS5 padding grows it to the next multiple
              // of 8 bytes, so 20 bytes become 24.
              fileStream.write(TracerCipher.doFinal(traza.getBytes()));
          }
      }else{
          // getBytes uses the platform default charset. The readers use RandomAccessFile.readLine,
          // which turns each byte into one char, so non-ASCII text may not read back as written.
          fileStream.write(traza.getBytes());
      }
      fileStream.close();
      error = OK;
    }
    catch (Exception e) {

      // Any failing step lands here, including a chunk failing after earlier chunks already
      // reached the file.
      error = ERROR_FILE_WRITE;
    }

    return error;
  }

  /**
   * Filters the results obtained by readEntriesWithoutRetries() method searching the string rule at
   * every Hashtable of the Vector leaving those that have the string present and leaving only
   * the values that have rule present in it
   * @param result Vector with all the records readed from the file that correspond to the Tracer initial rule.
   * @param model String with the search rule to filter the result.
   */
  private static void filtrateReadEntriesResult(Vector result, String model) {
     
    // Field 0 was already matched line by line while reading, so only the fields after the first
    // '#' are checked here. They are matched against the Hashtable's toString, which includes the
    // added date and time keys. Each of these fields must be non-empty, since "a##b" makes charAt
    // throw. A trailing '#' is harmless because split drops trailing empty strings.
    if ( (result != null) && (result.size() > 0) && (model != null)) {

      String[] fields = model.split("[#]");
      String fieldToString = "";
      int index = 0;
      boolean exactField = false;

      if (fields.length <= 1) {
        return;
      }
      for (int i = 1; i < fields.length; i++) {
         // A trailing EndOfField asks for the field to end right after the text
         exactField = fields[i].charAt(fields[i].length() - 1) == EndOfField;
        if (exactField) {
          fields[i] = fields[i].substring(0, fields[i].length() - 1);
        }
        for (int j = 0; j < result.size(); j++) {
          fieldToString = ((Hashtable) result.get(j)).toString();
          index = fieldToString.indexOf(fields[i]);
          if (index < 0) {
            // Removing shifts the next entry into slot j; stepping j back re-checks it.
            result.remove(j);
            if (j >= 0) {
              j--;
            }
          }
          else if (exactField) {
            if ((fieldToString.charAt(index + fields[i].length()) != ',') && (fieldToString.charAt(index + fields[i].length()) != '}')) {
              result.remove(j);
              if (j >= 0) {
                j--;
              }
            }
          }
        }
      }
    }
    return;
  }

  /**
   * Return the result of a path check.
   * @param path String with a path.
   * @return 0 if everything is O.K, an error code otherwise.
   */
  public static int checkPath(String path) {
    // The four known keys map to their configured folder and, for diary, balance and framework,
    // today's file. Any other string is taken as a literal directory. An existing dated file is
    // tested by opening it; otherwise the folder is tested and created when missing. Returns OK or
    // ERROR_FILE_WRITE, without offset.
    int result = OK;
    File filePath = null;
    File file = null;

    if (path.equals("Tracer.diaryPath")) {
      filePath = new File(config.getProperty("Tracer.diaryPath"));
      file = new File(config.getProperty("Tracer.diaryPath") +
                      DIARY_FILE_HEADER + "(" + dateStamp() + ")" +
                      DIARY_FILE_EXTENSION);
    }
    else if (path.equals("Tracer.balancePath")) {
      filePath = new File(config.getProperty("Tracer.balancePath"));
      file = new File(config.getProperty("Tracer.balancePath") +
                      BALANCE_FILE_HEADER + "(" + dateStamp() + ")" +
                      BALANCE_FILE_EXTENSION);
    }
    else if (path.equals("Tracer.tracePath")) {
      filePath = new File(config.getProperty("Tracer.tracePath"));
      file = null;
    }
    else if (path.equals("Tracer.frameworkPath")) {
    		filePath = new File(config.getProperty("Tracer.frameworkPath"));
    		file= new File(config.getProperty("Tracer.frameworkPath") +
    				FRAMEWORK_FILE_HEADER   +
    				"(" + DateUtils.getTracerDate() + ")" +
    				FRAMEWORK_FILE_EXTENSION );
    	}
    else {
      filePath = new File(path);
      file = null;
    }

    if ( (file != null) && (file.exists() == true)) {
      if (isWritable(file) == false) {
        result = ERROR_FILE_WRITE;
      }
    }
    else {
      if (filePath.exists() == false) {
        if (filePath.mkdirs() == false) {
          result = ERROR_FILE_WRITE;
        }
      }
      else if (filePath.canWrite() == false) {
        result = ERROR_FILE_WRITE;
      }
    }

    return result;
  }

  private static boolean isWritable(File f) {
    boolean iswritable = true;

    iswritable = f.canWrite();
    if (iswritable == true) {
      FileWriter fw = null;
      try {
        // canWrite only checks permissions. Opening for append also proves the file can actually
        // be opened, and writes nothing.
        fw = new FileWriter(f, true);
        fw.close();
      }
      catch (IOException e) {
        iswritable = false;
      }
    }
    return iswritable;
  }

  /**
   * The limit counts back from the last entry's date, not from today. Leading entries are dropped
   * only until the first one inside the limit, so the file must be in chronological order. With
   * maxDays 10 and the last entry on day 40, entries before day 30 go. An entry without stamps
   * counts as the current instant and stops the trimming.
   */
  public static void deleteOldEntries(String fileName, int maxDays) {
    Vector entries = readEntries("", fileName);
    Calendar lastDate = Calendar.getInstance();
    Calendar limitDate = Calendar.getInstance();
    boolean fileHasChanged = false;

    if (entries.size() > 0) {
      lastDate.setTime(getEntryDate( (Hashtable) entries.get(entries.size() -
          1)));
      limitDate.setTime(lastDate.getTime());
      limitDate.add(Calendar.DATE, -maxDays);

      while ( (entries.size() > 0) &&
             (getEntryDate( (Hashtable) entries.get(0)).before(limitDate.getTime()))) {
        entries.removeElementAt(0);
        fileHasChanged = true;
      }
      if (fileHasChanged == true) {
        File file = new File(fileName);
        try {
          // The file is rebuilt by deleting it and appending each kept entry unciphered. Every
          // rewritten line gets the "date,time" prefix, whatever form it had before.
          file.delete();
        }
        catch (Exception e) {
        }
        String line = "";
        for (int i = 0; i < entries.size(); i++) {
          line = (String) ((Hashtable) entries.get(i)).get("tracerDate") +
              dateTimeSeparator;
          line = line +
              (String) ((Hashtable) entries.get(i)).get("tracerTime");

//          If the information here is not deleted before writing it again the data will be
//          written twice on the file
          ( (Hashtable) entries.get(i)).remove("date");
          ( (Hashtable) entries.get(i)).remove("time");
          ( (Hashtable) entries.get(i)).remove("tracerDate");
          ( (Hashtable) entries.get(i)).remove("tracerTime");
          line = line + entries.get(i).toString();
          writeString(line, fileName);
        }

      }
    }
  }

  private static int writeEntryAsync(Object entry, String fileName) {
    return writeEntryAsync(entry, fileName, true, false);
  }

  /**
   * Called from the Queuer thread with the data and file name queued by writeEntryAsync. The class
   * lock in writeString serializes this write with all other writes.
   */
  @Override
  public synchronized int processQueueElement(Object element, Object param) {
    return writeString(element.toString(), (String) param);
  }

  /**
   * Groups the files in tracePath, not its subfolders, by the text before the first '(', so
   * "CLT(d-M-yyyy).trc" belongs to CLT. Rotated copies appear as their own source, "BACKUP_CLT".
   * Dates are sorted ascending, and an unparsable stamp is stored as null.
   */
  public static Hashtable getTracedSourcesDescription() {
    Hashtable result = new Hashtable();
    String path = config.getProperty("Tracer.tracePath");
    String source = "";
    String[] fileNames = null;
    File directory = new File(path);
    Date fileDate = null;
    Vector tracedDates = null;
    int index = 0;
    Enumeration keys = null;

    if (directory.isDirectory()) {
      fileNames = directory.list();
      if ( (fileNames != null) && (fileNames.length > 0)) {
        for (int i = 0; i < fileNames.length; i++) {
          index = fileNames[i].indexOf("(");
          if (fileNames[i].endsWith(TRACE_FILE_EXTENSION) && (index > 0)) {
            fileDate = reverseFileDateStamp(fileNames[i]);
            source = fileNames[i].substring(0, index);
            if (result.containsKey(source)) {
              ( (Vector) result.get(source)).add(fileDate);
            }
            else {
              tracedDates = new Vector();
              tracedDates.add(fileDate);
              result.put(source, tracedDates);
            }
          }
        }
      }
    }
    keys = result.keys();
    while (keys.hasMoreElements()) {
      Collections.sort( (Vector) result.get(keys.nextElement()),
                       new timeVectorOrderer());
    }
    return result;
  }

  /**
   * Returns 0 when changed, -2 when the key is not found (file untouched), -3 when the file is
   * missing and -1 on any exception. Only the first matching line changes, and IsbanProperties
   * itself is not touched.
   */
  public static int changeProperty(String propertyFile, String entry,
                                   String value) {
    int result = 0;
    try {
      File file = new File(propertyFile);

      if (file.exists()) {
        RandomAccessFile stream = new RandomAccessFile(file, "rw");
        Vector fileContent = new Vector();
        String readedLine = "";
        boolean entryFound = false;

        //First, the file is readed
        do {
          readedLine = stream.readLine();
          if (readedLine != null) {
            fileContent.add(readedLine);
          }
        }
        while (readedLine != null);
        for (int i = 0; i < fileContent.size(); i++) {
          readedLine = (String) fileContent.get(i);
//          If the property is found then it is changed
          if ( (readedLine.indexOf('=') > 0) &&
              (readedLine.substring(0, readedLine.indexOf('=')).trim().equals(entry))) {
            // Keeps whatever precedes the key and drops the spaces around '=', so "  APL.X = 1"
            // becomes "  APL.X=" followed by the new value.
            readedLine = readedLine.substring(0, readedLine.indexOf(entry)) +
                entry + "=" +
                value;
            fileContent.removeElementAt(i);
            fileContent.add(i, readedLine);
            entryFound = true;
            break;
          }
        }
//          If the property has been found during the search in the file the file is stored
//          on disk
        if (entryFound) {
          stream.seek(0);
          for (int i = 0; i < fileContent.size(); i++) {
            // Every line is rewritten ending in "\n", and writeBytes keeps only the low byte of
            // each char. setLength then cuts off leftovers when the new content is shorter.
            readedLine = (String) fileContent.get(i) + "\n";
            stream.writeBytes(readedLine);
          }
          stream.setLength(stream.getFilePointer());
        }
        else {
          result = -2;
        }
        stream.close();
      }
      else {
        result = -3;
      }
    }
    catch (Exception e) {
      result = -1;
    }
    return result;
  }

  /**
   * Parses the text between the first '{' and the last '}' and splits fields on the separator,
   * each at its first '='. Values may contain '=' but keys may not. A field without '=' throws
   * StringIndexOutOfBoundsException. Null input or missing braces give an empty table.
   */
  public static synchronized Hashtable StringToHastable(String data) {
    Hashtable hash = new Hashtable();
    if (data != null) {
      int firstIndex = data.indexOf("{");
      int lastIndex = data.lastIndexOf("}");
      if ( (firstIndex != -1) && (lastIndex != -1)) {
        String[] campos = data.substring(firstIndex + 1, lastIndex).split(
            HashFieldsSeparator);
        String key = "";
        String value = "";
        int index = 0;

        for (int i = 0; i < campos.length; i++) {
          index = campos[i].indexOf("=");
          key = campos[i].substring(0, index);
          value = campos[i].substring(index + 1, campos[i].length());
          hash.put(key, value);
        }
      }
    }
    if (data != null && data.indexOf(HashFieldsSeparatorReplacer) >= 0) {
      hash = unreplaceSeparator(hash);
    }
    return hash;
  }

  public static int writeEntry(Object entry, String fileName,
                               boolean timeStamp,
                               boolean dateStamp) {
      return(writeEntry(entry,fileName,timeStamp,dateStamp,false));
  }

      /**
       * Line forms: "time{...}" with timeStamp only, "date,time{...}" whenever dateStamp is set,
       * and "{...}" with neither. The reader tells them apart by these prefixes.
       */
      public static int writeEntry(Object entry, String fileName,
                               boolean timeStamp,
                               boolean dateStamp,boolean cipher) {
    String data = "";
    Date time = Calendar.getInstance().getTime();
    data = toHashtableString(entry);

    if (timeStamp && !dateStamp) {
      data = tracerTimeFormat.format(time) + data;
    }
    else if (dateStamp) {
      data = tracerDateFormat.format(time) + dateTimeSeparator +
          tracerTimeFormat.format(time) + data;
    }
    return writeString(data, fileName,cipher);
  }

  /**
   * The queue thread starts on first use. Always returns 0, because the outcome of the queued
   * write never reaches the caller. The stamp records queueing time, not writing time.
   */
  public static int writeEntryAsync(Object entry, String fileName,
                                    boolean timeStamp,
                                    boolean dateStamp) {
    String data = "";
    Date time = Calendar.getInstance().getTime();
    if (queuerStarted == false) {
      theQueuer = new Queuer(theTracer);
      theQueuer.start();
      queuerStarted = true;
    }
    data = toHashtableString(entry);
    if (timeStamp && !dateStamp) {
      data = tracerTimeFormat.format(time) + data;
    }
    else if (dateStamp) {
      data = tracerDateFormat.format(time) + dateTimeSeparator +
          tracerTimeFormat.format(time) + data;
    }
    theQueuer.addQueueElement(data, fileName);
    return 0;
  }

  /**
   * Total attempts are 1 + Tracer.readRetries; 0 or less disables retries. With 3 retries and 100
   * ms delay, the file is read up to 4 times with up to 300 ms of sleep. All of it happens under
   * the class lock, which blocks every other synchronized Tracer call.
   */
  public static synchronized Vector readEntries(String model, String theFile) {
    int retries = 0;
    int readRetries = 1;
    int readRetriesDelay = 100;
    Vector result;

    try {
      readRetries = Integer.parseInt(IsbanProperties.getProperty("Tracer.readRetries"));
    }
    catch (Exception e) {
      readRetries = 1;
    }

    try {
      readRetriesDelay = Integer.parseInt(IsbanProperties.getProperty("Tracer.readRetriesDelay"));
    }
    catch (Exception e) {
      readRetriesDelay = 100;
    }

    result = readEntriesWithoutRetries(model, theFile);

    if (readRetries > 0) {
      while ( (Read_Status == ERROR_FILE_READ) && (retries < readRetries)) {
        writeError("Tracer-->Error reading file " + theFile + " trying to retry after " + readRetriesDelay + " .Max retries are " + readRetries);
        retries++;
        try {
          Thread.sleep(readRetriesDelay);
        }
        catch (Exception e) {}

        result = readEntriesWithoutRetries(model, theFile);
      }
    }

    return result;
  }

  /**
   * Reads the file passed as a parameter searching in every record the String model. Any record in the file copying
   * the format described by toHashtableString() is parsed and searched for String model. If a matching record is found
   * a Hashtable object will be created from the record and will be added to a Vector. The vector will be returned with
   * all the records found converted to Hashtable objects.
   * @param model String with the search model.
   * @param theFile String representing the fully qualified path to the file to be readed.
   * @return a Vector containning Hashtables created from the records found in the file, if only file exists and if any entrie
   * has been found. If any Exception has raised an empty Vector will be returned.
   */
  public static synchronized Vector readEntriesWithoutRetries(String model,
      String theFile) {
    Vector result = new Vector();
    String sep = "#";
    String entry = "";

    boolean exactField = false;

    if (theFile != null) {
      File file = new File(theFile);
      if (model == null) {
        model = "";
      }
      try {
        // The model is "first#second#...". The first field is matched against each raw line before
        // parsing; the rest go to filtrateReadEntriesResult. An empty first field makes charAt
        // throw, which falls back to matching every line.
        entry = model.split("[" + sep + "]")[0];
         exactField = entry.charAt(entry.length() - 1) == EndOfField;
        if (exactField) {
          entry = entry.substring(0, entry.length() - 1);
        }
      }
      catch (Exception e) {
        entry = "";
      }

      if (file.exists() == true) {
        Read_Status = OK;
        RandomAccessFile accessFile = null;
        try {
          accessFile = new RandomAccessFile(file, "r");
          String readedLine = "";
          String[] campos = null;
          String key = "";
          String value = "";
          int index = 0;
          Hashtable hash = null;
          accessFile.read(new byte[ (int) accessFile.length()]);
          accessFile.seek(0);

          while (readedLine != null) {
            readedLine = accessFile.readLine();
            if (readedLine == null) {
              break;
            }
            index = readedLine.indexOf(entry);
            if (!model.equals("")) {  // only lines containing the first search field
              if ((!exactField && index != -1) || (exactField && index != -1 && (readedLine.charAt(index + entry.length()) == ',' || readedLine.charAt(index + entry.length()) == '}'))) {
                hash = StringToHastable(readedLine);
              } else {
                continue;
              }
            } else { // empty model: every line is taken
              hash = StringToHastable(readedLine);
            }
            // Lines that hold no braced record, such as blank lines, give an empty table and are
            // skipped.
            if (hash.isEmpty()) {
              continue;
            }
            String time = "";
            String date = "";
            String tracerTime = "";
            String tracerDate = "";

            int primeraLLaveIndex = readedLine.indexOf("{");
            int tempIndex = readedLine.indexOf(dateTimeSeparator);
            // A line with no stamps gets time 0, the epoch, in the application patterns under all
            // four keys.
            if(primeraLLaveIndex==0){
              // line without date or time
              time = applicationTimeFormat.format(new Date(0L));
              date = applicationDateFormat.format(new Date(0L));
              tracerTime=time;
              tracerDate=date;
            // line with date and time
            } else if (tempIndex > 0 && tempIndex < primeraLLaveIndex) {
              // The comma must come before the first brace, so commas inside the record are not
              // taken as the date separator.
              tracerTime = readedLine.substring(tempIndex + 1, primeraLLaveIndex);
              tracerDate = readedLine.substring(0, tempIndex);
              time = applicationTimeFormat.format(tracerTimeFormat.parse(
                  tracerTime));
              date = applicationDateFormat.format(tracerDateFormat.parse(
                  tracerDate));
            } else { // line with time only, the date is taken from the file name
              // The date comes from the last "(d-M-yyyy)" in the file path. A path without one
              // makes format throw, which ends the read as an error.
              tracerTime = readedLine.substring(0, primeraLLaveIndex);
              tracerDate = tracerDateFormat.format(reverseFileDateStamp(theFile));
              time = applicationTimeFormat.format(tracerTimeFormat.parse(
                  tracerTime));
              date = applicationDateFormat.format(reverseFileDateStamp(theFile));
            }

            // These keys overwrite record fields of the same name.
            if (time != null && time.length() > 0)
              hash.put("time", time);
            if (date != null && date.length() > 0)
              hash.put("date", date);
            if (tracerTime != null && tracerTime.length() > 0)
              hash.put("tracerTime", tracerTime);
            if (tracerDate != null && tracerDate.length() > 0)
              hash.put("tracerDate", tracerDate);
            result.add(hash);

          }
        }
        catch (Exception e) {
          // A line that fails to parse ends the whole read. Entries gathered so far are returned,
          // and Read_Status makes readEntries re-read the entire file.
          Read_Status = ERROR_FILE_READ;
        }
        try {
          accessFile.close();
        }
        catch (Exception e) {
          Read_Status = ERROR_FILE_READ;
        }
      }
    }
    filtrateReadEntriesResult(result,model);
    return result;
  }

  public static Vector selectEntriesTimeInterval(Vector entries, Date timeStart,
                                                 Date timeEnd) {
    Calendar startCalendar;
    Calendar endCalendar;
    Vector result = new Vector();
    Date startDate = null;
    Date endDate = null;

    if ( (entries != null) && (entries.size() > 0)) {
      // Any exception, such as a null timeStart, returns the entries selected so far.
      try {
        // A null end means today at 23:59:59.
        if (timeEnd == null) {
          Calendar tmp = Calendar.getInstance();
          tmp.set(Calendar.HOUR_OF_DAY, 23);
          tmp.set(Calendar.MINUTE, 59);
          tmp.set(Calendar.SECOND, 59);
          timeEnd = tmp.getTime();

        }
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTime(timeStart);
        endCalendar.setTime(timeEnd);
        startCalendar.add(Calendar.MILLISECOND, 0);
        // Adding 999 ms makes the whole end second inclusive, so an end of 10:00:00.000 still
        // accepts 10:00:00.750.
        endCalendar.add(Calendar.MILLISECOND, 999);
        Date entryDate=null;
        for (int i = 0; i < entries.size(); i++) {
            entryDate=getEntryDate( (Hashtable) entries.get(i));
            // A start in 1970 means only the time of day is compared
            if (70 == timeStart.getYear()) {
                // getYear counts from 1900, so 70 means 1970 in the local time zone. Dates and
                // milliseconds are ignored, and the window does not wrap past midnight: 22:00 to
                // 02:00 matches nothing.
                int ini_h = timeStart.getHours();
                int ini_m = timeStart.getMinutes();
                int ini_s = timeStart.getSeconds();
                int end_h = timeEnd.getHours();
                int end_m = timeEnd.getMinutes();
                int end_s = timeEnd.getSeconds();
                int curr_h = entryDate.getHours();
                int curr_m = entryDate.getMinutes();
                int curr_s = entryDate.getSeconds();
                if (dateBetween(ini_h, ini_m, ini_s, end_h, end_m, end_s, curr_h,
                                curr_m, curr_s)) {
                    result.add(entries.get(i));
                }
            }
           else if ((entryDate.compareTo(startCalendar.getTime()) >= 0) &&
               (entryDate.compareTo(endCalendar.getTime()) <= 0)) {
              result.add(entries.get(i));

          }
        }
      }
      catch (Exception e) {
      }

    }
    return result;
  }

  /**
   * Inclusive at both ends, comparing hour, minute and second.
   */
  public static boolean dateBetween(int ini_h, int ini_m, int ini_s, int end_h, int
                                                    end_m, int end_s,
                                                    int curr_h, int curr_m, int curr_s) {
    if (horaMayorOIgual(curr_h, curr_m, curr_s, ini_h, ini_m, ini_s) &&
        horaMayorOIgual(end_h, end_m, end_s, curr_h, curr_m, curr_s)) {
      return true;
    }
    return false;
  }

  /**
   * Compares hours, then minutes, then seconds. 10:05:00 against 10:04:59 is true, and equal times
   * are true.
   */
  public static boolean horaMayorOIgual(int h1, int m1, int s1, int h2, int m2,
                                        int s2) {
    if (h1 > h2) {
      return true;
    }
    else if (h1 < h2) {
      return false;
    }
    else {
      if (m1 > m2) {
        return true;
      }
      else if (m1 < m2) {
        return false;
      }
      else {
        if (s1 >= s2) {
          return true;
        }
        else {
          return false;
        }
      }
    }

  }

  /**
   * Requires "date" and "time" to be present, but parses "tracerTime" and "tracerDate" with the
   * tracer patterns. The day comes from the date and the time of day from the time. Missing keys
   * or a parse failure return the current instant.
   */
  public static Date getEntryDate(Hashtable entry) {
    Date result = new Date();
    if ( (entry != null) && (entry.containsKey("date")) &&
        (entry.containsKey("time"))) {
      try {
        Calendar temp = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        time.setTime(tracerTimeFormat.parse( (String) entry.get("tracerTime")));
        date.setTime(tracerDateFormat.parse( (String) entry.get("tracerDate")));
        temp.setTime(time.getTime());
        temp.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                 date.get(Calendar.DATE));
        result = temp.getTime();
      }
      catch (Exception e) {}
    }
    return result;
  }

  /**
   * Strictly after: equal stamps give false.
   */
  public static boolean readEntryIsAfter(Hashtable a, Hashtable b) {
    boolean result = true;
    if (getEntryDate(a).after(getEntryDate(b)) == false) {
      result = false;
    }
    return result;
  }

  /**
   * The error file has a fixed name with no date, rotated by size only. The status is 400 plus the
   * write code.
   */
  public static synchronized int writeError(Object data) {
    int result = OK;
    handleMaxFileSize(config.getProperty("Tracer.errorFile"),
                      MAX_FILE_SIZE_DEFAULT_KB);
    result = writeEntry(data, config.getProperty("Tracer.errorFile"), true,
                        true);
    if (result != OK) {
      result += ERROR_ERROR_OFFSET;
    }
    Error_Status = result;
    return result;
  }

  /**
   * Writes on the trace file of the passed label and then on the error file.
   *
   * @param label is a String with a traces label. The whole string matching this parameter is compared
   * against Tracer.traceSources list which will determine if this trace is enabled or not.
   * @param data is an Object that will be written to the trace file. The the Object parameter in the
   * a Hashtable is specified each Hashtable value will be written as a separate field.
   * @return 0 if the write process was successful or an error code otherwise.
   */
  public static synchronized int writeError(String label, Object data) {
    // Traces first, then writes the error file. The returned code covers only the error file
    // write.
    int result = OK;
    writeTrace(label, data);
    handleMaxFileSize(config.getProperty("Tracer.errorFile"),
                      MAX_FILE_SIZE_DEFAULT_KB);
    result = writeEntry(data, config.getProperty("Tracer.errorFile"), true,
                        true);
    if (result != OK) {
      result = result + ERROR_ERROR_OFFSET;
    }
    Error_Status = result;
    return result;
  }

  /**
   * Writes on the a trace file.
   *
   * @param label is a String with a traces label. The whole string matching this parameter is compared
   * against Tracer.traceSources list which will determine if this trace will be written or not.
   * @param data is an Object that will be written to the trace file. The the Object parameter in the
   * a Hashtable is specified each Hashtable value will be written as a separate field.
   * @return 0 if the write process was successful or an error code otherwise.
   */
  public static synchronized int writeTrace(String label, Object data) {
    int result = 0;
    // Labels are comma separated. A label listed by name uses its own size limit; otherwise, if
    // All is listed, the label is traced with All's limit. Labels matching neither are skipped and
    // leave result at 0.
    String[] labels = label.split(",");
    String path = config.getProperty("Tracer.tracePath");
    if (enableTraces) {

      for (int i = 0; i < labels.length; i++) {

        if (traceSources.contains(labels[i])) {

          handleMaxFileSize(path + labels[i] + "(" + dateStamp() + ")" +
                            TRACE_FILE_EXTENSION,
                            ( (Integer) traceSourcesMaxSizeInKB.get(traceSources.indexOf(labels[i]))).
                            intValue());
          // With several labels, result keeps only the last label's outcome.
          result = writeEntry(data,
                              path + labels[i] + "(" + dateStamp() + ")" +
                              TRACE_FILE_EXTENSION,
                              true, false, true);
        }
        else if (traceSources.contains("All")) {
          handleMaxFileSize(path + labels[i] + "(" + dateStamp() + ")" +
                            TRACE_FILE_EXTENSION,
                            ( (Integer) traceSourcesMaxSizeInKB.get(traceSources.indexOf("All"))).
                            intValue());
          result = writeEntry(data,
                              path + labels[i] + "(" + dateStamp() + ")" +
                              TRACE_FILE_EXTENSION,
                              true, false, true);
        }
      }
    }

    if (result != OK) {
      result += TRACE_ERROR_OFFSET;
    }
    Trace_Status = result;
    return result;
  }

  /**
   * Independent of enableTraces and traceSources, and never ciphered. Lines go to supportPath +
   * "support(d-M-yyyy).trc".
   */
  public static synchronized int writeTraceSupport(Object data) {
    int result = 0;
    String fileName = "";

    if (supportConfig.getProperty("Tracer.supportEnableTraces").
        equalsIgnoreCase("Yes")) {
      fileName = supportConfig.getProperty("Tracer.supportPath") +
          "support";

      handleMaxFileSize(fileName, MAX_FILE_SIZE_DEFAULT_KB);
      result = writeEntry(data,
                          fileName + "(" + dateStamp() + ")" +
                          TRACE_FILE_EXTENSION,
                          true, false, false);
    }

    return result;
  }

  /**
   * data must be a Hashtable and is changed in place: devicewks is added and an empty currency is
   * replaced by APL.TEMPCURRENCY. The folder is diaryPath, then the recycler ID, then the currency
   * when APL.MULTICURRENCY is "true". readDiaryEntries with dates builds the same path, so both
   * must change together.
   */
  public static synchronized int writeDiary(Object data) {
    int result = OK;
    String reciclerID = CommonTools.getRecyclerIDFromConfig(data);
    String deviceWks = CommonTools.getRecyclerHostNameFromConfig();
    String diaryFileName = "";
    String diarySubFolder = "";
    String currency = ((Hashtable)data).containsKey("currency")
                      && !"".equals(((Hashtable)data).get("currency")) ?
                      (String) ((Hashtable)data).get("currency") :
                      IsbanProperties.getProperty("APL.TEMPCURRENCY");
    boolean multicurrency =
        "true".equals(IsbanProperties.getProperty("APL.MULTICURRENCY"));

    ( (Hashtable) data).put("devicewks", deviceWks);
    if("".equals(( (Hashtable) data).get("currency")) && IsbanProperties.getProperty(
            "APL.TEMPCURRENCY") != null){
        ( (Hashtable) data).put("currency", IsbanProperties.getProperty(
            "APL.TEMPCURRENCY"));
    }

    if (reciclerID != null && reciclerID.length() > 0) {
      diarySubFolder = diarySubFolder + reciclerID + "\\";
    }

    if (multicurrency){
      diarySubFolder += currency + "\\";
    }

    diaryFileName = config.getProperty("Tracer.diaryPath") + diarySubFolder +
        DIARY_FILE_HEADER +
        "(" + dateStamp() + ")" + DIARY_FILE_EXTENSION;
    //No writing in origin just adding it to the queue for asyncronic
    //writing
    result = writeEntryAsync(data, diaryFileName, true, false);
    if (result != OK) {
      result += DIARY_ERROR_OFFSET;
    }
    Diary_Status = result;
    return result;
  }

  public static synchronized int writeBalance(Object data) {
    int result = OK;
    boolean checkBalanceConfigured = !"false".equals(IsbanProperties.getProperty(
        "Tracer.checkBalanceConfigured"));
    String reciclerID = CommonTools.getRecyclerIDFromConfig(data);
    String deviceWks = CommonTools.getRecyclerHostNameFromConfig();
    String balanceFileName = "";
    String balanceSubFolder = "";
    String currency = ((Hashtable)data).containsKey("currency")
                      && !"".equals(((Hashtable)data).get("currency")) ?
                      (String) ((Hashtable)data).get("currency") :
                      IsbanProperties.getProperty("APL.TEMPCURRENCY");
    boolean multicurrency =
        "true".equals(IsbanProperties.getProperty("APL.MULTICURRENCY"));

    ( (Hashtable) data).put("devicewks", deviceWks);
    if("".equals(( (Hashtable) data).get("currency")) && IsbanProperties.getProperty(
             "APL.TEMPCURRENCY") != null){
       ( (Hashtable) data).put("currency", IsbanProperties.getProperty(
             "APL.TEMPCURRENCY"));
    }

    if (reciclerID != null && reciclerID.length() > 0) {
        balanceSubFolder = balanceSubFolder + reciclerID + "\\";
    }

    if (multicurrency){
          balanceSubFolder += currency + "\\";
    }

    balanceFileName = config.getProperty("Tracer.balancePath") +
                      balanceSubFolder + BALANCE_FILE_HEADER + "(" + dateStamp() + ")" +
                      BALANCE_FILE_EXTENSION;

    result = writeEntry(data, balanceFileName, true, false);
    if (result != OK) {
      result = result + BALANCE_ERROR_OFFSET;
    }
    else {
      // The record is already written when this check fails, yet the result is 300 + 5 = 305 and
      // an error record is added. Setting Tracer.checkBalanceConfigured to "false" skips the
      // check.
      if ((result == OK) && checkBalanceConfigured) {
        String fileIP = IsbanProperties.getProperty("CLT.FILE.IP");
        if (fileIP == null || fileIP.length() == 0 ||
            fileIP.equals("NOT APPLICABLE")) {
          result = BALANCE_ERROR_OFFSET + ERROR_FILE_NOT_CONFIGURED;
          writeError("Tracer-->The Data Base is not configured");
        }
      }
    }
    Balance_Status = result;
    return result;
  }

  /**
   * Replaces the last non-empty line: the scan remembers where that line starts, the file is cut
   * there, and writeBalance appends the new record. A missing file is simply appended to, and a
   * file of blank lines is emptied first. An IOException returns a plain 300 and nothing is
   * written. The path must match writeBalance's layout so the same file is cut and appended to.
   */
  public static synchronized int writeBalanceOverwritingLastLine(Object data) {
    int result = OK;
    RandomAccessFile balanceRndFile = null;
    long startLineReadedPosition = 0l;
    long lastLinePosition = 0l;
    String readedLine = null;
    String reciclerID = CommonTools.getRecyclerIDFromConfig(data);
    String balanceSubFolder = "";
    if (reciclerID != null && reciclerID.length() > 0) {
      balanceSubFolder = reciclerID + "\\";
    }
    if ("true".equals(IsbanProperties.getProperty("APL.MULTICURRENCY"))) {
      balanceSubFolder += (((Hashtable)data).containsKey("currency")
                          && !"".equals(((Hashtable)data).get("currency")) ?
                          (String) ((Hashtable)data).get("currency") :
                          IsbanProperties.getProperty("APL.TEMPCURRENCY")) + "\\";
    }
    String balanceFileName = config.getProperty("Tracer.balancePath") +
                             balanceSubFolder + BALANCE_FILE_HEADER +
                             "(" + dateStamp() + ")" + BALANCE_FILE_EXTENSION;
    File balanceFile = new File(balanceFileName);

    try {
      if ( (balanceFile != null) && (balanceFile.exists())) {
        balanceRndFile = new RandomAccessFile(balanceFile, "rw");
        do {
          startLineReadedPosition = balanceRndFile.getFilePointer();
          readedLine = balanceRndFile.readLine();

          if ( (readedLine != null) && (readedLine.length() > 0)) {
            lastLinePosition = startLineReadedPosition;
          }
        }
        while (readedLine != null);
        balanceRndFile.seek(lastLinePosition);
        balanceRndFile.setLength(balanceRndFile.getFilePointer());
      }
    }
    catch (IOException e) {
      result = BALANCE_ERROR_OFFSET;
    }
    finally {
      if (balanceRndFile != null) {
        try {
          balanceRndFile.close();
        }
        catch (Exception e) {
          //Nothing to do here
        }
      }
    }

    if (result == OK) {
      result = writeBalance(data);
    }

    return result;
  }

  /**
   * Reads today's file directly under diaryPath, without recycler or currency subfolders.
   */
  public static synchronized Vector readDiaryEntries(String model) {
    return readEntries(model,
                       config.getProperty("Tracer.diaryPath") +
                       DIARY_FILE_HEADER +
                       "(" + dateStamp() + ")" + DIARY_FILE_EXTENSION);
  }


  /**
   * The default start counts back from today by a configured number of days; a non-numeric value
   * throws NumberFormatException. Each day's file is read separately and appended in date order.
   */
  public static synchronized Vector readDiaryEntries(String model,
      String dateStart, String dateEnd, Hashtable data) {
    Vector result = new Vector();
    Vector dates = null;
    Calendar actualTime = Calendar.getInstance();
    String reciclerID = CommonTools.getRecyclerIDFromConfig(data);
    String diaryPath = "";

    if (reciclerID != null && reciclerID.length() > 0) {
      diaryPath = config.getProperty("Tracer.diaryPath") + reciclerID + "\\";
    }
    else {
      diaryPath = config.getProperty("Tracer.diaryPath");
    }
    if ("true".equals(IsbanProperties.getProperty("APL.MULTICURRENCY"))) {
      diaryPath += (data != null && data.containsKey("currency")
                    && !"".equals(data.get("currency")) ?
                    (String) data.get("currency") :
                    IsbanProperties.getProperty("APL.TEMPCURRENCY")) + "\\";
    }

    if ( (dateEnd == null) || (dateEnd.equals(""))) {
      dateEnd = dateStamp(actualTime);
    }
    if ( (dateStart == null) || (dateStart.equals(""))) {
      actualTime.add(Calendar.DATE,
                     -Integer.parseInt(config.getProperty(
          "Tracer.balanceMaxDays")));
      dateStart = dateStamp(actualTime);
    }

    dates = stringToDateStampRange(dateStart, dateEnd);

    if (dates != null) {
      for (int i = 0; i < dates.size(); i++) {
        result.addAll(readEntries(model,
                                  diaryPath +
                                  DIARY_FILE_HEADER +
                                  "(" +
                                  (String) dates.get(i) + ")" +
                                  DIARY_FILE_EXTENSION));
      }
      return result;
    }
    else {
      return result;
    }
  }


  public static synchronized Vector readBalanceEntries(String model) {
    return readEntries(model,
                       config.getProperty("Tracer.balancePath") +
                       BALANCE_FILE_HEADER +
                       "(" + dateStamp() + ")" + BALANCE_FILE_EXTENSION);
  }

  /**
   * data must not be null, since currency is read from it before any check.
   */
  public static synchronized Vector readBalanceEntries(String model,
    String dateStart, String dateEnd, Hashtable data) {

      Vector result = new Vector();
      Vector dates = null;
      Calendar actualTime = Calendar.getInstance();
      String reciclerID = CommonTools.getRecyclerIDFromConfig(data);
      String balancePath = "";
      String balanceSubFolder = "";
      String currency = data.containsKey("currency")
                        && !"".equals(data.get("currency")) ?
                        (String) data.get("currency") :
                        IsbanProperties.getProperty("APL.TEMPCURRENCY");
     boolean multicurrency =
                              "true".equals(IsbanProperties.getProperty("APL.MULTICURRENCY"));

      if (reciclerID != null && reciclerID.length() > 0) {
        balanceSubFolder = balanceSubFolder + reciclerID + "\\";
      }

      if (multicurrency){
          balanceSubFolder += currency + "\\";
      }

      if (balanceSubFolder != null && balanceSubFolder.length() > 0){
          balancePath = config.getProperty("Tracer.balancePath") + balanceSubFolder;
      }else{
          balancePath = config.getProperty("Tracer.balancePath");
      }

      if ( (dateEnd == null) || (dateEnd.equals(""))) {
          dateEnd = dateStamp(actualTime);
      }

      if ( (dateStart == null) || (dateStart.equals(""))) {
          actualTime.add(Calendar.DATE,
                         -Integer.parseInt(config.getProperty(
                                                              "Tracer.balanceMaxDays")));
                                                              dateStart = dateStamp(actualTime);
      }

      dates = stringToDateStampRange(dateStart, dateEnd);

      if (dates != null) {
        for (int i = 0; i < dates.size(); i++) {
          result.addAll(readEntries(model,
                                    balancePath +
                                    BALANCE_FILE_HEADER +
                                    "(" +
                                    (String) dates.get(i) + ")" +
                                    BALANCE_FILE_EXTENSION));
      }
      return result;
    }
    else {
      return result;
    }
  }


  /**
   * Trace files are written with ciphering requested. While TracerCipher is set, their lines are
   * ciphertext and give no readable records.
   */
  public static synchronized Vector readTraceEntries(String source,
      String model) {
    return readEntries(model,
                       config.getProperty("Tracer.tracePath") +
                       source + "(" + dateStamp() + ")" + TRACE_FILE_EXTENSION);
  }

  public static synchronized Vector readTraceEntries(String source,
      String model, String dateStart, String dateEnd, Hashtable data) {
    Vector result = new Vector();
    Vector dates = null;
    Calendar actualTime = Calendar.getInstance();
    if ( (dateEnd == null) || (dateEnd.equals(""))) {
      dateEnd = dateStamp(actualTime);
    }
    if ( (dateStart == null) || (dateStart.equals(""))) {
      actualTime.add(Calendar.DATE,
                     -Integer.parseInt(config.getProperty(
          "Tracer.traceMaxDays")));
      dateStart = dateStamp(actualTime);
    }
    dates = stringToDateStampRange(dateStart, dateEnd);

    if (dates != null) {
      for (int i = 0; i < dates.size(); i++) {
        result.addAll(readEntries(model,
                                  config.getProperty("Tracer.tracePath") +
                                  source +
                                  "(" + (String) dates.get(i) + ")" +
                                  TRACE_FILE_EXTENSION));
      }
      return result;
    }
    else {
      return result;
    }
  }

  /**
   * Alarm files sit in the root of balancePath, with no recycler or currency subfolder.
   */
  public static synchronized int writeAlarm(Object data) {
    String alarmFileName = config.getProperty("Tracer.balancePath") +
                           ALARM_FILE_HEADER + "(" + dateStamp() + ")" +
                           ALARM_FILE_EXTENSION;
    return writeEntry(data, alarmFileName, true, false);
  }

  public static synchronized Vector readAlarmEntries(String model) {
    return readEntries(model,
                       config.getProperty("Tracer.balancePath") +
                       ALARM_FILE_HEADER + "(" + dateStamp() + ")" +
                       ALARM_FILE_EXTENSION);
  }

  public static synchronized int writeDiary(Hashtable inData, Hashtable outData,
                                            Hashtable error) {
    error.put("CODE", "0");

    return writeDiary(inData);
  }

  /**
   * CODE stays "0" on success; otherwise it is "TRC" plus the status, such as "TRC303".
   */
  public static synchronized int writeBalance(Hashtable inData,
                                              Hashtable outData,
                                              Hashtable error) {
    int result = OK;
    error.put("CODE", "0");
    result = writeBalance(inData);
    if (result != 0) {
      error.put("CODE", Tracer_Error_Header + result);
    }
    return result;
  }

  /**
   * Non-Hashtable data writes an empty string, which writeString turns into a blank line. The file
   * date comes from DateUtils.getTracerDate, and the folder adds the recycler subfolder only.
   */
  public static synchronized int writeFramework(Object data) {
    int result = OK;
    String stringData = "";
    String reciclerID = CommonTools.getRecyclerIDFromConfig(data);

    if(data instanceof Hashtable) {
      Framework framework = new Framework((Hashtable) data, "workstation");
      stringData = framework.toString();
    }

    result = writeString(stringData, getLastFrameworkFileName(reciclerID));

    if (result != OK){
      result = FRAMEWORK_ERROR_OFFSET + result;
    }

    framework_Status = result;
    return (result);
  }

  public static synchronized Vector readFrameworkEntries(String dateStart,
      String dateEnd, Hashtable data) {

    Vector result = new Vector();
    Vector dates = DateUtils.getDateRange(dateStart,
                                          dateEnd,
                                          config.getProperty("Tracer.frameworkMaxDays"));
    String reciclerID = CommonTools.getRecyclerIDFromConfig(data);

    String frameworkFileName;

    if (dates != null) {
      for (int i = 0; i < dates.size(); i++) {
        frameworkFileName = getFrameworkFileName((String) dates.get(i), reciclerID);
        File file = new File(frameworkFileName);
        if (file.exists() == true) {
          List lineArray = new ArrayList();

          try {
            // Each line becomes one Framework. An IOException on one day's file sets
            // framework_Status to ERROR_FILE_READ without offset, and the next day is still read.
            lineArray = FileTools.readLines(new File(frameworkFileName));

            for (Iterator iterator = lineArray.iterator(); iterator.hasNext(); ) {
              String line = (String) iterator.next();

              Framework framework = new Framework(line);
              result.add(framework);
            }
          }
          catch (IOException e) {
            framework_Status = ERROR_FILE_READ;
          }

        }
      }

      return result;
    }
    else {
      return result;
    }
  }


  public static synchronized int writeFramework(Hashtable inData,
      Hashtable outData, Hashtable error) {
    int result = OK;
    error.put("CODE", "0");
    result = writeFramework(inData);
    for (Enumeration e = inData.elements(); e.hasMoreElements(); ) {
      e.nextElement();
    }
    if (result != 0) {
      error.put("CODE", Tracer_Error_Header + result);
    }
    return result;
  }

  public static String getLastFrameworkFileName(String reciclerID) {
    return (getFrameworkFileName(DateUtils.getTracerDate(),reciclerID));
  }

  /**
   * Reads the path from IsbanProperties directly. It matches config because getTracerProperties
   * writes the default back when the key is missing.
   */
  public static String getFrameworkFileName(String date, String reciclerID) {
    String frameworkPath = com.torrarix.ia.tools.IsbanProperties.getProperty("Tracer.frameworkPath");
    String frameworkFileName = "";

    if(reciclerID != null && reciclerID.length() > 0){
      frameworkPath = frameworkPath +  reciclerID + "\\";
    }

    frameworkFileName = frameworkPath + FRAMEWORK_FILE_HEADER +
                               "(" + date +")" + FRAMEWORK_FILE_EXTENSION;

    return (frameworkFileName);
  }

  /**
   * Checks parameters in order and reports only the first problem: "TRC1" when missing, "TRC2"
   * when invalid, with the parameter name in VAR1. Only "diary" and "balance" sources are read.
   * Always returns 0, so callers must check error.
   */
  public static synchronized int readEntries(Hashtable inData,
                                             Hashtable outData,
                                             Hashtable error) {
    error.put("CODE", "0");
    error.put("VARS", "0");

    //Check Parameters
    if (inData == null || inData.containsKey("source") == false) {
      error.put("CODE", Tracer_Error_Header + ERROR_MISSING_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "source");
    }
    else if ( ( (String) inData.get("source")).equals("diary") == false &&
             ( (String) inData.get("source")).equals("balance") == false) {
      error.put("CODE", Tracer_Error_Header + ERROR_WRONG_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "source");
    }
    else if (inData.containsKey("search") == false) {
      error.put("CODE", Tracer_Error_Header + ERROR_MISSING_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "search");
    }
    else if (inData.containsKey("fromDate") == false) {
      error.put("CODE", Tracer_Error_Header + ERROR_MISSING_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "fromDate");
    }
    else if (stringToDateStamp( (String) inData.get("fromDate")).equals("")) {
      error.put("CODE", Tracer_Error_Header + ERROR_WRONG_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "fromDate");
    }
    else if (inData.containsKey("toDate") == false) {
      error.put("CODE", Tracer_Error_Header + ERROR_MISSING_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "toDate");
    }
    else if (stringToDateStamp( (String) inData.get("toDate")).equals("")) {
      error.put("CODE", Tracer_Error_Header + ERROR_WRONG_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "toDate");
    }

    //Check Parameters
    if ( ( (String) error.get("CODE")).equals("0")) {
      String source = (String) inData.get("source");
      String model = (String) inData.get("search");
      String fromDate = (String) inData.get("fromDate");
      String toDate = (String) inData.get("toDate");
      if (source != null && source.equals("diary")) {
        outData.put("result", readDiaryEntries(model, fromDate, toDate, inData));
      }
      else if (source != null && source.equals("balance")) {
        outData.put("result", readBalanceEntries(model, fromDate, toDate, inData));
      }

    }

    // Read_Status reflects the last existing file read in the range, so a failing earlier day can
    // be masked by a good later one.
    if (Read_Status == ERROR_FILE_READ) {
      error.put("CODE", Tracer_Error_Header + ERROR_FILE_READ);
    }

    return 0;
  }

  /**
   * Target letters combine, so "DB" writes both diary and balance. target is removed from the
   * caller's inData so it is not stored. Each writer gets its own shallow clone, because
   * writeDiary and writeBalance add keys to their table. The code returned comes from balance, or
   * from framework when F is set; the diary result is not reported.
   */
  public static synchronized int writeEntries(Hashtable inData,
                                              Hashtable outData,
                                              Hashtable error) {
    int result = OK;
    error.put("CODE", "0");
    error.put("VARS", "0");
    if (inData == null) {
      error.put("CODE", Tracer_Error_Header + ERROR_MISSING_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "inData");
    }
    else {
        String target = (String) inData.get("target");
        if (target == null) {
            target = "D"; //Always the default option
        }
        else {
            //Dont sent in parameters
            inData.remove("target");
            if ( ! (StringUtils.contains(target,"D")
                    || StringUtils.contains(target,"B")
                    || StringUtils.contains(target,"F") ) ) {
                target = "D"; //Always the default option
            }
        }

        Hashtable tempData = (Hashtable) inData.clone();
        if (StringUtils.contains(target,"D")){
            tempData.remove("framework");
            writeDiary(tempData);
        }

        tempData = (Hashtable) inData.clone();
        if (StringUtils.contains(target,"B")){
            tempData.remove("framework");
            result = writeBalance(tempData);
        }

        tempData = (Hashtable) inData.clone();
        if (StringUtils.contains(target,"F")){
            // Removes denom_value0 through denom_value(size - 1), then number, extra and code,
            // before the framework record is built.
            for(int i = 0; i < inData.size(); i++) {
              if(tempData.containsKey("denom_value" + i)) {
                tempData.remove("denom_value" + i);
              }
            }
            tempData.remove("number");
            tempData.remove("extra");
            tempData.remove("code");
            result = writeFramework(tempData);
        }
    }
    if (result != 0) {
      error.put("CODE", Tracer_Error_Header + result);
    }
    return result;
  }


  /**
   * Re-runs the path check for one source. result is "0" when healthy, else "TRC" plus the status,
   * such as "TRC103" for an unwritable diary path. For "error" it reports the last writeError
   * status as it stands, "TRC0" when OK. Always returns 0.
   */
  public static int checkTracer(Hashtable inData, Hashtable outData,
                                Hashtable error) {
    int result = OK;
    error.put("CODE", "0");
    error.put("VARS", "0");
    outData.put("result", "0");
    //Check Parameters
    if (inData == null || !inData.containsKey("source")) {
      error.put("CODE", Tracer_Error_Header + ERROR_MISSING_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "source");
    }
    else if ( ! ( ( (String) inData.get("source")).equals("diary")) &&
             ! ( ( (String) inData.get("source")).equals("balance")) &&
             ! ( ( (String) inData.get("source")).equals("framework")) &&
             ! ( ( (String) inData.get("source")).equals("trace")) &&
             ! ( ( (String) inData.get("source")).equals("error"))) {
      error.put("CODE", Tracer_Error_Header + ERROR_WRONG_IN_PARAMETER);
      error.put("VARS", "1");
      error.put("VAR1", "source");
    }
    //Check Parameters
    if ( ( (String) error.get("CODE")).equals("0")) {
      String source = (String) inData.get("source");

      if (source.equals("diary")) {
        Diary_Status = DIARY_ERROR_OFFSET + checkPath("Tracer.diaryPath");
        if (Diary_Status != DIARY_ERROR_OFFSET + OK) {
          outData.put("result", Tracer_Error_Header + Diary_Status);
        }
      }
      else if (source.equals("balance")) {
        Balance_Status = BALANCE_ERROR_OFFSET + checkPath("Tracer.balancePath");
        if (Balance_Status != BALANCE_ERROR_OFFSET + OK) {
          outData.put("result", Tracer_Error_Header + Balance_Status);
        }
      }
      else if (source.equals("framework")) {
        framework_Status = FRAMEWORK_ERROR_OFFSET + checkPath("Tracer.frameworkPath");
        if (framework_Status != FRAMEWORK_ERROR_OFFSET + OK) {
          outData.put("result", Tracer_Error_Header + framework_Status);
        }
      }
      else if (source.equals("trace")) {
        Trace_Status = TRACE_ERROR_OFFSET + checkPath("Tracer.tracePath");
        if (Trace_Status != TRACE_ERROR_OFFSET + OK) {
          outData.put("result", Tracer_Error_Header + Trace_Status);
        }
      }
      else if (source.equals("error")) {
        outData.put("result", Tracer_Error_Header + Error_Status);
      }
    }
    return 0;
  }

  /**
   * CODE keeps the last failing check, in the order diary, balance, framework, trace.
   */
  public static int checkAllTracer(Hashtable inData, Hashtable outData,
                                   Hashtable error) {
    int result = OK;
    error.put("CODE", "0");
    error.put("VARS", "0");
    Diary_Status = DIARY_ERROR_OFFSET + checkPath("Tracer.diaryPath");
    if (Diary_Status != DIARY_ERROR_OFFSET + OK) {
      error.put("CODE", Tracer_Error_Header + Diary_Status);
    }
    Balance_Status = BALANCE_ERROR_OFFSET + checkPath("Tracer.balancePath");
    if (Balance_Status != BALANCE_ERROR_OFFSET + OK) {
      error.put("CODE", Tracer_Error_Header + Balance_Status);
    }
    framework_Status = FRAMEWORK_ERROR_OFFSET + checkPath("Tracer.frameworkPath");
    if (framework_Status != FRAMEWORK_ERROR_OFFSET + OK) {
      error.put("CODE", Tracer_Error_Header + framework_Status);
    }
    Trace_Status = TRACE_ERROR_OFFSET + checkPath("Tracer.tracePath");
    if (Trace_Status != TRACE_ERROR_OFFSET + OK) {
      error.put("CODE", Tracer_Error_Header + Trace_Status);
    }
    return 0;
  }


  /**
   * Rotates once the file passes half the limit, counting 1000 bytes per KB, so 5000 KB rotates
   * past 2,500,000 bytes. The file becomes BACKUP_ plus its name in the same folder, replacing any
   * earlier backup, so at most one backup exists. A limit of 0 or less turns rotation off.
   */
  private static void handleMaxFileSize(String fileName,
                                        int maxFileSizeInKbytes) {
    File file;
    File bckFile;
    String bckFileName;

    try {
      if (maxFileSizeInKbytes > 0 &&
          maxFileSizeInKbytes != MAX_FILE_SIZE_NOT_DEFINED) {
        file = new File(fileName);
        if (file.exists()) {
          if (file.length() > (maxFileSizeInKbytes * 1000) / 2) {
            bckFileName = file.getParent() + "\\" + "BACKUP_" +
                file.getName();
            bckFile = new File(bckFileName);
            if (bckFile.exists()) {
              bckFile.delete();
              file.renameTo(new File(bckFileName));
            }
            else {
              file.renameTo(new File(bckFileName));
            }
          }
        }
      }
    }
    catch (Exception e) {
      //Si se produce un error, no se hace nada y se continua la ejecución
      //con normalidad, de todas formas el fichero de traza no se borrará
    }
  }

  /**
   * Only writes when traces are enabled and CLT or All is a configured source.
   */
  public static void main(String[] args) {
    writeTrace("CLT", "Esto es una prueba");
  }

  /**
   * El propósito de esta clase es la de implementar la interface
   * Comparator con el fin de ordenar un Vector de fechas.
   *
   */
  static class timeVectorOrderer
      implements Comparator {

    /*
     * result < 0: o1 first
     * result = 0: both dates are equal or cannot be compared
     * result > 0: o2 first
     */
    public int compare(Object o1, Object o2) {
      int result = 0;
      try {
        // Sorts dates ascending. Null or non-Date items compare as equal.
        result = ((Date) o1).compareTo((Date) o2);
      }
      catch (Exception e) {
        //Null or non Date items keep their order
      }
      return result;
    }
  }
}
