package com.torrarix.ia.client;

/**
 * Error of the client link, with the code of its message in the messages bundle (COMM0001...).
 */
public class JDAIException extends Exception {

	private final String code;

	/**
	 * The code is also the message, so getMessage returns it.
	 */
	public JDAIException(String code) {
		super(code);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
