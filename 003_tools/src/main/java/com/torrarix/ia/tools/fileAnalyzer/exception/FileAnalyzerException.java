package com.torrarix.ia.tools.fileAnalyzer.exception;

import com.torrarix.ia.tools.Tracer;

import java.util.Hashtable;

/**
 * This class manages the FileAnalyzerException Exceptions.
 * Codigos de error posibles (FAN + codigo):
 *<pre>
 * 600	OK
 * 601	ERROR_MISSING_IN_PARAMETER
 * 602	ERROR_WRONG_IN_PARAMETER
 * 603	ERROR_DATE
 * 604	ERROR_OUTPUT_FILE_NOT_FOUND
 * 605	ERROR_PROPERTIES_FILE_NOT_FOUND
 * 610	ERROR_WRITING_TO_DISK
 * 620	ERROR_READING_FROM_FILE
 * 621	ERROR_READING_CONTENT_FROM_FILE
 * 630	ERROR_INVALID_INDEX_SIZE
 * 631	ERROR_DUPLICATE_INDEX
 * 632	ERROR_NO_INDEX_FOUND
 * 633	ERROR_NO_ACTION_FOUND
 * 634	ERROR_NO_PROPERTY_FOUND
 * 635	ERROR_NO_ACCESSTYPE_FOUND
 * 636	ERROR_NO_FIELDDATA_FOUND
 * 640	ERROR_SQL_STATEMENT
 * 641	ERROR_DRIVER_NOT_FOUND
 * 642	ERROR_URL_NOT_FOUND
 * 643	ERROR_TABLE_NOT_FOUND
 * 644	ERROR_INCORRECT_FIELD_LENGTH
 *</pre><br>
 */
public class FileAnalyzerException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty table filled by the constructor; setError replaces it wholesale, so the
	 * "CODE", "VARS" and "VAR" entries are lost unless the new table carries them.
	 */
	private Hashtable error = new Hashtable();
	private int errorId;
	private String type;
	private int result;

	private static final int FILEANALYZER_ERROR_OFFSET = 600;
	private static final String FILEANALYZER_ERROR_HEADER = "FAN";

	/**
	 * Ids are offsets from FILEANALYZER_ERROR_OFFSET, grouped by tens: parameters 1-5, writing 10,
	 * reading 20-21, index and configuration 30-36, database 40-44.
	 */
	public static final int OK = 0;
	public static final int ERROR_MISSING_IN_PARAMETER = 1;
	public static final int ERROR_WRONG_IN_PARAMETER = 2;
	public static final int ERROR_DATE = 3;
	public static final int ERROR_OUTPUT_FILE_NOT_FOUND = 4;
	public static final int ERROR_PROPERTIES_FILE_NOT_FOUND = 5;

	public static final int ERROR_WRITING_TO_DISK = 10;

	public static final int ERROR_READING_FROM_FILE = 20;
	public static final int ERROR_READING_CONTENT_FROM_FILE = 21;

	public static final int ERROR_INVALID_INDEX_SIZE = 30;
	public static final int ERROR_DUPLICATE_INDEX = 31;
	public static final int ERROR_NO_INDEX_FOUND = 32;
	public static final int ERROR_NO_ACTION_FOUND = 33;
	public static final int ERROR_NO_PROPERTY_FOUND = 34;
	public static final int ERROR_NO_ACCESSTYPE_FOUND = 35;
	public static final int ERROR_NO_FIELDDATA_FOUND = 36;

	public static final int ERROR_SQL_STATEMENT = 40;
	public static final int ERROR_DRIVER_NOT_FOUND = 41;
	public static final int ERROR_URL_NOT_FOUND = 42;
	public static final int ERROR_TABLE_NOT_FOUND = 43;
	public static final int ERROR_INCORRECT_FIELD_LENGTH = 44;

	/**
	 * Getter method of the variable error.
	 * @return	A hashtable with the data of last error occurred.
	 */
	public Hashtable getError() {
		return error;
	}

	/**
	 * Modify the value of error.
	 * @param error		A hashtable used to set the value of the field "error"
	 */
	public void setError(Hashtable error) {
		this.error = error;
	}

	/**
	 * Getter method of the variable errorId.
	 * @return 	The error Id of the exception.
	 */
	public int getErrorId() {
		return errorId;
	}

	/**
	 * Setter method of the variable errorId.
	 * @param errorId	new error Id of the exception.
	 */
	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}

	/**
	 * Getter method of the variable type.
	 * @return  the type of the exception.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setter method of the variable type.
	 * @param type	new value of type of exception.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Getter method of the variable result.
	 * @return	the result code of the exception.
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Changes only the numeric result; the "CODE" entry in the error table keeps the value
	 * computed at construction.
	 */
	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Builds the error table and writes a trace line on every construction, so creating the
	 * exception without throwing it still leaves a trace.
	 */
	public FileAnalyzerException(int errorId, String type, String tracerMessage) {

		this.errorId = errorId;
		this.type = type;
		// The public code is the offset plus the id, so ERROR_NO_INDEX_FOUND (32) becomes 632 and
		// the "CODE" entry becomes "FAN632"; ids must stay below 400 to keep the code at three
		// digits.
		this.result = FILEANALYZER_ERROR_OFFSET + errorId;

		error.put("CODE", FILEANALYZER_ERROR_HEADER + this.result);
		// "VARS" is always "0" here even though "VAR" is filled with the type; readers of the
		// table should not rely on the count.
		error.put("VARS", "0");
		error.put("VAR", type);

		Tracer.writeTrace("gnrc", "--->FileAnalyzerException()"
				+ "<errorId:" + String.valueOf(errorId)
				+ ">"
				+ "<type:" + type
				+ ">"
				+ "<error:" + tracerMessage
				+ ">");

	}

}
