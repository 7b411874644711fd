/*
 * Flat key=value store in a single HashMap; the section argument is ignored by get and set. load
 * builds a new map on each call, so unsaved set calls are discarded by a reload, and load must run
 * before any other method because the map starts as null. update rewrites the file from the map in
 * HashMap order, and delete drops every key that contains a given substring.
 */
package com.torrarix.ia.tools.properties;

import com.torrarix.ia.tools.Tracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertiesConfiguration implements GlobalProperties{
	private String path = "";
	private HashMap properties = null;

	public PropertiesConfiguration(String path) {
		this.path = path;
	}

	public String getProperties(String section, String clave) {
		String valor = "";
		// A missing key yields an empty string rather than null.
		if (properties.containsKey(clave)){
			valor = (String)properties.get(clave);
		}
		return valor;
	}

	public void setProperties(String section, String clave, String valor) {
		properties.put(clave, valor);
	}

	public boolean load() {
		boolean result = false;
		File archivo = null;
		FileReader fr = null;
		properties = new HashMap();
		try {
			archivo = new File(this.path);
			fr = new FileReader(archivo);
			BufferedReader br = new BufferedReader(fr);
			String linea = "";
			String clave;
			String valor;
			while ((linea = br.readLine()) != null) {
				// Everything after the first '=' is kept as the value, so "a=b=c" stores "b=c";
				// whitespace is not trimmed.
				String[] claveValorAux = linea.split("=", 2);
				
				// A line with no '=' is stored with an empty value, and a blank line is stored
				// under the key "".
				clave = claveValorAux.length > 0 ? claveValorAux[0]:"";
				valor = claveValorAux.length > 1 ? claveValorAux[1]:"";
				properties.put(clave, valor);
			}
			result = true;
		} catch (FileNotFoundException e) {
			Tracer.writeError("Error: PropertiesConfiguration.load() " + e.getMessage());
		} catch (IOException e) {
			Tracer.writeError("Error: PropertiesConfiguration.load() " + e.getMessage());
		} finally {
			try {
				if (null != fr) {
					fr.close();
				}
			} catch (Exception e2) {
				Tracer.writeError("Error: PropertiesConfiguration.load() " + e2.getMessage());
			}
		}
		return result;
	}

	public boolean update() {
		boolean upd = false ;
		FileWriter fichero = null;
		PrintWriter pw = null;
		try {
			fichero = new FileWriter(this.path);
			pw = new PrintWriter(fichero);
			Iterator itProperties = properties.entrySet().iterator();
			while (itProperties.hasNext()) {
				Map.Entry ePropertiesSection = (Map.Entry) itProperties.next();
				pw.println(ePropertiesSection.getKey() + "=" + ePropertiesSection.getValue());
			}
			upd = true;
		} catch (Exception e) {
			Tracer.writeError("Error: PropertiesConfiguration.update() " + e.getMessage());
		} finally {
			try {
				if (null != fichero) {
					fichero.close();
				}
			} catch (Exception e2) {
				Tracer.writeError("Error: PropertiesConfiguration.update() " + e2.getMessage());
			}
		}
		return upd;
	}

	public boolean delete(String regexp) {
		boolean result = false;
		try {
			Iterator itProperties = properties.entrySet().iterator();
			String key;
			// Matching keys are collected first and removed afterwards, so the map is not modified
			// while its entry iterator is in use; e.g. "db." removes "db.url" and "old.db.user".
			ArrayList aKeyDelete = new ArrayList();
			while (itProperties.hasNext()) {
				Map.Entry ePropertiesSection = (Map.Entry) itProperties.next();
				key = (String)ePropertiesSection.getKey();
				if (key.indexOf(regexp) >= 0){
					aKeyDelete.add(key);
				}
			}
			for (int i=0;i<aKeyDelete.size();i++){
				properties.remove((String)aKeyDelete.get(i));
			}
			// Returns false only when an exception was caught and logged.
			result = true;
		}
		catch (Exception e) {
			Tracer.writeError("Error: PropertiesConfiguration.delete() " + e.getMessage());
		}
		return result;
	}
}
