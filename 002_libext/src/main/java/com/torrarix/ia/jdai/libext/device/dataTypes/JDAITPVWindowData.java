package com.torrarix.ia.jdai.libext.device.dataTypes;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The Class JDAITPVWindowData defines the data assigned to a visual field of the POS terminal. 
 * It contains the information for creating an on-screen POS terminal window.
 */
public class JDAITPVWindowData {

	/** The Constant ALIGN_LEFT. It indicates the text is aligned to the left of the text box. */
	public static final int ALIGN_LEFT = 1;
	
	/** The Constant ALIGN_RIGHT. It indicates the text is aligned to the right of the text box. */
	public static final int ALIGN_RIGHT = 2;
	
	/** The Constant ALIGN_CENTER. It indicates the text is centered on the text box. */
	public static final int ALIGN_CENTER = 3;
	
	/** The Constant ALIGN_JUSTIFIED. It indicates the text is justified. */
	public static final int ALIGN_JUSTIFIED = 4;
	

	//tags del xml
	
	/** Each of the following constants represents an XML tag read from the children of the document root element.
	 * Every {@link #XML_TAG_COMPONENT} element describes one element to display.
	 */
	private static final String XML_TAG_ID = "id";
	private static final String XML_TAG_CHARFONT = "charfont";
	private static final String XML_TAG_COMPONENT = "component";
	private static final String XML_TAG_VERSION = "version";
	private static final String XML_TAG_SIZE = "size";
	
	// atributos del xml
	
	/** Each of the following constants represents an XML attribute of a {@link #XML_TAG_COMPONENT} element.
	 * Several of them hold compound values, with different fields separated by commas.
	 */
	private static final String XML_ATRIB_ID = "id"; 
	private static final String XML_ATRIB_TYPE = "type";
	private static final String XML_ATRIB_SIZE = "size";
	private static final String XML_ATRIB_VALUE = "value";
	private static final String XML_ATRIB_CHARSIZE = "charsize";
	private static final String XML_ATRIB_FORECOLOR = "forecolor";
	private static final String XML_ATRIB_BACKCOLOR = "backcolor";
	private static final String XML_ATRIB_ICON = "icon";
	private static final String XML_ATRIB_POS = "pos";
	private static final String XML_ATRIB_ALIGN = "align";
	
	/** Each of the following constants represents the different types of components that could be displayed.
	 * 
	 * See {@link JDAITPVShowDisplayData}
	 */
	private static final String XML_TYPE_TEXTBOX = "textbox";
	private static final String XML_TYPE_BUTTON = "button";
	private static final String XML_TYPE_LABEL = "label";
	private static final String XML_TYPE_IMAGE = "image";
	private static final String XML_TYPE_BACKGROUND = "background";
	private static final String XML_TYPE_SIGN = "sign";
	
	/** It is the name which identifies the on-screen POS terminal window.
	 *
	 * @see com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData#getWindowName()
	 */
	String WindowName = null;
	
	/** This array contains all {@link JDAITPVShowDisplayData} objects which define every element data to be shown on the POS terminal window.
	 * 
	 * See also {@link com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData#getDisplayData()}
	 */
	JDAITPVShowDisplayData DisplayData[] = null;

	/** This vector will hold every subwindow of this {@link JDAITPVWindowData}.
	 * <br><br>
	 * See also {@link #addSubwindow(JDAITPVWindowData)}
	 */
	Vector SubWindows = new Vector();
	
	/** Delay of the window.
	 * It defaults to zero.<br> <br>
	 * 
	 * See also {@link #setDelay(int)}
	 */
	int Delay = 0;

	/** Width of the window.
	 * It defaults to zero.<br> <br>
	 * 
	 * See also {@link #setWidth(int)}
	 */
	int Width = 0;
	
	/** Height of the window.
	 * It defaults to zero.<br> <br>
	 * 
	 * See also {@link #setHeight(int)}
	 */
	int Height = 0;
	
	/**
	 * Instantiates a new JDAITPVWindowData. 
	 *
	 * @param WindowName the window name
	 */
	public JDAITPVWindowData(String WindowName) {
		this.WindowName = WindowName;
	}

