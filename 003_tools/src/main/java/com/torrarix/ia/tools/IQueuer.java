package com.torrarix.ia.tools;

/**
 * Callback for processing one queued element.
 */
public interface IQueuer
{
	/**
	 * Process an action about the object given
	 * @param object The object with information of the action to do
	 * @param id A identifier of the object to be processed
	 * @return int - A code result of the action
	 */
	public int processQueueElement (Object object, Object id);
}
