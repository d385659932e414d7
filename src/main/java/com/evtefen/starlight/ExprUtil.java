/*
 * Static helpers over Expression trees. They evaluate a tree to a double or an ExtendedBigDecimal,
 * replacing each variable by recursively evaluating its stored expression in a VarMap
 * (Evaluator.variables by default). They also differentiate, test whether a variable occurs, and
 * splice arguments. Other helpers convert between Fraction and the form n * d^-1, and compare
 * trees, ignoring argument order under associative functions.
 */
package com.evtefen.starlight;

public class ExprUtil
{
  // retrieve the value of a variable from the argument VarMap. If the
  // variable does not exist, return 0
  public static double evaluate(Expression e)
  {
    return evaluate(e, Evaluator.variables);
  }
  /**
   * Numbers become doubles. A variable is replaced by evaluating its stored expression with the
   * same map. A function node evaluates every argument first and then passes the array to
   * evaluateRounded.
   */
  public static double evaluate(Expression expr, VarMap vars)
  {
    double result;
    if (expr.isInt())
    {
      result = expr.getInt();
    }
    else if (expr.isReal())
    {
      result = expr.getRealValue().toDouble();
    }
    else if (expr.isVar())
    {
      var sub = vars.get(expr.getVar());
      result = sub != null ? evaluate(sub, vars) : 0;
    }
    else
    {
      double[] rargs = new double[expr.argCount()];
      for(int i = 0; i < expr.argCount(); i++) 
        rargs[i] = evaluate(expr.getArg(i), vars);
      result = expr.getFunction().evaluateRounded(rargs);
    }
    return result;
  }

  public static ExtendedBigDecimal evaluateDecimal(Expression e)
  {
    return evaluateDecimal(e, Evaluator.variables);
  }
  /**
   * Same walk as the double version, but exact: a missing variable gives ExtendedBigDecimal.ZERO
   * and function nodes use evaluateExact.
   */
  public static ExtendedBigDecimal evaluateDecimal(Expression expr, VarMap vars)
  {
    ExtendedBigDecimal result;
    if (expr.isInt())
    {
      result = new ExtendedBigDecimal(expr.getInt());
    }
    else if (expr.isReal())
    {
      result = expr.getRealValue();
    }
    else if (expr.isVar())
    {
      var sub = vars.get(expr.getVar());
      result = sub != null ? evaluateDecimal(sub, vars) : ExtendedBigDecimal.ZERO;
    }
    else
    {
      ExtendedBigDecimal[] rargs = new ExtendedBigDecimal[expr.argCount()];
      for(int i = 0; i < expr.argCount(); i++)
        rargs[i] = evaluateDecimal(expr.getArg(i), vars);
      result = expr.getFunction().evaluateExact(rargs);
    }
    return result;
  }

  // substitute stored values for variables other than x; x is left as is
  public static Expression substitute(Expression expr)
  {
    if(expr.isReal() || expr.isInt())
      return expr;
    if(!expr.isVar())
    {
      // Only the top node is examined; its current arguments go to apply unchanged.
      var args = new Expression[expr.argCount()];
      for(int i = 0; i < expr.argCount(); i++)
        args[i] = expr.getArg(i);
      return expr.getFunction().apply(args);
    }
    else if(expr.getVar() != 'x')
      return Evaluator.variables.get(expr.getVar());
    else
      return expr;
  }

  // rebuild a function node from its current arguments
  public static Expression rebuild(Expression expr)
  {
    if(expr.isReal() || expr.isInt() || expr.isVar())
      return expr;
    // The function's own rebuild receives the arguments in their current order.
    var args = new Expression[expr.argCount()];
    for(int i = 0; i < expr.argCount(); i++)
      args[i] = expr.getArg(i);
    return expr.getFunction().rebuild(args);
  }

  public static Expression derivative(Expression expr)
  {
    // Any subtree without x is constant, so its derivative is 0; a variable reaching the next test
    // must therefore be x.
    if(!containsX(expr))
      return Expression.ofInt(0);
    if(expr.isVar())
      return Expression.ofInt(1);
    // The derivative rule receives copies made by copy(), not the original arguments.
    var args = new Expression[expr.argCount()];
    for(int i = 0; i < expr.argCount(); i++)
      args[i] = expr.getArg(i).copy();
    return expr.getFunction().derivative(args);
  }

  public static boolean containsX(Expression expr) {
    return containsVar(expr, 'x');
  }

  // the same test for any variable; a number is a leaf even if it still holds list elements
  public static boolean containsVar(Expression expr, char var) {
    if(expr.isInt() || expr.isReal()) {
      return false;
    }
    if(expr.isVar()) {
      return expr.getVar() == var;
    }
    // Returns as soon as one argument contains the variable.
    for(int i = 0; i < expr.argCount(); ++i) {
      if(containsVar(expr.getArg(i), var)) {
        return true;
      }
    }
    return false;
  }

  // replaces the child at idx by its own arguments
  public static void spliceChild(Expression expr, int idx) {
    Expression child = expr.getArg(idx);
    // Inserting in reverse at idx + 1 keeps the child's order: with child C(p, q) at index 1, q
    // goes to 2, then p goes to 2, giving C, p, q; removing index 1 leaves p, q there.
    for(int i = child.argCount() - 1; i >= 0; --i) {
      expr.insertArg(child.getArg(i), idx + 1);
    }
    expr.removeArg(idx);
  }

