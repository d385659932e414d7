package com.evtefen.starlight;

public class ExprUtil
{
  // retrieve the value of a variable from the argument VarMap. If the
  // variable does not exist, return 0
  public static double evaluate(Expression e)
  {
    return evaluate(e, Evaluator.engine);
  }
  /**
   * Arguments are evaluated before their function, and evaluateRounded receives them in argument
   * order.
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
    return evaluateDecimal(e, Evaluator.engine);
  }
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
      // Same walk as evaluate, but with evaluateExact on decimals and no conversion to double.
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
      var args = new Expression[expr.argCount()];
      for(int i = 0; i < expr.argCount(); i++)
        args[i] = expr.getArg(i);
      return expr.getFunction().apply(args);
    }
    else if(expr.getVar() != 'x')
      return Evaluator.engine.get(expr.getVar());
    else
      return expr;
  }

  // rebuild a function node from its current arguments
  public static Expression rebuild(Expression expr)
  {
    // Leaves come back as the same instance, not a copy.
    if(expr.isReal() || expr.isInt() || expr.isVar())
      return expr;
    var args = new Expression[expr.argCount()];
    for(int i = 0; i < expr.argCount(); i++)
      args[i] = expr.getArg(i);
    return expr.getFunction().rebuild(args);
  }

  public static Expression derivative(Expression expr)
  {
    // Any subtree that fails containsX has derivative 0.
    if(!ExprUtil2.containsX(expr))
      return Expression.ofInt(0);
    // A variable reaching here passed containsX, so its derivative is 1.
    if(expr.isVar())
      return Expression.ofInt(1);
    var args = new Expression[expr.argCount()];
    // The function's derivative gets copies of the arguments, not the nodes of expr.
    for(int i = 0; i < expr.argCount(); i++)
      args[i] = expr.getArg(i).copy();
    return expr.getFunction().derivative(args);
  }
}
