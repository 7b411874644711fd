/*
 * A button labelled with a text whose value method returns the index it was built with.
 */
package com.torrarix.ia.client;

public class MessageJButton extends javax.swing.JButton 
{

    int returnValue = -2;

    public MessageJButton( int indice, String s )
    { 
        this.returnValue = indice; 
        setText(s);       
    }

    public int value()
    {
        return this.returnValue; 

    }

}
