package com.torrarix.ia.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modal window shown while an operation runs. setVisible(true) blocks its caller until another
 * thread calls setVisible(false); a setVisible(false) that comes first, before the window was
 * shown, makes the next setVisible(true) return at once.
 */
public class WaitWindow extends JDialog {

	public static String semaforo = "0";

	private boolean shown = false;
	private boolean hiddenBeforeShown = false;

	public WaitWindow(Component owner, int screenWidth, int screenHeight) {
		// A Window owner is used as it is; any other component lends its enclosing window.
		// APPLICATION_MODAL blocks input to every window of the application.
		super(owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner), ModalityType.APPLICATION_MODAL);
		setUndecorated(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().add(bar, BorderLayout.CENTER);
		// A fifth of the screen width but at least 200, centred. A width of 1280 gives 256, and
		// 800 gives 200.
		int width = Math.max(200, screenWidth / 5);
		int height = 40;
		setBounds((screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			synchronized (this) {
				// An early hide cancels exactly one later show, and then it is cleared.
				if (hiddenBeforeShown) {
					hiddenBeforeShown = false;
					return;
				}
				shown = true;
			}
			// On the event thread, the modal super.setVisible blocks by itself while it keeps
			// pumping events, so no monitor wait is needed.
			if (EventQueue.isDispatchThread()) {
				super.setVisible(true);
				return;
			}
			// Off the event thread, the show is queued and this caller waits on the monitor until
			// setVisible(false) clears shown.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					WaitWindow.super.setVisible(true);
				}
			});
			synchronized (this) {
				while (shown) {
					try {
						wait();
					} catch (InterruptedException e) {
						shown = false;
					}
				}
			}
			try {
				// the hide queued before the wake-up has run when this empty task does
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			} catch (Exception e) {
				Tracer.writeTrace("WaitWindow", e.toString());
			}
		} else {
			synchronized (this) {
				// Nothing shown and nothing pending, so the hide is kept for the next show.
				if (!shown && !isVisible()) {
					hiddenBeforeShown = true;
					return;
				}
				// The hide is queued before notifyAll, so it runs ahead of the waiter's empty
				// invokeAndWait task.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						WaitWindow.super.setVisible(false);
					}
				});
				shown = false;
				notifyAll();
			}
		}
	}
}
