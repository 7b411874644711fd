/*
 * Computes a 16-bit table-driven checksum over a file's bytes, returns it as a lowercase hex
 * string, and checks files against expected values. The constructor fills the 256-entry lookup
 * table that calculateCRC indexes once per byte. getCRC reads a whole file and passes it to
 * calculateCRC, and validateCRC compares that result with a given string. getComponentCRC loads
 * expected values from a text file of name#crc lines into a Hashtable. Failures are written
 * through Tracer.writeTrace and end as an empty string or a partly filled table rather than
 * exceptions.
 */
package com.torrarix.ia.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
* 	Encapsula la logica de las funciones CRC para controlar la integridad
*   de los ficheros
* 
 */
public class CRC{
	// Tabla de CRC para su calculo
	private  int crc_table[] = new int[256];
	
	/**
	 * Sets every one of the 256 entries, which calculateCRC needs because its index can take any
	 * value from 0 to 255. Every entry fits in 16 bits, so the running value never exceeds 0xFFFF.
	 */
	public CRC(){
		crc_table[0] = 0x0; 
		crc_table[1] = 0xC0C1; 
		crc_table[2] = 0xC181; 
		crc_table[3] = 0x140; 
		crc_table[4] = 0xC301; 
		crc_table[5] = 0x3C0; 
		crc_table[6] = 0x280; 
		crc_table[7] = 0xC241; 
		crc_table[8] = 0xC601; 
		crc_table[9] = 0x6C0; 
		crc_table[10] = 0x780; 
		crc_table[11] = 0xC741; 
		crc_table[12] = 0x500; 
		crc_table[13] = 0xC5C1; 
		crc_table[14] = 0xC481; 
		crc_table[15] = 0x440; 
		crc_table[16] = 0xCC01; 
		crc_table[17] = 0xCC0; 
		crc_table[18] = 0xD80; 
		crc_table[19] = 0xCD41; 
		crc_table[20] = 0xF00; 
		crc_table[21] = 0xCFC1; 
		crc_table[22] = 0xCE81; 
		crc_table[23] = 0xE40; 
		crc_table[24] = 0xA00; 
		crc_table[25] = 0xCAC1; 
		crc_table[26] = 0xCB81; 
		crc_table[27] = 0xB40; 
		crc_table[28] = 0xC901; 
		crc_table[29] = 0x9C0; 
		crc_table[30] = 0x880; 
		crc_table[31] = 0xC841; 
		crc_table[32] = 0xD801; 
		crc_table[33] = 0x18C0; 
		crc_table[34] = 0x1980; 
		crc_table[35] = 0xD941; 
		crc_table[36] = 0x1B00; 
		crc_table[37] = 0xDBC1; 
		crc_table[38] = 0xDA81; 
		crc_table[39] = 0x1A40; 
		crc_table[40] = 0x1E00; 
		crc_table[41] = 0xDEC1; 
		crc_table[42] = 0xDF81; 
		crc_table[43] = 0x1F40; 
		crc_table[44] = 0xDD01; 
		crc_table[45] = 0x1DC0; 
		crc_table[46] = 0x1C80; 
		crc_table[47] = 0xDC41; 
		crc_table[48] = 0x1400; 
		crc_table[49] = 0xD4C1; 
		crc_table[50] = 0xD581; 
		crc_table[51] = 0x1540; 
		crc_table[52] = 0xD701; 
		crc_table[53] = 0x17C0; 
		crc_table[54] = 0x1680; 
		crc_table[55] = 0xD641; 
		crc_table[56] = 0xD201; 
		crc_table[57] = 0x12C0; 
		crc_table[58] = 0x1380; 
		crc_table[59] = 0xD341; 
		crc_table[60] = 0x1100; 
		crc_table[61] = 0xD1C1; 
		crc_table[62] = 0xD081; 
		crc_table[63] = 0x1040; 
		crc_table[64] = 0xF001; 
		crc_table[65] = 0x30C0; 
		crc_table[66] = 0x3180; 
		crc_table[67] = 0xF141; 
		crc_table[68] = 0x3300; 
		crc_table[69] = 0xF3C1; 
		crc_table[70] = 0xF281; 
		crc_table[71] = 0x3240; 
		crc_table[72] = 0x3600; 
		crc_table[73] = 0xF6C1; 
		crc_table[74] = 0xF781; 
		crc_table[75] = 0x3740; 
		crc_table[76] = 0xF501; 
		crc_table[77] = 0x35C0; 
		crc_table[78] = 0x3480; 
		crc_table[79] = 0xF441; 
		crc_table[80] = 0x3C00; 
		crc_table[81] = 0xFCC1; 
		crc_table[82] = 0xFD81; 
		crc_table[83] = 0x3D40; 
		crc_table[84] = 0xFF01; 
		crc_table[85] = 0x3FC0; 
		crc_table[86] = 0x3E80; 
		crc_table[87] = 0xFE41; 
		crc_table[88] = 0xFA01; 
		crc_table[89] = 0x3AC0; 
		crc_table[90] = 0x3B80; 
		crc_table[91] = 0xFB41; 
		crc_table[92] = 0x3900; 
		crc_table[93] = 0xF9C1; 
		crc_table[94] = 0xF881; 
		crc_table[95] = 0x3840; 
		crc_table[96] = 0x2800; 
		crc_table[97] = 0xE8C1; 
		crc_table[98] = 0xE981; 
		crc_table[99] = 0x2940; 
		crc_table[100] = 0xEB01; 
		crc_table[101] = 0x2BC0; 
		crc_table[102] = 0x2A80; 
		crc_table[103] = 0xEA41; 
		crc_table[104] = 0xEE01; 
		crc_table[105] = 0x2EC0; 
		crc_table[106] = 0x2F80; 
		crc_table[107] = 0xEF41; 
		crc_table[108] = 0x2D00; 
		crc_table[109] = 0xEDC1; 
		crc_table[110] = 0xEC81; 
		crc_table[111] = 0x2C40; 
		crc_table[112] = 0xE401; 
		crc_table[113] = 0x24C0; 
		crc_table[114] = 0x2580; 
		crc_table[115] = 0xE541; 
		crc_table[116] = 0x2700; 
		crc_table[117] = 0xE7C1; 
		crc_table[118] = 0xE681; 
		crc_table[119] = 0x2640; 
		crc_table[120] = 0x2200; 
		crc_table[121] = 0xE2C1; 
		crc_table[122] = 0xE381; 
		crc_table[123] = 0x2340; 
		crc_table[124] = 0xE101; 
		crc_table[125] = 0x21C0; 
		crc_table[126] = 0x2080; 
		crc_table[127] = 0xE041; 
		crc_table[128] = 0xA001; 
		crc_table[129] = 0x60C0; 
		crc_table[130] = 0x6180; 
		crc_table[131] = 0xA141; 
		crc_table[132] = 0x6300; 
		crc_table[133] = 0xA3C1; 
		crc_table[134] = 0xA281; 
		crc_table[135] = 0x6240; 
		crc_table[136] = 0x6600; 
		crc_table[137] = 0xA6C1; 
		crc_table[138] = 0xA781; 
		crc_table[139] = 0x6740; 
		crc_table[140] = 0xA501; 
		crc_table[141] = 0x65C0; 
		crc_table[142] = 0x6480; 
		crc_table[143] = 0xA441; 
		crc_table[144] = 0x6C00; 
		crc_table[145] = 0xACC1; 
		crc_table[146] = 0xAD81; 
		crc_table[147] = 0x6D40; 
		crc_table[148] = 0xAF01; 
		crc_table[149] = 0x6FC0; 
		crc_table[150] = 0x6E80; 
		crc_table[151] = 0xAE41; 
		crc_table[152] = 0xAA01; 
		crc_table[153] = 0x6AC0; 
		crc_table[154] = 0x6B80; 
		crc_table[155] = 0xAB41; 
		crc_table[156] = 0x6900; 
		crc_table[157] = 0xA9C1; 
		crc_table[158] = 0xA881; 
		crc_table[159] = 0x6840; 
		crc_table[160] = 0x7800; 
		crc_table[161] = 0xB8C1; 
		crc_table[162] = 0xB981; 
		crc_table[163] = 0x7940; 
		crc_table[164] = 0xBB01; 
		crc_table[165] = 0x7BC0; 
		crc_table[166] = 0x7A80; 
		crc_table[167] = 0xBA41; 
		crc_table[168] = 0xBE01; 
		crc_table[169] = 0x7EC0; 
		crc_table[170] = 0x7F80; 
		crc_table[171] = 0xBF41; 
		crc_table[172] = 0x7D00; 
		crc_table[173] = 0xBDC1; 
		crc_table[174] = 0xBC81; 
		crc_table[175] = 0x7C40; 
		crc_table[176] = 0xB401; 
		crc_table[177] = 0x74C0; 
		crc_table[178] = 0x7580; 
		crc_table[179] = 0xB541; 
		crc_table[180] = 0x7700; 
		crc_table[181] = 0xB7C1; 
		crc_table[182] = 0xB681; 
		crc_table[183] = 0x7640; 
		crc_table[184] = 0x7200; 
		crc_table[185] = 0xB2C1; 
		crc_table[186] = 0xB381; 
		crc_table[187] = 0x7340; 
		crc_table[188] = 0xB101; 
		crc_table[189] = 0x71C0; 
		crc_table[190] = 0x7080; 
		crc_table[191] = 0xB041; 
		crc_table[192] = 0x5000; 
		crc_table[193] = 0x90C1; 
		crc_table[194] = 0x9181; 
		crc_table[195] = 0x5140; 
		crc_table[196] = 0x9301; 
		crc_table[197] = 0x53C0; 
		crc_table[198] = 0x5280; 
		crc_table[199] = 0x9241; 
		crc_table[200] = 0x9601; 
		crc_table[201] = 0x56C0; 
		crc_table[202] = 0x5780; 
		crc_table[203] = 0x9741; 
		crc_table[204] = 0x5500; 
		crc_table[205] = 0x95C1; 
		crc_table[206] = 0x9481; 
		crc_table[207] = 0x5440; 
		crc_table[208] = 0x9C01; 
		crc_table[209] = 0x5CC0; 
		crc_table[210] = 0x5D80; 
		crc_table[211] = 0x9D41; 
		crc_table[212] = 0x5F00; 
		crc_table[213] = 0x9FC1; 
		crc_table[214] = 0x9E81; 
		crc_table[215] = 0x5E40; 
		crc_table[216] = 0x5A00; 
		crc_table[217] = 0x9AC1; 
		crc_table[218] = 0x9B81; 
		crc_table[219] = 0x5B40; 
		crc_table[220] = 0x9901; 
		crc_table[221] = 0x59C0; 
		crc_table[222] = 0x5880; 
		crc_table[223] = 0x9841; 
		crc_table[224] = 0x8801; 
		crc_table[225] = 0x48C0; 
		crc_table[226] = 0x4980; 
		crc_table[227] = 0x8941; 
		crc_table[228] = 0x4B00; 
		crc_table[229] = 0x8BC1; 
		crc_table[230] = 0x8A81; 
		crc_table[231] = 0x4A40; 
		crc_table[232] = 0x4E00; 
		crc_table[233] = 0x8EC1; 
		crc_table[234] = 0x8F81; 
		crc_table[235] = 0x4F40; 
		crc_table[236] = 0x8D01; 
		crc_table[237] = 0x4DC0; 
		crc_table[238] = 0x4C80; 
		crc_table[239] = 0x8C41; 
		crc_table[240] = 0x4400; 
		crc_table[241] = 0x84C1; 
		crc_table[242] = 0x8581; 
		crc_table[243] = 0x4540; 
		crc_table[244] = 0x8701; 
		crc_table[245] = 0x47C0; 
		crc_table[246] = 0x4680; 
		crc_table[247] = 0x8641; 
		crc_table[248] = 0x8201; 
		crc_table[249] = 0x42C0; 
		crc_table[250] = 0x4380; 
		crc_table[251] = 0x8341; 
		crc_table[252] = 0x4100; 
		crc_table[253] = 0x81C1; 
		crc_table[254] = 0x8081; 
		crc_table[255] = 0x4040; 
	}
	
