/*
 * Wraps a native socket library, loaded once at class load, behind methods that connect, open a
 * listening socket, send, receive, shut down and close, tracing each step. The no-argument public
 * methods work on the handle held in socket, which connect or socketServerAcceptMain sets and
 * socketCloseMain clears. Outgoing Hashtables are Java-serialized, and client sends append the
 * "/END_JDAI" terminator. Incoming data is gathered chunk by chunk and deserialized through
 * JxfsClient.FRAME_CLASSES. Until an ACK has been received, receive reads a fixed-length ACK and
 * stores it in ack; after that, each receive reads a data frame.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.Tracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class JniComm {
 
   /**
    * Set only when System.loadLibrary succeeds; while it is false, every *Main wrapper skips the
    * native call and returns 0, or null for socketServerReceiveMain.
    */
   static  boolean DriverLoaded = false;
    /**
     * Current connected handle; a positive value is a live handle and 0 means none.
     */
    public  int     socket       = 0;
    /**
     * Listening handle stored by socketServerOpenMain and handed to socketServerAccept by
     * socketServerAcceptMain.
     */
    public  int     socketserver = 0;
    /**
     * Null until the first successful receiveACK, which stores the caller's own Hashtable here;
     * receive checks it to choose between the ACK and data paths, and nothing in this class resets
     * it.
     */
    private Hashtable ack = null;
    /**
     * Byte length of an ACK frame: receiveACK asks for at most this many bytes and deserializes
     * only this prefix.
     */
    private    int acklength = 95; 
    private static String trace = "JNIComm";

    static
    {
    	// Both Exception and Error are caught because a missing library surfaces as
    	// UnsatisfiedLinkError, so the failure is traced and DriverLoaded stays false instead of
    	// class initialization failing.
    	if ( !DriverLoaded ) {
    		 try
    		  {
    		   System.loadLibrary( "JdaiJni" ); 
               DriverLoaded = true;
    		  }
    		 catch(Exception e)
    		  {
    			Tracer.writeTrace( trace, "JniComm: " + e.toString() );
    	        DriverLoaded = false;
    		  }
    		 catch(Error e) 
    		  {
     			Tracer.writeTrace( trace, "JniComm: " + e.toString() );
    	        DriverLoaded = false;
    		  }  
    		 
    	}
    }
    
    /**
     * Implemented in the loaded library; the wrappers read positive results from connect, server
     * open and accept as handles, 0 from close as success, and negative results from send and
     * close as errors.
     */
    native               void socketDoEvents(); 
    native           int socketTimeOut( int socket, int segundos );
    native           int socketConnect( String direcc, int port );
    native           int socketSend   ( int socket, byte[] trama, int longitud );
    native           int socketReceive( int socket, byte[] trama, int longitud );
    native           int socketClose  ( int socket );
    native           int socketServerOpen( int port );
    native           int socketServerAccept( int socketserver );
    native           int socketShutdownSend( int socket );
    
    /** socket connection
     *
     */
    private int socketConnectMain( String direcc, int port ) {

    	// Stays 0 when the library is missing, so connect throws COMM0005; socket is replaced only
    	// by a positive handle.
    	int result = 0;
    	if (DriverLoaded) {
    	   result = socketConnect( direcc, port );
    	}
    	if (result > 0) socket = result;
        Tracer.writeTrace( trace, "JniComm - socketConnectMain: [result]:"+ result );

    	return result;

    }

    /** comunication connection
     *
     */
    public void connect ( String direcc, int port ) throws JDAIException
    {
       Tracer.writeTrace( trace, "JniComm - connect [direcc + port]: "+ direcc + " "+ port );
       if (socketConnectMain( direcc, port ) <= 0) throw new JDAIException( "COMM0005" );

    }

    /** comunication close
     *
     */
    private int socketCloseMain( int socket ) {

    	int result = 0;
    	if (DriverLoaded && socket > 0) {
    	   result = socketClose( socket );
    	}
    	// A 0 result counts as closed, and the stored handle is cleared only if it is the one
    	// being closed; when the library is absent or socket is 0, result also stays 0, so closing
    	// with no connection does not throw.
    	if (result == 0) if (this.socket == socket) this.socket = 0;
    	return result;

    }

    /** comunication close
     *
     */
    public void close( int socket ) throws Exception {
       Tracer.writeTrace( trace, "JniComm - close [socket]: "+ socket);
       // Only a negative native result raises COMM0008.
       if (socketCloseMain( socket ) < 0) throw new JDAIException( "COMM0008" );

    }

    /** comunication close
     *
     */
    public void close(  ) throws Exception {

       close( socket ); 

    }

    
    /** socket server
     *
     */
    public int socketServerOpenMain( int port ) {

    	Tracer.writeTrace( trace, "JniComm - socketServerOpenMain: [port]:"+ port );
    	int result = 0;
    	if (DriverLoaded) {
    	   result = socketServerOpen( port );
    	}
    	// Remembered so that socketServerAcceptMain can accept on it without taking a parameter.
    	if (result > 0) socketserver = result;
        Tracer.writeTrace( trace, "JniComm - socketServerOpenMain: [result]:"+ result );

    	return result;

    }

    public int socketServerAcceptMain(  ) {

    	int result = 0;
    	if (DriverLoaded) {
    	   result = socketServerAccept( socketserver );
    	}
    	// An accepted connection replaces socket, so later no-argument send and receive calls use
    	// the accepted peer.
    	if (result > 0) socket = result;
        Tracer.writeTrace( trace, "JniComm - socketServerAcceptMain: [result]:"+ result );

    	return result;

    }

    /** Cierre de Write Socket (envio)
     *
     */
    private int socketShutdownSendMain( int socket ) {

    	int result = 0;
    	if (DriverLoaded) {
    	   result = socketShutdownSend( socket );
    	}
        Tracer.writeTrace( trace, "JniComm - socketShutdown "+ socket+ ": [result]:"+ result);

    	return result;
    
    }
    
    /** socket send
     *
     */
    private int socketSendMain( int socket, byte[] trama, int longitud ) {

    	int result = 0;

    	// With no library or no handle the result stays 0, and callers throw only on a negative
    	// result, so this case raises nothing.
    	if (DriverLoaded && socket > 0) {
            Tracer.writeTrace( trace, "JniComm - socketSendMain "+ socket+ "[socket]: "+ socket);
            Tracer.writeTrace( trace, "JniComm - socketSendMain "+ socket+ "[trama]: "+ new String(trama));
    	   result = socketSend( socket, trama, longitud );
            Tracer.writeTrace( trace, "JniComm - socketSendMain "+ socket+ "[result]: "+ result);
    	}

    	return result;

    }

    /** comunication send
     *
     */
    public void send( Object trama ) throws Exception {

    	send( socket, trama );  

    }

    /** comunication send
     *
     */
    public void send( int socket, Object trama ) throws Exception {

    	byte[] bytestosend; 

    	// Hashtables are serialized without the terminator; any other object is sent as the bytes
    	// of its toString in the platform default charset.
    	if ( trama instanceof Hashtable ) {

        	bytestosend = hashToByte( (Hashtable)trama, false ); 
         
    	}
    	else {
           bytestosend = trama.toString().getBytes();
    	}

       if (socketSendMain( socket, bytestosend, bytestosend.length ) < 0) throw new JDAIException( "COMM0004" );
        
    }

    /** comunication send
     *
     */
    public void sendClient( Object trama ) throws Exception 
    {
        sendClient( socket, trama );
    }

    public void sendClient( int socket, Object trama ) throws Exception 
    {

    	byte[] bytestosend; 

    	if ( trama instanceof Hashtable ) 
    	{
           bytestosend = hashToByte( (Hashtable)trama, true ); 
    	}
    	else {
           // Appends the terminator that socketServerReceiveMain looks for at the end of the
           // accumulated bytes to know a frame is complete.
           bytestosend = (  trama.toString()+ "/END_JDAI").getBytes();
    	}

    	 if (socketSendMain( socket, bytestosend, bytestosend.length ) < 0) throw new JDAIException( "COMM0004" );
    }

    /** socket receive
     *
     */
    private int socketReceiveMain( int socket, int timeout, Hashtable trama, boolean readack )
    {

        // Default per-read buffer size for data frames.
        int longmax     = 200000;
        int longitudrecibida = 0; 
        byte[] buffer;
        int result      = -1;
        int longtotal  = 0; 
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
        
        // In ACK mode each read is capped at acklength bytes, so bytes after the ACK are not
        // requested.
        if (readack) longmax = acklength; 

        buffer = new byte[longmax]; 

    	if (DriverLoaded && socket > 0) {

    	   socketTimeOut( socket, timeout );
           
           // Retries while the native receive returns 0, pumping events between tries; a negative
           // first result skips the gathering loop, leaves result at -1, and the deserialization
           // below fails on empty input and is only traced.
           while (longitudrecibida == 0) 
            {

               socketDoEvents();
           	   longitudrecibida = socketReceive( socket, buffer, longmax ); 
               Tracer.writeTrace( trace, "JniComm - socketReceiveMain: "+ socket+ "[longitudrecibida]: "+ longitudrecibida);
             }

            while (longitudrecibida > 0) 
            {
                   // Any chunk received marks the call as successful, unless the write to
                   // outputStream fails.
                   result = 0; 

            	   try 
                    {

                     outputStream.write( buffer, 0, longitudrecibida ); 

                     } 
            	   catch (Exception e) 
                    {
            	     result = -1;
                      }

                   longtotal += longitudrecibida;                     

                   // ACK reading stops once acklength bytes are in; otherwise the next read asks
                   // only for the missing bytes, e.g. after 60 of 95 bytes it requests 35.
                   if (readack && longtotal >= longmax ) break; 

            	   if (readack) { 
            	    	 int longitudsolicitada = longmax - longtotal; 
                         Tracer.writeTrace( trace, "JniComm - socketReceiveMain: "+ socket+ "[longitudsolicitada]: "+ longitudsolicitada);
            	    	 buffer = new byte[longitudsolicitada]; 
                         longitudrecibida = socketReceive( socket, buffer, longitudsolicitada );    
                      } 
                   else {
                           // Data mode reads full-size chunks until the native receive returns 0
                           // or a negative value.
                           buffer = new byte[longmax]; 
                           longitudrecibida = socketReceive( socket, buffer, longmax );                     
                           } 
                   Tracer.writeTrace( trace, "JniComm - socketReceiveMain: "+ socket+ "[longitudrecibida]: "+ longitudrecibida);
                   socketDoEvents();

            } 

        	  try {

                 Tracer.writeTrace( trace, "JniComm - socketReceiveMain: "+ socket+ "[bytes]: "+ (new String(outputStream.toByteArray())));
                 ByteArrayInputStream bis = null;
                 
                 // the ACK is only read up to acklength bytes
                 if (readack) bis = new ByteArrayInputStream( outputStream.toByteArray(), 0, acklength );
                 else         bis = new ByteArrayInputStream( outputStream.toByteArray() );
        		 // The received Hashtable is filtered by FRAME_CLASSES and merged into the
        		 // caller's trama; a failure here is only traced, so the method can still return 0
        		 // with trama unchanged.
        		 ObjectInputStream oi = new ObjectInputStream( bis );
        		 oi.setObjectInputFilter( JxfsClient.FRAME_CLASSES );
        		 trama.putAll( (Hashtable)oi.readObject() ); 
    		     oi.close();
                 }
        	  catch (Exception e) 
        	   {
                  Tracer.writeTrace( trace, "JniComm - socketReceiveMain: " + e.toString() );
        	   }
        }

        return result;

    } 

    /** socket receive ACK
     *
     */
    private void receiveACK( int socket, int timeout, Hashtable trama  ) throws Exception {
        Tracer.writeTrace( trace, "JniComm - receiveACK "+ socket+ "[timeout]: "+ timeout);

        int ret = socketReceiveMain( socket, timeout, trama, true );
        Tracer.writeTrace( trace, "JniComm - receiveACK "+ socket+ "[ret]: "+ ret);

        // Only a 0 result stores the ACK; -1 means nothing was received and raises COMM0004.
        if (ret == 0 ) {
   		   ack = trama;  
           Tracer.writeTrace( trace, "JniComm - receiveACK "+ socket+ "[trama devuelta]: "+ trama);
        } 
        else 
          throw new JDAIException( "COMM0004" );

    }

    /** socket receive receiveDATA
     *
     */
    private void receiveDATA( int socket, int timeout, Hashtable trama  ) throws Exception {

        Tracer.writeTrace( trace, "JniComm - receiveDATA "+ socket+ "[timeout]: "+ timeout);

        int ret = socketReceiveMain( socket, timeout, trama, false );
        Tracer.writeTrace( trace, "JniComm - receiveDATA "+ socket+ "[ret]: "+ ret);
        // Same check as receiveACK, but the data frame is left only in the caller's Hashtable.
        if (ret == 0 ) {
          Tracer.writeTrace( trace, "JniComm - receiveDATA "+ socket+ "[trama devuelta]: "+ trama);
         } 
        else throw new JDAIException( "COMM0004" );

    }

  
    /** socket receive
     *
     */
    public byte[] socketServerReceiveMain( int socket )
    {

        // Unlike socketReceiveMain, this sets no timeout and returns raw bytes, terminator
        // included, without deserializing them; it returns null when the library or handle is
        // missing and an empty array when nothing arrives.
        int longmax     = 200000;   
        int longitudrecibida = 0; 
        byte[] buffer   = null;
        byte[] result   = null;

        int longtotal  = 0; 

        buffer = new byte[longmax]; 

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );

    	if (DriverLoaded && socket > 0) {

           while (longitudrecibida == 0) 
            {

               socketDoEvents();
           	   longitudrecibida = socketReceive( socket, buffer, longmax ); 
               if (longitudrecibida > 0) {
               Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: "+ socket+ "[longitudrecibida]: "+ longitudrecibida + " : "+ (new String(buffer, 0, longitudrecibida )));
               // Traces the final byte of the first chunk, the one that ends the terminator when a
               // frame fits in one read.
               Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: "+ socket+ "[ultimo caracter]: "+ (char)buffer[longitudrecibida - 1]);
               }
             }

            while (longitudrecibida > 0) 
            {
                   try 
                    {

                     outputStream.write( buffer, 0, longitudrecibida ); 

                     longtotal += longitudrecibida;                     
                     byte[] bytefin = new byte[9];
                     String fin = "";

                     try {
                     // Copies the last 9 bytes received so far, the length of "/END_JDAI"; with
                     // fewer than 9 bytes the copy throws, fin stays empty and another read
                     // follows.
                     System.arraycopy( outputStream.toByteArray(), longtotal - 9 , bytefin, 0, 9 );
                     fin = new String(bytefin);

                     Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: "+ socket+ "[fin]: "+ fin );
                     } catch (Exception e) 
                     { 
                         Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: "+ socket+ "[fin]: "+ e.toString() );
                     }                     

                     if (fin.equals("/END_JDAI"))
                     {
                      // Setting the length to 0 ends the loop without issuing another read.
                      longitudrecibida = 0;
                     }
                     else
                     {
                      buffer = new byte[longmax]; 
                      longitudrecibida = socketReceive( socket, buffer, longmax );  
                     }                  
                     
                     Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: "+ socket+ "[longitudrecibida]: "+ longitudrecibida);
                     socketDoEvents();

                     } 
            	   catch (Exception e) 
                    {
                    Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: " + e.toString() );
                      }

            } 

        	  try {

                 result = outputStream.toByteArray();
                 
                 } 
             catch (Exception e) 
               {
                 Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain: " + e.toString() );
                  }

        }
    	Tracer.writeTrace( trace, "JniComm - socketServerReceiveMain [result]: "+ (result == null ? "null" : new String(result)));

        return result;

    } 


    /** comunication receive
     *
     */
    public void receive( int timeout, Hashtable trama  ) throws Exception {

    	receive( socket, timeout, trama );

    }
    
    /** comunication receive
     *
     */
    public void receive( int socket, int timeout, Hashtable trama  ) throws Exception {

    	 // The first successful receive stores the ACK, so this check sends every later call to
    	 // receiveDATA.
    	 if (ack == null) {

             receiveACK( socket, timeout, trama  );

        }

        else {
              receiveDATA( socket, timeout, trama  );
             }


    }

    
    /** socket shutdown
     *
     */
    public void shutdown() throws Exception {

    	 shutdown( socket ); 

    }

    /** socket shutdown
     *
     */
    public void shutdown( int socket ) throws Exception {

    	 // The native result is only traced, so shutdown does not throw for it; JxfsClient calls
    	 // it after sendClient and before waiting for the ACK.
    	 socketShutdownSendMain( socket ); 

    }

    /**** conversiones
     *
     * 
     */
    private byte[] hashToByte( Hashtable hash, boolean client ) {

    	byte[] bytes = null;

    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	ObjectOutput oo = null;
    	try 
         {
    	 oo = new ObjectOutputStream(bos);   
    	 oo.writeObject(hash);
         // The terminator goes to bos rather than through oo, so it is raw bytes that follow the
         // serialized object rather than part of it.
         if (client)
           {
            bos.write(new String( "/END_JDAI").getBytes());
            bos.flush();
           }
    	 bytes = bos.toByteArray();
    	 oo.close();
    	 bos.close();
    	 }
    	catch (Exception e) {
          // On failure bytes stays null and the error is only traced.
          Tracer.writeTrace( trace, "JniComm - hashToByte: " + socket+ e.toString() );

    	}

        return bytes; 
    }

    /**** conversiones
     *
     * 
     */
    private Hashtable byteToHash( byte[] bytes ) {

	   // Reverse of hashToByte, using the same FRAME_CLASSES filter; any failure returns null
	   // after tracing.
	   Hashtable hash = null; 
        Tracer.writeTrace( trace, "JniComm - byteToHash [bytes]: "+ bytes );
    	try 
         {
           Tracer.writeTrace( trace, "JniComm - byteToHash "+ socket+ "[bytes]: "+ new String(bytes));
           ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
           ObjectInputStream oi = new ObjectInputStream( bis );
           oi.setObjectInputFilter( JxfsClient.FRAME_CLASSES );
           hash = (Hashtable) oi.readObject();
        } catch (Exception e) {
          Tracer.writeTrace( trace, "JniComm - byteToHash: " + e.toString() );

    	}
	    return hash; 
    }

}
