package com.torrarix.ia.jdai.libext.device;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public abstract class JDAIDeviceTools {
	/**
	 * Both tables are built once when the class loads. Timeouts are never rebuilt, and values are
	 * rebuilt only by reloadSpecificValues.
	 */
	protected static Properties SpecificTimeOuts = getSpecificTimeouts();
	protected static Properties SpecificValues = getSpecificValues();
	
	protected static Hashtable DevicesClaimedTable = new Hashtable();
	
	/**
	 * Reference to the device
	 */
	protected JDAIBaseDevice JDAIDevice = null;
	
	public JDAIDeviceTools (JDAIBaseDevice jdaiDevice){
		this.JDAIDevice = jdaiDevice;
	}

	/**
	 * Method to initialize the device with the receive configuration
	 * @param config 
	 * @return
	 */
	public abstract boolean initializeJDAIDevice(String config) throws JDAIException;

	/**
	 * Method to obtain the specific name for the device
	 * @return
	 */
	public abstract String getSpecificDeviceName() throws JDAIException;

	/**
	 * Method to get the current method running on a device 
	 * @return
	 */
	public abstract String getCurrentMethodRunning();

	/**
	 * Method to get the JDAIDevice reference
	 * @return
	 */
	public JDAIBaseDevice getJDAIDevice() {
		return this.JDAIDevice;
	}
	protected void resolveSpecificTimeOuts() {
		resolveSpecificTimeOuts(this.JDAIDevice);
	}
	public static void resolveSpecificTimeOuts(JDAIBaseDevice jdaiDevice) {
		try{
			String specificDeviceName = jdaiDevice.getSpecificDeviceName();
			Enumeration keys = SpecificTimeOuts.keys();
			String key= "", keyWithoutDeviceName="";
			Field theField = null;
			String value = "";
			// The loop is bounded by size() rather than hasMoreElements(), so it relies on the
			// table not changing while it runs.
			for(int iTimeOut = 0; iTimeOut < SpecificTimeOuts.size(); iTimeOut++){
				key = (String)keys.nextElement();
				value = (String)SpecificTimeOuts.getProperty(key);
				//Test if timeOut is specific for DeviceName or generic
				// e.g. jxfs.TMO.SIDE_written=2500
				// or   jxfs.TMO.JCM.SIDE_written=18000
				if (key.startsWith(specificDeviceName+".") || 
					SpecificTimeOuts.containsKey(specificDeviceName+"."+key)){
					// This check has no trailing dot, so when a generic key is shadowed by a
					// device specific one it falls through here and is ignored.
					if (key.startsWith(specificDeviceName)){
						try{ //Trim the part devicename in the key
							// The name is cut at the first dot, so a device name that itself
							// contains a dot leaves part of the name in the field name.
							keyWithoutDeviceName = key.substring(key.indexOf(".")+1);
							//Get the property in the device and set the timeout
							theField = jdaiDevice.getClass().getField(keyWithoutDeviceName);
							// Only public fields can be reached this way. A missing field or a
							// non-numeric value is skipped silently.
							theField.setInt(jdaiDevice, Integer.parseInt(value)); 
						}catch(Exception e){ 
						}
					}
				}else{ //It's a generic timeOut
					try{
						//Get the property in the device and set the timeout
						theField = jdaiDevice.getClass().getField(key);
						theField.setInt(jdaiDevice, Integer.parseInt(value));
					}catch(Exception e){
					}
				}
			}
		}catch(Exception e){
		}
	}
	protected String resolveSpecificValue(String propertyName) {
		String ret = null;
		try{
			String specificDeviceName = getSpecificDeviceName();
			// A device specific property takes precedence. The generic one is used only when the
			// specific one is absent. The result is null when neither exists or the device name
			// lookup fails.
			ret = IsbanProperties.getProperty("jxfs.VAL."+specificDeviceName+"."+propertyName);
			if (ret==null)
				ret = IsbanProperties.getProperty("jxfs.VAL."+propertyName);
		}catch(Exception e){
		}
		return ret;
	}
		protected void resolveSpecificValues() {
		resolveSpecificValues(this.JDAIDevice);
	}
	public static void resolveSpecificValues(JDAIBaseDevice jdaiDevice) {
		try{
			String specificDeviceName = jdaiDevice.getSpecificDeviceName();
			Enumeration keys = SpecificValues.keys();
			String key= "", keyWithoutDeviceName="";
			Field theField = null;
			String value = "";
			for(int iValue = 0; iValue < SpecificValues.size(); iValue++){
				key = (String)keys.nextElement();
				value = (String)SpecificValues.getProperty(key);
				//Test if value is specific for DeviceName or generic
				// e.g. jxfs.VAL.debugEnabled=true
				// or   jxfs.VAL.JCM.firstSensorMode=2
				if (key.startsWith(specificDeviceName+".") || 
					SpecificValues.containsKey(specificDeviceName+"."+key)){
					if (key.startsWith(specificDeviceName)){
						try{ //Trim the part devicename in the key
							keyWithoutDeviceName = key.substring(key.indexOf(".")+1);
							//Get the property in the device and set the value
							theField = jdaiDevice.getClass().getField(keyWithoutDeviceName);
							// The raw String is assigned, so only public String fields, or types a
							// String can be assigned to, are set. Any other type is skipped.
							theField.set(jdaiDevice, value); 
						}catch(Exception e){ 
						}
					}
				}else{ //It's a generic value
					try{
						//Get the property in the device and set the value
						theField = jdaiDevice.getClass().getField(key);
						theField.set(jdaiDevice, value);
					}catch(Exception e){
					}
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * method to retrieve the specific timeouts in props file
	 */
	private static Properties getSpecificTimeouts(){
		Properties ret = new Properties();
		String label = "jxfs.TMO.";
		Enumeration keys = IsbanProperties.getAllProperties().keys();
		String key = "", timeOutKey = "";
		while (keys.hasMoreElements()){
			key = (String)keys.nextElement();
			if (key.startsWith(label)){
				// The prefix is stripped, so jxfs.TMO.JCM.SIDE_written is stored as
				// JCM.SIDE_written.
				timeOutKey = key.substring(label.length());
				ret.put(timeOutKey, IsbanProperties.getProperty(key));
			}
		}
		return ret;
	}
	/**
	 * method to retrieve the specific values in props file
	 */
	private static Properties getSpecificValues(){
		Properties ret = new Properties();
		final String label = "jxfs.VAL.";
		Enumeration keys = IsbanProperties.getAllProperties().keys();
		String key = "", valueKey = "";
		while (keys.hasMoreElements()){
			key = (String)keys.nextElement();
			if (key.startsWith(label)){
				valueKey = key.substring(label.length());
				ret.put(valueKey, IsbanProperties.getProperty(key));
			}
		}
		return ret;
	}

	/**
	 * Read the properties to obtain the jxfs.warninglowLevelDenominations
	 */
	public static Vector getLowWarningDenoms() {
		JDAITracer.traceIn(JDAIDeviceTools.class, null);
		Vector ret = new Vector();
		String denomsStr =
			IsbanProperties.getProperty("jxfs.warninglowLevelDenominations");
		String[] denomsStrTab = null;
		try{
			if (denomsStr != null) {
				// Spaces are removed, then entries are split on commas or semicolons. "5, 10;x"
				// yields 5 and 10, and the non-digit x is dropped. Entries are kept as Strings.
				denomsStr = denomsStr.replaceAll(" ", "");
				denomsStrTab = denomsStr.split("[,;]");
				for (int i = 0; i < denomsStrTab.length; i++) {
					if(denomsStrTab[i].matches("\\d+"))//Test that is a numeric field
						ret.add(denomsStrTab[i]);
				}
			}
		}catch(Exception e){} // If something fails return the denominations collected so far
		JDAITracer.traceOut(JDAIDeviceTools.class, ret);
		return ret;
	}
	
	/**
	 * Only the values table is refreshed, and devices pick up the new values only on their next
	 * resolveSpecificValues call.
	 */
	public static void reloadSpecificValues(){
		SpecificValues = getSpecificValues();
	}

	public abstract String getDeviceProperty(String propertyID) throws JDAIException;
	public abstract void setDeviceProperty(String propertyID, Object value) throws JDAIException;
	public abstract void startOperation() throws JDAIException;
	public abstract void endOperation() throws JDAIException;
	public abstract void endOperation(String cancelString) throws JDAIException;
	public abstract void write(final byte[] data) throws JDAIException;
	public abstract byte[] read(int size) throws JDAIException;
	public abstract void closeCommunications() throws JDAIException; 

	public boolean claim() {
		return internalSynchronizedClaim(this);
	}
	public boolean release() {
		return internalSynchronizedRelease(this);
	}
	public boolean isClaimed() {
		boolean ret = false;
		JDAITracer.traceIn(this, null);
		JDAIBaseDevice dev = this.getJDAIDevice();
		if (dev != null){
			String deviceName = dev.getSpecificDeviceName();
			if (deviceName != null){
				if (DevicesClaimedTable.containsKey(deviceName)){
					// The claim table is keyed by device name and shared by every instance, so two
					// instances for the same name compete for one entry.
					JDAITracer.trace(this, "Device "+getJDAIDevice().getSpecificDeviceName()+" busy by instance"+DevicesClaimedTable.get(deviceName).hashCode(),null);
					ret = true;
				}
			}
		}
		JDAITracer.traceOut(this, new Boolean(ret));
		return ret;
	}
	/**
	 * This is synchronized on the class, so different instances are serialized against each
	 * other on the shared static table. A repeat claim by the current
	 * owner succeeds. A claim by any other instance returns false.
	 */
	private static synchronized boolean internalSynchronizedClaim(JDAIDeviceTools jdaiDevTls) {
		boolean ret = false;
		if (jdaiDevTls != null){
			JDAITracer.traceIn(jdaiDevTls, null);
			JDAIBaseDevice jdaiBaseDev = jdaiDevTls.getJDAIDevice();
			if (jdaiBaseDev != null){
				String deviceName = jdaiBaseDev.getSpecificDeviceName();
				if (deviceName != null){
					if (DevicesClaimedTable.containsKey(deviceName) && 
							jdaiDevTls.equals(DevicesClaimedTable.get(deviceName))){
						ret = true;
					}else if (DevicesClaimedTable.containsKey(deviceName) == false){
						JDAITracer.trace(jdaiDevTls, "Device "+deviceName+" added to Claim table with JDAIDeviceTools instance:"+jdaiDevTls.hashCode(),null);
						DevicesClaimedTable.put(deviceName, jdaiDevTls);
						ret = true;
					}
				}
			}
			JDAITracer.traceOut(jdaiDevTls, new Boolean(ret));
		}
		return ret;
	}
	/**
	 * Releasing succeeds when this instance owns the entry or when no entry exists. It fails only
	 * when another instance holds the device. A null device or device name returns false.
	 */
	private static synchronized boolean internalSynchronizedRelease(JDAIDeviceTools jdaiDevTls) {
		boolean ret = false;
		if (jdaiDevTls != null){
			JDAITracer.traceIn(jdaiDevTls, null);
			JDAIBaseDevice jdaiBaseDev = jdaiDevTls.getJDAIDevice();
			if (jdaiBaseDev != null){
				String deviceName = jdaiBaseDev.getSpecificDeviceName();
				if (deviceName != null){
					if (DevicesClaimedTable.containsKey(deviceName) && 
							jdaiDevTls.equals(DevicesClaimedTable.get(deviceName))){
						JDAITracer.trace(jdaiDevTls, "Device "+deviceName+" removed from Claim table with JDAIDeviceTools instance:"+jdaiDevTls.hashCode(),null);
						DevicesClaimedTable.remove(deviceName);
						ret = true;
					}else if (DevicesClaimedTable.containsKey(deviceName) == false){
						ret = true;
					}
				}
			}
			JDAITracer.traceOut(jdaiDevTls, new Boolean(ret));
		}
		return ret;
	}

}
