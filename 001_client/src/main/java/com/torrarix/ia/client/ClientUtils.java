/*
 * Parses a flat delimited string into a Hashtable of keys and values. generateHash splits the
 * string into records ending in finalSeparator, takes the text before the first internalSeparator
 * as the key, and hands the rest to getObject. getObject returns a String, a Vector of strings,
 * or, for the key fields, a Vector of Hashtables built by getField from colon-separated key and
 * value pairs.
 */
package com.torrarix.ia.client;

import java.util.Hashtable;
import java.util.Vector;

public class ClientUtils {
  
  public ClientUtils() {
  }
  /**
   * Separators are taken as one character long, since the code skips just one character past each.
   * With | and ;, "title|Hi;buttons|OK|true|1|2|3|4;" gives title mapped to "Hi" and buttons
   * mapped to a Vector of six strings. Text after the last finalSeparator is ignored.
   */
  public Hashtable generateHash(String hashstring,String internalSeparator, String finalSeparator) {
        Hashtable returnHash=new Hashtable();
        String element="";
        String key="";
        String value="";
        Vector v=new Vector();
        int indexF=0;
        int indexI=0;
        while(hashstring.indexOf(finalSeparator) != -1) {
          indexF=hashstring.indexOf(finalSeparator);
          indexI=hashstring.indexOf(internalSeparator);
          // A record with no internalSeparator before its end, including when none is left at all
          // (indexI is -1), stores an empty Vector for its key.
          if (indexI == -1 || indexI>indexF){   //Clave sin valores: se guarda un vector vacio
             key = hashstring.substring(0,indexF);
             returnHash.put(key,new Vector());
          }
          else
          {
            key = hashstring.substring(0,indexI);
            element = hashstring.substring(indexI + 1,indexF);
            returnHash.put(key,getObject(key,element,internalSeparator));
          }
          hashstring = hashstring.substring(indexF+1);
        }
    return returnHash;
  }
  /**
   * Only fields and buttons always become a Vector; any other key with a single value stays a
   * plain String.
   */
  public Object getObject(String key, String element, String separator) {
        Object oreturn = new Object();
        Vector vreturn = new Vector();
        Hashtable table = new Hashtable();
        String sreturn = "";
      if (element.indexOf(separator)!=-1) {
            while (element.indexOf(separator)!= -1) {
              if (key.equals("fields")){
                vreturn.addElement(getField(element.substring(0,element.indexOf
                                    (separator)),":"));
              }
              else
              {
                vreturn.addElement(element.substring(0,element.indexOf
                                    (separator)));
              }
              element = element.substring(element.indexOf(separator)+1);
            }
          /*Introduce el Ultimo elemento si lo hubiera*/
            if (!element.equals("")){
              if (key.equals("fields")){
                vreturn.addElement(getField(element,":"));
              }
              else
              {
                vreturn.addElement(element);
         }
      }
          oreturn=vreturn;
        }
        else
        {
            if (key.equals("fields")){
              vreturn.addElement(getField(element,":"));
              oreturn=vreturn;
            }
            else if (key.equals("buttons")){
              vreturn.addElement(element);
              oreturn=vreturn;
            }
        else
        {
              oreturn=element;
        }
        }
        return oreturn;
       }
  /**
   * Reads alternating keys and values, each ending with the separator: "id:n1:Px:10:" gives
   * {id=n1, Px=10}, and text after the last separator is ignored.
   */
  public Hashtable getField(String field, String separator) {
        Hashtable hreturn=new Hashtable();
        String key="";
        String value = "";
        while(field.indexOf(separator) != -1) {
            key = field.substring(0,field.indexOf(separator));
            field = field.substring(field.indexOf(separator)+1);
            value = field.substring(0,field.indexOf(separator));
            hreturn.put(key,value);
            field = field.substring(field.indexOf(separator)+1);
          }
        return hreturn;
    }
  
}
