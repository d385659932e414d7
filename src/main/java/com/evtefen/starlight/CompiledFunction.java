package com.evtefen.starlight;

import java.util.ArrayList;
import java.util.Arrays;

// Compiles an Expression into a flat list of steps so that it can be
// evaluated without recursive calls.
// 
// The expression is evaluated for one variable (x by default), which is
// always given as a double. Other variables are replaced by their stored
// values, and subexpressions that ExprUtil.containsX rejects are reduced to
// floating-point constants by ExprUtil.evaluate.
// 
// A double value is pushed on an argument stack whenever a constant or
// variable is encountered. Functions are given the top n doubles on the stack
// and replace them with their result. The final result will be on the stack.
public class CompiledFunction
{
  /**
   * One compiled instruction: a constant push, a push of the variable, or an op when both flags
   * are false.
   */
  private static class Step
  {
    boolean isConstant;
    boolean isVariable;
    MathFunction op;
    double value;
    static Step ofDouble(double value)
    {
      var result = new Step();
      result.value = value;
      result.isConstant = true;
      return result;
    }
    /**
     * A long beyond 2^53 loses precision when stored as a double.
     */
    static Step ofLong(long value)
    {
      var result = new Step();
      result.value = value;
      result.isConstant = true;
      return result;
    }
    static Step ofDecimal(ExtendedBigDecimal value)
    {
      var result = new Step();
      result.value = value.toDouble();
      result.isConstant = true;
      return result;
    }
    static Step ofVariable()
    {
      var result = new Step();
      result.isVariable = true;
      return result;
    }
    static Step ofOp(MathFunction op)
    {
      var result = new Step();
      result.op = op;
      return result;
    }
  }

  private ArrayList<Step> steps = new ArrayList<>();
  private char variable;
  // always at least as large as the stack will ever be
  private double[] stack;

  public CompiledFunction(Expression expr, char variable)
  {
    this.variable = variable;
    compile(expr);
    // Each step pushes at most one value, so the stack never gets deeper than the step count.
    stack = new double[steps.size()];
  }

  public CompiledFunction(CompiledFunction o)
  {
    variable = o.variable;
    steps = new ArrayList<>(o.steps);
    // The step list is shared, but each instance gets its own stack, so two instances can evaluate
    // independently.
    stack = new double[steps.size()];
  }

  public CompiledFunction(Expression expr)
  {
    this(expr, 'x');
  }

  private void compile(Expression expr)
  {
    switch(expr.getType())
    {
      case INT:
      {
        steps.add(Step.ofLong(expr.getInt()));
        break;
      }
      case REAL:
      {
        steps.add(Step.ofDecimal(expr.getRealValue()));
        break;
      }
      case VAR:
      {
        if(expr.getVar() == variable)
          steps.add(Step.ofVariable());
        else
        {
          var sub = Evaluator.variables.get(expr.getVar());
          if (sub != null)
            compile(sub);
          else
            steps.add(Step.ofLong(0));
        }
        break;
      }
      default:
      {
        // Subtrees without the function's variable become one constant here, so stored values of
        // other variables are fixed at compile time.
        if(!ExprUtil.containsVar(expr, variable))
        {
          steps.add(Step.ofDouble(ExprUtil.evaluate(expr)));
          break;
        }
        if (compilePowRoot(expr.getFunction(), expr.getArgs()))
          break;
        // Arguments are compiled in order, so argument 0 sits deepest on the stack.
        for(int i = 0; i < expr.argCount(); i++)
          compile(expr.getArg(i));
        steps.add(Step.ofOp(expr.getFunction()));
      }
    }
  }

  private boolean compilePowRoot(MathFunction op, ArrayList<Expression> args)
  {
    if (op != MathFunction.POW || ExprUtil.containsVar(args.get(1), variable))
      return false;
    var exponent = ExprUtil.evaluate(args.get(1));
    if (exponent == 0.5)
    {
      compile(args.get(0));
      steps.add(Step.ofOp(MathFunction.POWSQRT));
      return true;
    }
    // Without this, 1/0 is infinity, and (int) of infinity is Integer.MAX_VALUE, which is odd and
    // would be taken for an odd root.
    if (exponent == 0)
      return false;
    var inverse = 1 / exponent;
    // An exponent of 1/3 has inverse 3, so it becomes ODDROOT, which keeps the sign of a negative
    // base. Math.pow would give NaN there.
    if (Math.floor(inverse) == inverse && (int)Math.abs(inverse) % 2 == 1)
    {
      compile(args.get(0));
      steps.add(Step.ofDouble(exponent));
      steps.add(Step.ofOp(MathFunction.ODDROOT));
      return true;
    }
    return false;
  }

  /**
   * One stack array is reused on every call, so a single instance must not evaluate two calls at
   * once.
   */
  public double evaluate(double x)
  {
    var idx = 0;
    var stack = this.stack;
    for(int i = 0; i < steps.size(); i++)
    {
      var cur = steps.get(i);
      if (cur.isVariable)
        stack[idx++] = x;
      else if (cur.isConstant)
        stack[idx++] = cur.value;
      else if (cur.op == MathFunction.POWSQRT)
      {
        var op1 = idx - 1;
        stack[op1] = Math.sqrt(stack[op1]);
      }
      else if (cur.op == MathFunction.ODDROOT)
      {
        // The exponent is on top and the base is just below it. The result replaces the base, and
        // the exponent slot is dropped.
        var op2 = idx - 1;
        var op1 = op2 - 1;
        if (stack[op1] < 0)
          stack[op1] = -Math.pow(-stack[op1], stack[op2]);
        else
          stack[op1] = Math.pow(stack[op1], stack[op2]);
        idx = op2;
      }
      else
      {
        var arity = cur.op.getArity();
        // With [a, b] and SUM, nextIdx is 0 and the result goes to slot 0, leaving idx at 1.
        var nextIdx = idx - arity;
        try
        {
          stack[idx - arity] = applyOp(cur.op, Arrays.copyOfRange(stack, nextIdx, idx));
        }
        catch (Exception e)
        {
          // The step list is put in the message to show which compiled program failed.
          throw new RuntimeException(steps.toString(), e);
        }
        idx = nextIdx + 1;
      }
    }
    return stack[idx - 1];
  }

  private static double applyOp(MathFunction cur, double[] args)
  {
    double result;
    switch (cur)
    {
      case SUM:
        result = args[0] + args[1];
        break;
      case MUL:
        result = args[0] * args[1];
        break;
      case POW:
        result = Math.pow(args[0], args[1]);
        break;
      default:
        result = cur.evaluate(args);
    }
    return result;
  }
}
