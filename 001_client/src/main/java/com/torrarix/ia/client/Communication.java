/*
 * Runs one request against a local device server. Ejecutar reads the device, operation and FR
 * values from the request XML, may start and probe the server, wraps the exchange in startFocus
 * and endFocus calls, and gives the XML and session to a CommThread started in the background. The
 * answer is read from the public ret field: when no wait window is shown, Ejecutar sleeps in 200
 * ms steps until ret becomes non-empty. Screen size, the generic error template, the listener and
 * the visual string are static, so each new instance overwrites them for all others. Session ids
 * are kept per device in an instance table.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.JdaiJni;
import com.torrarix.ia.tools.Tracer;
import com.torrarix.ia.tools.WaitWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

public class Communication {
    public  String           xml;
    /**
     * Result returned by Ejecutar; it is reset to "" before the hidden-window paths so that the
     * polling loop waits for a fresh value.
     */
    public  String           ret;
    /**
     * Passed to every CommThread started by Ejecutar through setSession.
     */
    public  String           sesion;
    private CommThread       com;
    /**
     * Static and shared: commonConstructor overwrites both sizes on every construction.
     */
    public static int        screenwidth  = 0;
    public static int        screenheight = 0;
    public  String           url          = "";
    /**
     * Subtracted from the screen size only when apptype is "A"; nothing shown here assigns a value
     * other than 0.
     */
    private int              imagewidth   = 0;
    private int              imageheight  = 0;
    /**
     * "A" from the Frame constructor and "J" from the Component constructors; Ejecutar uses it to
     * pick the size passed to CommThread.
     */
    public  String           apptype      = "A";
    /**
     * Static template rebuilt by every constructor, so all instances share the latest copy.
     */
    public  static Hashtable genericerror;
    /**
     * Maps a device code to its session id; unknown devices read as "-1".
     */
    private Hashtable        hidsesion;
    /**
     * Sent as the XML entry of the probe frame built by serververify.
     */
    public String              CRC        = "";
	public boolean 			status		= true;

    public  Component 		frame;
    public  static boolean	msgstatus 	= false;
    /**
     * Device code of the current request; set by Ejecutar before serverInit runs, so the probe
     * frame carries the same device.
     */
    public String disp = "";
    public ResourceBundle messages = null;
	/**
	 * When false, no wait window is shown and Ejecutar polls ret instead.
	 */
	public  boolean 			visible		= true;
	/**
	 * Static listener, replaced by each use of the six-argument constructor.
	 */
	public static ICommListener ventana = null;
	public static String visual = "";
	public  WaitWindow ww;

	/**
	 * Both accessors lock on the class object, so reads and writes made through them are
	 * serialized.
	 */
	public static synchronized void setVisual(String s) {
		visual = s;
	}

	public static synchronized String getVisual() {
		return visual;
	}

    /**
     * Uses the Component path with an empty URL, so apptype becomes "J" and zero sizes fall back
     * to the real screen.
     */
    public Communication(Component fr, int scrwidth, int scrheight) {
        this(fr, scrwidth, scrheight, "");
    }

    /**
     * Uses the given sizes as they are, with no fallback for zero, and builds the wait window
     * without centring it.
     */
    public Communication(Frame frame, int scrwidth, int scrheight, String surl, String crc) {
        Tracer.writeTrace("CLTall", "Communication: Parent: Frame");
        CRC    = crc;
        apptype = "A";
		ww = new WaitWindow(frame, scrwidth, scrheight);
        commonConstructor(frame, scrwidth, scrheight, surl);
    }

    public Communication(Component fr, int scrwidth, int scrheight, String surl) {
        Tracer.writeTrace("CLTall", "Communication: Parent: Dialog");
        apptype = "J";
        frame = fr;
        if (ww == null) {
            ww = new WaitWindow(frame, scrwidth, scrheight);
    	    // Centres the wait window over the parent; a parent at x=100 with width 800 and a
    	    // window 200 wide gives x = 100 + (800 - 200) / 2 = 400.
    	    ww.setLocation(frame.getX() + (frame.getWidth() - ww.getWidth())/2, frame.getY() + (frame.getHeight() - ww.getHeight())/2);
        }
        // A zero width or height means the physical screen size from the default Toolkit is used
        // for both values.
        if ((scrwidth == 0) || (scrheight == 0)) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            commonConstructor(frame, dim.width, dim.height, surl);
        }
        else {
            commonConstructor(frame, scrwidth, scrheight, surl);
        }
    }
    public Communication(Component fr, int scrwidth, int scrheight, String surl, boolean visible, ICommListener ventana) {
		// All common setup runs first; only then are the visibility flag and the static listener
		// replaced.
		this(fr, scrwidth, scrheight, surl);
        this.visible = visible;
        Communication.ventana = ventana;
    }

    private void commonConstructor(Component fr, int scrwidth, int scrheight, String surl) {
        screenheight = scrheight;
        screenwidth  = scrwidth;
        url          = surl;

        // The buttons vector holds the label "OK", "true" and four "0" entries, and the position
        // vector holds four "0" entries.
        genericerror = new Hashtable();
        genericerror.put("title", "Error");
        genericerror.put("icon", "1");
        Vector v = new Vector();
        v.addElement("OK");
        v.addElement("true");
        v.addElement("0");
        v.addElement("0");
        v.addElement("0");
        v.addElement("0");
        genericerror.put("fields", new Vector());
        genericerror.put("buttons", v);
        genericerror.put("message", "");
        genericerror.put("defbutton", "0");
        Vector v2 = new Vector();
        v2.addElement("0");
        v2.addElement("0");
        v2.addElement("0");
        v2.addElement("0");
        genericerror.put("position", v2);
        // Sets the JVM-wide default locale from APL.CLIENTLANGUAGE; getBundle on the next line
        // depends on it, so these two steps must stay in this order.
        java.util.Locale.setDefault(new java.util.Locale(IsbanProperties.getProperty("APL.CLIENTLANGUAGE")));
        messages = java.util.ResourceBundle.getBundle("messages");
        hidsesion = new Hashtable();
    }
    // Starts the local JXFS server through a temporary batch file when it is not already answering
    public void serverInit(String port) {
		boolean serveropened = false;
		// A probe comes first, so nothing is launched when a server already answers.
		serveropened = serververify();

        if (!serveropened) {
            Runtime obj = Runtime.getRuntime();
            try {
                String classpath = IsbanProperties.getProperty("CLT.JARPATH");
                // Runtime.exec with an environment array gives the child process only these three
                // variables: CLASSPATH, PATH and SystemRoot.
                String[] param = new String[3];
                param[0] = "CLASSPATH=" + classpath;
                Tracer.writeTrace("CLTall", "Communication - [classpath]: " + classpath);

                String javapath = "";
                javapath = IsbanProperties.getProperty("CLT.JAVAPATH");
                if (javapath == null) javapath = "";
                Tracer.writeTrace("CLTall", "Communication - [javapath]: " + javapath);
                // The Windows start command launches javaw detached, so the batch file and waitFor
                // finish without waiting for the server to stop.
                String execute = "start " + javapath + "javaw com.torrarix.ia.server.JxfsServer " + port;
                String serverfile = "";
                Random r = new Random();
                // The name is a number from 0 to 999 plus ".bat", for example "417.bat", placed in
                // CLT.SRVPATH or in the fixed folder if reading that property throws.
                String random = r.nextInt(1000) + ".bat";
                try {
                    serverfile = IsbanProperties.getProperty("CLT.SRVPATH") + random;
                } catch (Exception e) {
                    Tracer.writeTrace("CLTall", "Communication: " + e.toString());
                    serverfile = "c:\\arqJXFS\\" + random;
                }
                Process proc = null;
                try {
                    File f = new File(serverfile);
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(execute.getBytes());
                    fos.close();
                    param[1] = "PATH=" + System.getProperty("java.library.path");
                    String systemroot = System.getProperty("deployment.system.profile");
                    if (systemroot == null) {
                        Tracer.writeTrace("CLTall", "Communication - : deployment.system.profile does not exist");
                        systemroot = IsbanProperties.getProperty("CLT.SYSTEMROOT");
                    }
                    param[2] = "SystemRoot=" + systemroot;
                    Tracer.writeTrace("CLTall", "Communication - [systemroot]: " + systemroot);

                    Tracer.writeTrace("CLTall", "Communication - initializing server");
                    Tracer.writeTrace("CLTall", "Communication - [serverfile]: " + serverfile);
                    // Runs the batch file with the reduced environment, logs its exit code and
                    // then deletes the file.
                    proc = obj.exec(serverfile, param);
                    Tracer.writeTrace("CLTall", "Communication - [error inicio server]: " + proc.waitFor());
                    Tracer.writeTrace("CLTall", "Communication - before deleting bat");
                    f.delete();
                    Tracer.writeTrace("CLTall", "Communication - bat deleted");
                } catch (Exception e) {
                    Tracer.writeError("Error iniciando servidor JXFS: CLT0008");
                    Tracer.writeTrace("CLTall", "Communication - error starting server in: " + serverfile + " " + e.toString());
                    Tracer.writeTrace("CLTall", "Communication - " + e.toString());
                }
            } catch (Exception e) {
                Tracer.writeError("Error iniciando servidor JXFS: CLT0008");
                Tracer.writeTrace("CLTall", "Communication - " + e.toString());
            }
            // After a launch, the server is probed up to CLT.SERVERVERIFY times with no pause
            // between tries, stopping at the first answer; a missing or non-numeric value gives
            // one try. The outcome is not returned.
            int verifications = 1;
            try {
                verifications = new Integer(IsbanProperties.getProperty("CLT.SERVERVERIFY")).intValue();
            } catch (Exception e) {
                Tracer.writeTrace("CLTall", "Communication - CLT.SERVERVERIFY not defined");
                verifications = 1;
            }
            for (int i=0;i<verifications;i++) {
                if (serververify()) {
                    break;
                }
            }
        }
    }
    /**
     * Sends a TYPE "0" frame with empty DATA and DOWN tables, the current disp, CRC and
     * CLT_VERSION "1" through a new CommThread, which replaces com. Returns true only when the
     * reply's TYPE is "0"; any exception, including one caused by a null reply, gives false.
     */
    private boolean serververify() {
        boolean ret = false;
        Tracer.writeTrace("CLTall", "Communication - serververify: inicio");
        try {
            Hashtable trama = new Hashtable();
            trama.put("TYPE", "0");
            trama.put("DATA", new Hashtable());
            trama.put("VISUAL", "");
            trama.put("DOWN", new Hashtable());
            trama.put("DISP", disp);
            trama.put("XML", CRC);
            trama.put("SESION", "");
            Hashtable arq_data = new Hashtable();
            arq_data.put("CLT_VERSION","1");
            trama.put("ARQ_DATA",arq_data);
            Tracer.writeTrace("CLTall", "Communication - serververify [send trama]: " + trama.toString());
            com = new CommThread(this, screenwidth, screenheight, url, ww);
            Hashtable h = com.send(trama);
            Tracer.writeTrace("CLTall", "Communication - serververify [receive trama]: " + h.toString());
            if ((h != null) && (((String)h.get("TYPE")).equals("0"))) {
                ret = true;
            }
        } catch (Exception e) {
            Tracer.writeTrace("CLTall", "Communication - serververify: "+e.toString());
        }
        Tracer.writeTrace("CLTall", "Communication - serververify [ret]: "+ret);
        return ret;
    }

    public String Ejecutar(String xml) throws Exception, RuntimeException {
        boolean operativaRelojInvisible = false;

		// Cleared so the polling loop at the end waits for this request's result.
		if (!visible) this.ret = "";
		try
		{
			// With CLT.GLASSWAIT above 0 and an undecorated JDialog as parent, waits in steps of
			// that many milliseconds until the dialog is showing, e.g. 50 gives a check every 50
			// ms. A missing property or a parent that is not a JDialog is only traced.
			int timesleep=0;
    		try{
    			timesleep = new Integer(IsbanProperties.getProperty("CLT.GLASSWAIT")).intValue();
    		}catch (Exception e){}
    		if ((((javax.swing.JDialog)frame).isUndecorated())&&(timesleep>0)){
        		while(!((javax.swing.JDialog)frame).isVisible()){
                    Tracer.writeTrace("CLTall", "Communication - Ejecutar [frame visible]: "+((javax.swing.JDialog)frame).isVisible()+" "+timesleep);
	        		Thread.sleep(timesleep);
    	     	   	Tracer.writeTrace("CLTall", "Communication - Ejecutar [frame visible]: "+((javax.swing.JDialog)frame).isVisible());
        		}
    		}
		}catch(Exception e){
    	    Tracer.writeTrace("CLTall", "Communication - Ejecutar: "+e.toString());
    	}

    	// Missing or empty means "S" (always start); "D" decides per device below; any other value
    	// skips server start.
    	String initserver = IsbanProperties.getProperty("CLT.INITSERVER");
    	if ((initserver == null) || (initserver.equals(""))) {
    	    initserver = "S";
    	}
    	Tracer.writeTrace("CLTall", "Communication - Ejecutar [initserver]: "+initserver);
        // When the XML lacks the dev markers the vector comes back empty, and elementAt(0) then
        // throws out of Ejecutar.
        Vector disp_op = getDispOpFr(xml);
        disp = (String)disp_op.elementAt(0);
        String op = (String)disp_op.elementAt(1);
        if (initserver.equals("D")) {
    	    initserver = evaluateServerInitialization(disp);
    	}
    	if (initserver.equals("S")) {
    	    serverInit(getPort(disp));
    	}
		// Error as well as Exception is caught around startFocus and endFocus, so a failure there
		// is traced and the request goes on.
		JdaiJni jdaijni = new JdaiJni();
		try {
			Tracer.writeTrace("CLTall", "Communication - Ejecutar (startFocus): "+disp+op);
		    Hashtable datos = new Hashtable();
		    datos.put("OPERATIVE", disp+op);
		    Hashtable ret = jdaijni.invoke("startFocus", datos);
		    Tracer.writeTrace("CLTall", "Communication - Ejecutar (startFocus ret): "+ret.toString());
		}
		catch (Exception e) {
		    Tracer.writeTrace("CLTall", "Communication - Ejecutar (startFocus): "+e.toString());
		}
		catch (Error e) {
		    Tracer.writeTrace("CLTall", "Communication - Ejecutar (startFocus): "+e.toString());
		}

        // The key is disp followed by op, e.g. "PRN" and "01" give "PRN01", matched
        // case-insensitively against CLT.INVISIBLECLOCK.
        operativaRelojInvisible = isOperativeInvisibleClock(disp+op);
        if (operativaRelojInvisible) {
            this.ret = "";
        }
        try {
            // The communication thread is given the screen size minus the image size for apptype
            // "A", and the full screen size otherwise.
            if (apptype.equals("A"))
                com = new CommThread(this, screenwidth - imagewidth, screenheight - imageheight, url, ww);
            else
                com = new CommThread(this, screenwidth, screenheight, url, ww);
            // XML and session must be set before start so the thread sees them when it runs.
            com.setXml(xml);
            com.setSession(sesion);
            com.start();
        } catch (java.lang.RuntimeException re){
            Tracer.writeError("Error en ejecución: CLT0009");
            Tracer.writeTrace("CLTall", "Communication - Ejecutar: " + re.toString());
        } catch (Exception e) {
            Tracer.writeError("Error en ejecución: CLT0009");
            Tracer.writeTrace("CLTall", "Communication - Ejecutar: " + e.toString());
        }
        Tracer.writeTrace("CLTall", "Communication - Ejecutar: mostrar reloj ");
        // Shown only when visible is true and the operation is not in the invisible-clock list; &
        // evaluates both operands.
        ww.setVisible((visible) & (!operativaRelojInvisible));
        Tracer.writeTrace("CLTall", "Communication - Ejecutar: antes de comprobar que reloj cerrado");
        // Repeats hide until the window reports it is no longer visible.
        while(ww.isVisible()){
        	ww.setVisible(false);
	    Tracer.writeTrace("CLTall", "Communication - Ejecutar: cerrar reloj");
        }
        Tracer.writeTrace("CLTall", "Communication - Ejecutar: despues de comprobar que reloj cerrado");
        // Without the wait window, poll until the communication thread fills in the result
        if ((!visible) || (operativaRelojInvisible)) {
            while (this.ret.equals("")) {
            	Tracer.writeTrace("CLTall", "Communication - Ejecutar: antes de wait 200");
            	Thread.sleep(200);
            	Tracer.writeTrace("CLTall", "Communication - Ejecutar: despues de wait 200");
	    }
        }
			try {
			    Tracer.writeTrace("CLTall", "Communication - Ejecutar (endFocus): " + disp + op);
			    Hashtable datos = new Hashtable();
				// endFocus is sent with an empty table, with no OPERATIVE entry.
				Hashtable ret = jdaijni.invoke("endFocus", datos);
				Tracer.writeTrace("CLTall", "Communication - Ejecutar (endFocus ret): " + ret.toString());
			}
			catch (Exception e) {
				Tracer.writeTrace("CLTall", "Communication - Ejecutar (endFocus): " + e.toString());
			}
			catch (Error e) {
				Tracer.writeTrace("CLTall", "Communication - Ejecutar (endFocus): " + e.toString());
			}
        // On the visible path ret is returned without polling, so it holds whatever was stored
        // while the window was open.
        return this.ret;
    }
    public Vector openMessage(Hashtable hash){
		// Uses whichever CommThread was created last, by serververify, Ejecutar or
		// openMessageApplet.
		return com.openMessage(hash);
    }
    public Vector openMessageApplet(Hashtable hash){
    	// Replaces com with a new thread sized to the screen minus the image size, whatever
    	// apptype is.
    	com = new CommThread(this, screenwidth - imagewidth, screenheight - imageheight, url, ww);
		return com.openMessage(hash);
	}
    public String getIdSesion(String device) {
        String idsesion = "-1";
        Tracer.writeTrace("CLTall", "Communication - getIdSesion [device]: "+device);
        try {
            // A lookup for an unknown device stores "-1" for it, so later calls find the same
            // default.
            if (!hidsesion.containsKey(device)) {
                hidsesion.put(device, "-1");
            }
            idsesion = (String)hidsesion.get(device);
        }
        catch (Exception e) {
            Tracer.writeTrace("CLTall", "Communication - getIdSesion: "+e.toString());
            idsesion = "-1";
        }
        Tracer.writeTrace("CLTall", "Communication - getIdSesion: "+idsesion);
        return idsesion;
    }
    public void setIdSesion(String device, String idsesion) {
        Tracer.writeTrace("CLTall", "Communication - setIdSesion [device]: "+device+",[idsesion]: "+idsesion);
        hidsesion.put(device, idsesion);
    }
    /**
     * Checks the device against the comma list in CLT.REMOTE.IP, case-insensitively and without
     * trimming: "PRN,SCN" matches "scn", while "PRN, SCN" does not match "SCN" because of the
     * leading space.
     */
    private boolean existDevice(String device) {
        boolean existe = false;
        try {
            Object objt  = IsbanProperties.getProperty("CLT.REMOTE.IP");
            if(objt!=null){
            	String devices = objt.toString();
            	String [] devicesArray = devices.split(",");
            	String nameDevice = "";
            	for(int i = 0; i < devicesArray.length; i++){
            		if(devicesArray[i]!=null){
            			nameDevice = devicesArray[i].toString().toUpperCase();
		                if (device.toUpperCase().equals(nameDevice)) {existe = true;break;}
		            }
			    }
            }
        }
        catch (Exception e) {
            Tracer.writeTrace("CLTall", "Communication - existDevice: "+e.toString());
        }
        Tracer.writeTrace("CLTall", "Communication - existDevice: "+existe);
        return existe;
    }
    /**
     * Writes CLT.<device>.IP, .PORT and .TIMEOUT only for devices listed in CLT.REMOTE.IP, and
     * skips each empty value; e.g. device "PRN" with port "9000" sets CLT.PRN.PORT to "9000". A
     * null argument throws, and the exception is only traced.
     */
    public void setIp(String device, String ip, String port, String timeout) {
        Tracer.writeTrace("CLTall", "Communication - setIp [device]: "+device+",[ip]: "+ip+",[port]: "+port+",[timeout]: "+timeout);
        try {
            if (existDevice(device)) {
                if (!ip.equals("")) {
                    Tracer.writeTrace("CLTall", "Communication - IsbanProperties.setProperty: CLT."+device+".IP");
                    IsbanProperties.setProperty("CLT."+device+".IP", ip);
                }
                if (!port.equals("")) {
                    Tracer.writeTrace("CLTall", "Communication - IsbanProperties.setProperty: CLT."+device+".PORT");
                    IsbanProperties.setProperty("CLT."+device+".PORT", port);
                }
                if (!timeout.equals("")) {
                    Tracer.writeTrace("CLTall", "Communication - IsbanProperties.setProperty: CLT."+device+".TIMEOUT");
                    IsbanProperties.setProperty("CLT."+device+".TIMEOUT", timeout);
                }
            }
        }
        catch (Exception e) {
            Tracer.writeTrace("CLTall", "Communication - setIp: "+e.toString());
        }
    }
    /**
     * Takes the text after the first "<dev", removes every space, then reads the quoted values
     * after T=", O=" and FR=". For example, <dev T="PRN" O="01" FR="X"/> gives ["PRN", "01", "X"].
     * The elements are added only after all three values are read, so any exception leaves the
     * vector empty.
     */
    private Vector getDispOpFr(String xml) {
        Vector ret = new Vector();
        String disp = "";
        String op   = "";
        String dev  = "";
        String fr   = "";
        try {
            dev  = xml.substring(xml.indexOf("<dev")+4);
            dev  = dev.replaceAll(" ", "");
            disp = dev.substring(dev.indexOf("T=\"")+3);
            int i1   = disp.indexOf("\"");
            disp = disp.substring(0,i1);
            op   = dev.substring(dev.indexOf("O=\"")+3);
            int i2   = op.indexOf("\"");
            op   = op.substring(0,i2);
            fr   = dev.substring(dev.indexOf("FR=\"")+4);
            int i3   = fr.indexOf("\"");
            fr   = fr.substring(0,i3);
            ret.addElement(disp);
            ret.addElement(op);
            ret.addElement(fr);
        } catch (Exception e) {
            Tracer.writeError("Error en obtención de dispositivo y operación: CLT0006");
            Tracer.writeTrace("CLTall", "Communication - getDispOpFr: "+e.toString());
        }
        Tracer.writeTrace("CLTall", "Communication - getDispOpFr: "+ret.toString());
        return ret;
    }
    private String getPort(String disp) {
        Tracer.writeTrace("CLTall", "Communication - getPort [disp]: "+disp);
        String port = "";
        // An empty device uses the server port; otherwise the per-device key is used, and the
        // result is null if that key is not set.
        if (disp.equals("")) port = IsbanProperties.getProperty("SRV.PORT");
        else port = IsbanProperties.getProperty("CLT."+disp+".PORT");
        Tracer.writeTrace("CLTall", "Communication - getPort [port]: "+port);
        return port;
    }
	/**
	 * Gives "S" only when the device has a non-empty port that differs from SRV.PORT; e.g.
	 * CLT.PRN.PORT=9001 with SRV.PORT=9000 gives "S", and equal ports give "N".
	 */
	private String evaluateServerInitialization(String disp) {
	    String ret = "N";
	    String cltport = IsbanProperties.getProperty("CLT."+disp+".PORT");
	    String srvport = IsbanProperties.getProperty("SRV.PORT");
	    if ((cltport != null) && (!cltport.equals(""))) {
	        if (!cltport.equals(srvport)) {
	            ret = "S";
	        }
	    }
	    Tracer.writeTrace("CLTall", "Communication - evaluateServerInitialization [ret]: "+ret);
	    return ret;
	}
	public boolean isOperativeInvisibleClock(String operativa) {
	    boolean ret = false;
	    String invisible = IsbanProperties.getProperty("CLT.INVISIBLECLOCK");
	    Tracer.writeTrace("CLTall", "Communication - isOperativeInvisibleClock [operativa]: "+operativa);
	    try {
	        // A missing CLT.INVISIBLECLOCK makes split throw, and the catch turns that into false.
	        String[] arrayoperativas = invisible.split(",");
	        String clase = "";
	        for(int i = 0; i < arrayoperativas.length; i++){
	            if (arrayoperativas[i].toUpperCase().equals(operativa.toUpperCase())){
	                ret = true;
	                break;
	            }
	        }
	    }
	    catch (Exception e) {
	        ret = false;
	    }
	    Tracer.writeTrace("CLTall", "Communication - isOperativeInvisibleClock [ret]: "+ret);
	    return ret;
	}
}
