/*
 * Holds one process-wide IObjectCreator and hands out its IBluetoothAdapter, so callers reach
 * Bluetooth through instance().getAdapter().
 */
package com.milador.live.driver.di;

public class DependencyInjector implements IObjectCreator {
	private static DependencyInjector _singleton;
	
	public static DependencyInjector instance() {
		if (_singleton == null) {
			_singleton = new DependencyInjector();
		}
		return _singleton;
	}
	
	private IObjectCreator _adapter;
	
	private DependencyInjector() {}
	
	public void initialise(IObjectCreator aFacade) {
		_adapter = aFacade;
	}
	
	/**
	 * initialise must run first; until it does, _adapter is null and this call throws
	 * NullPointerException.
	 */
	public IBluetoothAdapter getAdapter() {
		return _adapter.getAdapter();
	}
}
