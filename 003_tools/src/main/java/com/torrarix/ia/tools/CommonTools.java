/*
 * Static helpers that derive host and recycler identifiers from the local machine, DNS and
 * IsbanProperties settings, plus a random hex identifier generator. Two static fields serve as
 * lazily filled caches shared by every caller. The architecture host name is computed on the first
 * request and then reused. The recycler name length limit is loaded by whichever recycler method
 * runs first. Both recycler lookups shorten a reverse-resolved DNS name by cutting it at its first
 * dot, capped at that limit.
 */
package com.torrarix.ia.tools;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Hashtable;

 //Single class to encapsulate methods that can used by other classes once
public class CommonTools {
	/**
	 * Stays null until getArquitectureHostName first runs. After that the stored value is returned
	 * without a new lookup, including "localhost" stored after a failure.
	 */
	static String ArchitectureHostName = null;
	/**
	 * -1 means not yet loaded; the first recycler lookup replaces it with APL.MAXRECICLERIDLENGTH,
	 * or with 15 if that setting is missing or not an integer.
	 */
	static int MaxReciclerIDLength=-1;
	
	/**
	 * Trims the local host name using tools.ArchitectureHostNameFilter. "L/8" keeps the last 8
	 * characters and "F/8" keeps the first 8; a missing or malformed filter means L/8. Names no
	 * longer than the count are kept whole. For example, "srv-branch-0042" with L/8 becomes
	 * "nch-0042".
	 */
	public static String getArquitectureHostName( ){
		if (ArchitectureHostName==null) {
			try{
				ArchitectureHostName = InetAddress.getLocalHost().getHostName();
				
				//Check Architecture Filter
				String filterPattern = "[LF]/\\d+";
				String filter = IsbanProperties.getProperty("tools.ArchitectureHostNameFilter");
				String filterOp = "";
				int filterParam = 0;
				// The pattern match guarantees the split yields L or F plus digits, so the two
				// branches below cover every case. A digit string too large for int throws and
				// ends in the "localhost" fallback.
				if (filter!=null && filter.matches(filterPattern) ) {						
						filterOp 	= filter.split("/")[0];
						filterParam = Integer.parseInt(filter.split("/")[1]);						
				}else {
						filterOp    = "L";
						filterParam = 8;
				}
				
				//Apply Filter
				if (filterOp.equals("L")) {
					if (ArchitectureHostName.length()>filterParam) {
						ArchitectureHostName = ArchitectureHostName.substring( ArchitectureHostName.length() - filterParam);
					}
				}else if (filterOp.equals("F")){
					if (ArchitectureHostName.length()>filterParam) {
						ArchitectureHostName = ArchitectureHostName.substring( 0, filterParam);
					}
				}
				
			}catch (Exception e){
				ArchitectureHostName = "localhost";
				Tracer.writeError("Error: CommonTools.getArquitectureHostName() " + e.getMessage());	
			}
		}
		return ArchitectureHostName;
	}
	
	
	// Obtiene el Recycler HostName desde la configuracion
	public static String getRecyclerHostNameFromConfig(){
		String result="";
		// An empty, missing or "localhost" setting falls through to the local machine's own host
		// name.
		String deviceWksIP = IsbanProperties.getProperty("CLT.RECYCLER.IP");
		
		if (MaxReciclerIDLength<0) {
			try{ 
				MaxReciclerIDLength = Integer.parseInt(IsbanProperties.getProperty("APL.MAXRECICLERIDLENGTH")); 
			} catch(Exception e){
				MaxReciclerIDLength=15; //Default
			}
		}
			
		try {
			
			if (deviceWksIP != null && !deviceWksIP.equals("") && !deviceWksIP.equals("localhost")){
				
				// Only values containing a dot are resolved through DNS; a plain name is returned
				// unchanged. A resolved name is cut before its first dot, to at most
				// MaxReciclerIDLength characters, so "ws01.example.org" becomes "ws01". A
				// dotted-quad result is kept whole.
				if (deviceWksIP.indexOf(".") != -1) {
					
					result = InetAddress.getByName(deviceWksIP).getHostName();
					
					Tracer.writeTrace("CommonTools", "-----InetAddress.getByName(clientWorkstation).getHostName()" + result);
					
					if (result != null && !result.matches("\\d+[.]\\d+[.]\\d+[.]\\d+") ) {
						int pointIndex = result.indexOf('.');
						if (pointIndex > 0) {
							result = result.substring(0, (pointIndex > MaxReciclerIDLength ? MaxReciclerIDLength : pointIndex) );
						}	
					}
				}
				else {
					result = deviceWksIP;
				}
			}
			else {
				result = InetAddress.getLocalHost().getHostName();
			}
		
		} catch (Exception iE) {
		    // On any failure the configured value itself is returned, which is null when the
		    // setting is absent.
		    result = deviceWksIP;
		}
		
		return result;
	}
	
	
	/**
	 * Returns the property APL.RECYCLER.ID.<name> for the workstation. Only input shaped like a
	 * dotted IPv4 address is reverse-resolved and shortened; any other input is used directly as
	 * the key suffix. Null or empty input, a missing property or an exception all give "".
	 */
	public static String getRecyclerIDFromConfig(String clientWorkstation){
		Tracer.writeTrace("CommonTools", "--->getRecyclerIDFromConfig()<clientWorkstation=" + clientWorkstation + ">");
		String result = "";
		int    pointIndex=0;
		
		if (MaxReciclerIDLength<0) {
			try{ 
				MaxReciclerIDLength = Integer.parseInt(IsbanProperties.getProperty("APL.MAXRECICLERIDLENGTH")); 
			} catch(Exception e){
				MaxReciclerIDLength=15; //Default
			}
		}
			
		try {
			
			if (clientWorkstation != null && clientWorkstation.length() > 0) { 
				if (clientWorkstation.matches("\\d+[.]\\d+[.]\\d+[.]\\d+") ) {
					clientWorkstation = InetAddress.getByName(clientWorkstation).getHostName();
					
					Tracer.writeTrace("CommonTools", "-----InetAddress.getByName(clientWorkstation).getHostName()" + clientWorkstation);
					
					if (clientWorkstation != null && !clientWorkstation.matches("\\d+[.]\\d+[.]\\d+[.]\\d+") ) {
						pointIndex = clientWorkstation.indexOf('.');
						if (pointIndex > 0) {
							clientWorkstation = clientWorkstation.substring(0, (pointIndex > MaxReciclerIDLength ? MaxReciclerIDLength : pointIndex) );
						}	
					}	
				}
				result = IsbanProperties.getProperty("APL.RECYCLER.ID." + clientWorkstation);
				if (result == null) result = "";   
			}
		} catch (Exception iE) {
		    result = "";
		} 
		
		Tracer.writeTrace("CommonTools", "<---getRecyclerIDFromConfig()<result=" + result + ">");
		return result;
	}
	
