package com.torrarix.ia.tools.fileAnalyzer.info;

import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;

import java.io.File;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * An abstract class which manages the general information of the properties file necessary to create a FileAnalyzer.
 * This is the information common for all the different types of file: secuential, indexed and database.
 * <br>This information is contained in a properties file placed in the directory defined in
 * FILEANALYZERPATH property. The name of this properties file must be the same name of the type requested
 * by the java object that use this tool.
 * <br>Example:
 * An example of a fileAnalyzer properties file could be:
 * <pre>
 * 	APL.FILEANALYZERPATH=C:\\ArqJXFS\\
 * </pre>
 * This tool will search for the file named as the parameter type in the given path.
 * <pre>
 * 	# FILEANALYZERPATH (properties) = C:\\ArqJXFS\\
 * 	# type = mocConf
 * 	properties file ==> C:\\ArqJXFS\\mocConf.properties
 * </pre>
 * <br>
 * If the FILEANALYZERPATH property is not defined, the path C:\\ArqJXFS\\ is used.
 */
public abstract class CommonInfo {
	/** Array which contains the fields of the file. */
	private String fieldData[] = new String[0];
	/** Type of access to this file (secuential/indexed/database). */
	private String fileAccess = "";
	/** Information of the field used to find the registry.*/
	private String fileIndex = "";

	private Properties properties;
	private int indexPosition = 1;

	private static final String FIELDDATA = "FIELDDATA";
	private static final String FILEACCESS = "FILEACCESS";
	private static final String FILEINDEX = "FILEINDEX";

	/**
	 *  Path de acceso al fichero properties.
	 */
	private static String propertiesFilePath = IsbanProperties.getProperty("APL.FILEANALYZERPATH");
	/**
	 * Static and rewritten by every constructor call, so concurrent instances of different types
	 * share whichever name was set last.
	 */
	private static String propertiesFileName = "";

	/**
	 * Separador por defecto de los campos del fichero
	 */
	public static final String DEFAULT_FIELD_SEPARATOR = ",";

	/**
	 * Getter method of the variable fieldData.
	 * @return  A string array with the fields of the file.
	 */
	public String[] getFieldData() {
		return fieldData;
	}

	/**
	 * Setter method of the variable fieldData.
	 * @param fieldData	Array containing the fields of the file.
	 */
	public void setFieldData(String[] fieldData) {
		this.fieldData = fieldData;
	}

	/**
	 * Returns the FileAccesstype (secuential/ indexed/database).
	 * @return  The FileAccesstype (secuential/ indexed/database).
	 */
	public String getFileAccess() {
		return fileAccess;
	}

	/**
	 * Sets the fileAccess type of the file (secuential/ indexed/database).
	 * @param fileAccess	Type of access to the file
	 */
	public void setFileAccess(String fileAccess) {
		this.fileAccess = fileAccess;
	}

	/**
	 * Getter method of the variable fileIndex.
	 * @return  The info of the field to find the Registry of the file.
	 */
	public String getFileIndex() {
		return fileIndex;
	}

	/**
	 * Setter method of the variable fileIndex.
	 * @param fileIndex	Info of the field to be used to find the registry.
	 */
	public void setFileIndex(String fileIndex) {
		this.fileIndex = fileIndex;
	}

	/**
	 * Getter method of the variable properties.
	 * @return  The properties with the info of the FileAnalyzer.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Setter method of the variable properties.
	 * @param properties	Properties of the FileAnalyzer.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Returns the position in the array of fieldData of the index of the registry.
	 * @return the position in the array of the info of the field of the index.
	 * <p><i>NOTA: The position 0 in the array is the position 1 in the properties file</i></p>
	 */
	public int getIndexPosition() {
		return indexPosition;
	}

	/**
	 * Sets the variable indexPosition.
	 * @param indexPosition new number of index Position.
	 */
	public void setIndexPosition(int indexPosition) {
		this.indexPosition = indexPosition;
	}

	public CommonInfo() {
	}

