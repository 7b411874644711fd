/*
 * Reflection wrapper for a pen point whose accessors return Integer: getX, getY, getPressure,
 * getTablet_capture_time_ms and isSegment_start. Failures fall back silently to 0 for coordinates
 * and pressure, -1 for time and false for the segment flag. It has no segment-end accessor and no
 * time setter.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

class PenPoint_DinamicLoad {
    
	/**
	 * The wrapped point. Each method is looked up on its runtime class on every call; if it is
	 * null, every accessor returns its fallback value.
	 */
	Object Instance = null;
	
	public PenPoint_DinamicLoad( Object instance ) {
        
		Instance = instance;	
	
	}
    
    int getX()
    {
        int result = 0;
        try
        {
            result = ((Integer)Instance.getClass().getMethod("getX", null).invoke(Instance, null)).intValue();
            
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
            result = ((Integer)Instance.getClass().getMethod("getY", null).invoke(Instance, null)).intValue();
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
            result = ((Integer)Instance.getClass().getMethod("getPressure", null).invoke(Instance, null)).intValue();
        }
        catch(Exception ex)
        {
            
        }
        return result;
    }
    
    
    int getTime()
    {
        int result = 0;
        try
        {
            // The capture time must be boxed as an Integer. A Long or any other type causes a cast
            // failure, which gives -1.
            result = ((Integer)Instance.getClass().getMethod("getTablet_capture_time_ms", null).invoke(Instance, null)).intValue();
        }
        catch(Exception ex)
        {
        	result = -1;
        }
        return result;
    }
    
    public boolean isSegment_start()
    {
        Boolean result = null;
        
        try
        {
        	// Both a missing method and a non-Boolean result give false.
        	result = (Boolean) Instance.getClass().getMethod("isSegment_start", null).invoke(Instance, null);
            
        }
        catch(Exception ex)
        {
        	result = new Boolean(false);
        }
        return result;
    }
    
}
