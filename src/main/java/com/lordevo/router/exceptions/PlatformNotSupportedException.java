package com.lordevo.router.exceptions;

/**
 * Thrown when the device cannot give the app its storage folders (FileSystemAPI, FileTools).
 */
public class PlatformNotSupportedException extends Exception {

	public PlatformNotSupportedException() {
		super("The platform does not support the application's storage");
	}
}
