package com.torrarix.ia.tools.fileAnalyzer.info;

import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;

/**
 * A class which  manages the properties file information, concerning to database type files.
 */
public class DatabaseInfo extends CommonInfo {
	/**
	 * Driver used to access to the database
	 */
	private String driver;
	/**
	 * URL of the database
	 */
	private String url;
	/**
	 * Name of the table in the database
	 */
	private String table;
	/**
	 * User used to get access to the database
	 */
	private String login;
	/**
	 * Password of the user used to get access to the database
	 */
	private String password;
	/**
	 * Array which contains the type of each field in the table
	 */
	private String fieldTypes[];

	private static final String DRIVER = "DRIVER";
	private static final String URL = "URL";
	private static final String TABLE = "TABLE";
	private static final String LOGIN = "LOGIN";
	private static final String PASSWORD = "PASSWORD";
	private static final String FIELDTYPE = "FIELDTYPE";

	private static final String DEFAULT_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

	/**
	 * Getter method of the variable driver.
	 * @return  The driver of the DatabaseAnalyzer.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Setter method of the variable driver.
	 * @param driver  The driver of the DatabaseAnalyzer.
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Getter method of the variable url.
	 * @return  The URL of the database connection.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Setter method of the variable url.
	 * @param url  The URL of the database connection.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Getter method of the variable table.
	 * @return  The table used in the DatabaseAnalyzer.
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Setter method of the variable table.
	 * @param table  The table used in the DatabaseAnalyzer.
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * Getter method of the variable login.
	 * @return  The login used to get access to the database.
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Setter method of the variable login.
	 * @param login  The login used to get access to the database.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Getter method of the variable password.
	 * @return  The password of the login to get access to the database.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Setter method of the variable password.
	 * @param password  The password of the login to get access to the database.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Getter method of the variable fieldTypes.
	 * @return  A string array with the types of database fields associated to
	 * 			each field of the file content in a database type file.
	 */
	public String[] getFieldTypes() {
		return fieldTypes;
	}

	/**
	 * Setter method of the variable fieldTypes.
	 * @param fieldTypes	Array containing the types of fields in the database.
	 */
	public void setFieldTypes(String[] fieldTypes) {
		this.fieldTypes = fieldTypes;
	}

	/**
	 * Empty constructor
	 */
	public DatabaseInfo() {
		super();
	}

	/**
	 * Constructor method of the class
	 * @param type Actual type of database to access
	 * @throws FileAnalyzerException when no properties file is found, or some mandatory fields are missing.
	 */
	public DatabaseInfo(String type) throws FileAnalyzerException {
		super(type);
		// DRIVER is optional and falls back to DEFAULT_DRIVER; URL, TABLE and FIELDTYPE are
		// mandatory and throw when missing or empty.
		this.setDriver(this.getProperties().getProperty(DRIVER));
		if (StringUtils.isNotEmpty(this.getDriver())) {
			this.setDriver(this.getDriver().trim());
		} else {
			this.setDriver(DEFAULT_DRIVER);
		}
		this.setUrl(this.getProperties().getProperty(URL));
		if (StringUtils.isNotEmpty(this.getUrl())) {
			this.setUrl(this.getUrl().trim());
		} else {
			throw new FileAnalyzerException(
				FileAnalyzerException.ERROR_URL_NOT_FOUND,
				"database",
				"No se encuentra la URL de la base de datos: "
					+ this.getUrl());
		}
		this.setTable(this.getProperties().getProperty(TABLE));
		if (StringUtils.isNotEmpty(this.getTable())) {
			this.setTable(this.getTable().trim());
		} else {
			throw new FileAnalyzerException(
				FileAnalyzerException.ERROR_TABLE_NOT_FOUND,
				"database",
				"No se encuentra la tabla de la base de datos: "
					+ this.getTable());
		}
		this.setLogin(this.getProperties().getProperty(LOGIN));
		// LOGIN and PASSWORD stay null when absent, unlike the other fields, which get a default
		// or throw.
		if (StringUtils.isNotEmpty(this.getLogin())) {
			this.setLogin(this.getLogin().trim());
		}
		this.setPassword(this.getProperties().getProperty(PASSWORD));
		if (StringUtils.isNotEmpty(this.getPassword())) {
			this.setPassword(this.getPassword().trim());
		}

		String tempFieldTypes = this.getProperties().getProperty(FIELDTYPE);
		if (StringUtils.isEmpty(tempFieldTypes)) {
			throw new FileAnalyzerException(
				FileAnalyzerException.ERROR_MISSING_IN_PARAMETER,
				"database",
				"No se encuentra el parámetro FIELDTYPE");
		} else {
			// Entries are not trimmed, and the count must equal FIELDDATA's so each field has one
			// type by position; "a,b,c" against three fields passes, two fields throw
			// ERROR_INCORRECT_FIELD_LENGTH.
			this.setFieldTypes(tempFieldTypes.split(","));
			if (this.fieldTypes.length != super.getFieldData().length) {
				throw new FileAnalyzerException(
					FileAnalyzerException.ERROR_INCORRECT_FIELD_LENGTH,
					"database",
					"El número de campos de FIELDTYPES tiene que ser el mismo que FIELDDATA");
			}
		}

	}
}
