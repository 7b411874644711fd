package com.torrarix.ia.client;

import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Esta clase se encarga de gestionar todo lo relativo a la conexión
 * (a través de Sockets o de JniComm) con el servidor de aplicación.
 *
 */
public class JxfsClient 
{


	int port;
        int timeout;
        int acktimeout;

	InetAddress direcc = null;
	String salida = null;

	public OutputStream out;
	public InputStream in;


	private InetSocketAddress inetsocket = null;
	private Socket sckt   = null;
	ObjectInputStream reader;
	ObjectOutputStream writer;

	boolean useJni = false;   
	
	JniComm jnicomm; 

	// The classes a frame of the server may hold: those of java.lang and java.util (as the event
	// frames of SocketThread) and the visual objects, with the window types of their constructors'
	// parameters.
	static final ObjectInputFilter FRAME_CLASSES = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.util.*;com.torrarix.ia.**;java.awt.*;javax.swing.JDialog;!*");

	/**
	 * Constructor de la clase. Se conecta a localhost en el puerto indicado.
	 * @param portNumber Puerto para la conexión.
	 */
	public JxfsClient(int portNumber) throws UnknownHostException, IOException, JDAIException
	{
		this("localhost", portNumber, (new Integer( IsbanProperties.getProperty("CLT.TIMEOUT")).intValue()));
	}

	public JxfsClient(String direccionIP, int puerto, int timeout)
	throws UnknownHostException, IOException, JDAIException
    {

		direcc = InetAddress.getByName(direccionIP.trim());
		port = puerto;
                this.timeout = timeout;

        String conntype = IsbanProperties.getProperty("CLT.CONNECTION_TYPE");

        if (conntype != null && conntype.equalsIgnoreCase("C")) {
        	  useJni = true; 
        	}

        try 
          {
        	acktimeout = (new Integer ( IsbanProperties.getProperty("CLT.ACKTIMEOUT") )).intValue();
          }
        catch (Exception e) 
         {
        	acktimeout = 5000;
          }

        String conntimeout = IsbanProperties.getProperty("CLT.CONNECTION_TIMEOUT");
        Tracer.writeTrace("CLTall","JxfsClient - [CLT.CONNECTION_TIMEOUT]: " + conntimeout);
        int socketconntimeout = timeout;
        if (conntimeout != null && !conntimeout.equals("")) socketconntimeout = new Integer(conntimeout).intValue();
        Tracer.writeTrace("CLT","JxfsClient - [IP]:"+ direcc + " [Port]:" +port + " [Timeout]: "+ timeout +  " [Connection_Timeout]: "+ socketconntimeout);

        if (!useJni) {

    		inetsocket = new InetSocketAddress( direcc, port );

    		sckt=new Socket();

    		sckt.connect(inetsocket, socketconntimeout);

    		}
    	else {
    		jnicomm = new JniComm();
    		jnicomm.connect(direccionIP, puerto);
    		   }

         Tracer.writeTrace("CLTall","JxfsClient - : connection");

    }


	/**
	 * Méotdo para enviar una operación al servidor de aplicación.
	 * @param operacion Operación (en forma de Hashtable) en el formato definido 
	 * por el catálogo JXFS.
	 * @throws Exception
	 */
	public void jxfsSend(Hashtable operacion) throws Exception
	{
        Tracer.writeTrace("CLT", "JxfsClient - jxfsSend [operacion]: " + operacion.toString() );

		try {

			if (!useJni) {
	        sckt.setSoTimeout( acktimeout );

	        out= sckt.getOutputStream();

			writer = new ObjectOutputStream(out);
			writer.writeObject(operacion);
			writer.flush();

			in= sckt.getInputStream();
			reader = new ObjectInputStream(in);
			reader.setObjectInputFilter(FRAME_CLASSES);

			Hashtable ack = (Hashtable) reader.readObject();

            Tracer.writeTrace("CLT", "JxfsClient - jxfsSend [ack received]: " + ack.toString());

		    sckt.setSoTimeout( timeout );

			}
			else {
				jnicomm.sendClient(operacion);
				jnicomm.shutdown();
		        
				Hashtable ack = new Hashtable();

				jnicomm.receive( acktimeout, ack );
				
	            Tracer.writeTrace("CLT", "JxfsClient - jxfsSend C [ack received]: " + ack.toString());

				}
			}
		catch (Exception e) {
			Tracer.writeError("Error en envío de datos: CLT0010");
                        Tracer.writeTrace("CLT", "JxfsClient - jxfsSend: " + e.toString() );
			throw e;             //CLT0010
		}

	}

	/**
	 * Recibe un dato del servidor.
	 * @return Respuesta recibida por el servidor.
	 * @throws IOException
         * @throws SocketTimeoutException 
	 */
	public Hashtable jxfsReceive() throws IOException, SocketTimeoutException, Exception
	{
            new ClientUtils();
	    Hashtable h = null;

		if (!useJni) {
	    Tracer.writeTrace("CLTall", "JxfsClient - jxfsReceive: inicio");

		try {

                    in = sckt.getInputStream();
                    reader = new ObjectInputStream(in);
                    reader.setObjectInputFilter(FRAME_CLASSES);

                    h = (Hashtable) reader.readObject();

                    reader.close();
                    in.close();
                }
                catch (SocketTimeoutException ste) {
                    Tracer.writeTrace("CLT","JxfsClient - jxfsReceive: " + ste.toString() );
                    throw ste;
                }
		catch (Exception e) {
			Tracer.writeTrace("CLT","Error en recepción de datos: CLT0012");
                        Tracer.writeTrace("CLT", "JxfsClient - jxfsReceive: " + e.toString() );
			throw e;           //CLT0012
		}
		}
		else {

		    Tracer.writeTrace("CLTall", "JxfsClient - jxfsReceive C: inicio");
            Hashtable rec       = new Hashtable();

			jnicomm.receive(timeout, rec);

			h = rec;
		}

        Tracer.writeTrace("CLT", "JxfsClient - jxfsReceive: " +  h.toString());

	return h;


	}

    /**
     * Cierra la comunicación entre el cliente y el MW.
     */
    public void jxfsClose()
    {
		if (!useJni) {
    	try {
                    if (sckt != null)
                    {
                        if (writer != null) writer.close();
                
                        if (out != null) out.close();

                        sckt.close();                        
                    }
    	}
        catch (IOException ioe)
        {
        	Tracer.writeError("Error en cierre de comunicación: CLT0013");
                Tracer.writeTrace("CLT", "JxfsClient - jxfsClose: " + ioe.toString() );
        }
		}
		else {
			try {
			  jnicomm.close(); 
		        }
		        catch (Exception e)
		        {
		          Tracer.writeTrace("CLT", "JxfsClient - jxfsClose C : " + e.toString());
		        }
		}
    }

    /**
     * Devuelve true si la comunicación con el MW está viva.
     */
    public boolean isConnected()
    {
    	boolean ret = false;
		if (!useJni) {
    	try {
                    if (sckt!=null && sckt.isConnected()) ret = true;
    	}
        catch(Exception e)
        {
            Tracer.writeTrace("CLT", "JxfsClient - isConnected: " + e.toString());
        }
		}
		else {
			if (jnicomm!=null && jnicomm.socket > 0) ret = true; 
		}        

        return ret;
    }

}