  public static Expression toExpr(Fraction coeff) {
    Expression retr;

    // Cases: 1/1 gives 1, n/1 gives n, 1/d gives POW(d, -1), otherwise MUL(n, POW(d, -1)); 3/4
    // becomes MUL(3, POW(4, -1)).
    if(coeff.denominator == 1 && coeff.numerator == 1) {
      retr = Expression.ofInt(1);
    } else if(coeff.numerator != 1 && coeff.denominator == 1) {
      retr = Expression.ofInt(coeff.numerator);
    } else if(coeff.numerator == 1 && coeff.denominator != 1) {
      retr = Expression.ofBinary(MathFunction.POW,
          Expression.ofInt(coeff.denominator), Expression.ofInt(-1));
    } else {
      retr = Expression.ofFunction(MathFunction.MUL);
      retr.addArg(Expression.ofInt(coeff.numerator));
      retr.addArg(Expression.ofBinary(MathFunction.POW,
          Expression.ofInt(coeff.denominator), Expression.ofInt(-1)));
    }

    return retr;
  }

  public static Expression makeWithInt(MathFunction f, Expression arg,
      long numer) {
    return Expression.ofBinary(f, arg, Expression.ofInt(numer));
  }

  public static Expression makeWithReal(MathFunction f, double arg,
      Expression var) {
    return Expression.ofBinary(f, Expression.ofDouble(arg), var);
  }

  public static Expression makeWithVar(MathFunction f, char arg,
      Expression var) {
    return Expression.ofBinary(f, Expression.ofVar(arg), var);
  }

  public static boolean sameKind(Expression left, Expression right) {
    // Compares only the node itself (type, and integer, variable, real value or function), not its
    // arguments; any two lists count as the same.
    Expression.Kind type = left.getType();
    if(type != right.getType())
      return false;
    switch(type) {
    case INT:
      return left.getInt() == right.getInt();
    case VAR:
      return left.getVar() == right.getVar();
    case REAL:
      return left.getRealValue().equals(right.getRealValue());
    case FUNC:
      return left.getFunction().equals(right.getFunction());
    case LIST:
      return true;
    }

    return false;
  }

  /**
   * Reads the form toExpr builds: MUL(3, POW(4, -1)) gives 3 times 1/4 = 3/4. A MUL uses at most
   * its first two arguments, and anything unrecognised counts as 1.
   */
  public static Fraction toFraction(Expression expr) {
    Fraction frac;
    if(expr.isInt()) {
      frac = new Fraction(expr.getInt());
    } else if(expr.isFunctionOf(MathFunction.POW)
        && expr.getArg(0).isInt() && expr.getArg(1).isInt()) {
      // An inverse power with an integer exponent other than -1 is rejected.
      if(expr.getArg(1).getInt() != -1) {
        throw new IllegalArgumentException("Internal error: exponent must be -1");
      } else {
        frac = new Fraction(1, expr.getArg(0).getInt());
      }
    } else if(expr.isFunctionOf(MathFunction.MUL)) {
      frac = toFraction(expr.getArg(0));
      if(expr.argCount() > 1)
        frac.multiply(toFraction(expr.getArg(1)));
    } else {
      frac = new Fraction(1);
    }

    return frac;
  }

  /**
   * A bare integer or d^-1 reduces to 1. In a MUL, only the first two arguments may be dropped,
   * and only when they reduce to 1; from index 2 on all are kept, so MUL(3, POW(4, -1), x) becomes
   * x.
   */
  public static Expression dropUnitFactors(Expression expr) {
    if(expr.isInt())
      return Expression.ofInt(1);
    if(isInverseOfInt(expr))
      return Expression.ofInt(1);
    if(!expr.isFunctionOf(MathFunction.MUL))
      return expr;

    Expression retr = Expression.ofFunction(MathFunction.MUL);
    for(int i = 0; i < expr.argCount(); ++i) {
      if(i > 1 || !dropUnitFactors(expr.getArg(i)).isIntOf(1)) {
        retr.addArg(expr.getArg(i));
      }
    }
    // With nothing left the product is 1; a single survivor is returned unwrapped.
    if(retr.argCount() == 0)
      return Expression.ofInt(1);
    if(retr.argCount() == 1)
      return retr.getArg(0);
    return retr;
  }

  public static boolean isInverseOfInt(Expression expr) {
    return expr.isFunctionOf(MathFunction.POW) &&
        expr.getArg(0).isInt() && expr.getArg(1).isIntOf(-1);
  }

  public static boolean matchesUnordered(Expression left, Expression right) {
    if(!sameKind(left, right)) {
      return false;
    }

    if(!left.isFunction())
      return true;

    if(left.argCount() != right.argCount())
      return false;

    int count = left.argCount();
    // Non-associative functions must match argument by argument in position.
    if(!left.getFunction().isAssociative()) {
      for(int i = 0; i < count; ++i) {
        if(!matchesUnordered(left.getArg(i), right.getArg(i)))
          return false;
      }

      return true;
    } else {
      // For associative functions, each left argument takes the first unmarked right argument that
      // matches, and marking stops one right argument serving two left ones; MUL(x, 2) matches
      // MUL(2, x).
      boolean[] marked = new boolean[count];
      for(int i = 0; i < count; ++i) {
        marked[i] = false;
      }

      for(int i = 0; i < count; ++i) {
        int j;
        for(j = 0; j < count; ++j) {
          if(!marked[j] && matchesUnordered(left.getArg(i), right.getArg(j))) {
            marked[j] = true;
            break;
          }
        }

        // j reaching count means no unmarked right argument matched this left one.
        if(j == count)
          return false;
      }

      return true;
    }
  }
}
