package com.torrarix.ia.tools.fileAnalyzer;

import com.torrarix.ia.tools.DateUtils;
import com.torrarix.ia.tools.FileTools;
import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;
import com.torrarix.ia.tools.fileAnalyzer.info.DatabaseInfo;
import com.torrarix.ia.tools.fileAnalyzer.info.FileInfo;
import com.torrarix.ia.tools.fileAnalyzer.tools.FileAnalyzerHashtableController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * The Class FileAccess.
 */
public class FileAccess extends FileAnalyzerHashtableController {

	/**
	 * Constantes
	 */
	protected final static int MAX_FILE_SIZE_DEFAULT_KB   = 2000;
	/**
	 * Zero means no size limit has been set yet; getFile switches it to the default after its
	 * first call.
	 */
	protected final static int MAX_FILE_SIZE_NOT_DEFINED  = 0;
	protected static int maxFileSizeInKbytes  = MAX_FILE_SIZE_NOT_DEFINED;

	/**
	 * These are static and shared by every call, and FileAnalyzer replaces them per request, so
	 * requests interleaved across threads see each other's settings.
	 */
	protected static FileInfo fileInfo = new FileInfo();    // Informacion del fichero
	protected static DatabaseInfo databaseInfo = new DatabaseInfo();    // Informacion de la base de datos
	protected static FileAnalyzerHashtableController inDataInfo = new
	FileAnalyzerHashtableController();                      // Contiene la informacion de entrada en las peticiones

	/**
	 * Write stream data.
	 *
	 * @param data
	 *            the data
	 * @param append
	 *            the append
	 * @throws FileAnalyzerException
	 *             the file analyzer exception
	 */
	protected static void writeStreamData(String data, boolean append)
	throws FileAnalyzerException {
		try {
			// The sync branch serialises writers on the class lock; the other branch does not.
			if (fileInfo.isWriteSync()){
				writeStreamDataSync(data, append);
			}else{
				// Si no existe el directorio no se escribe el log
				// Venos si no se ha superado el tamano maximo del fichero
				File file = getFile();
				// Obtener el fichero para escribir
				FileOutputStream fileStream = new FileOutputStream(file, append);

				// As in the sync path, empty data stays empty.
				if (!data.equals("") && (!data.endsWith("\n"))) {
					data = data + "\n";
				}
				fileStream.write(data.getBytes());
				fileStream.close();
			}
		} catch (FileNotFoundException e) {
			// Code 4 means the file could not be opened; code 10 is a write failure.
			throw new FileAnalyzerException(4, fileInfo.getFileName(), e.getMessage());
		} catch (IOException e) {
			throw new FileAnalyzerException(10, fileInfo.getFileName(), e.getMessage());
		}
	}


	/**
	 * Write stream data sync (multithread).
	 *
	 * @param data the data
	 * @param append the append
	 * @throws IOException
	 */
	synchronized protected static void writeStreamDataSync(String data, boolean append)
	throws IOException {
		// Si no existe el directorio no se escribe el log
		// Venos si no se ha superado el tamano maximo del fichero
		File file = getFile();
		// Obtener el fichero para escribir
		FileOutputStream fileStream = new FileOutputStream(file, append);

		// Empty data stays empty, so writing "" with append false truncates the file to zero
		// bytes.
		if (!data.equals("") && (!data.endsWith("\n"))) {
			data = data + "\n";
		}

		fileStream.write(data.getBytes());
		fileStream.close();
	}

	/**
	 * Obtiene un objeto file comprobando si sobrepasa el tamano y borrando la informacion en caso de sobrepasar el bufer.
	 * @return
	 */
	synchronized private static File getFile() {

		File file = new File(fileInfo.getFullFileName());
		FileOutputStream tmpFile = null;

		if (maxFileSizeInKbytes != MAX_FILE_SIZE_NOT_DEFINED
				&& file.length() > maxFileSizeInKbytes * 1000 ){
			try{
				file.delete();
			}catch (Exception e) {
				System.out.println("Unable to delete the file");
			}
		}

		//si no existe crear el directorio
		try{
			// Opening in append mode creates the file without truncating it; a failure here
			// usually means the directory is missing.
			tmpFile = new FileOutputStream(file,true);
		}catch (FileNotFoundException e) {
			if (fileInfo.isForceToCreateDirectories() && fileInfo.getFullFileName().lastIndexOf(File.separator) > 0){
				// Crear el directorio

				String filePath =
					fileInfo.getFullFileName().substring(0,
							fileInfo.getFullFileName().lastIndexOf(File.separator) + 1);

				// The path is cut after the last separator, e.g. "/logs/a.txt" gives "/logs/".
				File fileDir = new File(filePath);
				if (!fileDir.exists()){
					// Crear el directorio
					fileDir.mkdirs();
				}
			}
		}

		if (tmpFile != null){
			try {
				tmpFile.close();
			} catch (IOException e) {
				System.out.println("Unable to close the file");
			}
		}

		// From the first call on, the size check always applies with the 2000 KB default.
		maxFileSizeInKbytes = MAX_FILE_SIZE_DEFAULT_KB;

		return file;
	}


