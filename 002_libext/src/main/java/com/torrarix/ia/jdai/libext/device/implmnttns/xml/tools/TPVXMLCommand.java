/*
 * Builds and parses the XML frames exchanged with a TPV device. Each frame has a Mensaje root that
 * holds a Cabecera header with the version and command ID, an optional Cod_Retorno result, an
 * optional Dato payload and a Hash element. Callers fill the payload through setData, setCDATA and
 * addDataSubLevel, which store a CommandData tree in DataOK. formatXMLCommand then serialises that
 * tree with an uppercase hex SHA-1 of the text from the header through the data. parseXMLCommand
 * works the other way: it fills the result code, description, timestamp, hash and DataOK from a
 * received frame, checks the command ID and hash, and exposes them through the getters.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.JDAITPVDevice_XML;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
 * JDAI Framework.
 * This class is used to contain and parse the XML frames
 * exchanged with the TPV device.
 */
public class TPVXMLCommand
{	
	public static final String XML_TAG_MESSAGE              = "Mensaje"; 
	public static final String XML_TAG_HEADER               = "Cabecera"; 
	public static final String XML_TAG_HEADER_Version       = "Version"; 
	public static final String XML_TAG_RESULT               = "Cod_Retorno" ; 
	public static final String XML_TAG_RESULT_Value        = "Valor" ; 
	public static final String XML_TAG_RESULT_Description  = "Descripcion" ; 
	public static final String XML_TAG_RESULT_TimeStamp    = "TimeStamp" ;

	public static final String XML_TAG_HEADER_Command          = "Comando"; 
	public static final String XML_TAG_DATA         = "Dato" ; 
	public static final String XML_TAG_HASH         = "Hash" ; 
	public static final String XML_TAG_HASH_Value  = "Valor" ; 
	private static final String XML_DATA_VALUE_TAG  = "TPVXMLCommand_DATA_VALUE"; 
	private static final String XML_DATA_CDATA_TAG   = "TPVXMLCommand_CDATA"; 
	/**
	 * Parses result timestamps written as year, month, day, hour, minute and second digits with no
	 * separators; one formatter is shared by every instance.
	 */
	private static final SimpleDateFormat TimeStampFormatter = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$
	/**
	 * Command ID written into the header; when it is empty, the first parsed frame supplies it
	 * instead of being checked against it.
	 */
	private String     CommandID         = "";
	private String     ResultCode        = "";
	private String     ResultDescription = ""; 
	private String     HashCode   = "";
	private String     TimeStampString   = "";
	private Calendar   TimeStamp         = null;
	/**
	 * Element names that formatXMLCommand nests, in insertion order, between Dato and the payload
	 * fields.
	 */
	private Vector     DataSublevel = new Vector();
	
	/**
	 * Root of the payload tree: its direct subdata become the children of Dato, and parsing a
	 * frame that has a Dato element replaces the whole tree.
	 */
	private CommandData DataOK = new CommandData(XML_TAG_DATA, ""); //$NON-NLS-1$
	boolean CorrectHash = false;
	/**
	 * Device passed to every raised exception and told to resynchronise when a reply carries
	 * another command's ID; the no-argument constructor leaves it null.
	 */
	JDAITPVDevice_XML TPVDevice = null;

	public TPVXMLCommand(JDAITPVDevice_XML tpvdevice, String commandID)
	{
		CommandID = commandID;	
		TPVDevice = tpvdevice;
	}
	
	public TPVXMLCommand() {
	}
	
	public void addDataSubLevel(String subLevel)
	{
		DataSublevel.add(subLevel);
	}

	
	/**
	 * Adds one leaf field at the first payload level; a null ID or value is silently ignored.
	 */
	public void setData(String dataID, String dataValue)
	{
		if (dataID == null || dataValue == null)
		{
			return;
		}
		DataOK.addSubData(new CommandData(dataID, dataValue));
	}
	
