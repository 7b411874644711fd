package com.torrarix.ia.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Construye, envía y analiza mensajes SOAP.
 */

public class WS {

	/**
	 * A non-namespace-aware DOM: prefixed names are plain strings and namespaces are plain xmlns
	 * attributes.
	 */
	private DocumentBuilder builder;
	private Document document;
	private Element root;
	private Element header;
	private Element body;
	private Element metodo;
	private Element security;
	private String prefijoSoap = "soapenv";
	private String prefijoMethod = "new";
	private String prefijoSecurity = "wsse";
	private String prefijoSoap2 = "SOAP-ENV";
	private String prefijoS12 = "S12";
	private String urlEnvelope = "http://schemas.xmlsoap.org/soap/envelope/";
	private String urlS12 = "http://www.w3.org/2003/05/soap-envelope";
	private String urlSecurity = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private String tracename = "WS";
	private String url = "";
	private String xmlsoap = "";

	public static final String SOAP = "soapName";
	public static final String PREFIX = "prefix";
	public static final String METHOD = "methodName";
	public static final String URL = "URL";
	public static final String XMLENTRADA = "XMLENTRADA";

	/**
	 * Read once, when the class loads; later property changes are not seen.
	 */
	private static final String domainFileName = IsbanProperties.getProperty("APL.DOMAINFILE");
	/**
	 * Constructor que genera el mensaje SOAP a partir de los parámetros.
	 * @param down parámetros para la llamada.
	 */
	public WS(Hashtable down){
		try{

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and external DTDs are never fetched while parsing the body
			// fragment.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			document = builder.newDocument();

			// Crear Envelope
			createRoot(down.get("XMLNSNEW").toString());

			//Crear Header
			createHeader();

			//Obtener URL
			url = down.get("URL").toString();

			// Crear Body
			createBody();

			//Crear metodo
			setMethod(down.get("METODO").toString(),down.get("FACADE").toString());

			//Microcabecera en xml
			setXMLBody(down.get("XMLENTRADA").toString());

			//Security
			if (down.get("ACTOR")!=null && !down.get("ACTOR").toString().equals("")){
				// When ACTOR is set, MUSTUNDERSTAND, ROLE, USERNAME and PASSWORD become mandatory.
				setSecurity(down.get("ACTOR").toString(),down.get("MUSTUNDERSTAND").toString(),down.get("ROLE").toString(),down.get("USERNAME").toString(),down.get("PASSWORD").toString());
				//añadir elemento security a header
				header.appendChild(security);
			}

			// Genera soap
			genSoap();

			//generar texto Soap
			xmlsoap = generateTextXML();

			// Trace sin la contraseña
			String trazaSoap = xmlsoap;
			if (security != null) {
				// Masks only the trace copy. Lazy, dot-matches-newline match, so each Password
				// element is masked separately, tags kept, even across lines.
				trazaSoap = trazaSoap.replaceAll("(?s)(<" + prefijoSecurity + ":Password>).*?(</" + prefijoSecurity + ":Password>)", "$1****$2");
			}
			Tracer.writeTrace(tracename, "WS - [xmlsoap]: " + trazaSoap);					 

		}catch(Exception e){
			Tracer.writeError(tracename + ": " + e.toString());
		}
	}//WS

