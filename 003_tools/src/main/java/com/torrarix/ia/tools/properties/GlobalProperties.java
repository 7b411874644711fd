/*
 * Shared contract for the INI and flat stores: lookup and update by section and key, plus load,
 * update and delete.
 */
package com.torrarix.ia.tools.properties;

public interface GlobalProperties {
	String getProperties(String section, String clave);

	void setProperties(String section, String clave, String valor) ;

	boolean load();

	boolean update();

	boolean delete(String regexp);

}
