package com.torrarix.ia.tools;

import java.util.Vector;

/**
 * Thread that hands the queued elements, in order, to its IQueuer. It is a daemon: it never
 * keeps a program from ending.
 */
public class Queuer extends Thread {

	private final IQueuer processor;
	private final Vector queue = new Vector();

	public Queuer(IQueuer processor) {
		super("Queuer");
		this.processor = processor;
		setDaemon(true);
	}

	public void addQueueElement(Object element, Object param) {
		synchronized (queue) {
			queue.add(new Object[] { element, param });
			queue.notifyAll();
		}
	}

	public void run() {
		while (true) {
			Object[] item;
			synchronized (queue) {
				// A loop rather than one wait, because wait may return with the queue still empty.
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						// An interrupt ends the thread, and any elements still queued are never
						// processed.
						return;
					}
				}
				item = (Object[]) queue.remove(0);
			}
			try {
				processor.processQueueElement(item[0], item[1]);
			} catch (RuntimeException e) {
				Tracer.writeError("Queuer: " + e.toString());
			}
		}
	}
}
