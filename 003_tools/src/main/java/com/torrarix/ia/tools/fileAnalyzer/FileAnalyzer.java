package com.torrarix.ia.tools.fileAnalyzer;

import com.torrarix.ia.tools.DateUtils;
import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.Tracer;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;
import com.torrarix.ia.tools.fileAnalyzer.info.DatabaseInfo;
import com.torrarix.ia.tools.fileAnalyzer.info.FileInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * GNR.FileAnalyzer: Componente para el acceso al sistema de ficheros.
 */
public class FileAnalyzer extends FileMapper {

	/**
	 * Esta funcion guarda en el fichero especificado los valores pasados en la Hashtable correspondiente.
	 * @param inData La Hashtable de entrada con la informacion
	 * @param outData La Hashtable de salida 
	 * @param error La Hashtable con los errores
	 * @return El codigo de error asociado a la ejecucion
	 */
	public static int write(Hashtable inData, Hashtable outData, Hashtable error) {

		// The full input, including any file paths or values, goes to the trace.
		Tracer.writeTrace("gnrc","--->write()<in:" + inData + "><out:" + outData + "><error:" + error + ">");
		// CODE is reset to "0" and overwritten only when a FileAnalyzerException is caught.
		error.put("CODE", "0");
		int result = 0;
		try {
			inDataInfo.checkCommonError(inData);
			inDataInfo.checkIndexError();
			for (int i = 0; i < inDataInfo.getTypes().length; i++) {
				String type = inDataInfo.getTypes()[i];
				if (StringUtils.isNotEmpty(type)) {
					// fileInfo is shared static state, replaced for each type; processing stops at
					// the first error, so earlier types stay written.
					fileInfo = new FileInfo(type);
					// Old dated files are purged on every read and write.
					deleteOldFiles();
					if (fileInfo.getFileAccess().equals("secuential")) {
						inDataInfo.checkDataError();
						writeSecuential();
					} else {
						// Actions are checked by 1-based position, but taken by 0-based index
						// below.
						inDataInfo.checkActionError(i + 1);
						if (fileInfo.getFileAccess().equals("indexed")) {
							// Escribir en un fichero indexado 
							writeIndexed(inDataInfo.getActions()[i]);
						} else if (fileInfo.getFileAccess().equals("database")) {
							// Escribir en la base de datos 
							databaseInfo = new DatabaseInfo(type);
							writeDatabase(inDataInfo.getActions()[i]);
						}
					}
				}
			}
		} catch (FileAnalyzerException e) {
			error.putAll(e.getError());
			result = e.getResult();
		}
		return result;
	}

	/**
	 * Esta metodo es lo contrario a la funcion de escritura. Lee los datos del fichero y los guarda en la Hashtable de
	 * salida. Cada campo del registro del fichero se guardara en una entrada de la Hashtable identificada por el indice
	 * especificado para ese valor.
	 * @param inData La Hashtable de entrada con la informacion
	 * @param outData La Hashtable de salida 
	 * @param error La Hashtable con los errores
	 * @return El codigo de error asociado a la ejecucion
	 */
	public static int read(Hashtable inData, Hashtable outData, Hashtable error) {
		Tracer.writeTrace("gnrc","--->read()<in:" + inData + "><out:" + outData + "><error:" + error + ">");
		error.put("CODE", "0");
		int result = 0;
		try {
			inDataInfo.checkCommonError(inData);
			for (int i = 0; i < inDataInfo.getTypes().length; i++) {
				String type = inDataInfo.getTypes()[i];
				// Unlike write, empty type names are not skipped here.
				fileInfo = new FileInfo(type);
				deleteOldFiles();
				if (fileInfo.getFileAccess().equals("secuential")) {
					// Leer un fichero secuencial 
					if (fileInfo.isIncludeDateInFileName()) {
						outData.put(type, readAllFiles());
					} else {
						outData.put(type, readData(null));
					}
				} else {
					inDataInfo.checkIndexError();
					if (fileInfo.getFileAccess().equals("indexed")) {
						// Leer de un fichero indexado
						if (fileInfo.isIncludeDateInFileName()) {
							outData.put(type, readAllFiles());
						} else {
							if (StringUtils.isEmpty(inDataInfo.getIndex())) {
								outData.put(type, readData(null));
							} else {
								Hashtable readData = readIndex(null);
								// readIndex signals failure by returning a table that holds CODE,
								// which goes to error, not outData.
								if (readData.containsKey("CODE")) {
									error.putAll(readData);
								} else {
									// With a single type the fields are merged straight into
									// outData; with several types they are nested under each type
									// name.
									if (inDataInfo.getTypes().length > 1) {
										outData.put(type, readData);
									} else {
										outData.putAll(readData);
									}
								}
							}
						}
					} else if (fileInfo.getFileAccess().equals("database")) {
						// Leer de la base de datos
						databaseInfo = new DatabaseInfo(type);						
						outData.put(type, readDatabase());
					}
				}
			}
		} catch (FileAnalyzerException e) {
			error.putAll(e.getError());
			result = e.getResult();
		}
		return result;
	}

	/**
	 * Devolver la informacion de todos los ficheros que se encuentren entre un rango de fechas.
	 * Si se especifica el indice (clave a buscar) se devolvera el resultado de buscarlo en cada fichero.
	 * Sin indice, cada fichero con datos generara un vector de resultado.
	 * @return Un Vector con todos los datos de todos los ficheros encontrados
	 * @throws FileAnalyzerException
	 */
	private static Vector readAllFiles() throws FileAnalyzerException {
		Vector result = new Vector();
		// The range is limited by maxDays; a null result means the dates could not be resolved and
		// gives error 3.
		Vector dates = DateUtils.getDateRange(inDataInfo.getDateStart(), inDataInfo.getDateEnd(),
				String.valueOf(fileInfo.getMaxDays()));
		if (dates != null) {
			for (int i = 0; i < dates.size(); i++) {
				String date = (String) dates.get(i);
				if (DateUtils.isValidTracerDate(date)) {
					if (StringUtils.isEmpty(inDataInfo.getIndex())) {
						// Leer toda la informacion encontrada
						Vector rd = readData(date);
						// Each date with data is read twice, the second time for the stored value.
						if (!rd.isEmpty()) {
							// Si se consiguen datos, guardarlos
							result.add(readData(date));
						}						
					} else {
						// Leer la clave especificada
						result.add(readIndex(date));
					}					
				}				
			}
		} else {
			throw new FileAnalyzerException(3, "date", "Error al recuperar el rango de fechas de los ficheros");
		}
		return result;
	}
}
