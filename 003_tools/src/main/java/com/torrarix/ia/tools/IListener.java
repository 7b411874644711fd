package com.torrarix.ia.tools;

import java.util.Hashtable;

/**
 * A listener of events for a SocketEvent
 *
 */
public interface IListener
{
	/**
	 * Manages a socket event.
	 * When a event arrives, the class
	 * implementation of this interface will call to this method.
	 * @param event The socket event in hashtable form.
	 */
	public void socketEventArrived(Hashtable event);
}
