/*
 * Wraps an object obtained at run time and reads its signature capture results through reflection,
 * so this code needs no compile-time link to that object's class. Each getter looks up a
 * no-argument method of the same name on the wrapped object's class and invokes it. The list
 * getters wrap every returned element in a point wrapper, and the count getters return -1 when the
 * call fails in any way.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.util.ArrayList;

class SignatureDataContainer_DinamicLoad {

    /**
     * Set once by the constructor and dereferenced by every getter, so a null here sends each call
     * into its catch branch.
     */
    Object Instance = null;
	
    public SignatureDataContainer_DinamicLoad (Object instance){
        Instance = instance;
    }

    ArrayList getPen_data_items() {
            JDAITracer.traceIn(this, null );
            ArrayList result = new ArrayList();
            try{
                // The result is cast to ArrayList, so a different return type raises
                // ClassCastException and is logged. If wrapping fails partway through, the items
                // already added stay in the returned list.
                ArrayList tempResult = (ArrayList)Instance.getClass().getMethod( "getPen_data_items", null	).invoke(Instance, null );
                if (tempResult != null){
                    for(int i=0;i<tempResult.size();i++){
                        result.add(new PenPointWacomTabletW8_DinamicLoad(tempResult.get(i)));
                    }
                }
            }catch(Exception e){
                JDAITracer.trace(this, "Exception:" + e, null);
            }
            // Reached even after an exception; for example, three wrapped items trace "3".
            JDAITracer.traceOut(this, result.size() + "");
            return result;
    }

    ArrayList getInboundSignatureAreaPenDataItems() {
            JDAITracer.traceIn(this, null );
            ArrayList result = new ArrayList();
            try{
                // The same lookup as getPen_data_items, but for the items inside the signature
                // area.
                ArrayList tempResult = (ArrayList)Instance.getClass().getMethod( "getInboundSignatureAreaPenDataItems", null	).invoke(Instance, null );
                if (tempResult != null){
                    for(int i=0;i<tempResult.size();i++){
                        result.add(new PenPointWacomTabletW8_DinamicLoad(tempResult.get(i)));
                    }
                    JDAITracer.traceOut(this, result);	
                }
            }catch(Exception e){
                JDAITracer.trace(this, "Exception:" + e, null);
            }
            JDAITracer.traceOut(this, result.size() + "");
            return result;
    }

    public int getTotal_number_of_points_adquired(){
            JDAITracer.traceIn(this, null );
            int result = 0;
            try{
                // The Integer result is unboxed, so a missing method, an invocation failure or a
                // null return all land in the catch, and -1 tells failure apart from a genuine
                // zero.
                result = (Integer)Instance.getClass().getMethod( "getTotal_number_of_points_adquired", null	).invoke(Instance, null );
            }catch(Exception e){
                result = -1;
            }
            JDAITracer.traceOut(this, result + "");
            return result;
    }	

    public int getTotal_number_of_points_outside_signature_area(){
            JDAITracer.traceIn(this, null );
            int result = 0;
            try{
                result=(Integer)Instance.getClass().getMethod( "getTotal_number_of_points_outside_signature_area", null ).invoke(Instance, null );
            }catch(Exception e){
                result = -1;
            }
            JDAITracer.traceOut(this, result + "");
            return result;
        }

    public int getTotal_number_of_points_inside_signature_area(){
            JDAITracer.traceIn(this, null );
            int result = 0;
            try{
                result = (Integer)Instance.getClass().getMethod( "getTotal_number_of_points_inside_signature_area", null ).invoke(Instance, null );
            }catch(Exception e){
                result = -1;
            }
            JDAITracer.traceOut(this, result + "");
            return result;
    }		
    
}
