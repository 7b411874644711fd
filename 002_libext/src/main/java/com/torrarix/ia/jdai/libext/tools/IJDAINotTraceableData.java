/*
 * Marker with no methods; JDAITracer masks such objects as "XXX".
 */
package com.torrarix.ia.jdai.libext.tools;

public interface IJDAINotTraceableData {

}
