/*
 * Map from section header text, brackets included, to its PropertiesSection, filled by
 * IniConfiguration.load.
 */
package com.torrarix.ia.tools.properties;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class Section extends HashMap {
	private String name = "";
	private PropertiesSection properties;

	@SuppressWarnings("unchecked")
	public Object put(String name, PropertiesSection properties) {
		return super.put(name, properties);
	}

}
