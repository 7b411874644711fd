/*
 * Drives dialogs as a user would. Each dialog is opened on a pool thread through
 * CompletableFuture, so the test thread can click with Screen or send keys with java.awt.Robot,
 * and the future then yields the chosen button's index. Before a key is sent the test polls the
 * keyboard focus owner until the expected button has focus. Robot needs a real display.
 */
package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class MessageDialogTest {

	static final String[] BUTTONS = { "Financiera", "L\u00e1ser", "Cancelar" };

	/**
	 * The future completes with mostrar's return value, the index of the pressed button in
	 * BUTTONS.
	 */
	static CompletableFuture show(int defaultButton) {
		return CompletableFuture.supplyAsync(() -> new BKSMessageClon(new JDialog(), true).mostrar("", "titulo", "mensaje", 1, BUTTONS, defaultButton));
	}

	/**
	 * Sleeps 300 ms first so focus changes can settle; returns the button text, or the component's
	 * string form, which is "null" when nothing has focus.
	 */
	static String focused() throws Exception {
		Thread.sleep(300);
		java.awt.Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner instanceof AbstractButton ? ((AbstractButton) owner).getText() : String.valueOf(owner);
	}

	static void key(Robot robot, int code) {
		robot.keyPress(code);
		robot.keyRelease(code);
		robot.waitForIdle();
	}

	@Test
	void pressedButtonIndexIsReturned() throws Exception {
		CompletableFuture result = show(-1);
		assertTrue(Screen.press("L\u00e1ser"));
		assertEquals(1, result.get(20, TimeUnit.SECONDS));
	}

	@Test
	void enterPressesTheFocusedDefaultButton() throws Exception {
		CompletableFuture result = show(2);
		Robot robot = new Robot();
		// The empty loop body is enough because focused() itself sleeps, so this waits up to 50 ×
		// 300 ms = 15 s for the default button to take focus.
		for (int i = 0; i < 50 && !"Cancelar".equals(focused()); i++)
			;
		key(robot, KeyEvent.VK_ENTER);
		assertEquals(2, result.get(20, TimeUnit.SECONDS));
	}

	@Test
	void arrowKeysMoveTheFocusInOptionPanes() throws Exception {
		new AvoidF10().Avoidf10OldMessages();
		// AvoidF10 must have replaced the look and feel's option-pane "right" action.
		assertTrue(((javax.swing.ActionMap) UIManager.getLookAndFeelDefaults().get("OptionPane.actionMap")).get("right") instanceof OptionPaneArrowAction);
		CompletableFuture result = CompletableFuture.supplyAsync(() -> JOptionPane.showOptionDialog(null, "mensaje", "titulo",
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, BUTTONS, BUTTONS[0]));
		Robot robot = new Robot();
		for (int i = 0; i < 50 && !BUTTONS[0].equals(focused()); i++)
			;
		key(robot, KeyEvent.VK_RIGHT);
		assertEquals(BUTTONS[1], focused());
		// After F10 the focus is expected back on the first button.
		key(robot, KeyEvent.VK_F10);
		assertEquals(BUTTONS[0], focused());
		assertTrue(Screen.press(BUTTONS[2]));
		assertEquals(2, result.get(20, TimeUnit.SECONDS));
	}

	@Test
	void f10KeysOfAFrameAreTraced() throws Exception {
		JFrame frame = new JFrame("frame");
		frame.setBounds(0, 0, 200, 100);
		new AvoidF10().AvoidF10FrameExt(frame);
		frame.setVisible(true);
		// The trace file keeps entries from earlier runs, so only an increase of exactly one is
		// checked.
		int before = Tracer.readTraceEntries("AvoidF10", "keyPressed").size();
		Robot robot = new Robot();
		for (int i = 0; i < 50 && !frame.isFocused(); i++)
			Thread.sleep(100);
		key(robot, KeyEvent.VK_F10);
		Thread.sleep(300);
		frame.dispose();
		assertEquals(before + 1, Tracer.readTraceEntries("AvoidF10", "keyPressed").size());
	}
}
