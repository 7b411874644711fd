/*
 * Adapts a signature tablet to the JDAITPVDevice contract. Configuration lookup, device
 * description, data query, window display, signature retrieval and screen reset do real work; many
 * other operations throw UnsupportedOperationException, and a few only trace or do nothing.
 * initializeJDAIDevice must run first, because it creates the DeviceTools helper that the working
 * methods cast to reach the tablet instance. showWindow turns a window description into a JPanel
 * holding signature-area sub-panels and hands it to the tablet. endSign then reads the captured
 * pen points, converts them to JDAITPVSignPixelData with pen-lift markers, clears the screen, and
 * rejects empty, out-of-area or oversized signatures.
 */
package com.torrarix.ia.jdai.libext.device.implmnttns.specific;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIDeviceTools;
import com.torrarix.ia.jdai.libext.device.JDAITPVDevice;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVCryptContainer;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVEventData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVPINValidationData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSenDataObject;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVShowDisplayData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSignPixelData;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSubUnitStatus;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVWindowData;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;

public class JDAITPVDeviceWACOMTabletW8 extends JDAITPVDevice
{
    /**
     * Stays null until initializeJDAIDevice assigns the tablet-specific tools object. Every method
     * that calls it, or casts it to reach getTabletInstance, fails with a NullPointerException
     * before that call.
     */
    JDAIDeviceTools DeviceTools = null;
    
    
    int maxXRatio_100 = 40;
    int maxYRatio_100 = 40;
    int maxPressRation_100 = 40;

    /**
     * Only the key "Windows_Path" gets a real value: the base path constant followed by the
     * specific device name. Every other key is stored with an empty string. A null keys array
     * yields an empty Properties, and a null element inside keys throws at equals. Example:
     * {"Windows_Path","X"} gives Windows_Path=base+name and X="".
     */
    public Properties getConfiguration(String[] keys) throws JDAIException
    {
        Properties result = new Properties();
        String value = "";
        
        JDAITracer.traceIn(this, null);

        try
        {
            DeviceTools.startOperation(); 
            
            if (keys!=null)
            {
                for (int i = 0; i < keys.length; i++)
                {
                    // Reset on each pass so that a key not recognised below gets an empty value
                    // instead of the value from the previous key.
                    value = "";

                    if ( keys[i].equals("Windows_Path") )
                    {
                        value = CTE_TPV_WINDOWS_DEFINITION_BASE_PATH + DeviceTools.getSpecificDeviceName();
                    }
                    result.put(keys[i],value);                
                }
            }
        }
        catch(JDAIException ex)
        {
            // Rethrown unchanged; the finally block still calls endOperation, so every
            // startOperation above is closed even on failure.
            throw ex;
        }
        finally
        {
            DeviceTools.endOperation();
        }

        JDAITracer.traceOut(this, null);

        return result;
    }

    /**
     * The inherited description is fetched before tracing and outside the operation bracket. The
     * keys below then add to it or overwrite it. Only serialNumber is read from the device; the
     * model, manufacturer and empty FWVersion are fixed.
     */
    public Properties getDeviceDescription() throws JDAIException
    {
        Properties result = super.getDeviceDescription();

        JDAITracer.traceIn(this, null);

        try
        {
            DeviceTools.startOperation();

            String uID = ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().getUID();
            result.put("serialNumber",uID);
            result.put("model", "STU520");
            result.put("manufacturer", "WACOM");
            result.put("FWVersion", "");
        }
        catch(JDAIException jdaie)
        {
            throw jdaie;
        }
        finally
        {
            DeviceTools.endOperation();
        }

        JDAITracer.traceOut(this, null);

        return result;
    }

    public Properties setConfiguration(Properties configurationData) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendData(JDAITPVSenDataObject[] data) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void stopSendindData() throws JDAIException
    {
    }