	/**
	 * Constructor.
	 * 
	 * <br>Parámetros de soapInfo
     * <table summary ="soapInfo">
     * <tr>
     * <th>KEY</th>
     * <th>Tipo</th>
     * <th>Descripción</th>
     * <th>Obligatoriedad</th>
     * <th>Domains</th>
     * </tr>
     * <tr>
     * <td>soapName</td>
     * <td>String</td>
     * <td>Identificador de SOAP (SOAP-ENV, SOAP, ...)</td>
     * <td>Obligatoria</td>
     * <td>row</td>
     * </tr>
     * <tr>
     * <td>prefix</td>
     * <td>String</td>
     * <td>Prefijo que se añadirá a cada key que se crea con setAttribute(prefijo + key,(String) elementInfo.get(key)). Puede ser por ejemplo "SOAP-ENV:".</td>
     * <td>Opcional</td>
     * <td>row</td>
     * </tr>
     * <tr>
     * <td>methodName</td>
     * <td>String</td>
     * <td>Nombre del elemento método (Body->MetodoName).
     * <td>Opcional</td>
     * <td>row</td>
     * </tr>
     * <tr>
     * <td>URL</td>
     * <td>String</td>
     * <td>URL donde se hará la invocación
     * <td>Obligatoria</td>
     * <td>row</td>
     * </tr>
     * <tr>
     * <td>XMLENTRADA</td>
     * <td>String</td>
     * <td>Cuerpo.
     * <td>Obligatoria</td>
     * <td>row</td>
     * </tr>
     * </table>
	 * @param soapInfo
	 * @param envelopeInfo atributos del Envelope
	 * @param headerInfo atributos del Header
	 * @param bodyInfo atributos del Body
	 * @param methodInfo atributos del elemento método
	 */
	public WS(Hashtable soapInfo, Hashtable envelopeInfo, Hashtable 
			headerInfo, Hashtable bodyInfo, Hashtable methodInfo){
		try {

			// Extract SOAP data
			String soapName = (String)soapInfo.get(WS.SOAP);
			String prefix = (String)soapInfo.get(WS.PREFIX);
			String methodName = (String)soapInfo.get(WS.METHOD);
			String soapurl = (String)soapInfo.get(WS.URL);
			String xml = (String)soapInfo.get(WS.XMLENTRADA);

			// Create document 
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			document = builder.newDocument();

			// Create root
			if (envelopeInfo != null){
				// Without envelopeInfo root stays null and genSoap fails, so envelopeInfo is
				// required in practice.
				root = createElement(soapName + ":Envelope",
						prefix, envelopeInfo);	
			}

			// Create Header
			if (headerInfo != null){
				header = createElement(soapName + ":Header",
						prefix, headerInfo);				
			}

			// Create Body
			
			  if (bodyInfo != null){ body = createElement( soapName + ":Body",prefix,bodyInfo); }
			 
			if (methodInfo != null){
				// Method attributes never get the prefix. Without methodInfo metodo stays null and
				// setXMLBody only logs an error.
				metodo=createElement(methodName,"",methodInfo);
			}
		
			
			url = soapurl;

			// Microcabecera en xml
			setXMLBody(xml);

			// Genera soap
			genSoap();

			// Crear el XML final
			xmlsoap = generateTextXML();

						
			// Trace
			Tracer.writeTrace(tracename, "WS - [xmlsoap]: " + xmlsoap);

		}catch(Exception e){
			Tracer.writeError(tracename + ": " + e.toString());
		}
	}

