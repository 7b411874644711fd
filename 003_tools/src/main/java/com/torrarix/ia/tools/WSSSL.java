/*
 * Builds a SOAP request as a DOM document from hashtable inputs, serializes it to text, posts it
 * over HTTPS after checking the server's certificates against a trust store, and pulls the payload
 * out of SOAP responses. A constructor fills the document (envelope, optional header with
 * WS-Security credentials, body, method element and the caller's XML) and stores the serialized
 * text and target URL. invoke() then calls verify(), which builds the SSL socket factory that
 * invoke() uses for the connection. The static helpers validate a response, extract the element
 * inside its Body into an output table, and read domain names from a properties file.
 */
package com.torrarix.ia.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.security.cert.X509Certificate;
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
 * Instances are single-use: each constructor builds one request document, and invoke() sends its
 * serialized form to the stored URL.
 */
public class WSSSL
{	
	//XML de entrada
	private DocumentBuilder builder;
	/**
	 * Output DOM being built; the same builder is also reused by setXMLBody to parse the caller's
	 * fragments before importing them here.
	 */
	private Document document;
	
	//XML de salida
	private Element root;
	private Element header;
	private Element body;
	/**
	 * Must exist before setXMLBody runs, because the caller's XML is appended into this element.
	 */
	private Element metodo; //body
	/**
	 * Stays null unless setSecurity is called; the first constructor tests this to decide whether
	 * the full message may be traced.
	 */
	private Element security; //header

	
	/**
	 * Prefixes used to build qualified tag names; prefijoMethod is bound to the caller's namespace
	 * in createRoot.
	 */
	private String prefijoSoap = "soapenv";
	private String prefijoMethod = "new";
	private String prefijoSecurity = "wsse";
    /**
     * These two prefixes appear only on the Security element's attributes, where each gets its own
     * xmlns declaration.
     */
    private String prefijoSoap2 = "SOAP-ENV";
    private String prefijoS12 = "S12";
	
	private String urlEnvelope = "http://schemas.xmlsoap.org/soap/envelope/";
    private String urlS12 = "http://www.w3.org/2003/05/soap-envelope";
    private String urlSecurity =
              "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    private String tracename = "WSSSL";
    /**
     * Endpoint address; both verify (host and port) and invoke (connection) parse it, so it must
     * be set before either is called.
     */
    private String url="";
    /**
     * Serialized request sent by invoke; it stays empty if the constructor's try block fails
     * before serialization.
     */
    private String xmlsoap="";
    
    /**
     * Keys read from the "soap" table passed to the second constructor.
     */
    public static final String SOAP = "soapName";
    public static final String PREFIX = "prefix";
    public static final String METHOD = "methodName";
    public static final String URL = "URL";
    public static final String XMLENTRADA = "XMLENTRADA";
    
    /**
     * JDK home directory; combined with TRUSTSTORE_PATH it gives the default cacerts file used
     * when no trust store is configured.
     */
    private static final String JAVA_PATH = System.getProperty("java.home");

    private static final String TRUSTSTORE_PATH =
         File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";

    private static final String TRUSTSTORE_PASS = "changeit";
    
    /**
     * timeout is the read timeout in milliseconds on the verification socket; port 443 is used
     * unless the URL names an explicit port.
     */
    protected int timeout = 60000;
    protected int port = 443;
    /**
     * Static, so it is shared by every instance: verify writes it and invoke reads it, and a
     * verify on another instance replaces it.
     */
    private static SSLSocketFactory sslSocketFactory;
    private static HttpsURLConnection conn;
    
    String hostname = "";
    
    /**
     * Read once when the class loads; getDomainName looks its keys up in this file.
     */
    private static final String domainFileName = IsbanProperties.getProperty("APL.DOMAINFILE");
	
	/**
	 * Required keys: XMLNSNEW, URL, METODO, FACADE and XMLENTRADA; if ACTOR is non-empty,
	 * MUSTUNDERSTAND, ROLE, USERNAME and PASSWORD are required too. A missing key throws from
	 * toString, is caught below, and leaves xmlsoap empty.
	 */
	public WSSSL(Hashtable down)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			
			//xml de salida
			document = builder.newDocument();
			
