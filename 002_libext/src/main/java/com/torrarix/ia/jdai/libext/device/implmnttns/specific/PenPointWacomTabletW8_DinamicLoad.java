/*
 * Wraps a pen point object that is reached only through reflection, exposing its coordinates,
 * pressure, timestamp and segment flags as primitive values. getX, getY and getPressure call getX,
 * getY and getF, expect Double results, and truncate them to int. Any lookup, invocation or cast
 * failure falls back silently: 0 for coordinates and pressure, -1 for time and false for the
 * segment flags. Callers therefore cannot tell a failed lookup from a real zero.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;

class PenPointWacomTabletW8_DinamicLoad {
    
	/**
	 * The wrapped point. Each accessor looks its method up on this object's runtime class on every
	 * call; if it is null, every accessor returns its fallback value.
	 */
	Object Instance = null;
	
	public PenPointWacomTabletW8_DinamicLoad( Object instance ) {
        
		Instance = instance;	
	
	}
    
    int getX()
    {
        int result = 0;
        try
        {
            // intValue truncates toward zero, so 12.9 becomes 12.
            result = ((Double)Instance.getClass().getMethod("getX", null).invoke(Instance, null)).intValue();
        }
        catch(Exception ex)
        {
            
        }
        return result;
    }
    
    int getY()
    {
        int result = 0;
        try
        {
            result = ((Double)Instance.getClass().getMethod("getY", null).invoke(Instance, null)).intValue();
        }
        catch(Exception ex)
        {
            
        }
        return result;
    }
    
    
    int getPressure()
    {
        int result = 0;
        try
        {
            result = ((Double)Instance.getClass().getMethod("getF", null).invoke(Instance, null)).intValue();
        }
        catch(Exception ex)
        {
            
        }
        return result;
    }
    
    
    long getTime()
    {
        long result = 0;
        try
        {
            // getTms must return a Long. Any other type, or a missing method, gives -1, which then
            // shows up as a negative time difference for the caller.
            result = ((Long)Instance.getClass().getMethod("getTms", null).invoke(Instance, null));
        }
        catch(Exception ex)
        {
        	result = -1;
        }
        return result;
    }
    
    /**
     * Invokes setTms(long) on the wrapped point. A failure is only traced and never reported to
     * the caller.
     */
    void setTime(long time){
    	
        try
        {
        	Instance.getClass().getMethod( "setTms", long.class).invoke(Instance, new Long(time));
        	
        	JDAITracer.trace(this,"setTime called successfully",null);
        }
        catch(Exception ex)
        {
        	JDAITracer.trace(this,"Exception on setTime:"+ex,null);
        }
        JDAITracer.traceOut(this,null);
    	
    }
    
    public boolean isSegment_start()
    {
        Boolean result = null;
        
        try
        {
        	// A missing isSegmentStart method, or a result that is not a Boolean, gives false, so
        	// that point is treated as part of the current segment.
        	result = (Boolean) Instance.getClass().getMethod("isSegmentStart", null).invoke(Instance, null);
            
        }
        catch(Exception ex)
        {
        	result = new Boolean(false);
        }
        return result;
    }

    public boolean isSegment_end()
    {
        Boolean result = null;
        
        try
        {
            result = (Boolean) Instance.getClass().getMethod("isSegmentEnd", null).invoke(Instance, null);
        }
        catch(Exception ex)
        {
            result = new Boolean(false);
        }
        return result;
    }
    
    
    
}
