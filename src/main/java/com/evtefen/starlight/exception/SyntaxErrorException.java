/*
 * A StarlightException subtype that forwards each constructor's arguments to the matching
 * superclass constructor.
 */
package com.evtefen.starlight.exception;

public class SyntaxErrorException extends StarlightException {

	public SyntaxErrorException() {
		super();
	}

	public SyntaxErrorException(String message, int resourceId) {
		super(message, resourceId);
	}

	public SyntaxErrorException(String message, int resourceId, String suffix) {
		super(message, resourceId, suffix);
	}

}
