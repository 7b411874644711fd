package com.torrarix.ia.jdai.libext.device.dataTypes;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * JDAITPVDisplayData = in case of IDisplay, the JCT platform itself shall deploy the 
 * different IDisplayData TYPES
 */
public class JDAITPVShowDisplayData {
	
	/** Possible Types due to binary orderings */
	public static final int TYPE_UNDEFINED 	= 0x00000000;
	/**
	 * Types are single bits apart from TYPE_UNDEFINED, which is 0 and so matches no bit mask.
	 */
	public static final int TYPE_BACKGROUND = 0x00000002;
	public static final int TYPE_IMAGE 		= 0x00000004;
	public static final int TYPE_LABEL 		= 0x00000008;
	public static final int TYPE_TEXTBOX 	= 0x00000010;
	public static final int TYPE_BUTTON 	= 0x00000020;
	public static final int TYPE_SIGN 	    = 0x00000040;
	public static final int TYPE_VIDEO      = 0x00000080;
	
	/** Separator for new string*/
	private static final String Sep = "%%%";
	
	private String Value = null;
	private String Id = null;
	private String Font = null;
	private int PosX = -1;
	private int PosY = -1;
	private int Width = -1;
	private int Heigth = -1;
	private int FontSize = -1;
	/**
	 * Stays -1 until initialize runs. Every factory sets it, so callers never see -1. Position,
	 * size and font size fields use -1 for "not given".
	 */
	private int Type = -1;
	private boolean Frame = false;
	private boolean Edit = false;
	private Color Color = null;
	private Color FontColor = null;
	private String ImageIconName = null;
	
	/**
	 * Empty Constructor
	 */
	private JDAITPVShowDisplayData(){
		//private
	}
	
	/** Used to update a fixed text in the user interface
	 * @param id......Id of the component
	 * @param value...Value of the component
	 * */
	public static JDAITPVShowDisplayData getInstance(String id, String value){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		// A null value becomes "" only in this factory. The others keep a null value, which
		// toString writes as "null".
		value = (value == null)?"":value;
		
		result.initialize(TYPE_UNDEFINED,
						  value,
						  id,
						  null,
						  -1,-1,-1,-1,
						  -1,
						  false,
						  false,
						  null,null,null);
		return result;
	}
	
	/** Used to create a signature area */
	public static JDAITPVShowDisplayData getInstanceTypeSIGN(String id, int posx, int posy, int width, int height) {
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		result.initialize(TYPE_SIGN,
						  null,
						  id,
						  null,
						  posx,posy,width,height,
						  -1,
						  false,
						  false,
						  null,null,null);
		return result;
	}
	
	/** Used to create a signature area with a background color */
		public static JDAITPVShowDisplayData getInstanceTypeSIGN(String id, int posx, int posy, int width, int height, Color background) {
			JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
			
			result.initialize(TYPE_SIGN,
							  null,
							  id,
							  null,
							  posx,posy,width,height,
							  -1,
							  false,
							  false,
							  background,null,null);
			return result;
		}


	/** Used to create a BACKGROUND*/
	public static JDAITPVShowDisplayData getInstanceTypeBACKGROUND(Color backGround){

		return getInstanceTypeBACKGROUND(backGround, null);
	}

	/** Used to create a BACKGROUND (To be used in old JCTs)*/
	public static JDAITPVShowDisplayData getInstanceTypeBACKGROUND(Color backGround, String name){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		// A null colour becomes black, so a BACKGROUND always has a non-null Color.
		if (backGround == null) backGround = new Color(0,0,0);
		
		result.initialize(TYPE_BACKGROUND,
						  name,
						  null,
						  null,
						  -1,-1,-1,-1,
						  -1,
						  false,
						  false,
						  backGround,null,null);
		return result;
	}
	
	/** Used to create image */
	public static JDAITPVShowDisplayData getInstanceTypeIMAGE(String id, String imageNameOrResource, int posx, int posy, int width, int height) {
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		result.initialize(TYPE_IMAGE,
						  imageNameOrResource,
						  id,
						  null,
						  posx,posy,width,height,
						  -1,
						  false,
						  false,
						  null,null,null);
		return result;
	}
	
	/** Used to create a LABEL */
	public static JDAITPVShowDisplayData getInstanceTypeLABEL(String id, String textLabel, int posx, int posy, int width, int height,
															  boolean frame, Color background, Color fontColor,
															  String font, int fontSize){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		// The frame argument is ignored: Frame is always false in this overload.
		result.initialize(TYPE_LABEL,
						  textLabel,
						  id,
						  font,
						  posx,posy,width,height,
						  fontSize,
						  false,
						  false,
						  background,fontColor,null);
		return result;
	}