	/**
	 * Reads the file named by filelog into one array sized from its length and returns
	 * calculateCRC of it. If opening or reading throws, or an Error such as failing to allocate
	 * the buffer occurs, the problem is traced and "" is returned. An empty file yields "0", so ""
	 * only results from a failure.
	 */
	public String getCRC(String filelog){
		String ret = "";
		try{
			try {
		          RandomAccessFile raf =
		                    new RandomAccessFile(filelog,"r");
		          byte[] buffer = new byte[(int) raf.length()];
		
		          raf.read(buffer, 0, (int) raf.length());
		
		          raf.close();
		          // Calcula y devuelve el CRC del archivo de entrada
		          ret = calculateCRC(buffer);
		          
		}catch(Exception e){
			Tracer.writeTrace("Integrity","CRC - getCRC: "+e.toString());
		}
		}catch(Exception e){
			Tracer.writeTrace("Integrity","CRC - getCRC: "+e.toString());
		}
		catch(Error err){
			Tracer.writeTrace("Integrity","CRC - getCRC: "+err.toString());
		}
		return ret;
	}
	
	/**
	 * Goes through the bytes in order. Each step shifts the running value right by 8 and XORs in
	 * the table entry chosen by the low byte of the running value XOR the current byte value. The
	 * start value is 0.
	 */
	private String calculateCRC(byte[] buffer){
		String ret = "";
		int crc = 0;
		
		for (int n = 0; n < buffer.length; n++) {
			int c = 0;
			
						
			try{
				// Math.abs maps the signed byte to 0..128, with -128 becoming 128, so the XOR with
				// crc & 0xff stays within 0..255 and the index is always in range. For example,
				// byte 0x81 (-127) gives c = 127.
				c = Math.abs(buffer[n]);
				// Worked example for bytes 0x01, 0x02 starting from 0. First step: index 1, so crc
				// becomes 0xC0C1. Second step: index 0xC1 ^ 0x02 = 195, so crc becomes 0xC0 ^
				// 0x5140 = 0x5180.
				crc = ((crc >> 8) ^ crc_table[((crc  & 0xff) ^ c)]);
				
			} catch(Exception e){
				Tracer.writeTrace("Integrity","CRC - calculateCRC: "+e.toString());
			}
		}
		
		int salida = crc;
		// toHexString gives lowercase digits without leading zeros, so 0x0A3F becomes "a3f".
		// Expected values compared in validateCRC must be in that same form.
		ret = Integer.toHexString(salida);
	
		
		return ret;
	}
	
