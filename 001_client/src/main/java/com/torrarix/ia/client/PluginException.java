/*
 * A checked exception that carries a text error code beside its message.
 */
package com.torrarix.ia.client;

public class PluginException extends Exception {

	String codeError;

	PluginException(String message, String code) {
		super(message);
		codeError = code;
	}

	public String getCodeError() {
		return codeError;
	}
}