	/**
	 * Instantiates a new JDAITPVWindowData. This constructor does the same job as {@link #JDAITPVWindowData(String)} but it sets as well the displayable 
	 * elements received as parameter. 
	 *
	 * @param WindowName the window name
	 * @param DisplayData the displayable elements data
	 */
	public JDAITPVWindowData(String WindowName, JDAITPVShowDisplayData[] DisplayData) {
		this.WindowName = WindowName;
		this.DisplayData = DisplayData;
	}
	
	/**
	 * Gets the display data.
	 *
	 * @return the displayable elements data
	 */
	public JDAITPVShowDisplayData[] getDisplayData(){
		
		return this.DisplayData;
	}
	
	/**
	 * Sets the display data.
	 *
	 * @param DisplayData the new displayable elements data
	 */
	public void setDisplayData(JDAITPVShowDisplayData[] DisplayData){
		
		this.DisplayData = DisplayData;
	}
	
	/**
	 * Gets the window name.
	 *
	 * @return the window name
	 */
	public String getWindowName(){
		
		return this.WindowName;
	}
	
	/**
	 * Adds a subwindow.
	 *
	 * @param subwindow the subwindow to add
	 */
	public void addSubwindow(JDAITPVWindowData subwindow){
		// A null subwindow is ignored, so the list never holds null entries.
		if (subwindow != null){
			SubWindows.add(subwindow);
		}
	}
	
	/**
	 * Gets the delay.
	 *
	 * @return the delay
	 */
	public int getDelay(){
		
		return this.Delay;
	}
	
	/**
	 * Sets the delay.
	 *
	 * @param delay the  delay
	 * @return the int
	 */
	public int setDelay(int delay){
		
		this.Delay = delay;
		// The value just stored is returned.
		return Delay;
	}
	
	
	/**
	 * Sets the width.
	 *
	 * @param width the new width
	 */
	public void setWidth(int width) {
		this.Width = width;
	}

	/**
	 * Sets the height.
	 *
	 * @param height the new height
	 */
	public void setHeight(int height) {
		this.Height = height;
	}

	/**
	 * Gets the width.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return Width;
	}

	/**
	 * Gets the height.
	 *
	 * @return the height
	 */
	public int getHeight() {
		return Height;
	}

	
	/**
	 * Gets the subwindow.
	 *
	 * @param number of the subwindow to return
	 * @return <br><b>JDAITPVWindowData:</b> the subwindow, or null if there is none at that position
	 */
	public JDAITPVWindowData getSubwindow(int number){
		JDAITPVWindowData result = null; 
		// The number must not be negative. Any index at or past the end returns null.
		if(SubWindows.size() > number) {
			result =((JDAITPVWindowData)SubWindows.get(number));
		}
		return result;
	}	
	
	/**
	 * To hashtable.
	 *
	 * @return <br><b>Hashtable:</b> the hashtable
	 */
	public Hashtable toHashtable() {
		Hashtable result = new Hashtable();
		result.put("WindowName",  WindowName != null ? WindowName : "");
		// All values are strings, so fromHashtable can read the count back with Integer.parseInt.
		result.put("Components", DisplayData != null ? "" + DisplayData.length : "0");
		if (DisplayData != null){
			for (int n = 0; n < DisplayData.length; n++){
				result.put("Component" + (n + 1), DisplayData[n].toString());
			}
		}
		return result;
	}
	