	/**
	 * Constructor of the class.
	 * @param type 	Name of the properties file which we need to read the information of the class.
	 * @exception FileAnalyzerException when the properties file does not exists or some parameter are wrong.
	 */
	public CommonInfo(String type) throws FileAnalyzerException {
		// The default path is stored back into the static field, so later instances skip this
		// branch.
		if (propertiesFilePath == null) {
			propertiesFilePath = "C:\\ArqJXFS\\";
		}
		// The path is concatenated as-is, so the configured path must end with a separator;
		// "C:\\ArqJXFS\\" plus type "mocConf" gives "C:\\ArqJXFS\\mocConf.properties".
		String fileName = propertiesFilePath + type + ".properties";
		propertiesFileName = fileName;
		File file = new File(fileName);
		if (!file.exists()) {
			throw new FileAnalyzerException(
				FileAnalyzerException.ERROR_PROPERTIES_FILE_NOT_FOUND,
				type,
				"El fichero " + fileName + "no existe");
		}
		this.setProperties(IsbanProperties.getAllProperties(fileName));

		String tempData = properties.getProperty(FIELDDATA);
		if (StringUtils.isNotEmpty(tempData)) {
			// Only the whole value is trimmed, so "a, b" yields "a" and " b"; lookups trim each
			// entry before comparing.
			setFieldData(tempData.trim().split(","));
		} else {
			throw new FileAnalyzerException(
				FileAnalyzerException.ERROR_NO_FIELDDATA_FOUND,
				type,
				"No se encuentra el parámetro FIELDDATA");
		}
		tempData = properties.getProperty(FILEACCESS);
		if (StringUtils.isNotEmpty(tempData)) {
			tempData = tempData.trim();
			if (tempData.equalsIgnoreCase("secuential")
				|| tempData.equalsIgnoreCase("indexed")
				|| tempData.equalsIgnoreCase("database")) {
				// Stored lower-cased so later checks can compare with equals against "secuential",
				// "indexed" or "database".
				setFileAccess(tempData.toLowerCase());
				// Indexed and database access need FILEINDEX to name one of the FIELDDATA entries;
				// sequential access keeps the default indexPosition of 1.
				if (!this.getFileAccess().equals("secuential")) {
					tempData = properties.getProperty(FILEINDEX);
					if (StringUtils.isNotEmpty(tempData)) {
						setFileIndex(tempData.trim());
						// getFieldPosition returns a zero-based position, so the second FIELDDATA
						// entry gives 1.
						this.setIndexPosition(this.getFieldPosition(this.getFileIndex()));
						if (getIndexPosition() == -1) {
							throw new FileAnalyzerException(
								FileAnalyzerException.ERROR_NO_INDEX_FOUND,
								type,
								"No se encuentra el parámetro FILEINDEX");
						}
					} else {
						throw new FileAnalyzerException(
							FileAnalyzerException.ERROR_NO_INDEX_FOUND,
							type,
							"No se encuentra el parámetro FILEINDEX");
					}
				}
			} else {
				throw new FileAnalyzerException(
					FileAnalyzerException.ERROR_NO_ACCESSTYPE_FOUND,
					type,
					"No se encuentra el parámetro FILEACCESS");
			}
		} else {
			throw new FileAnalyzerException(
				FileAnalyzerException.ERROR_NO_ACCESSTYPE_FOUND,
				type,
				"No se encuentra el parámetro FILEACCESS");
		}

	}

	/**
	 * Gets a new character different from those contained in the string data
	 * @param separators	String containing the characters to check if are present in data
	 * @param data  string where we look for the character separator
	 * @return	A character 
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
	* Split string to array. If the first character of data is not a letter or digit, it is used
	* as the delimiter; otherwise the first character of delimiters is used.
	* @param data String to split.
	* @param delimiters String whose first character is used as delimiter.
	* @return String [] with data split, or an empty array if data or delimiters is null. 
	*/

	public static String[] split(String data, String delimiters) {
		String[] temp = new String[0];

		if (data != null) {
			if (delimiters != null) {
				// An empty string or one starting with a letter or digit splits on the first
				// delimiter character used as a regex, so a metacharacter such as "|" would not
				// split literally; otherwise the leading character is quoted, so "|a|b" gives
				// ["a", "b"].
				if (data.length() == 0
					|| Character.isLetterOrDigit(data.charAt(0))) {
					delimiters = delimiters.substring(0, 1);
					temp = data.split(delimiters);
				} else {
					delimiters = String.valueOf(data.charAt(0));
					temp = data.substring(1).split(Pattern.quote(delimiters));
				}
			}
		}

		return temp;
	}

	/**
	* Look for the position of the given field in the array of fieldData
	* @param field Field to look for into the array
	* 
	* @return the position in the array of the given field.
	* <p><i>NOTA: The position 0 in the array is the position 1 in the properties file</i></p>
	*/
	private int getFieldPosition(String field) {
		int i = 0;

		if (StringUtils.isEmpty(field) || this.getFieldData().length == 0) {
			return -1;
		}

		while (i < getFieldData().length) {
			if (getFileIndex().trim().equals(getFieldData()[i].trim())) {
				return i;
			} else {
				i++;
			}
		}

		return -1;

	}

}