	/**
	 * Returns true only when the freshly computed string equals CRC1 exactly, including letter
	 * case, and a null CRC1 gives false. Because a read failure yields "", an expected value of ""
	 * matches any unreadable file.
	 */
	public boolean validateCRC(String filelog, String CRC1){
		boolean ret = false;
		String CRC2 = getCRC(filelog);
			if (CRC2.equals(CRC1)){
				ret = true;
			} else{
				ret = false;
			}
			return ret;
	}
	
	/**
	 * Maps each component name to its expected CRC string, splitting each line at its first '#'. A
	 * repeated name keeps the value from its last line. A line without '#' makes substring throw;
	 * this is traced, and the entries read up to that point are returned.
	 */
	public Hashtable getComponentCRC(String filelogname){
		Hashtable retCRC = new Hashtable();
		
		
		try{
			
			BufferedReader bufReader = new BufferedReader(new FileReader(filelogname));
			String readL  = "";
			String componentname = "";
			String componentCRC = "";
			
			// The inner loop reads up to end of file, so this check only decides whether anything
			// is read at all. An empty file gives an empty table.
			while(bufReader.ready()){
				
				// Cada linea tiene el formato nombre#crc
				while((readL = bufReader.readLine())!= null){
					componentname = readL.substring(0,readL.indexOf('#'));
					componentCRC = readL.substring(readL.indexOf('#')+1);
					retCRC.put(componentname,componentCRC);
				}
							
			}
			bufReader.close();
			return retCRC;
			
		}catch(Exception e){
			Tracer.writeTrace("Integrity","CRC - getComponentCRC: "+e.toString());
		}
		
		return retCRC;
		
	}
	
}
