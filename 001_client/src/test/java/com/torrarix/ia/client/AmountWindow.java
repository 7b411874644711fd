package com.torrarix.ia.client;

import java.awt.Dialog;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Test helper: a window the server names in a JdaiVisualObject, built as the client builds it
 * (owner, input, output); it shows the input AMOUNT and puts the typed one in the output on OK.
 */
public class AmountWindow extends JDialog {

	public AmountWindow(Dialog owner, Hashtable in, final Hashtable out) {
		// Modal, so setVisible below blocks the constructor until dispose, and out is filled
		// before the client gets the window back.
		super(owner, "Amount", true);
		final JTextField amount = new JTextField((String) in.get("AMOUNT"), 10);
		// The name is how the field is found and typed into.
		amount.setName("AMOUNT");
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// Only OK writes AMOUNT; closing the window another way leaves out without it.
			out.put("AMOUNT", amount.getText());
			dispose();
		});
		JPanel panel = new JPanel();
		panel.add(amount);
		panel.add(ok);
		setContentPane(panel);
		pack();
		setVisible(true);
	}
}
