/*
 * An unchecked exception carrying an optional Android string resource id and a suffix. getMessage
 * appends the suffix to the plain message. toLocalizedMessage resolves the resource and appends
 * the suffix.
 */
package com.evtefen.starlight.exception;

import android.content.res.Resources;

public class StarlightException extends RuntimeException {

	private int resourceId = 0;
	private String suffix = "";

	public StarlightException() {
		super();
	}

	public StarlightException(String message) {
		super(message);
	}
	
	public StarlightException(String message, int resourceId, String suffix) {
		super(message);
		this.resourceId = resourceId;
		this.suffix = suffix;
	}

	public StarlightException(String message, int resourceId) {
		super(message);
		this.resourceId = resourceId;
	}
	
	public String toLocalizedMessage(Resources resources) {
		// A resourceId of 0 skips the lookup, so only the suffix is returned.
		return (resourceId != 0 ? resources.getString(resourceId) : "") + suffix;
	}

	@Override
	public String getMessage() {
		// A null message becomes "null" followed by the suffix, by string concatenation.
		return super.getMessage() + suffix;
	}
}