			//root
			this.createRoot(down.get("XMLNSNEW").toString());
			
			//header
			this.createHeader();
			
			//url
			url = down.get(WSSSL.URL).toString();
			
			//BODY
			this.createBody();
			
			//METHOD
			this.setMethod(down.get("METODO").toString(), down.get("FACADE").toString());
			
			//XMLENTRADA 
			this.setXMLBody(down.get("XMLENTRADA").toString());
	
			//security?
			if (down.get("ACTOR")!=null && !down.get("ACTOR").toString().equals(""))
	        {
	         // setMethod runs earlier so setXMLBody has a target; the security block is appended
	         // to the header here because genSoap only attaches the header itself.
	         this.setSecurity(down.get("ACTOR").toString(), down.get("MUSTUNDERSTAND").toString(),
	                  	down.get("ROLE").toString(), down.get("USERNAME").toString(),
	                  	down.get("PASSWORD").toString());
	         header.appendChild(security);
	        }
			
			//Generar SOAP y convertir a texto
			this.genSoap();
			// genSoap must run first; until then the root is not attached to the document and
			// serialization yields no envelope.
			xmlsoap = this.generateTextXML();
			
			// Con credenciales no se traza el mensaje para no dejar la password en el log
			if (security == null)
				Tracer.writeTrace(tracename,"WS - [xmlsoap]: "+xmlsoap);
			else
				Tracer.writeTrace(tracename,"WS - [xmlsoap]: (mensaje con credenciales, no se traza)");
			
		}
		catch (Exception e)
		{
            // Errors are only logged, so callers get an object whose request text may be empty.
            Tracer.writeError(tracename+": "+e.toString());
		}
	}
	
	/**
	 * Each table except soap maps attribute names to values for one element; a null table means
	 * that element is not created.
	 */
	public WSSSL (Hashtable soap, Hashtable envelope, Hashtable header, Hashtable body, Hashtable method)
	{
		// The soap table supplies the tag prefix, attribute prefix, method name, URL and XML
		// fragment under the SOAP/PREFIX/METHOD/URL/XMLENTRADA keys.
		String soapName="", prefix="", methodName="", soapurl="", xml="";
		
		try
		{
			soapName = (String)soap.get(SOAP);
			prefix = (String)soap.get(PREFIX);
			methodName = (String)soap.get(METHOD);
			soapurl = (String)soap.get(URL);
			xml = (String)soap.get(XMLENTRADA);
		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			
			//xml de salida
			document = builder.newDocument();
			
			if (envelope!=null)
				this.root = createElement(soapName+":Envelope",prefix, envelope);
			
			if (header!=null)
				this.header = createElement(soapName+":Header",prefix, header);
			
			if (body!=null)
				this.body = createElement(soapName + ":Body",prefix, body);
			
			if (method!=null)
				this.metodo = createElement(methodName,"", method);
			
			//url
			url = soapurl;
			
			this.setXMLBody(xml);
	
			//Generar SOAP y convertir a texto
			this.genSoap();
			xmlsoap = this.generateTextXML();
			
            // Traced in full, since this path never creates a Security element.
            Tracer.writeTrace(tracename,"WS - [xmlsoap]: "+xmlsoap);
			
		}
		catch (Exception e)
		{
            Tracer.writeError(tracename+": "+e.toString());
		}		
	}
	
	/**
	 * Each attribute name is prefix plus key: with prefix "xmlns:" and key "soap" the attribute
	 * becomes "xmlns:soap". Values are cast to String, so a non-string value throws
	 * ClassCastException.
	 */
	public Element createElement (String tagname, String prefix, Hashtable atts)
	{
		Element element = document.createElement(tagname);
		Set k = atts.keySet();
		for (Iterator e = k.iterator(); e.hasNext();)
		{
		  String key = (String)e.next();
		  element.setAttribute(prefix+key, (String)atts.get(key));
		}
		
		return element;
	}
	
	/**
	 * Declares two namespaces on the Envelope: the SOAP prefix to the envelope namespace, and the
	 * method prefix to the caller's namespace.
	 */
	public void createRoot(String xmlnsnew)
	{
		//root
		root = document.createElement(this.getRootName());		
		root.setAttribute("xmlns:"+prefijoSoap, urlEnvelope);
		root.setAttribute("xmlns:"+prefijoMethod, xmlnsnew);		
	}
	
	public void createHeader()
	{
		//header
		header = document.createElement(this.getHeaderName());
	}
	
	public void createBody()
	{
		//BODY
		body = document.createElement(this.getBodyName());
	}	
	
	/**
	 * Assembles header then body under the root, and the method element inside the body. The root
	 * is then added to the document, which DOM allows only once, so a second call throws.
	 */
	public void genSoap()
	{
		if (header != null)
			root.appendChild(header);			
		
		if (body != null)
		{
			if (metodo != null)
				body.appendChild(metodo);
			
			root.appendChild(body);
		}
		document.appendChild(root);		
	}
	
	/**
	 * Example: with prefijoSoap "soapenv" this yields "soapenv:Envelope"; the header and body
	 * names below follow the same pattern.
	 */
	public String getRootName ()  
	{
        String ret="";
        ret = prefijoSoap+":Envelope";
        return ret;
	}
	
	public String getHeaderName ()  
	{
        String ret="";
        ret = prefijoSoap+":Header";
        return ret;
	}
	
	public String getBodyName ()  
	{
        String ret="";
        ret = prefijoSoap+":Body";
        return ret;
	}	
	
	/**
	 * Example: method "consulta" and facade "F" give <new:consulta facade="F"/>; a second call
	 * replaces the element, discarding any content added to the old one.
	 */
	public void setMethod (String method, String facade)
	{
		metodo = document.createElement(prefijoMethod+":"+method);
		metodo.setAttribute("facade", facade);
	}
	
	/**
	 * Wrapping the fragment in a temporary root lets input with several top-level elements or
	 * loose text parse as one document; parse errors are logged and leave the method element
	 * without content.
	 */
	public void setXMLBody (String xml)
	{
		String mixml = "<?xml version='1.0' encoding='UTF-8'?><MicabeceraXML>"+
						xml+"</MicabeceraXML>";
		try
		{
			Document df = builder.parse(new InputSource(new StringReader(mixml)));
			
			Element e = df.getDocumentElement();
			NodeList childs = e.getChildNodes();

			for (int i=0;i<childs.getLength();i++)
			{
				// Nodes cannot move between documents, so each child is deep-copied into the
				// output document; copying leaves the source list unchanged, which keeps index
				// iteration valid.
				Node replacingNode = document.importNode(childs.item(i), true);
				metodo.appendChild(replacingNode);
			}
		}
		catch (Exception e)
		{
            Tracer.writeError(tracename+" - setXMLBody: "+e.toString());
		}		
	}	
	
	/**
	 * Builds a Security block holding a UsernameToken whose username and password are text nodes;
	 * the caller must append it to the header.
	 */
	public void setSecurity (String actor, String mustUnderstand, String role, 
							String username, String password)
	{
	   security= document.createElement(prefijoSecurity+":Security");
	   security.setAttribute(prefijoSoap2+":actor",actor);
	   security.setAttribute(prefijoSoap2+":mustUnderstand",mustUnderstand);
	   security.setAttribute(prefijoS12+":role",role);
	   security.setAttribute("xmlns:"+prefijoSecurity,urlSecurity);
	   security.setAttribute("xmlns:"+prefijoSoap2,urlEnvelope);
	   security.setAttribute("xmlns:"+prefijoS12,urlS12);

	   Element user= document.createElement(prefijoSecurity+":UsernameToken");
	   Node elemusername = document.createElement(prefijoSecurity+":Username");
	   elemusername.appendChild(document.createTextNode(username));
	   Node elempassword = document.createElement(prefijoSecurity+":Password");
	   elempassword.appendChild(document.createTextNode(password));
	   user.appendChild(elemusername);
	   user.appendChild(elempassword);
	   security.appendChild(user);	   
	}
	
	
	/**
	 * Identity transform of the whole document with the XML declaration omitted; returns an empty
	 * string if serialization fails.
	 */
	public String generateTextXML()
	{
		String ret="";
		try
		{
		    StringWriter sw = new StringWriter();
		    Transformer serializer = TransformerFactory.newInstance().newTransformer();
		    serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		    serializer.transform(new DOMSource(document),new StreamResult(sw));
		    ret = sw.toString();
		}
		catch (Exception e)
		{
            Tracer.writeError(tracename+" - generateTextXML: "+e.toString());
		}
		return ret;
	}
	
	public String getError()
	{
		String error = "";
		return error;
	}
	
	/**
	 * Adds an XML declaration if missing, parses with DOCTYPE declarations rejected, and returns
	 * true only when the document's first child has a child whose name contains "Body". Any parse
	 * failure returns false.
	 */
	public static boolean isValidResponse (String soap)
	{
		boolean ret=true;
		String cabecera = "<?xml version='1.0' encoding='UTF-8'?>";
		String soapentrada = soap;
		if (!soap.startsWith("<?xml"))
			soapentrada = cabecera+soap;
		
		try
		{		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();			
			Document document = builder.parse(new InputSource(new StringReader(soapentrada)));			
			Node envelope = document.getFirstChild();
			Node header=null, body=null;
			for (int i=0;i<envelope.getChildNodes().getLength(); i++)
			{
				Node child = envelope.getChildNodes().item(i);
				// indexOf(...) >= 0 matches both "Body" and prefixed names such as "soap:Body";
				// the last matching child wins.
				if (child.getNodeName().indexOf("Body")>=0)
					body = child;
				if (child.getNodeName().indexOf("Header")>0)
					header = child;
			}
			
			if (body == null)
				ret = false;
			
		}
		catch (Exception e)
		{
			ret = false;
		}
		System.out.println("isValidResponse:"+ret);
		return ret;
	}
	
	/**
	 * Esta funcion elimina las etiquetas SOAP y devuelve el XML de la respuesta
	 * @param soapentrada respuesta SOAP recibida
	 * @param out tabla donde se deja el XMLSALIDA
	 * @return codigo de resultado
	 */
	public static String getXMLResponse (String soapentrada, Hashtable out)
	{
		String ret="";
		// Reset first, so every failure path leaves an empty XMLSALIDA in the caller's table.
		out.put("XMLSALIDA", "");
		String xmlstring="";
		String cabecera = "<?xml version='1.0' encoding='UTF-8'?>";
		
		// The response is parsed twice: once by the validity check and again here to extract the
		// content.
		if (isValidResponse(soapentrada))
		{
			if (!soapentrada.startsWith("<?xml"))
				soapentrada = cabecera+soapentrada;
			try
			{
			
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();			
				Document document = builder.parse(new InputSource(new StringReader(soapentrada)));			
	
				Node envelope = document.getFirstChild();
				Node body = null;
				for (int i=0;i<envelope.getChildNodes().getLength(); i++)
				{
					Node child = envelope.getChildNodes().item(i);
					if (child.getNodeName().indexOf("Body")>=0)
						body = child;
				}
				
				Node subbody = null;
				boolean err = false;
				// Keeps the last element child of Body and skips whitespace text; for Body
				// containing whitespace, <ns:resp/> and whitespace, subbody becomes ns:resp.
				for (int i=0;i<body.getChildNodes().getLength(); i++)
				{
					Node child = body.getChildNodes().item(i);
					if (child.getNodeType() == Element.ELEMENT_NODE)
						subbody = child;
				}
				// indexOf(...) > 0 needs at least one character before "Fault", so "soap:Fault"
				// counts as a fault and an unprefixed "Fault" does not.
				if (subbody!=null && subbody.getNodeName().indexOf("Fault")>0)
					err = true;
				
				 StringWriter sw = new StringWriter();
				 
				 if (subbody != null)
				 {
					 Transformer serializer = TransformerFactory.newInstance().newTransformer();
					 serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");					 
					 serializer.transform(new DOMSource(subbody),new StreamResult(sw));
					 xmlstring = sw.toString();
				 }
				 
				// Result codes: "WS0000" for a SOAP fault, "0" for a normal reply, and "WS0001"
				// for an invalid or unparsable response. In the first two cases the serialized
				// element is stored.
				if (err) //Fault no controlado
				{
					out.put("XMLSALIDA", xmlstring);
					ret = "WS0000";
				}
				else
				{
					out.put("XMLSALIDA", xmlstring);
					ret = "0";
				}
				
			}
			catch (Exception e)
			{
	            Tracer.writeError("WS - getXMLResponse: "+e.toString());
				System.out.println(e.toString());
	            ret = "WS0001";
			}
		}
		else
		{
			ret = "WS0001";
		}
		return ret;
	}

	
	
	/**
	 * Devuelve el nombre de dominio de la propiedad DOMAIN.NAME del fichero de dominio.
     * @return String 
	 */
    public static String getDomainName()
    {
    	// A null id means the plain DOMAIN.NAME key is read.
    	return getDomainName(null);
    }
    
	/**
	 * Devuelve el nombre de dominio de la propiedad DOMAIN.NAME.id del fichero de dominio,
	 * o WS0002 si no existe.
     * @return String 
	 */
    public static String getDomainName(String id)
    {
      // Example: id "2" looks up "DOMAIN.NAME.2"; null or empty uses "DOMAIN.NAME".
      String domainName = "DOMAIN.NAME";
      if (id != null && !id.equals(""))
        domainName+= "." + id;
      
      String result = IsbanProperties.getProperty(
    		  domainFileName, domainName);

      // A missing or empty value is replaced by the "WS0002" code, so callers must compare against
      // that string rather than test for null.
      if (result == null || StringUtils.isEmpty(result))
      {
        Tracer.writeTrace("WS",domainName + " property from "
        	      +domainFileName+"does not exist.");
        result= "WS0002"; 
        }

      return result;
    }	
	
	/**
	 * Sends only if verify() succeeds, otherwise returns an empty string. On success it returns
	 * the XML part of the response; on an exception it returns the exception's text.
	 */
	public String invoke()
	{
		String ret="";
		
		if (verify())
		{
		
			try  
		    { 
				Tracer.writeTrace(tracename,"WSSSL - invoke");
		        // Enviar el mensaje con el SOAP header al WebService 
		        URL url1 = new URL(url); 
		        // A non-HTTPS URL makes this cast throw, which the outer catch turns into the
		        // returned exception text.
		        HttpsURLConnection http = (HttpsURLConnection) url1.openConnection();
		        
		        // Instalar factoria SSL 
		        http.setSSLSocketFactory(sslSocketFactory);
		        
		        http.setDoOutput(true); 
		        http.setDoInput(true); 
		        http.setUseCaches(false);
		        
		        http.setRequestProperty( "Content-Length",  " " + xmlsoap.length() );
		        // The tools.WSEncoding property defaults to ISO-8859-1 and is used in both the
		        // header and the writer, so the declared charset matches the bytes sent.
		        String contenttype = IsbanProperties.getProperty("tools.WSEncoding");
		        if (contenttype == null || contenttype.equals(""))
		        	contenttype = "ISO-8859-1";
		        http.setRequestProperty("Content-Type", "text/xml;charset="+contenttype);
		        
		        
		        BufferedWriter osw = new BufferedWriter (
		        		new OutputStreamWriter( http.getOutputStream(), contenttype )
		        		); 
		        Tracer.writeTrace(tracename,"Write Xmlsoap");
		              
		        osw.write(xmlsoap);
		        osw.flush(); 
		        osw.close();  
			
				// Recibir la respuesta del WebService 
				BufferedReader rd = null;
				String line;
				String onlyxml="";
				boolean mas=false;
				
				try
				{
					Tracer.writeTrace(tracename,"BufferedReader");
					// getInputStream throws on HTTP error statuses, so the error stream is read
					// instead, which keeps SOAP fault bodies available.
					rd = new BufferedReader(new InputStreamReader( http.getInputStream() ));
				}
				catch (Exception e)
				{
					
					Tracer.writeTrace(tracename,"Excepcion BufferedReader: "+e.toString());
					rd = new BufferedReader(new InputStreamReader( http.getErrorStream() ));
				}
				finally
				{
					// Lines before the first one starting with "<?xml" or "<SOAP"
					// (case-insensitive) are dropped, and later lines are joined with no
					// separator. Example: "junk", "<?xml ...?>", "<soap:Envelope>" gives the last
					// two lines concatenated.
					while( (line = rd.readLine()) != null ) 
					{ 
						// Once set, mas stays true, so every following line is kept whatever it
						// starts with.
						if (line.startsWith("<?xml") || line.toUpperCase().startsWith("<SOAP"))
							mas=true;
				
						if(mas)
						{
							onlyxml += line;
						}
					}
					ret = onlyxml;
		        	Tracer.writeTrace(tracename,"ret "+ret);    
					rd.close();
				}
		        
		    }
		    catch (Exception e)
		    {
		    	ret = e.toString();
		    	Tracer.writeTrace(tracename,"- invoke: "+e.toString());
	            Tracer.writeError(tracename+" - invoke: "+e.toString());
		    }
		}

		return ret;
	}
	
	
    /**
     * Returns the text after the first "CN=" up to the first comma not preceded by a backslash, or
     * the whole rest if there is no such comma. Example: "CN=host\,a,O=X" gives "host\,a"; a DN
     * without "CN=" gives null.
     */
    private String getCN(String dn){
        Tracer.writeTrace(tracename, "getCN");
        int i = 0;
        // get the cn
        i = dn.indexOf("CN=");
        if (i == -1) {
            return null;
        }
        // get the remaining DN without CN=
        dn = dn.substring(i+3);
        Tracer.writeTrace(tracename, "getCN-->dn= "+dn);
        char[] dncs = dn.toCharArray();
        for (i = 0; i < dncs.length; i++) {
            if (dncs[i] == ',' && i > 0 && dncs[i-1] != '\\') {
                break;
            }
        }
        return dn.substring(0, i);
    }
	

    /**
     * Loads the trust store, builds an SSL context with its trust managers, handshakes with the
     * URL's host and checks each peer certificate's validity dates. Side effects: sets the shared
     * socket factory, hostname and port. Any failure returns false.
     */
    public boolean verify(){	
	     try { 
	      InputStream fileCertificadosConfianza = null;
	      // 3. Abrimos un almacen de claves: el de tools.WSSSLTrustStore o, si no existe, el cacerts del JDK.
	      try {
	    	  Tracer.writeTrace(tracename,"Almacen de claves");
	    	  // A missing property makes String.valueOf produce "null" as the file name; if that
	    	  // file is not found, the JDK cacerts is used.
	    	  fileCertificadosConfianza = new FileInputStream(new File(String.valueOf(IsbanProperties.getProperty("tools.WSSSLTrustStore"))));
	      } catch (FileNotFoundException ext) {
	    	  Tracer.writeTrace(tracename,"FileNotFoundException " + ext);
	    	  try {
	    		  fileCertificadosConfianza = new FileInputStream(new File(JAVA_PATH+ TRUSTSTORE_PATH));
	    	  } catch (FileNotFoundException e) {
	    		  Tracer.writeTrace(tracename,"FileNotFoundException " + e);
	    	  return false;
	    	  }
	      }
	
	      // 4. Obtenemos un KeyStore de tipo JKS.
	      KeyStore ksCertificadosConfianza = null;
	      try {
	    	  ksCertificadosConfianza = KeyStore.getInstance("JKS");
	      } catch (KeyStoreException e) {
	    	  Tracer.writeTrace(tracename,"KeystoreException " + e);
	    	  return false;
	      }
	
	      // 5. Cargamos el almacen de certificados de confianza en el KeyStore.
	      try {
	    	  ksCertificadosConfianza.load(fileCertificadosConfianza,
	    		  TRUSTSTORE_PASS.toCharArray());
	      } catch (NoSuchAlgorithmException e) {
	    	  Tracer.writeTrace(tracename,"NoSuchAlgorithmException " + e);
	    	  return false;
	      } catch (CertificateException e) {
	    	  Tracer.writeTrace(tracename,"CertificateException " + e);
	    	  return false;
	      }
	
	      // 6. Cerramos el fichero el cacerts.
	      fileCertificadosConfianza.close();
	
	      // 7. Creamos un TrustManagerFactory con el almacen de certificados
	      // de confianza.
	      TrustManagerFactory tmf = TrustManagerFactory
	       .getInstance("SunX509");
	      try {
	       tmf.init(ksCertificadosConfianza);
	      } catch (KeyStoreException e) {
	    	  Tracer.writeTrace(tracename,"KeyStoreException " + e);
	    	  return false;
	      }
	
	      // 8. Creamos un contexto SSL y su factoria de sockets.
	      Tracer.writeTrace(tracename,"Factoria de Sockets");
	      // Null key managers mean no client certificate is offered; a null random source makes
	      // the context use its default.
	      SSLContext context = SSLContext.getInstance("SSL");
	      
	      try {
	       context.init(null, tmf.getTrustManagers(), null);
	      }
          catch (KeyManagementException e) {
        	  Tracer.writeTrace(tracename,"KeyManagementException " + e);
          }
	      sslSocketFactory = context.getSocketFactory();
	      
	      // Crear socket
	      URL target = new URL(url);
	      hostname = target.getHost();
	      // getPort() returns -1 when the URL has no explicit port, which keeps the default.
	      if (target.getPort() > 0) port = target.getPort();
	      
	      Tracer.writeTrace(tracename,"Crear socket " + hostname);
	      // createSocket connects immediately. A failed handshake gives an invalid session whose
	      // getPeerCertificates throws, and the outer catch turns that into false.
	      SSLSocket socket = (SSLSocket)
	       sslSocketFactory.createSocket(hostname,port);
	      java.security.cert.Certificate[] peer;
	      try {
	      socket.setSoTimeout(timeout);

	      // Id de la sesion
	      SSLSession session = socket.getSession();
	      Tracer.writeTrace(tracename,"session " + session);
	      Tracer.writeTrace(tracename,"Recorremos cadena de certificados");
	      peer = session.getPeerCertificates();
	      } finally {
	    	  // Closed in finally so the socket is released even when the handshake or certificate
	    	  // read throws.
	    	  socket.close();
	      }
	      // Copies the chain into an X509 array; a non-X509 entry throws, and the outer catch
	      // turns that into false.
	      X509Certificate[] certs = Arrays.copyOf(peer, peer.length, X509Certificate[].class);
	      if (certs == null || certs.length == 0){
	    	  Tracer.writeTrace(tracename,"No server certificates found!");
	    	  return false;
	      }
	      
	      String dn = "";
	      String cn = "";
          
          Date date = new Date();
	      // Accedemos a cada uno de los certificados obtenidos.
	      Tracer.writeTrace(tracename,"Validamos certificados");
	      for (int i = 0; i < certs.length; i++) {
	    	 Tracer.writeTrace(tracename,"checkValidity");
	    	 // This call is outside the inner try, so an expired or not-yet-valid certificate
	    	 // still leads to false through the outer catch.
	    	 certs[i].checkValidity();
   		  
	    	 try{
	    		 Tracer.writeTrace(tracename,"checkValidity date");
	    	     certs[i].checkValidity(date);
	    	 }
	    	 catch (Exception e){
	    		 Tracer.writeTrace(tracename,"Excepcion checkValidity date "+e);
	    		 return false;
	    	 }
	    	 
	    	 dn = certs[i].getSubjectDN().getName();
          	 Tracer.writeTrace(tracename,"verifyHostname-->dn: "+dn);
          	
          	 cn = getCN(dn);
           	 Tracer.writeTrace(tracename,"verifyHostname-->cn: "+cn);
          	
	    	 // Info sobre el certificado
	    	 certs[i].getNotAfter();
	    	 certs[i].getNotBefore();
	      }
	      Tracer.writeTrace(tracename,"Validacion OK");
	  
	      return true;
	      
	     } catch (Exception e) {
	    	 Tracer.writeTrace(tracename,"Exception " + e);
	    	 return false;
	     }
	}

}
