/*
 * Stand-in for the device server that loads the device layer: builds inData from key=value
 * arguments, calls JxfsISBAN (jxfs_executeOperation, or jxfs_getDeviceProperty /
 * jxfs_changeProperty with call=getDeviceProperty|changeProperty) and prints outData and outError.
 * Several calls on the same JxfsISBAN, as the server makes them, are separated by "--".
 * Example: JxfsHost device=tpvDevice operation=getSignPixels -- device=tpvDevice operation=getSign
 */
package com.torrarix.ia.stubs;

import java.util.Hashtable;

import com.torrarix.ia.jdai.libext.jxfs.jxfsisban.JxfsISBAN;

public class JxfsHost {

	public static void main(String[] args) {
		JxfsISBAN jxfs = new JxfsISBAN();
		int start = 0;
		for (int i = 0; i <= args.length; i++) {
			if (i == args.length || "--".equals(args[i])) {
				call(jxfs, args, start, i);
				start = i + 1;
			}
		}
		System.exit(0);
	}

	static void call(JxfsISBAN jxfs, String[] args, int from, int to) {
		Hashtable inData = new Hashtable();
		Hashtable outData = new Hashtable();
		Hashtable outError = new Hashtable();
		String call = "executeOperation";
		for (int i = from; i < to; i++) {
			int equals = args[i].indexOf('=');
			if (equals <= 0) {
				System.err.println("argument without key=value: " + args[i]);
				System.exit(2);
			}
			String key = args[i].substring(0, equals);
			if ("call".equals(key))
				call = args[i].substring(equals + 1);
			else
				inData.put(key, args[i].substring(equals + 1));
		}
		if ("getDeviceProperty".equals(call))
			jxfs.jxfs_getDeviceProperty(inData, outData, outError);
		else if ("changeProperty".equals(call))
			jxfs.jxfs_changeProperty(inData, outData, outError);
		else
			jxfs.jxfs_executeOperation(inData, outData, outError);
		System.out.println("outData=" + outData);
		System.out.println("outError=" + outError);
	}
}
