package com.torrarix.ia.tools;

/**
 * A suspect note of a cash operation, with the reason the device gave.
 */
public class Suspect {

	/**
	 * Null until setReason is called.
	 */
	private String reason;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
