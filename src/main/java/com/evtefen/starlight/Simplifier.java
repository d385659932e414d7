/*
 * Rewrites expression trees in place, first toward a canonical form for simplifying and then back
 * toward a readable form for output. simplify first calls expandNegation, which turns SUB, NEG and
 * DIV into SUM, MUL and POW with -1. It then simplifies the children, flattens nested sums and
 * products, and applies rules for the node's function: known values for LN, SIN and COS, POW
 * identities and integer powers, like-term collection in sums, and exponent collection in
 * products. rewriteDivisions does the reverse for display, turning -1 powers into DIV and negative
 * factors into NEG. Every method mutates the Expression passed in and returns nothing.
 */
package com.evtefen.starlight;

import java.util.ArrayList;
import java.util.Vector;

/******************************************************************************
 * Simplifies expressions.                                                    *
 ******************************************************************************/
public class Simplifier {

	/**************************************************************************
	 * Merges nested sums and products into their parent sum or product.      *
	 **************************************************************************/
	public static void flatten(Expression expr) {
		// Children are flattened first, so any child spliced in is already flat. For example,
		// SUM(a, SUM(b, SUM(c, d))) first becomes SUM(a, SUM(b, c, d)) and then SUM(a, b, c, d).
		for(int i = 0; i < expr.argCount(); ++i)
			flatten(expr.getArg(i));

		if(expr.isFunctionOf(MathFunction.SUM)) {
			for(int i = 0; i < expr.argCount(); ++i) {
				if(expr.getArg(i).isFunctionOf(MathFunction.SUM)) {
					ExprUtil.spliceChild(expr, i);
					// After a splice the same index is examined again, so whatever now sits at
					// position i is checked rather than skipped.
					--i;
				}
			}
			// A sum left with a single argument is replaced by that argument.
			if(expr.argCount() == 1)
				expr.copyFrom(expr.getArg(0));
		}

		if(expr.isFunctionOf(MathFunction.MUL)) {
			for(int i = 0; i < expr.argCount(); ++i) {
				if(expr.getArg(i).isFunctionOf(MathFunction.MUL)) {
					ExprUtil.spliceChild(expr, i);
					--i;
				}
			}
			if(expr.argCount() == 1)
				expr.copyFrom(expr.getArg(0));
		}
	}

	/**************************************************************************
	 * Simplifies a function expression.                                      *
	 **************************************************************************/
	
