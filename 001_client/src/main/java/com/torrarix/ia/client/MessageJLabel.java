package com.torrarix.ia.client;

import javax.swing.JLabel;

/**
 * Plain label whose text is set at construction.
 */
public class MessageJLabel extends JLabel {

    /**
     * Constructor MessageJLabel. Inicializa una etiqueta, con el texto que se le
     * pasa por parametro.
     * 
     * @param label etiqueta a dar al componente
     */		
    public MessageJLabel(String label) {
        this.setText(label);
    }
}
