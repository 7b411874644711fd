package com.torrarix.ia.tools;

/**
 * A listener of events in a client connection.
 *
 */
public interface IClientListener
{
	/**
	 * Manages a message arrived from the connection.
	 * When a message arrives, the class
	 * implementation of this interface will call to this method.
	 * @param dataReceived The message arrived from the connection.
	 */
	public void responseArrived(String dataReceived);
	
	/**
	 * Manages the arrival of an ACK of a message sent to the other end point
	 * of the connection.
	 * The class implementation of this interface will call to this method
	 * when an acknowledgement of other message arrives.
	 */
	public void ackArrived();
}
