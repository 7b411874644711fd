package com.torrarix.ia.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: acts as the person at the screen, pressing a button of the dialog that shows.
 */
public class Screen {

	/** Presses the button with this text in the first dialog that shows it; false after 20 s. */
	public static boolean press(String text) throws Exception {
		return click(text) != null;
	}

	/** Presses the button as press does, then waits until its dialog has closed. */
	public static boolean answer(String text) throws Exception {
		AbstractButton button = click(text);
		// Waits up to 20 s (200 × 100 ms) for the button's dialog to close.
		for (int i = 0; i < 200 && button != null && button.isShowing(); i++)
			Thread.sleep(100);
		return button != null && !button.isShowing();
	}

	static AbstractButton click(String text) throws Exception {
		// Matches on the button's exact text.
		final AbstractButton button = (AbstractButton) await(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
		if (button != null) {
			// a JOptionPane resets its value when it has shown: a click before that is lost
			Thread.sleep(200);
			// doClick is queued on the event thread, where Swing components must be used.
			SwingUtilities.invokeLater(button::doClick);
		}
		return button;
	}

	/** The component of this type and name in a dialog that shows; null after 20 s. */
	public static Component find(Class type, String name) throws Exception {
		return await(c -> type.isInstance(c) && name.equals(c.getName()));
	}

	/** The first component that matches in a dialog that shows; null after 20 s. */
	static Component await(Predicate<Component> match) throws Exception {
		// Polls 200 times at 100 ms, about 20 s, before giving up with null.
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				// Only showing JDialogs are searched; frames and hidden dialogs are skipped.
				Component found = windows[w] instanceof JDialog && windows[w].isShowing() ? find(windows[w], match) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Checks each component before its children, so the first match in component order wins.
	 */
	static Component find(Container container, Predicate<Component> match) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (match.test(components[i]))
				return components[i];
			if (components[i] instanceof Container) {
				Component found = find((Container) components[i], match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Types this text into the named text field of the dialog that shows, as the keys would. */
	public static void type(String name, final String text) throws Exception {
		final JTextComponent field = (JTextComponent) find(JTextComponent.class, name);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			// setText fires no key events. The KEY_RELEASED event lets the field's key listeners
			// react as after typing.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED));
		});
	}
}
