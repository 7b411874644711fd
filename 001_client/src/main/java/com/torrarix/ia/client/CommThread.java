/*
 * Runs one device command against a socket server on a background thread and then posts the result
 * XML back to the calling Communication. The constructor resolves the workstation name and local
 * IP and may override them from a redirect file. run() then takes the device and operation from
 * the command XML and sends a TYPE 1 message through send(), which picks host, port and timeout
 * per device. It keeps answering server requests (downloads, dialogs, nested flows) until a final
 * TYPE 4 or 5 reply arrives. Any failure is turned into an error message and an error code written
 * into the XML; the finally block always stores the result, the session and hides the wait window.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.ISBANTranslator;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.JdaiVisualObject;
import com.torrarix.ia.tools.Tracer;
import com.torrarix.ia.tools.WS;
import com.torrarix.ia.tools.WaitWindow;
import com.torrarix.ia.tools.XMLHeader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.util.Base64;

public class CommThread extends Thread{
/**
 * Clase <CODE>CommThread extends Thread</CODE>:<br>
 * Clase encargada de generar el thread para comunicaci\u00f3n por
 * sockets con el servidor de JXFS del Money Dispenser.
 * Utiliza la librer\u00eda JXFSClient para realizar todas las operaciones.
 */
		// Argumentos
		private	String			url;
		// IP Servidor
		private String			address = "localhost";
		// Exception contador
		private	int				cont=0;
		// Cadena XML de comando
		private String			idsesion = "-1";
		/**
		 * Command XML; it must be set through setXml before start(). During the dialogue it is
		 * replaced by the XML in each server reply, and setWCFINOPR edits whatever value it holds
		 * when an error occurs.
		 */
		private String			xml;
		private String			retorno = "";
		// Objeto de ventana de espera
		private WaitWindow		ww;
		private String			workstation = "";
		private String			ip = "";
		private String			cashdeviceside = "";
		/**
		 * Both frame and firstcommunication receive the same object in the constructor. Session
		 * ids per device are read and written through firstcommunication, and results and visual
		 * state go to frame.
		 */
		private Communication	frame;
		private Communication	firstcommunication = null;
		/**
		 * Device and operation codes taken from the XML by run(). send() uses them to build
		 * property keys such as CLT.<disp>.<op>.TIMEOUT.
		 */
		private String			disp = "";
		private String			op = "";
		public	ArqMessage		arqmessage;
		private Hashtable 		hdisp;	
		/**
		 * Filled only by cargarPropiedadesRedirect; send() reads CLT.<disp>.IP entries from it for
		 * redirected devices.
		 */
		Properties				redirect = new Properties();


	/**
	 * Constructor. Obtiene los par\u00e1metros necesarios
	 */
		public CommThread(Communication fr, int screenwidth, int screenheight, WaitWindow ww){
			// Delegates with an empty URL, so download() would build template URLs with no server
			// prefix.
			this(fr, screenwidth, screenheight, "", ww);
		}
		public CommThread(Communication fr, int screenwidth, int screenheight, String url, WaitWindow ww){
			this.url = url;
			this.ww = ww;
			retorno = "";
			firstcommunication = fr;
			frame = fr;
			hdisp = new java.util.Hashtable();
			hdisp.put("DPR", "Printer");
			hdisp.put("FILE", "File");
			hdisp.put("RECYCLER", "Cash Device");
			hdisp.put("CMC7", "Check Reader");
			hdisp.put("TPR", "Printer");
			Tracer.writeTrace("CLTall", "CommThread - [screenwidth]: " + screenwidth);
			Tracer.writeTrace("CLTall", "CommThread - [screenheight]: " + screenheight);
			try{
	   			String redirectDevice = "";
    			String remotetype = "";
		 		// Both settings are optional; a null property leaves the empty string, which
		 		// disables the redirect check below.
		 		Object objRedirectDevice = IsbanProperties.getProperty("CLT.REDIRECTDEVICES");
				Object objRemoteType = IsbanProperties.getProperty("CLT.REMOTETYPE");
				
  	  			if (objRedirectDevice != null)
    				redirectDevice = objRedirectDevice.toString();
  	  			if (objRemoteType != null)
    				remotetype = objRemoteType.toString();
				
				// The local host name and address are published as global properties first, so
				// that the redirect file loaded next can overwrite them before they are read back
				// into the fields. If getLocalHost fails, the redirect file is never loaded and ip
				// stays empty.
				InetAddress i = InetAddress.getLocalHost();
				IsbanProperties.setProperty("CLT.WORKSTATION",i.getHostName());
				IsbanProperties.setProperty("LOCAL.IP",i.getHostAddress());
				Tracer.writeTrace("CLTall", "CommThread - [HostAddress]: " + IsbanProperties.getProperty("LOCAL.IP"));
				       
				// Redirection is loaded when a device list is configured or when the remote type
				// is BB, which send() also treats as redirect-all when the list is empty.
				if (!redirectDevice.equals("") || remotetype.equalsIgnoreCase("BB"))
    				cargarPropiedadesRedirect();
				
				workstation = IsbanProperties.getProperty("CLT.WORKSTATION"); 
				ip = IsbanProperties.getProperty("LOCAL.IP");
			} catch (UnknownHostException e){ // Workstation incorrecta
				Tracer.writeError("No se ha podido obtener la WORKSTATION: CLT0001"); 
				Tracer.writeTrace("CLTall", "CommThread: No se ha podido obtener la WORKSTATION: CLT0001"); 
				workstation="";
			}  
			Tracer.writeTrace("CLTall", "CommThread: Workstation: " + workstation);
			cashdeviceside = IsbanProperties.getProperty("APL.CASHDEVICESIDE");
			// The ArqMessage is built once per thread and reused for every Hashtable dialog shown
			// by openMessage.
			arqmessage = new ArqMessage(ww, screenwidth, screenheight);
		}
		
		