	/**
	 * Stores the text as a CDATA-flagged CommandData, so formatXMLCommand writes it as a CDATA
	 * section at the innermost data level; null is ignored.
	 */
	public void setCDATA(String Cdata)
	{
		if (Cdata == null)
		{
			return;
		}
		DataOK.addSubData(new CommandData(Cdata));
	}
	
	
	/**
	 * Adds a field whose children are the entries of fields, each a leaf named by its key, in the
	 * Hashtable's enumeration order rather than insertion order; a null table gives a plain leaf
	 * as setData does.
	 */
	public void setData(String dataID, String dataValue, Hashtable fields)
	{
		CommandData subData = new CommandData(dataID, dataValue);
		if (fields != null)
		{
			Enumeration keys = fields.keys();
			String key = "";
			while (keys.hasMoreElements())
			{
				key = (String)keys.nextElement();
				subData.addSubData(new CommandData(key, (String)fields.get(key)));
			}
		}
		
		DataOK.addSubData(subData);
	}
	
	
	/**
	 * Flattens only the first payload level into name-to-value pairs, so nested children are left
	 * out and a repeated name keeps its last value; a CDATA entry goes under the private CDATA
	 * key, with null mapped to an empty string.
	 */
	public Hashtable  getData()
	{
		Hashtable result = new Hashtable();
		
		for (int i = 0; i < DataOK.getSubdataSize(); i++) 
		{
			if (!DataOK.getSubdata(i).isCDATA())
			{
				result.put(DataOK.getSubdata(i).getName(), DataOK.getSubdata(i).getValue());
			}
			else
			{
				String value = DataOK.getSubdata(i).getValue();
				result.put(XML_DATA_CDATA_TAG, value != null ? value : ""); 
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the value of the last CDATA entry at the first payload level, or null when there is
	 * none.
	 */
	public String  getCData()
	{
		String result = null;
		
		for (int i = 0; i < DataOK.getSubdataSize(); i++) 
		{
			if (DataOK.getSubdata(i).isCDATA() )
			{
				result = DataOK.getSubdata(i).getValue();
			}
		}
		
		return result;
	}
	
	
    public String getCommandID()
    {
        return CommandID;
    }
    
    public String getHashCode ()
    {
    	return HashCode;
    }
    
    public String getResultCode()
    {
        return ResultCode;
    }
    
    public String getDescription()
    {
        return ResultDescription;
    }
    
    public Calendar getTimeStamp()
    {
        return TimeStamp;
    }

    public String getTimeStampString()
    {
        return TimeStampString;
    }

    public void launchErrorException() throws JDAIException
    {        
    	// Any code other than exactly "0", including the empty code of a frame with no result,
    	// counts as an error; the code is passed on as a long via Long.parseLong.
    	if (!isOk())
    		throw new JDAIExceptionXMLWrapper(TPVDevice, 1015, ResultDescription, null,Long.parseLong(ResultCode));
    }
    
    public boolean isOk()
    {
        return "0".equals(ResultCode); //$NON-NLS-1$
    }
    
    /**
     * Parses with every check on, so an error result, a wrong hash or a wrong command ID all
     * throw.
     */
    public void parseXMLCommand(String xml) throws JDAIException
    {
        parseXMLCommand(xml, true, true, true);
    }
    
	public void parseXMLCommand(String xml, boolean launchExceptionOnError) throws JDAIException
    {
        parseXMLCommand(xml, launchExceptionOnError, true, true);
    }
    
    /**
     * Works in a fixed order: header, result, hash text and payload are stored first, then the
     * hash and the result code are checked, so the getters already hold the received values when
     * an exception is thrown.
     */
    public void parseXMLCommand(String xml, boolean launchExceptionOnError, boolean validateHash, boolean validateCommandID) throws JDAIException
    {
		JDAITracer.traceIn(this, new Object[]{xml});
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
    	Document document = null;
    	Node mensaje = null;
    	
		try
		{
			factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the received frame
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(xml)));
			// Takes the document's first child as the Mensaje root without checking its name.
			mensaje = document.getChildNodes().item(0);

			Node cabecera         = null;
			Node resultado        = null;
			Node dato             = null;
			Node hash             = null;
			NodeList mensajeList   = mensaje.getChildNodes();
			String   nodeName      = "";
			String   calculatedHash = "";
			String   readedCommnadID = null;
			
			// Only direct children of the root are examined; the header name must match exactly
			// while the others match ignoring case, and a repeated element replaces the earlier
			// one.
			for (int i = 0; i < mensajeList.getLength(); i++)
			{
				nodeName = mensajeList.item(i).getNodeName();
				if (XML_TAG_HEADER.equals(nodeName))
				{
					cabecera = mensajeList.item(i);
				}
				else if (XML_TAG_RESULT.equalsIgnoreCase(nodeName))
				{
					resultado = mensajeList.item(i);
				}
				else if (XML_TAG_DATA.equalsIgnoreCase(nodeName))
				{
					dato = mensajeList.item(i);
				}
				else if (XML_TAG_HASH.equalsIgnoreCase(nodeName))
				{
					hash = mensajeList.item(i);
				}
			}
			
			if (cabecera != null)
			{
				readedCommnadID = getFirstNodeValueInsideNode(XML_TAG_HEADER_Command, cabecera);
				
				// An instance created without a command ID adopts whatever the reply carries, so
				// the ID check applies only to commands created with one.
				if (CommandID == null || CommandID.length() == 0)
				{
					CommandID = readedCommnadID;
				}
				else if (validateCommandID && !CommandID.equals(readedCommnadID))
				{
					JDAITracer.trace(this, "Incorrect command ID. Expected:" + CommandID + " found:" + readedCommnadID, null); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
					// A reply for another command means the exchange is out of step, so the device
					// is asked to resynchronise before the next command and extended code 50 is
					// raised.
					TPVDevice.sychronizeCommunicationsOnNextCommand();
					throw new JDAIExceptionXMLWrapper(TPVDevice, 1015, "Incorrect command ID. Expected:" + CommandID + " found:" + readedCommnadID, null,50); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$

				}
				
			}
			
			if (resultado != null)
			{
				ResultCode        = getFirstNodeValueInsideNode(XML_TAG_RESULT_Value, resultado);
				ResultDescription = getFirstNodeValueInsideNode(XML_TAG_RESULT_Description, resultado);
				try
				{
					// If the timestamp is missing or unparsable, the current time is used and the
					// string is cleared, so TimeStamp is set whenever a result element was read.
					TimeStamp       = Calendar.getInstance();
					TimeStampString = getFirstNodeValueInsideNode(XML_TAG_RESULT_TimeStamp, resultado);
					TimeStamp.setTime(TimeStampFormatter.parse(TimeStampString));
				}
				catch (Exception e)
				{
					TimeStamp = Calendar.getInstance();
					TimeStampString = "";
				}
			}
			
			if (hash != null)
			{
				// Reads the text of the Hash element's first child; an empty Hash element gives no
				// child and ends in the generic handler with code 50.
				HashCode = hash.getFirstChild().getNodeValue();
			}
			
			
			if (dato != null) {
				// The returned CommandData is named after Dato and its subdata mirror Dato's
				// children, so getData and getCData read received fields the same way as locally
				// set ones.
				DataOK = getNodeValues(dato);
			}
			
			if (validateHash)
			{
				// The expected hash covers the raw frame text from the '<' of Cabecera to the end
				// of the last Cod_Retorno tag, or to the end of Cabecera when there is no result;
				// the comparison ignores case.
				calculatedHash = calculateHashFromXMLCommand(xml, XML_TAG_RESULT);
				if (!HashCode.equalsIgnoreCase(calculatedHash))
				{
					JDAITracer.trace(this, "Incorrect hash: Readed=" + HashCode + "  Calculated:" + calculatedHash, null); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
					CorrectHash =  false;
					throw new JDAIExceptionXMLWrapper(TPVDevice, 1015, "Incorrect hash: Readed=" + HashCode + "  Calculated:" + calculatedHash, null, 1002L); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
				}
			}

	        // Checked after the hash, so a frame with a wrong hash reports code 1002 before its
	        // result code is considered.
	        if(!isOk() && launchExceptionOnError)
			{
				throw new JDAIExceptionXMLWrapper(TPVDevice, 1015, ResultDescription, null, Long.parseLong(ResultCode));
			}
		}
		catch (JDAIException je)
		{
			// JDAIExceptions raised above pass through unchanged; any other failure, such as a
			// parse error or a non-numeric result code, is traced and reported with extended code
			// 50.
			throw je;
		}
		catch (Exception e)
		{	
			JDAITracer.trace(this, "Exception parsing the XML:" + e, null); // $NON-NLS-1$
			throw new JDAIExceptionXMLWrapper(TPVDevice, 1015, ResultDescription, null, 50);
		}
		
	    JDAITracer.traceOut(this, new Object[]{xml});
    }
    
	/**
	 * Builds the frame in two passes: it serialises Mensaje without Hash, hashes that text from
	 * Cabecera to the end of Dato (or of Cabecera when there is no payload), then appends Hash and
	 * serialises again. Any failure is traced and an empty string is returned.
	 */
	public String formatXMLCommand()		
	{
        JDAITracer.traceIn(this, null);
		String result     = ""; 
		StringWriter sw     = null;
		StringWriter hashSw = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
    	Transformer transformer = null;
    	Document document = null;
		Element mensaje = null;
		Element cabecera = null;
		Element dato = null;
		Element hash = null; 
		Element field = null;
		Element datoInserLevel = null;
	    try
	    {
	    	sw     = new StringWriter();
	    	hashSw = new StringWriter();
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			transformer = TransformerFactory.newInstance().newTransformer();
	    	document = builder.newDocument(); 


			mensaje = document.createElement(XML_TAG_MESSAGE);
			
			cabecera = document.createElement(    XML_TAG_HEADER);
			dato = document.createElement(        XML_TAG_DATA);
			hash = document.createElement(        XML_TAG_HASH); 
			
			field = document.createElement(XML_TAG_HEADER_Version);
			// The header always states version 1.00.
			field.appendChild(document.createTextNode("1.00"));
			cabecera.appendChild(field);
			
			field = document.createElement(XML_TAG_HEADER_Command);
			field.appendChild(document.createTextNode(CommandID));
			cabecera.appendChild(field);
			
			// nest the data inside the configured sublevels
			if (DataSublevel.size() != 0)
		    {
				// With sublevels A and B the payload lands in Dato/A/B; each new element becomes
				// the insertion point for the next.
				datoInserLevel = dato;
				for (int i=0; i<DataSublevel.size();i++)
				{
					field = document.createElement((String) DataSublevel.get(i));
					datoInserLevel.appendChild(field);
					datoInserLevel = field;
				}
			}
		    else
		    {
		    	datoInserLevel = dato;
		    }
			
			addDataToXMLDataNode(document, datoInserLevel, DataOK);
			
			mensaje.appendChild(cabecera);
			// Dato and its sublevels are emitted only when there is at least one payload entry;
			// otherwise the frame carries just the header and the hash.
			if (DataOK.getSubdataSize() > 0)
			{
				mensaje.appendChild(dato);
			}
			document.appendChild(mensaje);
			
		    // Both serialisations omit the XML declaration, so the returned frame starts with the
		    // Mensaje element.
		    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); 

			//calculate the hash
			transformer.transform(new DOMSource(document), new StreamResult(hashSw));
			// Hash is appended last, after Dato, so the second serialisation keeps the hashed span
			// unchanged and only adds the Hash element.
			hash.appendChild(document.createTextNode(
					calculateHashFromXMLCommand(hashSw.toString(), XML_TAG_DATA)));		
			
			mensaje.appendChild(hash);
			
	    	transformer.transform(new DOMSource(document), new StreamResult(sw));		
	    	result = sw.toString();
	    }
	    catch (Exception e)
	    {
            JDAITracer.traceOut(this, "Exception pasing:" + e ); // $NON-NLS-1$
	    }
	    
	    JDAITracer.traceOut(this, result);
		return result;
	}
	

	
	/**
	 * Copies value into copyHere under label, rebuilding nested Hashtables level by level; only
	 * String keys and String or Hashtable values are copied, and any null argument makes it a
	 * no-op.
	 */
	private void copyStringDataToHashtable(Hashtable copyHere, String label, Object value)
	{
		if (copyHere == null || label == null || value == null)
		{
			return;
		}
		else if (value instanceof String)
		{
			copyHere.put(label, (String)value);
		}
		else if (value instanceof Hashtable)
		{
			Enumeration keys = ((Hashtable)value).keys();
			Object key = null;
			Hashtable hashValue = new Hashtable();
			
			while (keys.hasMoreElements()) 
			{
				key = keys.nextElement();
				if (key instanceof String)
				{
					copyStringDataToHashtable(hashValue, (String)key, ((Hashtable)value).get(key));
				}
			}
			
			copyHere.put(label, hashValue);
		}
	}
	
