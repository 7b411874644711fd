/*
 * Command-line harness that drives the inherited FileAnalyzer write and read operations from
 * FileAnalyzerTester.properties in the APL.FILEANALYZERPATH directory. It builds one input
 * Hashtable from that file, runs write when write=true and read when read=true, and prints
 * timestamped input, output and error maps to the console and to FileAnalyzerTester.log through
 * the inherited stream writer. Both steps share the same inData, outData and error maps, so the
 * read step sees the keys the write step added and any errors it recorded.
 */
package com.torrarix.ia.tools.fileAnalyzer.tools;

import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.fileAnalyzer.FileAnalyzer;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Clase FileAnalyzerTester para hacer pruebas con la clase FileAnalyzer
 */
public class FileAnalyzerTester extends FileAnalyzer{
	
	public static void main(String[] args){
		Hashtable inData = new Hashtable();
		Hashtable outData = new Hashtable();
		Hashtable error = new Hashtable();
		// The directory property is joined directly to the file name, so its value must end with a
		// path separator.
		String propertiesFileName = IsbanProperties.getProperty("APL.FILEANALYZERPATH")+"FileAnalyzerTester.properties";
		String logFileName = IsbanProperties.getProperty("APL.FILEANALYZERPATH")+"FileAnalyzerTester.log";
		File file = new File(propertiesFileName);
		// Without the properties file the harness prints a message and runs nothing.
		if (!file.exists()){
			System.out.println("El fichero FileAnalyzerTester.properties no existe");
		}
		else{
			Properties properties = IsbanProperties.getAllProperties(propertiesFileName);
			String types = (String)properties.get("fa_types");
			String write = (String)properties.get("write");
			String read = (String)properties.get("read");
			
			inData.put("fa_types", types);
			// Only the exact string "true" enables a step.
			if (write.equals("true")){
				String action = (String) properties.get("fa_action");
				// fa_index is sent only when an fa_action is configured.
				if (StringUtils.isNotEmpty(action)) {
					inData.put("fa_action", action);
					String index = (String) properties.get("fa_index");
					if (StringUtils.isNotEmpty(index)) {
						inData.put("fa_index", index);
					}
				}
				// Data is skipped only when the whole action is exactly "delete"; "deleteall" or a
				// list such as "add,delete" still reads fa_data.
				if (StringUtils.isEmpty(action) || (!action.equals("delete"))) {
					String dataString = (String) properties.get("fa_data");
					if (!StringUtils.isEmpty(dataString)){
						// fa_data is written as comma-separated pairs: "name = x, age=3" puts
						// name→"x" and age→"3" after trimming.
						String[] splitDataString = dataString.split(",");
						for(int i=0;i<splitDataString.length;i++){
							String keyValue = splitDataString[i];
							String[] splitKeyValue = keyValue.split("=");
							inData.put(splitKeyValue[0].trim(), splitKeyValue[1].trim());
						}
					}
					else{
						System.out.println("Falta el elemento fa_data en el properties");
					}
				}
				
				System.out.println((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date()) + " Data inserted: " + inData.toString());
				write(inData, outData, error);
				System.out.println((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date())+ " Data error: " + error.toString());
				try{
					// Points the inherited fileInfo at the log file so that writeStreamData writes
					// there.
					fileInfo.setFullFileName(logFileName);
					writeStreamData("Write - Data error: "+error.toString(), true);
				}
				catch (FileAnalyzerException FAE){
					// Reports the CODE entry of the exception's error map.
					System.out.println(FAE.getError().get("CODE"));
				}
			}
			if (read.equals("true")){
				String index = (String) properties.get("fa_index");
				// Both keys are always put, using empty strings when the file leaves them unset.
				if (StringUtils.isEmpty(index)) {
					inData.put("fa_index", "");
				}
				else {
					inData.put("fa_index", index);
				}
				String property = (String) properties.get("fa_property");
				if (StringUtils.isEmpty(property)) {
					inData.put("fa_property", "");
				}
				else {
					inData.put("fa_property", property);
				}
				System.out.println((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date()) + " Data input: " + inData.toString());
				read(inData, outData, error);
				System.out.println((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date())+ " Data output: " + outData.toString());
				System.out.println((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date())+ " Data error: " + error.toString());
				try {
					fileInfo.setFullFileName(logFileName);
					writeStreamData((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date()) + " Read - Data output: "+outData.toString(), true);
					writeStreamData((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date()) + " Read - Data error: "+error.toString(), true);
				}
				catch (FileAnalyzerException FAE) {
					System.out.println((new SimpleDateFormat("HH:mm:ss:SSS")).format(new Date()) + FAE.getError().get("CODE"));
				}
			}
		}
	}

}
