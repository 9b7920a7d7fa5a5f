/*
 * Settings that turn off auto discovery, scanning for a new pen and DP201 mode, so
 * StateBluetoothServer picks ProtocolApe.
 */
package com.milador.live.driver.engine;

import com.milador.live.penaccess.client.ISettings;

public class DefaultSettings implements ISettings {
	private static final long serialVersionUID = 1L;
	public boolean autoDiscover() {return false;}
	public boolean scanForNewPen() {return false;}
	public boolean enableDP201() {return false;}
}