	/** Used to create a LABEL Text (inheriting the same color of text) */
	public static JDAITPVShowDisplayData getInstanceTypeLABEL(String id, String textLabel, int posx, int posy, int width, int height){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		result.initialize(TYPE_LABEL,
						  textLabel,
						  id,
						  null,
						  posx,posy,width,height,
						  -1,
						  false,
						  false,
						  null,null,null);
		return result;
	}
	
	/** Used to create a TEXTBOX */
	public static JDAITPVShowDisplayData getInstanceTypeTEXTBOX(String id, String textBoxLabel, int posx, int posy, int width, int height,
															  boolean multiLine, String font, int fontSize){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		// multiLine is not stored, so it has no effect on the result.
		result.initialize(TYPE_TEXTBOX,
						  textBoxLabel,
						  id,
						  font,
						  posx,posy,width,height,
						  fontSize,
						  false,
						  false,
						  null,null,null);
		
		return result;
	}
	
	/** Used to create a TEXTBOX with fixed Color*/
	public static JDAITPVShowDisplayData getInstanceTypeTEXTBOX(String id, String textBoxLabel, int posx, int posy, int width, int height,
																 boolean multiLine, String font, int fontSize, Color background, Color fontColor){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
	
		result.initialize(TYPE_TEXTBOX,
						  textBoxLabel,
						  id,
						  font,
						  posx,posy,width,height,
						  fontSize,
						  false,
						  false,
						  background,fontColor,null);
		return result;
	}



	/** Used to create a BUTTON */
	public static JDAITPVShowDisplayData getInstanceTypeBUTTON(String id, String imageName, int posx, int posy, int width, int height){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		result.initialize(TYPE_BUTTON,
						  imageName,
						  id,
						  null,
						  posx,posy,width,height,
						  -1,
						  false,
						  false,
						  null,null,null);
		return result;
	}
	
	/** Used to create a BUTTON */
	public static JDAITPVShowDisplayData getInstanceTypeBUTTON(String id, String description, int posx, int posy, int width, int height,
			String font, int fontSize, Color backgroundColor, String imageIconName){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();

		// The caller's description goes into Value, and imageIconName is the only factory input
		// stored in ImageIconName.
		result.initialize(TYPE_BUTTON,
						description,
						id,
						font,
						posx,posy,width,height,
						fontSize,
						false,
						false,
						backgroundColor,null,imageIconName);

		return result;
	}


	/** Used to create a TypeVIDEO */
	public static JDAITPVShowDisplayData getInstanceTypeVIDEO(String id, String videoFile, int posx, int posy, int width, int height){
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		result.initialize(TYPE_VIDEO,
				videoFile,
				id,
				null,
				posx,posy,width,height,
				-1,
				false,
				false,
				null,null,null);
		return result;
	}
	
	   /**
	    * private method to initialize class
	    * @param value....Value of Component
	    * @param id....Id of Component
	    * @param font......Font Name or Resource Font name
	    * @param posX....Possition X
	    * @param posY.....Possition Y
	    * @param width.....Width for non BUTTONs or IMAGE types
	    * @param heigth......Heigth for non BUTTONs or IMAGE types
	    * @param fontSize......Font size
	    * @param frame       True to paint a frame
	    * @param edit        True to be editable in runtime (for non IMAGEs)
	    * @param color      The color to be used for the background
	    * @param fontColor	The color to be used for the text
	    * 
	    */
	private void initialize (int type, String value, String id, String font, int posX, int posY,
							 int width, int heigth, int fontSize, boolean frame, boolean edit,
							 Color color, Color fontColor, String imageIcon ){
		this.Value = value;
		// A null id becomes "", so getId never returns null. Other strings keep null.
		this.Id    = (id==null)?"":id;
		this.Font  = font;
		this.PosX  = posX;
		this.PosY  = posY;
		this.Width = width;
		this.Heigth= heigth;
		this.FontSize = fontSize;
		this.Type  = type;
		this.Frame = frame;
		this.Edit  = edit;
		this.Color = color;
		this.FontColor = fontColor;
		this.ImageIconName=imageIcon;
	}

	/** 
	 * @return the type
	 */
	public int getType() {
		return Type;
	}

	/**
	 * @return the textOrResourceName
	 */
	public String getValue() {
		return Value;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return Id;
	}

	/**
	 * @return the font
	 */
	public String getFont() {
		return Font;
	}

	/**
	 * @return the posX
	 */
	public int getPosX() {
		return PosX;
	}

