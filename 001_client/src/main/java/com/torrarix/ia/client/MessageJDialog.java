/*
 * Builds a dialog of positioned buttons with a red error label and reports which button closed it.
 * Callers add buttons with addButton and then call mostrar, which adds the label and shows the
 * dialog. A click closes the dialog only when checkError finds no MessageJTextField in error,
 * unless the button's value equals the last index passed to addButton.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.Tracer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingConstants;

public class MessageJDialog extends JDialog {

    /**
     * Stays -1 until a click is accepted, and is reset to -1 when validation rejects a click.
     */
    int returnvalue = -1;
    MessageJButton jb = null;
    /**
     * Static, so all dialogs share one label and one index. MessageJTextField writes its errors to
     * this label directly.
     */
    static MessageJLabel jl = null;
    static int numbuttons = -1;

    public MessageJDialog(JDialog parent) {
        super(parent);

        // Each new dialog replaces the shared label, so fields of an older dialog write to the
        // newest one.
        jl = new MessageJLabel("");
    }

    public void addButton(final int index, final int selectedButton, String s, boolean Enabled, int Px, int Py, int Sx, int Sy) {

        String image = "";
        String text = "";

        // For example, "(%/img/ok.gif%)Aceptar" gives image "/img/ok.gif" and text "Aceptar". If
        // either marker is missing, the whole string is the text.
        int posimageinit = s.indexOf("(%");
        int posimageend = s.indexOf("%)");

        if (posimageinit != -1 && posimageend != -1) {
            image = s.substring(posimageinit+2, posimageend);
            text = s.substring(posimageend+2);
        } else
            text = s;

        final MessageJButton b = new MessageJButton(index, text);

        try {
            if (!image.equals("")) {
                // The image is a classpath resource. If it is missing, the icon creation fails,
                // the failure is logged and the button has no icon.
                ImageIcon icon = new ImageIcon(getClass().getResource(image));
                b.setIcon(icon);
            }
        } catch(Exception e) {
            Tracer.writeError("CLT MessageJDialog addButton: imagen " + image + " no encontrada");
        }

        b.setBounds(Px, Py, Sx, Sy);
        b.setVerticalTextPosition(SwingConstants.CENTER);
        b.setHorizontalTextPosition(SwingConstants.RIGHT);

        // Holds the index of the latest button added, which the click handler uses to skip
        // validation.
        numbuttons = index;
        getContentPane().add(b);

        if (index == selectedButton) {
            jb = b;
            b.requestFocus();
        }

        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evento) {
                returnvalue = b.value();
                try {
                    if (numbuttons == b.value() || !checkError())
                        finalizar();
                    else
                        returnvalue = -1;
                } catch (Throwable t) { t.printStackTrace(); }
            }
        });
    }

    public void finalizar() {
		dispose();
	}

    public int mostrar() {
        // In a 400x300 dialog the label gets the bounds (20, 240, 380, 30).
        jl.setBounds(20, getHeight()-60, getWidth()-20, 30);
        jl.setForeground(Color.RED);
        getContentPane().add(jl);

        if (jb != null)
            jb.requestFocus();
        // returnvalue reflects a click only if setVisible blocks until dispose, which happens when
        // the dialog is modal.
        setVisible(true);

        return returnvalue;
    }

    public boolean checkError() {

        boolean error = false;
        Component[] comp = getContentPane().getComponents();
        int i=0;

        for (i=0; i<comp.length; i++) {
            // The first direct child with a red background, which MessageJTextField.setError sets,
            // supplies the error text.
            if (comp[i] instanceof MessageJTextField && ((MessageJTextField)comp[i]).getBackground().equals(Color.RED)) {
                jl.setText(((MessageJTextField)comp[i]).texterror);
                error = true;
                break;
            }
        }

        // The loop ran to the end, so no field is in error and the label is cleared.
        if (i == comp.length)
            jl.setText("");

        return error;
    }
}
