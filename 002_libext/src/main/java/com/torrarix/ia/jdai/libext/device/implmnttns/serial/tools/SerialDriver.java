package com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools;

import com.torrarix.ia.jdai.libext.JDAIException;

import java.util.Hashtable;

/**
 * Abstract class used as base for differents type of serial drivers implementations
 *
 */
public abstract class SerialDriver {

    /**
     * Byte size of 5 data bits constant
     */
    public static final int DATABITS_5 = 5;
    /**
     * Byte size of 6 data bits constant
     */
    public static final int DATABITS_6 = 6;
    /**
     * Byte size of 7 data bits constant
     */
    public static final int DATABITS_7 = 7;
    /**
     * Byte size of 8 data bits constant
     */
    public static final int DATABITS_8 = 8;
    /**
     * No parity constant
     */
    public static final int PARITY_NONE = 0;
    /**
     * Parity odd constant
     */
    public static final int PARITY_ODD = 1;
    /**
     * Parity even constant
     */
    public static final int PARITY_EVEN = 2;
    /**
     * Parity mark constant
     */
    public static final int PARITY_MARK = 3;
    /**
     * Parity space constant
     */
    public static final int PARITY_SPACE = 4;
    /**
     * One stop bit constant
     */
    public static final int STOPBITS_1 = 1;
    /**
     * Two stop bit constant
     */
    public static final int STOPBITS_2 = 2;
    /**
     * One and half stop bit constant
     */
    public static final int STOPBITS_1_5 = 3;
    /**
     * No flow control contant
     */
    public static final int FLOWCONTROL_NONE = 0;
    /**
     * RTS CTS flow control for input constant
     */
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    /**
     * RTS CTS flow control for output constant
     */
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    /**
     * XON/XOF flow control for input constant
     */
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    /**
     * XON/XOF flow control for output constant
     */
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;
    /**
     * Default retries (just one)
     */
    public static final int READ_RETRIES_DEFAULT = -1;
    /** 
      * Port Baud rate. default 4800.
      */
     int PortBaudRate = 4800;
     /** 
      * Port Data bits. default 8.
      */
     int PortDataBits = 8;
     /** 
      * Port Stop bits. default 1.
      */
     int PortStopBits = 1;
     /** 
      * Port Parity. default even.
      */
     int PortParity = 2;
     /** 
      * Read Timeout. Recomended to read with calls to "isData available" before for less affecting performance.
      */
     int ReadTimeOut = 200;
     /**
      * Serial port maximun buffer. default 100.
      */
     int MaxBuffer = 100;
     /**
      * Read retries. default 1.
      */
     int ReadRetries = 1;
     /**
     * Maximun millisecond between two  checks of DSR or CD line while reading. default is 3000.
     */
    int DelayCheckingAliveLineOnRead = 3000;
    /** 
      * Comm port will check if status of DSR line. default true.
      */
     boolean CheckDSR = true;
     /** 
      * Comm port will check if status of CD line. default true.
      */
     boolean CheckCD = true; 
     /**
      * Enable Javas comm checking of comm port exists. default false.
      */
     boolean CheckCommPortAvailable = false; 
     /** 
      * Flush on write. default true.
      */
     boolean FlushOnWrite = true;   
     
    /**
     * Port Name. default COM1.
     */
    String PortName = "COM1"; //$NON-NLS-1$     
    
    /**
     * Shared by all driver instances, keyed by port name, so a port kept open by one operation can
     * be reused by the next open().
     */
    static Hashtable PortsTable = new Hashtable();
    
    /**
     * Set the communication port parameters
     * @param portName The port name
     * @param portBaudRate The port baud rate
     * @param portDataBits The port data bits
     * @param portStopBits The port stop bits
     * @param portParity The port parity
     * @param readTimeOut The adapter's read timeout
     * @param maxBuffer The adapter's read buffer max size
     */
    public void setCommSettings(String portName,int portBaudRate,int portDataBits,int portStopBits,int portParity,int readTimeOut,int maxBuffer) {
        // Values are stored as given with no range check; they are only validated when the port is
        // opened and the parameters are applied.
        this.PortName=portName;
        this.PortBaudRate=portBaudRate;
        this.PortDataBits=portDataBits;
        this.PortStopBits=portStopBits;
        this.PortParity=portParity;
        this.ReadTimeOut=readTimeOut;
        this.MaxBuffer=maxBuffer;
    }
    
