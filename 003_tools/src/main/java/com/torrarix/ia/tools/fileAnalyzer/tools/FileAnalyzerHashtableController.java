/*
 * Validates a Hashtable of file-operation parameters and unpacks it into typed fields.
 * checkCommonError must run first: it stores the input map, splits fa_types on commas and copies
 * the optional date bounds, and every other check reads that stored map. checkActionError then
 * picks the action for one 1-based type position, and for add, modify or modifyadd it builds the
 * data map through checkDataError. Each failure is raised as a FileAnalyzerException carrying a
 * numeric code, the offending key and a message.
 */
package com.torrarix.ia.tools.fileAnalyzer.tools;

import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;
import com.torrarix.ia.tools.fileAnalyzer.info.FileInfo;

import java.util.Hashtable;

public class FileAnalyzerHashtableController {
	
	/**
	 * Input map as last passed to checkCommonError; it starts empty, so the other checks find no
	 * keys if they run before it.
	 */
	private Hashtable inData = new Hashtable();
	private String[] types = new String[0];
	/**
	 * Field values to write, filled by checkDataError either from the nested fa_data table or from
	 * the input's leftover keys.
	 */
	private Hashtable data = new Hashtable();
	private String[] actions = new String[0];
	/**
	 * Index, property and date bounds default to empty strings while their keys are absent.
	 */
	private String index = "";
	private String property = "";
	private String dateStart = "";
	private String dateEnd = "";
	
	public Hashtable getInData(){
		return this.inData;
	}
	
	public void setInData(Hashtable inData){
		this.inData = inData;
	}
	
	public String[] getTypes(){
		return this.types;
	}
	
	public void setTypes(String[] types){
		this.types = types;
	}
	
	public Hashtable getData(){
		return this.data;
	}
	
	public void setData(Hashtable data){
		this.data = data;
	}
	
	public String[] getActions(){
		return this.actions;
	}
	
	public void setActions(String[] actions){
		this.actions = actions;
	}
	
	public String getIndex(){
		return this.index;
	}
	
	public void setIndex(String index){
		this.index = index;
	}
	
	public String getProperty(){
		return this.property;
	}
	
	public void setProperty(String property){
		this.property = property;
	}
	
	public String getDateStart(){
		return this.dateStart;
	}
	
	public void setDateStart(String dateStart){
		this.dateStart = dateStart;
	}
	
	public String getDateEnd(){
		return this.dateEnd;
	}
	
	public void setDateEnd(String dateEnd){
		this.dateEnd = dateEnd;
	}
	
	public static final String FA_INDATA = "inData";
	public static final String FA_DATA = "fa_data";
	public static final String FA_INDEX = "fa_index";
	public static final String FA_PROPERTY = "fa_property";
	public static final String FA_PROPERTIES = "properties";
	public static final String FA_DATESTART = "fa_dateStart";
	public static final String FA_DATEEND = "fa_dateEnd";
	/**
	 * Valores por defecto de fa_types
	 */
	public static final String FA_TYPES = "fa_types";
	public static final String FA_TY_SECUENTIAL = "secuential";
	public static final String FA_TY_INDEXED = "indexed";
	public static final String FA_TY_DATABASE = "database";
	/**
	 * Valores por defecto de fa_action
	 */
	public static final String FA_ACTION = "fa_action";
	/**
	 * The five action words checkActionError accepts; any other entry in the fa_action list is
	 * rejected.
	 */
	public static final String FA_AC_ADD = "add";
	public static final String FA_AC_DELETE = "delete";
	public static final String FA_AC_DELETEALL = "deleteall";
	public static final String FA_AC_MODIFY = "modify";
	public static final String FA_AC_MODIFYADD = "modifyadd";
	