	public static void simplify(Expression expr) {
		// Non-function nodes are returned unchanged.
		if(!expr.isFunction())
			return;

		// Expanding first means the cases below see no SUB, NEG or DIV nodes and only need to
		// handle SUM, MUL, POW and the named functions.
		expandNegation(expr);
		for(int i = 0; i < expr.argCount(); ++i) {
			simplify(expr.getArg(i));
		}

		// Flattening runs after the children are simplified, because a child may only have become
		// a SUM or MUL during that step.
		flatten(expr);
		if(expr.isFunctionOf(MathFunction.LN)) {
			if(expr.getArg(0).isFunctionOf(MathFunction.E)) {
				expr.setInt(1);
			}
		}

		else if(expr.isFunctionOf(MathFunction.SIN)) {
			if(expr.getArg(0).isFunctionOf(MathFunction.PI)) {
				expr.setInt(0);
			}

			else if(expr.getArg(0).isIntOf(0)) {
				expr.setInt(0);
			}
		}

		else if(expr.isFunctionOf(MathFunction.COS)) {
			if(expr.getArg(0).isFunctionOf(MathFunction.PI)) {
				expr.setInt(-1);
			}

			else if(expr.getArg(0).isIntOf(0)) {
				expr.setInt(1);
			}
		}

		else if(expr.isFunctionOf(MathFunction.POW)) {
			// The checks run in this order: base 1, base 0, exponent 1, exponent 0, then integer
			// base with integer exponent.
			if(expr.getArg(0).isIntOf(1)) {
				expr.setInt(1);
			}

			else if(expr.getArg(0).isIntOf(0)) {
				expr.setInt(0);
			}

			else if(expr.getArg(1).isIntOf(1)) {
				expr.copyFrom(expr.getArg(0));
			} else {
				if(expr.getArg(1).isIntOf(0)) {
					expr.setInt(1);
				}
				// integer base raised to an integer exponent
				else if(expr.getArg(0).isInt() &&
						expr.getArg(1).isInt()) {
					long base = expr.getArg(0).getInt();
					// The exponent is narrowed to int. A negative exponent is raised by its
					// absolute value and then inverted, so 2^-3 computes 8 and becomes POW(8, -1).
					int exp = (int)expr.getArg(1).getInt();
					boolean negExp = exp < 0;
					if(negExp) exp = -exp;
	
					Calculator calc = new Calculator();
					calc.setInput(base);
	
					calc.pow(exp);
					if(negExp) {
						// The node is reset to POW and its two existing argument slots are
						// overwritten in place.
						expr.setFunction(MathFunction.POW);
						expr.getArg(0).copyFrom(calc.toExpression());
						expr.getArg(1).setInt(-1);
					} else {
						expr.copyFrom(calc.toExpression());
					}
				}
			}
		}

		else if(expr.isFunctionOf(MathFunction.SUM)) {
			// coefficients[j] holds the summed coefficient of the like term terms[j]; the two lists
			// stay index-aligned.
			ArrayList<Fraction> coefficients = new ArrayList<Fraction>();
			ArrayList<Expression> terms = new ArrayList<Expression>();

			for(int i = 0; i < expr.argCount(); ++i) {
				// The term is the like-term key and is compared with matchesUnordered, so factor
				// order does not matter. Its coefficient comes from toFraction of the full
				// argument. For 3*x + 2*x, if the keys match, the coefficient becomes 5.
				Expression term = ExprUtil.dropUnitFactors(expr.getArg(i));
				int j;
				for(j = 0; j < coefficients.size(); ++j) {
					if(ExprUtil.matchesUnordered(terms.get(j), term)) {
						Fraction coeff = coefficients.get(j);
						coeff.add(ExprUtil.toFraction(expr.getArg(i)));
						coefficients.set(j, coeff);
						break;
					}
				}

				// Reaching the end of the list means no earlier term matched, so a new entry
				// starts.
				if(j == coefficients.size()) {
					coefficients.add(ExprUtil.toFraction(expr.getArg(i)));
					terms.add(term);
				}
			}
			
			expr.clearArgs();
			for(int i = 0; i < coefficients.size(); ++i) {
				Fraction coeff = coefficients.get(i);
				// A like-term entry whose coefficient summed to zero, or whose key is the integer
				// 0, contributes nothing and is dropped.
				if(coeff.numerator == 0 ||
						terms.get(i).isIntOf(0)) {
					continue;
				}

				Expression prod = Expression.ofFunction(MathFunction.MUL);
				// A coefficient n/d is rebuilt as n * d^-1 * term, omitting unit parts. For
				// example, 3/2 with x gives MUL(3, POW(2, -1), x). An integer key is left out
				// because its value is already in the coefficient.
				if(coeff.numerator != 1) prod.addArg(Expression.ofInt(coeff.numerator));
				if(coeff.denominator != 1)
					prod.addArg(Expression.ofBinary(MathFunction.POW, 
							Expression.ofInt(coeff.denominator),
									Expression.ofInt(-1)));
				if(!terms.get(i).isInt()) {
					prod.addArg(terms.get(i));
				}

				// An empty product means the coefficient was 1 and the key was an integer, so the
				// summand is 1.
				if(prod.argCount() == 0) {
					expr.addArg(Expression.ofInt(1));
				} else if(prod.argCount() == 1) {
					expr.addArg(prod.getArg(0));
				} else {
					flatten(prod);
					expr.addArg(prod);
				}
			}

			// A single remaining summand replaces the sum, and no summands at all gives 0.
			if(expr.argCount() == 1) {
				expr.copyFrom(expr.getArg(0));
			} else if(expr.argCount() == 0) {
				expr.setInt(0);
			}
		}

		else if(expr.isFunctionOf(MathFunction.MUL)) {
			// exponents[j] is a SUM of every exponent seen for base terms[j]. Integer factors go into
			// coeff, and factors d^-1 go into denom.
			ArrayList<Expression> exponents = new ArrayList<Expression>();
			ArrayList<Expression> terms = new ArrayList<Expression>();
			long coeff = 1, denom = 1;

			for(int i = 0; i < expr.argCount(); ++i) {
				Expression term = expr.getArg(i);
				// Integer factors are multiplied into coeff, and factors of the form int^-1 into
				// denom. Other factors are grouped by base, with their exponents collected as a
				// SUM. For example, x * x^2 gives base x with exponent SUM(1, 2).
				if(term.isInt()) {
					coeff *= term.getInt();
				} else if(ExprUtil.isInverseOfInt(term)) {
					denom *= term.getArg(0).getInt();
				} else {
					Expression exp;
					if(term.isFunctionOf(MathFunction.POW)) {
						exp = term.getArg(1);
						term = term.getArg(0);
					} else {
						exp = Expression.ofInt(1);
					}
					int j;

					for(j = 0; j < exponents.size(); ++j) {
						if(ExprUtil.matchesUnordered(terms.get(j), term)) {
							exponents.get(j).addArg(exp);
							break;
						}
					}

					if(j == exponents.size()) {
						exponents.add(Expression.ofUnary(MathFunction.SUM, exp));
						terms.add(term);
					}
				}
			}

			expr.clearArgs();
			// The numeric part is reduced by the gcd, so 6 * 4^-1 becomes 3 * 2^-1.
			long gcd = MathUtils.gcd(coeff, denom);
			coeff /= gcd;
			denom /= gcd;
			if(coeff != 1)
				expr.addArg(Expression.ofInt(coeff));
			if(denom != 1)
				expr.addArg(Expression.ofBinary(MathFunction.POW, Expression.ofInt(denom),
						Expression.ofInt(-1)));
			
			// zero marks a zero product, from either a zero integer factor or a zero base. The
			// whole product then becomes 0.
			boolean zero = (coeff == 0);
			for(int i = 0; i < terms.size(); ++i) {
				if(terms.get(i).isIntOf(0)) {
					zero = true;
					break;
				}

				Expression term = Expression.ofBinary(MathFunction.POW,
						terms.get(i), exponents.get(i));
				// Each base^SUM is simplified recursively, so the exponent sum and the POW rules
				// are applied. A result of exactly 1 is dropped from the product.
				simplify(term);
				if(!term.isIntOf(1)) {
					expr.addArg(term);
				}
			}

			// The early return skips distribution, since a zero product has nothing to distribute.
			if(zero) {
				expr.setInt(0);
				return;
			} else if(expr.argCount() == 1) {
				expr.copyFrom(expr.getArg(0));
			} else if(expr.argCount() == 0) {
				expr.setInt(1);
			}

			if(!expr.isFunctionOf(MathFunction.MUL))
				return;

			// distribute the rational coefficient over a sum factor
			Expression num = ExprUtil.dropUnitFactors(expr);
			if(num.isFunctionOf(MathFunction.SUM)) {
				Fraction frac = ExprUtil.toFraction(expr);

				expr.clearArgs();
				expr.setFunction(MathFunction.SUM);
				Expression coeffExpr = ExprUtil.toExpr(frac);
				for(int i = 0; i < num.argCount(); ++i) {
					if(frac.numerator == 1 && frac.denominator == 1)
						expr.addArg(num.getArg(i));
					else
						expr.addArg(Expression.ofBinary(MathFunction.MUL, coeffExpr,
							num.getArg(i)));
				}

				simplify(expr);
			}
		}
	}