    /**
     * Set the read retries
     * @param readRetries
     */
    public void setReadRetries(int readRetries) {
        //Verify if the values are correct (maintain default retry if not)
        if (readRetries>=0) {
            // Negative values are ignored so that READ_RETRIES_DEFAULT (-1) and other negatives
            // keep the current retry count.
            this.ReadRetries=readRetries;
        }        
    }

    /**
     * Set if DSR line is checked
     * @param checkDSR
     */
    public void setCheckDSR(boolean checkDSR) {
        this.CheckDSR=checkDSR;
    }
    
    /**
     * Set if CD line is checked
     * @param checkCD
     */
    public void setCheckCD(boolean checkCD) {
        this.CheckCD=checkCD;
    }
    
    /**
     * Enable port availability checking from javax comm classes
     * @param checkCommPortAvailable
     */
    public void setCheckCommPortAvailable(boolean checkCommPortAvailable) {
        this.CheckCommPortAvailable=checkCommPortAvailable;
    }
    
    /**
     * Enable flush on write
     * @param flushOnWrite
     */
    public void setFlushOnWrite(boolean flushOnWrite) {
        this.FlushOnWrite=flushOnWrite;
    }
 
    
    /**
     * Returns the MaxBuffer value.
     * @return the MaxBuffer
     */
    public int getMaxBuffer() {
        // Also used as the size of each chunk read from the input stream.
        return MaxBuffer;
    }

    /**
     * Getter of port name property
     * @return port string format Ex:COM1
     */
    public String getPortName() {
        return PortName;
    }    
    
    /**
     * Opens the communication port using the configured parameters.
     * @throws JDAIException if something goes wrong when opening the COM port.
     */
    public abstract void open() throws JDAIException;

    /**
     * Closes the comm port.
     * @throws JDAIException if something goes wrong when closing the COM port.
     */
    public abstract void close() throws JDAIException;
    
    /**
     * Closes the comm port.
     * @param forced Closes the port even if device is configured for keeping the comm port opened
     * @throws JDAIException if something goes wrong when closing the COM port.
     */
    public abstract void close(boolean forced) throws JDAIException;
    
    /**
     * Write data to the com port
     * @param buffer
     * @throws JDAIException
     */
    public abstract void write(byte[] buffer) throws JDAIException;
    
    /**
     * Read data from com port with no response byte size indication (one retry)
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @return the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public abstract byte[] readBytes(int timeout,int numberOfBytesToRead) throws JDAIException;
    
    /**
     * Read data from com port with no response byte size indication and retries
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @param readRetries The number of retries
     * @return String the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public abstract byte[] readBytes(int timeout,int numberOfBytesToRead,int readRetries) throws JDAIException;

    /**
     * Read data from com port with formatting indication and retries
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @param  readRetries The number of retries
     * @param readFinishedPattern Regular expression to indicate that read has finished
     * @return String the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public abstract byte[] readBytes(int timeout,int numberOfBytesToRead,int readRetries,String readFinishedPattern) throws JDAIException;
    
    /**
     * Read data from com port with formatting indication and retries and log flag
     * @param timeout The timeout waiting data comming at all.
     * @param numberOfBytesToRead The read responce size expected
     * @param readRetries The number of retries
     * @param readFinishedPattern Regular expression to indicate that read has finished
     * @param log Flag to indicate if trace must be done
     * @return String the com port data readed 
     * @throws JDAIException if something goes wrong when doing the read operation.
     */
    public abstract byte[] readBytes(int timeout,int numberOfBytesToRead,int readRetries,String readFinishedPattern,boolean log) throws JDAIException;
    
}