	/**
	 * From hashtable.
	 *
	 * @param value of the hashtable
	 * @return <br><b>JDAITPVWindowData:</b> the WindowData object
	 */
	public static JDAITPVWindowData fromHashtable(Hashtable value) {
		JDAITracer.traceIn(JDAITPVWindowData.class, new Object[]{String.valueOf(value)});
		// A null table still yields a window with an empty name and null display data.
		JDAITPVWindowData result = new JDAITPVWindowData("");
		Vector tempData = new Vector(); 
		if (value != null)
		{
			int numberOfComponents = 0;
			if (value.containsKey("Components")){
				// The Components count must be a decimal string. A non-numeric value throws out of
				// this method, while a missing key means no components.
				numberOfComponents = Integer.parseInt((String)value.get("Components"));
			}
			result.WindowName      = value.containsKey("WindowName") ? (String)value.get("WindowName") : "";
			for (int n = 0; n < numberOfComponents;  n++){
				try
				{
					// Keys are 1-based, matching toHashtable. An entry that fails to parse is
					// dropped, so the resulting array can be shorter than Components.
					tempData.add(JDAITPVShowDisplayData.fromString(""+value.get("Component" + (n + 1))));
				}catch(Exception e){}
			}
			result.DisplayData = new JDAITPVShowDisplayData[tempData.size()]; 
			for (int i = 0; i < tempData.size(); i++){
				result.DisplayData[i] = (JDAITPVShowDisplayData)tempData.get(i);
			}
		}
		
		JDAITracer.traceOut(JDAITPVWindowData.class, result);
		return result;
	}
	
