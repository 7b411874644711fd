/*
 * Turns JDAI XML into a table of tables and back. getData parses the text with DOM, copies the dev
 * attributes, and reads each section's child elements as C-to-V pairs through child and putFields.
 * generateXML builds the same tree through fields and serializes it without a declaration. Both
 * catch every exception, log it through Tracer and return what they have so far, an empty table or
 * "".
 */
package com.torrarix.ia.tools;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes the JDAI XML of an operation:
 * &lt;ds&gt;&lt;dev T="" O="" FR=""&gt;&lt;i-d/&gt;&lt;o-d/&gt;&lt;/dev&gt;&lt;wc-d&gt;&lt;i-d/&gt;&lt;o-d/&gt;&lt;/wc-d&gt;&lt;/ds&gt;,
 * each field an element with the attributes C (name) and V (value).
 * The table has the keys dev (the attributes of dev), devid, devod, wcdid and wcdod (name to value).
 */
public class XmlParser {

	/**
	 * Tag of each field element that generateXML writes; getData reads any child element of a
	 * section as a field, whatever its tag.
	 */
	private static final String FIELD = "F";

	public Hashtable getData(String xml) {
		Hashtable data = new Hashtable();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature, a document carrying a DOCTYPE fails to parse; if the factory does
			// not support the feature, setFeature throws and getData returns an empty table.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A malformed document throws here, before anything is put, so "<ds><dev" gives an
			// empty table.
			Element ds = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			Element dev = child(ds, "dev");
			if (dev != null) {
				Hashtable attributes = new Hashtable();
				NamedNodeMap map = dev.getAttributes();
				for (int i = 0; i < map.getLength(); i++)
					attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
				data.put("dev", attributes);
				// A missing i-d or o-d leaves its key out of the table rather than mapping it to
				// an empty table.
				putFields(data, "devid", child(dev, "i-d"));
				putFields(data, "devod", child(dev, "o-d"));
			}
			Element wcd = child(ds, "wc-d");
			if (wcd != null) {
				putFields(data, "wcdid", child(wcd, "i-d"));
				putFields(data, "wcdod", child(wcd, "o-d"));
			}
		} catch (Exception e) {
			Tracer.writeError("XmlParser - getData: " + e.toString());
		}
		return data;
	}

	public String generateXML(Hashtable data) {
		String xml = "";
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element ds = document.createElement("ds");
			Element dev = document.createElement("dev");
			// A missing dev entry still yields an empty dev element. The four sections below are
			// always written, as empty elements when their tables are absent, so reading the
			// result back gives an empty table for each.
			Hashtable attributes = (Hashtable) data.get("dev");
			if (attributes != null) {
				for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
					String key = e.nextElement().toString();
					dev.setAttribute(key, String.valueOf(attributes.get(key)));
				}
			}
			dev.appendChild(fields(document, "i-d", (Hashtable) data.get("devid")));
			dev.appendChild(fields(document, "o-d", (Hashtable) data.get("devod")));
			Element wcd = document.createElement("wc-d");
			wcd.appendChild(fields(document, "i-d", (Hashtable) data.get("wcdid")));
			wcd.appendChild(fields(document, "o-d", (Hashtable) data.get("wcdod")));
			ds.appendChild(dev);
			ds.appendChild(wcd);
			document.appendChild(ds);
			StringWriter sw = new StringWriter();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			// The result starts at <ds> with no declaration; XMLHeader.setXMLHeader puts one in
			// front.
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.transform(new DOMSource(document), new StreamResult(sw));
			xml = sw.toString();
		} catch (Exception e) {
			Tracer.writeError("XmlParser - generateXML: " + e.toString());
		}
		return xml;
	}

	/**
	 * Looks only at direct children and returns the first element with that tag, skipping text and
	 * whitespace nodes; it returns null when there is none.
	 */
	private Element child(Node parent, String name) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals(name))
				return (Element) list.item(i);
		}
		return null;
	}

	private void putFields(Hashtable data, String key, Element section) {
		if (section == null)
			return;
		Hashtable fields = new Hashtable();
		NodeList list = section.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element field = (Element) list.item(i);
				// getAttribute gives "" for an absent attribute, so a field without V maps to "",
				// and two fields with the same C keep the last one.
				fields.put(field.getAttribute("C"), field.getAttribute("V"));
			}
		}
		data.put(key, fields);
	}

	private Element fields(Document document, String name, Hashtable fields) {
		Element section = document.createElement(name);
		if (fields != null) {
			// Fields are written in the Hashtable's enumeration order, which need not be the order
			// they were read in.
			for (Enumeration e = fields.keys(); e.hasMoreElements();) {
				String key = e.nextElement().toString();
				Element field = document.createElement(FIELD);
				field.setAttribute("C", key);
				field.setAttribute("V", String.valueOf(fields.get(key)));
				section.appendChild(field);
			}
		}
		return section;
	}
}
