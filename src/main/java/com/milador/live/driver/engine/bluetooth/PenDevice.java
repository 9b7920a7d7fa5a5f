/*
 * Holds a pen's name, given once to the constructor and only read afterwards.
 */
package com.milador.live.driver.engine.bluetooth;

public class PenDevice
{
	private String _name;
	
	public PenDevice(String aName)
	{
			_name = aName;
	}
	
	public String getName()
	{
			return _name;
	}
}
