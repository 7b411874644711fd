package com.torrarix.ia.tools.fileAnalyzer.info;

import com.torrarix.ia.tools.DateUtils;
import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;

import java.io.File;

import java.util.Hashtable;

/**
 * A class which manages the properties file information, concerning to file type information.
 * It inherits from the class CommonInfo, which contains the information referred to indexed and
 * secuential access.
 */
public class FileInfo extends CommonInfo {
	/**
	 * Field separator used in the information of the file
	 */
	private String fieldSeparator = ",";
	/** General path of the file. */
	private String filePath = "C:\\ArqJXFS\\Data\\";
	/** Name of the file. */
	private String fileName = "default";
	/** Extension of the file. */
	private String fileExtension = "txt";
	/**
	 * Full File Name.
	 * @uml.property  name="fullFileName"
	 */
	private String fullFileName = "C:\\ArqJXFS\\Data\\defaulttxt";
	/**
	 * Parameter which indicates if the system must include the date in the first field of the file.
	 */
	private boolean includeDate = false;
	/**
	 * Parameter which indicates if the system must include the date in the filename.
	 */
	private boolean includeDateInFileName = false;
	/**
	 * Parameter which indicates if the system must include the time in the first field of the file.
	 */
	private boolean includeTime = false;
	/** Flag to force directories creation. */
	private boolean forceToCreateDirectories = false;
	/** Maximum days of the actual file. */
	private int maxDays = 30;
	/**
	 * If reads are synchronized.
	 * @uml.property  name="readSync"
	 */
	private boolean readSync = true;
	/**
	 * If writes are synchronized.
	 * @uml.property  name="writeSync"
	 */
	private boolean writeSync = true;

	private static final String FIELDSEPARATOR = "FIELDSEPARATOR";

	private static final String FILEPATH = "FILEPATH";
	private static final String FILENAME = "FILENAME";
	private static final String FILEEXTENSION = "FILEEXTENSION";
	private static final String INCLUDEDATE = "INCLUDEDATE";
	private static final String INCLUDEDATEINFILENAME =
		"INCLUDEDATEINFILENAME";
	private static final String INCLUDETIME = "INCLUDETIME";
	private static final String FORCETOCREATEDIRECTORIES =
		"FORCETOCREATEDIRECTORIES";
	private static final String MAXDAYS = "MAXDAYS";
	private static final String READSYNC = "READSYNC";
	private static final String WRITESYNC = "WRITESYNC";

	private static final String DEFAULT_FILE_PATH = "C:\\ArqJXFS\\Data\\";
	private static final String DEFAULT_FILE_NAME = "default";
	private static final String DEFAULT_FILE_EXTENSION = "txt";
	private static final int DEFAULT_MAX_DAYS = 30;

	/**
	* Getter method of the variable fieldSeparator.
	* @return  The fieldSeparator information.
	*/
	public String getFieldSeparator() {
		return fieldSeparator;
	}

	/**
	 * Setter method of the variable fieldSeparator.
	 * @param fieldSeparator  The fieldSeparator information.
	 */
	public void setFieldSeparator(String fieldSeparator) {
		this.fieldSeparator = fieldSeparator;
	}

	/**
	 * Getter method of the variable filePath.
	 * @return  The path of the file.
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Setter method of the variable filePath.
	 * @param filePath  The path of the file.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Getter method of the variable fileName.
	 * @return  The fileName of the file.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Setter method of the variable fileName.
	 * @param fileName  The fileName passed as parameter.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Getter method of the variable fileExtension.
	 * @return  The Extension of the file.
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * Setter method of the variable fileExtension.
	 * @param fileExtension  The fileExtension passed as parameter.
	 */
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * Returns the value of the full path of the actual file.
	 * @return  The value of the full path of the actual file.
	 */
	public String getFullFileName() {
		return fullFileName;
	}

	/**
	 * Full File Setter.
	 * @param fullFileName
	 * @uml.property  name="fullFileName"
	 */
	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	/**
	 * Returns true if the date must be included in the log file.
	 * @return  A boolean to indicate if the date must be included in the logfile.
	 */
	public boolean isIncludeDate() {
		return includeDate;
	}

	/**
	 * Setter method of the variable includeDate.
	 * @param includeDate  flag to indicate if the date must be included.
	 */
	public void setIncludeDate(boolean includeDate) {
		this.includeDate = includeDate;
	}

	/**
	 * Returns true if the date must be included in log file name.
	 * @return  A boolean to indicate if the date must be included in the log file name.
	 */
	public boolean isIncludeDateInFileName() {
		return includeDateInFileName;
	}

