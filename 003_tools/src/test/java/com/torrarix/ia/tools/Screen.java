package com.torrarix.ia.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: acts as the person at the screen, pressing a button of the dialog that shows.
 */
public class Screen {

	/** Presses the button with this text in the first dialog that shows it; false after 20 s. */
	public static boolean press(String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				final AbstractButton button = windows[w] instanceof JDialog && windows[w].isShowing() ? find(windows[w], text) : null;
				if (button != null) {
					SwingUtilities.invokeLater(button::doClick);
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	static AbstractButton find(Container container, String text) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof AbstractButton && text.equals(((AbstractButton) components[i]).getText()))
				return (AbstractButton) components[i];
			if (components[i] instanceof Container) {
				AbstractButton found = find((Container) components[i], text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
