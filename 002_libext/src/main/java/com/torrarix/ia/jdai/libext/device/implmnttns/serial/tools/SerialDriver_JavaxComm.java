package com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.implmnttns.serial.JDAIDeviceTools_Serial;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Serial Driver using old javax.comm sun implementation Driver.
 *
 */
public class SerialDriver_JavaxComm extends SerialDriver implements SerialPortEventListener {

    /**
     * The JDAI device base device instance.
     */
    JDAIBaseDevice JDAIDevice=null;

    /**
     * The Serial tools instance.
     */
    JDAIDeviceTools_Serial DeviceToolsSerial=null;

    /** Input stream. */
    private InputStream InStream = null;

    /** Output stream. */
    private OutputStream OutStream = null;

    /** Port representation holder. */
    private SerialPort Port=null;
    
    /** Data available flag.*/
    private boolean DataAvailable=false;
    
    /**
     * Constructor.
     * 
     * @param deviceToolsSerial
     *          	the JDAI Device tools instance to which this driver belongs.
     */
    public SerialDriver_JavaxComm(JDAIDeviceTools_Serial deviceToolsSerial) {
        //set properties
        this.DeviceToolsSerial=deviceToolsSerial;
        // Keeps the device so open() and close() can read its
        // CTE_CLOSE_COMUNICATION_ON_END_OPERATION setting.
        this.JDAIDevice=deviceToolsSerial.getJDAIDevice();
    }

    /**
     * Gets the port identifier for the serial name. If no ports are listed, the driver is reloaded.
     * @param name
     *          the name of the serial port to retrieve.
     * @return the CommPortIdentifier for the specified name (if any).
     * @throws JDAIException
     *           if something goes wrong when retrieving the CommPortIdentifier.
     */
    private CommPortIdentifier getPortId(String name) throws JDAIException {
        return getPortId(name,false);
    }
    
    /**
     * Gets the port identifier for the serial name. If no ports are listed, the driver is reloaded.
     * 
     * @param name
     *          the name of the serial port to retrieve.
     * @param forceLoadDriver
     *          Reload the driver even if it seems to be initialized.
     * @return the CommPortIdentifier for the specified name (if any).
     * @throws JDAIException
     *           if something goes wrong when retrieving the CommPortIdentifier.
     */
    private CommPortIdentifier getPortId(String name,boolean forceLoadDriver) throws JDAIException {
        // Looks up the port among the serial ports; the driver is reloaded when the list is empty
        // or a reload is forced.
        JDAITracer.traceIn(this.DeviceToolsSerial,new Object[] {name,new Boolean(forceLoadDriver)});
        CommPortIdentifier result=null;
        CommPortIdentifier tempResult=null;
        
        Enumeration portList=CommPortIdentifier.getPortIdentifiers();
        if (portList.hasMoreElements()==false || forceLoadDriver) {
            JDAITracer.trace(this.DeviceToolsSerial,"Reloading driver",null);
            String drivername = "com.sun.comm.Win32Driver";
            
            // Load the serial driver
            try {
                // Any failure loading or initializing the driver is only traced; the port list is
                // read again either way and the empty check below decides.
                CommDriver driver = (CommDriver) Class.forName(drivername).newInstance();
                
                driver.initialize();                
            } catch (Throwable th) {
                JDAITracer.trace(this.DeviceToolsSerial,"Exception reloading driver:"+th,null);
            } finally {
                portList=CommPortIdentifier.getPortIdentifiers();
            }
        }
        
        // An empty list even after the reload means no serial ports at all, reported with extended
        // code 2000.
        if (portList.hasMoreElements()==false) {
            //throw device exception
            throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015, "Invalid com port "+ name,null, 2000L); //$NON-NLS-1$
        }
        while (portList.hasMoreElements()) {
            tempResult=(CommPortIdentifier) portList.nextElement();
            //if port type is serial and its name is which looking for then assign the Id to result
            if (tempResult.getPortType() == CommPortIdentifier.PORT_SERIAL && tempResult.getName().equals(name)) {
                // Only a serial port whose name matches exactly is taken; no match returns null
                // rather than throwing.
                result=tempResult;
                break;
            }
        } 
                
