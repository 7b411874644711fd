package com.torrarix.ia.tools;

/**
 * Puts the XML declaration in front of an operation's XML before it is sent to the device server.
 */
public final class XMLHeader {

	public static final String HEADER = "<?xml version='1.0' encoding='ISO-8859-1' ?>";

	private XMLHeader() {
	}

	/**
	 * The XML with the declaration in front; an XML that already has one, and null or "", are
	 * returned as they are.
	 */
	public static String setXMLHeader(String xml) {
		// Leading whitespace is ignored when looking for a declaration, but the text is returned
		// untrimmed.
		if (xml == null || xml.length() == 0 || xml.trim().startsWith("<?xml"))
			return xml;
		// No separator is added: "<ds/>" becomes HEADER followed directly by "<ds/>".
		return HEADER + xml;
	}
}
