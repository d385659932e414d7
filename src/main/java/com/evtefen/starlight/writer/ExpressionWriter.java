/*
 * Renders an Expression tree as infix text by recursive print, sending each piece to the abstract
 * writeSymbol or writeNumber that a subclass implements. printArg and printWrapped decide
 * parentheses: needsParens compares a compound argument's precedence with a threshold, while
 * powers and factorials wrap any compound operand. Subclasses may override print, and recursive
 * calls reach the override through dynamic dispatch.
 */
package com.evtefen.starlight.writer;

import com.evtefen.starlight.Expression;
import com.evtefen.starlight.MathFunction;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class ExpressionWriter {
	private static final DecimalFormat REAL_FORMAT = new DecimalFormat("#######0.####;(-#######0.####)", new DecimalFormatSymbols(Locale.ENGLISH));
	private static final DecimalFormat SCI_FORMAT = new DecimalFormat("0.####E0;(-0.####E0)", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * English symbols keep '.' as the decimal separator on any device locale. The negative
	 * subpattern wraps the value in parentheses, so -2.5 prints as "(-2.5)", with up to twelve
	 * fraction digits and trailing zeros dropped.
	 */
	private static final DecimalFormat PRECISE_FORMAT = new DecimalFormat("#######0.############;(-#######0.############)", new DecimalFormatSymbols(Locale.ENGLISH));
	private static final DecimalFormat PRECISE_SCI_FORMAT = new DecimalFormat("0.############E0;(-0.############E0)", new DecimalFormatSymbols(Locale.ENGLISH));
	
	public void print(Expression expr) {
		Expression.Kind kind = expr.getType();
		if (kind == Expression.Kind.VAR)
			writeSymbol(Character.toString(expr.getVar()));
		else if (kind == Expression.Kind.REAL)
			writeNumber(expr.getRealValue().format(PRECISE_FORMAT, PRECISE_SCI_FORMAT, -4, 9));
		else if (kind == Expression.Kind.INT) {
			// Negative integers are parenthesised, so -3 prints as "(-3)".
			if (expr.getInt() < 0) {
				writeSymbol("(");
				writeNumber(String.valueOf(expr.getInt()));
				writeSymbol(")");
			}
			else
				writeNumber(String.valueOf(expr.getInt()));
		} else if (kind == Expression.Kind.LIST) {
			// Lists print as "(a,b,c)", and an empty list as "()".
			writeSymbol("(");
			for (int i = 0; i < expr.argCount(); ++i) {
				print(expr.getArg(i));
				if (i < expr.argCount() - 1)
					writeSymbol(",");
			}
			writeSymbol(")");
		} else if (expr.isFunctionOf(MathFunction.E) || expr.isFunctionOf(MathFunction.PI) || expr.isFunctionOf(MathFunction.G)) {
			writeSymbol(expr.getFunction().getSymbol());
		} else {
			// A function node with no arguments that is not one of the three constants above
			// prints as 0.
			if (expr.argCount() == 0)
				writeSymbol("0");
			else if (expr.isFunctionOf(MathFunction.NEG)) {
				writeSymbol("-");
				// A compound argument is wrapped when its precedence is at or below SUB's.
				printArg(expr.getArg(0), MathFunction.SUB.getPrecedence());
			}
			else if (expr.isFunctionOf(MathFunction.SUM)) {
				// The first term is never wrapped. For a SUM precedence of p, later compound terms
				// at p-1 or above print bare, and those at p-2 or below are wrapped.
				print(expr.getArg(0));
				for (int i = 1; i < expr.argCount(); ++i) {
					writeSymbol("+");
					printArg(expr.getArg(i), MathFunction.SUM.getPrecedence() - 2);
				}
			}
			else if (expr.isFunctionOf(MathFunction.SUB)) {
				// Only arguments 0 and 1 are printed. A right operand that is itself SUB has equal
				// precedence and is wrapped, so a-(b-c) stays distinct from a-b-c.
				print(expr.getArg(0));
				writeSymbol("-");
				printArg(expr.getArg(1), MathFunction.SUB.getPrecedence());
			} else if (expr.isFunctionOf(MathFunction.MUL)) {
				// The threshold is one below MUL's, so a nested product prints bare, as in a*b*c.
				printArg(expr.getArg(0), MathFunction.MUL.getPrecedence() - 1);
				for (int i = 1; i < expr.argCount(); ++i) {
					writeSymbol("*");
					printArg(expr.getArg(i), MathFunction.MUL.getPrecedence() - 1);
				}
			} else if (expr.isFunctionOf(MathFunction.DIV)) {
				// The numerator is treated like a product factor. The denominator is wrapped at
				// DIV's own precedence, so a/(b/c) keeps its parentheses.
				printArg(expr.getArg(0), MathFunction.MUL.getPrecedence() - 1);
				writeSymbol("/");
				printArg(expr.getArg(1), MathFunction.DIV.getPrecedence());
			} else if (expr.isFunctionOf(MathFunction.POW)) {
				// Any compound base or exponent is wrapped, whatever its precedence, for example
				// (a+b)^(c*d).
				printWrapped(!isAtomic(expr.getArg(0)), expr.getArg(0));
				writeSymbol("^");
				printWrapped(!isAtomic(expr.getArg(1)), expr.getArg(1));
			} else if (expr.isFunctionOf(MathFunction.FACTORIAL)) {
				Expression argument = expr.getArg(0);
				// A factorial operand is also wrapped, so (n!)! cannot print as n!!, which reads
				// as a double factorial.
				printWrapped(!isAtomic(argument) || argument.isFunctionOf(MathFunction.FACTORIAL) || argument.isFunctionOf(MathFunction.DOUBLE_FACTORIAL), argument);
				writeSymbol("!");
			} else if (expr.isFunctionOf(MathFunction.DOUBLE_FACTORIAL)) {
				Expression argument = expr.getArg(0);
				printWrapped(!isAtomic(argument) || argument.isFunctionOf(MathFunction.FACTORIAL) || argument.isFunctionOf(MathFunction.DOUBLE_FACTORIAL), argument);
				writeSymbol("!!");
			} else if (expr.isFunctionOf(MathFunction.EQU)) {
				print(expr.getArg(0));
				writeSymbol("=");
				print(expr.getArg(1));
			} else {
				// Prints as symbol(a,b,...), with arguments printed unwrapped.
				writeSymbol(expr.getFunction().getSymbol() + "(");
				for (int i = 0; i < expr.argCount(); ++i) {
					print(expr.getArg(i));
					if (i < expr.argCount() - 1)
						writeSymbol(",");
				}
				writeSymbol(")");
			}
		}
	}
	
	protected void printArg(Expression arg, int precedence) {
		printWrapped(needsParens(arg, precedence), arg);
	}
	
	protected void printWrapped(boolean wrap, Expression arg) {
		if (wrap) {
			writeSymbol("(");
			print(arg);
			writeSymbol(")");
		} else
			print(arg);
	}
	
	// compound expressions whose function binds no tighter than the given precedence get parentheses
	private static boolean needsParens(Expression expr, int precedence) {
		// Atomic arguments are never wrapped. Since isAtomic holds for every non-function and for
		// every function outside the six compound ones, only those six can be parenthesised here.
		return (!expr.isFunction() || expr.getFunction().getPrecedence() <= precedence) & !isAtomic(expr);
	}
	
	/**
	 * FACTORIAL, EQU, the constants and any other function outside the six listed count as atomic.
	 */
	protected static boolean isAtomic(Expression expr) {
		if (expr.isFunction()) {
			MathFunction func = expr.getFunction();
			// sums, differences, products, quotients, powers and negations are compound
			return func != MathFunction.MUL && func != MathFunction.SUB && func != MathFunction.SUM && func != MathFunction.DIV && func != MathFunction.POW && func != MathFunction.NEG;
		}
		else
			return true;
	}
	
	/**
	 * Pieces arrive in output order. Numbers come through writeNumber and everything else through
	 * writeSymbol.
	 */
	abstract void writeSymbol(String text);
	abstract void writeNumber(String text);
}
