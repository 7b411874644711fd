package com.torrarix.ia.tools;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * A window the device server asks the client to open: the class to build, the types of its
 * constructor's parameters and the parameters ([0] the owner window, [1] the input data, [2] the
 * table the window fills with its results).
 */
public class JdaiVisualObject implements Serializable {

	public String clase;

	public Class[] cArgs;

	/**
	 * The object can only be serialized if every parameter is Serializable; a window owner or
	 * table that is not makes writing fail.
	 */
	public Object[] oParams1;

	public JdaiVisualObject(String clase, Class[] cArgs, Object[] oParams1) {
		this.clase = clase;
		this.cArgs = cArgs;
		this.oParams1 = oParams1;
	}

	/**
	 * The results as the answer to the server: name==value#... in the order of the names.
	 */
	public String toVisualString(Hashtable results) {
		StringBuffer visual = new StringBuffer();
		// TreeMap orders the names as strings, so "a10" comes before "a2". Two keys with the same
		// toString collapse into one, and the value read last wins.
		TreeMap sorted = new TreeMap();
		for (Enumeration e = results.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			sorted.put(key.toString(), results.get(key));
		}
		for (java.util.Iterator i = sorted.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			// Nothing is escaped, so a value holding "==" or "#" cannot be told apart from the
			// separators.
			visual.append(key).append("==").append(sorted.get(key)).append("#");
		}
		return visual.toString();
	}

	public String toString() {
		return clase;
	}
}