	/**
	 * Escribir datos en un fichero indexado.
	 * @param buffer Los datos a escribir
	 * @throws FileAnalyzerException
	 */
	protected static void writeDataToFile(String buffer) throws FileAnalyzerException {
		// Rewrites the file keeping lines sorted by the index field in string order; lines that
		// are already unsorted are kept as they are.
		boolean dataInserted = false;
		// StringBuffer con el contenido del fichero anterior. Variable para escribir todos los datos en el fichero.
		StringBuffer newFileData = new StringBuffer();
		// Recorrer todo el fichero en busca de los datos
		int index = fileInfo.getIndexPosition();	// El indice a buscar en la coleccion
		
		List lines = readLines(fileInfo.getFullFileName());
		// A file whose first line is empty counts as empty, and the buffer is then appended
		// instead of merged.
		if (lines.size() > 0 && !lines.get(0).equals("")) { // Si el fichero contiene algun dato
			// Recorrer todo el fichero
			for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
				String info = (String) iterator.next();
				String[] splitInfo = FileInfo.split(info, fileInfo.getFieldSeparator());
				// Throws ArrayIndexOutOfBounds if a line or the buffer has fewer fields than the
				// index position.
				String[] splitData = FileInfo.split(buffer, fileInfo.getFieldSeparator());
				// Comparar el indice
				if (splitInfo[index].equals(splitData[index])) {
					throw new FileAnalyzerException(31, "fa_index", "Indice duplicado: " + index);
				} else {
					if (!dataInserted) { // Insertar los datos antes del indice.
						// String comparison, so "10" sorts before "9".
						if (splitInfo[index].compareTo(splitData[index]) < 0) {
							newFileData.append(info + "\n");
						} else {
							if (splitInfo[index].compareTo(splitData[index]) > 0) {
								newFileData.append(buffer + "\n");
								newFileData.append(info + "\n");
								dataInserted = true;
							} else {
								// Unreachable, because the equality case is already rejected
								// above.
								throw new FileAnalyzerException(31, "fa_index", "Indice duplicado: " + index);
							}
						}
					} else {
						// Si no se cumple ninguna condicion anterior repetir los datos
						newFileData.append(info + "\n");
					}
				}
				
			}
			// El indice esta despues de los datos del fichero
			if (!dataInserted) {
				// The new key is greater than every existing key, so it goes last.
				newFileData.append(buffer + "\n");
			}
			// Escribir todos los datos en el fichero sobreescribiendo sobre el anterior fichero
			writeStreamData(newFileData.toString(), false);
		} else { // El fichero esta vacio
			writeStreamData(buffer, true);
		}
	}

	/**
	 * Borrar una clave del fichero
	 * @throws FileAnalyzerException
	 */
	protected static void deleteKeyFromFile() throws FileAnalyzerException {
		boolean indexFound = false;
		// StringBuffer con el contenido del fichero anterior. Variable para escribir todos los datos en el fichero.
		StringBuffer newFileData = new StringBuffer();
		// Recorrer todo el fichero en busca de los datos
		int index = fileInfo.getIndexPosition();	// El indice a buscar en la coleccion
		
		List lines = readLines(fileInfo.getFullFileName());
		
		// Unlike the write path, a file whose only line is empty still gets scanned here.
		if (lines.size() != 0) { // Si el fichero existe
			// Recorrer todo el fichero
			for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
				String info = (String) iterator.next();
				String[] splitInfo = FileInfo.split(info, fileInfo.getFieldSeparator());
				// Every line with a matching key is removed, not just the first.
				if (!splitInfo[index].equals(inDataInfo.getIndex())) {
					// Repetir los datos en el fichero
					newFileData.append(info + "\n");
				} else {
					indexFound = true;
				}
			}
			if (indexFound) {
				// Escribir todos los datos en el fichero sobreescribiendo sobre el anterior fichero
				writeStreamData(newFileData.toString(), false);
			} else {		// El indice no se ha encontrado
				throw new FileAnalyzerException(32, "fa_index", "Indice no encontrado");
			}
		} else { // El fichero no existe
			throw new FileAnalyzerException(4, fileInfo.getFileName(), "Fichero no encontrado: "
					+ fileInfo.getFullFileName());
		}
	}

	/**
	 * Borrar todas las claves del fichero.
	 *
	 * @throws FileAnalyzerException
	 */
	protected static void deleteAllKeysFromFile() throws FileAnalyzerException {
		// Empty data with append false truncates the file.
		writeStreamData("", false);
	}

	/**
	 * Modificar una clave del fichero
	 * @throws FileAnalyzerException
	 */
	protected static void modifyKeyFromFile() throws FileAnalyzerException {
		// No se ha hecho ninguna modificacion en el fichero
		boolean indexFound = false;
		// StringBuffer con el contenido del fichero anterior. Variable para escribir todos los datos en el fichero.
		StringBuffer newFileData = new StringBuffer();
		// Recorrer todo el fichero en busca de los datos
		int index = fileInfo.getIndexPosition();	// El indice a buscar en la coleccion
		
		List lines = readLines(fileInfo.getFullFileName());
		
		if (lines.size() > 0 && !lines.get(0).equals("")) { // Si el fichero contiene algun dato
			for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
				String info = (String) iterator.next();
				String[] splitInfo = FileInfo.split(info, fileInfo.getFieldSeparator());
				if (splitInfo[index].equals(inDataInfo.getIndex())) {
					// Los datos hay que reemplazarlos con todos los datos de la clave
					// Realizar el cambio en el hashtable de datos y en el StringBuffer de datos del fichero
					inDataInfo.getData().put(fileInfo.getFileIndex(), splitInfo[index]);
					// The line is regenerated from the current input data, so fields missing from
					// the input are lost.
					newFileData.append(FileMapper.indexedToString() + "\n");
					indexFound = true;
				} else {
					// Repetir los datos en el fichero
					newFileData.append(info + "\n");
				}
			}
		} else {	// Si el fichero no contiene ningun dato
			throw new FileAnalyzerException(4, fileInfo.getFileName(), "Fichero no encontrado: "
					+ fileInfo.getFullFileName());
		}
		// If no line matches, the file is left as it was and error 32 is thrown.
		if (indexFound) {
			// Escribir todos los datos en el fichero sobreescribiendo sobre el anterior fichero
			writeStreamData(newFileData.toString(), false);
		} else {
			throw new FileAnalyzerException(32, "fa_index", "Indice no encontrado");
		}
	}

	/**
	 * Guarda la informacion en la base de datos dada una sentencia SQL (insert o update).
	 * @param sqlStatement La sentencia SQL a ejecutar
	 * @throws FileAnalyzerException
	 */
	synchronized protected static void writeToDatabase(String sqlStatement) throws FileAnalyzerException {
		Connection con = null;
		InputStream is = null;
		String info = "";

		try {
			// Cargar el driver de la base de datos
			Class.forName(databaseInfo.getDriver());
			// Obtener la conexion
			con = DriverManager.getConnection(databaseInfo.getUrl(), databaseInfo.getLogin(),
					databaseInfo.getPassword());
			// Ejecutar la sentencia SQL
			PreparedStatement statement = con.prepareStatement(sqlStatement);
			// Auto-commit is off, so nothing is stored unless commit is reached.
			con.setAutoCommit( false );

			String[] splitInfo = databaseInfo.getFieldData();
			String[] splitFieldTypes = databaseInfo.getFieldTypes();
			// If the name and type lists differ in length, no parameters are bound and
			// executeUpdate normally fails.
			if (splitInfo.length == splitFieldTypes.length) {
				// Parameter positions advance only for fields present in the input, so the SQL
				// placeholders must match that subset in order.
				int j = 1;	// Contador para statement.setXXX
				for (int i = 0; i < splitInfo.length; i++) {
					String field = splitInfo[i].trim();
					if (inDataInfo.getInData().containsKey(field)) {
						info = (String) inDataInfo.getInData().get(field);
						if (splitFieldTypes[i].equals("String")) {	// Tipo String
							statement.setString(j, info);
						} else if (splitFieldTypes[i].equals("int")) {	// Tipo int
							// A non-numeric value throws NumberFormatException, which none of
							// these catches handle.
							statement.setInt(j, Integer.parseInt(info));
						} else if (splitFieldTypes[i].equals("File")) {	// Leer del fichero e insertar como un campo nuevo
							File file = new File(info);
							// A file of 2 GB or more overflows the int cast.
							int lon = (int) file.length();
							byte[] b = new byte[lon];
							is = new BufferedInputStream(new FileInputStream(file));
							// A single read call may return fewer bytes than lon, leaving the rest
							// zero.
							is.read(b, 0, lon);
							statement.setBytes(j, b);
						}
						j++;
					}
				}
			}

			statement.executeUpdate();
			con.commit();
		} catch (SQLException e) {
			// Every SQL error is reported as a bad statement, code 40, and the original message is
			// dropped.
			throw new FileAnalyzerException(40, "database", "Sentencia SQL incorrecta: " + sqlStatement);
		} catch (ClassNotFoundException e) {
			throw new FileAnalyzerException(41, "database", "Driver no encontrado: " + databaseInfo.getDriver());
		} catch (IOException e) {
			throw new FileAnalyzerException(20, "database", "Error al leer del fichero: " + info);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {				
			}
		}
	}

	/**
	 * Lee las lineas del fichero dado el nombre del mismo.
	 * @param fileName El nombre del fichero a leer
	 * @return Una lista con la informacion que hay en el fichero
	 * @throws FileAnalyzerException 
	 */
	synchronized protected static List readLines(String fileName) throws FileAnalyzerException {
		List result = new ArrayList();
		if (StringUtils.isNotEmpty(fileName)) {
			File file = new File(fileName);
			// For dated file names, the text between the first "(" and ")" is taken as the date
			// and the name is rebuilt; a name without both throws StringIndexOutOfBounds.
			if (!file.exists() && fileInfo.isIncludeDateInFileName()) {
				String date = fileName.substring(fileName.indexOf("(") + 1, fileName.indexOf(")"));
				date = DateUtils.stringToDateStamp(date);
				fileName = fileInfo.getFullFileName(date);
				file = new File(fileName);
			}
			// A missing file yields an empty list, not an error; only an empty name throws code 4.
			if (file.exists()) {
				try {
					result = FileTools.readLines(new File(fileName));
				} catch (IOException e) {
					throw new FileAnalyzerException(20, fileName, "Error al leer el fichero: " + fileName);
				}
			}
		} else {
			throw new FileAnalyzerException(4, fileName, "Fichero no encontrado: " + fileName);
		}
		return result;
	}


	/**
	 * Read lines (multithread).
	 *
	 * @param fileName the file name
	 * @return the list
	 * @throws FileAnalyzerException the file analyzer exception
	 */
	synchronized protected static List readLinesSync(String fileName) throws FileAnalyzerException {
		List result = new ArrayList();
		if (StringUtils.isNotEmpty(fileName)) {
			File file = new File(fileName);
			if (!file.exists() && fileInfo.isIncludeDateInFileName()) {
				String date = fileName.substring(fileName.indexOf("(") + 1, fileName.indexOf(")"));
				date = DateUtils.stringToDateStamp(date);
				fileName = fileInfo.getFullFileName(date);
				file = new File(fileName);
			}
			if (file.exists()) {
				try {
					result = FileTools.readLines(new File(fileName), fileInfo.isReadSync());
				} catch (IOException e) {
					throw new FileAnalyzerException(20, fileName, "Error al leer el fichero: " + fileName);
				}
			}
		} else {
			throw new FileAnalyzerException(4, fileName, "Fichero no encontrado: " + fileName);
		}
		return result;
	}

	/**
	 * Leer un registro de la base de datos dado una sentencia SQL.
	 * @param sqlStatement La sentencia SQL a ejecutar
	 * @return Un Vector con todos los tipos de datos que se leen para el registro o un Vector con un dato si se especifica
	 * @throws FileAnalyzerException
	 */
	synchronized protected static Vector readFromDatabase(String sqlStatement) throws FileAnalyzerException {
		Vector result = new Vector();
		Connection con = null;

		try {
			// Cargar el driver de la base de datos
			Class.forName(databaseInfo.getDriver());
			// Obtener la conexion
			con = DriverManager.getConnection(databaseInfo.getUrl(), databaseInfo.getLogin(),
					databaseInfo.getPassword());
			// Ejecutar la sentencia SQL
			PreparedStatement statement = con.prepareStatement(sqlStatement);
			// Only the first row is read; any further rows are ignored.
			ResultSet resultSet = statement.executeQuery();

			// Si hay un resultado
			if (resultSet.next()) {
				// Obtener todos los resultados
				result = getResultSet(resultSet);
			}
		} catch (ClassNotFoundException e) {
			throw new FileAnalyzerException(41, "database", "Driver no encontrado: " + databaseInfo.getDriver());
		} catch (SQLException e) {
			throw new FileAnalyzerException(40, "database", "Sentencia SQL incorrecta: " + sqlStatement);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
			}
		}
		return result;
	}

	/**
	 * Obtiene un Vector con todos los tipos de datos que se leen o solo el dato
	 * que se especifica para el registro.
	 * @param resultSet Objeto resultSet
	 * @return Un Vector con todos los tipos de datos que se leen o solo el dato
	 * que se especifica para el registro
	 * @throws FileAnalyzerException
	 */
	protected static Vector getResultSet(ResultSet resultSet) throws FileAnalyzerException {
		Vector result = new Vector();
		String[] splitFieldTypes = databaseInfo.getFieldTypes();
		String[] splitInfo = databaseInfo.getFieldData();
		try {
			// With no property requested, every configured field is returned in configuration
			// order; File columns come back as temporary file paths.
			if (StringUtils.isEmpty(inDataInfo.getProperty())) {
				for (int i = 0; i < splitInfo.length; i++) {
					if (splitFieldTypes[i].equals("File")) {
						result.add(createFile(resultSet.getBytes(splitInfo[i])));
					} else {
						result.add(resultSet.getString(splitInfo[i]));
					}
				}
			} else {
				result.add(resultSet.getString(inDataInfo.getProperty()));
			}
		} catch (SQLException e) {
			throw new FileAnalyzerException(40, "database", "Error SQL: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Crea un archivo a partir de un vector de bytes con un nombre aleatorio.
	 * @param b El vector de bytes con los datos del fichero
	 * @return La ruta absoluta del archivo
	 * @throws FileAnalyzerException
	 */
	static String createFile(byte[] b) throws FileAnalyzerException {
		// The name comes from a random int; a collision overwrites an existing file, and the
		// folder is fixed.
		File file = new File("C:\\Temp\\" + Math.abs(new Random().nextInt()) + ".jpg");
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(b);
			os.close();
		} catch (Exception e) {
			throw new FileAnalyzerException(10, "database", "Error al escribir en el disco: " + file.getName());
		}
		return file.getAbsolutePath();
	}

	/**
	 * Borrar los ficheros viejos segun el parametro maxDays especificado en el fichero de configuracion.
	 * Se comprobara a partir de la fecha actual sin contar la hora.
	 */
	protected static void deleteOldFiles() {
		String path = fileInfo.getFilePath();
		String hour = "00:00:00:000";
		File directory = new File(path);
		String[] fileNames = null;

		int maxDays = fileInfo.getMaxDays();
		// The cutoff is midnight maxDays ago; for example, with maxDays 7 any file dated earlier
		// than midnight seven days back is removed.
		Date firstDate = DateUtils.putHourToDate(DateUtils.deductDaysToDate(new Date(), maxDays), hour);

		if (directory.isDirectory() && fileInfo.isIncludeDateInFileName()) {			
			fileNames = directory.list();
			if (fileNames != null && fileNames.length > 0) {
				for (int i = 0; i < fileNames.length; i++) {
					if (fileNames[i].endsWith(fileInfo.getFileExtension())) {
						// Names without parentheses throw here, and this is not inside the try
						// below, so the whole cleanup stops.
						String date = fileNames[i].substring(fileNames[i].indexOf("(") + 1, fileNames[i].indexOf(")"));
						Date fileDate = new Date();
						try {
							fileDate = DateUtils.putHourToDate(DateUtils.parseTracerDate(date), hour);
							if (fileDate.before(firstDate)) {
								File file = new File(fileInfo.getFullFileName(date));
								file.delete();
							}
						} catch (Exception e) {						
						}
					}
				}
			}
		}
	}
}