	/**
	 * @return the posY
	 */
	public int getPosY() {
		return PosY;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return Width;
	}

	/**
	 * @return the heigth
	 */
	public int getHeigth() {
		return Heigth;
	}

	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return FontSize;
	}

	/**
	 * @return the frame
	 */
	public boolean isFrame() {
		return Frame;
	}

	/**
	 * @return the edit
	 */
	public boolean isEdit() {
		return Edit;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return Color;
	}

	/**
	 * @return the fontColor
	 */
	public Color getFontColor() {
		return FontColor;
	}

	/** Used to get the Image icon for Buttons that have a picture */
	public String getImageIconName() {
		return ImageIconName;
	}

	/**
	 * Used to return an string (manufacturer specific) with all the information 
	 */
	public String toString(){
		String result = "";
		
		try{
			// Only non-final fields are written, which skips the TYPE_ constants and Sep. The
			// output looks like "Value=x%%%Id=%%%PosX=-1%%%…".
			Field[] fields = this.getClass().getDeclaredFields();
			
			for (int i=0; i< fields.length; i++){
				if (!Modifier.isFinal(fields[i].getModifiers())){
					// Null colors are written as "null" by the generic branch
					if (fields[i].getType().isAssignableFrom(Color.class) && fields[i].get(this) != null){
						// A colour is written as its packed int, for example new Color(123,122,0)
						// gives -8684288, and fromString rebuilds it with new Color(int). Alpha is
						// lost on the way back.
						result = result + fields[i].getName() + "=" + ((Color)fields[i].get(this)).getRGB() + Sep;
					}else{
						result = result + fields[i].getName() + "=" + fields[i].get(this) + Sep;
					}
				}
			}

                        // Any reflection failure returns the fields written so far.
                        return result;
		}catch(Exception e){
		}

		return result;
	}
	
	/**
	 * Generate an Instance from the information of the previous toString() method
	 * 	* NOTE: It can work but it is not the best way!!! Reflection is very slow!!!
	 * @param value...New value of the instance
	 * @return the generated instance
	 */
	public static JDAITPVShowDisplayData fromString(String value){
		
		JDAITPVShowDisplayData result = new JDAITPVShowDisplayData();
		
		try{
			
			// A null value throws here, is caught, and leaves a default instance with Type -1.
			// Text containing "%%%" or "=" is split wrongly.
			String[] fieldsOnString = value.split(Sep);
			Vector fieldNames = new Vector();
			Vector fieldValues = new Vector();
			Field field = null;
			Object objectValue = null;
			int equalsIndex = 0;
			
			//Extract field Names and Values 
			for (int i=0; i < fieldsOnString.length; i++){
				equalsIndex = fieldsOnString[i].indexOf("=");
				// Entries with no "=" or starting with "=" are skipped. Only the first "=" splits
				// name and value, so a value may contain "=".
				if (equalsIndex > 0){
					fieldNames.add(fieldsOnString[i].substring(0,equalsIndex));
					fieldValues.add(fieldsOnString[i].substring(equalsIndex + 1));
				}
			}
			
			//Set Fields through reflection
			for (int i=0; i < fieldNames.size(); i++){
				try{
					field = (Field)result.getClass().getDeclaredField((String)fieldNames.get(i));
					
					//Set depending of the Type : int, boolean, String or Color 
					if (field.getType().getName().equals("int")){
						// A value written as "null" (for example Font) cannot be parsed as a
						// number, so that field is skipped. For String fields, "null" comes back
						// as a null reference.
						objectValue = new Integer((String)fieldValues.get(i));
					}else if (field.getType().getName().equals("boolean")){
						objectValue = new Boolean((String)fieldValues.get(i));
					}else if (field.getType().isAssignableFrom(String.class)){
						objectValue = "null".equals(fieldValues.get(i)) ? null : (String)fieldValues.get(i);
					}else if (field.getType().isAssignableFrom(Color.class)){
						objectValue = new Color(Integer.parseInt((String)fieldValues.get(i)));
					}
					
					// The value is not reset on each pass. If a field's type matches none of the
					// branches, the value from the previous field is set instead. Errors per field
					// are ignored.
					field.set(result, objectValue);
				}catch(Exception ee){
				}
			}
			
		}catch(Exception e){
		}
		
		return result;
	}

	
	
	/** TEST CODE*/
	public static void main(String[] args) {
		System.out.println(JDAITPVShowDisplayData.fromString(JDAITPVShowDisplayData.getInstanceTypeBACKGROUND(new Color(123,122,0)).toString()));
		System.out.println(new Color(255,255,255));
	}
	
	
}
