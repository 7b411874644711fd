/*
 * Reads values from a string where each parameter is wrapped as #NAME#value#/NAME#.
 */
package com.torrarix.ia.client;

public class Trama {

    String trama;

	public Trama(String trama) {
		this.trama = trama;
	}

    public String getParameter(String param) {

		String value = "";

		String initsearch = "#" + param + "#";
		String finalsearch = "#/" + param + "#";
		
		// "#ID#42#/ID#" gives "42" for ID. An absent opening tag gives "". An opening tag without
		// a closing tag makes substring throw.
		if (trama.indexOf(initsearch) != -1)
			value = trama.substring(trama.indexOf(initsearch) + initsearch.length(), trama.indexOf(finalsearch));

		return value;
	}
}
