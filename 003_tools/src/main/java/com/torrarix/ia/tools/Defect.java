package com.torrarix.ia.tools;

/**
 * A defective note of a cash operation: its variant and the reason, written as variant/reason.
 */
public class Defect {

	private String variant;

	private String reason;

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * An unset field prints as "null", so an empty Defect gives "null/null". A "/" inside variant
	 * makes the two parts impossible to tell apart.
	 */
	public String parse() {
		return variant + "/" + reason;
	}
}
