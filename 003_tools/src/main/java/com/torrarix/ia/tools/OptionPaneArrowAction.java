package com.torrarix.ia.tools;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the keyboard focus to the next (forward) or the previous component of the window, such
 * as the buttons of a JOptionPane.
 */
public class OptionPaneArrowAction extends AbstractAction {

	private final boolean forward;

	public OptionPaneArrowAction(boolean forward) {
		this.forward = forward;
	}

	/**
	 * Focus follows the window's focus traversal order, not the buttons' screen position. The
	 * direction is fixed when the action is built.
	 */
	public void actionPerformed(ActionEvent e) {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		if (forward)
			manager.focusNextComponent();
		else
			manager.focusPreviousComponent();
	}
}
