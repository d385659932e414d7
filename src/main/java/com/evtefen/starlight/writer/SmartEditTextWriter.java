/*
 * Types an expression into a SmartEditText, one inserted piece at a time. Division, power and
 * square root are handled here: the second operand, or the root's argument, is printed without
 * parentheses and then leaveTemplate is called. All other kinds fall back to the base print, whose
 * recursive calls come back through this override.
 */
package com.evtefen.starlight.writer;

import com.evtefen.smartedittext.SmartEditText;
import com.evtefen.starlight.Expression;
import com.evtefen.starlight.MathFunction;

public class SmartEditTextWriter extends ExpressionWriter {
	private final SmartEditText editText;

	public SmartEditTextWriter(SmartEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public void print(Expression expr) {
		if (expr.isFunctionOf(MathFunction.DIV)) {
			printArg(expr.getArg(0), MathFunction.MUL.getPrecedence() - 1);
			writeSymbol("/");
			// The denominator is never wrapped, unlike in the base print, and leaveTemplate
			// follows it.
			print(expr.getArg(1));
			exitTemplate();
		} else if (expr.isFunctionOf(MathFunction.POW)) {
			printWrapped(!isAtomic(expr.getArg(0)), expr.getArg(0));
			writeSymbol("^");
			print(expr.getArg(1));
			exitTemplate();
		} else if (expr.isFunctionOf(MathFunction.SQRT)) {
			writeSymbol("\u221a");
			print(expr.getArg(0));
			exitTemplate();
		} else
			super.print(expr);
	}

	@Override
	public void writeSymbol(String text) {
		editText.insertSymbol(text);
	}

	@Override
	public void writeNumber(String text) {
		editText.insertNumber(text);
	}
	
	private void exitTemplate() {
		editText.leaveTemplate();
	}

}
