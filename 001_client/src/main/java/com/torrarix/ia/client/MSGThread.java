/*
 * Shows a message dialog on its own thread: run builds an MSGWindow and blocks while the modal
 * dialog is visible, and close hides it from any other thread.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.Tracer;

import java.awt.Dialog;

public class MSGThread extends Thread 
{
   Dialog owner;
   String literal = "";
   int    w = 0;
   int    h = 0;
   MSGWindow msgw;
   boolean closed = false;

   public MSGThread( Dialog owner, int w, int h, String literal  ) {

        this.owner = owner;
        this.literal = literal; 
        this.w = w;
        this.h = h;


   }


    public void run() {

        Tracer.writeTrace("CLTmess", "MSGThread inicio" );

        // The lock shared with close means a close that comes first stops the window from being
        // built at all.
        synchronized (this) {
            if (closed) return;
            msgw = new MSGWindow( owner, w, h, literal ); 
        }
        Communication.msgstatus = true;  
        msgw.setVisible( true );
        Communication.msgstatus = false;  

        Tracer.writeTrace("CLTmess", "MSGThread fin" );

   }

   public void close( ) {
	   synchronized (this) {
	       closed = true;
	       if (msgw != null) msgw.setVisible(false);      
	   }
   }

}