	/**
	 * Transforms from a xml file to a JDAITPVWindowData object.
	 *
	 * @param pathXml path of the xml file
	 * @param devid values to show, keyed by component id; components without an entry use their value attribute
	 * @return the window data, or null if the file could not be processed
	 */
	public static JDAITPVWindowData xmlToWindowData(String pathXml , LinkedHashMap devid){
		JDAITracer.traceIn(JDAITPVWindowData.class, new Object[]{pathXml});
		String id = "";
		String charfont = "";
		String version = ""; 
		int width = 0;
		int height = 0;
		boolean backGroundDefined=false;
		
		Vector vector = new Vector();
	
		try {
			
			DocumentBuilderFactory docxml = DocumentBuilderFactory.newInstance();
			// External entities are not resolved
			docxml.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docxml.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docxml.setExpandEntityReferences(false);
			DocumentBuilder db = docxml.newDocumentBuilder();
			Document doc = db.parse(new File(pathXml));
			// The document root element is the node whose children are scanned.
			Node mensaje = doc.getDocumentElement();
			NodeList mensajeList = mensaje.getChildNodes();

			
			// The header tags are read in a first pass so that charfont is known before any
			// component is built, whatever order the tags appear in.
			for (int i = 0; i < mensajeList.getLength(); i++) {
				Node nodo = mensajeList.item(i);				
				String nodeName = nodo.getNodeName();
				if (XML_TAG_VERSION.equalsIgnoreCase(nodeName)) version = xmlGetValue(nodo);
				else if (XML_TAG_ID.equalsIgnoreCase(nodeName)) id = xmlGetValue(nodo);
				else if (XML_TAG_CHARFONT.equalsIgnoreCase(nodeName)) charfont = xmlGetValue(nodo);
				else if (XML_TAG_SIZE.equalsIgnoreCase(nodeName)){
					// A size value that does not parse as two comma-separated integers leaves the
					// window width and height at zero instead of failing the whole file.
					try{
						String[] t = xmlGetValue(nodo).split(",");
						width = Integer.valueOf(t[0]);
						height = Integer.valueOf(t[1]);
					}catch(Exception e){}
				}
			}
			
			JDAITracer.trace(JDAITPVWindowData.class, "xmlToWindowData, version: " + version + ", Id: " + id + ", CharFont: " + charfont, null);
	
			for (int i = 0; i < mensajeList.getLength(); i++) {
				Node nodo = mensajeList.item(i);				
				String nodeName = nodo.getNodeName();
				if (XML_TAG_COMPONENT.equalsIgnoreCase(nodeName)) {
					int vCharWidth = 0;
					int vCharHeight = 0;
					Color vBackColor = Color.white;
					String vFont = null;
					int vFontSize = -1;
					Color vForeColor = Color.black;
					int vHeight = 0;
					String vId;
					String vImageIconName = null;
					int vPosX = 0;
					int vPosY = 0;
					int vWidth = 0;
					String vType = xmlGetAttribute(nodo, XML_ATRIB_TYPE);
					vId = xmlGetAttribute(nodo, XML_ATRIB_ID);
					// The flag is reset for each component. A sign then gets a background color
					// only if its own backcolor attribute is present.
					backGroundDefined=false;
					
					JDAITracer.trace(JDAITPVWindowData.class, "xmlToWindowData, lee componente, Tipo: " + vType + ", Id = " + vId, null);
					
					int vAlign;
					String s = xmlGetAttribute(nodo, XML_ATRIB_ALIGN);
					if (s.equalsIgnoreCase("right")) vAlign = ALIGN_RIGHT;
					else if (s.equalsIgnoreCase("center")) vAlign = ALIGN_CENTER;
					else if (s.equalsIgnoreCase("justified")) vAlign = ALIGN_JUSTIFIED;
					else vAlign = ALIGN_LEFT;
					
					// The document-wide charfont must be "name,size" when present. A bad size here
					// is not caught locally, so the whole method returns null.
					s = charfont;
					if (s != null && s.length() > 0) {
						String[] t = s.split(",");
						vFont = t[0];
						vFontSize = Integer.valueOf(t[1]);
					}
					s = xmlGetAttribute(nodo, XML_ATRIB_BACKCOLOR);
					if (s.length() > 0) {
						backGroundDefined=true;
						String[] t = s.split(",");
						// Colors are "r,g,b" integers. Any parse failure, or a value that
						// java.awt.Color rejects outside 0 to 255, ends in the catch below and
						// null is returned for the whole window.
						vBackColor = new Color(Integer.valueOf(t[0]).intValue(), Integer.valueOf(t[1]).intValue(), Integer.valueOf(t[2]).intValue());
					}
					s = xmlGetAttribute(nodo, XML_ATRIB_CHARSIZE);
					if (s.length() > 0) {
						String[] t = s.split(",");
						vCharWidth = Integer.valueOf(t[0]);
						vCharHeight = Integer.valueOf(t[1]);
					}
					s = xmlGetAttribute(nodo, XML_ATRIB_FORECOLOR);
					if (s.length() > 0) {
						String[] t = s.split(",");
						vForeColor = new Color(Integer.valueOf(t[0]).intValue(), Integer.valueOf(t[1]).intValue(), Integer.valueOf(t[2]).intValue());
					}
					s = xmlGetAttribute(nodo, XML_ATRIB_ICON);
					if (s.length() > 0) {
						String[] t = s.split(",");
						vImageIconName = String.valueOf(t[0]).toString();
					}
					s = xmlGetAttribute(nodo, XML_ATRIB_POS);
					if (s.length() > 0) {
						String[] t = s.split(",");
						vPosX = Integer.valueOf(t[0]);
						vPosY = Integer.valueOf(t[1]);
					}
					s = xmlGetAttribute(nodo, XML_ATRIB_SIZE);
					if (s.length() > 0) {
						String[] t = s.split(",");
						vWidth = Integer.valueOf(t[0]);
						vHeight = Integer.valueOf(t[1]);
					}
					String vValue;
					// devid must not be null, or the method returns null. An entry for the
					// component id takes precedence over the value attribute.
					if (devid.get(vId) != null){
						vValue = devid.get(vId).toString();
					}else{
						vValue = xmlGetAttribute(nodo, XML_ATRIB_VALUE);
					}
					
					JDAITPVShowDisplayData d = null;
					if (XML_TYPE_BACKGROUND.equalsIgnoreCase(vType)) {
						d = JDAITPVShowDisplayData.getInstanceTypeBACKGROUND(vBackColor, vValue);
					} else if (XML_TYPE_BUTTON.equalsIgnoreCase(vType)) {
						d = JDAITPVShowDisplayData.getInstanceTypeBUTTON(vId, vValue, vPosX, vPosY, vWidth, vHeight, vFont, vFontSize, vBackColor, vImageIconName);
					} else if (XML_TYPE_IMAGE.equalsIgnoreCase(vType)) {
						d = JDAITPVShowDisplayData.getInstanceTypeIMAGE(vId, vValue, vPosX, vPosY, vWidth, vHeight);
					} else if (XML_TYPE_LABEL.equalsIgnoreCase(vType)) {
						d = JDAITPVShowDisplayData.getInstanceTypeLABEL(vId, vValue, vPosX, vPosY, vWidth, vHeight, false, vBackColor, vForeColor, vFont, vFontSize);
					}else if (XML_TYPE_SIGN.equalsIgnoreCase(vType)) {
						d = JDAITPVShowDisplayData.getInstanceTypeSIGN(vId, vPosX, vPosY, vWidth, vHeight, backGroundDefined ? vBackColor : null);
					} else if (XML_TYPE_TEXTBOX.equalsIgnoreCase(vType)) {
						// Textbox text is wrapped and aligned here using charsize as columns and
						// rows, before it is stored.
						vValue = alignText(vValue, vAlign, vCharWidth, vCharHeight);
						d = JDAITPVShowDisplayData.getInstanceTypeTEXTBOX(vId, vValue, vPosX, vPosY, vWidth, vHeight, false, vFont, vFontSize, vBackColor, vForeColor);
					}
					// Components with an unknown or missing type are skipped without error.
					if (d != null)
						vector.add(d);
				}
			}
	
			JDAITPVShowDisplayData DisplayData[] = new JDAITPVShowDisplayData[vector.size()];
			for (int i = 0; i < DisplayData.length; i++) {
				DisplayData[i] = ((JDAITPVShowDisplayData)vector.get(i));
			}
	
			JDAITPVWindowData w = new JDAITPVWindowData(id, DisplayData);
			w.setWidth(width);
			w.setHeight(height);
			JDAITracer.traceOut(JDAITPVWindowData.class, w);
			return w;
		}catch (Exception e) {
			JDAITracer.traceOut(JDAITPVWindowData.class,"xmlToWindowData, excepcion " + e);
		}
		return null;	
	}


