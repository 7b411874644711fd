package com.torrarix.ia.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TracerTest {

	@Test
	void writtenTraceIsReadBack() {
		String source = "TracerTest" + System.nanoTime();
		assertEquals(0, Tracer.writeTrace(source, "first entry"));
		Vector entries = Tracer.readTraceEntries(source, "");
		assertEquals(1, entries.size());
		assertEquals("first entry", ((Hashtable) entries.get(0)).get("String"));
	}
}
