package com.evtefen.starlight.exception;

/**
 * Behaves like its parent: a resource id of 0 means no localized text.
 */
public class SyntaxErrorException extends StarlightException {

	public SyntaxErrorException() {
		super();
	}

	public SyntaxErrorException(String s, int resourceId) {
		super(s, resourceId);
	}

	public SyntaxErrorException(String s, int resourceId, String suffix) {
		super(s, resourceId, suffix);
	}

}