	/**
	 * Splits a text into lines of the given width and aligns each of them.
	 *
	 * @param Texto Texto a tratar
	 * @param Align Alineacion [1 = izquierda, 2 = derecha, 3 = centro, 4 = justificar]
	 * @param Width Ancho en caracteres
	 * @param Height Alto en lineas
	 * @return a string containing the aligned text
	 */
	public static String alignText(String Texto, int Align, int Width, int Height) {
		
		// A zero or negative box size always yields an empty string. A textbox with no charsize
		// attribute therefore shows no text.
		if (Width <= 0 || Height <= 0)
			return "";

		// Para que funcione justificar.
		Texto += "\n";
		//---------------------------------------
	
	
		String Resultado = "";
		String Linea;
		String Linea2;
		int nCar, nLineas = 0;
		int Desde = 0, Desde2, Desde3, i;
		boolean bFinLinea;
	
		
		// Text is cut into lines of at most Width characters, breaking at the last space or
		// newline seen. With "hola mundo" and Width 6, the first pass stops at the 'm' and falls
		// back to the space, so it gives "hola". The next pass resumes after that space and gives
		// "mundo".
		while (Desde < Texto.length()) {
			  Linea = "";
			  bFinLinea = false;
			  Linea2 = "";
			  Desde2 = 0;
			  Desde3 = 0;
			  nCar = 0;
			  for (i = Desde; i < Texto.length(); i++) {
				  if (Texto.charAt(i) == ' ' || Texto.charAt(i) == '\n') {
						Linea2 = Linea;
						Desde2 = i + 1;
						if (Texto.charAt(i) == '\n') {
							bFinLinea = true;
							break;
						}
				  }
				  nCar++;
				  Linea += Texto.charAt(i);
				  Desde3 = i + 1;
				  if (nCar >= Width) {
						if (i + 1 < Texto.length() && (Texto.charAt(i + 1) == ' ' || Texto.charAt(i + 1) == '\n')) {
							Linea2 = Linea;
							Desde2 = i + 2;
						}
						break;
				  }
			  }
			  // Desde2 is set past a separator, so it is zero only when no space or newline was seen. Then
			  // the line is cut hard at Width and the next line starts right after the cut.
			  if (Desde2 == 0) {
					Desde = Desde3;
			  }else	{
					Linea = Linea2;
					Desde = Desde2;
			  }
		
			  // Only a line that ends at a newline, including the one appended above, is
			  // left-aligned under justification. Lines that wrapped are stretched to the full
			  // width.
			  if (bFinLinea && Align == ALIGN_JUSTIFIED)
					//si es el ultimo alinea a la izquierda cuando justifica.
					Linea = alignLinea(Linea, ALIGN_LEFT, Width);
			  else
					Linea = alignLinea(Linea, Align, Width);
		
			  if (Resultado.length() == 0)
					Resultado = Linea;
			  else
					Resultado += "\n" + Linea;
			  nLineas++;
			  // Any text beyond Height lines is dropped.
			  if (nLineas >= Height)
					break;
		  }
	  
	  return Resultado;
	}
	
