package com.torrarix.ia.tools;

import java.util.Hashtable;

/**
 * Calls of the native library JdaiJni (the same library the client's socket transport uses), such
 * as "startFocus" and "endFocus" around an operation. Building it never fails: without the
 * library, invoke throws UnsatisfiedLinkError, which its callers catch.
 */
public class JdaiJni {

	static {
		// Catches every Throwable so loading the class never fails. A missing library is only
		// traced, and invoke then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("JdaiJni");
		} catch (Throwable t) {
			Tracer.writeTrace("JdaiJni", "JdaiJni: " + t.toString());
		}
	}

	public native Hashtable invoke(String function, Hashtable data);
}
