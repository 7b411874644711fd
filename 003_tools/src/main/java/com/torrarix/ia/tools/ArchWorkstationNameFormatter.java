/*
 * Upper-cases a workstation name when a configuration property asks for it, and otherwise returns
 * the name unchanged.
 */
package com.torrarix.ia.tools;

/**
 * ArchWorkstationNameFormatter
 * 
 */
public class ArchWorkstationNameFormatter {
    
     
    /**
     * Returns the workstation name in upper case when SPEC.WORKSTATIONNAMEFORMAT is "uppercase",
     * otherwise unchanged.
     */
    public static String formatWorkstaionName(String workstationNameUnformatted){
        String workstationName = workstationNameUnformatted;
        
        // A null name comes back as null without the property being read; for other names the
        // property is read on every call, and only the exact lowercase value "uppercase" turns on
        // conversion, so "ws01" becomes "WS01".
        if (workstationNameUnformatted != null) {
          String workstationNameFormat = IsbanProperties.getProperty("SPEC.WORKSTATIONNAMEFORMAT");
            if ("uppercase".equals(workstationNameFormat)) {
                workstationName = workstationName.toUpperCase();
            }
        }
        
        return workstationName;
    }
    
}
