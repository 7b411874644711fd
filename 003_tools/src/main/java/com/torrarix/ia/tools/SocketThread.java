/*
 * Listens on a TCP port taken from the EVT.PORT property, or 51000 when it is absent or
 * unreadable, and reads one serialized Hashtable from each accepted connection before handing it
 * to the IListener given to the constructor. Deserialization accepts only classes in java.lang or
 * java.util, arrays of those, and primitive arrays, and it refuses every proxy class. The static
 * server socket ss is shared with destroy: closing it there makes the blocked accept fail, and the
 * loop then ends.
 */
package com.torrarix.ia.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Hilo que escucha en un puerto y propaga al IListener los Hashtable recibidos.
 */
public class SocketThread extends Thread
{
  /**
   * Indica si el hilo sigue escuchando
   */
  public boolean bInit = false;
  /**
   * IListener que se utilizara para propagar el Hashtable recibido
   */
  IListener dialog;
  
  /** Para trazas **/
  public String tracename="SocketThread";
  
  
  /**
   * Constructor de la clase
   */
  public SocketThread() {}
  public SocketThread(IListener dialog){
        this.dialog = dialog;
  }
  /**
   * run
   * @see java.lang.Thread#run()
   */
  public void run()
  {
    

    int port = 51000;
    
    // Puerto de escucha
    try
    {
      Object portIsbanPoperties = IsbanProperties.getProperty("EVT.PORT");

      if (portIsbanPoperties != null)
      {
        // A non-numeric value throws here and is caught, so the port stays at 51000.
        port = new Integer(portIsbanPoperties.toString()).intValue();
      }
    }
    catch (Exception e)
    {
      // trace
    	Tracer.writeTrace(tracename, "run - Excepcion al asignar puerto " +e);
      
    }

    // TRACE
    Tracer.writeTrace(tracename, "run - [port]: " + port);
    
    // Set before the bind so that a bind failure can clear it again, which skips the loop
    // entirely.
    bInit = true;

    try
    {
      ss = new ServerSocket(port);
    }
    catch (IOException ioe)
    {
    	Tracer.writeTrace(tracename, "run - Error al abrir Socket en puerto "+port+": " + ioe.toString());
      bInit = false;
    }

    while (bInit)
    {
      Socket s = null;
      
      try
      {
      	Tracer.writeTrace(tracename, "- run - esperando");     
        s = ss.accept();
        InputStream is = s.getInputStream();
        // A new stream is created for each connection, and exactly one object is read from it
        // before the finally block closes the socket.
        ObjectInputStream ois = new ObjectInputStream(is) {
          protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
          {
            if (!isAllowedClass(desc.getName()))
            {
              throw new InvalidClassException(desc.getName(), "Clase no admitida");
            }
            return super.resolveClass(desc);
          }

          protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
          {
            throw new InvalidClassException("Proxy", "Clase no admitida");
          }
        };
  	    // Any object that is not a Hashtable throws ClassCastException here; it is caught and
  	    // logged, and listening continues.
  	    Hashtable request = (Hashtable) ois.readObject();
  	    
  	  // TRACE
  	    Tracer.writeTrace(tracename, "run - [request]: " + request.toString());
  	    if(request.get("claves")!=null){
  	    String[] ss = (String [])request.get("claves");
  	    
  	   }
          // The listener runs on this thread, so the next accept waits until it returns; with the
          // no-argument constructor, dialog is null and the call fails inside the try.
          dialog.socketEventArrived(request);
      }
      catch (Exception ex)
      {
    	Tracer.writeTrace(tracename, "run - exception: " + ex.toString());
        // An error from a single client does not stop the loop; only a closed or null server
        // socket does.
        if (ss == null || ss.isClosed())
        {
          bInit = false;
        }
      }
      finally
      {
        if (s != null)
        {
          try
          {
            s.close();
          }
          catch (IOException e)
          {
            Tracer.writeTrace(tracename, "run - exception al cerrar socket: " + e.toString());
          }
        }
      }
    }
  }

  /**
   * Indica si una clase recibida pertenece a java.lang o java.util
   * (o es un array de ellas o de tipos primitivos).
   */
  private static boolean isAllowedClass(String name)
  {
    // For example, "[[Ljava.util.Hashtable;" loses its brackets, then its L and ;, leaving package
    // java.util, which is allowed; "[I" reduces to "I" and passes.
    String element = name;
    while (element.startsWith("["))
    {
      element = element.substring(1);
    }
    if (element.length() != name.length())
    {
      if (element.length() == 1)
      {
        return true;
      }
      if (element.startsWith("L") && element.endsWith(";"))
      {
        element = element.substring(1, element.length() - 1);
      }
      else
      {
        return false;
      }
    }
    int idx = element.lastIndexOf('.');
    if (idx < 0)
    {
      return false;
    }
    String pkg = element.substring(0, idx);
    // An exact match is required, so subpackages such as java.util.concurrent are rejected.
    return pkg.equals("java.lang") || pkg.equals("java.util");
  }

  /**
   * destroy
   */
  public void destroy()
  {
  	Tracer.writeTrace(tracename, "- destroy");
    try
    {
      ss.close();
      Tracer.writeTrace(tracename, "- destroy - socket closed");
    }
    catch (Exception e)
    {
      // TRACE
    	Tracer.writeTrace(tracename, "destroy - exception - socket closed");
    }
    finally
    {
      // After this, a second destroy fails inside the try, and that failure is caught and traced.
      ss = null;
    }
  }

  /**
   * socket maintained by this thread
   */
  public static ServerSocket ss = null;
}
