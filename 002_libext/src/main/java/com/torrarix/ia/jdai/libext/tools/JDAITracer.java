package com.torrarix.ia.jdai.libext.tools;

import com.torrarix.ia.jdai.libext.JDAIException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to manage traces over defined devices and fu framework.
 * A tracer can point one or more tracer class types but only one of each class.
 */
public class JDAITracer {
	/**
	 * Hashtable keys that start with this prefix have their values replaced by "XXXX" in traces.
	 */
	public static final String HIDDEN_VALUES_PREFIX = "XX_CIPHER_";
	/**
	 * At most this many tracers can be registered; further ones are silently ignored.
	 */
	public static final int MaxTracers=3;
	//IJDAITracer instances
	static Vector Tracers= new Vector();
	//parameters to trace (only used by trace functions that trace params)
	static Hashtable TraceObjectParams= new Hashtable();

	/**
	 * Creates a trace saying tracedObj (item that calls the function) has entered in the trace method.<br>
	 * Calls the traceIn function of all defined tracers.
	 */
	public static void traceIn(Object tracedObj, Object[] data){
		// A tracer that fails only prints its exception, so the other tracers and the caller go on
		// running.
		for(int i=0;i < Tracers.size();i++){
			try{
				((IJDAITracerType)Tracers.get(i)).traceIn(getClass(tracedObj),getMethod(),data,getHashCode(tracedObj));
			}catch(Exception e){
				//Ups some tracer failed, print exception.
				System.out.println(e);
			}
		}
	}

	/**
	 * Creates a trace with the specific msg.<br>
	 * Calls the trace function of all defined tracers.
	 */
	public static void trace(Object tracedObj, String msg, Object [] data){
		for(int i=0;i < Tracers.size();i++){
			try{
				((IJDAITracerType)Tracers.get(i)).trace(getClass(tracedObj),getMethod(),data,msg,getHashCode(tracedObj));
			}catch(Exception e){
				//Ups some tracer failed, print exception.
				System.out.println(e);
			}
		}
	}

	/**
	 * Creates a trace saying tracedObj (item that calls the function) has gone out of the trace method.<br>
	 * Calls the traceOut function of all defined tracers.
	 */
	public static void traceOut(Object tracedObj, Object data){
		for(int i=0;i < Tracers.size();i++){
			try{
				((IJDAITracerType)Tracers.get(i)).traceOut(getClass(tracedObj),getMethod(),data,getHashCode(tracedObj));
			}catch(Exception e){
				//Ups some tracer failed, print exception.
				System.out.println(e);
			}
		}
	}

	/**
	 * Traces a {@link JDAIException}
	 */
	public static void traceException(JDAIException excp){
		for(int i=0;i < Tracers.size();i++){
			// The method name is taken from the first stack frame of the exception, which is where
			// it was created.
			try{
				((IJDAITracerType)Tracers.get(i)).traceException(getClass(excp.getSource()),excp.getStackTrace()[0].getMethodName(),excp.getData(),excp.getMessage(),getHashCode(excp.getSource()));
			}catch(Exception e){
				//Ups some tracer failed, print exception.
				System.out.println(e);
			}
		}
	}

	/**
	 * Adds the tracedObjectClass to be traced in the next trace action.
	 */
	public static void addTraceSource(Class tracedObjectClass){
		for(int i=0;i < Tracers.size();i++){
			try{
				((IJDAITracerType)Tracers.get(i)).addTraceSource(tracedObjectClass);
			}catch(Exception e){
				//Ups some tracer failed, print exception.
				System.out.println(e);
			}
		}
	}

	/**
	 * Removes the tracedObjectClass from being traced in the next trace action.
	 */
	public static void removeTraceSource(Class tracedObjectClass){
		for(int i=0;i < Tracers.size();i++){
			try{
				((IJDAITracerType)Tracers.get(i)).removeTraceSource(tracedObjectClass);
			}catch(Exception e){
				//Ups some tracer failed, print exception.
				System.out.println(e);
			}
		}
	}

