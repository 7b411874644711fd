/*
 * Shows an image file, scaled to the given size, as a label icon, or shows no icon when the file
 * is absent.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.Tracer;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class MessageJImage extends JLabel {

	public MessageJImage(String file, int width, int height) {

		Tracer.writeTrace("CLTall", "MessageJImage - init [file]: " + file);

		// An underscore stands for a colon, so "C_/img/a.png" becomes "C:/img/a.png".
		file = file.replace('_', ':');

		Tracer.writeTrace("CLTall", "MessageJImage - init [this.file]: " + file);

		File f = new File(file);

		if (f.exists()) {
			try {
				Tracer.writeTrace("CLTall", "MessageJImage - init [f.exists]: existe");
				ImageIcon img1 = new ImageIcon(file);
				// Scaling ignores the aspect ratio. A load failure is only traced.
				ImageIcon icon1 = new ImageIcon(img1.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT));
				this.setIcon(icon1);
			} catch(Exception e) {
                Tracer.writeTrace("CLTall", "MessageJImage - init: " + e.toString());
            }
		} else {
			setIcon(null);
		}
    }
}
