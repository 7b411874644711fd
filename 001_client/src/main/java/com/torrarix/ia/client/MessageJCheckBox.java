/*
 * A check box that listens to itself: returnvalue holds value while it is selected and an empty
 * string otherwise, starting empty.
 */
package com.torrarix.ia.client;

/**
 * Boton de Seleccion
 * 
 *
 */
public class MessageJCheckBox extends javax.swing.JCheckBox implements java.awt.event.ItemListener
{
    public String value          = "";
    public String returnvalue    = "";

    public MessageJCheckBox( String label, String value )
    {

    	setText(label);
        this.value = value;

        addItemListener(this);

     }

    public void itemStateChanged( java.awt.event.ItemEvent e )
    {

      // Only a deselection clears it; a selection copies value.
      if ( e.getStateChange() == e.DESELECTED ) returnvalue = "";
      else                                      returnvalue = value;

    }


}
