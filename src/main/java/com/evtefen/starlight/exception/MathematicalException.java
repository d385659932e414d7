/*
 * A StarlightException subtype whose constructors pass their arguments straight to the matching
 * superclass constructors.
 */
package com.evtefen.starlight.exception;

public class MathematicalException extends StarlightException {

    public MathematicalException() {
        super();
    }

    public MathematicalException(String message, int resourceId) {
        super(message, resourceId);
    }

    public MathematicalException(String message, int resourceId, String suffix) {
        super(message, resourceId, suffix);
    }
}