/**
 * Establece propiedades de redirecci\u00f3n
 */		
		public void cargarPropiedadesRedirect() {
			// A missing CLT.REDIRECTFILE setting leaves an empty path, which takes the "not found"
			// trace branch unless such a file exists.
			String redirectfile = "";
	   		Object objRedirectFile = IsbanProperties.getProperty("CLT.REDIRECTFILE");
  	  		if (objRedirectFile != null)
    			redirectfile = objRedirectFile.toString();
			
			FileInputStream fis = null;
			File file = new File(redirectfile);
			if (file.exists()) {
				try {
		    		fis = new FileInputStream(file);
		    		try {
						// The stream is only closed after a successful load; keys already loaded
						// stay in redirect even if later steps fail.
						redirect.load(fis);
						fis.close();
		    		}
	    			catch (java.io.IOException ioException){
						Tracer.writeTrace("CLT","CommThread - getRedirectIP: IOException " + ioException);
					}
	    		}
	    		catch (FileNotFoundException fileNoFound){
	    			Tracer.writeTrace("CLT","CommThread - getRedirectIP: FileNotFoundException " + fileNoFound);
	    		}
				// Only CLT.WORKSTATION and LOCAL.IP are copied to the global properties; every
				// other key, such as per-device IPs, stays in redirect for send().
				Enumeration e = redirect.keys();
				String key = "";
				while( e.hasMoreElements() ) {
       				key = e.nextElement().toString();
       				if (key.equals("CLT.WORKSTATION"))
	       				IsbanProperties.setProperty(key, redirect.getProperty(key));
       				if (key.equals("LOCAL.IP"))
	       				IsbanProperties.setProperty(key, redirect.getProperty(key));
    			}
			} else Tracer.writeTrace("CLT","CommThread - getRedirectIP: " + redirectfile + " not found");
		}	
		
/**
 * M\u00e9todo de comunicaci\u00f3n con el servidor JXFS
 * @param trama Trama JDAI de env\u00edo
 * @return Devuelve la respuesta del dispositivo en formato JDAI
 */
		// Env\u00edo de los par\u00e1metros a SocketClient
		public Hashtable send(Hashtable trama) throws SocketTimeoutException, JDAIException, Exception{
			// Returns null when JxfsClient does not report a connection, so callers get no reply
			// map in that case.
			Hashtable h=null;
			String ip;
			// SRV.PORT must parse as an integer here, or send() throws before anything else is
			// decided.
			int port = new Integer(IsbanProperties.getProperty("SRV.PORT")).intValue();
			int timeout;
			// Si es operaci\u00f3n inicial, obtenci\u00f3n de los datos del dispositivo
			if (((String)(trama.get("TYPE"))).equals("0") && trama.containsKey("DISP")){
				disp = (String)trama.get("DISP");
			} 
			
			Tracer.writeTrace("CLTall", "CommThread - send [disp]: " + disp);
			Tracer.writeTrace("CLTall", "CommThread - send [op]: " + op);
			
		    String remotetype = IsbanProperties.getProperty("CLT.REMOTETYPE");
			String redirectDevice = "";
			Object o = IsbanProperties.getProperty("CLT.REDIRECTDEVICES");
  	  		if (o != null)
    			redirectDevice = o.toString();
			// With remote type CI the fallback host becomes this workstation's own name instead of
			// "localhost".
			if (remotetype != null && remotetype.equalsIgnoreCase("CI"))
				address = workstation;
				
			// Without a device code there are no per-device keys to look up, so the global port
			// and timeout are used against the fallback host.
			if (!disp.equals("")){
				// Si hay redirecci\u00f3n la IP se obtiene de las propiedades de redireccionamiento;
				// si no, de la property IP del dispositivo
				if ((redirectDevice.equals("") && remotetype != null && remotetype.equalsIgnoreCase("BB")) || isRedirectDevice(disp)){
					try{
						ip = redirect.getProperty("CLT."+disp+".IP");
						Tracer.writeTrace("CLTall", "CommThread - RedirectIP: " + ip);
					}catch(Exception e){
						throw new JDAIException("COMM0006");
					}
				}else{
					try {
						// A missing or empty CLT.<disp>.IP falls back to address. A value is
						// passed through getIP, which may turn a short numeric suffix into a
						// workstation name.
						ip = IsbanProperties.getProperty("CLT."+disp+".IP");
						if (ip == null || ip.equals(""))
							ip = address;
						else
							ip = getIP(ip);
					} catch (Exception e){
						ip = address;
						Tracer.writeTrace("CLTall", "CommThread - send: error en CLT."+disp+".IP; se utiliza localhost");
					}
				}
				Tracer.writeTrace("CLTall", "CommThread - send [ip]: " + ip);
				try {
					// new Integer on a null or non-numeric property throws NumberFormatException,
					// which is what moves the code to the SRV.PORT fallback.
					port = new Integer(IsbanProperties.getProperty("CLT."+disp+".PORT")).intValue();
				} catch (Exception e){
					port = new Integer(IsbanProperties.getProperty("SRV.PORT")).intValue();
					Tracer.writeTrace("CLTall", "CommThread - send: error en CLT."+disp+".PORT; se utiliza SRV.PORT");
				}
				try {
					// Timeout is looked up from the most specific key to the least. For disp "DPR"
					// and op "PRINT" it tries CLT.DPR.PRINT.TIMEOUT, then CLT.DPR.TIMEOUT, then
					// CLT.TIMEOUT; only the last failure escapes to the caller.
					timeout = new Integer(IsbanProperties.getProperty("CLT."+disp+"."+op+".TIMEOUT")).intValue();
				} catch (Exception e){
					try {
						timeout = new Integer(IsbanProperties.getProperty("CLT."+disp+".TIMEOUT")).intValue();
					} catch (Exception e2){
						timeout = new Integer(IsbanProperties.getProperty("CLT.TIMEOUT")).intValue();
						Tracer.writeTrace("CLTall", "CommThread - send: error en CLT."+disp+".TIMEOUT; se utiliza CLT.TIMEOUT");
					}
				}
			}else{
				ip = address;
				port = new Integer(IsbanProperties.getProperty("SRV.PORT")).intValue();
				timeout = new Integer(IsbanProperties.getProperty("CLT.TIMEOUT")).intValue();
			}
			
			JxfsClient c=null;
			c = new JxfsClient(ip, port, timeout);
		    if (c.isConnected()){ // conexion ok
				// A failed first send is retried once on the same connection; an exception from
				// the retry propagates to run().
				try{
					c.jxfsSend(trama);
				}catch(Exception e){
					c.jxfsSend(trama);
				}
				// Recepci\u00f3n de los par\u00e1metros desde SocketClient
				h = c.jxfsReceive();
				// One connection per exchange: each call opens, sends, receives one reply and
				// closes.
				c.jxfsClose();
			}
			return h;
		}
		
