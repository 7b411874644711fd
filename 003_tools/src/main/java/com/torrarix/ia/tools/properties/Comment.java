/*
 * ArrayList whose add just delegates; it holds INI comment lines.
 */
package com.torrarix.ia.tools.properties;

import java.util.ArrayList;

public class Comment extends ArrayList {
	@Override
	public boolean add(Object obj) {
		return super.add(obj);
	}
}