	/**
	 * Setter method of the variable includeDateInFileName.
	 * @param includeDateInFileName	flag to indicate if the date must be included.
	 */
	public void setIncludeDateInFileName(boolean includeDateInFileName) {
		this.includeDateInFileName = includeDateInFileName;
	}

	/**
	 * Returns true if the time must be included in the log file.
	 * @return  A boolean to indicate if the time must be included in the logfile.
	 */
	public boolean isIncludeTime() {
		return includeTime;
	}

	/**
	 * Setter method of the variable includeTime.
	 * @param includeTime  flag to indicate if the time must be included.
	 */
	public void setIncludeTime(boolean includeTime) {
		this.includeTime = includeTime;
	}

	/**
	 * Returns true if the directories must be created.
	 * @return 	forceToCreateDirectories a boolean to know if the directories must be created.
	 */
	public boolean isForceToCreateDirectories() {
		return forceToCreateDirectories;
	}

	/**
	 * Sets the variable forceToCreateDirectories.
	 * @param forceToCreateDirectories boolean to know if the directories must be created.
	 */
	public void setForceToCreateDirectories(
		boolean forceToCreateDirectories) {
		this.forceToCreateDirectories = forceToCreateDirectories;
	}

	/**
	 * Returns the number of max days of the actual file.
	 * @return  The number of max days of the actual file.
	 */
	public int getMaxDays() {
		return maxDays;
	}

	/**
	 * Setter method of the variable maxDays.
	 * @param maxDays	The number of max days of the actual file.
	 */
	public void setMaxDays(int maxDays) {
		this.maxDays = maxDays;
	}

	/**
	 * @return Returns the readSync.
	 * @see FileInfo#readSync
	 * @uml.property  name="readSync"
	 */
	public boolean isReadSync() {
		return readSync;
	}

	/**
	 * Readsync setter
	 * @param readSync The readSync to set.
	 * @see FileInfo#readSync
	 * @uml.property  name="readSync"
	 */
	public void setReadSync(boolean readSync) {
		this.readSync = readSync;
	}

	/**
	 * Writesync getter
	 * @return Returns the writeSync.
	 * @see FileInfo#writeSync
	 * @uml.property  name="writeSync"
	 */
	public boolean isWriteSync() {
		return writeSync;
	}

	/**
	 * writesync setter.
	 * @param writeSync The writeSync to set.
	 * @see FileInfo#writeSync
	 * @uml.property  name="writeSync"
	 */
	public void setWriteSync(boolean writeSync) {
		this.writeSync = writeSync;
	}

	/**
	 * Empty constructor
	 */
	public FileInfo() {
		super();
	}

