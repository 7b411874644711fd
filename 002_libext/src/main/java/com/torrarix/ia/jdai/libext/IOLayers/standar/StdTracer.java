package com.torrarix.ia.jdai.libext.IOLayers.standar;

import com.torrarix.ia.jdai.libext.tools.IJDAITracerType;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Tracer;

import java.util.Vector;

/**
 * StdTracer is JDAI standard Tracer Class.<br>
 * 
 */
public class StdTracer implements IJDAITracerType {

	/**
	 * Shared by every instance: the source list is built once, by the first constructor call, and
	 * later instances reuse it.
	 */
	static Vector TraceSources = null;

	/**
	 * Per-instance flag: only the instance whose constructor read "All" sets it, so instances
	 * created later trace only the listed sources.
	 */
	boolean TraceAll = false;

	/**
	 * Class constructor.
	 */
	public StdTracer() {

		try {

			// Spaces are stripped before splitting, so "A, B(x)" yields the sources A and B.
			if (TraceSources == null) {
				TraceSources = new Vector();

				String strTraceSources = IsbanProperties.getProperty("Tracer.traceSources")
						.replaceAll(" ", "");
				String[] splittedSources = strTraceSources.split(",");
				int indexOfParethessis = 0;
				for (int i = 0; i < splittedSources.length; i++) {
					// "All" stops parsing at once, and sources listed after it are never added.
					if (splittedSources[i].equals("All")) {
						TraceAll = true;
						return;
					}
					indexOfParethessis = splittedSources[i].indexOf("(");
					// A parenthesised suffix is dropped, so "Foo(3)" registers "Foo"; an entry
					// beginning with "(" is kept whole.
					if (indexOfParethessis > 0)
						TraceSources.add(splittedSources[i].substring(0, indexOfParethessis));
					else
						TraceSources.add(splittedSources[i]);

				}
				
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Implements IJDAITracerType.traceIn. Writes a trace in input mode. This method is usually
	 * invoked at the start of every JDAI public method.
	 * 
	 * @param tracedObjectClass
	 *            class of the object putting the trace
	 * @param tracedObjectMethodName
	 *            name of the method that has been invoked from an external element
	 * @param inParams
	 *            input parameters passed to the traced object
	 * @param hashCode
	 *            the hashcode of the traced object
	 * @see IJDAITracerType
	 */
	public void traceIn(Class tracedObjectClass, String tracedObjectMethodName, Object[] inParams,
			int hashCode) {
		// Each trace line starts with the object hash code so interleaved traces from instances of
		// the same class can be told apart.
		if (objectTraceable(tracedObjectClass))
			Tracer.writeTrace(JDAITracer.getClassName(tracedObjectClass), "(" + hashCode + ")"
					+ tracedObjectMethodName + "-->" + JDAITracer.traceObject(inParams));
	}

	/**
	 * Implements IJDAITracerType.trace. Writes a trace in the input mode. This method is usually
	 * used by inner routines to trace parameters passed.
	 * 
	 * @param tracedObjectClass
	 *            class of the object putting the trace
	 * @param tracedObjectMethodName
	 *            name of the method that's is putting the trace
	 * @param inParams
	 *            parameters that the caller considers it is important to trace
	 * @param message
	 *            a message containing a note related to inParams
	 * @param hashCode
	 *            the hashcode of the traced object
	 * @see IJDAITracerType
	 */
	public void trace(Class tracedObjectClass, String tracedObjectMethodName, Object[] inParams,
			String message, int hashCode) {
		if (objectTraceable(tracedObjectClass))
			Tracer.writeTrace(JDAITracer.getClassName(tracedObjectClass), "(" + hashCode + ")"
					+ tracedObjectMethodName + "----" + message + "  " + JDAITracer.traceObject(inParams));
	}

	/**
	 * Implements IJDAITracerType.traceOut. Writes a trace in the output mode. This method is usually
	 * invoked at the end of every external method.
	 * 
	 * @param tracedObjectClass
	 *            class of the object putting the trace
	 * @param tracedObjectMethodName
	 *            name of the method that's is putting the trace
	 * @param result
	 *            parameters resulting from the method that the caller decides it's important to
	 *            trace
	 * @param hashCode
	 *            the hashcode of the traced object
	 * @see IJDAITracerType
	 */
	public void traceOut(Class tracedObjectClass, String tracedObjectMethodName, Object result,
			int hashCode) {

		if (objectTraceable(tracedObjectClass))
			Tracer.writeTrace(JDAITracer.getClassName(tracedObjectClass), "(" + hashCode + ")"
					+ tracedObjectMethodName + "<--" + JDAITracer.traceObject(result));
	}

	/**
	 * Implements IJDAITracerType.traceException. Writes a trace in the exception mode. This method
	 * is usually invoked when exception occurs in external method.
	 * 
	 * @param tracedObjectClass
	 *            class of the object putting the trace
	 * @param tracedObjectMethodName
	 *            name of the method that's is putting the trace
	 * @param exceptionData
	 *            the exceptionData will be traced using JDAITracer traceObject method
	 * @param exceptionMessage
	 *            the exception description
	 * @param hashCode
	 *            the hashcode of the traced object
	 * @see IJDAITracerType
	 */
	public void traceException(Class tracedObjectClass, String tracedObjectMethodName,
			Object exceptionData, String exceptionMessage, int hashCode) {
		if (objectTraceable(tracedObjectClass))
			Tracer.writeTrace(JDAITracer.getClassName(tracedObjectClass), "(" + hashCode + ")"
					+ tracedObjectMethodName + "###>" + exceptionMessage + "  "
					+ JDAITracer.traceObject(exceptionData));
	}

	/**
	 * Implements IJDAITracerType.removeTraceSource. Remove a object classname from the list when
	 * evaluating trace requests.
	 * 
	 * @param tracedObjectClass
	 *            class of the object to remove from the list
	 * @see IJDAITracerType
	 * @see IJDAITracerType#objectTraceable(Class)
	 * @see IJDAITracerType#addTraceSource(Class)
	 */
	public void removeTraceSource(Class tracedObjectClass) {
		// Sources are matched by the name returned by JDAITracer.getClassName, the same key used
		// by objectTraceable.
		if (tracedObjectClass != null)
			TraceSources.remove(JDAITracer.getClassName(tracedObjectClass));
	}

	/**
	 * Implements IJDAITracerType.addTraceSource. Add an object classname from the list when
	 * evaluating trace requests.
	 * 
	 * @param tracedObjectClass
	 *            class of the object to add to list
	 * @see IJDAITracerType
	 * @see IJDAITracerType#objectTraceable(Class)
	 * @see IJDAITracerType#removeTraceSource(Class)
	 */
	public void addTraceSource(Class tracedObjectClass) {
		if (tracedObjectClass != null) {
			String sourceName = JDAITracer.getClassName(tracedObjectClass);
			// The contains check keeps each source name in the list only once.
			if (!TraceSources.contains(sourceName))
				TraceSources.add(sourceName);
		}
	}

	/**
	 * Implements IJDAITracerType.objectTraceable. Answer if object is under traceable request
	 * between 'traceSources'.
	 * 
	 * @param tracedObjectClass
	 *            class of the object to check
	 * @return true if the object has to be traced
	 * @see IJDAITracerType
	 * @see IJDAITracerType#addTraceSource(Class)
	 * @see IJDAITracerType#removeTraceSource(Class)
	 */
	public boolean objectTraceable(Class tracedObjectClass) {
		// TraceAll overrides the list, so removing a source has no effect on an instance where
		// TraceAll is set.
		if (TraceAll || TraceSources.contains(JDAITracer.getClassName(tracedObjectClass)))
			return true;
		else
			return false;
	}
}
