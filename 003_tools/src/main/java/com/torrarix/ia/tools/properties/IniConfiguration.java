/*
 * Reads and writes INI-style files into a Section map of header text to PropertiesSection, with
 * comment lines kept apart in a Comment list. load must run before update, get or set, since it
 * creates the comment list and the section maps those methods use. update rewrites the whole file:
 * sections in HashMap order, then all comments at the end, so the original layout and comment
 * placement are not kept.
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
import java.util.Iterator;
import java.util.Map;

public class IniConfiguration implements GlobalProperties{
	private String path = "";
	private String name = "";
	private Section section ; 
	private Comment comment ;
	
	public IniConfiguration(String path) {
		this.path = path;
		section = new Section();
	}

	public IniConfiguration(String path, String name) {
		// The path and the name are concatenated directly, e.g. "conf/" + "app.ini", so the path
		// needs a trailing separator.
		this.path = path + name;
		this.name = name;
		section = new Section();
	}

	
	public boolean load() {
		boolean result = false;
		File archivo = null;
		FileReader fr = null;
		try {
			archivo = new File(this.path);
			fr = new FileReader(archivo);
			BufferedReader br = new BufferedReader(fr);
			String sectionAux = "";
			String linea = "";
			// Key lines that come before any header go into a map stored under the section key "".
			PropertiesSection ps = new PropertiesSection();
			// Comments are reset on each load but sections are not, so a second load merges into
			// the existing section map.
			comment = new Comment();
			while ((linea = br.readLine()) != null) {
				if (isSection(linea)) {
					sectionAux = linea;
					ps = new PropertiesSection();
					// The key keeps its brackets, e.g. "[db]", and a repeated header replaces the
					// earlier map with a fresh, empty one.
					section.put(sectionAux.trim(), ps);
				} else if (isComment(linea)) {
					comment.add(linea);
				} else {
					ps.setProperties(linea);
					section.put(sectionAux.trim(), ps);				
				}
			}
			result = true;
		} catch (FileNotFoundException e) {
			Tracer.writeError("Error: IniConfiguration.load() " + e.getMessage());
		} catch (IOException e) {
			Tracer.writeError("Error: IniConfiguration.load() " + e.getMessage());
		} finally {
			try {
				if (null != fr) {
					fr.close();
				}
			} catch (Exception e2) {
				Tracer.writeError("Error: IniConfiguration.load() " + e2.getMessage());
			}
		}
		return result;
	}

	public boolean update() {
		boolean upd = false ;
		FileWriter fichero = null;
		PrintWriter pw = null;
		try {
			// FileWriter truncates the file before the sections are written back.
			fichero = new FileWriter(this.path);
			pw = new PrintWriter(fichero);
			Iterator itSection = section.entrySet().iterator();
			while (itSection.hasNext()) {
				Map.Entry eSection = (Map.Entry) itSection.next();
				PropertiesSection ps = (PropertiesSection) eSection.getValue();
				// Headers are stored with their brackets, so printing the key reproduces the
				// "[name]" line.
				pw.println(eSection.getKey());
				Iterator itPropertiesSection = ps.entrySet().iterator();
				while (itPropertiesSection.hasNext()) {
					Map.Entry ePropertiesSection = (Map.Entry) itPropertiesSection.next();
					pw.println(ePropertiesSection.getKey() + "=" + ePropertiesSection.getValue());
				}
			}
			for (int i=0;i<comment.size();i++) {
				pw.println((String)comment.get(i));
			}
			upd = true;
		} catch (Exception e) {
			Tracer.writeError("Error: IniConfiguration.update() " + e.getMessage());
		} finally {
			try {
				if (null != fichero) {
					fichero.close();
				}
			} catch (Exception e2) {
				Tracer.writeError("Error: IniConfiguration.update() " + e2.getMessage());
			}
		}
		return upd;
	}

	public void setProperties(String section, String clave, String valor) {
		// The section must match a loaded header including brackets, e.g. "[db]", or ps is null.
		PropertiesSection ps = (PropertiesSection) (this.section.get(section));
		ps.setProperties(clave, valor);
	}

	public String getProperties(String section, String clave) {
		String result = "";
		PropertiesSection ps = (PropertiesSection) (this.section.get(section));
		result = (String) ps.get(clave);
		return result;
	}

	private boolean isSection(String linea) {
		// matches() needs the whole line to be bracketed, so leading spaces or text after the
		// closing bracket make it a key line.
		if (linea.matches("\\[.*\\]")) {
			return true;
		}
		return false;
	}

	private boolean isComment(String linea) {
		// A comment is any line whose first character is ';'.
		if (linea.matches("\\;.*")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean delete(String regexp){
		boolean result = false;
		// Same rule as PropertiesConfiguration.delete: the keys containing the text, in every section.
		Iterator itSection = section.values().iterator();
		while (itSection.hasNext()) {
			// Entries are removed through the key-set iterator, which avoids a
			// ConcurrentModificationException while the loop runs.
			Iterator itKey = ((PropertiesSection) itSection.next()).keySet().iterator();
			while (itKey.hasNext()) {
				if (((String) itKey.next()).indexOf(regexp) >= 0) itKey.remove();
			}
		}
		result = true;
		return result;
	}

}
