package com.weldazo.cssdk.main.exception;

/**
 * An SDK call that is not allowed in the current state.
 */
public class CSUnValidateOperationException extends Exception {

	public CSUnValidateOperationException(String message) {
		super(message);
	}
}