	/**
	 * Writes a CommandData tree under node. The node's own non-empty value becomes a text node,
	 * CDATA-flagged entries become CDATA sections, leaves become elements with a text child, and
	 * entries with children recurse.
	 */
	private void addDataToXMLDataNode(Document document, Element node, CommandData inData)
	{
		if (node == null || inData == null)
		{
			return;
		}
		
		Element field = null; 
		String nodeValue = null;
		if (inData != null)
		{
			nodeValue = inData.getValue();
			if (nodeValue != null && nodeValue.length() > 0)
			{
				node.appendChild(document.createTextNode(nodeValue));
			}
			
			for (int i = 0; i < inData.getSubdataSize(); i++)
			{
				//the CDATA is stored as a special CommandData
				//into the CommandData vector.
				if (inData.getSubdata(i).isCDATA())
				{
					node.appendChild(document.createCDATASection(inData.getSubdata(i).getValue()));
				}
				else
				{
					field = document.createElement(inData.getSubdata(i).getName());
					if (inData.getSubdata(i).getSubdataSize() == 0 )
					{
						field.appendChild(document.createTextNode(inData.getSubdata(i).getValue()));
					}
					else
					{
						addDataToXMLDataNode(document, field, inData.getSubdata(i));
					}
					node.appendChild(field);
				}
			}
		}
	}	
	
	
    /**
     * Writes a Hashtable tree under node. The entry under the private value key becomes the node's
     * text and is removed from the caller's table, and the CDATA key becomes a CDATA section.
     * String values become text elements and Hashtable values recurse; a Vector gives an empty
     * element, and other types are skipped.
     */
    private void addHashtableDataToXMLDataNode(Document document, Element node, Hashtable inData)
    {
    	if (node == null || inData == null)
    	{
    		return;
    	}
    	
        Enumeration dataKeys = null;
        String key           = null;
    	Element field        = null; 
        Object dataValue     = null;
        Object nodeValue     = null;
        if (inData != null && inData.size() > 0)
        {
            dataKeys = inData.keys();
            nodeValue = inData.remove(XML_DATA_VALUE_TAG);  //obtain the data text node if in the input data
            if (nodeValue != null)
            {
            	node.appendChild(document.createTextNode((String)nodeValue));
            }
            
        	while (dataKeys.hasMoreElements()) 
        	{
                key = (String)dataKeys.nextElement();
                dataValue = inData.get(key);
                if (key.equals(XML_DATA_CDATA_TAG))
                {
                	node.appendChild(document.createCDATASection((String)dataValue));
                }
                else if (dataValue instanceof String || dataValue instanceof Hashtable || dataValue instanceof Vector )
                {
                    field = document.createElement(key);
                    if (dataValue instanceof String)
                    {
                        field.appendChild(document.createTextNode((String)dataValue));
                    }
                    else if (dataValue instanceof Hashtable)
                    {
                    	addHashtableDataToXMLDataNode(document, field, (Hashtable)dataValue);
                    }
                    node.appendChild(field);
                }
            }
        }
    }

    
    /**
     * Depth-first search for the text of an element named nodeName, ignoring case; it returns null
     * when nothing matches or a DOM call fails. For example, in Cod_Retorno holding Valor "0" and
     * Descripcion "OK", searching Valor visits the two children in order, and Valor's single leaf
     * child yields "0".
     */
    private String getFirstNodeValueInsideNode(String nodeName, Node node)
    {
    	String result = null;
    	
    	try
    	{
    		NodeList list = node.getChildNodes();
    		if (list.getLength() == 1)
    		{
    			if (list.item(0).hasChildNodes())
    			{
    				result = getFirstNodeValueInsideNode(nodeName, list.item(0));
    			}
    			else
    			{
    				if (nodeName.equalsIgnoreCase(node.getNodeName()))
    				{
    					result = list.item(0).getNodeValue();
    				}
    			}
    		}
    		else
    		{
    			for (int i = 0; i < list.getLength(); i++)
    			{
    				result = getFirstNodeValueInsideNode(nodeName, list.item(i));
    				if (result != null)
    				{
    					return result;
    				}
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		result = null;
    	}
    	
    	return result;
    }
    
    /**
     * Converts a DOM subtree into CommandData named after the node. No children adds an empty
     * entry of the same name, a single text child sets the value, and a single CDATA child adds a
     * CDATA-flagged entry. A single element child, or several children including text nodes named
     * #text, recurse one entry per child; a failure yields null.
     */
    private CommandData getNodeValues(Node node)
    {
    	CommandData result = new CommandData("Dato", "");
    	
    	try
    	{
    		NodeList list = node.getChildNodes();
    		String nodeValue = "";
    		
    		result = new CommandData(node.getNodeName(), "");

    		if (list.getLength() == 0)
    		{
    			result.addSubData(new CommandData(node.getNodeName(), ""));
    		}
    		else if (list.getLength() == 1)
    		{
    			if (list.item(0).hasChildNodes())
    			{
    				result.addSubData(getNodeValues(list.item(0)));
    			}
    			else
    			{
    				nodeValue = list.item(0).getNodeValue();
    				//in the cases that the node is a confirmed CDATA node
    				//then the content is added as a special tagged CommandData
    				if (list.item(0).getNodeType() == Node.CDATA_SECTION_NODE)
    				{
    					result.addSubData(new CommandData(nodeValue));
    				}
    				else if (nodeValue != null)
    				{
    					result.setValue(nodeValue);
    				}
    				else
    				{
    					result.addSubData(new CommandData(list.item(0).getNodeName(), ""));
    				}
    			}
    		}
    		else
    		{
    			for (int i = 0; i < list.getLength(); i++)
    			{
    	   				result.addSubData(getNodeValues(list.item(i)));
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		result = null;
    	}
    	
    	return result;
    }
    
    
    /**
     * Hashes xmlCommand from the character before the first Cabecera to one past the last endTag,
     * which for a closing tag reaches its '>'. For example, with endTag Dato, lastIndexOf finds
     * the D of the closing tag, and adding 4 + 1 stops just after '>'.
     */
    public String calculateHashFromXMLCommand(String xmlCommand, String endTag)
    {
    	JDAITracer.traceIn(this , new Object[]{xmlCommand, endTag});
    	String result = "";
    	int    startIndex = xmlCommand.indexOf(XML_TAG_HEADER) - 1;
    	int    endIndex   = xmlCommand.lastIndexOf(endTag);
    	String hashXMLString = null;
    
    	if (endIndex < 0)
    	{
    		endTag   = XML_TAG_HEADER;
    		endIndex = xmlCommand.lastIndexOf(endTag);
    	}
    	
    	endIndex = endIndex + endTag.length() + 1;
	
		hashXMLString = xmlCommand.substring(startIndex, endIndex);
		if (hashXMLString != null)
		{
		    JDAITracer.trace(this,  "Buffer length:" + hashXMLString.length(), null);
		}
		result = getHash(hashXMLString);
    	
	    JDAITracer.traceOut(this, result);
        return result;
    }
    
    /**
     * Returns the SHA-1 of the ISO-8859-1 bytes of message as 40 uppercase hex digits, each byte
     * padded to two, so 0x0a gives 0A; if encoding or the digest lookup fails, the result is an
     * empty string.
     */
    public String getHash(String message)
    {
        String hash = "";
    	byte[] buffer = null;
    	MessageDigest md = null;
        try 
        {
        	buffer = message.getBytes("ISO-8859-1");
        	md = MessageDigest.getInstance("SHA1");
        	md.update(buffer);
        	byte[] digest = md.digest();
        	
        	for (int i = 0; i < digest.length; i++) 
        	{
        		int b = digest[i] & 0xFF;
        		// convert to HEX string
        		if (Integer.toHexString(b).length() == 1)
        		{
        			hash += "0"; 
        		}
        		hash += Integer.toHexString(b);
        	}

        }
		catch (Exception e)
		{
		}
        return hash.toUpperCase();
    }
	

	public static void main(String[] args) 
	{
		new TPVXMLCommand(null, "Comando");
		try 
		{
			new File("D:\\temp\\comercialSample7Mb.zip");
		} 
		catch (Exception e)
		{
		}
	}


    }
