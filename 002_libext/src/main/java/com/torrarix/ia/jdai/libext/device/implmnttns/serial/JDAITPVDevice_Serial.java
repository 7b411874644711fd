package com.torrarix.ia.jdai.libext.device.implmnttns.serial;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.dataTypes.JDAITPVSenDataObject;
import com.torrarix.ia.jdai.libext.device.implmnttns.serial.tools.JDAIExceptionSerialWrapper;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.JDAITPVDevice_XML;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools.JDAIExceptionXMLWrapper;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools.TPVXMLCommand;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class JDAITPVDevice_Serial extends JDAITPVDevice_XML{

	String DEVICE_NAME = "";
	
	private static int TMO_ACK = 5000;
	
	private static int TMO_SPLITTED_RESPONSE = 90;
	
	private static int READ_RETRIES_AFTER_CANCELING = -1000;
	
	
	protected static java.util.Calendar LastCommandSendedTimeStamp = java.util.Calendar.getInstance();
	
	protected static final String MixedResponsePattern = "";
	protected static final String EndReadPattern = "";	

	protected static final java.util.regex.Pattern MixedResponsePatternClass = 
		java.util.regex.Pattern.compile(MixedResponsePattern, java.util.regex.Pattern.DOTALL);
	
	
	
	public JDAITPVDevice_Serial(){	
		
		DeviceTools = new JDAIDeviceTools_Serial(this, 3);
		SpecificDeviceName = DEVICE_NAME;
	}
	
	
	
	
	@Override
	public String sendDataFile(JDAITPVSenDataObject data) throws JDAIException {
		JDAITracer.traceIn(this, new Object[]{data.getName()});
		
		String result = null;
		
		JDAITPVSenDataObject inputData = data;
		FileInputStream inStream = null;
		
		try{			
			startJDAIOperation();		
			
			TPVXMLCommand command = new TPVXMLCommand(this, "SEND_DATAFILE");
			TPVXMLCommand response = new TPVXMLCommand(this, "SEND_DATAFILE");
			Enumeration keys = null;
			Object responseData = null;
			byte[] fileBuffer = new byte[10000];
			int fileReadedBytes = 0;
			int nextMessageIndex = 0;
			int bytesSended = 0;
			
			inStream = new FileInputStream(data.getFileFromLocalPath());			
			
			if ((inputData.getType() & 2) == 2){
				command.setData("Nombre",inputData.getName());				
			}
			
			String commandBuffer = command.formatXMLCommand();
			String commandHeader = commandBuffer;
			String commandBack = "";
			String splittedMessageResponse = "";
			
			int cdataInsertIndex = commandBuffer.lastIndexOf("</Dato>");
			
			// The file content is sent as CDATA inside the data element
			if (cdataInsertIndex > 0){
				commandHeader = commandBuffer.substring(0,cdataInsertIndex) + "<![CDATA[";
				commandBack = "]]>" + commandBuffer.substring(cdataInsertIndex);
			}			
			
			if(inputData.getNextBytePositionToSend() > 0){
				skipBytesOnFileInputStream(inputData.getNextBytePositionToSend(), inStream);
			}
			
			nextMessageIndex += send(commandHeader, 0, false, true);
			// what was sent last and its first message number: a NAK refuses its last message
			String lastSended = commandHeader;
			int lastSendedIndex = 0;
			
			bytesSended += commandHeader.length();
			
			do{				
				try{
					waitForACK(SplittedMessageWrittingDelay, response);					
				}catch(JDAIException excpOnACK){
					
					if(excpOnACK.getExtendedErrorCode() == 1003 && CTE_TPV_RETRIES_AFTER_NAK.matches("\\d+")){
					
						int maxRetriesOnNAK = Integer.parseInt(CTE_TPV_RETRIES_AFTER_NAK);
						int retriesOnNAK = 0;
						
						do{
							retriesOnNAK++;
							try{
								
								JDAITracer.trace(this,"Retry "+retriesOnNAK+" after NAK. Maximum is "+maxRetriesOnNAK,null);
								
								DeviceTools.write(((String)splitAndFormatMessage(lastSended, lastSendedIndex, false).lastElement()).getBytes("ISO-8859-1"));
								waitForACK(SplittedMessageWrittingDelay, response);
								JDAITracer.trace(this,"Success on retry after NAK",null);
								
								break;
							}catch(JDAIException excpOnNAKRetry){
								
								if(excpOnNAKRetry.getExtendedErrorCode() != 1003 || retriesOnNAK >= maxRetriesOnNAK)
									throw excpOnNAKRetry;
								
								if(retriesOnNAK >= maxRetriesOnNAK)
									break;
							}
						}while(true);
						
					}else
						throw excpOnACK;					
				}
				
				fileReadedBytes = inStream.read(fileBuffer);
				
				if (StopSendingFiles){
					
					StopSendingFiles = false;
					
					
					throw new JDAIException(this,108,
							"The firmware update has been aborted sending the file "+ data.getName() +
							".Sended="+ ( bytesSended) +", Offset="+data.getNextBytePositionToSend()+
							", Total="+(bytesSended+data.getNextBytePositionToSend()), null);
				}
				
				if (fileReadedBytes > 0){
					
					lastSended = new String(fileBuffer, 0, fileReadedBytes, "ISO-8859-1");
					lastSendedIndex = nextMessageIndex;
					nextMessageIndex += send(lastSended,nextMessageIndex, false, true);
					
					bytesSended += fileReadedBytes;
					
				}
			}while(fileReadedBytes > 0);
			
			send(commandBack, nextMessageIndex, true, true);
			
			response.parseXMLCommand(receive(this.TIMEOUT_TPV_SENDDATAFILE, command), true, true, false);			
			
			responseData = response.getData();
			if (responseData instanceof Hashtable){
				try{
					result = (String)((Hashtable)responseData).get("Nombre");
				}catch(Exception ex){ }
			}
		}catch(JDAIException e){
			throw e;
		}catch(java.io.FileNotFoundException eio){
			throw new JDAIException(null, 1015, "Unable to open the file "+data.getLocalPath());
		}catch(java.io.IOException eio){
			throw new JDAIException(null, 1015, "Unable to open the file "+data.getLocalPath());
		} finally{			
			try{inStream.close();}catch(Exception e){ }
			endJDAIOperation();		
		}
		
		JDAITracer.traceOut(this,null);
		
		return result;
	}

	@Override
	public void getLogsAndWriteOnLocalFile(Properties logProperties, String localFileName) throws JDAIException {
		
		JDAITracer.traceIn(this, null);
		
		String logName = "";
		String dateString = "";
		FileOutputStream outStream = null;
		
		try{
			startJDAIOperation();		
			
			TPVXMLCommand command = new TPVXMLCommand(this, "GET_LOGS");
			TPVXMLCommand response = new TPVXMLCommand(this, "GET_LOGS");
			
			if (logProperties != null && logProperties.size() > 0){
				Enumeration keys = logProperties.keys();				
				String key = "";
				while(keys.hasMoreElements()){
					key = (String)keys.nextElement();
					command.setData(key,logProperties.getProperty(key));
				}				
			}
			
			String buffer = null;
			String cData = "";
			int startIndex = 0;
			int endIndex = 0;
			
			send(command.formatXMLCommand());
			
			buffer = receive(this.TIMEOUT_TPV_GETLOGS, command, true);		
			
			try{
				
				startIndex = buffer.indexOf("<![CDATA[");
				endIndex = buffer.lastIndexOf("]]>");
				
				if (startIndex > 0 && endIndex > startIndex){
					cData = buffer.substring(startIndex + 9, endIndex);
					buffer = buffer.substring(0,startIndex) + buffer.substring(endIndex + 3);
				}
			}catch(Exception e){
				cData = "";
			}

			response.parseXMLCommand(buffer, true, false, true);			
			
			if (response.getData().containsKey("Nombre"))
				logName = (String)response.getData().get("Nombre");
			else
				logName = ""+dateString+".txt";
			
			if (localFileName == null || localFileName.length() == 0){
				
				JDAITracer.trace(this,"Using default folder to store the logs:"+this.CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER + logName,null);
				localFileName = this.CTE_TPV_GETLOGS_DEFAULT_LOCAL_FOLDER + logName;
			}
			
			try{
				outStream = new FileOutputStream(localFileName);
				
				outStream.write(cData.getBytes("ISO-8859-1"));
				
			}catch(Exception ex){
				
				JDAITracer.trace(this,"Exception writting the log file on local file "+localFileName+":"+ex,null);
				
				throw new JDAIExceptionXMLWrapper(this, 1015,
						"Incorrect localFileName:"+localFileName,null,1004L);
			}finally{
				try{outStream.close();}catch(Exception e){}
			}
						
		}catch(JDAIException e){
			throw e;
		}finally{
			endJDAIOperation();		
		}
		
		JDAITracer.traceOut(this,null);		
	}

	@Override
	public String getTPVModel(){

		return ((JDAIDeviceTools_Serial)DeviceTools).getDevicePropertyWithoutType("xservice.tpvModel");
	}	

	@Override
	public boolean initializeJDAIDevice(String deviceName) throws JDAIException {

		boolean result = true;

		result = super.initializeJDAIDevice(deviceName);

		try{
			SplittedMessageWrittingDelay = Integer.parseInt(((JDAIDeviceTools_Serial)DeviceTools).getDevicePropertyWithoutType("xconnection.serial.splittedMessageWrittingDelay"));
		}catch(Exception e){
			SplittedMessageWrittingDelay = 100;
		}
		
		try{
			TMO_SPLITTED_RESPONSE = Integer.parseInt(((JDAIDeviceTools_Serial)DeviceTools).getDevicePropertyWithoutType("xconnection.serial.splittedMessageReadingTimeout"));
		}catch(Exception e){
			TMO_SPLITTED_RESPONSE = 90;
		}

		if (READ_RETRIES_AFTER_CANCELING < -1){

			try{
				READ_RETRIES_AFTER_CANCELING = Integer.parseInt(CTE_TPV_READ_RETRIES_AFTER_CANCEL);
			}catch(Exception ex){
				READ_RETRIES_AFTER_CANCELING = -1;
			}
		} 

		return result;
	}






	private void skipBytesOnFileInputStream(int numberOfBytesToSkip, FileInputStream inStream){
		
		JDAITracer.traceIn(this, new String[]{""+numberOfBytesToSkip});
		
		byte[] maxBuffer = new byte[10000];
		byte[] lastBuffer = null;
		int bytesReaded = 0;
		int bytesSkiped = 0;
		
		try{
			
			do{
							
				if (bytesSkiped + maxBuffer.length < numberOfBytesToSkip){
					bytesReaded = inStream.read(maxBuffer);
					
					if (bytesReaded > 0)
						bytesSkiped += bytesReaded;
				}else{
					lastBuffer = new byte[numberOfBytesToSkip - bytesSkiped];
					bytesReaded = inStream.read(lastBuffer);
					
					if (bytesReaded > 0)
						bytesSkiped += bytesReaded;
				}
			}while (bytesReaded > 0 && bytesSkiped < numberOfBytesToSkip);
		}catch(Exception e){
			JDAITracer.trace(this,"Exception skipingBytes:"+e,null);
		}
		
		JDAITracer.trace(this,"Skiped bytes:"+bytesSkiped,null);	
		
		JDAITracer.traceOut(this,null);
	}
	
	// XOR of all characters of the command
	private char getLRC(String command){
		
		char result = command.charAt(0);
		
		for(int i = 1;i < command.length();i++){
			result = (char)(result ^ command.charAt(i));
		}
		
		return result;
	}
	
	
	protected Vector splitAndFormatMessage(String datagram, int startIndex, boolean finishMessage){
		
		JDAITracer.traceIn(this, null);
		
		Vector result = new Vector();
		
		int maxBuffer = ((JDAIDeviceTools_Serial)DeviceTools).getMaxBuffer() - 7;
		int startMessageIndex = 0;
		int endMessageIndex = 0;
		int messageNumber = startIndex;
		boolean lastMessage = false;
		String datagramSplitted = null;
		String messageNumberString = "";
		
		datagram = addDuplicatedControlCharacters(datagram, '\u0010');		
		
		do{
			if (startMessageIndex + maxBuffer >= datagram.length()){
				
				lastMessage = true;
				endMessageIndex = datagram.length();
			}else{
				
				lastMessage = false;
				
				endMessageIndex = startMessageIndex + maxBuffer;
				
				// Do not split a DLE pair between two messages
				if ((endMessageIndex == datagram.length() && datagram.charAt(endMessageIndex) == '\u0010')
						
						|| (endMessageIndex + 1 < datagram.length() && datagram.charAt(endMessageIndex) == '\u0010' && datagram.charAt(endMessageIndex + 1) != '\u0010')
						
						||  (datagram.charAt(endMessageIndex - 1) == '\u0010' && datagram.charAt(endMessageIndex - 2) != '\u0010')){
					
					endMessageIndex--;
					
					JDAITracer.trace(this,"Reducing in 1 byte the message "+messageNumber+" to avoid starting the next message by only one DLE",null);
				}
			}
			
			messageNumberString = ""+messageNumber;
			if (messageNumberString.length() == 1)
				messageNumberString = "0" + messageNumberString;
			else{
				if (messageNumberString.length() > 2){
					messageNumberString = "99";
				}
			}
			
			datagramSplitted = datagram.substring(startMessageIndex, endMessageIndex);
			
			if (lastMessage && finishMessage)
				datagramSplitted += "" + ((char)16) + ((char)4);
			else
				datagramSplitted += "" + ((char)16) + ((char)3);
					
			datagramSplitted += messageNumberString + this.getLRC(datagramSplitted);
			
			datagramSplitted = ""+datagramSplitted;
			
			result.add(datagramSplitted);
			
			startMessageIndex = endMessageIndex;
			messageNumber++;
		}while (endMessageIndex < datagram.length());	
		
		JDAITracer.traceOut(this,null);
		
		return result;
	}	
	
	@Override
	protected boolean send(String datagram) throws JDAIException{	
		
		send(datagram, 0, true, true);
		
		return true;
	}
	
	protected int send(String datagram, int startMessageIndex, boolean finishMessage, boolean readWaitingForACKOnSplittedMessages) throws JDAIException{		
		
		JDAITracer.traceIn(this,null);
		
		Vector splittedAndFormattedMessages = null;
		int nextIndex = 0;
		
		long interSendCommand = Calendar.getInstance().getTimeInMillis() - LastCommandSendedTimeStamp.getTimeInMillis();
		
		if (interSendCommand < TIMEOUT_TPV_OPERATIVE_INTERCOMMANDMINIMUMTIME){
			JDAITracer.trace(this, "Minimum inter command time not reached ("+TIMEOUT_TPV_OPERATIVE_INTERCOMMANDMINIMUMTIME+"). Waiting "+((TIMEOUT_TPV_OPERATIVE_INTERCOMMANDMINIMUMTIME - interSendCommand) + 10)+"" , null);
			try{
				Thread.sleep((TIMEOUT_TPV_OPERATIVE_INTERCOMMANDMINIMUMTIME - interSendCommand) + 10);
			}catch(Exception ex){}
		}
		
		splittedAndFormattedMessages = splitAndFormatMessage(datagram,startMessageIndex,finishMessage);
		
		for(int i = 0; i < splittedAndFormattedMessages.size();i++){		
		
			JDAITracer.trace(this,"Sending message "+i+" :"+splittedAndFormattedMessages.get(i),null);
			
			try{			
			
				DeviceTools.write(((String)splittedAndFormattedMessages.get(i)).getBytes("ISO-8859-1"));
			}catch(java.io.UnsupportedEncodingException ex){

				throw new JDAIExceptionSerialWrapper(this.DeviceTools, 1015,"Error encondig buffer:"+ex, null);
			}
			
			if (i+1 < splittedAndFormattedMessages.size()){
				if (!readWaitingForACKOnSplittedMessages){										
											
					JDAITracer.trace(this,"Waiting "+SplittedMessageWrittingDelay+"ms before sending the next data...",null);					
					
					try{Thread.sleep(SplittedMessageWrittingDelay);}catch(Exception e){ }
					
				}else{
					
					try{
						waitForACK(this.SplittedMessageWrittingDelay, null);
					}catch(JDAIException excpOnACK){
					
						
						if(excpOnACK.getExtendedErrorCode() == 1003 && CTE_TPV_RETRIES_AFTER_NAK.matches("\\d+")){
						
							int maxRetriesOnNAK = Integer.parseInt(CTE_TPV_RETRIES_AFTER_NAK);
							int retriesOnNAK = 0;
	
							do{
								retriesOnNAK++;
								try{
									JDAITracer.trace(this,"Retry "+retriesOnNAK+" after NAK. Maximum is "+maxRetriesOnNAK,null);
									
									try{			
										
										DeviceTools.write(((String)splittedAndFormattedMessages.get(i)).getBytes("ISO-8859-1"));
									}catch(java.io.UnsupportedEncodingException ex){
		
										throw new JDAIExceptionSerialWrapper(this.DeviceTools, 1015,"Error encondig buffer:"+ex, null);
									}									
									
									waitForACK(this.SplittedMessageWrittingDelay, null);
									
									JDAITracer.trace(this,"Success on retry after NAK",null);
									
									break;
								}catch(JDAIException excpOnNAKRetry){
									if(excpOnNAKRetry.getExtendedErrorCode() != 1003 || retriesOnNAK >= maxRetriesOnNAK)
										throw excpOnNAKRetry;
									
									if(retriesOnNAK >= maxRetriesOnNAK)
										break;
								}
							}while(true);
							
						}else
							throw excpOnACK;					
					}
				}
			}
		}	
		
		nextIndex = splittedAndFormattedMessages.size();		
		
		LastCommandSendedTimeStamp = Calendar.getInstance();
		
		JDAITracer.traceOut(this,new Integer(nextIndex));
		
		return nextIndex;
		
	}

	@Override
	protected String 
	receive(int readTimeout, TPVXMLCommand commandSended) throws JDAIException{

		return receive(readTimeout, commandSended, false, true);
	}	

	@Override
	protected String 
	receive(int readTimeout, TPVXMLCommand commandSended, boolean log) throws JDAIException{

		return receive(readTimeout, commandSended, false, log);		
	}	

	protected String 
	receive(int readTimeout, TPVXMLCommand commandSended, boolean sendACKOnSplittedResponse, boolean log) throws JDAIException{

		if (log) JDAITracer.traceIn(this, null);

		String result = "";
		String response = "";
		String dataReadedStr = "";
		byte[] dataReaded = null;
		boolean responseFinished = false;
		Vector splittedResponse = new Vector();

		try{
			do{

				if (log) JDAITracer.trace(this,"Waiting for response in "+readTimeout+"",null);

				try{

					if (CommandCanceledNextResponseCouldBeMixed){

						dataReaded = ((JDAIDeviceTools_Serial)DeviceTools).readBytes(readTimeout, 
								-1, 
								READ_RETRIES_AFTER_CANCELING,
								null,
								log);

					}else{					
						dataReaded = ((JDAIDeviceTools_Serial)DeviceTools).readBytes(readTimeout, 
								-1, 
								-1,
								"",
								log);}
					if(dataReaded != null)JDAITracer.trace(this, "Bytes readed:"+dataReaded.length, null);

				}catch(JDAIException e){
					if (e.getErrorCode() == 3)
						throw new JDAIExceptionSerialWrapper(this.DeviceTools, 1015,"No response", null,1001L,log);
					else
						throw new JDAIExceptionSerialWrapper(this.DeviceTools, 1011,"Device no response", null,0L,log);
				}

				validateResponse(dataReaded);

				try{
					dataReadedStr = new String(dataReaded,"ISO-8859-1");
				}catch(Exception e){
					continue;
				}

				if(CommandCanceledNextResponseCouldBeMixed){

					JDAITracer.trace(this,"Previous command canceled. Checking for mixed response",null);

					if(MixedResponsePatternClass.matcher(dataReadedStr).matches()){

						JDAITracer.trace(this,"Mixed Response found. Trying to find the correct part",null);

						dataReadedStr = extractCommandResponseFromBuffer(dataReadedStr, commandSended);	
					}
				}

				splittedResponse.add(dataReadedStr);

				readTimeout = this.TMO_SPLITTED_RESPONSE;

				responseFinished = isLastResponseMessage(dataReaded);

				if (!responseFinished && sendACKOnSplittedResponse){
					this.DeviceTools.write(new byte[]{6});
				}
			}while(!responseFinished);

			// Strip the framing (DLE+STX at the start, DLE+ETX/EOT+number+LRC at the end) of every part
			for(int i = 0;i < splittedResponse.size();i++){
				try{
					response = removeDuplicatedControlCharacters((String)splittedResponse.get(i), '\u0010');

					if(response!= null)JDAITracer.trace(this, "Bytes readed after removing control characterers:"+response.length(), null);

					result += response.substring(2, response.length() - 5);
				}catch(Exception e){

					JDAITracer.trace(this,"Exception rebuilding the response"+e,null);
				}
			}	

		}catch (JDAIException e) {

			throw e;

		}finally{

			if (log) JDAITracer.trace(this,"Deactivating Command response mixed flaj...",null);

			CommandCanceledNextResponseCouldBeMixed = false;
		}

		if (log) JDAITracer.traceOut(this,null);

		return result;
	}	

	private void waitForACK(int timeout, TPVXMLCommand response) throws JDAIException{
		
		JDAITracer.traceIn(this,new Object[]{new Integer(timeout)});
		
		byte[] splittedMessageResponse = null;
		
		try{
			if (CommandCanceledNextResponseCouldBeMixed){
				
				JDAITracer.trace(this,"Previous command canceled. Reading a buffer waiting for ACK at the end on "+SplittedMessageWrittingDelay+"ms before sending the next data...",null);
				
				splittedMessageResponse = ((JDAIDeviceTools_Serial)DeviceTools).readBytes(SplittedMessageWrittingDelay, 
																						-1, 
																						READ_RETRIES_AFTER_CANCELING
																						);				
			}else{
				
				JDAITracer.trace(this,"Reading one byte waiting for ACK on "+SplittedMessageWrittingDelay+"ms before sending the next data...",null);
				
				splittedMessageResponse= ((JDAIDeviceTools_Serial)DeviceTools).readBytes(SplittedMessageWrittingDelay, 1);
			}
			
			if (splittedMessageResponse == null || splittedMessageResponse.length == 0)
				throw new JDAIExceptionSerialWrapper(DeviceTools,1015 , "No ACK arrived on splitted command", null);
			
			if (splittedMessageResponse[0] == 21){
				JDAITracer.traceOut(this, "###NAK arrived");
				throw new JDAIExceptionSerialWrapper(DeviceTools,1015, "Comunication error.NAK readed", null,1003L);
			}
			
			if (splittedMessageResponse.length > 1){								
				
				if (response != null)				
					response.parseXMLCommand(new String(splittedMessageResponse));
				else{
					if (CommandCanceledNextResponseCouldBeMixed){
						
						JDAITracer.trace(this,"Previous command canceled. Checking for mixed response with ACK",null);
						
						if (splittedMessageResponse[splittedMessageResponse.length - 1] != 6){
							JDAITracer.trace(this,"Last character is not an ACK....",null);
							throw new JDAIExceptionSerialWrapper(DeviceTools,1015 , "No ACK arrived on splitted command", null);
						}
						
					}else
						throw new JDAIExceptionSerialWrapper(DeviceTools,1015 , "No ACK arrived on splitted command", null);
				}
			}else if (splittedMessageResponse[0] != 6){
								
				throw new JDAIExceptionSerialWrapper(DeviceTools,1015 , "No ACK arrived on splitted command", null);
			}
		}catch(JDAIException e){
			throw e;
		}finally{
			JDAITracer.trace(this,"Deactivating Command response mixed flaj...",null);
			CommandCanceledNextResponseCouldBeMixed = false;
		}
		
		JDAITracer.traceOut(this,null);
	}
	
	private boolean validateResponse(byte[] dataReaded) throws JDAIException{
		
		JDAITracer.traceIn(this, null);
		
		boolean result = false;
		
		if(dataReaded == null || dataReaded.length == 0){
			
			JDAITracer.traceOut(this, "###No data");	
			
			throw new JDAIExceptionSerialWrapper(DeviceTools,1015, "No response", null,1001L);
		}
		
		if (dataReaded[0] == 21){
			JDAITracer.traceOut(this, "###NAK arrived");
			throw new JDAIExceptionSerialWrapper(DeviceTools,1015, "Comunication error.NAK readed", null,1003L);
		}
		
		if ((dataReaded.length < 5)
				|| dataReaded[0] != 16
				|| dataReaded[1] != 2
				|| (dataReaded[dataReaded.length-4] != 3 && dataReaded[dataReaded.length-4] != 4)
				|| dataReaded[dataReaded.length-5] != 16){
			
			JDAITracer.traceOut(this, "###Response without corrrect format: DLE+STX+data+DLE+ETX or EOT+LRC");
			throw new JDAIExceptionSerialWrapper(DeviceTools,1015, "The response does not have the format DLE+STX+data+DLE+ETX+LRC", 
					null,1002L);
		}
			
		result = true;
			
		JDAITracer.traceOut(this, "" +result);
		
		return result;
		
	}	
	
	protected String extractCommandResponseFromBuffer(String response, TPVXMLCommand command){
		
		JDAITracer.traceIn(this, null);
		
		String result = response;
		
		String subResponse = "";
		
		if (response == null || response.length() == 0 || command == null
				|| command.getCommandID() == null || command.getCommandID().length() == 0){
			
			JDAITracer.trace(this, "Not possible to check the buffer with the command", null);
		}else{
			
			int startCommandIndex = 0;
			int endCommandIndex = 0;
			String commandTag = "<"+"Comando" + ">" + command.getCommandID() +
					"</" + "Comando" + ">";
			String startCommand = "";
			
			result = "";
			
			do{			
				startCommandIndex = response.indexOf(startCommand, startCommandIndex);
				endCommandIndex = response.indexOf(startCommand, startCommandIndex + 1);
				
				if (endCommandIndex < 0)
					endCommandIndex = response.length();
				
				if (startCommandIndex < 0 || endCommandIndex <= startCommandIndex){
					
					JDAITracer.trace(this, "Start or end of response not found. Command response not found ", null);
					break;	
				}
				
				subResponse = response.substring(startCommandIndex, endCommandIndex);
				
				if (subResponse.indexOf(commandTag) > 0){
					
					JDAITracer.trace(this,"Command "+commandTag+" response found from index "+startCommandIndex + 
							" to index " + endCommandIndex, null);
					result = subResponse;	
					break;
				}else if (endCommandIndex == response.length()){
					
					JDAITracer.trace(this, "End of response reached. Command response not found", null);
					
					break;	
				}else{
					
					startCommandIndex = endCommandIndex;
					
					JDAITracer.trace(this, "Continue analizing command from " + startCommandIndex, null);
				}
			}while(startCommandIndex >= 0);
		}
		
		JDAITracer.traceOut(this, result);
		
		return result;
	}
	
	
	private boolean isLastResponseMessage(byte[] dataReaded){
		
		JDAITracer.traceIn(this, null);
		
		boolean result = false;
		
		if (dataReaded != null && dataReaded.length >= 4){
			
			result = dataReaded[dataReaded.length - 4] == 4;
		}
		
		JDAITracer.traceOut(this, new Boolean(result));
		
		return result;
	}
	
	
	private boolean isACK(char[] buffer){
		boolean result = false;
		
		if (buffer != null && buffer.length == 1 && buffer[0] == '\u0006')
			result = true;
		
		return result;
	}
	
	private String removeDuplicatedControlCharacters(String buffer, char controlCharacter){

		JDAITracer.traceIn(this, null);			
		
		String result = buffer;
		
		if (buffer != null && buffer.length() > 0){

			result = buffer.replaceAll("" + controlCharacter + controlCharacter, "" + controlCharacter);		
			
			JDAITracer.trace(this, "Removed " + (buffer.length() - result.length()), null);
		}
		
		JDAITracer.traceOut(this, null);
		
		return result;
	}
	
	private String addDuplicatedControlCharacters(String buffer, char controlCharacter){
		JDAITracer.traceIn(this, null);			
		
		String result = buffer;
				
		if (buffer != null && buffer.length() > 0){
			
			result = buffer.replaceAll("" + controlCharacter, "" + controlCharacter + controlCharacter);
			
			JDAITracer.trace(this, "Added " + ( result.length() -buffer.length()), null);
		}
		
		JDAITracer.traceOut(this, null);
				
		return result;
		
	}
	
	public static void main(String[] args){}
	
}
