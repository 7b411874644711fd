/*
 * Builds an undecorated modal dialog over a Dialog owner, showing the text in a white,
 * black-bordered label of 200 by 40 pixels, centred on the given screen size.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.Tracer;

import java.awt.Color;

import javax.swing.JLabel;

public class MSGWindow extends javax.swing.JDialog 
{
 
    public int screenwidth   = 0; 
    public int screenheight  = 0; 
    private static javax.swing.JLabel label; 
	private String literal; 

  public MSGWindow( java.awt.Component frame, int screenwidth, int screenheight, String message )
  {
	  

	  // The cast means that passing any component other than a Dialog throws ClassCastException.
	  super( (java.awt.Dialog)frame,true );

	  Tracer.writeTrace("CLTmess", "MSGWindow: "+ message );

      getContentPane().setBackground(new Color(0,0,0,0));
      setUndecorated( true );

      this.screenheight = screenheight; 
      this.screenwidth  = screenwidth; 
	  literal = message; 

      JLabel label = new javax.swing.JLabel(message, javax.swing.JLabel.CENTER );

      label.setBackground( java.awt.Color.white );
      label.setBorder(new javax.swing.border.LineBorder( Color.black ) );

      label.setOpaque( true );
      getContentPane().add(label);
      setSize( 200, 40 ); 

	  
	  // With both sizes zero the default location is kept; for example, 800 by 600 gives the
	  // location (300, 280).
	  if (screenwidth !=0  || screenheight !=0)
	  {
        setLocation((screenwidth-getWidth())/2, (screenheight-getHeight())/2);
	  }
      
  }

  public void changeLabel( String texto ) 
  {

	  // Index 0 is the label added in the constructor, the only component of the content pane.
	  javax.swing.JLabel lb = (javax.swing.JLabel)getContentPane().getComponent(0);
      lb.setText( texto );
      int width = lb.getGraphics().getFontMetrics().stringWidth( texto )+ 40; 
      int height = lb.getGraphics().getFontMetrics().getHeight()+ 20; 
      
  }

  public void setBounds0( ) 
  {

      // Collapses the dialog to zero size at its former centre.
      setBounds(getX()+getWidth()/2,getY()+getHeight()/2,0,0);

  }

}
