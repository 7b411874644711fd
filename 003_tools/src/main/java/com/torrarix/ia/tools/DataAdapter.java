/*
 * Converts request messages from three formats into one internal XML form and converts replies
 * back into the request's format. getXMLJdai is the entry call: it passes input starting with
 * "<?xml" through unchanged, converts other XML ("XMLNEW") and JSON, and records the detected
 * format in the public type field. getOutput, getOutputEvent and getACK read that field, so one
 * instance must see the request before its reply. Conversions go through a Hashtable of sections
 * keyed dev, devid, devod, wcdid and wcdod, which XmlParser builds from XML or turns into XML.
 * Messages rooted at rootevento, or JSON without a ds member, are treated as events and flattened
 * into a REG_EVENTO table.
 */
package com.torrarix.ia.tools;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataAdapter {
	
	/**
	 * Format detected by the last getXMLJdai call: "XMLJDAI", "XMLNEW" or "JSON". If no input has
	 * matched yet it is still "", and the output methods branch on it.
	 */
	public String type = "";
	public String input = "";
	
	/**
	 * Fixed acknowledgement replies; getACK returns the JSON one only when type is "JSON" and the
	 * XML one otherwise.
	 */
	private String xmlACK = "<rootmessage><result>ACK</result></rootmessage>";
	private String jsonACK = "{ \"rootmessage\":{ \"result\": \"ACK\"}}";
	
	
	/**
	 * Returns a table with keys XML (internal XML string), REG_EVENTO (event fields, empty unless
	 * an event) and TIPO ("A", "S", "E" or ""). Input matching no branch gives an empty table and
	 * leaves type as the previous call set it. A null input throws NullPointerException at
	 * startsWith.
	 */
	public Hashtable getXMLJdai(String input){
		Hashtable ret = new Hashtable();
		this.input = input;
		if(input.startsWith("<?xml")){
			this.type = "XMLJDAI";
			ret.put("XML", input);
			ret.put("REG_EVENTO", new Hashtable());
			// The dev element's T and O attribute values are concatenated and looked up in the
			// configured pool; e.g. T "X1" and O "02" give "X102".
			if(isAsync(getDispOp(input)))
				ret.put("TIPO", "A");
			else
				ret.put("TIPO", "S");
		} else if(input.startsWith("<")){
			this.type = "XMLNEW";
			ret = XMLNew_to_XMLJdai(input);
		}
		// A string cannot start with both "{" and "<", so this separate check never overrides the
		// XML branches above.
		if(input.startsWith("{")){
			this.type = "JSON";
			ret = JSON_to_XMLJdai(input);
		}
		return ret;
		
	}
	
	/**
	 * Converts a reply in the internal XML back to the request's format; an empty or unknown type
	 * yields "".
	 */
	public String getOutput(String output){
		String ret = "";
		if(this.type.equals("XMLNEW"))
			ret = XMLJdai_to_XMLNew(output);
		if(this.type.equals("XMLJDAI"))
			ret = output;
		if(this.type.equals("JSON"))
			ret = XMLJdai_to_JSON(output);
		return ret;
		
	}
	public String getOutputEvent(String output){
		String ret = "";
		// startsWith("XML") covers both XMLNEW and XMLJDAI, so both get event replies unchanged.
		if(this.type.startsWith("XML"))
			ret = output;
		if(this.type.equals("JSON"))
			ret = XMLJdaiEvent_to_JSONEvent(output);
		return ret;
		
	}
	public String getACK(){
		String ret = this.xmlACK;
		if(this.type.equals("JSON"))
			ret = this.jsonACK;
		return ret;

	}
	
	// Parser factory with external entities and external DTDs disabled
	private DocumentBuilderFactory newSafeFactory(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the parser rejects one feature, the remaining setFeature calls in this block are
		// skipped, but the XInclude and entity-expansion settings below are still applied.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	private String XMLJdai_to_XMLNew(String xmljdai){
		XmlParser xmlparser = new XmlParser();
		Hashtable data = xmlparser.getData(xmljdai);
		return createXMLNew(data);
	}
	/**
	 * The result is prefilled with XML "", an empty REG_EVENTO and TIPO "", so a failed parse
	 * still returns all three keys.
	 */
	private Hashtable XMLNew_to_XMLJdai(String xmlnew){
		Hashtable ret = new Hashtable();
		Hashtable datos = new Hashtable();
		Hashtable datosevento = new Hashtable();
		String T = "";
		String O = "";
		String tipo = "";
		ret.put("XML", "");
		ret.put("REG_EVENTO", datosevento);
		ret.put("TIPO", tipo);
		Document document = null;
        DocumentBuilderFactory factory = newSafeFactory();
        try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(xmlnew)));

            // The document's first child is taken as the root; "rootevento" selects event
            // handling, and any other name is handled as a ds message.
            Node ds = document.getChildNodes().item(0);
            try{
            	if(ds.getNodeName().equals("ds"))
            		tipo="";
                if(ds.getNodeName().equals("rootevento"))
                		tipo="E";
            }catch(Exception e){
            	tipo ="";
            }
            NodeList dschilds = ds.getChildNodes();
            if(!tipo.equals("E")){
				Node dev = null;
				Node wcd = null;
				// If several dev or wc-d children exist, the last one found is kept; the same
				// holds for i-d and o-d below.
				for(int i = 0; i < dschilds.getLength() ; i++){
					if(dschilds.item(i).getNodeName().equals("dev"))
						dev = dschilds.item(i);
					if(dschilds.item(i).getNodeName().equals("wc-d"))
						wcd = dschilds.item(i);
				}    
				
				Node devid = null;
				Node devod = null;
				if(dev != null){
					NodeList devchilds = dev.getChildNodes();
					for(int i = 0; i < devchilds.getLength(); i++){
						if(devchilds.item(i).getNodeName().equals("i-d"))
							devid = devchilds.item(i);
						if(devchilds.item(i).getNodeName().equals("o-d"))
							devod = devchilds.item(i);
					}
					Hashtable h = new Hashtable();
					// T and O are kept for the async lookup below; missing attributes come back as
					// "".
					T = getAttFromNode(dev, "T");
			        O = getAttFromNode(dev, "O");
			        h.put("T", T);
			        h.put("O", O);
			        h.put("FR", getAttFromNode(dev, "FR"));
			        h.put("CL", getAttFromNode(dev, "CL"));
			        h.put("MSG", getAttFromNode(dev, "MSG"));
			        
					datos.put("dev", h);				
				}
				Node wcdod = null;
				Node wcdid = null;
				// A childless placeholder stands in for a missing wc-d, i-d or o-d, so the wcdid
				// and wcdod tables are always created, possibly empty, and the null checks below
				// are always true.
				Node nodotemp = document.createElement("temp");
				if(wcd == null)
					wcd = nodotemp;
				if(wcd != null){
					NodeList wcdchilds = wcd.getChildNodes();
					for(int i = 0; i < wcdchilds.getLength(); i++){
						if(wcdchilds.item(i).getNodeName().equals("i-d"))
							wcdid = wcdchilds.item(i);
						if(wcdchilds.item(i).getNodeName().equals("o-d"))
							wcdod = wcdchilds.item(i);
					}
				}
									
				if(devid != null){
					NodeList fields = devid.getChildNodes();
					datos.put("devid", getFieldsXMLNew(fields));
				}
				if(devod != null){
					NodeList fields = devod.getChildNodes();
					datos.put("devod", getFieldsXMLNew(fields));
				}
				if(wcdid == null)
					wcdid = nodotemp;
				if(wcdid != null){
					NodeList fields = wcdid.getChildNodes();
					Hashtable temp = getFieldsXMLNew(fields);
					// IDASYNC is added with an empty value only when the message did not supply
					// it.
					newField(temp, "IDASYNC");
					// TIPO is decided here because this block always runs for ds messages. With no
					// dev element, T and O are both "", and contains("") is true for any string,
					// so such messages count as async whenever the pool property is readable.
					if(isAsync(T+O))
						tipo = "A";
					else
						tipo = "S";
					datos.put("wcdid", temp);
				}
				if(wcdod == null)
					wcdod = nodotemp;
				if(wcdod != null){
					NodeList fields = wcdod.getChildNodes();
					Hashtable temp = getFieldsXMLNew(fields);
					newField(temp, "IDASYNC");
					newField(temp, "WCFINOPR");
					datos.put("wcdod", temp);
				}
				XmlParser xmlparser = new XmlParser();
				// Unlike the JSON path, no XML declaration is prefixed here.
				ret.put("XML", xmlparser.generateXML(datos));
			}else{ //los eventos vienen con un formato tipo rootevento > evento
				// The first child of rootevento must be the evento element. Whitespace before it
				// makes the first child a text node with no children, which gives an empty
				// REG_EVENTO.
				Node evento = ds.getFirstChild();
				NodeList valoresevento = evento.getChildNodes();
				for(int i = 0; i < valoresevento.getLength(); i++){
					Node node = valoresevento.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
					    Element elementoInterno = (Element) node;
					    // Each element child becomes one entry mapping its name to its full text
					    // content; a repeated name keeps the last value.
					    datosevento.put(elementoInterno.getNodeName(), elementoInterno.getTextContent());
					}
				}
			}
			ret.put("REG_EVENTO", datosevento);
			ret.put("TIPO", tipo);
		} catch (Exception e) {
			// On failure the prefilled table is returned with TIPO still "" and XML still "".
			System.out.println(e.toString());
		}	
		return ret;
	}

	/**
	 * Returns the attribute's value, or "" when the node lacks it or has no attributes. A null
	 * node throws NullPointerException, which is caught and logged through Tracer. The loop body
	 * runs at most once.
	 */
	private String getAttFromNode(Node node, String att) {
		String attribute = "";
        try {
            int i = 0;
            boolean att_found = false;
            NamedNodeMap attLst = node.getAttributes();
            while (i < attLst.getLength() && !att_found) {
                if (node.getAttributes().getNamedItem(att) == null) {
                    return attribute;
                }
                attribute =  node.getAttributes().getNamedItem(att).getNodeValue();
                att_found = true;
                i++;
            }
        } catch (Exception e) {
        	Tracer.writeError("XmlParser - getAttFromNode: " + e.toString());			
        }
        return attribute;
    }
	
	/**
	 * Returns the same table shape as the XMLNEW path. Event JSON must hold rootevento.evento with
	 * string members dispositivo and idTipoEvento.
	 */
	private Hashtable JSON_to_XMLJdai(String cadenajson){
		Hashtable ret = new Hashtable();
		String tipo = "";
		Hashtable datosevento = new Hashtable();
		ret.put("XML", "");
		ret.put("REG_EVENTO", datosevento);
		ret.put("TIPO", tipo);
		
		try {
			JSONObject json = new JSONObject(cadenajson);
			try{
				// get throws JSONException for a missing key, and that is what selects the event
				// branch.
				json.get("ds");
				tipo = "";
			}catch(JSONException je){
				tipo = "E";
			}
			if(!tipo.equals("E")){
				// Every section here is required: a missing ds, dev, i-d, o-d, wc-d, -T or -O
				// member throws, and the catch returns the prefilled table.
				JSONObject jsonds = (JSONObject)json.get("ds");
				JSONObject jsondev = (JSONObject)jsonds.get("dev");
				String T = jsondev.getString("-T");
				String O = jsondev.getString("-O");
				
				JSONObject jsondevid = (JSONObject)jsondev.get("i-d");
				JSONObject jsondevod = (JSONObject)jsondev.get("o-d");
				JSONObject jsonwcd = (JSONObject)jsonds.get("wc-d");
				JSONObject jsonwcdid = (JSONObject)jsonwcd.get("i-d");
				JSONObject jsonwcdod = (JSONObject)jsonwcd.get("o-d");
				
				//Rellenamos el objeto XML JDAI
				Hashtable datos = new Hashtable();
				Hashtable dev = new Hashtable();
				Hashtable devid = new Hashtable();
				Hashtable devod = new Hashtable();
				Hashtable wcdid = new Hashtable();
				Hashtable wcdod = new Hashtable();
				
				// Only T and O are copied into dev; FR, CL and MSG from the JSON are not carried
				// over.
				dev.put("T", T);
				dev.put("O", O);
				datos.put("dev", dev);
				
				// Values are stored as the objects that get returns, so numbers or nested JSON
				// objects go into the table unconverted.
				Iterator keys = jsondevid.keys();
				while( keys.hasNext() ){
				    String key = (String)keys.next();
				    devid.put(key, jsondevid.get(key));
				}
				keys = jsondevod.keys();
				while( keys.hasNext() ){
				    String key = (String)keys.next();
				    devod.put(key, jsondevod.get(key));
				}
				keys = jsonwcdid.keys();
				while( keys.hasNext() ){
				    String key = (String)keys.next();
				    wcdid.put(key, jsonwcdid.get(key));
				}
				newField(wcdid, "IDASYNC");		
				if(isAsync(T+O))
					tipo = "A";
				else
					tipo = "S";
				
				keys = jsonwcdod.keys();
				while( keys.hasNext() ){
				    String key = (String)keys.next();
				    wcdod.put(key, jsonwcdod.get(key));
				}
				newField(wcdod, "IDASYNC");
				newField(wcdod, "WCFINOPR");
				
				datos.put("devid", devid);
				datos.put("devod", devod);
				datos.put("wcdid", wcdid);
				datos.put("wcdod", wcdod);
				

				XmlParser xmlparser = new XmlParser();
				// The result is prefixed with an XML declaration naming ISO-8859-1.
				ret.put("XML", "<?xml version='1.0' encoding='ISO-8859-1' ?>" + xmlparser.generateXML(datos));
			}else{
				
				JSONObject jsonrootevento = (JSONObject)json.get("rootevento");
				JSONObject jsonevento = (JSONObject)jsonrootevento.get("evento");
				String dispositivo = jsonevento.getString("dispositivo");
				String idTipoEvento = jsonevento.getString("idTipoEvento");
				datosevento.put("dispositivo", dispositivo);
				datosevento.put("idTipoEvento", idTipoEvento);
			}
			ret.put("REG_EVENTO", datosevento);
			ret.put("TIPO", tipo);
		} catch (Exception je) {
			System.out.println(je.toString());
		}
		return ret;
	}
	
	/**
	 * Only element children are read, so whitespace text between fields is skipped.
	 */
	private Hashtable getFieldsXMLNew(NodeList fields){
		Hashtable ret = new Hashtable();
		for (int i = 0; i < fields.getLength(); i++) {
			Node node = fields.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
			    Element elementoInterno = (Element) node;
			    ret.put(elementoInterno.getNodeName(), elementoInterno.getTextContent());
			} 
		}
		return ret;
	}
	
	/**
	 * Returns the F array under the named member, or an empty array if json is null, lacks the
	 * member, or has a different shape there.
	 */
	private JSONArray getFields(JSONObject json, String etiqueta){
		JSONArray ret = new JSONArray();
		if (json != null && json.has(etiqueta)){
			try{
				ret = ((JSONObject)json.get(etiqueta)).getJSONArray("F");
			}catch(Exception e){			
			}
		}
		return ret;
	}
	
	
	
	private String XMLJdai_to_JSON(String cadenaxml){
		String json = "";				
		try {
			XmlParser xmlparser = new XmlParser();
			// XmlParser's tables supply dev, devid, devod, wcdid and wcdod; values are written
			// between quotes as their toString text.
			Hashtable datos = xmlparser.getData(cadenaxml);	
			// The braces opened here (outer object, ds and dev) are closed by "}" after o-d and by
			// the final "}}" after wc-d.
			json = "{ \"ds\": { \"-VERSION\": \"1.1\",";
			// Each attribute written by generarDev ends with ", ", and the dev object is left
			// open, so the i-d member can follow inside dev.
			json += generarDev((Hashtable)datos.get("dev"));
			json += generarNodo("i-d", (Hashtable) datos.get("devid")) + ",";
			json += generarNodo("o-d", (Hashtable)datos.get("devod"));
			json += "},";
			json += generarWcd((Hashtable)datos.get("wcdid"), (Hashtable)datos.get("wcdod"));			
			json += "}}";
		} catch (Exception je) {
			System.out.println(je.toString());
		}
		return json;
	}
	/**
	 * The whole document is walked from the document node, so the root element's name becomes the
	 * outermost key.
	 */
	private String XMLJdaiEvent_to_JSONEvent(String cadenaxml){
		String json = "";				
		try {
			Document document = null;
	        DocumentBuilderFactory factory = newSafeFactory();
	        DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(cadenaxml))); 
			json = writeChilds(document);
		} catch (Exception je) {
			System.out.println(je.toString());
		}
		return json;
	}
	/**
	 * Recursive walk: each child with children becomes "name" : followed by the walk of that
	 * child, and a leaf writes its node value in quotes. "{" is written only when the first child
	 * has children, and " }" after the last. For example, <r><a>1</a></r> gives { "r" : { "a" :
	 * "1" } }.
	 */
	private String writeChilds(Node node){
		String ret = "";
		NodeList childs = node.getChildNodes();
		for(int i = 0; i < childs.getLength(); i++){
			Node child = childs.item(i);
			if(child.hasChildNodes()){
				if(i==0)
					ret += "{";
				ret += " \"" + child.getNodeName() + "\" : ";
				ret += writeChilds(child);
				if(i < (childs.getLength() -1))
					ret += ",";
				else
					ret += " }";
			}else{				
				ret += "\"" + child.getNodeValue() + "\"";
			}
		}
		return ret;
	}
	/**
	 * Attributes missing from the table are left out, and each name gets a "-" prefix, matching
	 * the -T and -O names read on input.
	 */
	private String generarDev(Hashtable nodo){
		String ret = "";
		ret = "\"dev\": { ";
		if(nodo.containsKey("T"))
			ret += "\"-T\": \"" + nodo.get("T") + "\", ";		
		if(nodo.containsKey("O"))
			ret += "\"-O\": \"" + nodo.get("O") + "\", ";
		if(nodo.containsKey("FR"))
			ret += "\"-FR\": \"" + nodo.get("FR") + "\", ";
		if(nodo.containsKey("CL"))
			ret += "\"-CL\": \"" + nodo.get("CL") + "\", ";
		if(nodo.containsKey("MSG"))
			ret += "\"-MSG\": \"" + nodo.get("MSG") + "\", ";
		return ret;
	}
	/**
	 * A null table becomes an empty object through generarNodo.
	 */
	private String generarWcd(Hashtable wcdid, Hashtable wcdod) {
		String ret = "";
		ret = "\"wc-d\": { ";
		ret += generarNodo("i-d", wcdid) + ",";
		ret += generarNodo("o-d", wcdod);
		ret += "}";
		return ret;
	}
	/**
	 * Each field becomes a member of the object, joined with commas inside the braces.
	 * Example: {A=1,B=2} gives "i-d": { "A" : "1","B" : "2" }. A null table gives an empty object.
	 */
	private String generarNodo(String nombre, Hashtable nodo) {
		String ret = "";
		String campos = "";
		if (nodo != null) {
			ret = "\"" + nombre + "\": { ";
			Enumeration e = nodo.keys();
			String key = "";
			while (e.hasMoreElements()) {
				if(!campos.equals(""))
					campos += ",";
				key = e.nextElement().toString();
				// Members follow Hashtable enumeration order, not the order in which fields
				// arrived.
				campos += "\"" + key + "\" : \"" + nodo.get(key) + "\"";
			}
			ret += campos + " }";
		} else {
			ret = "\"" + nombre + "\": { }";
		}
		return ret;
	}
	
	/**
	 * Builds a ds element with VERSION 1.1, dev attributes and i-d/o-d children from the tables,
	 * then serialises it without an XML declaration. Any failure returns "".
	 */
	private String createXMLNew(Hashtable data) {
		String ret = "";
		Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
			Element ds = document.createElement("ds");
			ds.setAttribute("VERSION", "1.1");
			/********** dev ********************/
			Element dev = document.createElement("dev");
			if (data.containsKey("dev")) {
				// Values are cast to String, so a non-String dev value throws, and the method then
				// returns "".
				Hashtable datadev = (Hashtable) data.get("dev");
				Enumeration e = datadev.keys();
				String key = "";
				while (e.hasMoreElements()) {
					key = e.nextElement().toString();
					dev.setAttribute(key, (String) datadev.get(key));
				}
			}
			
			/********** wcd ********************/
			Element wcd = document.createElement("wc-d");
					
			// dev is appended whether or not it has children, while wc-d is appended only when
			// bwcd shows it received i-d or o-d.
			boolean bdev = false, bwcd = false;
			/********** id ********************/
			if (data.containsKey("devid")) {
				Element devid = document.createElement("i-d");
				this.setFieldsNew(document, devid, (Hashtable) data.get("devid"));
				dev.appendChild(devid);
				bdev = true;
			}
			if (data.containsKey("devod")) {
				Element devod = document.createElement("o-d");
				this.setFieldsNew(document, devod, (Hashtable) data.get("devod"));
				dev.appendChild(devod);
				bdev = true;
			}
			Element wcdid;
			if (data.containsKey("wcdid")) {
				wcdid = document.createElement("i-d");
				this.setFieldsNew(document, wcdid, (Hashtable) data.get("wcdid"));
				wcd.appendChild(wcdid);
				bwcd = true;
			}
			/********** od ********************/
			Element wcdod;
			if (data.containsKey("wcdod")) {
				wcdod = document.createElement("o-d");
				this.setFieldsNew(document, wcdod, (Hashtable) data.get("wcdod"));
				wcd.appendChild(wcdod);
				bwcd = true;
			}
			ds.appendChild(dev);
			if (bwcd)
				ds.appendChild(wcd);
			document.appendChild(ds);
			// transform the DOM Object to an XML string
			StringWriter sw = new StringWriter();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.transform(new DOMSource(document), new StreamResult(sw));
			ret = sw.toString();		

		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Each entry becomes a child element named by its key, so keys must be valid element names or
	 * createElement throws. A String becomes text content. A String[] becomes attributes taken
	 * from "name=value" entries, and an entry with no "=" becomes an attribute with an empty
	 * value.
	 */
	private void setFieldsNew(Document document, Element elem, Hashtable fields) {
		Enumeration enumer = fields.keys();
		String key = "";
		String sep = "@";
		String value = "";
		while (enumer.hasMoreElements()) {
			key = enumer.nextElement().toString();
			Element field = document.createElement(key);
			Object obj = fields.get(key);
			if (obj instanceof String) {
				field.setTextContent((String) obj);
			} else if (obj instanceof String[]) {
				String[] extraFields = (String[]) obj;
				int index = 0;
				for (int i = 0; i < extraFields.length; i++) {
					index = extraFields[i].indexOf("=");
					if (index > 0) {
						field.setAttribute(extraFields[i].substring(0, index), extraFields[i].substring(index + 1));
					} else {
						field.setAttribute(extraFields[i], "");
					}
				}
			}
			// A Vector is joined with "@" before, between and after its items, and S="@" records
			// the separator; e.g. [a, b] gives "@a@b@".
			if (obj instanceof Vector) {
				value = sep;
				for (int i = 0; i < ((Vector)obj).size(); i++) {
					value += ((Vector)obj).elementAt(i).toString() + sep;
				}
				field.setAttribute("S", sep);
				field.setTextContent(value);
			}

			elem.appendChild(field);
		}
	}
	
	/**
	 * Returns true when the code appears as a substring of the APL.OPERATIVES.POOL property; any
	 * exception during the lookup gives false.
	 */
	private boolean isAsync(String operativa){
		boolean ret = false;
		String aploperativespool = "";
		try {
			aploperativespool = IsbanProperties.getProperty("APL.OPERATIVES.POOL");
			if(aploperativespool.contains(operativa))
				ret = true;
		} catch (Exception e) {
			aploperativespool = "";
		}	
		return ret;
	}
	
	/**
	 * Values the message supplied are kept; only a missing key gets an empty value.
	 */
	private void newField(Hashtable temp, String nombre){
		if(!temp.containsKey(nombre))
			temp.put(nombre, "");
	}
	
	/**
	 * Returns T followed by O from the root's first dev child. A parse failure returns "", and
	 * with no dev child getAttFromNode yields "" for each attribute.
	 */
	private String getDispOp(String xml){
		String ret="";
		try {
			Document document = null;
	        DocumentBuilderFactory factory = newSafeFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(xml))); 
			Node ds = document.getChildNodes().item(0);
			NodeList dschilds = ds.getChildNodes();
			Node dev = null;
			for(int i = 0; i < dschilds.getLength() ; i++){
				if(dschilds.item(i).getNodeName().equals("dev")){
					dev = dschilds.item(i);
					break;
				}
			}
			ret = getAttFromNode(dev, "T") + getAttFromNode(dev, "O");
		} catch (Exception e) {
		} 
		return ret;
	}
}