    public JDAITPVSubUnitStatus[] getDeviceStatus(JDAITPVSubUnitStatus[] subUnitStatus, JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Unlike the other tablet calls, this reads the UID without a startOperation/endOperation
     * bracket. All other entries are fixed placeholders: empty PAN, PAN_Seq_Number and PINSession,
     * and Transaccion_Iniciada always "NO".
     */
    public Properties getData(String[] keys) throws JDAIException
    {
        JDAITracer.traceIn(this, null);

        Properties result = new Properties();

        String uID = ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().getUID();

        result.setProperty("PAN", "");
        result.setProperty("PAN_Seq_Number","");
        result.setProperty("Serial_Number",uID);
        result.setProperty("Transaccion_Iniciada","NO");
        result.setProperty("PINSession", "");        
        
        JDAITracer.traceOut(this, result);
    	
        return result;
    }

    public void getLogsAndWriteOnLocalFile(Properties logsProperties, String localFileName) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void executeInternalCommand(String command, String commandType) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only traces entry and exit; nothing is sent to the tablet, and timeout, window and
     * waitForInsertCard are ignored.
     */
    public void startTransaction(int timeout, JDAITPVWindowData window, boolean waitForInsertCard) throws JDAIException
    {
        JDAITracer.traceIn(this, null);    

        JDAITracer.traceOut(this, null);
    }

    /**
     * Only traces entry and exit; none of the arguments are used.
     */
    public void endTransaction(int endAction, JDAITPVWindowData window, boolean waitForInsertCard, int endTransactionDelayMS) throws JDAIException
    {
        JDAITracer.traceIn(this, null); 

        JDAITracer.traceOut(this, null);
    }

    /**
     * The tablet receives the converted panel first and its screen is cleared after that, both
     * within one operation bracket. The return value is always 0; any failure arrives as a
     * JDAIException after endOperation has run.
     */
    public int showWindow(JDAITPVWindowData window) throws JDAIException
    {
        JDAITracer.traceIn( this, new Object[]{window} );
        
        try
        {
            DeviceTools.startOperation();
            
            JDAITracer.trace(this, "Showing new screen...", null);
            ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().set_panel(parseJDAITPVWindowData(window));
            ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().clear_screen();
            
        }
        catch(JDAIException jdaie)
        {
            throw jdaie;
        }
        finally
        {
            DeviceTools.endOperation();
        }

        JDAITracer.traceOut(this, null);
        
        return 0;
        
    }

    public JDAITPVEventData waitForEvent(int timeout, JDAITPVEventData eventToWait, JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void waitForEventAsync(JDAITPVEventData eventToWait, JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void stopWaitForEventAsync()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Properties readCardData(String[] keys, JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void loadKeys(Properties keyData) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteKeys(Properties deleteKeysData) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JDAITPVPINValidationData emvPINValidation(int timeout, JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String[] getPINBlock(JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JDAITPVSignData getSignData(int timeout, JDAITPVEventData eventToWait) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    
    /**
     * Reads the pen points in the inbound signature area, converts them, and then validates the
     * result. Error 201 means nothing was captured, 121 means too much of the signature lies
     * outside the area, and 200 means too many points fall inside it. The screen is cleared before
     * any of these checks, so it is blank even when the signature is rejected.
     */
    public JDAITPVSignData endSign() throws JDAIException
    {
        JDAITracer.traceIn(this, null);

        JDAITPVSignData signData = new JDAITPVSignData();

        try
        {
            DeviceTools.startOperation();

            double maxPixelsOutRatio = -1;
            double totalPixels = 0, pixelsIn = 0;
            double pixelsOutRatio = 0;
            
            try{
               // The configured ratio must parse to a value below 1.0. Both a value of 1.0 or
               // above and an unparsable value become -1, which switches off the out-of-area check
               // further down because that check requires a value above 0. Examples: "0.2" stays
               // 0.2, "1.5" becomes -1 and "abc" becomes -1.
               maxPixelsOutRatio = Double.parseDouble(CTE_TPV_GETSIGN_MAX_PIXELS_OUT_RATIO);
               if(maxPixelsOutRatio>=1.0){
                  maxPixelsOutRatio = -1;   
               }
            }
            catch(Exception ex){
               maxPixelsOutRatio = -1;   
            }

            SignatureDataContainer_DinamicLoad signatureDataContainer = ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().getPenPoints();
                        
            JDAITracer.trace(this, "Getting biometric data..", null);
            // Conversion starts at index 0. An empty point list gives an empty pixel array, which
            // leaves signData empty for the check below.
            signData.addLastSignPixelsCaptured(penPointsToJDAITPVSignPixelData(signatureDataContainer.getInboundSignatureAreaPenDataItems(), 0, true));
            
            JDAITracer.trace(this, "Before Clear Screen..", null);
            ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().clear_screen();

            if (signData.isEmpty())
                throw new JDAIException(this, 201, "There are not pixels captured", null);

            JDAITracer.trace(this, "Before calling getNumberOfPixelsCapturedOnThisScreen..", null);
            totalPixels = signatureDataContainer.getTotal_number_of_points_adquired();
            pixelsIn = signatureDataContainer.getTotal_number_of_points_inside_signature_area();
            pixelsOutRatio = signatureDataContainer.getTotal_number_of_points_outside_signature_area();
            
            JDAITracer.trace(this, "Total_number_of_points_adquired:" + totalPixels, null);
            JDAITracer.trace(this, "Total_number_of_points_inside_signature_area:" + pixelsIn, null);
            JDAITracer.trace(this, "Total_number_of_points_outside_signature_area:" + pixelsOutRatio, null);
            JDAITracer.trace(this, "Before evaluating sign too big. Total=" + totalPixels + " Sing=" + pixelsIn + " Ratio=" + maxPixelsOutRatio, null);
            // Requiring totalPixels>0 avoids a division by zero. Example: total 1000 and inside
            // 850 give 1 - 850/1000 = 0.15; that passes with a maximum of 0.2 and throws 121 with
            // a maximum of 0.1.
            if(maxPixelsOutRatio>0 && totalPixels>0)
            {
               pixelsOutRatio = ((double)1 - ((double)pixelsIn / (double)totalPixels) );
               JDAITracer.trace(this, "Pixels out ratio:"+pixelsOutRatio+" max "+maxPixelsOutRatio+" .Pixels in:" + pixelsIn + " pixels out="+(totalPixels-pixelsIn), null);
               if(pixelsOutRatio > maxPixelsOutRatio){
                  throw new JDAIException(this, 121, "Exceed pixels out ratio ", null);
               }
            }
            

            // The limit is on points inside the signature area only. Unlike the other errors, this
            // exception carries the already built signData.
            if(pixelsIn > 6000)
               throw new JDAIException(this, 200, "Sign exeeds of 3000 points...", signData);

        }
        catch(JDAIException jdaie)
        {
            throw jdaie;
        }
        finally
        {
            DeviceTools.endOperation();
        }

        JDAITracer.traceOut(this, String.valueOf(signData.getNumberOfPixels()));

        return signData;
        
    }

    /**
     * Clears the tablet screen inside an operation bracket; no captured data is returned.
     */
    public void resetSignRead() throws JDAIException
    {
        JDAITracer.traceIn(this, null);

        try
        {
            DeviceTools.startOperation();
            ((JDAIDeviceTools_WACOMTabletW8)DeviceTools).getTabletInstance().clear_screen();
        }
        catch(JDAIException jdaie)
        {
            throw jdaie;
        }
        finally
        {
            DeviceTools.endOperation();
        }

        JDAITracer.traceOut(this, null);
        
    }

    public void connect() throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void disconnect() throws JDAIException
    {
        JDAITracer.traceIn(this, null);


        JDAITracer.traceOut(this, null);
    }

    /**
     * Stores the name in the inherited SpecificDeviceName field, then creates the tools object and
     * delegates initialisation to it. Exceptions from the tools object propagate; otherwise the
     * method always returns true.
     */
    public boolean initializeJDAIDevice(String specificDeviceName) throws JDAIException
    {
        JDAITracer.traceIn(this, new Object[]{specificDeviceName});

        SpecificDeviceName = specificDeviceName;
        
        DeviceTools = new JDAIDeviceTools_WACOMTabletW8(this);
        DeviceTools.initializeJDAIDevice(specificDeviceName);


        JDAITracer.traceOut(this, null);

        return true;

    }

    public String getDeviceProperty(String key) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setDeviceProperty(String key, Object value) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Opens an operation on DeviceTools that spans several device calls; endJDAIOperation closes
     * it.
     */
    public void startJDAIOperation() throws JDAIException
    {
        JDAITracer.traceIn(this, null);

        DeviceTools.startOperation();


        JDAITracer.traceOut(this, null);

    }

    /**
     * Closes the operation through the endOperation overload that takes a string argument, here
     * "startJDAIOperation".
     */
    public void endJDAIOperation() throws JDAIException
    {
        JDAITracer.traceIn(this, null);

        DeviceTools.endOperation("startJDAIOperation");


        JDAITracer.traceOut(this, null);

    }
    
    
    /**
     * This overload does nothing and always returns null.
     */
    public JDAITPVEventData startTransaction(int timeout, JDAITPVEventData eventToWait, JDAITPVWindowData window) throws JDAIException
    {
        return null;
    }
    
    public JDAITPVPINValidationData getPINBlock(int timeout, JDAITPVWindowData window) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JDAITPVCryptContainer encrypt(JDAITPVCryptContainer buffer) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JDAITPVCryptContainer decrypt(JDAITPVCryptContainer buffer) throws JDAIException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Integer Euclidean distance, truncated toward zero. Example: (0,0) to (3,4) gives 9+16=25,
     * whose square root is 5. If the squared sum overflows to a negative int, pow returns NaN and
     * the cast gives 0.
     */
    int distance( int prevX, int prevY, int currentX, int currentY )
    {
        int result = 0;
        try
        {
            int delta_x = prevX - currentX;
            int delta_y = prevY - currentY;
            result = (delta_x * delta_x) + (delta_y * delta_y);
            result = (int)(Math.pow( result, 0.5 ));
        }
        catch(Exception ex)
        {
        }
        
        return result;

    }

    /**
     * True only when both the distance and the pressure change exceed 10. Example: (0,0,100) to
     * (20,0,50) has distance 20 and pressure change 50, so it is true. (0,0,100) to (20,0,95) has
     * a pressure change of only 5, so it is false.
     */
    boolean isJump( int prevX, int prevY, int prevPress, int currentX, int currentY, int currentPress )
    {
        boolean result = false;

        if ((distance(prevX, prevY, currentX, currentY)>10) && (( Math.abs(prevPress-currentPress) )>10))
            result = true;

        return result;

    }

    /**
     * Walks the raw pen points from startIndex and builds pixels whose time field is the elapsed
     * time since the previous point. Before each point that starts a new segment (other than the
     * first), a time-only pixel is inserted as a pen-lift marker. Points with x or y at or below 0
     * are dropped, although their timestamps still serve as the previous time for the next point.
     */
    JDAITPVSignPixelData[] penPointsToJDAITPVSignPixelData(ArrayList penPoint, int startIndex, boolean parseBiometricInformation) throws JDAIException
    {
        JDAITracer.traceIn(this, new Object[]{new Integer(penPoint.size()), new Integer(startIndex)});

        JDAITPVSignPixelData[] result = new JDAITPVSignPixelData[0];
        Vector tempResult = new Vector();        

        
        // An empty list, a negative startIndex or a startIndex past the end skips the loop, so the
        // method returns an empty array.
        if ( (penPoint  != null) && (startIndex >= 0) && (startIndex < penPoint.size()) )
        {
        	PenPointWacomTabletW8_DinamicLoad tempPoint = null;

            boolean isJump = false;
            int currentTimeCalculated = 0;
            
            JDAITracer.trace(this, "Numero de pixels:"+penPoint.size(), null);
            for(int i = startIndex; i < penPoint.size(); i++)
            {

                tempPoint = (PenPointWacomTabletW8_DinamicLoad)penPoint.get(i);
                
                // Only the very first point, and only when it starts a segment, gets time 0. If
                // the first point at index 0 does not start a segment, the else branch reads index
                // -1; that throws and is reported below as error 201.
                if ((tempPoint.isSegment_start()) && (i==startIndex))
                {
                    currentTimeCalculated = 0;
                    tempResult.add(new JDAITPVSignPixelData( tempPoint.getX(), tempPoint.getY(), currentTimeCalculated, tempPoint.getPressure(), !isJump ));
                }
                else
                {
	                try
	                {
	                	// Time elapsed since the previous point
	                	currentTimeCalculated = (int)(tempPoint.getTime() - (int)((PenPointWacomTabletW8_DinamicLoad)penPoint.get(i-1)).getTime()); 
	                }
	                catch(Exception exRFR)
	                {
	                    JDAITracer.trace(this, "Pixel info were not returned following the standard established (check pixel order)", null);
	                    throw new JDAIException(this, 201, "There are not pixels captured", null);
	                }
	
	                
	                if( (tempPoint.isSegment_end()))
                    {
                        JDAITracer.trace(this, "FIN SEGMENTO POS X"+tempPoint.getX(), null);
                        JDAITracer.trace(this, "FIN SEGMENTO POS Y"+tempPoint.getY(), null);
                    }
	                
	                // The last pixel argument is !isJump, so a point that starts a segment is
	                // stored with false and every other point with true.
	                isJump = tempPoint.isSegment_start();
	                
	                if ( isJump && i>0)
	                    {
		                    JDAITracer.trace(this, "INICIO SEGMENTO POS X"+tempPoint.getX(), null);
		                    JDAITracer.trace(this, "INICIO SEGMENTO POS Y"+tempPoint.getY(), null);
		                    // This marker carries only the time gap. Example: the previous point
		                    // at 1000 ms and this segment start at 1250 ms give a marker of 250
		                    // followed by the point itself with time 250.
		                    tempResult.add(new JDAITPVSignPixelData(currentTimeCalculated));
		                    
		                    JDAITracer.trace(this, "*SALTO:"+currentTimeCalculated, null);
		               }
	                if ((tempPoint.getX()>0)&&(tempPoint.getY()>0))
	                	tempResult.add(new JDAITPVSignPixelData( tempPoint.getX(), tempPoint.getY(), currentTimeCalculated, tempPoint.getPressure(), !isJump ));
                    
                }
                
                
            }
        }

        // Copies the Vector into a typed array in insertion order, which preserves the markers
        // between segments.
        result = new JDAITPVSignPixelData[tempResult.size()];
        for(int i = 0; i < tempResult.size(); i++)
        {
            result[i] = (JDAITPVSignPixelData)tempResult.get(i);
        }

        JDAITracer.traceOut(this, String.valueOf(result.length));

        return result;

    }


    /**
     * Builds a container sized to the window and adds one transparent child panel per
     * signature-area element, tagged with the client property SIGNATURE_PANEL=true. All other
     * element types are ignored. A null window yields an empty JPanel with no size set.
     */
    private JPanel parseJDAITPVWindowData(JDAITPVWindowData window)
    {
        JDAITracer.traceIn(this, new Object[]{window});

        JPanel result = new JPanel();

        if (window != null)
        {
            JDAITPVShowDisplayData[] data = window.getDisplayData();

            result.setSize(window.getWidth(), window.getHeight());

            for (int i=0; i < data.length; i++)
            {
                // 64: signature area element
                if (data[i].getType() == 64)
                {
                    JPanel jPanel = new JPanel();
                    result.add(jPanel);
                    jPanel.setBounds(data[i].getPosX(), data[i].getPosY(), data[i].getWidth(), data[i].getHeigth());
                    jPanel.setOpaque(false);

                    if (data[i].getColor()!=null)
                        jPanel.setBackground(data[i].getColor());

                    jPanel.putClientProperty("SIGNATURE_PANEL", new Boolean(true));
                    JDAITracer.trace(this, "Added TYPE_SIGN", new Object[]{data[i]});
                }
            }
        }

        JDAITracer.traceOut(this, result);

        return result;

    }

    public static void main(String[] args) {
    }

	public JDAITPVCryptContainer calculateMAC(JDAITPVCryptContainer buffer)
			throws JDAIException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    
}
