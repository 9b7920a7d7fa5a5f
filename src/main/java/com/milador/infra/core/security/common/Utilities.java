/*
 * Static helpers for byte arrays: hex formatting and parsing, conditional trace output, and
 * big-endian conversion between byte and int arrays. RIJNDAEL is the class name that SignedHash
 * passes to SymmetricCryptoFactory.create.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.protocol.BadDataFormatException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Utilities {
	public static final String RIJNDAEL = "com.milador.infra.core.security.common.Rijndael";
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first, so 0xA7 gives "a7". Nibbles 0
	 * to 9 go through the integer append, which prints the decimal digit.
	 */
	public static String byteToHex(byte[] value)
	{
		char[] hexToChar = {'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuffer sb = new StringBuffer(value.length*2);
		for (int i = 0;i < value.length; i++) {
		    byte temp = (byte)((value[i] & 0xf0) >>> 4);
			byte right = (byte)(value[i]&(0x0f));
			if(temp>9)
			{
				temp -= 10; 
				sb.append(hexToChar[temp]); //Convert index to hex value
			}
			else
			{
				sb.append(temp); //Append plain int value
			}
			if(right>9)
			{
				right -= 10; 
				sb.append(hexToChar[right]); //Convert index to hex value
			}
			else
			{
				sb.append(right); //Append plain int value
			}
		}
		return sb.toString();

	}

	/**
	 * Writes a header of msg[length]: followed by hex rows that each start with 0x, with a new row
	 * every 64 bytes.
	 */
	public static String printByteArray(byte[] b, String msg) {
	    char[] hexToChar = {'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuffer sb = new StringBuffer(b.length*2 + 255);
		sb.append(msg + "[");sb.append(b.length); sb.append("]:");
		sb.append("\n0x");
		for (int i = 0; i < b.length; i++) {
			if (i > 0 && ((i % 64) == 0)) {
				sb.append("\n0x");
			}
		 	byte temp = (byte)((b[i] & 0xf0) >>> 4);
		 	byte right = (byte)(b[i]&(0x0f));
			if(temp>9)
			{
				temp -= 10; 
				sb.append(hexToChar[temp]); //Convert index to hex value
			}
			else
			{
				sb.append(temp); //Append plain int value
			}
			if(right>9)
			{
				right -= 10; 
				sb.append(hexToChar[right]); //Convert index to hex value
			}
			else
			{
				sb.append(right); //Append plain int value
			}	
		}		
		return sb.toString();
	}
	

	/**
	 * Odd lengths return null. Each pair is parsed base 16 and then narrowed, so "ff" gives 255
	 * and then -1, and non-hex characters throw NumberFormatException.
	 */
	public static byte[] hexToByte(StringBuffer sb) {
		if (sb.length() % 2 != 0) {
			return null;
		}
		int len = sb.length()/2;
		byte[] b = new byte[len];
		for (int p = 0; p < len; p++ ) {
			b[p] = (byte)Short.parseShort(sb.substring(p*2, p*2+2),16);
		}
		return b;
	}

	public static void traceByteArray(Object sourceObj,byte[] b, String msg) {
		// The hex string is built only when tracing is on for sourceObj.
		if (Log.isTraced(sourceObj))
		{
			String dbgMsg = printByteArray(b,msg);
			Log.trace(sourceObj, dbgMsg);
		}
		return;
	}

	/**
	 * Reads big-endian ints; the length must be a multiple of 4, so 8 bytes give two ints.
	 */
	public static int[] bytes2ints(byte[] bytes) throws BadDataFormatException, IOException 
	{
		if ((bytes.length % 4) != 0) 
		{
			throw new BadDataFormatException(" Converting byte[] to int[] failed ");
		}
		int[] ints = new int[bytes.length / 4];
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		for (int i = 0; i < ints.length; i++)
			ints[i] = dis.readInt();
		return ints;
	}
	
	/**
	 * Inverse of bytes2ints, writing four big-endian bytes per int.
	 */
	public static byte[] ints2bytes(int[] ints) throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < ints.length; i++)
			dos.writeInt(ints[i]);
		return baos.toByteArray();
	}
}
