/*
 * Helpers that recognise pens by Bluetooth name or address, format a numeric address and list
 * bonded pens. getPairedList reads the bonded set through DependencyInjector. It keeps a device
 * when, in DP201 mode, its name starts with a known prefix, or otherwise when its address passes
 * isBoxer, and it drops repeated addresses.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.milador.live.driver.di.DependencyInjector;

import java.util.Set;
import java.util.Vector;

public class PenUtil
{
	private static final String[] V2_PEN_IDENTIFIERS = new String[] {"LZ","DP-201", "Pen ", "Milador Digital Pen DP-201"};
	private static final String BOXER_BT_ADDRESS_RANGE = "7:CF";
	
	/**
	 * A null name yields false. The match is by prefix and case-sensitive, so "Pen 42" matches but
	 * "pen 42" does not.
	 */
	static public boolean isDP201(String aName)
	{
		for (int i = 0; aName != null && i < V2_PEN_IDENTIFIERS.length; ++i)
			if (aName.startsWith(V2_PEN_IDENTIFIERS[i]))
					return true;
		return false;
	}

	/**
	 * For "00:07:cf:11:22:33" the slice is "7:cf", which is uppercased and then matches. The
	 * address must have at least eight characters, or substring throws.
	 */
	static public boolean isBoxer(String aAddress)
	{
		// Check for valid boxer address (characters 4-7 of the Bluetooth address are 7:CF)
		if (aAddress.substring(4, 8).toUpperCase().equals(BOXER_BT_ADDRESS_RANGE))
			return true;
		return false;
	}
	
	static public boolean isBonded(BluetoothDevice aDevice)
	{
		return aDevice.getBondState() == BluetoothDevice.BOND_BONDED;
	}
	
	/**
	 * Pads the hex digits on the left with zeros to twelve, then joins them in pairs with colons.
	 * For example, 0x1A2B3C becomes "0000001A2B3C" and then "00:00:00:1A:2B:3C".
	 */
	static public String formatBTAddress(long aAddress)
	{
		try {
			char[] address = Long.toHexString(aAddress).toUpperCase().toCharArray();
			char[] addr = new char[12];
			for(int i=0; i < addr.length; i++) addr[i] = '0';
			// A value with more than twelve hex digits, such as any negative long, gives a
			// negative offset here and throws; the catch then falls back to plain lowercase hex.
			System.arraycopy(address, 0, addr, addr.length - address.length, address.length);
			StringBuffer s = new StringBuffer();
			int i = 0;
			for(; i < addr.length; )
			{
				s.append(addr[i++]);
				s.append(addr[i++]);
				if (i < addr.length)
					s.append(':');
			}
			return s.toString();
		} catch (Exception e)
		{
		}
		return Long.toHexString(aAddress);	
	}
	
	static public Vector<BluetoothDevice> getPairedList(boolean aDP201)
	{
		Vector<BluetoothDevice> devices = new Vector<BluetoothDevice>();
		
		// The bonded set comes through the injected adapter, so initialise must have run on
		// DependencyInjector.
		Set<BluetoothDevice> pairedDevices = DependencyInjector.instance().getAdapter().getBondedDevices();

		// Look through paired devices for pens.
		if ((pairedDevices != null) && (pairedDevices.size() > 0))
		{
		    for (BluetoothDevice device : pairedDevices)
		    {
		    	String address = device.getAddress();
		    	String name = null;
		    	// getName can throw or return null; both cases end as "UNKNOWN", which none of the
		    	// DP201 prefixes accepts.
		    	try
		    	{
		    		name = device.getName();
		    	} catch (Exception e)
		    	{
		    	}
		    	if (name == null)
		    		name = "UNKNOWN";
		    	if ((aDP201 && isDP201(name)) || (!aDP201 && isBoxer(address))) 
		    	{
		    		// Found pen in paired list.
		    		if (!contains(devices, address))
		    			devices.add(device);
		    	}
		    }
		    
		}
	    return devices;
	}

	/**
	 * Compares devices by address string, not by object identity.
	 */
	private static boolean contains(Vector<BluetoothDevice> aArray, String aAddress) {
		for (int i = 0; i < aArray.size(); ++i)
			if (aArray.elementAt(i).getAddress().equals(aAddress)) return true;
		return false;
	}
}