	/**
	 * Aligns a single line to the given width, cutting it if it is longer.
	 *
	 * @param Linea Linea 
	 * @param Align Alineacion [1 = izquierda, 2 = derecha, 3 = centro, 4 = justificar]
	 * @param Width Ancho de la linea
	 * @return a string with the aligned line
	 */
	private static String alignLinea(String Linea, int Align, int Width) {
	
		// A line at or over Width is cut to exactly Width characters. A line under Width with
		// ALIGN_LEFT, or with an unknown Align value, falls through to the end unpadded.
		if (Linea.length() >= Width) {
			Linea = Linea.substring(0, Width);
			return Linea;
		}
	
		if (Align == ALIGN_RIGHT) {
			do {
				Linea = " " + Linea;
			}while (Linea.length() < Width);
		}else if (Align == ALIGN_CENTER) {
	
			// Spaces are added right first, then left, so any odd extra space ends up on the
			// right. With "ab" and Width 5 this gives "ab ", then " ab ", then " ab  ", which is
			// returned.
			do {
			  Linea += " ";
			  if (Linea.length() >= Width)
					return Linea;
			  Linea = " " + Linea;
		  }while (Linea.length() < Width);
		
		}else if (Align == ALIGN_JUSTIFIED) {
	
			// Each gap starts with one space. Extra spaces are added from the last gap backwards
			// and wrap around. With "a b c" and Width 7 this gives "a b c" (5), then "a b  c" (6),
			// then "a  b  c" (7). A line with a single word is returned unpadded.
			String[] s = Linea.split(" ");
			int espacios = s.length - 1;
			if (espacios < 1)
				  return Linea;
		
			int[] c = new int[espacios];
			int i, j, mas;
			for (i = 0; i < espacios; i++)
				  c[i] = 1;
			mas = espacios - 1;
		
			do {
				  Linea = "";
				  for (i = 0; i < s.length; i++) {
					Linea += s[i];
					if (i < espacios) {
						for (j = 0; j < c[i]; j++)
							Linea += " ";
					}
				  }
		
				  if (Linea.length() >= Width)
					return Linea;
		
				  c[mas]++;
				  mas--;
				  if (mas < 0)
					mas = espacios - 1;
			}while (true);
		}
	return Linea;
	}

	/**
	 * Gets the value of an attribute of a node.
	 *
	 * @param nodo Elemento del xml a recuperar datos, dado en forma de nodo
	 * @param Atributo Nombre del ATRIBUTO a recuperar
	 * @return the attribute value, or an empty string if the attribute is missing
	 */
	private static String xmlGetAttribute(Node nodo, String Atributo) {
		String s = "";
		// Callers pass only component element nodes, which always have an attribute map. A missing
		// attribute becomes "" so the callers can test length() > 0.
		Node a = nodo.getAttributes().getNamedItem(Atributo);
		if (a != null) {
			s = a.getNodeValue();
		}
		return s;
	}

	/**
	 * Gets the value of the first descendant leaf of a node.
	 *
	 * @param nodo nodo Elemento del xml a recuperar datos, dado en forma de nodo
	 * @return the value of the node
	 */
	private static String xmlGetValue(Node nodo) {
		// The value is taken by following first children down to a leaf. For the text of an
		// element such as <id>abc</id> this returns "abc". An empty element yields the element's
		// own node value, which DOM gives as null.
		if (nodo.hasChildNodes() == false) {
			return nodo.getNodeValue();
		}else{
			return xmlGetValue(nodo.getChildNodes().item(0));
		}
	}
	
	
}
