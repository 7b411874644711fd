/*
 * Sets the pad line's model to a pad of another model and expects getConfiguration on tpvDevice to
 * answer with an error table whose CODE is JXFS112109.
 */
package com.torrarix.ia.jdai.libext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TPVConfigurationTest {

	@BeforeEach
	void pad() throws Exception {
		PadLine.start();
	}

	@Test
	void aPadOfAnotherModelIsRefused() throws Exception {
		PadLine.set("model", "OTHER-PAD");
		Hashtable out = PadLine.execute("device", "tpvDevice", "operation", "getConfiguration");
		assertEquals("JXFS112109", ((Hashtable) out.get("error")).get("CODE"));
	}
}
