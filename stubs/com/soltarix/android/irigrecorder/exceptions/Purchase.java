package com.soltarix.android.irigrecorder.exceptions;

/**
 * Stand-in for the in-app billing helper's purchase record. The stand-in never completes a
 * purchase, so none is ever made.
 */
public final class Purchase {
	private Purchase() {
	}
}