	/**
	 * Add the tracer to be used on following trace actions.
	 * Max tracers allowed {@link #MaxTracers}
	 */
	public static void addTracer(IJDAITracerType tracer){
		// A null tracer is ignored, and so is any tracer once the limit has been reached.
		if (Tracers.size() >= JDAITracer.MaxTracers || tracer == null){
			return;
		}
		
		//check if tracer type is already included
		boolean typeAlreadyTraceing = false;
		for (int i=0;i<Tracers.size();i++){
			// Tracers are compared by their exact runtime class, so a subclass counts as a
			// different type.
			if (Tracers.get(i).getClass() == tracer.getClass()){
				typeAlreadyTraceing=true;
				break;
			}
		}
		
		//if tracer type is not already included add it 
		if (!typeAlreadyTraceing){
			Tracers.add(tracer);
		}
	}
	
	/**
	 * Set the names of the fields used to trace an object of the given class.
	 * @param className : class name of the object; if it contains "(", only the part from the last "(" is kept.
	 * @param params : names of the object's fields to trace.
	 */
	public static void addTraceObjectParams(String className,String[] params){
		if (className==null || params==null){
			return;
		}
		int index = className.lastIndexOf("(");
		// Only the text from the last "(" onward is kept, including the "(" itself. A "(" at
		// position 0 leaves the name unchanged.
		if (index>0){
			className=className.substring(index);
		}
		TraceObjectParams.put(className, params);
	}
	
	/**
	 * Return if exists at least one Tracer that allows trace the source object or not
	 * @param obj
	 * @return
	 */
	public static boolean objectTraceable(Object obj){
		
		if (obj instanceof IJDAINotTraceableData){
			return false;
		}
		
		try{
			for(int i=0;i < Tracers.size();i++){
				// If any tracer throws, the result is false, even when an earlier tracer would
				// have accepted the object.
				if(((IJDAITracerType)Tracers.get(i)).objectTraceable(getClass(obj))){
					return true;
				}
			}		
		}catch(Exception e){
			return false;
		}
		return false;
	}
	
	/********************************************************************************/
	/**********************************AUX*******************************************/
	/********************************************************************************/
	
	/*
	 * Gets the class of obj, or obj itself if it is already a Class.
	 * Returns null for a null obj.
	 */
	private static Class getClass(Object obj){
		if (obj!=null){
			if (obj instanceof Class){
				return (Class)obj;
			}else{
				return obj.getClass();
			}
		}else{
			return null;
		}
	}
	
	/*
	 * Gets the ID (represented in the trace and also by tracers) of the object obj.
	 * In case of Class type objects it is 0, for null it is -1 and for other objects
	 * it is the hashcode number.
	 */
	private static int getHashCode(Object obj){
		if (obj!=null){
			if (obj instanceof Class){
				return 0;
			}else{
				return obj.hashCode();
			}
		}else{
			return -1;
		}
	}
	
	/**
	 * Gets the class name without package.
	 * @param obj
	 * @return
	 */
	public static String getClassName(Object obj){
		String className="";
		if (obj!=null){
			if (obj instanceof Class){
				className = ((Class)obj).getName();
			}else{
				className = obj.getClass().getName();
			}
			className = className.substring(className.lastIndexOf(".")+1);
		}
		return className;
	}
	
	private static String getMethod(){
		String result = "";
		try{
			//getting method name using Exception object
			throw new Exception();
		}catch(Exception e){
			// Frame 0 is this method and frame 1 is the JDAITracer entry point, so frame 2 is the
			// method that called it. This only holds when getMethod is called directly from such
			// an entry point.
			result = e.getStackTrace()[2].getMethodName();
		}	
		return result;
	}
	
	/********************************************************************************/
	/************************SPECIFIC TRACER FUNCTIONS*******************************/
	/********************************************************************************/