	/**
	 * Constructor of the class.
	 * @throws FileAnalyzerException when the properties file does not exists.
	 */
	public FileInfo(String type) throws FileAnalyzerException {
		super(type);
		// getProperty with a default returns a non-null value, so trim is safe here; a key present
		// with an empty value still yields "" instead of the default.
		this.setFieldSeparator(this.getProperties().getProperty(FIELDSEPARATOR, DEFAULT_FIELD_SEPARATOR).trim());

		this.setFilePath(this.getProperties().getProperty(FILEPATH, DEFAULT_FILE_PATH).trim());
		// A trailing separator is added so the file name can be concatenated directly; "/data"
		// becomes "/data/" ("C:\\data" becomes "C:\\data\\" on Windows).
		if (!this.getFilePath().endsWith(File.separator)) {
			this.setFilePath(this.getFilePath().concat(File.separator));
		}
		this.setFileName(
			this.getProperties().getProperty(FILENAME, DEFAULT_FILE_NAME).trim());
		this.setFileExtension(
			this.getProperties().getProperty(
				FILEEXTENSION,
				DEFAULT_FILE_EXTENSION).trim());
		// The dot is added once, so "txt" and ".txt" both give ".txt"; this replaces the field
		// default "txt" used before construction.
		if (!this.getFileExtension().startsWith(".")) {
			this.setFileExtension("." + this.getFileExtension());
		}
		// With defaults this gives "C:\\ArqJXFS\\Data\\default.txt".
		this.setFullFileName(
			this.getFilePath()
				+ this.getFileName()
				+ this.getFileExtension());

		// INCLUDE DATE (NO. Si =< yes | true =>)
		String tempIncludeDate = this.getProperties().getProperty(INCLUDEDATE);
		// Only "yes" or "true", in any case, enable the flag; a missing key or any other value
		// gives false, and the value is not trimmed, so "yes " counts as false.
		if (tempIncludeDate != null
			&& (tempIncludeDate.equalsIgnoreCase("yes")
				|| tempIncludeDate.equalsIgnoreCase("true"))) {
			this.setIncludeDate(true);
		} else {
			this.setIncludeDate(false);
		}
		// INCLUDE DATE IN Filename (NO. Si =< yes | true =>)
		String tempIncludeDateInFileName =
			this.getProperties().getProperty(INCLUDEDATEINFILENAME);
		if (tempIncludeDateInFileName != null
			&& (tempIncludeDateInFileName.equalsIgnoreCase("yes")
				|| tempIncludeDateInFileName.equalsIgnoreCase("true"))) {
			this.setIncludeDateInFileName(true);
		} else {
			this.setIncludeDateInFileName(false);
		}
		// INCLUDE TIME (NO. Si =< yes | true =>)
		String tempIncludeTime = this.getProperties().getProperty(INCLUDETIME);
		if (tempIncludeTime != null
			&& (tempIncludeTime.equalsIgnoreCase("yes")
				|| tempIncludeTime.equalsIgnoreCase("true"))) {
			this.setIncludeTime(true);
		} else {
			this.setIncludeTime(false);
		}
		// FORCE TO CREATE DIRECTORIES (NO. Si =< yes | true =>)
		String tempForceToCreateDirectories =
			this.getProperties().getProperty(FORCETOCREATEDIRECTORIES);
		if (tempForceToCreateDirectories != null
			&& (tempForceToCreateDirectories.equalsIgnoreCase("yes")
				|| tempForceToCreateDirectories.equalsIgnoreCase("true"))) {
			this.setForceToCreateDirectories(true);
		} else {
			this.setForceToCreateDirectories(false);
		}

		// MAX DAYS
		String tempMaxDays = this.getProperties().getProperty(MAXDAYS, String.valueOf(DEFAULT_MAX_DAYS)).trim();
		if (StringUtils.isNumeric(tempMaxDays)) {
			this.setMaxDays(Integer.parseInt(tempMaxDays));
		}
		// Synchronized File Reads (yes >= no | false => )
		String readSync = this.getProperties().getProperty(READSYNC);
		// Read and write sync are the reverse of the include flags: they stay true unless the
		// value is exactly "no" or "false", ignoring case.
		if (readSync != null
			&& (readSync.equalsIgnoreCase("no")
				|| readSync.equalsIgnoreCase("false"))) {
			this.setReadSync(false);
		} else {
			this.setReadSync(true);
		}

		// Synchronized File Writes (yes >= no | false => )
		String writeSync = this.getProperties().getProperty(WRITESYNC);
		if (writeSync != null
			&& (writeSync.equalsIgnoreCase("no")
				|| writeSync.equalsIgnoreCase("false"))) {
			this.setWriteSync(false);
		} else {
			this.setWriteSync(true);
		}
	}

	/**
	 * Gets a new character different from those included in data
	 * @param separators	Caracteres candidatos a separador
	 * @param data	Cadena en que se buscan los separadores
	 * @return	caracter para separar
	 */
	public static synchronized char getNewFieldSeparator(String separators, String data) {

		int i = 0;
		char[] newFieldSeparator = separators.toCharArray();
		char separator = ' ';

		while (i < newFieldSeparator.length) {
			if (data.indexOf(newFieldSeparator[i]) == -1) {
				separator = newFieldSeparator[i];
				break;
			}
			i++;
		}

		return separator;
	}

	/**
	 * Returns the value of the full path of the actual file with a given date.
	 * @return  The value of the full path of the actual file with a given date.
	 */
	public String getFullFileName(String date) {
		String res;
		res = this.getFilePath()
				+ this.getFileName()
				+ "("
				+ date
				+ ")"
				+ this.getFileExtension();
		return res;
	}

	/**
	 * Check the two first fields are correct time and date; 
	 * @param field1 	
	 * @param field2
	 * @return A Hashtable with the fields correct
	 */
	public static synchronized Hashtable checkDateTime(String field1, String field2) {

		Hashtable result = new Hashtable();

		// Comprobamos hora
		if (DateUtils.isValidTracerTime(field1)) {
			result.put("time", field1);
		} else if (DateUtils.isValidTracerTime(field2)) {
			result.put("time", field2);
		}

		// Comprobamos fecha
		if (DateUtils.isValidTracerDate(field1)) {
			result.put("date", field1);
		} else if (DateUtils.isValidTracerDate(field2)) {
			result.put("date", field2);
		}

		return result;

	}

}
