/*
 * Exposes jxfs calls that take three Hashtables (input, output and error) and hand them to a
 * StdLayer built in the constructor and shared by every call. jxfs_executeOperation first tries a
 * simulator: when the properties enable it, a Simulator class is loaded from IDS.jar, runs on
 * copies of the tables, and its results are merged back, skipping the device layer. Each public
 * jxfs_ method returns 0, so results travel only through outData and outError.
 */
package com.torrarix.ia.jdai.libext.jxfs.jxfsisban;

import com.torrarix.ia.jdai.libext.IOLayers.standar.StdLayer;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Tracer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

public final class JxfsISBAN {

    /**
     * Created once in the constructor and reused by every delegating call on this instance.
     */
    StdLayer DeviceLayer = null;
    
    public JxfsISBAN () {
		Tracer.writeTrace( "JxfsISBAN", "<---->Constructor entry");
		
		this.DeviceLayer = new StdLayer();
	}
    
    /**
	 * Called from jxfs methods to invoke the simulator If the corresponding properties
	 * are set as required.
	 * 
	 * @param inData
	 * @param outData
	 * @param error
	 * @return true if simulated otherwise false
	 */
	protected boolean simulate(Hashtable inData,
			Hashtable outData, Hashtable error) {
		boolean result = false;
		try {
			// properties for simulation
			boolean simulate = false;
			// The null check comes first, so a missing property disables simulation instead of
			// throwing.
			if (IsbanProperties.getProperty("jxfs.simulate") != null && IsbanProperties.getProperty(
					"jxfs.simulate").equalsIgnoreCase("yes"))
				simulate = true;
			// The simulator runs only if jxfs.simulatedDevices is empty or contains inData's
			// "device" as a substring, e.g. a list "tpvDevice,printer" matches device "tpvDevice".
			if (simulate) {
				// clone input, output and error parameters for simulator call
				Hashtable inCopy = (Hashtable) inData
						.clone();
				Hashtable outCopy = (Hashtable) outData
						.clone();
				Hashtable errorCopy = (Hashtable) error.clone();
				// device simulation
				if (IsbanProperties.getProperty("jxfs.simulatedDevices").equals("")
						|| IsbanProperties.getProperty("jxfs.simulatedDevices").indexOf((String) inData
								.get("device")) >= 0) {
					// get simulator Path;
					String path = IsbanProperties.getProperty("jxfs.simulatorPath");
					// An empty or missing path falls back to the built-in default directory.
					if (path == null || path.length() == 0)
						path = "c:\\ArqJxfs\\Simulator\\";
					// A trailing separator is added so that "IDS.jar" is appended as a file name
					// inside the directory.
					if (!path.endsWith(File.separator))
						path = path + File.separator;
					// creates classloader for simulator IDS.jar deployed in
					// simulatorPath property to control simulation
					URL myURL = new File(path + "IDS.jar").toURI().toURL();
					// A new class loader is built on each simulated call, pointing only at
					// IDS.jar.
					URLClassLoader myClassLoader = new URLClassLoader(
							new URL[] { myURL });
					Class myClass = myClassLoader
							.loadClass("com.torrarix.ia.jxfs.jxfsisban.simulator.Simulator");
					// The lookup uses the copies' runtime classes, so Simulator needs a public
					// (Hashtable, Hashtable, Hashtable) constructor, which does the whole
					// simulation.
					Constructor myConstructor = myClass.getConstructor(inCopy
							.getClass(), outCopy.getClass(), errorCopy
							.getClass());
					// invoke the simulator (simulator updates Hashtable arguments)
					myConstructor
							.newInstance(new Object[] { inCopy, outCopy, errorCopy });
					// update jxfs Hashtables with information of simulator
					inData.putAll(inCopy);
					// putAll adds and overwrites keys only, so keys the simulator removed from a
					// copy stay in the caller's table.
					outData.putAll(outCopy);
					error.putAll(errorCopy);
					result = true;
				}
			}
		} catch (Exception e) {
			Tracer.writeTrace("JxfsISBAN", "<---->Can\u00ef\u00bf\u00bdt find simulator IDS.jar in jxfs.simulatorPath entry " + e);
			// Any exception, such as a missing jar or class, means not simulated, and the caller
			// goes on to the real device layer.
			result = false;
		}
		return result;
	}
    
    public int jxfs_changeProperty(Hashtable inData, Hashtable outData, Hashtable outError) {
    	Tracer.writeTrace("JxfsISBAN", "-->jxfs_changeProperty: <inData:" + inData.toString() + ">");
    	
    	int res = 0;
    	
    	// The layer fills outData and outError; the returned 0 does not reflect its outcome.
    	this.DeviceLayer.jdai_setSpecificDeviceProperty(inData, outData, outError);
    	
    	Tracer.writeTrace("JxfsISBAN", "<--jxfs_changeProperty: <outData:" + outData + ">" + " <outError:" + outError + ">");
    	return res;
    }
    
    public int jxfs_getDeviceProperty (Hashtable inData, Hashtable outData, Hashtable outError) {
		Tracer.writeTrace("JxfsISBAN", "-->jxfs_getDeviceProperty: <inData:" + inData.toString() + ">");
    	
    	int res = 0;
    	
    	this.DeviceLayer.jdai_getSpecificDeviceProperty(inData, outData, outError);
		Tracer.writeTrace("JxfsISBAN", "<--jxfs_getDeviceProperty: <outData:" + outData + ">" + " <outError:" + outError + ">");
    	return res;
	}
    
    public int jxfs_getDeviceStatus (Hashtable inData, Hashtable outData, Hashtable outError) {
		//Por ahora no implementado
		return 0;
	}

    
    public int jxfs_executeOperation (Hashtable inData, Hashtable outData, Hashtable outError) {
		JDAITracer.traceIn(this, new Object[]{inData});
    	
    	int res = 0;

    	//simulation code---------------------------------------------	
    	if(this.simulate(inData, outData,outError)){	
			// A simulated call returns here, skipping both the device layer and the error logging
			// below.
			JDAITracer.traceOut(this,new Object[]{outData, outError});
    		return 0;
    	}
		//end simulation

    	this.DeviceLayer.jdai_executeOperation(inData,outData,outError);
    	// outError must hold a "CODE" entry after the layer call; any value other than "0" logs
    	// the full request.
    	if (!outError.get("CODE").equals("0"))
    		Tracer.writeError("JXFS_ERROR->(" + hashCode() + ")<inData:" + inData + "><outData:" + outData + ">" + " <outError:" + outError + ">"); 
		
		JDAITracer.traceOut(this,new Object[]{outData, outError});
    	return res;
    }
    
    public static void main(String[] args) {
    	// Sample run that asks "tpvDevice" for its configuration and prints all three tables.
    	JxfsISBAN myJxfs = new JxfsISBAN();
    	Hashtable inData = new Hashtable();
    	Hashtable outData = new Hashtable();
    	Hashtable errorData = new Hashtable();
    	inData.put("device", "tpvDevice");
    	inData.put("operation", "getConfiguration");
    	myJxfs.jxfs_executeOperation(inData, outData, errorData);
    	
    	System.out.println(inData);
    	System.out.println(outData);
    	System.out.println(errorData);
    	System.exit(0);
	}
}
