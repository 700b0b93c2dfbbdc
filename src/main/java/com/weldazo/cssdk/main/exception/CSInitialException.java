package com.weldazo.cssdk.main.exception;

/**
 * The SDK cannot be initialised (missing permission, bad user name or account id).
 */
public class CSInitialException extends Exception {

	public CSInitialException(String message) {
		super(message);
	}
}
