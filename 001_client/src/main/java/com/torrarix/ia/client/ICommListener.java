/*
 * Callback pair for a message being opened and being closed.
 */
package com.torrarix.ia.client;

public interface ICommListener {
	void messageOpened();
    void messageClosed();
}