	/**
	 * Verificación de itemes comunes
	 * @param inData
	 * @throws FileAnalyzerException
	 */
	public void checkCommonError(Hashtable inData) throws FileAnalyzerException{
		// A null map fails with code 1 and an empty one with code 2, before any key is read.
		if (inData == null){
			throw new FileAnalyzerException(1, "inData", "No existe la Hashtable de entrada");
		}
		else{
			if (inData.isEmpty()){
				throw new FileAnalyzerException(2, "inData", "La Hashtable de entrada está vacía");
			}
			else{
				this.setInData(inData);
				if (!this.getInData().containsKey(FA_TYPES)){
					throw new FileAnalyzerException(2, "fa_types", "No existe el valor fa_types en la Hashtable de entrada");
				}
				else{
					// For example, fa_types "indexed,database" gives a two-entry types array,
					// whose length is the count that checkActionError positions are checked
					// against.
					this.setTypes(FileInfo.split((String)this.getInData().get(FA_TYPES), ","));
				}
				// Dates are optional; when a key is absent the field keeps whatever value an
				// earlier call left there.
				if (this.getInData().containsKey(FA_DATESTART)){
					this.setDateStart((String)this.getInData().get(FA_DATESTART));
				}
				if (this.getInData().containsKey(FA_DATEEND)){
					this.setDateEnd((String)this.getInData().get(FA_DATEEND));
				}
			}
		}
	}
	
	/**
	 * Verificación de data
	 * @throws FileAnalyzerException
	 */
	public void checkDataError() throws FileAnalyzerException{
		// When fa_data is present it must hold a nested Hashtable, which is used as is.
		if (this.getInData().containsKey(FA_DATA)){
			this.setData((Hashtable)this.getInData().get(FA_DATA));
		}
		else{
			// Hashtable.clone is shallow, so removing the control keys here leaves the caller's
			// map untouched; every remaining key is treated as a data field, e.g. {fa_types,
			// fa_action="add", name="x"} yields data {name="x"}.
			Hashtable tempInData = (Hashtable)this.getInData().clone();
			tempInData.remove(FA_TYPES);
			tempInData.remove(FA_ACTION);
			tempInData.remove(FA_INDEX);
			tempInData.remove(FA_PROPERTY);
			this.setData(tempInData);
		}
		// Covers both routes, so input holding only control keys fails with code 1.
		if (this.getData().isEmpty()){
			throw new FileAnalyzerException(1, "fa_data", "No existe el valor fa_data en la Hashtable de entrada");
		}
	}
	
	/**
	 * Verificación de index
	 */
	public void checkIndexError(){
		// Hashtable.get returns null for a missing key, so property and index become null rather
		// than empty here.
		this.setProperty((String)this.getInData().get(FA_PROPERTY));
		this.setIndex((String)this.getInData().get(FA_INDEX));
	}
	
	/**
	 * Verificación de action
	 * @param typeNumber
	 * @throws FileAnalyzerException
	 */
	public void checkActionError(int typeNumber) throws FileAnalyzerException{
		if (!this.getInData().containsKey(FA_ACTION)){
			throw new FileAnalyzerException(1, "fa_action", "No existe el valor fa_action en la Hashtable de entrada");
		}
		else{
			this.setActions(FileInfo.split((String)this.getInData().get(FA_ACTION), ","));
			// typeNumber is a 1-based position: fa_action "add" with typeNumber 2 gives length 1 <
			// 2 and fails with code 33.
			if (this.getActions().length >= typeNumber){
				String action = this.getActions()[typeNumber - 1];
				if (action.equals(FA_AC_ADD) || action.equals(FA_AC_MODIFY) || action.equals(FA_AC_MODIFYADD)){
					this.checkDataError();
				}
				else{
					// Delete actions need neither data nor index, so the method returns without
					// further checks.
					if (action.equals(FA_AC_DELETE) || action.equals(FA_AC_DELETEALL)){
						// Los borrados no necesitan verificación adicional
					}
					else{
						// For an unrecognised action, index and property are still stored before
						// the exception is raised.
						this.checkIndexError();
						throw new FileAnalyzerException(2, "fa_action", "El valor de fa_action no es correcto. Debe ser uno de los siguientes: add, modify o delete");
					}
				}
			}
			else{
				throw new FileAnalyzerException(33, "fa_action", "El número de acciones a realizar es menor que los ficheros que hay que modificar (fa_types)");
			}
		}
	}

}