	/**
	 * Returns the object obj as String. Boolean, Integer and String objects use toString,
	 * Hashtables hide their ciphered values, arrays and Vectors are traced element by element,
	 * and other objects are traced through the fields registered for their class name
	 * in TraceObjectParams.
	 * @param obj
	 * @return
	 */
	public static String traceObject (Object obj){
		String result="";
		if (obj!=null){
			try{
				if (obj instanceof Boolean || obj instanceof Integer || obj instanceof String){
			    	result = obj.toString();
			    }else if (obj instanceof Hashtable){
			    	// The Hashtable is traced as a copy, so the caller's table is never modified.
			    	result = removeHiddenValues((Hashtable) obj).toString();
			    }else{
			    	if (obj.getClass().isArray()){
			    		//for arrays iterates through all values
			    		for(int i=0;i<Array.getLength(obj);i++){
			    			//if primitive values
			    			if (obj.getClass().getComponentType().isPrimitive()){
			    				// Primitive array elements are printed as they are, for example
			    				// {1,2,3}.
			    				result+=Array.get(obj, i)+",";
			    			}else{
			    				result+=traceObject(Array.get(obj, i))+",";
			    			}
			    		}
			    		if (result.length()>0){
			    			result=result.substring(0,result.length()-1);
			    		}
			    		result="{"+result+"}";
			    	}else if (obj instanceof Vector){
			    		for(int i=0;i<((Vector)obj).size();i++){
			    			result+=traceObject(((Vector)obj).get(i))+",";
			    		}
			    		if (result.length()>0){
			    			result=result.substring(0,result.length()-1);
			    		}
			    		result="{"+result+"}";
			    	}else{
			    		Field field = null;
			    		Object fieldValue = null;
				    	String className= getClassName(obj);
				    	// Without registered fields, params is null. The loop then throws, and the
				    	// outer catch falls back to plain toString.
				    	String[] params = getObjectTraceParams(className);
				    	if (obj instanceof IJDAINotTraceableData){
				    		result="XXX";
				    	}else{
			    			for(int i=0;i<params.length;i++){
						    	try{
									field = obj.getClass().getDeclaredField(params[i]);
									field.setAccessible(true);
									fieldValue = field.get(obj);
									// Null, primitive and String fields are printed directly;
									// other fields are traced recursively.
									if (fieldValue==null || field.getType().isPrimitive() || fieldValue instanceof String){
										result+=params[i]+"="+fieldValue+",";
									}else{
										result+=params[i]+"="+traceObject(fieldValue)+",";
									}
								} catch (Exception e) {
									//field not available, skip it
								}
					    	}
				    	}
				    	
				    	if (result.length()>0){
							// For example, a class Foo with fields a and b traces as
							// "Foo=[a=1,b=2]".
							result=className+"=["+result.substring(0,result.length()-1)+"]";
						}else{
							result=className;
						}
					}
			    } 
			}catch(Exception e){
				result = ""+obj;
			}    	    	
	    }else{
	    	result = ""+obj;
	    }

		return result;
	}
	
	/**
	 * Get the parameters that have to be traced for the not traceable objectName.
	 * @param objectName
	 * @return
	 */
	private static String[] getObjectTraceParams(String objectName){
		if (objectName!=null){
			Object res = TraceObjectParams.get(objectName);
			if (res instanceof String[]){
				return (String[]) res; 
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Returns a new table with the hidden values masked, or null for null input. Only the copy is
	 * changed.
	 */
	public static Hashtable removeHiddenValues(Hashtable data){
		Hashtable result=null;
		
		if (data!=null){
			result=new Hashtable();
			
			Enumeration keys = data.keys();
			Object key=null;
			while(keys.hasMoreElements()){
				key=keys.nextElement();
				
				if (key instanceof String && ((String)key).startsWith(HIDDEN_VALUES_PREFIX)){
					result.put(key, "XXXX");
				}else{
					result.put(key, data.get(key));
				}
			}
		}
		
		return result;
		
	}

}
