package com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.JDAIBaseDevice;
import com.torrarix.ia.jdai.libext.device.implmnttns.serial.JDAIDeviceTools_Serial;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Implementación del driver RxTx
 */
public class SerialDriver_RxTx extends SerialDriver implements SerialPortEventListener{
	
	//Variables internas
	JDAIBaseDevice JDAIDevice = null;
	JDAIDeviceTools_Serial DeviceToolsSerial = null;
	private InputStream InStream = null;
	private OutputStream OutStream = null; 
	private SerialPort Port = null; 
	private boolean DataAvailable = false;
	private Calendar LastTimePortAvailableChecked= Calendar.getInstance();
	private long MinimumTimeToReCheckPortAvailable= 3000;
	
	/**
	 * Constructor
	 * @param deviceToolsSerial DeviceToolsSerial al que pertenece el driver 
	 */
	public SerialDriver_RxTx(JDAIDeviceTools_Serial deviceToolsSerial){
		super();
		this.DeviceToolsSerial = deviceToolsSerial;
		this.JDAIDevice = deviceToolsSerial.getJDAIDevice();
	}
	
	/**
	 * Recoge un puerto
	 * @param portName Nombre del puerto.
	 */
	private CommPortIdentifier getPortId(String portName) throws JDAIException{
		CommPortIdentifier result = null, tempResult = null;
		@SuppressWarnings("unchecked")
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		// An empty enumeration means no ports at all and throws, while a list with no matching
		// serial port falls through and returns null, so callers must handle both.
		if( !portList.hasMoreElements() )
			throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Invalid com port " + portName, null, 2000L);
		//Obtenemos el CommPort
		while( portList.hasMoreElements() ){
			tempResult = (CommPortIdentifier) portList.nextElement();
			if( tempResult.getPortType() == CommPortIdentifier.PORT_SERIAL )
				if( tempResult.getName().equals(portName)){
					result = tempResult;
					break;
				}
		}
		return result;
	}
	
	/**
	 * Comprueba si el puerto está disponible
	 * @param portName Nombre del puerto
	 * @return boolean 
	 */
	public boolean isAvailable(String portName) {
		boolean result = false;
		//Llamamos al sistema operativo sólo si ha pasado el suficiente tiempo
		if(Calendar.getInstance().getTimeInMillis() - LastTimePortAvailableChecked.getTimeInMillis() > MinimumTimeToReCheckPortAvailable){
			JDAITracer.traceIn(this.DeviceToolsSerial, null);
			try{
				result = (getPortId(portName) != null);
			}catch(Exception e){
				result=false;
			}
			// The timestamp moves even when the lookup failed, so a missing port is reported false
			// once and then true for the next 3000 ms.
			LastTimePortAvailableChecked = Calendar.getInstance(); 
			JDAITracer.traceOut(this.DeviceToolsSerial, String.valueOf(result));
		}else
			result = true;
		return result;
	}
	