/**
 * M\u00e9todo para la descarga de formularios
 * @param url la URL de descarga de formularios
 * @param down los datos del formulario, nombre y extensi\u00f3n.
 * @return Devuelve el contenido del formulario
 */
		public String download(String url, Hashtable down){
			Tracer.writeTrace("CLTdown", "CommThread - download [url]: "+url);
			Tracer.writeTrace("CLTdown", "CommThread - download [down]: "+down.toString());
			// Result contract: "" means the download failed, "0" means the server answered with an
			// empty body, and anything else is the content.
			String ret = "";
			try{
				//get data in the URL (download file)
				String template = (String)down.get("FILE")+(String)down.get("EXT");
				File f = new File(IsbanProperties.getProperty("SRV.DOWNPATH"+(String)down.get("EXT"))+template);
				URL urlserver = new URL(url+"/"+template);
				URLConnection con = urlserver.openConnection();
				Date d = null;
				boolean exist = f.exists();
				// When a local copy exists, the request is made conditional: the date comes from
				// the form's own D attribute, or from the file's modification time when
				// getFormDate returns 0.
				if (exist){
					long date = getFormDate(f);
					Tracer.writeTrace("CLT", "CommThread - download [date]: "+date);
					if (date==0){
						d = new java.util.Date(f.lastModified());
						date = d.getTime();
					}
					Tracer.writeTrace("CLT", "CommThread - download [date final]: "+date);
					con.setIfModifiedSince(date);
				}
				// Binary content is read fully into memory and returned as MIME Base64 text so it
				// can travel inside the string-based reply.
				if (down.containsKey("TYPE") && down.get("TYPE").toString().equalsIgnoreCase("BIN")){
					Tracer.writeTrace("CLTdown", "CommThread - download [BIN]:");					
					InputStream in = con.getInputStream();
					byte[] buffer = new byte[4096];
					int bytesRead = 0;
					String ret2 = "";
					Base64.Encoder encoder = Base64.getMimeEncoder();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while ((bytesRead = in.read(buffer)) >= 0){
						bos.write(buffer, 0, bytesRead);
					}
					ret2 = encoder.encodeToString(bos.toByteArray());
					Tracer.writeTrace("CLTdown", "CommThread - download [ret2]: "+ret2);
					ret = ret2;
					in.close();
				}else{			
					// Text content is read line by line and joined without separators, so line
					// breaks in the file are lost.
					BufferedReader in = new BufferedReader(
										   new InputStreamReader(
										   con.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null){
						ret = ret + inputLine;
					}
					in.close();
				}
				if (ret.equals("")) ret="0";
			}catch (IOException io){
				ret = "";
				Tracer.writeTrace("CLTdown","CommThread - download: "+io.toString());
			}catch (Exception e){
				ret = "";
				Tracer.writeTrace("CLTdown","CommThread - download: "+e.toString());
			}				
			Tracer.writeTrace("CLTdown", "CommThread - download [ret]: "+ret);
			return ret;
		}

		
/**
 * Ejecuci\u00f3n del thread
 */
		public void run(){
		
			Tracer.writeTrace("CLTall", "CommThread - run");
			String sretorno = ""; 
			Vector vretorno = new Vector();
			int msgwidth=0;
			int msgheight=0;
			Hashtable arq_data = new Hashtable();
			// The same trama and arq_data maps are reused for every message of the dialogue; each
			// step overwrites TYPE, DATA, VISUAL, DOWN and XML before sending.
			Hashtable trama = new Hashtable();
			Hashtable h = null;
			MSGThread msg = null;
			try {
				ClientUtils cu = new ClientUtils();
				trama.put("TYPE", "1");
				trama.put("DATA" , new Hashtable());
				trama.put("VISUAL", "");
				trama.put("DOWN" , new Hashtable()); 
				trama.put("XML" , XMLHeader.setXMLHeader(xml));
				// If the XML has no parsable dev tag, getDispOp returns an empty vector and
				// elementAt(0) throws; that case ends in the generic Exception handler.
				Vector dispop = getDispOp((String)trama.get("XML"));
				disp = (String)dispop.elementAt(0);
				op = (String)dispop.elementAt(1);	
				// Session ids are kept per device by the Communication object, so each outgoing
				// message carries the id last stored for this device.
				arq_data.put("SESION", firstcommunication.getIdSesion(disp));
				arq_data.put("WORKSTATION", workstation);
				arq_data.put("IP", ip);
				arq_data.put("CASHDEVICESIDE", cashdeviceside);
				arq_data.put("USER", System.getProperty("user.name"));
				arq_data.put("URL", url);
				arq_data.put("CLT_VERSION", "1");
				trama.put("ARQ_DATA" , arq_data); 
				Tracer.writeTrace("CLTall", "CommThread - run [trama send]: "+trama.toString());
				h = this.send(trama);
				Tracer.writeTrace("CLTall", "CommThread - run [trama receive]: "+h.toString());
				// Loops until a final reply (4 or 5) arrives. The three if blocks are checked one
				// after another in the same pass, so a reply produced by one block is handled by a
				// later block before the loop test runs again.
				while (!(((String)(h.get("TYPE"))).equals("4")) && !(((String)(h.get("TYPE"))).equals("5"))){
					// TYPE 6 asks the client to fetch something. OPER "OI" runs a WS invocation,
					// another OPER runs a Transfer, and no OPER means a plain form download. The
					// result goes back in DOWN.TEXT with TYPE 7.
					if (((String)(h.get("TYPE"))).equals("6")){
						Hashtable data = (Hashtable)h.get("DATA");
						Tracer.writeTrace("CLTdown", "CommThread - run [data]: "+data.toString());
						Hashtable down = (Hashtable)h.get("DOWN");
						Tracer.writeTrace("CLTdown", "CommThread - run [trama down]: "+down.toString());
						xml = (String)h.get("XML");
						Tracer.writeTrace("CLTdown", "CommThread - run [trama xml]: "+xml);
						idsesion = (String)((Hashtable)h.get("ARQ_DATA")).get("SESION");
						Tracer.writeTrace("CLTdown", "CommThread - run [idsesion]: "+idsesion);
						firstcommunication.setIdSesion(disp, idsesion);
						
						if (down.containsKey("OPER")) {
							if (down.get("OPER").toString().equals("OI")) {
								WS oi = new WS(down);
								down.put("TEXT", oi.invoke());
							} else {
       							Transfer t = new Transfer((String)down.get("OPER"));
        						down.put("TEXT", t.init(down, (String) down.get("URLDIRECCION")));
							}
						} else
							down.put("TEXT", download(url, down));
						trama.put("TYPE", "7");
						trama.put("DATA" , data);
						trama.put("VISUAL", "");
						trama.put("DOWN" , down);
						trama.put("XML" , XMLHeader.setXMLHeader(xml));
						arq_data.put("SESION", firstcommunication.getIdSesion(disp));
						trama.put("ARQ_DATA" , arq_data);
						Tracer.writeTrace("CLTall", "CommThread - run [trama send]: "+trama.toString());
						h = send(trama);  // Envio y recepci\u00f3n de parametros
						Tracer.writeTrace("CLTall", "CommThread - run [trama receive]: "+h.toString());
					}
					
					// TYPE 2 asks for user interaction. The answer is sent back as TYPE 3 with the
					// user's choices in VISUAL.
					if (((String)(h.get("TYPE"))).equals("2")){
						Hashtable data = (Hashtable)h.get("DATA");
						JdaiVisualObject visual; 
						String datos = "";
						
						try{
							xml = (String)h.get("XML");
							idsesion = (String)((Hashtable)h.get("ARQ_DATA")).get("SESION");
							firstcommunication.setIdSesion(disp, idsesion);
							// A String VISUAL is split on "|" and "#" into a map. If VISUAL is a
							// JdaiVisualObject, the cast fails and the ClassCastException handler
							// shows it through reflection instead.
							Hashtable visual2 = cu.generateHash((String)h.get("VISUAL"),"|","#");
							Tracer.writeTrace("CLTmess","CommThread - run [visual]: "+visual2.toString());
							// A message with buttons needs an answer, so it is shown modally. A
							// non-modal MSGThread window already on screen is saved, shrunk
							// through setBounds0 while the dialog is open, and then given back its
							// width and height with x and y moved back by half of them.
							if (((Vector)visual2.get("buttons")).size()>0){
								if (msg != null){
	 								msgwidth = msg.msgw.getWidth(); 
									msgheight =  msg.msgw.getHeight(); 
									msg.msgw.setBounds0();
								}
								vretorno = openMessage(visual2);
								if (msg != null)
									msg.msgw.setBounds(msg.msgw.getX()-msgwidth/2,msg.msgw.getY()-msgheight/2, msgwidth, msgheight);
								// Answers are joined with a trailing "#" each; for the answer
								// vector ["1", "abc"] datos becomes "1#abc#".
								for (int i=0;i<vretorno.size();i++){
									datos+=vretorno.elementAt(i).toString()+"#";
								}
							}else{
								if (msg != null){
									msg.close();
								}
								// A message without buttons needs no answer, so "0#0#" is sent.
								// The same VISUAL received twice in a row clears the stored visual
								// instead of opening a new window; a different one starts a
								// non-blocking MSGThread and is remembered in frame.
								datos = "0#0#";
								if (frame.getVisual().compareTo((String)h.get("VISUAL"))==0){
									frame.setVisual("");
								} else {
									msg = new MSGThread(this.ww, frame.screenwidth, frame.screenheight, (String)visual2.get("message"));
									frame.setVisual((String)h.get("VISUAL"));
									msg.start();
								}								
							}
						} catch (java.lang.ClassCastException e){
							visual = (JdaiVisualObject)h.get("VISUAL");
							Tracer.writeTrace("CLTmess","CommThread - run [visual]: "+visual.toString());
							datos = openMessage(visual);
						} catch (Exception e){
							Tracer.writeTrace("CLTmess", e.toString());
						}
						trama.put("TYPE", "3");
						trama.put("DATA" , data);
						trama.put("VISUAL", datos);
						trama.put("DOWN" , new Hashtable()); 
						trama.put("XML" , XMLHeader.setXMLHeader(xml));
						arq_data.put("SESION", firstcommunication.getIdSesion(disp));
						trama.put("ARQ_DATA" , arq_data); 
						Tracer.writeTrace("CLTall", "CommThread - run [trama send]: "+trama.toString());
						h = send(trama);  // Envio y recepci\u00f3n de parametros
						// While a non-modal message window is still visible after the reply, the
						// thread polls every 500 ms until frame.msgstatus becomes true.
						if (msg != null && msg.msgw.isVisible())
							while (!frame.msgstatus) sleep(500);
						Tracer.writeTrace("CLTall", "CommThread - run [trama receive]: "+h.toString());
					}
					// TYPE 8 starts a nested flow. XMLNEWFLOW is run synchronously by a new
					// Communication on the same URL, and TYPE 9 returns both the original XML and
					// the nested result.
					if (((String)(h.get("TYPE"))).equals("8")){
						String xmlorig = (String)h.get("XML");
						xml = (String)h.get("XMLNEWFLOW");
						Hashtable data = (Hashtable)h.get("DATA");
						idsesion = (String)((Hashtable)h.get("ARQ_DATA")).get("SESION");	
						firstcommunication.setIdSesion(disp, idsesion);
						Communication mycomm = new Communication(this.ww, frame.screenwidth, frame.screenheight, firstcommunication.url);
						xml = mycomm.Ejecutar(xml);
						trama.put("TYPE", "9");
						trama.put("DATA" , data);
						trama.put("VISUAL", "");
						trama.put("DOWN" , new Hashtable()); 
						trama.put("XML" , XMLHeader.setXMLHeader(xmlorig));
						trama.put("XMLNEWFLOW" , XMLHeader.setXMLHeader(xml));
						arq_data.put("SESION", firstcommunication.getIdSesion(disp));
						trama.put("ARQ_DATA" , arq_data); 
						Tracer.writeTrace("CLTall", "CommThread - run [trama send]: "+trama.toString());
						// xml is reset to the original so later steps and any error code written
						// by setWCFINOPR work on the outer flow's XML.
						xml = xmlorig;
						h = send(trama);  // Envio y recepci\u00f3n de parametros
						Tracer.writeTrace("CLTall", "CommThread - run [trama receive]: "+h.toString());
					}
				}
				// TYPE 5 ends the flow with a final message shown to the user; TYPE 4 ends it
				// silently. In both cases the reply XML becomes the result.
				if (((String)(h.get("TYPE"))).equals("5")){
					if (msg != null){
						msg.close();
						frame.setVisual("");
					}
						JdaiVisualObject visual; 
				
						try{
							Hashtable visual2 = cu.generateHash((String)h.get("VISUAL"),"|","#");
							vretorno = openMessage(visual2);
						} catch (java.lang.ClassCastException e){
							visual = (JdaiVisualObject)h.get("VISUAL");
							Tracer.writeTrace("CLTmess","CommThread - run [visual]: "+visual.toString());
							openMessage(visual);
						}
					idsesion = (String)((Hashtable)h.get("ARQ_DATA")).get("SESION");
					firstcommunication.setIdSesion(disp, idsesion);
					sretorno = (String)h.get("XML");
				}
				if (((String)(h.get("TYPE"))).equals("4")){
					if (msg != null){
						msg.close();
						frame.setVisual("");
					}
					idsesion = (String)((Hashtable)h.get("ARQ_DATA")).get("SESION");
					firstcommunication.setIdSesion(disp, idsesion);
					sretorno = (String)h.get("XML");
				}
			} catch (ConnectException ce){ // Error de conexi\u00f3n
				Tracer.writeError("Error en la conexion"); 
				Tracer.writeTrace("CLT","CommThread - run: "+ce.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+ce.toString());
				setMessageText("COMM0005");
				openMessage(frame.genericerror);
				sretorno = setWCFINOPR("CLT0004", true);
			} catch (SocketTimeoutException ste){ // SocketTimeoutException 
				Tracer.writeError("Timeout en petici\u00f3n JXFS: CLT0003");
				Tracer.writeTrace("CLT","CommThread - run: "+ste.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+ste.toString());
				setMessageText("COMM0001");
				openMessage(frame.genericerror);
				sretorno = setWCFINOPR("CLT0003", true);
			} catch (NoRouteToHostException nre){ // No Route to Host Exception
				Tracer.writeError("No Route to Host");
				Tracer.writeTrace("CLT","CommThread - run: "+nre.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+nre.toString());
				setMessageText("COMM0002");
				openMessage(frame.genericerror);
				sretorno = setWCFINOPR("CLT0004", true);
			} catch (UnknownHostException uhe){ // Unknown Host Exception
				Tracer.writeError("Unknown Host");
				Tracer.writeTrace("CLT","CommThread - run: "+uhe.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+uhe.toString());
				setMessageText("COMM0003");
				openMessage(frame.genericerror);
				sretorno = setWCFINOPR("CLT0004", true);
			} catch (SocketException se){ // Socket exception Exception
				Tracer.writeError("Error en socket"); 
				Tracer.writeTrace("CLT","CommThread - run: "+se.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+se.toString());
				setMessageText("COMM0004");
				openMessage(frame.genericerror);
				sretorno = setWCFINOPR("CLT0004", true);
			} catch (JDAIException JDAIe){ // FileNotFound Exception
				Tracer.writeError("FileNotFoundException"); 
				Tracer.writeTrace("CLT","CommThread - run: "+JDAIe.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+JDAIe.toString());
				setMessageText(JDAIe.getCode());
				openMessage(frame.genericerror);
				sretorno = setWCFINOPR("CLT0004", true);
			} catch (Exception e){ // Servidor caido
				Tracer.writeError("Servidor JXFS caido: CLT0004"); 
				Tracer.writeTrace("CLT","CommThread - run: "+e.toString());
				Tracer.writeTrace("CLTcomm","CommThread - run: "+e.toString());
				setMessageText("COMM0004");
				openMessage(frame.genericerror);
				// For unexpected exceptions forced is false, so a WCFINOPR code the server already
				// set in the XML is kept.
				sretorno = setWCFINOPR("CLT0004", false);
			} finally {
				Tracer.writeTrace("CLTall", "CommThread - run [sretorno]: "+sretorno);
				// Runs on every path, so the caller always gets a result string (possibly empty),
				// the last session id, and a hidden wait window.
				frame.ret = sretorno;
				frame.sesion = idsesion;
				ww.setVisible(false);
				Tracer.writeTrace("CLTall", "CommThread - run: despues de cerrar ventana");
			}
		} // end run()
	  	/* <CODE>method openMessage</CODE>: <BR>
	   	Method to open message request user to enter data*/
		 	public String openMessage(JdaiVisualObject vo){
				// Hides the wait window by collapsing it to zero size at its centre, then builds
				// the window class named in vo by reflection. The window receives the wait window
				// as its first constructor argument, and the result is read from the third
				// parameter map. Restoring moves x and y back by half the saved size; for w 400 at
				// x 100 the window collapses at x 300 and is restored to x 100.
				Tracer.writeTrace("CLTmess","OpenMessage - Visual Object");
    	    	String retorno="";
	    	    int w = ww.getWidth();
				int h = ww.getHeight();
				ww.setBounds(ww.getX()+ww.getWidth()/2,ww.getY()+ww.getHeight()/2, 0, 0);
				Tracer.writeTrace("CLTmess", "CommThread - openMessage [visual object param1]: " + ((Hashtable)vo.oParams1[1]).toString());
				Tracer.writeTrace("CLTmess", "CommThread - openMessage [visual object param1]: " + ((Hashtable)vo.oParams1[2]).toString());
				
				try{
					Tracer.writeTrace("CLTmess", "CommThread - openMessage [window]: " + vo.clase);
					// The shared semaforo is set to "2" while the reflected window runs and back
					// to "0" afterwards; an exception skips the reset and is only traced.
					synchronized(WaitWindow.semaforo){
						WaitWindow.semaforo = "2";
						Class jd = Class.forName(vo.clase);
						Constructor ctor = jd.getConstructor(vo.cArgs);
						vo.oParams1[0] = ww;
						ctor.newInstance(vo.oParams1);
						System.out.println(((Hashtable)vo.oParams1[2]).toString());
						retorno = vo.toVisualString((Hashtable)vo.oParams1[2]);
						WaitWindow.semaforo = "0";
					}
				}catch (Exception e){
					Tracer.writeTrace("CLT", "OpenMessage - "+e.toString());
				}
				Tracer.writeTrace("CLTmess","OpenMessage - End Visual Object");
				ww.setBounds(ww.getX()-w/2,ww.getY()-h/2,w,h);
		        return retorno;			
			} // end openMessage()

    	/* <CODE>method openMessage</CODE>: <BR>
    	Method to open message request user to enter data*/
 		public Vector openMessage(Hashtable h){
				// Shows a Hashtable-described dialog through arqmessage and repeats it until the
				// user leaves. The wait window is collapsed and restored as in the other overload.
				Vector retorno = new Vector();
				Tracer.writeTrace("CLTmess", "CommThread - openMessage");
    	    	int w = ww.getWidth();
				int hi = ww.getHeight();
				ww.setBounds(ww.getX()+ww.getWidth()/2,ww.getY()+ww.getHeight()/2, 0, 0);
				try{
					Tracer.writeTrace("CLTmess", "CommThread - openMessage [hash]: " + h.toString());
					retorno = arqmessage.showMessage(h);
					
				}catch (Exception e){ // Error de caracteres incorrectos
					Tracer.writeError("Error en visualizaci\u00f3n de mensaje: CLT0005"); 
					Tracer.writeTrace("CLT","CommThread - openMessage: "+e.toString());
				}
				Vector vbuttons = (Vector)h.get("buttons");
				String serror = "";
				String value = "";
				// Each button takes six entries in the buttons vector, so this is the index of the
				// last button; 12 entries give 2 buttons and a value of 1.
				int buttonssize = vbuttons.size()/6 - 1; 
				// Se repite el mensaje mientras no se pulse un bot\u00f3n de salida
				while(retorno.size() > 0 && !retorno.lastElement().toString().equals("0") && !retorno.elementAt(0).toString().equals(new Integer(buttonssize).toString()) && !retorno.elementAt(0).toString().equals(new Integer(-1).toString())){
					
						Vector vfields = (Vector)h.get("fields");
						for (int i=0; i < vfields.size();i++){
							Hashtable hfield = (Hashtable)vfields.elementAt(i);
							if (hfield.get("controltype").toString().equals("F")){
								// Answer element 0 is the button, so field i's answer is at i+1.
								// The part after "==" becomes the field's new default;
								// "NAME==John" gives "John".
								value = retorno.elementAt(i+1).toString();
								hfield.put("default", value.substring(value.indexOf("==")+2));
								vfields.setElementAt(hfield,i);
								// A non-empty field error is copied to the message-level error key
								// so the repeated dialog can show it.
								serror = hfield.get("error").toString();
								if (!serror.equals("")){
									h.put("error", hfield.get("error").toString());
								}
							}
						}
						h.put("fields",vfields);
						retorno = arqmessage.showMessage(h);
				}
				ww.setBounds(ww.getX()-w/2,ww.getY()-hi/2,w,hi);
		        return retorno;			
			} // end openMessage()
		
	/*
 	* M\u00e9todo que obtiene el dispositivo y operaci\u00f3n del xml
 	* @param xml XML inicial
 	* @return Devuelve disp y op
 	*/
		private Vector getDispOp(String xml){
			Vector ret = new Vector();
	    	String disp = "";
    	    String op = "";
			String dev = "";
			try{
				// Reads the T and O attribute values of the first dev tag after removing every
				// space; for <dev T="DPR" O="PRINT"/> it returns ["DPR", "PRINT"]. On any parse
				// failure the vector is returned empty.
				dev = xml.substring(xml.indexOf("<dev")+4);
				dev = dev.replaceAll(" ", "");
				disp = dev.substring(dev.indexOf("T=\"")+3);
				int i1 = disp.indexOf("\"");
				disp = disp.substring(0,i1);
				op = dev.substring(dev.indexOf("O=\"")+3);
				int i2 = op.indexOf("\"");
				op = op.substring(0,i2);
				ret.addElement(disp);
				ret.addElement(op);
			} catch (Exception e){
				Tracer.writeError("Error en obtenci\u00f3n de dispositivo y operaci\u00f3n: CLT0006"); 
				Tracer.writeTrace("CLT","CommThread - getDisp: "+e.toString());
			}
			Tracer.writeTrace("CLTall", "CommThread - getDisp: "+ret.toString());
			return ret;
		}

	/*
 	 * Funci\u00f3n para generar el XML en caso de error, tag WCFINOPR.
 	 * @param codeError c\u00f3digo de error de 7 caracteres. Se compone de la palabra CLT y un 
 	 * contador de 4 d\u00edgitos. 
 	 * CLT0001: No se ha podido obtener la WORKSTATION
 	 * CLT0003: SocketTimeoutException
 	 * CLT0004: Error de conexi\u00f3n
 	 * CLT0005: Error de caracteres incorrectos ( openMessage() )
 	 * CLT0006: Error al obtener el dispositivo y operaci\u00f3n (getDisp())
 	 * CLT0007: Error en la generaci\u00f3n de WCFINOPR (setWCFINOPR())
 	 * @param forced sobrescribe el valor aunque ya exista uno
	 */
		private String setWCFINOPR(String codeError, boolean forced){

			// If anything fails, the XML is returned unchanged, so callers always get a string
			// back.
			String sretorno = xml;
			Tracer.writeTrace("CLTall", "CommThread - setWCFINOPR [xml]: "+xml);
			try {

	  			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	  			// External entities and external DTD loading are switched off before parsing.
	  			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  			DocumentBuilder builder = factory.newDocumentBuilder();
	  			Document document = builder.parse(new InputSource(new StringReader(xml)));

				Node n = document.getDocumentElement();
				// The code expects the path root → wc-d → o-d → element whose C attribute is
				// WCFINOPR, and writes the code into its V attribute.
				Node n1 = getNode(n,"wc-d");
				Node n2 = getNode(n1,"o-d");
				Element e = getElement(n2,"WCFINOPR");
				String value = e.getAttribute("V");
				if (forced || value.equals("")){
					e.setAttribute("V", codeError);
					Tracer.writeTrace("CLTall", "CommThread - setWCFINOPR [codeError]: "+codeError);
				}
  
		    		StringWriter sw = new StringWriter();
		    		Transformer serializer =
				      TransformerFactory.newInstance().newTransformer();
  				// The serialized result has no XML declaration, matching how other XML is passed
  				// through XMLHeader before sending.
  				serializer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");

		    		serializer.transform(new DOMSource(document),
		      	new StreamResult(sw));

		    		sretorno = sw.toString();

			}catch (Exception e){ // Error en generaci\u00f3n de WCFINOPR
				Tracer.writeError("Error en generaci\u00f3n de WCFINOPR: CLT0007");
				Tracer.writeTrace("CLT","CommThread - setWCFINOPR: "+e.toString());
			} 
			Tracer.writeTrace("CLTall", "CommThread - setWCFINOPR: "+sretorno.toString());
			return sretorno;
		}
		
	/**
	 * Método para establecer el XML
	 */		
		public void setXml(String xml){
			// Must be called before start(); run() reads this XML to find the device and
			// operation.
			this.xml = xml;
		}
		
	/**
	 * Método para establecer la sesión
	 */		
		public void setSession(String session){
			// A null session leaves the current id, initially "-1", in place.
			if (session != null)
				this.idsesion = session;
		}

		/**
		 * Returns the first direct child whose node name matches ignoring case, or null when there
		 * is none.
		 */
		private Node getNode(Node n, String tag){
			Node ret=null;
			NodeList list = n.getChildNodes();
			for(int i=0;i<list.getLength();i++){
				Node n1 = list.item(i);
				if (n1.getNodeName().equalsIgnoreCase(tag)){
					ret = n1;
					break;
				}
			}
			return ret;
		}
		
		/**
		 * Matches on the C attribute rather than the tag name. Elements without C give "" from
		 * getAttribute and never match a non-empty name.
		 */
		private Element getElement(Node n, String name){
			Element ret=null;
			Element element;
			NodeList list = n.getChildNodes();
			for(int i=0;i<list.getLength();i++){
				Node n1 = list.item(i);
				if (n1.getNodeType() == Node.ELEMENT_NODE) {
	      				 element = (Element) n1;
					String sC = element.getAttribute("C");
					if (sC.equalsIgnoreCase(name)){
						ret = element;
						break;
					}
				}
			}
			return ret;
		}
  /**
 * Obtenci\u00f3n de la IP o nombre de equipo del dispositivo
 * seg\u00fan el tipo remoto configurado
 */	
		private String getIP(String ip) throws Exception{
			String ret;
			String remotetype = IsbanProperties.getProperty("CLT.REMOTETYPE");
			
			// An empty or null value becomes "localhost"; that name has no dots and no digits, so
			// it is returned unchanged in every branch below.
			if (ip==null || ip.equals(""))
				ip="localhost";
			
			ret = ip;
			// Four dot-separated digit groups are taken as a literal IPv4 address; the ranges of
			// the numbers are not checked.
			if (ip.matches( "\\d+\\.\\d+\\.\\d+\\.\\d+"))
			{
                            	Tracer.writeTrace("CLTall", "CommThread - getIP [ip] using direct IP: " + ip);
				ret = ip;
			} else if (remotetype != null && remotetype.equalsIgnoreCase("TO")){
					// With remote type TO, exactly three digits replace the last three characters
					// of this workstation's name; workstation "PC1234" and ip "567" give "PC1567".
					if(ip.length()==3 && ip.matches( "\\d{3}?"))
					{
				             	Tracer.writeTrace("CLTall", "CommThread - getIP [ip] formatting Vesta remote workstation name with:" + ip);
				                ret = workstation.substring(0,workstation.length()-3) + ip;
				    }else{
				    		Tracer.writeTrace("CLTall", "CommThread - getIP [ip] invalid Vesta remote workstation name: " + ip);
				    		ret = ip;
					}
			}else if (remotetype != null && remotetype.equalsIgnoreCase("CO")){
					// With remote type CO, exactly two digits replace the last two characters;
					// workstation "PC1234" and ip "07" give "PC1207".
					if(ip.length()==2 && ip.matches( "\\d{2}?"))
					{
				                Tracer.writeTrace("CLTall", "CommThread - getIP [ip] formatting RPX remote workstation name with:" + ip);
				                ret = workstation.substring(0,workstation.length()-2) + ip;
				    }else {
	                        Tracer.writeTrace("CLTall", "CommThread - getIP [ip] RPX without formatting: " + ip);
	                        ret = ip;
					}
			}else{
					Tracer.writeTrace("CLTall", "CommThread - getIP [ip] workstation name without treatment:" + ip);
				    ret = ip;
			}
			
			Tracer.writeTrace("CLTall", "CommThread - getIP [ret]: "+ret);
			return ret;
		}
		
		/**
		 * Comprueba si se debe redirigir el dispositivo
		 */		
		private boolean isRedirectDevice(String disp){
			boolean ret = false;
  	  		
			Object o = IsbanProperties.getProperty("CLT.REDIRECTDEVICES");
			
			try{
	   			String redirectDevices = "";
	   			if (o != null)
	 				redirectDevices = o.toString();
	 			else {
	 				return ret;
	 			}
	 			
	 			// Each comma-separated entry is tested by containment, not equality, and case is
	 			// ignored: with "DPR,CMC7", disp "dpr" matches, and so does "PR".
	 			String[] redirectDevice = redirectDevices.split(",");
	 			String redirectDev = "";
	 			for (int i=0; i < redirectDevice.length; i++){
	 				if (redirectDevice[i] != null)
	 					redirectDev = redirectDevice[i].toString().toUpperCase();
	 				if (redirectDev.indexOf(disp.toUpperCase()) >= 0){
	 					ret = true;
	 					break;
	 				}
	 			}
			}catch (Exception e){
	 			ret = false;
			}  		
	 		return ret;
		}
		
		// Texto relacionado con el mensaje var i18n
		private void setMessageText(String key){
			// Looks up the text by key in the translator, then in the Communication's messages,
			// then falls back to the key itself. The result is stored as the message of the
			// generic error dialog that run() then opens.
			String text = ISBANTranslator.translate("Communication", key);
			if (text == null || text.equals("") || text.equals(key)){
				text = firstcommunication.messages.getString(key);
				if (text==null || text.equals("")){
					text = key;
				}
			}
			frame.genericerror.put("message", text);
		}

// Obtención de la fecha del formulario		
	private long getFormDate(File file){
   		// Returns the numeric D attribute of the local form's root element. Any failure, including
   		// a missing file, attribute or number, yields 0, which download() replaces with the file's
   		// modification time.
   		long ret=0;
		try{
        	Tracer.writeTrace("CLTdown", "CommThread - getFormDate [file]: "+file.getName());
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	Document document = builder.parse(new InputSource(new FileInputStream(file)));
			Node form = document.getDocumentElement();     
			ret = new Long(form.getAttributes().getNamedItem("D").getNodeValue());
		}catch (Exception e){
			Tracer.writeTrace("CLTdown", "CommThread - getFormDate: "+e.toString());
			ret = 0;
		} 
		Tracer.writeTrace("CLTdown", "CommThread - getFormDate: "+ret);
		return ret;
	}
		
}

// eof 'CommThread.java'