	/**
	 * Only a Hashtable holding a "workstation" entry is handled, by passing that value to the
	 * String overload; anything else returns "".
	 */
	public static String getRecyclerIDFromConfig(Object data){
		String result = "";
		
		if (data!=null && data instanceof Hashtable) {
			if ( ( (Hashtable)data ).containsKey("workstation")) {
				result = getRecyclerIDFromConfig((String)( ( (Hashtable)data ).get("workstation")));
			}
		}
		return result;
	}
	
	/**
	 * Fills 16 random bytes, sets the high nibble of byte 6 to 4 and the top two bits of byte 8 to
	 * 10, and packs bytes 0-7 into msb and bytes 8-15 into lsb. It prints them as hex groups of
	 * 8-4-4-4-12 digits: the first three groups come from leastSigBits and the last two from
	 * mostSigBits.
	 */
	public static String getUID(){
		 SecureRandom ng = new SecureRandom();

		    byte randomBytes[] = new byte[16];
		    ng.nextBytes(randomBytes);
		    randomBytes[6]  &= 0x0f;  /* clear version        */
		    randomBytes[6]  |= 0x40;  /* set to version 4     */
		    randomBytes[8]  &= 0x3f;  /* clear variant        */
		    randomBytes[8]  |= 0x80;  /* set to IETF variant  */

		    long msb = 0;
		    long lsb = 0;

		    for (int i=0; i<8; i++)
		        msb = (msb << 8) | (randomBytes[i] & 0xff);
		    for (int i=8; i<16; i++)
		        lsb = (lsb << 8) | (randomBytes[i] & 0xff);

		    long mostSigBits = msb;
		    long leastSigBits = lsb;

		    return (digits(leastSigBits >> 32, 8) + "-" +
		            digits(leastSigBits >> 16, 4) + "-" +
		            digits(leastSigBits, 4) + "-" +
		            digits(mostSigBits >> 48, 4) + "-" +
		            digits(mostSigBits, 12));	 
		
	}
	
	/**
	 * Returns the low digits*4 bits of val as exactly that many lowercase hex digits. OR-ing in a
	 * 1 bit just above them forces leading zeros to print, and substring(1) then drops that bit.
	 * For example, val 0x1A with digits 4 gives hi 0x10000, hex "1001a" and the result "001a".
	 */
	private static String digits(long val, int digits)
	{
	    long hi = 1L << (digits * 4);
	    return Long.toHexString(hi | (val & (hi - 1))).substring(1);
	}
	
	public static void main(String[] args) {
		// Prints the recycler ID configured for a sample IPv4 address after it goes through
		// reverse DNS resolution.
		System.out.println(getRecyclerIDFromConfig("203.0.113.105"));
	}
	
}
