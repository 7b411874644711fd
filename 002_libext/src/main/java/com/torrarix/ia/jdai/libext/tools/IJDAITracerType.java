/*
 * Tracer plugged into JDAITracer, which forwards each call to at most three tracers of distinct
 * classes; id is the hash code, 0 for a Class, -1 for null.
 */
package com.torrarix.ia.jdai.libext.tools;

public interface IJDAITracerType {
	void traceIn(Class tracedClass, String method, Object[] data, int id);
	void trace(Class tracedClass, String method, Object[] data, String msg, int id);
	void traceOut(Class tracedClass, String method, Object data, int id);
	void traceException(Class tracedClass, String method, Object data, String msg, int id);
	boolean objectTraceable(Class tracedClass);
	void addTraceSource(Class tracedClass);
	void removeTraceSource(Class tracedClass);
}