	/**************************************************************************
	 * Replaces all occurrences of subtraction and negation with addition and *
	 * multiplying by -1.                                                     *
	 **************************************************************************/
	public static void expandNegation(Expression expr) {
		if(!expr.isFunction())
			return;

		for(int i = 0; i < expr.argCount(); ++i) {
			expandNegation(expr.getArg(i));
		}
		flatten(expr);

		// a - b becomes SUM(a, MUL(-1, b)), and flatten merges any nested sum that results.
		if(expr.isFunctionOf(MathFunction.SUB)) {
			expr.setFunction(MathFunction.SUM);
			expr.setArg(1, Expression.ofBinary(MathFunction.MUL, Expression.ofInt(-1),
					expr.getArg(1)));
			flatten(expr);
		} else if(expr.isFunctionOf(MathFunction.NEG)) {
			// -a becomes MUL(-1, a).
			expr.setFunction(MathFunction.MUL);
			expr.insertArg(Expression.ofInt(-1), 0);
			flatten(expr);
		} else if(expr.isFunctionOf(MathFunction.DIV)) {
			// a / b becomes MUL(a, POW(b, -1)). The new POW child is expanded again so the POW
			// rules below reach it.
			expr.setFunction(MathFunction.MUL);
			expr.setArg(1, Expression.ofBinary(MathFunction.POW, expr.getArg(1),
					Expression.ofInt(-1)));
			expandNegation(expr.getArg(1));
			flatten(expr);
		} else if(expr.isFunctionOf(MathFunction.POW)) {
			// (a^m)^n becomes a^(m*n).
			if(expr.getArg(0).isFunctionOf(MathFunction.POW)) {
				Expression exponent = expr.getArg(0).getArg(1);
				expr.setArg(0, expr.getArg(0).getArg(0));

				exponent = Expression.ofBinary(MathFunction.MUL, exponent, expr.getArg(1));
				flatten(exponent);
				expr.setArg(1, exponent);
			} else if(expr.getArg(0).isFunctionOf(MathFunction.MUL)) {
				Expression exponent = expr.getArg(1);
				Expression prod = expr.getArg(0);
				expr.setFunction(MathFunction.MUL);
				expr.clearArgs();
				// negate starts true and flips for each negative integer or real factor, which is
				// made positive. After an odd number of flips, (-1)^n is appended. For example,
				// (-2*x)^3 gives 2^3 * x^3 * (-1)^3.
				boolean negate = true;
				for(int i = 0; i < prod.argCount(); ++i) {
					if(prod.getArg(i).isInt() && prod.getArg(i).getInt() < 0) {
						negate = !negate;
						prod.getArg(i).setInt(-prod.getArg(i).getInt());
					}
					if(prod.getArg(i).isReal() && prod.getArg(i).getRealValue().isNegative()) {
						negate = !negate;
						prod.getArg(i).setReal(prod.getArg(i).getRealValue().negate());
					}
					Expression term = Expression.ofBinary(MathFunction.POW, prod.getArg(i),
							exponent.copy());
					expandNegation(term);
					expr.addArg(term);
				}

				if(!negate) {
					expr.addArg(Expression.ofBinary(MathFunction.POW, Expression.ofInt(-1),
							exponent.copy()));
				}
			}
		}
	}