	/**
	 * Abre el puerto
	 * @throws JDAIException
	 */
	public void open() throws JDAIException{
		JDAITracer.traceIn(this.DeviceToolsSerial, null);
		// A port left open by an earlier operation is reused from the shared PortsTable only when
		// the device keeps ports open between operations; otherwise a new one is opened.
		if( !"true".equalsIgnoreCase(this.JDAIDevice.CTE_CLOSE_COMUNICATION_ON_END_OPERATION) && PortsTable.containsKey(PortName))
			Port = (SerialPort) PortsTable.get(PortName);
		//Si el puerto no está ya abierto lo creamos...
		if (Port == null)
			try {
				CommPortIdentifier portId = this.getPortId(PortName);
				if ( portId == null ){
					throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Invalid com port settings on " + PortName + " :" +
												"BR=" + PortBaudRate + ",DB="+PortDataBits+",P="+PortParity+",ST="+PortStopBits+",SO="+ReadTimeOut,
												null,2000L);
				}
				try{
					// Waits up to 1000 ms for another owner to release the port before
					// PortInUseException is raised.
					Port = (SerialPort) portId.open(this.getClass().getName(),1000);
				}catch (PortInUseException ex){
					throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Com port " + PortName + " busy ",null,2001L);
				}
				try{
					// A ReadTimeOut of zero or less leaves the receive timeout disabled, so reads
					// can block until data arrives.
					if(ReadTimeOut > 0)
						Port.enableReceiveTimeout(ReadTimeOut);
				}catch (UnsupportedCommOperationException ex){
					throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Imposible to configure enableReceive timeout at " + ReadTimeOut +" ms on port " + PortName,null,2003L);
				}
				try{
					Port.setSerialPortParams(PortBaudRate,PortDataBits,PortStopBits,PortParity);
					LastTimePortAvailableChecked = Calendar.getInstance();				
				}catch (UnsupportedCommOperationException ex){
					// The port is closed and nulled so the finally block removes it from
					// PortsTable instead of sharing a half-configured port.
					Port.close();
					Port = null;
					throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Invalid com port settings on " + PortName + " :" +
							"BR=" + PortBaudRate + ",DB="+PortDataBits+",P="+PortParity+",ST="+PortStopBits+",SO="+ReadTimeOut,
							null,2003L);
				}
				if(Port == null )
					throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Invalid com port settings on " + PortName + " :" +
							"BR=" + PortBaudRate + ",DB="+PortDataBits+",P="+PortParity+",ST="+PortStopBits+",SO="+ReadTimeOut,
							null,2003L);
				JDAITracer.trace(this.DeviceToolsSerial,"Port " + PortName + " successfully opened at:" +
						"BR=" + PortBaudRate + ",DB="+PortDataBits+",P="+PortParity+",ST="+PortStopBits+",SO="+ReadTimeOut + " using RxTx",null);
			} catch (JDAIException e) {
				throw e;
			} finally {
				// Runs on both success and failure, keeping PortsTable in step with Port: the open
				// port is stored, a failed open removes the entry.
				if (Port != null)
					this.PortsTable.put(PortName, Port);
				else
					this.PortsTable.remove(PortName);
			}
		//Si el puerto está inicializado configuramos la escucha...
		if (Port != null ){
			JDAITracer.trace(this.DeviceToolsSerial,"Port " + PortName + " already opened",null);
			try{
				//Configuracion del flujo de datos...
				Port.removeEventListener();
				Port.addEventListener(this);
				// Without this, serialEvent never receives DATA_AVAILABLE and readBytes waits
				// until its timeout.
				Port.notifyOnDataAvailable(true);
				InStream = Port.getInputStream();
				OutStream = Port.getOutputStream();
			}catch(Exception ex){
				Port.close();
				Port=null;
				throw new JDAIExceptionSerialWrapper(DeviceToolsSerial,1015, "Exception getting io streams on port " + PortName,null,2003L);
			}
		} 
		JDAITracer.traceOut(this.DeviceToolsSerial,null);
	}

	/**
	 * Cierra el puerto, si está configurado como cierre por final de operación
	 * @throws JDAIException
	 */
	public void close() throws JDAIException{
		JDAITracer.traceIn(this.DeviceToolsSerial, null);
		this.close(false);
		JDAITracer.traceOut(this.DeviceToolsSerial,null);
	}
	
	/**
	 * Cierra el puerto, si está configurado como cierre por final de operación
	 * @param forced flag para indicar si queremos que cierre siempre el puerto aunque esté
	 * 		  configurado como "Cerrar puerto al finalizar la operacion" 
	 * @throws JDAIException
	 */
	public void close(boolean forced) throws JDAIException{
		JDAITracer.traceIn(this.DeviceToolsSerial, new Object[]{new Boolean(forced)});
		// Without forced, the port stays open when the device is set to keep communication open,
		// so it can be reused by the next open.
		if( Port != null  && 
		   (forced || "true".equalsIgnoreCase(this.JDAIDevice.CTE_CLOSE_COMUNICATION_ON_END_OPERATION))){
			if( InStream != null )
				try { InStream.close(); } catch(IOException e) {}
			if( OutStream != null )
				try { OutStream.close(); } catch(IOException e) {}
			Port.close();
			Port = null;
			this.PortsTable.remove(PortName);
		} else if (Port == null)
			JDAITracer.trace(this.DeviceToolsSerial,"Port " + PortName + " already closed",null);
			else 
				JDAITracer.trace(this.DeviceToolsSerial,"Device configured for keeping the com port openned",null);
		JDAITracer.traceOut(this.DeviceToolsSerial, null);
	}
	
	/**
	 * Escribimos un array de bytes.
	 */
	public synchronized void write(byte[] buffer) throws JDAIException {
		JDAITracer.traceIn(this.DeviceToolsSerial, new Object[]{new String(buffer)});
		if (Port == null || OutStream == null )
			throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015, "Comm port " + PortName + "closed",null,2002L);
		//Comprobamos si podemos escribir de acuerdo con los flags de control antes de escribir...
		if( this.CheckDSR && !Port.isDSR() )
		 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "DSR line on " + this.PortName + " is lowered before writting",null,2004L);
		if( this.CheckCD && !Port.isCD() )
		 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "CD line on " + this.PortName + " is lowered before writting",null,2004L);
		// This availability check may answer from the 3000 ms cache instead of querying the
		// operating system.
		if (this.CheckCommPortAvailable && !this.isAvailable(this.PortName))
		 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "Port " + this.PortName + " not available",null,2004L);							
		try {
			OutStream.write(buffer);
			if( this.FlushOnWrite )
				OutStream.flush();
		} catch(IOException e) {
			throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015, "Exception writting on port " + PortName + ":" + e,null,2002L);
		}
		JDAITracer.traceOut(this.DeviceToolsSerial,null);
	}

	/**
	 * Leemos los bytes disponibles
	 * @param timeout
	 * @return
	 * @throws JDAIException
	 */
	public synchronized byte[] read(int timeout) throws JDAIException {
		return readBytes(timeout,-1);
	}
	
	/**
	 * Leemos (intenta leer la cantidad especificada de bytes)
	 * @param timeOut
	 * @param numberOfBytesToRead
	 * @return
	 * @throws JDAIException
	 */
	public synchronized byte[] readBytes(int timeOut, int numberOfBytesToRead) throws JDAIException {
		return readBytes(timeOut,numberOfBytesToRead,-1);
	}
	
	/**
	 * Leemos (intenta leer la cantidad especificada de bytes)
	 * @param timeOut
	 * @param numberOfBytesToRead
	 * @param readRetries
	 * @return
	 * @throws JDAIException
	 */
	public synchronized byte[] readBytes(int timeOut, int numberOfBytesToRead, int readRetries) throws JDAIException {
		return readBytes(timeOut,numberOfBytesToRead,readRetries,null);
	}
	
    /**
	 * Leemos (intenta leer la cantidad especificada de bytes)
	 * @param timeout
	 * @param numberOfBytesToRead
	 * @param readRetries
	 * @param readFinishedPattern 
	 * @return
	 * @throws JDAIException
	 */
	public synchronized byte[] readBytes(int timeout, int numberOfBytesToRead, int readRetries, String readFinishedPattern) throws JDAIException{
		return readBytes(timeout , numberOfBytesToRead , readRetries, readFinishedPattern, true);
	}	
	
    /**
	 * Leemos Bytes: espera a que haya datos disponibles hasta que se completa el timeout y
	 * lee hasta obtener la cantidad especificada de bytes, encontrar el pattern de fin
	 * de lectura o agotar los reintentos.
	 * @param timeout
	 * @param numberOfBytesToRead
	 * @param readRetries
	 * @param readFinishedPattern 
	 * @param log
	 * @return
	 * @throws JDAIException
	 */
	public synchronized byte[] readBytes(int timeout, int numberOfBytesToRead, int readRetries, String readFinishedPattern, boolean log) throws JDAIException{
		if(log){
			JDAITracer.traceIn(this.DeviceToolsSerial, new Object[]{new Integer(timeout)});
		}
		byte[] result = null;
		Vector byteBuffers = new Vector();
		ByteBuffer tempByteBuffer = null;
		//Acumulamos el texto leído para comprobar el pattern de fin de lectura
		String resultString = "";
		String bufferReadedString = "";
		int bytesReaded = -1;
		int totalBytesReaded = 0;
		int readAttemps=0;
		// A negative readRetries selects the configured ReadRetries; zero still reads once because
		// the loop is do/while.
		int maxRetries = readRetries > -1 ? readRetries : this.ReadRetries;  
		// Each read returns at most MaxBuffer bytes, so larger replies arrive as several chunks.
		byte[] bufferReaded = new byte[this.MaxBuffer];
		long startTime = System.currentTimeMillis();
		//Configuramos los pattern
		Pattern readFinishedPatternClass = null;
		if(readFinishedPattern != null && readFinishedPattern.length() >0 )
			try{
				// DOTALL lets "." match line breaks, so a pattern can span multi-line replies. An
				// invalid pattern is ignored and reading ends only on byte count or retries.
				readFinishedPatternClass = Pattern.compile(readFinishedPattern, Pattern.DOTALL);
			}catch (Exception e) {
				readFinishedPatternClass = null;
			}
		//Comprobamos si podemos leer de acuerdo con los flags de control antes de leer...
		if (Port == null || InStream == null)
			throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015, "Comm port " + PortName + "closed",null,2002L);
		if( this.CheckDSR && !Port.isDSR() )
		 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "DSR line on " + this.PortName + " is lowered before writting",null,2005L);
		if( this.CheckCD && !Port.isCD() )
		 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "CD line on " + this.PortName + " is lowered before writting",null,2005L);
		if (this.CheckCommPortAvailable && !this.isAvailable(this.PortName))
		 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "Port " + this.PortName + " not available",null,2005L);			
		
		//Configuramos la comprobación de que el puerto sigue vivo...
		long aliveTime = System.currentTimeMillis(); 		
		//Esperamos a que estén datos disponibles
		while(!this.DataAvailable){
			//Fallamos si ha pasado el timeout sin datos disponibles
			if(System.currentTimeMillis() - startTime > timeout)
				throw new JDAIException(this.DeviceToolsSerial,3,"Timeout reading serial port on " + timeout + " ms",null,0,null,false);
			//Comprobamos que el puerto sigue vivo cada XX milisegundos.
			if((this.CheckDSR || this.CheckCD || this.CheckCommPortAvailable) &&  
					System.currentTimeMillis() - aliveTime > this.DelayCheckingAliveLineOnRead){
				aliveTime = System.currentTimeMillis();
				if( this.CheckDSR && !Port.isDSR() )
				 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "DSR line on " + this.PortName + " is lowered while reading",null,2006L);
				if( this.CheckCD && !Port.isCD() )
				 	throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "CD line on " + this.PortName + " is lowered while reading",null,2006L);
				if(this.CheckCommPortAvailable && !this.isAvailable(this.PortName))
					throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1011, "Port " + this.PortName + " not available while reading",null,2006L);
			}
			//Esperamos...
			try{ 
				Thread.sleep(10);
			}catch(Exception e){}
		}
		//Leemos
		try{
			//Comenzamos la lectura
			if (log)
				JDAITracer.trace(this.DeviceToolsSerial,"Starting to read",null);	
			do{
				bytesReaded = InStream.read(bufferReaded);
				if(bytesReaded > 0 ){//leimos algo
					totalBytesReaded+=bytesReaded;
					// The counter resets after any data, so maxRetries counts consecutive empty
					// reads rather than total ones.
					readAttemps=0;
					bufferReadedString = new String(bufferReaded,0,bytesReaded);
					tempByteBuffer =  ByteBuffer.allocate(bytesReaded);
					tempByteBuffer.put(bufferReaded,0,bytesReaded);
					byteBuffers.add(tempByteBuffer);
					JDAITracer.trace(this.DeviceToolsSerial,"Read:"+new String(bufferReaded,0,bytesReaded),null);	
					//Comprobamos si hemos leído ya todos los bytes solicitados (si está informado
					//"Numero de elementos a leer")
					if(numberOfBytesToRead > 0 && totalBytesReaded >= numberOfBytesToRead){
						JDAITracer.trace(this.DeviceToolsSerial,"Read the number of bytes spefified(" + numberOfBytesToRead + ")",null);
						break;
					}
					//Comprobamos si hemos llegado al final de la lectura definido por un pattern
					if(readFinishedPatternClass != null){
						resultString += bufferReadedString;
						// matches() must cover all text accumulated so far, so an end marker needs
						// a pattern such as ".*END".
						if(readFinishedPatternClass.matcher(resultString).matches()){
							JDAITracer.trace(this.DeviceToolsSerial,"Found finished read pattern",null);	
							break;
						}	
					}
				}else{ //No hemos leido nada
					readAttemps++;
					JDAITracer.trace(this.DeviceToolsSerial,"No more data readed after " + readAttemps + " retries. Maximun is " + maxRetries,null);	
				}
			}while(readAttemps < maxRetries); //Al agotar los reintentos se considera terminada la lectura
			JDAITracer.trace(this.DeviceToolsSerial,"End of read:",null);				
		}catch(Exception e){
			// Cleared on failure as well, so the next read waits for a new DATA_AVAILABLE event.
			this.DataAvailable= false;
			throw new JDAIExceptionSerialWrapper(this.DeviceToolsSerial,1015, "Exception reading on port " + PortName + ":" + e,null,2002L,log);
		}
		//Flag de datos
		this.DataAvailable= false;
		if(totalBytesReaded > 0 ){//Transformamos la lista de buffers de bytes a un solo array
			ByteBuffer byteByfferResult  =  ByteBuffer.allocate(totalBytesReaded);
			// Each chunk is rewound before copying because put() left its position at the end;
			// copying an unrewound buffer adds nothing.
			byteByfferResult.rewind();
			for ( int i = 0; i < byteBuffers.size() ; i++)
				byteByfferResult.put( (ByteBuffer)((ByteBuffer)byteBuffers.get(i)).rewind());
			result = byteByfferResult.array();
		} 
		if(result == null || result.length == 0 ){
			// The exception is built with this driver, not DeviceToolsSerial, unlike the other
			// errors here.
			throw new JDAIException(this,3,"No data readed on serial port on " + timeout + " ms",null,0,null,log);
		}
		if (log )
			JDAITracer.traceOut(this.DeviceToolsSerial, new String(result));
		return result;
	}			
	
    /**
     * Called on the serial library's event thread; only DATA_AVAILABLE matters, and only when
     * bytes are actually pending.
     */
    public void serialEvent(SerialPortEvent event) {
		 switch(event.getEventType()) {
		 	case SerialPortEvent.BI:
			case SerialPortEvent.OE:
			case SerialPortEvent.FE:
			case SerialPortEvent.PE:
			case SerialPortEvent.CD:
			case SerialPortEvent.CTS:
			case SerialPortEvent.DSR:
			case SerialPortEvent.RI:
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				break;
		 	case SerialPortEvent.DATA_AVAILABLE:
			    try{
			    	if(InStream.available() > 0)
			    		DataAvailable=true;
			    }catch(Exception e){
			    	DataAvailable=false;
			    }
			    break;
		 }
    }

	
	/**
	 * Polls CTS every 5 ms until it equals ctsValue or timeout ms pass. Returns false at once when
	 * the port is not open.
	 */
	public boolean waitForCTS(boolean ctsValue, int timeout) {
		boolean result = false;
		JDAITracer.traceIn(this.DeviceToolsSerial, new Object[] {new Boolean(ctsValue), new Integer(timeout)});
		if (Port != null) {
			long startTime = Calendar.getInstance().getTime().getTime();
			while (!result) {
				if (Calendar.getInstance().getTime().getTime() - startTime > timeout) {
					result = false;
					break;
				}
				result = (Port.isCTS() == ctsValue);
				try {
					Thread.sleep(5);
				} catch (Exception e) {
				}
			}
		}
		JDAITracer.traceOut(this.DeviceToolsSerial, new Boolean(result));
		return result;
	}		
}
