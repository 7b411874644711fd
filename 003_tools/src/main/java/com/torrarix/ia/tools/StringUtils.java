package com.torrarix.ia.tools;

/**
 * Null-safe string checks shared by the tools and the device layer.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Only null and "" count as empty; "  " is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True when the text has only digits; false for null or "".
	 */
	public static boolean isNumeric(String str) {
		// Character.isDigit also accepts non-ASCII digits. "99999999999" is numeric, but getNumber
		// gives 0 for it because it overflows int.
		if (isEmpty(str))
			return false;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * The int value of the text, or 0 when it is empty or not a number.
	 */
	public static int getNumber(String str) {
		// Null also gives 0, because trim throws and the catch takes it. A sign is accepted, so "
		// -12 " gives -12.
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean contains(String str, String searchStr) {
		// An empty searchStr is found in any non-null str.
		return str != null && searchStr != null && str.indexOf(searchStr) >= 0;
	}
}
