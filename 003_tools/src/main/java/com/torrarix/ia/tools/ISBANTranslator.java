package com.torrarix.ia.tools;

import java.io.FileInputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * Translator tool
 *
 */
public class ISBANTranslator
{
   //Attributes
    static Hashtable TranslatedFiles = new Hashtable();
    /**
     * Reverse lookup per class, from translated text back to the key. It is filled lazily as
     * translations are resolved and evicted together with TranslatedFiles.
     */
    static Hashtable TranslatedBackFiles = new Hashtable();
    
    //Methods
    //Translate method. If the object passed is a class instance then the name of the class is used
    // if the object is a String then it is considered to be a class name
    public static String translate(Object obj, String text){

        String className = "";
        
        if (obj instanceof String){
            className = (String)obj;
            
        } else {
            className = obj.getClass().getName();
        }
        
        return clasicTranslation(className, text);
    }
    
    
    //Shows a number (integer) in local format 
    public static String formatInt(String intString){
    	
	        String result = null;
	        try 
	        {
	            
	            // Uses the client language property as the locale; on any failure the input is
	            // returned unchanged.
	            NumberFormat nFormat = NumberFormat.getInstance(new Locale(IsbanProperties.getProperty ("APL.CLIENTLANGUAGE")));
	
	            result = nFormat.format(new Integer(intString).intValue());
	        } 
	        catch (Exception e) 
	        {
	            result = intString;
	        }
	         return result;
   }

    //Converts a number introduced in local format to int 
   public static int getInt(String intString)
   {  
	   int result=0;
	   String pattern="\\d+";
	 
	   NumberFormat nFormat = NumberFormat.getInstance(new Locale(IsbanProperties.getProperty ("APL.CLIENTLANGUAGE")));  
	   // Plain digit strings are parsed directly; anything else goes through the locale parser, so
	   // grouping separators such as "1.234" are accepted for matching locales.
	   if (intString.matches(pattern))
	       result = Integer.parseInt(intString);
	   else
		  try {
	         // NumberFormat.parse reads only a leading number and ignores trailing text; intValue
	         // truncates decimals.
	         result = nFormat.parse(intString).intValue();
	      } catch (ParseException ex) {
	    	  throw new NumberFormatException("Invalid int value "+intString);
	      }	   
	   return(result);
   }	    
    
     
    /**
     * Looks up "value.<key>" in <langpath><SimpleClassName>.txt and takes the text between <lang>
     * and </lang>. If the entry or tag is missing, or any error occurs, the key is returned with
     * underscores turned into spaces.
     */
    private static String clasicTranslation(String className, String key){
        
        String result = "";
        try {   int startIndex=0;
        		int endIndex=0;
        	    String path = IsbanProperties.getProperty ("APL.CLIENTLANGPATH");
        	    String lang = IsbanProperties.getProperty("APL.CLIENTLANGUAGE");
                // Only the simple class name picks the file, but the cache is keyed on the full
                // name.
                String clazzName = className.substring(className.lastIndexOf(".")+1);
                String value = "";
                Properties translations = null;
                Properties translationsBack = null;
                
                if (TranslatedFiles.containsKey(className)){
                    
                    //The file is already loaded in memory
                    translations = (Properties)TranslatedFiles.get(className);
                    translationsBack = (Properties)TranslatedBackFiles.get(className);
                    
                }else{
                    
                    //The file is not loaded so we have to load it
                    FileInputStream inStream = new FileInputStream(path + clazzName + ".txt");
                    
                    String tempString = "";
                    translations = new Properties();
                    translationsBack = new Properties();

            		translations.load(inStream);

                    inStream.close();
                    
                    //Stores maximum 10 files. For the 11th file to be loaded, one of the loaded files is removed from memory
                    if (TranslatedFiles.size() == 10){ 
                        
                        // Once 10 files are cached, an arbitrary entry (the first key the
                        // Hashtable enumerates, not the oldest) is evicted before adding the new
                        // one.
                        tempString = (String)TranslatedFiles.keys().nextElement();
                        TranslatedFiles.remove(tempString);
                        TranslatedBackFiles.remove(tempString);
                        
                    }
                    TranslatedFiles.put(className,translations);
                    TranslatedBackFiles.put(className,translationsBack);
                }
                
                
                if (translations.containsKey("value." + key)){
                    
                    //The value exists in the original properties file
                    value = translations.getProperty("value." + key);
                	
                    //Get the position inside the string of the string between the tags "<lang></lang>"
                    startIndex=value.indexOf("<"+lang+">")+lang.length()+2;
                    // When the opening tag is absent, indexOf gives -1 and startIndex becomes
                    // lang.length()+1, so the startIndex < endIndex check is what sends malformed
                    // entries to the fallback.
                    endIndex=value.indexOf("</"+lang+">");
                    //If the string doesn't match the format then we translate the key
                    if (startIndex < endIndex)
                    	result = value.substring(startIndex,endIndex);
                    else result = key.replaceAll("_"," ");
                        
                    // Records the reverse mapping, so passing the translated text in again returns
                    // the original key.
                    translationsBack.put(result,key);
                    
                }else if(translationsBack.containsKey(key)){
                    
                    //if the key is not in the properties but in the hashtable for the translated values 
                    result = translationsBack.getProperty(key);
                    
                }else{
                    //If the key is not in the properties file we convert it
                    result = key.replaceAll("_"," ");
                    translationsBack.put(result,key);
                    
                }
            
        } catch (Exception e) {
            result = key.replaceAll("_"," ");
        }
        return result;
    }
    
    public static  void main (String args[])
    {
          System.out.print(formatInt("123456"));
    }

}
