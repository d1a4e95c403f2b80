/*
 * Checked exception that carries only the message string it is given.
 */
package com.linecorp.mobilesec.litmus;

public class IntegrityCheckError extends Exception {

	public IntegrityCheckError(String errorStr) {
		super(errorStr);
	}
}