	public Element createElement(String elementName, String prefix, Hashtable elementInfo){
		Element element = document.createElement(elementName);
		Set keys = elementInfo.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()){
			String key = (String) iterator.next();
			// Example: prefix "SOAP-ENV:" and key "encodingStyle" give attribute
			// "SOAP-ENV:encodingStyle". Values must be Strings.
			element.setAttribute(prefix + key, 
					(String) elementInfo.get(key));
		}
		return element;
	}
	public void createRoot(String xmlnsnew){
		root = document.createElement(getRootName());

		//Añadir namespaces
		root.setAttribute("xmlns:" + prefijoSoap,urlEnvelope);
		root.setAttribute("xmlns:" + prefijoMethod,xmlnsnew);
	}//createRoot

	public void createHeader(){
		header = document.createElement(getHeaderName());	    
	}//createHeader

	public void createBody(){
		body = document.createElement(getBodyName());
	}//createBody

	public void genSoap(){	 
		// Order is fixed: Header first, then Body holding the method element.
		if (header!=null) {
			root.appendChild(header);
		}

		if (body!=null) {
			if (metodo != null) {
				body.appendChild(metodo);
			}
			root.appendChild(body);
		}	

		document.appendChild(root);

	}//genSoap

	public String getRootName(){
		String ret = "";
		ret = prefijoSoap + ":Envelope";
		return ret;
	}//getRootName

	public String getHeaderName(){
		String ret = "";
		ret = prefijoSoap + ":Header";
		return ret;
	}

	public String getBodyName(){
		String ret = "";
		ret = prefijoSoap + ":Body";
		return ret;
	}

	public void setMethod(String method,String facade){
		metodo = document.createElement(prefijoMethod + ":" + method);
		metodo.setAttribute("facade",facade);
	}

	public void setXMLBody(String xml){
		// The wrapper lets a fragment with several top-level elements or bare text parse as one
		// document. The wrapper itself is dropped.
		String mixml = "<?xml version='1.0' encoding='UTF-8'?>" + "<MicabeceraXML>" + xml + "</MicabeceraXML>";

		try {
			Document df = builder.parse(new InputSource(new StringReader(mixml)));

			// Obtener los hijos del elemento raiz "MicabeceraXML".
			// Son los elementos que hay que mezclar.
			Element e = df.getDocumentElement ();
			NodeList childs = e.getChildNodes();

			for (int i=0; i<childs.getLength(); i++) {

				// Importar cada nodo en el elemento método
				Node replacingNode = document.importNode(childs.item(i),true);
				metodo.appendChild(replacingNode);
			}

		} catch (Exception e){
			Tracer.writeError(tracename + " - setXMLBody: " + e.toString());
		}				
	}//setXMLBody

	public void  setSecurity(String actor,String mustUnderstand,String role,String username,String password){
		security = document.createElement(prefijoSecurity + ":Security");
		security.setAttribute(prefijoSoap2 + ":actor",actor);
		security.setAttribute(prefijoSoap2 + ":mustUnderstand",mustUnderstand);
		security.setAttribute(prefijoS12 + ":role",role);
		security.setAttribute("xmlns:" + prefijoSecurity,urlSecurity);
		security.setAttribute("xmlns:" + prefijoSoap2,urlEnvelope);
		security.setAttribute("xmlns:" + prefijoS12,urlS12);


		Element user = document.createElement(prefijoSecurity + ":UsernameToken");
		Node elemusername = document.createElement(prefijoSecurity + ":Username");
		elemusername.appendChild(document.createTextNode(username));
		Node elempassword = document.createElement(prefijoSecurity + ":Password");
		elempassword.appendChild(document.createTextNode(password));
		user.appendChild(elemusername);
		user.appendChild(elempassword);

		security.appendChild(user);

	}//setSecurity

	public String generateTextXML(){
		String ret = "";		
		try {

			StringWriter sw = new StringWriter();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();						    
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.transform(new DOMSource(document), new StreamResult(sw));			 
			ret =sw.toString();			 
		} catch (Exception e){
			Tracer.writeError(tracename + " - generateTextXML: " + e.toString());
		}
		// Empty string when serialization fails.
		return ret;
	}

	public String getError(){
		return "";
	}

	// Función que comprueba que el documento esta bien formado (no tiene
	// errores sintácticos) y contiene el bloque "Body".
	public static boolean isValidResponse(String soap){
		boolean ret = true;

		String cabecera = "<?xml version='1.0' encoding='UTF-8'?>";
		String soapentrada=soap;

		// soap must not be null: this call is outside the try.
		if (!soap.startsWith("<?xml")) {
			soapentrada = cabecera + soap;
		}		
		try {

			// Obtener entrada como "DOM"
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(soapentrada)));

			// Obtener primer nivel. Debería de llamarse "Envelope", "SOAP-ENV:Envelope" o algo así.
			Node envelope = document.getFirstChild();

			Node header = null;
			Node body = null;

			// Buscar los bloques "Body" y "Header"
			for (int i=0;i<envelope.getChildNodes().getLength();i++){

				Node child = envelope.getChildNodes().item(i);
				// Substring match; the last child whose name contains "Body" wins.
				if(child.getNodeName().indexOf("Body")>=0) body = child;
				if(child.getNodeName().indexOf("Header")>0) header = child;
			}						

			if (body == null) {
				ret = false;
			}

			// Al ser un "DOM" si se ha generado ya esta bien formado. Lo que pudiera originar un error
			// es que no se le introdujese el formato adecuado a la cadena de entrada.
		} catch (Exception e) {
			ret = false;

		} 

		System.out.println("isValidResponse:"+ret);
		return ret;		    	
	}//isValidResponse

	// Función que extrae el contenido del Body en XMLSALIDA y devuelve
	// "0", "WS0000" si es un Fault o "WS0001" si la respuesta no es válida.
	public static String getXMLResponse(String soapentrada, Hashtable out){
		String ret="";

		// XMLSALIDA is always present, empty when the response is invalid.
		out.put("XMLSALIDA","");
		String xmlstring="";
		String cabecera = "<?xml version='1.0' encoding='UTF-8'?>";

		if( isValidResponse(soapentrada)){
			if (!soapentrada.startsWith("<?xml")) {
				soapentrada = cabecera + soapentrada;
			}

			try {

				// Obtener entrada como "DOM"
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(soapentrada)));

				// Obtener primer nivel. Debería de llamarse "Envelope", "SOAP-ENV:Envelope" o algo así.
				Node envelope = document.getFirstChild();

				Node body=null;

				// Buscar el bloque "Body"
				for (int i=0;i<envelope.getChildNodes().getLength();i++){
					Node child = envelope.getChildNodes().item(i);
					if(child.getNodeName().indexOf("Body")>=0) body = child;

				}						

				Node subbody=null;	
				boolean err=false;				 
				
				for (int i=0;i<body.getChildNodes().getLength();i++){
					Node child = body.getChildNodes().item(i);
					// The last element child of Body is taken; text and whitespace nodes are
					// skipped.
					if (child.getNodeType() == Node.ELEMENT_NODE) subbody = child;
				}
				
				if (subbody !=null) {
					// indexOf > 0 requires a prefix: "soapenv:Fault" counts as a fault, an
					// unprefixed "Fault" gives "0".
					if(subbody.getNodeName().indexOf("Fault")>0) err=true;
				}
				
				StringWriter sw = new StringWriter();
				if (subbody!=null) {
				Transformer serializer = TransformerFactory.newInstance().newTransformer();						    
				serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				serializer.transform(new DOMSource(subbody), new StreamResult(sw));			 
				xmlstring =sw.toString();	
				}
				if (err) {
					// Ha sido un error, por lo que el Cuerpo lo contiene como body->fault.
					out.put("XMLSALIDA",xmlstring);
					ret="WS0000";
				} else {
					out.put("XMLSALIDA",xmlstring);
					ret="0";
				}

				// Si ha habido errores
			} catch (Exception e) {
				Tracer.writeError("WS - getXMLResponse: " + e.toString());
				System.out.println(e.toString());				
				ret="WS0001";
			} 	
		}else ret="WS0001";
		return ret;		    	
	}//getXMLResponse

	public static String getDomainName(){
		return getDomainName(null);
	}

	/**
	 * Obtiene el dominio a partir de la propiedad DOMAIN.NAME y en
	 * caso de especificar el parámetro id recuperar el sufijo.
	 * @param id Sufijo que indica el dominio.
	 * @return Nombre del dominio al que debiera apuntar, o "WS0002" si no existe.
	 */
	public static String getDomainName(String id) {
		String domainName = "DOMAIN.NAME";

		if (id != null && !id.equals("") ) {
			// Example: id "ES" reads DOMAIN.NAME.ES from the file named by APL.DOMAINFILE.
			domainName = domainName + "." + id;
		}

		String result = IsbanProperties.getProperty(domainFileName, domainName);
		if ( result == null || StringUtils.isEmpty(result) ) {
			Tracer.writeTrace("WS", domainName + " property from " + domainFileName + "does not exist." );
			result = "WS0002";
		}
		return result;
	}

	public String invoke(){
		String ret =""; 
		try {

			// Obtener URL
			URL url1 = new URL(url);

			// Abrir conexion
			HttpURLConnection http = (HttpURLConnection) url1.openConnection();

			// Definir propiedades y asignar XML
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setUseCaches(false);
			http.setRequestProperty("Content-Length"," " + xmlsoap.length());

			String contenttype= IsbanProperties.getProperty("tools.WSEncoding");
			// An empty or missing property falls back to ISO-8859-1, used both in the header and
			// to encode the body.
			if (contenttype==null || contenttype.equals(""))
			{
				contenttype="ISO-8859-1";
			}
			http.setRequestProperty("Content-Type","text/xml;charset=" + contenttype);
			
			// Escribir información
			BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(http.getOutputStream(), contenttype));			
			osw.write(xmlsoap);
			osw.flush();
			osw.close();						

			BufferedReader rd =null;
			String line,xml="";
			boolean encode=false;         
			// Leer retorno; si no se puede, se lee el flujo de error
			try { 
				// On an HTTP error status getInputStream throws, so the error stream, which can
				// hold a SOAP Fault, is read instead.
				rd = new BufferedReader(new InputStreamReader(http.getInputStream())); 
			} catch (Exception e) { 
				Tracer.writeTrace(tracename, "WS - Invoke: " + e.toString());
				rd = new BufferedReader(new InputStreamReader(http.getErrorStream())); 
			}

			while ((line = rd.readLine()) != null) { 
				// Lines before the first one starting with "<?xml" or "<SOAP" (any case) are
				// dropped. From then on lines are joined without newlines.
				if(line.startsWith("<?xml") || line.toUpperCase().startsWith("<SOAP")) encode=true;
				if (encode) xml+=line; 
			} 

			// TRACE
			Tracer.writeTrace(tracename, xml);
			ret=xml;
			rd.close();
		} catch (Exception e){
			// On failure the exception text is returned. It does not parse as XML, so
			// getXMLResponse reports WS0001.
			ret = e.toString();
			Tracer.writeError(tracename + " - invoke: " + e.toString());
		}

		return ret;
	}//invoke

}
