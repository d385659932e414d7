/*
 * Collects every symbol and number, in call order and without separators, into one buffer that
 * getText returns.
 */
package com.evtefen.starlight.writer;

public class StringExpressionWriter extends ExpressionWriter {

	private StringBuffer buffer = new StringBuffer();

	@Override
	public void writeSymbol(String text) {
		buffer.append(text);
	}

	@Override
	public void writeNumber(String text) {
		buffer.append(text);
	}

	public String getText() {
		return buffer.toString();
	}

}
