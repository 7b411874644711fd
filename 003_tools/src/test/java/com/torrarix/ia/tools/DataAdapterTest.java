/*
 * Checks XmlParser on a fixed JDAI document, and DataAdapter in its three input formats. JDAI XML
 * is passed through as it is, while element-style XML and JSON are turned into JDAI and back on
 * output. Each input table carries XML and TIPO, or REG_EVENTO for events. The tests expect TIPO S
 * for an operation, A when the operation is listed in APL.OPERATIVES.POOL, and E for an event.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DataAdapterTest {

	/**
	 * One operation: dev T=TPV, O=01 and FR, an AMOUNT input field, an empty o-d, and a wc-d with
	 * an empty IDASYNC and WCFINOPR 0.
	 */
	static final String JDAI = "<ds><dev T=\"TPV\" O=\"01\" FR=\"x\"><i-d><F C=\"AMOUNT\" V=\"12\"/></i-d><o-d/></dev>"
			+ "<wc-d><i-d><F C=\"IDASYNC\" V=\"\"/></i-d><o-d><F C=\"WCFINOPR\" V=\"0\"/></o-d></wc-d></ds>";

	@Test
	void jdaiXmlRoundTripsThroughTheParser() {
		XmlParser parser = new XmlParser();
		Hashtable data = parser.getData(JDAI);
		assertEquals("TPV", ((Hashtable) data.get("dev")).get("T"));
		assertEquals("12", ((Hashtable) data.get("devid")).get("AMOUNT"));
		assertEquals("0", ((Hashtable) data.get("wcdod")).get("WCFINOPR"));
		// The round trip gives an equal table because this document has all four sections, and
		// generateXML always writes them.
		assertEquals(data, parser.getData(parser.generateXML(data)));
		// Truncated XML fails to parse and gives an empty table.
		assertEquals(new Hashtable(), parser.getData("<ds><dev"));
	}

	@Test
	void jdaiXmlIsPassedThroughAndItsOperationDecidesTheType() {
		DataAdapter adapter = new DataAdapter();
		String xml = XMLHeader.setXMLHeader(JDAI);
		Hashtable in = adapter.getXMLJdai(xml);
		assertEquals(xml, in.get("XML"));
		assertEquals("S", in.get("TIPO"));
		assertEquals("reply", adapter.getOutput("reply"));
		assertEquals("<evento/>", adapter.getOutputEvent("<evento/>"));
		// The pool lists TPV01, and this XML's dev has T=TPV and O=01.
		IsbanProperties.setProperty("APL.OPERATIVES.POOL", "PIN02,TPV01");
		try {
			assertEquals("A", new DataAdapter().getXMLJdai(xml).get("TIPO"));
		} finally {
			IsbanProperties.getAllProperties().remove("APL.OPERATIVES.POOL");
		}
		assertEquals("<rootmessage><result>ACK</result></rootmessage>", adapter.getACK());
	}

	@Test
	void newXmlBecomesJdaiAndComesBack() {
		DataAdapter adapter = new DataAdapter();
		// In this style a field's value is the text of an element named after the field, not a C/V
		// pair.
		Hashtable in = adapter.getXMLJdai("<ds><dev T=\"TPV\" O=\"01\"><i-d><AMOUNT>12</AMOUNT></i-d><o-d/></dev></ds>");
		Hashtable data = new XmlParser().getData((String) in.get("XML"));
		assertEquals("12", ((Hashtable) data.get("devid")).get("AMOUNT"));
		// With no wc-d in the input, the converted JDAI is expected to carry WCFINOPR as "".
		assertEquals("", ((Hashtable) data.get("wcdod")).get("WCFINOPR"));
		assertEquals("S", in.get("TIPO"));
		// After reading element-style XML, the same adapter is expected to turn JDAI output into
		// that style, with a VERSION 1.1 root and values as element text.
		String out = adapter.getOutput(JDAI);
		assertTrue(out.startsWith("<ds VERSION=\"1.1\">"), out);
		assertTrue(out.contains("<AMOUNT>12</AMOUNT>"), out);
		assertTrue(out.contains("<WCFINOPR>0</WCFINOPR>"), out);

		// An event root is expected to give TIPO E and its fields under REG_EVENTO instead of an
		// XML entry.
		Hashtable event = adapter.getXMLJdai("<rootevento><evento><dispositivo>TPV</dispositivo><idTipoEvento>7</idTipoEvento></evento></rootevento>");
		assertEquals("E", event.get("TIPO"));
		assertEquals("7", ((Hashtable) event.get("REG_EVENTO")).get("idTipoEvento"));
		// An unclosed element gives an empty XML entry.
		assertEquals("", adapter.getXMLJdai("<ds>").get("XML"));
		// Values under wc-d are carried over too, as IDOPER in i-d and WCFINOPR in o-d.
		Hashtable wcd = new XmlParser().getData((String) new DataAdapter().getXMLJdai("<ds><dev T=\"TPV\" O=\"01\"/>"
				+ "<wc-d><i-d><IDOPER>5</IDOPER></i-d><o-d><WCFINOPR>0</WCFINOPR></o-d></wc-d></ds>").get("XML"));
		assertEquals("5", ((Hashtable) wcd.get("wcdid")).get("IDOPER"));
		assertEquals("0", ((Hashtable) wcd.get("wcdod")).get("WCFINOPR"));
	}

	@Test
	void jsonBecomesJdaiAndComesBack() {
		DataAdapter adapter = new DataAdapter();
		// JSON keys that start with - stand for XML attributes, here T and O of dev.
		Hashtable in = adapter.getXMLJdai("{\"ds\":{\"dev\":{\"-T\":\"TPV\",\"-O\":\"01\",\"i-d\":{\"AMOUNT\":\"12\"},\"o-d\":{}},"
				+ "\"wc-d\":{\"i-d\":{},\"o-d\":{}}}}");
		assertTrue(((String) in.get("XML")).startsWith("<?xml"));
		Hashtable data = new XmlParser().getData(((String) in.get("XML")).substring(((String) in.get("XML")).indexOf("?>") + 2));
		assertEquals("12", ((Hashtable) data.get("devid")).get("AMOUNT"));
		String out = adapter.getOutput(JDAI);
		JSONObject reply = new JSONObject(out).getJSONObject("ds");
		assertEquals("TPV", reply.getJSONObject("dev").getString("-T"));
		assertEquals("12", reply.getJSONObject("dev").getJSONObject("i-d").getString("AMOUNT"));
		assertEquals("0", reply.getJSONObject("wc-d").getJSONObject("o-d").getString("WCFINOPR"));

		Hashtable event = adapter.getXMLJdai("{\"rootevento\":{\"evento\":{\"dispositivo\":\"TPV\",\"idTipoEvento\":\"7\"}}}");
		assertEquals("E", event.get("TIPO"));
		assertEquals("TPV", ((Hashtable) event.get("REG_EVENTO")).get("dispositivo"));
		// The event goes out as JSON, with the spacing shown.
		assertEquals("{ \"evento\" : { \"dispositivo\" : \"TPV\", \"idTipoEvento\" : \"7\" } }",
				adapter.getOutputEvent("<evento><dispositivo>TPV</dispositivo><idTipoEvento>7</idTipoEvento></evento>"));
		// A ds without dev leaves TIPO empty.
		assertEquals("", adapter.getXMLJdai("{\"ds\":{}}").get("TIPO"));
		assertEquals("ACK", new JSONObject(adapter.getACK()).getJSONObject("rootmessage").getString("result"));
	}
}
