/*
 * Sends one event as a serialized Hashtable over a new socket connection and returns 0 if it was
 * sent or 1 if it failed. The port comes from EVT.PORT and the host from EVT.<disp>.IP, falling
 * back to 51000 and localhost. After the write, the event is also logged to the support trace.
 */
package com.torrarix.ia.tools;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

public class Events
{
  public int sendEvent(String disp, String type, String evento, String[] claves, String[] valores)
  {
    String tracename = "EVT";
    int ret = 0;
    Socket client;
    int port = 51000;
    String hostdefecto = "localhost";
    String host = "";

    try
    {
      // Control del puerto de eventos
      try
      {
        // A missing or non-numeric property throws here and leaves the default port in place.
        port = new Integer( IsbanProperties.getProperty("EVT.PORT")).intValue();
      }
      catch(Exception e)
      {
        Tracer.writeTrace(tracename, "Events - sendEvent [using default port]: " + port);
      }

      // Control del host por el cual se encuentra el dispositivo al que se le va a mandar el evento
      try{
    	  host = IsbanProperties.getProperty("EVT." + disp + ".IP");
          if (host == null || host.equals("")){
              host = hostdefecto;
          	}
      }catch(Exception e){
    	  host = hostdefecto;
      }

      Tracer.writeTrace(tracename, "Events - sendEvent [host]: " + host +" [port]: "+ port);

      client = new Socket(host,port);
      // Hashtable rejects null values, so a null argument fails here and the method returns 1.
      Hashtable h1 = new Hashtable();
      h1.put("device",disp);
      h1.put("type",type);
      h1.put("event",evento);
      h1.put("claves",claves);
      h1.put("valores",valores);
      OutputStream os = client.getOutputStream();
      ObjectOutputStream writer = new ObjectOutputStream(os);
      writer.writeObject(h1);
      writer.flush();
      writer.close();
      client.close();

	  /*
	   * Presentación de las trazas de evento en el archivo de
	   * trazas de soporte.
	   */

      try
	  {
		  // Failures in this block, such as a null array reaching arrayToString, are only logged
		  // and do not change the return value.
		  String traza = "device=" + disp +";" +
		  				 "type=" + type +";" +
		  				 "event=" + evento +";" +
		  				 "keys=" + arrayToString(claves) +";" +
		  				 "values=" + arrayToString(valores);

		  Tracer.writeTraceSupport("EVENT: " + traza);
	  }

	  catch(Exception ex)
	  {
		  Tracer.writeTrace(tracename, "Events - sendEvent: " + ex.toString());
	  }

	  Tracer.writeTrace(tracename, "Events - sendEvent: JDAI sends event: " + h1.toString());
    }
    catch (Exception e)
    {
      Tracer.writeTrace(tracename, "Events - sendEvent: " + e.toString());
      ret = 1;
    }
    return ret;
  }

  public String arrayToString(String[] array)
  {
    String ret = "";

    // Joins with commas and no trailing separator: {"a","b"} gives "a,b", and an empty array gives
    // "".
    for(int i=0; i<array.length; i++)
    {
      ret += array[i];

      if((i+1) != array.length)
        ret += ",";
    }

    return ret;
  }

}
