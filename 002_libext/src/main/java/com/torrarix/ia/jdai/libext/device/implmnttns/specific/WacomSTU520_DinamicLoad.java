/*
 * Loads a signature pad driver class by name at run time and forwards device operations to it
 * through reflection. A constructor picks the class, creates it through its no-argument
 * constructor and then calls its init method. Later calls each look up a driver method by name and
 * invoke it. Failures are traced and turned into false, -1, an empty string or an empty list. If
 * loading fails, Instance stays null and every later call takes its failure path.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.util.ArrayList;

import javax.swing.JPanel;

class WacomSTU520_DinamicLoad {

	/**
	 * The driver object; it stays null if class lookup or construction failed.
	 */
	Object Instance = null;
	
	public WacomSTU520_DinamicLoad (){
		JDAITracer.traceIn(this, null);
		try{
			//constructor
			Instance = 
			Class.forName("wacomstu520.WacomSTU520").getConstructor( null ).newInstance( null );
			//init
			init();
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, Instance);
	}
	
	public WacomSTU520_DinamicLoad (String devicename){
		JDAITracer.traceIn(this, null);
		JDAITracer.trace(this, "devicename " + devicename, null);
		try{
			// Any name containing "520" selects the first class, and every other name selects the
			// second. A null devicename throws here, is traced, and leaves Instance null.
			if (devicename.indexOf("520")>=0){
				//constructor
				Instance = Class.forName("wacomstu520.WacomSTU520").getConstructor( null ).newInstance( null );
			}else{
				//constructor
				Instance = Class.forName("es.bioecm.stu530.WacomSTU530").getConstructor( null ).newInstance( null );
			}
			//init
			init();
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, Instance);
	}	
	
	boolean init(){
		JDAITracer.traceIn(this, null);
		boolean result = false;
		try{
			// The driver's return value is ignored; success only means that the call did not
			// throw.
			Instance.getClass().getMethod( "init", null ).invoke(Instance, null );
			result = true;
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, new Boolean(result));
		return result;
	}
	
	boolean connect(){
		JDAITracer.traceIn(this, null );
		boolean result = false;
		try{
			// Unboxing a null Boolean throws, and that case reports false like any other failure.
			result = (Boolean)Instance.getClass().getMethod( "connect", null ).invoke(Instance, null );
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, new Boolean(result));
		return result;
	}
	
	void disconnect(){
		JDAITracer.traceIn(this, null );
		try{
			Instance.getClass().getMethod( "disconnect", null ).invoke(Instance, null );
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, null);
	}	
	
	boolean isConnected(){
		boolean result = false;
		try{
			result = (Boolean)Instance.getClass().getMethod( "isConnected", null ).invoke(Instance, null );
		}catch(Exception e){
			// not connected when the device cannot be queried
		}
		return result;
	}	

	void clear_screen(){
		JDAITracer.traceIn(this, null );
		try{
			Instance.getClass().getMethod( "clear_screen", null ).invoke(Instance, null );
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, null);
	}		

	void set_panel(JPanel panel){
		JDAITracer.traceIn(this, null );
		try{
			// The explicit parameter type means getMethod matches only a set_panel declared with
			// exactly a JPanel parameter.
			Instance.getClass().getMethod( "set_panel", new Class[]{JPanel.class} ).invoke(Instance, new Object[]{panel} );
		}catch(Exception e){
			JDAITracer.trace(this, "Exception on set_panel:" + e, null);
		}
		JDAITracer.traceOut(this, null);
	}
	
	public ArrayList getPenPoints() {
            JDAITracer.traceIn(this, null );
            ArrayList result = new ArrayList();
            ArrayList tempResult = new ArrayList();
            try{
                // The driver method is getSignature_data. Because result is replaced by a presized
                // list only after the cast succeeds, a failed lookup returns the initial empty
                // list, while a failure during wrapping returns the points wrapped so far.
                tempResult = (ArrayList)Instance.getClass().getMethod( "getSignature_data", null ).invoke(Instance, null );
                result = new ArrayList(tempResult.size());
                for(int i=0;i<tempResult.size();i++){
                    result.add(new PenPoint_DinamicLoad(tempResult.get(i)));
                }
            }catch(Exception e){
                // errors are ignored; whatever was collected is returned
            }
            JDAITracer.traceOut(this, null );
            return result;
	}
        
        public int getNumberOfPixelsCapturedOnThisScreen() {
            JDAITracer.traceIn(this, null );
            int result = 0;
            try{
                // -1 marks any failure, including a null or non-Integer return, so callers can
                // tell it apart from a count of zero.
                result = (Integer)Instance.getClass().getMethod( "getNumberOxPixelsCapturedOnThisScreen", null ).invoke(Instance, null );
            }catch(Exception e){
                result = -1;
            }
            JDAITracer.traceOut(this, result + "");
			return result;
            
        }
        
        public String getUID() {
            JDAITracer.traceIn(this, null );
            String result = "";
            try{
                // A missing method, a null Instance or a non-String return all yield an empty
                // string.
                result = (String)Instance.getClass().getMethod( "getUID", null ).invoke(Instance, null );
            }catch(Exception e){
                result = "";
            }
            JDAITracer.traceOut(this, result);
			return result;
         
        }        
}
