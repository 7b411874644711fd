/*
 * Adapts a signature tablet to the generic TPV device contract. It builds Swing panels from window
 * descriptions and hands them to the tablet instance, then turns the tablet's captured pen points
 * into sign pixel arrays. initializeJDAIDevice must run first: it stores the device name and
 * creates the DeviceTools object that the other methods reach the tablet through. showWindow
 * resets the shared capture state; getSignData then polls for new points, and endSign rebuilds the
 * whole signature with timing and pressure and checks how much of it fell outside the sign area.
 * Button presses on a shown panel are recorded by a listener and reported by getSignData as an
 * exception that carries the key.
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

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class JDAITPVDeviceWACOMSTU500 extends JDAITPVDevice {

    /**
     * Static, so every instance of this class shares it. It gathers the points converted by
     * successive getSignData polls and is returned as the same object each time. showWindow and
     * resetSignRead clear it.
     */
    static JDAITPVSignData VisualSignData = new JDAITPVSignData();
    /**
     * Position in the tablet's pen point list up to which getSignData has already converted
     * points, also static and shared. Example: after a poll that reads 120 points it holds 120, so
     * a later poll that finds 150 points converts only indexes 120 to 149.
     */
    static int LastPixelReadedIndex = 0;
    /**
     * Stays null until initializeJDAIDevice runs. It is cast to JDAIDeviceTools_WACOMSTU500
     * wherever the tablet instance is needed.
     */
    JDAIDeviceTools DeviceTools = null;
    /**
     * Holds the ID client property of the last pressed panel button, or empty. showWindow clears
     * it, and getSignData reads it to report a key event.
     */
    String KeyPressed = "";
    int maxXRatio_100 = 40;
    int maxYRatio_100 = 40;
    int maxPressRation_100 = 40;

    /**
     * Does no setup. DeviceTools stays null here, so initializeJDAIDevice has to be called before
     * any method that uses it.
     */
    public JDAITPVDeviceWACOMSTU500() throws JDAIException {
    }

    /**
     * Returns one entry per requested key. Only "Windows_Path" gets a value: the window definition
     * base path followed by the specific device name. Every other key maps to an empty string, and
     * a null keys array gives an empty Properties.
     */
    @Override
    public Properties getConfiguration(String[] keys) throws JDAIException {

        Properties result = new Properties();
        String value = "";
        JDAITracer.traceIn(this, null);
        try {
            // The work sits between startOperation and endOperation, and the finally block runs
            // endOperation even when an exception leaves the try. Most device methods below use
            // the same bracket.
            DeviceTools.startOperation();//General start operation
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    // Reset for each key, so a key that is not recognised maps to "" instead of
                    // keeping the previous key's value.
                    value = "";
                    if (keys[i].equals("Windows_Path")) {
                        value = CTE_TPV_WINDOWS_DEFINITION_BASE_PATH + DeviceTools.getSpecificDeviceName();
                    }
                    result.put(keys[i], value);
                }
            }
        } catch (JDAIException e) {
            throw (e);
        } finally {
            DeviceTools.endOperation();//General end operation
        }

        JDAITracer.traceOut(this, null);
        return result;
    }

    @Override
    public Properties getDeviceDescription() throws JDAIException {
        // Extends the superclass description instead of replacing it. The serial number comes from
        // the tablet UID, and the firmware version is always empty.
        Properties result = super.getDeviceDescription();
        String uID = "";
        JDAITracer.traceIn(this, null);
        try {
            DeviceTools.startOperation();//General start operation
            uID = ((JDAIDeviceTools_WACOMSTU500) DeviceTools).getTabletInstance().getUID();
            result.put("serialNumber", uID);
            // The model string depends only on whether the specific device name contains "520".
            // Any other name gets the second model string.
            if (SpecificDeviceName.indexOf("520") >= 0) {
                result.put("model", "STU520");
            } else {
                result.put("model", "STU530");
            }
            result.put("manufacturer", "WACOM");
            result.put("FWVersion", "");
        } catch (JDAIException e) {
            throw (e);
        } finally {
            DeviceTools.endOperation();//General end operation
        }
        JDAITracer.traceOut(this, null);
        return result;
    }

    @Override
    public Properties setConfiguration(Properties configurationData) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendData(JDAITPVSenDataObject[] data) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stopSendindData() throws JDAIException {
    }

    @Override
    public JDAITPVSubUnitStatus[] getDeviceStatus(JDAITPVSubUnitStatus[] subUnitStatus, JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties getData(String[] keys) throws JDAIException {
        JDAITracer.traceIn(this, null);
        Properties result = new Properties();
        String uID = ((JDAIDeviceTools_WACOMSTU500) DeviceTools).getTabletInstance().getUID();
        result.setProperty("PAN", "");
        result.setProperty("PAN_Seq_Number", "");
        result.setProperty("Serial_Number", uID);
        result.setProperty("Transaccion_Iniciada", "NO");
        result.setProperty("PINSession", "");
        JDAITracer.traceOut(this, result);
        return result;
    }

    @Override
    public void getLogsAndWriteOnLocalFile(Properties logsProperties, String localFileName) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void executeInternalCommand(String command, String commandType) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void startTransaction(int timeout, JDAITPVWindowData window, boolean waitForInserCard) throws JDAIException {
        JDAITracer.traceIn(this, null);
        JDAITracer.traceOut(this, null);
    }

    @Override
    public void endTransaction(int timeout, JDAITPVWindowData window, boolean waitForInserCard, int delay) throws JDAIException {
        JDAITracer.traceIn(this, null);
        JDAITPVShowDisplayData backGround = JDAITPVShowDisplayData.getInstanceTypeBACKGROUND(null, "Santander.png");
        JDAITPVWindowData w = new JDAITPVWindowData("Santander", new JDAITPVShowDisplayData[]{backGround});
        // 800 by 480 matches the bounds that parseJDAITPVWindowData gives a background label.
        w.setWidth(800);
        w.setHeight(480);
        showWindow(w);
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        JDAITracer.traceOut(this, null);
    }

    @Override
    public int showWindow(JDAITPVWindowData window) throws JDAIException {
        JDAITracer.traceIn(this, new Object[]{window});
        try {
            DeviceTools.startOperation();//General start operation
            KeyPressed = "";
            LastPixelReadedIndex = 0;
            VisualSignData.clear();
            JDAITracer.trace(this, "Showing new screen...", null);
            ((JDAIDeviceTools_WACOMSTU500) DeviceTools).getTabletInstance().set_panel(parseJDAITPVWindowData(window));
        } catch (JDAIException e) {
            throw (e);
        } finally {
            DeviceTools.endOperation();//General end operation
        }
        JDAITracer.traceOut(this, null);
        return 0;
    }

    @Override
    public JDAITPVEventData waitForEvent(int timeout, JDAITPVEventData eventToWait, JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void waitForEventAsync(JDAITPVEventData eventToWait, JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stopWaitForEventAsync() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties readCardData(String[] keys, JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void loadKeys(Properties keyData) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void deleteKeys(Properties deleteKeysData) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JDAITPVPINValidationData emvPINValidation(int timeout, JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String[] getPINBlock(JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JDAITPVSignData getSignData(int timeout, JDAITPVEventData eventToWait) throws JDAIException {
        JDAITracer.traceIn(this, null);
        // A snapshot taken before the device work. A press that the listener records while this
        // call runs is reported on the next poll.
        String keyPressed = this.KeyPressed;
        try {
            DeviceTools.startOperation();//General start operation
            // Done before reading, so a poll that finds no new points leaves an empty
            // last-captured set instead of the previous batch.
            VisualSignData.addLastSignPixelsCaptured(new Vector());// void previous last captured pixels
            // Not forced, so the coordinate refactoring is read from configuration only if it was
            // never configured. After initializeJDAIDevice it normally already is.
            configureRefactoring(false);
            ArrayList points = ((JDAIDeviceTools_WACOMSTU500) DeviceTools).getTabletInstance().getPenPoints();
            JDAITracer.trace(this, "Readed " + (points == null ? 0 : points.size()) + " points", null);
            // Converts only when the list has grown past the index. If it has not, nothing is
            // added and the index stays. The fast path passes false, so these pixels carry no
            // timing or pressure.
            if (points != null && points.size() > LastPixelReadedIndex) {
                // parse captured points to JDAITPVSignPixelData[]. Start on readed points with idx 
                VisualSignData.addLastSignPixelsCaptured(penPointsToJDAITPVSignPixelData(points, LastPixelReadedIndex, false));
                LastPixelReadedIndex = points.size();
            }

            //if a event is being waiting and a key has been pressed
            if (eventToWait != null && eventToWait.getEvetID() == 4 && keyPressed != null && keyPressed.length() > 0) {
                // Event ID 4 is both the awaited event checked above and the one built here.
                // Throwing code 120 with the key as event data is how the press reaches the
                // caller, so no sign data is returned on that call. KeyPressed is not cleared
                // here, so each later poll on the same screen reports the key again until
                // showWindow runs.
                JDAITPVEventData event = new JDAITPVEventData(4);
                event.setEventData(new String[]{keyPressed});
                throw new JDAIException(this, 120,
                        "The user has pressed the key " + keyPressed, event);
            }
            // Checks the total gathered across all polls since the last reset, not just this
            // batch. Going above 6000 throws code 200 with the accumulated data attached.
            if (VisualSignData.getNumberOfPixels() > 6000) {
                throw new JDAIException(this, 200, "Sign exeeds of 3000 points...", VisualSignData);
            }
        } catch (JDAIException e) {
            throw (e);
        } finally {
            DeviceTools.endOperation();//General end operation
        }
        JDAITracer.traceOut(this, String.valueOf(VisualSignData.getNumberOfPixels()));
        return VisualSignData;
    }

    @Override
    public JDAITPVSignData endSign() throws JDAIException {
        JDAITracer.traceIn(this, null);
        JDAITPVSignData signData = new JDAITPVSignData();
        try {
            DeviceTools.startOperation();//General start operation
            double maxPixelsOutRatio = -1;
            double totalPixels = 0; // pixels captured at total
            double pixelsIn = 0;    // pixels captured on the sign area
            double pixelsOutRatio = 0;
            try {
                // The configured ratio enables the check only when it parses and is below 1.
                // Otherwise -1 turns the check off.
                maxPixelsOutRatio = Double.parseDouble(CTE_TPV_GETSIGN_MAX_PIXELS_OUT_RATIO);
                if (maxPixelsOutRatio >= 1) {
                    maxPixelsOutRatio = -1;
                }
            } catch (Exception e) {
                maxPixelsOutRatio = -1;
            }

            JDAITracer.trace(this, "Getting biometric data..", null);
            // Index 0 and true give the full stroke with timing and pressure for each pixel.
            signData.addLastSignPixelsCaptured(penPointsToJDAITPVSignPixelData(((JDAIDeviceTools_WACOMSTU500) DeviceTools).getTabletInstance().getPenPoints(), 0, true));
            if (signData.isEmpty()) {
                throw new JDAIException(this, 201, "There are not pixels captured", null);
            }
            JDAITracer.trace(this, "Before calling getNumberOfPixelsCapturedOnThisScreen..", null);
            // The tablet's count of every pixel captured on the screen. It is compared with the
            // pixels kept in the signature.
            totalPixels = ((JDAIDeviceTools_WACOMSTU500) DeviceTools).getTabletInstance().getNumberOfPixelsCapturedOnThisScreen();
            pixelsIn = signData.getNumberOfPixels();
            JDAITracer.trace(this, "Before evaluating sign too big. Total=" + totalPixels + " Sing=" + pixelsIn + " Ratio=" + maxPixelsOutRatio, null);
            // Runs only with a positive ratio and a positive total, which also avoids dividing by
            // zero. Example: with a ratio of 0.3, a total of 1000 and 600 pixels in, the out ratio
            // is 1 - 0.6 = 0.4, which exceeds 0.3 and throws. With 800 pixels in it is 0.2 and
            // passes.
            if (maxPixelsOutRatio > 0 && totalPixels > 0) {
                pixelsOutRatio = 1 - (pixelsIn / totalPixels);
                JDAITracer.trace(this, "Pixels out ratio:" + pixelsOutRatio + " max " + maxPixelsOutRatio + " .Pixels in:" + pixelsIn + " pixels out=" + (totalPixels - pixelsIn), null);
                if (pixelsOutRatio > maxPixelsOutRatio) {
                    throw new JDAIException(this, 121, "Exceed pixels out ratio ", null);
                }
            }

        } catch (JDAIException e) {
            throw (e);
        } finally {
            DeviceTools.endOperation();//General end operation
        }
        JDAITracer.traceOut(this, String.valueOf(signData.getNumberOfPixels()));
        return signData;
    }

    @Override
    public void resetSignRead() throws JDAIException {
        JDAITracer.traceIn(this, null);
        try {
            DeviceTools.startOperation();//General start operation
            LastPixelReadedIndex = 0;
            VisualSignData.clear();
        } catch (JDAIException e) {
            throw (e);
        } finally {
            DeviceTools.endOperation();//General end operation
        }
        JDAITracer.traceOut(this, null);
    }

    @Override
    public void connect() throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void disconnect() throws JDAIException {
        JDAITracer.traceIn(this, null);
        JDAITracer.traceOut(this, null);
    }

    @Override
    public boolean initializeJDAIDevice(String specifiDeviceName) throws JDAIException {
        JDAITracer.traceIn(this, new Object[]{specifiDeviceName});
        SpecificDeviceName = specifiDeviceName;
        try {
            DeviceTools = new JDAIDeviceTools_WACOMSTU500(this);
        } catch (JDAIException e) {
            throw (e);
        }
        DeviceTools.initializeJDAIDevice(specifiDeviceName);
        configureRefactoring(true);
        JDAITracer.traceOut(this, null);
        return true;
    }

    @Override
    public String getDeviceProperty(String key) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDeviceProperty(String key, Object value) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void startJDAIOperation() throws JDAIException {
        JDAITracer.traceIn(this, null);
        DeviceTools.startOperation();
        JDAITracer.traceOut(this, null);
    }

    @Override
    public void endJDAIOperation() throws JDAIException {
        JDAITracer.traceIn(this, null);
        // Unlike the internal brackets, this end call passes the name "startJDAIOperation".
        DeviceTools.endOperation("startJDAIOperation");
        JDAITracer.traceOut(this, null);
    }

    @Override
    public JDAITPVEventData startTransaction(int timeout, JDAITPVEventData eventToWait, JDAITPVWindowData window) throws JDAIException {
        return null;
    }

    @Override
    public JDAITPVPINValidationData getPINBlock(int timeout, JDAITPVWindowData window) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JDAITPVCryptContainer encrypt(JDAITPVCryptContainer buffer) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JDAITPVCryptContainer decrypt(JDAITPVCryptContainer buffer) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    int distance(int prevX, int prevY, int currentX, int currentY) {
        int result = 0;
        try {
            int delta_x = prevX - currentX;
            int delta_y = prevY - currentY;
            result = delta_x * delta_x + delta_y * delta_y;
            result = (int) java.lang.Math.pow(result, 0.5);
        } catch (Exception e) {
        }
        return result;
    }

    boolean isJump(int prevX, int prevY, int prevPress, int currentX, int currentY, int currentPress) {
        boolean result = false;
        if (distance(prevX, prevY, currentX, currentY) > 10 && java.lang.Math.abs(prevPress - currentPress) > 10) {
            result = true;
        }
        return result;
    }

    /**
     * Converts tablet points from startIndex on into sign pixels. A null list or a startIndex
     * outside the list gives an empty array. Each pixel's time is measured from the previous point
     * in the list, even when that point was converted in an earlier call. A segment start adds a
     * separator pixel that carries only the time.
     */
    JDAITPVSignPixelData[] penPointsToJDAITPVSignPixelData(ArrayList penPoints, int startIndex, boolean parseBiometricInformation) {
        JDAITracer.traceIn(this, new Object[]{new Integer(penPoints == null ? 0 : penPoints.size()), new Integer(startIndex)});
        JDAITPVSignPixelData[] result = new JDAITPVSignPixelData[0];
        Vector tempResult = new Vector();
        if (penPoints != null && startIndex >= 0 && startIndex < penPoints.size()) {
            PenPoint_DinamicLoad tempPoint = null;
            boolean isJump = false;
            int timeBetweenPixels = 0;
            for (int i = startIndex; i < penPoints.size(); i++) {
                tempPoint = (PenPoint_DinamicLoad) penPoints.get(i);
                // The first point in the list has no predecessor, so its delta is 0.
                if (i == 0) {
                    timeBetweenPixels = 0;
                } else {
                    timeBetweenPixels = tempPoint.getTime() - ((PenPoint_DinamicLoad) penPoints.get(i - 1)).getTime();
                    // A negative delta is taken as a wrap of the point time counter, and 65536 is
                    // added. Example: previous time 65530 and current time 4 give -65526,
                    // corrected to 10.
                    if (timeBetweenPixels < 0) {
                        JDAITracer.trace(this, "Overflow detected..." + tempPoint.getTime() + " " + ((PenPoint_DinamicLoad) penPoints.get(i - 1)).getTime(), null);
                        // timeoverflow
                        timeBetweenPixels = timeBetweenPixels + (256 * 256);
                    }
                }
                isJump = tempPoint.isSegment_start();
                
                // Inserts a time-only separator before a new segment, except at index 0. The
                // separator is added even when the point itself is skipped below for a
                // non-positive coordinate.
                if(isJump && i > 0){
                    tempResult.add(new JDAITPVSignPixelData(timeBetweenPixels));
                }
                // Points with x or y at 0 or below are dropped. Without biometric parsing, time
                // and pressure are 0. The last argument is false only for a point that starts a
                // segment.
                if (tempPoint.getX() > 0 && tempPoint.getY() > 0) {
                    if (parseBiometricInformation) {
                        tempResult.add(new JDAITPVSignPixelData(tempPoint.getX(), tempPoint.getY(), timeBetweenPixels, tempPoint.getPressure(), !isJump));
                    } else {
                        tempResult.add(new JDAITPVSignPixelData(tempPoint.getX(), tempPoint.getY(), 0, 0, !isJump));
                    }
                }
            }
        }
        // Copies the Vector into a typed array, so an empty result is a zero-length array and not
        // null.
        result = new JDAITPVSignPixelData[tempResult.size()];
        for (int i = 0;
                i < tempResult.size();
                i++) {
            result[i] = (JDAITPVSignPixelData) tempResult.get(i);
        }

        JDAITracer.traceOut(this, String.valueOf(result.length));
        return result;
    }

    /**
     * Called from the button listener, which Swing runs on the event dispatch thread. A button
     * with no ID property leaves the previous KeyPressed unchanged.
     */
    private void keyPressed(JButton key) {
        JDAITracer.traceIn(this, new Object[]{key});
        if (key != null && key.getClientProperty("ID") != null) {
            KeyPressed = (String) key.getClientProperty("ID");
        }
        JDAITracer.traceOut(this, KeyPressed);
    }

    /**
     * Builds a Swing panel from the window's display entries in array order. The type codes are 2
     * background, 16 text area, 8 borderless text field, 64 sign area, 32 button and 4 image (only
     * when it has a non-empty value). Other types are ignored, and a null window gives an empty
     * panel sized by default.
     */
    private JPanel parseJDAITPVWindowData(JDAITPVWindowData window) {
        JDAITracer.traceIn(this, new Object[]{window});
        JPanel result = new JPanel();
        if (window != null) {
            JDAITPVShowDisplayData[] data = window.getDisplayData();
            result.setSize(window.getWidth(), window.getHeight());
            for (int i = 0; i < data.length; i++) {
                if (data[i].getType() == 2) {//background
                    String imagesPath = "";

                    // The image folder depends on whether the specific device name contains "520".
                    // The same choice is repeated for buttons and images.
                    if (SpecificDeviceName.indexOf("520") >= 0) {
                        imagesPath = "C:\\ArqJXFS\\Documents\\WACOMSTU520\\";
                    } else {
                        imagesPath = "C:\\ArqJXFS\\Documents\\WACOMSTU530\\";
                    }
                    JLabel jLabel = new JLabel();
                    ImageIcon icon = new ImageIcon(imagesPath + data[i].getValue());
                    jLabel.setIcon(icon);
                    result.add(jLabel);
                    // The background always covers 800 by 480 at the origin, whatever position the
                    // entry gives.
                    jLabel.setBounds(0, 0, 800, 480);
                    jLabel.setOpaque(false);
                    if (data[i].getColor() != null) {
                        jLabel.setBackground(data[i].getColor());
                    }
                    JDAITracer.trace(this, "Added TYPE_BACKGROUND", new Object[]{data[i]});
                    JDAITracer.trace(this, "Icon on " + icon, null);
                } else if (data[i].getType() == 16) {//textbox
                    JTextArea jTextArea = new JTextArea();
                    result.add(jTextArea);
                    jTextArea.setBounds(data[i].getPosX(), data[i].getPosY(), data[i].getWidth(), data[i].getHeigth());
                    jTextArea.setText(data[i].getValue());
                    // Every text component uses a bold font built from the entry's font name and
                    // size.
                    jTextArea.setFont(new java.awt.Font(data[i].getFont(), Font.BOLD, data[i].getFontSize()));
                    if (data[i].getColor() != null) {
                        jTextArea.setBackground(data[i].getColor());
                    }
                    if (data[i].getFontColor() != null) {
                        jTextArea.setForeground(data[i].getFontColor());
                    }
                    JDAITracer.trace(this, "Added TYPE_TEXTBOX", new Object[]{data[i]});
                } else if (data[i].getType() == 8) {//label
                    JTextField jTextField = new JTextField();
                    result.add(jTextField);
                    jTextField.setBounds(data[i].getPosX(), data[i].getPosY(), data[i].getWidth(), data[i].getHeigth());
                    jTextField.setText(data[i].getValue());
                    jTextField.setFont(new java.awt.Font(data[i].getFont(), Font.BOLD, data[i].getFontSize()));
                    jTextField.setBorder(null);
                    if (data[i].getColor() != null) {
                        jTextField.setBackground(data[i].getColor());
                    }
                    if (data[i].getFontColor() != null) {
                        jTextField.setForeground(data[i].getFontColor());
                    }
                    JDAITracer.trace(this, "Added TYPE_LABEL", new Object[]{data[i]});
                } else if (data[i].getType() == 64) {//sign area
                    JPanel jPanel = new JPanel();
                    result.add(jPanel);
                    jPanel.setBounds(data[i].getPosX(), data[i].getPosY(), data[i].getWidth(), data[i].getHeigth());
                    jPanel.setOpaque(false);
                    // The sign area is an empty transparent panel. Its only mark is the
                    // SIGNATURE_PANEL client property set to true.
                    jPanel.putClientProperty("SIGNATURE_PANEL", new Boolean(true));
                    JDAITracer.trace(this, "Added TYPE_SIGN", new Object[]{data[i]});
                } else if (data[i].getType() == 32) {//button
                    JButton jButton = new JButton();
                    result.add(jButton);
                    jButton.setBounds(data[i].getPosX(), data[i].getPosY(), data[i].getWidth(), data[i].getHeigth());
                    jButton.setText(data[i].getValue());
                    jButton.setFont(new java.awt.Font(data[i].getFont(), Font.BOLD, data[i].getFontSize()));
                    if (data[i].getColor() != null) {
                        jButton.setBackground(data[i].getColor());
                    }
                    if (data[i].getImageIconName() != null) {
                        String imagesPath = "";
                        if (SpecificDeviceName.indexOf("520") >= 0) {
                            imagesPath = "C:\\ArqJXFS\\Documents\\WACOMSTU520\\";
                        } else {
                            imagesPath = "C:\\ArqJXFS\\Documents\\WACOMSTU530\\";
                        }
                        jButton.setIcon(new ImageIcon(imagesPath + data[i].getImageIconName()));
                    }
                    // The ID stored here is what keyPressed later copies into KeyPressed when the
                    // button fires.
                    jButton.putClientProperty("ID", data[i].getId());
                    jButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            keyPressed((JButton) e.getSource());
                        }
                    });
                    JDAITracer.trace(this, "Added TYPE_BUTTON", new Object[]{data[i]});
                } else if (data[i].getType() == 4 && data[i].getValue() != null && data[i].getValue().length() > 0) {//image
                    String imagesPath = "";
                    if (SpecificDeviceName.indexOf("520") >= 0) {
                        imagesPath = "C:\\ArqJXFS\\Documents\\WACOMSTU520\\";
                    } else {
                        imagesPath = "C:\\ArqJXFS\\Documents\\WACOMSTU530\\";
                    }
                    JLabel jLabel = new JLabel();
                    ImageIcon icon = new ImageIcon(imagesPath + data[i].getValue());
                    jLabel.setIcon(icon);
                    result.add(jLabel);
                    jLabel.setBounds(data[i].getPosX(), data[i].getPosY(), data[i].getWidth(), data[i].getHeigth());
                    jLabel.setOpaque(false);
                    JDAITracer.trace(this, "Added TYPE_IMAGE", new Object[]{data[i]});
                    JDAITracer.trace(this, "Icon on " + icon, null);
                }
            }
        }
        JDAITracer.traceOut(this, result);
        return result;
    }

    /**
     * Reads a "prop_x;displz_x;prop_y;displz_y" string and sets the static pixel refactoring. When
     * not forced, it does nothing once a refactoring is already configured. Each field that is
     * missing or does not parse keeps its default of 1, 0, 1 or 0. Example: "2;10" gives (2, 10,
     * 1, 0).
     */
    void configureRefactoring(boolean forced) {
        if (forced || (!forced && !JDAITPVSignPixelData.isRefactorConfigured())) {
            JDAITracer.traceIn(this, null);
            JDAITracer.trace(this, "Configuring refactoring with parameter ( CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR):" + CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR, null);
            try {
                String[] refactorParams = CTE_TPV_GETSIGNPIXEL_XY_LINEAL_REFACTOR.split(";");
                double prop_x = 1, displz_x = 0, prop_y = 1, displz_y = 0;
                try {
                    prop_x = Double.parseDouble(refactorParams[0]);
                } catch (Exception e) {
                }
                try {
                    displz_x = Double.parseDouble(refactorParams[1]);
                } catch (Exception e) {
                }
                try {
                    prop_y = Double.parseDouble(refactorParams[2]);
                } catch (Exception e) {
                }
                try {
                    displz_y = Double.parseDouble(refactorParams[3]);
                } catch (Exception e) {
                }
                JDAITPVSignPixelData.setRefactoring(prop_x, displz_x, prop_y, displz_y);
            } catch (Exception e) {
                JDAITracer.trace(this, "Exception configuring refactoring. Default used(1;0;1;0)", null);
                JDAITPVSignPixelData.setRefactoring(1, 0, 1, 0);
            }
            JDAITracer.traceOut(this, null);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }

    @Override
    public JDAITPVCryptContainer calculateMAC(JDAITPVCryptContainer buffer) throws JDAIException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
