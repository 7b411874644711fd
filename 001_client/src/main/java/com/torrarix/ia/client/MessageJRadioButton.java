/*
 * A radio button that holds its given value in returnvalue while it is selected, and an empty
 * string otherwise.
 */
package com.torrarix.ia.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

public class MessageJRadioButton extends JRadioButton implements ItemListener {

    public String value = "";
    public String returnvalue = "";

    public MessageJRadioButton(String label, String value) {
        this.setText(label);
        this.value = value;
    
        this.addItemListener(this);
    }

    /**
     * The button registers itself as its own listener, so returnvalue follows every change of
     * state.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED)
            returnvalue = "";
        else
            returnvalue = value;
    }
}
