/*
 * Stand-in for the device simulator that JxfsISBAN.simulate loads from IDS.jar: the
 * constructor answers one operation from its request. Every inData entry "out.KEY" becomes
 * outData KEY and every "error.KEY" becomes outError KEY; CODE is "0" unless the request sets it.
 */
package com.torrarix.ia.jxfs.jxfsisban.simulator;

import java.util.Enumeration;
import java.util.Hashtable;

public class Simulator {

	public Simulator(Hashtable inData, Hashtable outData, Hashtable outError) {
		for (Enumeration keys = inData.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (key.startsWith("out."))
				outData.put(key.substring(4), inData.get(key));
			else if (key.startsWith("error."))
				outError.put(key.substring(6), inData.get(key));
		}
		if (!outError.containsKey("CODE"))
			outError.put("CODE", "0");
	}
}
