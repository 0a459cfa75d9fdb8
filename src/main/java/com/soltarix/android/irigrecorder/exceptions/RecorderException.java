/*
 * Checked exception with an optional message and no state beyond what Exception holds.
 */
package com.soltarix.android.irigrecorder.exceptions;

public final class RecorderException extends Exception {

	public RecorderException() {
		super();
	}
	
	public RecorderException(String message) {
		super(message);
	}
}
