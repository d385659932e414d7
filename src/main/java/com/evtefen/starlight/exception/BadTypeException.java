/*
 * An exception whose Kind constructor builds a message naming the expected type, for example INT
 * gives "type must be a(n) integer".
 */
package com.evtefen.starlight.exception;

import com.evtefen.starlight.Expression;

public class BadTypeException extends StarlightException {
	BadTypeException() {
		super();
	}

	public BadTypeException(String message) {
		super(message);
	}
	
	public BadTypeException(Expression.Kind kind) {
		super(describeType(kind));
	}

	private static String describeType(Expression.Kind kind) {
		// A Kind without a case here leaves no type name after the message prefix.
		String type = "";
		switch (kind) {
			case FUNC:  type = "function";   break;
			case VAR:   type = "variable";   break;
			case REAL:  type = "real number"; break;
			case INT:   type = "integer";    break;
			case LIST:  type = "list";       break;
	
		}
		return "type must be a(n) " + type;
	}
}