        JDAITracer.traceOut(this.DeviceToolsSerial,result);
        return result;
    }
    
    /**
     * Opens the communication port using the configured parameters.
     * @throws JDAIException if something goes wrong when opening the COM port.
     */
    public void open() throws JDAIException {
        JDAITracer.traceIn(this.DeviceToolsSerial,null);
        
        //Reuse the port kept opened from a previous operation, if any
        if ("true".equalsIgnoreCase(JDAIDevice.CTE_CLOSE_COMUNICATION_ON_END_OPERATION)==false && PortsTable.containsKey(this.PortName)) {
            this.Port=(SerialPort) PortsTable.get(this.PortName);
        }
        
        if (this.Port==null) {
            try {       
                // A null result on the first lookup triggers one forced driver reload before the
                // port is reported as invalid.
                CommPortIdentifier portId=getPortId(this.PortName);
                if (portId==null) {
                    JDAITracer.trace(this.DeviceToolsSerial,"Port "+this.PortName+" not detected, trying to reload java comm driver",null);
                    portId=getPortId(this.PortName,true);
                }
                if (portId==null) {
                    throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Invalid com port settings on "+ this.PortName+" :"+ //$NON-NLS-1$
                        "BR="+this.PortBaudRate+ //$NON-NLS-1$
                        ",DB="+this.PortDataBits+ //$NON-NLS-1$
                        ",P="+this.PortParity+ //$NON-NLS-1$
                        ",ST="+this.PortStopBits+ //$NON-NLS-1$
                        ",SO="+this.ReadTimeOut,null, 2000L);          //$NON-NLS-1$
                }
                
                try {
                    // Waits up to 1000 ms for ownership; a port held elsewhere is reported as busy
                    // with extended code 2001.
                    this.Port = (SerialPort) portId.open(this.getClass().getName(), 1000);
                } catch (PortInUseException e) {
                    throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Com port "+ this.PortName+" busy ",null, 2001L);//$NON-NLS-1$ //$NON-NLS-2$
                }
                
                //enable timeout
                try {
                    // A read timeout of zero or less leaves the receive timeout disabled.
                    if (this.ReadTimeOut>0) {
                        //enableReceiveTimeout
                        this.Port.enableReceiveTimeout(this.ReadTimeOut);
                    }
                } catch (UnsupportedCommOperationException e) {
                    throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Imposible to configure enableReceive timeout at "+this.ReadTimeOut+" ms on port "+this.PortName,null, 2003L);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                //set properties
                try {
                    this.Port.setSerialPortParams(this.PortBaudRate,this.PortDataBits,this.PortStopBits,this.PortParity);
                } catch (UnsupportedCommOperationException e) {
                    // The port is closed and cleared before throwing, so the finally block removes
                    // it from the shared table.
                    this.Port.close();
                    this.Port=null;
                    throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Invalid com port settings on "+ this.PortName+" :"+ //$NON-NLS-1$
                            "BR="+this.PortBaudRate+ //$NON-NLS-1$
                            ",DB="+this.PortDataBits+ //$NON-NLS-1$
                            ",P="+this.PortParity+ //$NON-NLS-1$
                            ",ST="+this.PortStopBits+ //$NON-NLS-1$
                            ",SO="+this.ReadTimeOut,null, 2003L);          //$NON-NLS-1$
                }
                if (this.Port==null) {
                    throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Invalid com port settings on "+ this.PortName+" :"+ //$NON-NLS-1$
                            "BR="+this.PortBaudRate+ //$NON-NLS-1$
                            ",DB="+this.PortDataBits+ //$NON-NLS-1$
                            ",P="+this.PortParity+ //$NON-NLS-1$
                            ",ST="+this.PortStopBits+ //$NON-NLS-1$
                            ",SO="+this.ReadTimeOut,null, 2003L);          //$NON-NLS-1$
                }
                JDAITracer.trace(this.DeviceToolsSerial,"Port "+this.PortName+" successfully opened at:"+            //$NON-NLS-1$ //$NON-NLS-2$
                    "BR="+this.PortBaudRate+                                                                                               //$NON-NLS-1$
                    ",DB="+this.PortDataBits+                                                                                             //$NON-NLS-1$
                    ",P="+this.PortParity+                                                                                                 //$NON-NLS-1$
                    ",ST="+this.PortStopBits+                                                                                              //$NON-NLS-1$
                    ",SO="+this.ReadTimeOut+                                                                                               //$NON-NLS-1$
                    " using Java Comm",null);                                                                               //$NON-NLS-1$
                       
            } catch (JDAIException ex) { 
               throw ex;
            } finally {
                //Update ports table with or without error
                if (this.Port!=null) {
                    // The table always mirrors the outcome: a successful open is stored and a
                    // failed one is removed, so no stale entry is reused later.
                    PortsTable.put(this.PortName,this.Port);
                } else {
                    PortsTable.remove(this.PortName);
                }

            }
        }
        // This also runs for a reused port, re-registering this driver as listener and fetching
        // fresh streams each time.
        if (this.Port!=null) {        
            JDAITracer.trace(this.DeviceToolsSerial,"Port "+this.PortName+" already opened",null);
            try {
                //Add serial event listeners
                this.Port.removeEventListener();
                this.Port.addEventListener(this);
                this.Port.notifyOnDataAvailable(true);
                this.InStream = this.Port.getInputStream();
                this.OutStream = this.Port.getOutputStream();
            } catch (Exception e) {
                // The port is closed, cleared and removed from the shared table.
                this.Port.close();
                this.Port=null;
                PortsTable.remove(this.PortName);
                throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Exception getting io streams on port "+this.PortName,null, 2003L);//$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        JDAITracer.traceOut(this.DeviceToolsSerial,null);
    }
    

    /**
     * Closes the comm port.
     * This can be avoided from properties level by setting CLOSE_COMUNICATION_ON_END_OPERATION to false  
     * @throws JDAIException if something goes wrong when closing the COM port.
     */
    public void close() throws JDAIException {
        JDAITracer.traceIn(this.DeviceToolsSerial,null);
        this.close(false);
        JDAITracer.traceOut(this.DeviceToolsSerial,null);
    }
    
    /**
     * Closes the comm port.
     * @param forced Closes the port even if device is configured for keeping the comm port opened
     * @throws JDAIException if something goes wrong when closing the COM port.
     */
    public void close(boolean forced) throws JDAIException {
        JDAITracer.traceIn(this.DeviceToolsSerial,new Object[] {new Boolean(forced)});
        
        // Without force, the port is closed only when the device is set to close it at the end of
        // each operation; otherwise it stays open for reuse.
        if ((this.Port!=null) && (forced || "true".equalsIgnoreCase(JDAIDevice.CTE_CLOSE_COMUNICATION_ON_END_OPERATION))) {
            if (this.InStream != null) {
                try {
                this.InStream.close();
                } catch (IOException e) {
                }
            }
            if (this.OutStream != null) {
                try {
                this.OutStream.close();
                } catch (IOException e) {
                }
            }
            this.Port.close();
            // The closed port is removed from the shared table and this instance's reference is
            // cleared.
            this.Port=null;
            PortsTable.remove(this.PortName);
        } else {
            if (this.Port==null) {
                JDAITracer.trace(this.DeviceToolsSerial,"Port "+this.PortName+" already closed",null);
            } else {
                JDAITracer.trace(this.DeviceToolsSerial,"Device configured for keeping the com port openned",null);
            }
        }
            
        JDAITracer.traceOut(this.DeviceToolsSerial,null);
    }

    
    /**
     * This method should be called to write a buffer to the com port
     * @param buffer the buffer to be sent
     * @throws JDAIException if something goes wrong when writting to the COM port.
     */
    public synchronized void write(byte[] buffer) throws JDAIException {
        JDAITracer.traceIn(this.DeviceToolsSerial,new Object[]{new String(buffer)});
        if ((this.Port!=null) && (this.OutStream!=null)) {
            // Writing is refused while an enabled DSR or CD check finds the line low (extended
            // code 2004).
            if ((this.CheckDSR && this.Port.isDSR()==false) || (this.CheckCD && this.Port.isCD()==false)) {
                throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011,"DSR or CD line on "+this.PortName+" is lowered before writting",null,2004L); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
                
            try {
                this.OutStream.write(buffer);
                // Flushes on every write whatever FlushOnWrite is set to.
                this.OutStream.flush();
            } catch (IOException e) {
                try {
                    JDAITracer.trace(this.DeviceToolsSerial,"Error writting. Trying to release com port resources",null);
                    this.Port.removeEventListener();
                    // After a write failure the port is force-closed and cleared even if cleanup
                    // fails, so the next operation has to open it again.
                    this.close(true);
                } catch (Exception ex1) {} finally {
                    this.Port=null;    
                }
                throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Exception writting on port "+this.PortName+":"+e,null,2002L);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            JDAITracer.traceOut(this.DeviceToolsSerial,null);
        } else {
            throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Comm port "+this.PortName+"closed",null, 2002L);//$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Read data from com port with no response byte size indication
     * @param timeout The timeout waiting data comming at all.
     * @return the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public synchronized byte[] read(int timeout) throws JDAIException {
        // -1 bytes means no size limit: reading stops only on the pattern or when retries run out.
        return readBytes(timeout,-1);
    }
    
    /**
     * Read data from com port with no response byte size indication
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @return the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public synchronized byte[] readBytes(int timeout,int numberOfBytesToRead) throws JDAIException {
        return readBytes(timeout,numberOfBytesToRead,SerialDriver.READ_RETRIES_DEFAULT);
    }
    
    /**
     * Read data from com port with no response byte size indication and retries
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @param readRetries The number of retries
     * @return String the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public synchronized byte[] readBytes(int timeout,int numberOfBytesToRead,int readRetries) throws JDAIException {
        return readBytes(timeout,numberOfBytesToRead,readRetries,null,true); 
 
    }

    /**
     * Read data from com port with formatting indication and retries
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @param  readRetries The number of retries
     * @param readFinishedPattern Regular expression to indicate that read has finished
     * @return String the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public synchronized byte[] readBytes(int timeout,int numberOfBytesToRead,int readRetries,String readFinishedPattern) throws JDAIException {
        return readBytes(timeout,numberOfBytesToRead,readRetries,readFinishedPattern,true); 
 
    }

    /**
     * Read data from com port with no response byte size indication and retries
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @param readRetries The number of retries
     * @param readFinishedPattern Regular expression to indicate that read has finished
     * @param log Flag to indicate if trace must be done
     * @return String the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public synchronized byte[] readBytes(int timeout,int numberOfBytesToRead,int readRetries,String readFinishedPattern,boolean log) throws JDAIException {
        if (log) {
            JDAITracer.traceIn(this.DeviceToolsSerial,new Object[]{new Integer(timeout)});
        }
        byte[] result=null;

        Vector byteBuffers=new Vector();
        ByteBuffer tempByteBuffer =null;
        
        String resultString="";
        String bufferReadedString="";
        
        int bytesReaded=-1;
        int totalBytesReaded=0;
        int readAttemps=0;
        //A negative number of retries is undefined, so the serial default is used
        int maxRetries=(readRetries<=-1?this.ReadRetries:readRetries);
        
        byte[] bufferReaded = new byte[this.MaxBuffer];
        
        long startTime = System.currentTimeMillis();
        Pattern readFinishedPatternClass=null;
        
        if (readFinishedPattern!=null && readFinishedPattern.length()>0) {
            try {
                // DOTALL lets '.' match line breaks, so the whole accumulated reply can match
                // across lines.
                readFinishedPatternClass=Pattern.compile(readFinishedPattern, Pattern.DOTALL);
            } catch (Exception e) {
                // An invalid pattern is dropped silently and reading then ends by size or retries
                // only.
                readFinishedPatternClass=null;
            }
        }
                
        if ((this.Port!=null) && (this.InStream!=null)) {
            //don't try to read if DSR or CD line is down
            if ((this.CheckDSR && this.Port.isDSR()==false) || (this.CheckCD && this.Port.isCD()==false)) {
                throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011,"DSR or CD line on "+this.PortName+" is lowered before reading",null, 2005L);
            }            

            //check if DSR or CD status is UP every DelayCheckingAliveLineOnRead
            long aliveTime = System.currentTimeMillis();
                        
            //wait until serialEvent() warns about incoming data
            while ( (DataAvailable == false)) {
                // The timeout only covers waiting for the first data event; later reads rely on
                // the port's receive timeout.
                if (System.currentTimeMillis()-startTime>timeout) {
                    // The code 3 exception is built with logging off, unlike most errors here.
                    throw new JDAIException(this.DeviceToolsSerial,3,"Timeout reading serial port on "+timeout+" ms",null,0,null,false);
                }
                
                //check if DSR or CD status is UP every DelayCheckingAliveLineOnRead
                if ((this.CheckDSR|this.CheckCD) && (System.currentTimeMillis()-aliveTime>this.DelayCheckingAliveLineOnRead )) {
                    aliveTime=System.currentTimeMillis();
                    if ((this.CheckDSR && this.Port.isDSR()==false) || (this.CheckCD && this.Port.isCD()==false)) {
                        throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011,"DSR or CD line on "+this.PortName+" is lowered while reading",null, 2006L);
                    }                    
                }

                //sleep a while before checking again
                try {
                    Thread.sleep(10);
                } catch (Exception e) {}
            }
                       
            try {
                
                if (log) {
                    JDAITracer.trace(this.DeviceToolsSerial,"Starting to read",null);                
                }

                do {
                    // Each read returns at most MaxBuffer bytes; 0 or -1 counts as an empty
                    // attempt.
                    bytesReaded=this.InStream.read(bufferReaded);
                    if (bytesReaded>0) {
                        totalBytesReaded+=bytesReaded;
                        //Reset readAttemps in case it has some retries
                        readAttemps=0;
                        bufferReadedString=new String(bufferReaded,0,bytesReaded);
                        
                        //keep a copy of the raw bytes read
                        tempByteBuffer = ByteBuffer.allocate(bytesReaded);
                        tempByteBuffer.put(bufferReaded,0,bytesReaded);
                        byteBuffers.add(tempByteBuffer);
                        
                        JDAITracer.trace(this.DeviceToolsSerial,"Read:"+bufferReadedString,null);                  //$NON-NLS-1$
                        
                        //If reponse for bytes is not undefined, check is it has been reached
                        if (numberOfBytesToRead>0 && totalBytesReaded>=numberOfBytesToRead) {
                            JDAITracer.trace(this.DeviceToolsSerial,"Read the number of bytes spefified("+numberOfBytesToRead+")",null);                  //$NON-NLS-1$ //$NON-NLS-2$
                            break;
                        }
                        //Check for end of read by format
                        if (readFinishedPatternClass!=null) {
                            resultString+=bufferReadedString;
                            // matches() has to match the whole text read so far, not just its end;
                            // e.g. the pattern ".*\r" matches "OK\r".
                            if (readFinishedPatternClass.matcher(resultString).matches()) {
                                JDAITracer.trace(this.DeviceToolsSerial,"Found finished read pattern",null);                  //$NON-NLS-1$
                                break;
                            }
                        }
                    } else {
                        // With maxRetries 1, a single empty read ends the loop; with 0 the loop
                        // still runs once.
                        readAttemps++;
                        JDAITracer.trace(this.DeviceToolsSerial,"No more data readed after "+readAttemps+" retries. Maximun is "+maxRetries,null);
                    }
                } while (readAttemps<maxRetries);

                JDAITracer.trace(this.DeviceToolsSerial,"End of read:",null);
            } catch (Exception e) {
                // The flag is cleared on both paths so the next read waits for a new data event.
                this.DataAvailable=false;
                throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Exception reading on port "+this.PortName+":"+e,null,2002L,log);//$NON-NLS-1$ //$NON-NLS-2$       
            }
            this.DataAvailable=false;
                    
            //join all the bytes read into a single array
            if (totalBytesReaded>0) {
                ByteBuffer byteByfferResult= ByteBuffer.allocate(totalBytesReaded);
                byteByfferResult.rewind();
                for (int i=0;i<byteBuffers.size();i++) {
                    byteByfferResult.put(((ByteBuffer)((ByteBuffer)byteBuffers.get(i)).rewind()));
                }
                result=byteByfferResult.array();
             }
            
            if (result==null || result.length==0) {
                // An empty result is raised with this driver as the source and extended code 0,
                // not through the serial wrapper.
                throw new JDAIException(this,3,"No data readed on serial port on "+timeout+" ms",null,0,null,log);      
            } else {
                if (log) {
                    JDAITracer.traceOut(this.DeviceToolsSerial,new String(result));
                }
                return result;
            }
        } else {
            throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015,"Comm port "+this.PortName+"closed",null, 2002L);//$NON-NLS-1$ //$NON-NLS-2$
        }
                
    }

    
    /**
     * Implementation of the SerialPortListener interface
     * @param serialEvents SerialPort event to react to
     */
    public void serialEvent(SerialPortEvent serialEvents) {
            switch (serialEvents.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE:
                    try {
                        // Runs on the port's event thread; it only sets the flag when bytes are
                        // really waiting.
                        if (this.InStream.available() > 0) {
                            this.DataAvailable = true;
                        }
                    } catch (Exception e) { 
                        this.DataAvailable=false;
                    }
                    break;
            default:
                    break;
            }
    }
    

   /**
     * This method is used to wait for an specific status of the CTS line.
     * @param waitingValue The status to wait 
     * @param timeout milliseconds of timeout
     * @return true if line has the status indicated
     */
    public boolean waitForCTS(boolean waitingValue,int timeout) {
        JDAITracer.traceIn(this.DeviceToolsSerial,new Object[] {new Boolean(waitingValue),new Integer(timeout)});
        boolean result=false;
        long startTime;
        
        if (this.Port!=null) {
            startTime=Calendar.getInstance().getTime().getTime();
            while (result==false) {
                // A timeout of zero or less still checks the line once, because the elapsed test
                // is only made before each sample.
                if (Calendar.getInstance().getTime().getTime()-startTime>timeout) {
                    result=false;
                    break;
                }
                // Keeps polling every 5 ms until the CTS line equals waitingValue; with no open
                // port it returns false at once.
                result=(this.Port.isCTS()==waitingValue);
                
                try {
                    Thread.sleep(5);
                } catch (Exception e) {}
            }    
        }
        
        JDAITracer.traceOut(this.DeviceToolsSerial,new Boolean(result));
        return result;
    }
    
}