	/**************************************************************************
	 * Turns factors raised to -1 back into divisions and negative factors    *
	 * into negations, for output.                                            *
	 **************************************************************************/
	public static void rewriteDivisions(Expression expr) {
		// A negative integer or real leaf becomes NEG of its absolute value, so -5 becomes NEG(5).
		if(!expr.isFunction()) {
			if(((expr.isInt() && expr.getInt() < 0) ||
					(expr.isReal() && expr.getRealValue().isNegative()))) {
				Expression negExpr = expr.isInt() ? Expression.ofInt(-expr.getInt()) :
					Expression.ofReal(expr.getRealValue().negate());
				expr.setFunction(MathFunction.NEG);
				expr.addArg(negExpr);
			}
			return;
		}

		// A leading -1 factor is removed and the rest is wrapped in NEG. Flattening collapses a
		// one-factor product, so MUL(-1, x) becomes NEG(x).
		if(expr.isFunctionOf(MathFunction.MUL) && expr.getArg(0).isIntOf(-1)) {
			expr.removeArg(0);
			Expression prod = new Expression();
			prod.copyFrom(expr);
			expr.clearArgs();
			expr.setFunction(MathFunction.NEG);
			flatten(prod);
			expr.addArg(prod);
		} else if(expr.isFunctionOf(MathFunction.MUL) &&
				expr.getArg(0).isInt() && expr.getArg(0).getInt() < 0) {
			expr.getArg(0).setInt(-expr.getArg(0).getInt());
			Expression prod = new Expression();
			prod.copyFrom(expr);
			expr.clearArgs();
			expr.setFunction(MathFunction.NEG);
			expr.addArg(prod);
		} else if(expr.isFunctionOf(MathFunction.MUL)) {
			Vector<Expression> denom = new Vector<Expression>();
			// Every factor raised to exactly -1 moves into the denominator list. The index is
			// stepped back after each removal so the next factor is not skipped.
			for(int i = 0; i < expr.argCount(); ++i) {
				if(expr.getArg(i).isFunctionOf(MathFunction.POW) &&
						expr.getArg(i).getArg(1).isIntOf(-1)) {
					denom.add(expr.getArg(i).getArg(0));
					expr.removeArg(i);
					--i;
				}
			}

			if(denom.size() > 0) {
				Expression num;
				// The numerator is the remaining product, or 1 when every factor moved to the
				// denominator.
				if(expr.argCount() > 0) {
					num = new Expression();
				} else {
					num = Expression.ofInt(1);
				}
				if(expr.argCount() > 0)	num.copyFrom(expr);

				Expression den = Expression.ofList(MathFunction.MUL, denom);
				expr.clearArgs();
				expr.setFunction(MathFunction.DIV);
				expr.addArg(num);
				expr.addArg(den);
				// flatten recurses into both sides, so one-factor products collapse: MUL(x, POW(y,
				// -1)) ends as DIV(x, y).
				flatten(expr);
			}
		} else if(expr.isFunctionOf(MathFunction.POW) && expr.getArg(1).isIntOf(-1)) {
			// POW(b, -1) becomes DIV(1, b).
			expr.setArg(1, expr.getArg(0));
			expr.setArg(0, Expression.ofInt(1));
			expr.setFunction(MathFunction.DIV);
		}

		// Recursion runs after the rewrite, so it also reaches children placed under the new NEG
		// and DIV nodes.
		for(int i = 0; i < expr.argCount(); ++i) {
			rewriteDivisions(expr.getArg(i));
		}
	}
}
