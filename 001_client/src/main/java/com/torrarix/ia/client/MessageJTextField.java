package com.torrarix.ia.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Text field that trims input to maxlength and, for type "N", checks it as a number within
 * [minvalue, maxvalue], painting the field red with texterror when it fails.
 */
public class MessageJTextField extends JTextField {

    public String type = "";
    public String defvalue = "";
    public int maxlength = 0;
    public double minvalue, maxvalue;
    public String texterror;
    private Color colorerror = Color.RED;
    private Color colornoerror = Color.WHITE;
    private Color lastcolor = Color.WHITE;
    
    /**
     *     Constructor MessageJTextField. Inicializa un testbox, con los datos que se
     * le pasan por parametro.
     * 
     * @param type      tipo de dato a, n
     * @param defvalue  valor por defecto
     * @param maxlength tamaño maximo
     * @param minvalue  valor minimo
     * @param maxvalue  valor maximo
     * @param texterror texto de error a mostrar en caso de no cumplir las validaciones
     */		
    public MessageJTextField(String type, String defvalue, String maxlength, String minvalue, String maxvalue, String texterror) {

        // An empty maxlength leaves 0, which turns length trimming off.
        if (!maxlength.equals(""))
			this.maxlength = new Integer(maxlength).intValue();
		
		// For type "N" both limits must parse as numbers, or the constructor throws
		// NumberFormatException.
		if (type.equals("N")) {
			this.minvalue = new Double(minvalue).doubleValue();
			this.maxvalue = new Double(maxvalue).doubleValue();
		}
		
        this.type = type;
        this.defvalue = defvalue;
        this.texterror = texterror;
        this.setText(defvalue + "");

        // Checking the default value here means a field can open already marked in error.
        this.check();

        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                check();
            }
            
            public void keyReleased(KeyEvent e) {
                check();
            }
        });
    }

    /**
     *      Metodo para validacion de parametros de entrada por teclado.
     */		
    public void check() {
	
		String text = this.getText();
	
		if (maxlength > 0 && text.length() > maxlength) {
			// text still holds the untrimmed value, so the number check below sees the longer
			// string.
			this.setText(text.substring(0, maxlength));
		}
		
		if (type.equals("N")) {

			try {
				if (!text.equals("")) {
					Double.parseDouble(text);
                    clearError();
                }

				// An empty text throws NumberFormatException here and is marked as an error.
				if (Double.parseDouble(text) < minvalue || Double.parseDouble(text) > maxvalue)
					setError();
				else
					clearError();
		
			} catch (NumberFormatException e) {
				this.setError();
			}
		}
    }

    /**
     * Climbs parents up to the enclosing MessageJDialog; outside one, the null parent ends the
     * loop with an exception that is swallowed.
     */
    private void checkDialog() {

        try {
        
            Component obj = this.getParent();
            
            while (!(obj instanceof MessageJDialog)) {
                obj = obj.getParent();
            }
            
            MessageJDialog dialog = (MessageJDialog)obj;
            
            if (dialog.jl.getText().equals(""))
                ((MessageJDialog)obj).checkError();

        } catch(Exception e) {}
    }

    private void setError() {
        // Stored so clearError knows the field was red and must reset it.
        lastcolor = this.getBackground();
        this.setBackground(colorerror);
        this.setToolTipText(texterror);
        MessageJDialog.jl.setText(texterror);
    }

    private void clearError() {
        // When the field was already clear, the dialog rescans so another field's error can still
        // be shown.
        if (lastcolor != colornoerror) {
            lastcolor = colornoerror;
            this.setBackground(colornoerror);
            this.setToolTipText("");
            MessageJDialog.jl.setText("");
        } else
            this.checkDialog();
    }
}
