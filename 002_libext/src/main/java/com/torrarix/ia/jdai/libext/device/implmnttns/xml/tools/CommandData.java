/*
 * Holds one node of a command tree. A node is either a named element with a text value and an
 * ordered list of child nodes, or a CDATA node built from a value alone. Children are appended in
 * order through addSubData and fetched by index through getSubdata.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools;

import java.util.Vector;

class CommandData
{
    String Name = "";
    String Value = "";
    boolean IsCData = false;
    /**
     * getSubdata casts each element back to CommandData, which holds because addSubData adds only
     * non-null CommandData.
     */
    Vector SubData = new Vector ();
    
    public CommandData ( String Name, String Value )
    {
        if ( Name != null )
        {
            this.Name = Name;
        }
        if ( Value != null )
        {
            this.Value = Value;
        }
        IsCData = false;
    }
    
    /**
     * Name stays empty, and a null Value is kept as null here, unlike the other constructor and
     * setValue.
     */
    public CommandData ( String Value )
    {
        IsCData = true;
        this.Value = Value;
    }
    
    public boolean isCDATA ()
    {
        return ( IsCData );
    }
    
    public void addSubData ( CommandData Data )
    {
        if ( Data != null )
        {
            SubData.add ( Data );
        }
    }
    
    public CommandData getSubdata ( int Position )
    {
        CommandData Data = null;
        
        // An index at or past the end yields null, but a negative index reaches Vector.get and
        // throws.
        if ( Position < this.SubData.size () )
        {
            Data = ( CommandData ) this.SubData.get ( Position );
        }
        return ( Data );
    }
    
    public int getSubdataSize ()
    {
        return ( this.SubData.size () );
    }
    
    public int sizeOfSubdata ()
    {
        return ( this.SubData.size () );
    }
    
    public String getName ()
    {
        return ( this.Name );
    }
    
    public String getValue ()
    {
        return ( Value );
    }
    
    public void setValue ( String newValue )
    {
        if ( newValue != null )
        {
            this.Value = newValue;
        }
        else
        {
            this.Value = "";
        }
    }
}
