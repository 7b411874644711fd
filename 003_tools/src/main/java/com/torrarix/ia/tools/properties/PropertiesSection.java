/*
 * Key/value map for one INI section; the single-string setter splits at the first '=' and trims,
 * so " a = b=c " stores a→"b=c".
 */
package com.torrarix.ia.tools.properties;

import java.util.HashMap;

public class PropertiesSection extends HashMap {

	public void setProperties(String clave, String valor) {
		this.put(clave, valor);
	}
	
	public void setProperties(String claveValor) {
		String[] claveValorAux = claveValor.split("=", 2);
		String clave = claveValorAux.length > 0 ? claveValorAux[0].trim(): "";
		String valor = claveValorAux.length > 1 ? claveValorAux[1].trim(): "";
		this.put(clave, valor);
	}
}
