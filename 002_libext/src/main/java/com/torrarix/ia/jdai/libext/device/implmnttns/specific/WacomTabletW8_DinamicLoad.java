/*
 * Picks one of several signature capture classes from a device name, creates it by reflection, and
 * offers mostly the same method names as the pad wrapper in this package. Construction calls init
 * straight away. set_panel takes a screen rectangle from a marked child panel and asks the loaded
 * object to show its signing panel there. getPenPoints returns the captured data wrapped in a
 * SignatureDataContainer_DinamicLoad. isConnected, getNumberOfPixelsCapturedOnThisScreen and
 * getUID answer locally with true, 0 and an empty string, and exceptions are traced instead of
 * propagated.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

class WacomTabletW8_DinamicLoad {

	/**
	 * The loaded object; it stays null if lookup or construction failed, and then every reflective
	 * call below fails and is traced.
	 */
	Object Instance = null;
	
	public WacomTabletW8_DinamicLoad (){
		JDAITracer.traceIn(this, null);
		try{
                    //constructor
                    Instance = 
                    Class.forName("com.santander.signature.SignatureSantander").getConstructor( null ).newInstance( null );
                    //init
                    init();
		}catch(Exception e){
                    JDAITracer.trace(this, "Exception:" + e, null);
                }
		JDAITracer.traceOut(this, Instance);
	}
	
	public WacomTabletW8_DinamicLoad (String devicename){
		JDAITracer.traceIn(this, null);
		JDAITracer.trace(this, "devicename " + devicename, null);
		try{
                    //constructor
                    if (devicename.indexOf("Lenovo") >= 0){
                        Instance = Class.forName("com.santander.signature.lenovo.helix.SignatureSantander").getConstructor( null ).newInstance( null );
			}else if(devicename.indexOf("Fujitsu") >= 0){
                        Instance = Class.forName("com.santander.signature.fujitsu.q720.SignatureSantander").getConstructor( null ).newInstance( null );
                    }else{
                        Instance = Class.forName("com.santander.signature.microsoft.surfacepro3.SignatureSantander").getConstructor(null).newInstance(null);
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
                    Instance.getClass().getMethod( "init", null ).invoke(Instance, null );
                    result = true;
		}catch(Exception e){
			JDAITracer.trace(this, "Exception:" + e, null);
		}
		JDAITracer.traceOut(this, new Boolean(result));
		return result;
	}
        
        /**
         * Forwards the background colour to the loaded signature component.
         */
        public void setBackgroundColor(Color c) {
            JDAITracer.traceIn(this, null );
            try{
                // Matches only a method declared with exactly a Color parameter; any failure is
                // traced and otherwise ignored.
                Instance.getClass().getMethod( "setBackgroundColor", new Class[]{Color.class} ).invoke(Instance, new Object[]{c} );
                JDAITracer.trace(this, "setBackgroundColor called successfully", null);
            }catch(Exception e){
                JDAITracer.trace(this, "Exception on showSignPanel:" + e, null);
            }
            JDAITracer.traceOut(this, null);            
            
        }
	
	boolean connect(){
            JDAITracer.traceIn(this, null );
            boolean result = false;
            try{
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
            JDAITracer.traceIn(this, null );
            // Answers without consulting the loaded object, so it reports true even when Instance
            // is null.
            boolean result = true;
            JDAITracer.traceOut(this, new Boolean(result));
            return result;
	}	

	void clear_screen(){
            JDAITracer.traceIn(this, null );
            try{
                // The loaded object's method is named clearScreen, not clear_screen, so the name
                // passed here must match it exactly.
                Instance.getClass().getMethod( "clearScreen", null ).invoke(Instance, null );
            }catch(Exception e){
                JDAITracer.trace(this, "Exception:" + e, null);
            }
            JDAITracer.traceOut(this, null);
	}		

	void set_panel(JPanel panel){
            JDAITracer.traceIn(this, null );
            //si no hubiera panel, llamaremos con posicion (0,0) de 100x100 pixels
            Integer x = new Integer(0);
            Integer y = new Integer(0);
            Integer width = new Integer(100);
            Integer height = new Integer(100);
            Color backGroundColor = Color.WHITE;
            if (panel != null){
                Component[] comps = panel.getComponents();
                for(int i=0;i<comps.length;i++){
                    if (comps[i] instanceof JPanel){
                        // A child is chosen only when its "SIGNATURE_PANEL" client property equals
                        // Boolean.TRUE, so a String "true" does not match. Only direct children
                        // are scanned, and the break keeps the first match. For example, a marked
                        // child at (20,40) sized 300x150 leads to showSignPanel(20, 40, 300, 150,
                        // ...), with coordinates relative to the given panel.
                        if (new Boolean(true).equals(((JPanel)comps[i]).getClientProperty("SIGNATURE_PANEL"))){
                            x = new Integer(((JPanel)comps[i]).getX());
                            y = new Integer(((JPanel)comps[i]).getY());
                            width = new Integer(((JPanel)comps[i]).getWidth());
                            height = new Integer(((JPanel)comps[i]).getHeight());
                            backGroundColor = ((JPanel)comps[i]).getBackground();
                            break;
                        }
                    }
                }
            }
            
            try{
                JDAITracer.trace(this, "showSignPanel calling with position " + x + " " + y + " " + width + " " + height, null);
                // The target must take four int parameters followed by two String parameters.
                // Reflection unboxes the Integer arguments to int, and the last two arguments are
                // an empty string and a fixed title text.
                Instance.getClass().
                getMethod( "showSignPanel", new Class[]{ int.class,int.class,int.class,int.class,String.class,String.class} ).
                invoke(Instance, new Object[]{
                       new Integer(x.intValue()),
                       new Integer(y.intValue()),
                       new Integer(width.intValue()),
                       new Integer(height.intValue()),
                       "",
                       "Pantalla de Firma"});
                JDAITracer.trace(this, "showSignPanel called successfully", null);
            }catch(Exception e){
                JDAITracer.trace(this, "Exception on showSignPanel:" + e, null);
            }
            JDAITracer.traceOut(this, null);
	}
	
        public SignatureDataContainer_DinamicLoad getPenPoints() {
            JDAITracer.traceIn(this, null );
            SignatureDataContainer_DinamicLoad tempContainer = null;
            try{
                // Whatever getSignatureDataContainer returns is wrapped as is, even null. On
                // failure this method returns null rather than an empty container, so callers must
                // check for null.
                tempContainer = new SignatureDataContainer_DinamicLoad(Instance.getClass().getMethod( "getSignatureDataContainer", null ).invoke(Instance, null ));
            }catch(Exception e){
                JDAITracer.trace(this, "Exception on getPenPoints:" + e, null);
            }
            JDAITracer.traceOut(this, null );
            return tempContainer;
	}
        
        public int getNumberOfPixelsCapturedOnThisScreen() {
            JDAITracer.traceIn(this, null );
            // Always 0, whereas the other wrapper queries its driver and reports -1 on failure.
            int result = 0;
            JDAITracer.traceOut(this, result + "");
			return result;
            
        }
        
        public String getUID() {
            JDAITracer.traceIn(this, null );
            // Always an empty string, because no identifier is read from the loaded object.
            String result = "";
            JDAITracer.traceOut(this, result);
			return result;
         
        }        
}
