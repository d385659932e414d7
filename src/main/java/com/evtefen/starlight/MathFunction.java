/*
 * Defines the symbols the expression engine recognises (operators, named functions, postfix
 * factorials and constants) and classifies each by precedence, arity and membership in fixed
 * groups. Callers turn a token into a member with parse, then use getPrecedence, getArity and
 * isPrefix while building a tree. evaluate computes a double result and evaluateExact computes an
 * ExtendedBigDecimal result, and both honour Evaluator.isDegreeMode(). apply evaluates or keeps a
 * node symbolic, rebuild reconstructs it, and derivative produces a new tree by the usual
 * differentiation rules. EQU in apply writes into Evaluator.variables, and parse and the angle
 * functions read Evaluator's global modes.
 */
package com.evtefen.starlight;

import com.evtefen.evtefen.R;
import com.evtefen.starlight.exception.BadTypeException;
import com.evtefen.starlight.exception.MathematicalException;
import com.evtefen.starlight.exception.SyntaxErrorException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Vector;

/**
 * The declaration order matters: the EnumSet.range sets below take every member between two
 * endpoints, so inserting or moving a member between COS and MOD changes which members are
 * built-in or allowed in exact mode.
 */
public enum MathFunction {
  NEG,
  SUM,
  SUB,
  MUL,
  DIV,
  POW,
  EQU,
  DOUBLE_FACTORIAL, //!! operator
  FACTORIAL, //! operator
  XROOT,
  COS,
  SIN,
  ARCCOS,
  ARCSIN,
  TAN,
  LN,
  ARCTAN,
  SQRT,
  LOG,
  ABS,
  FLOOR,
  FRAC,
  SINH,
  COSH,
  TANH,
  ARSINH,
  ARCOSH,
  ARTANH,
  SOLVE,
  INT,
  EXP,
  TAYLOR,
  FOURIER,
  GCD,
  DIFF,
  NCR,
  NPR,
  MOD,
  PI,
  E,
  G,
  ODDROOT,
  POWSQRT;

  private static final EnumSet<MathFunction> CONSTANTS = EnumSet.of(PI, E, G);
  /**
   * Spans COS through MOD in declaration order, so it also holds SOLVE, INT, TAYLOR, FOURIER,
   * DIFF, NCR and NPR.
   */
  private static final EnumSet<MathFunction> BUILTIN_FUNCTIONS = EnumSet.range(COS, MOD);
  /**
   * Covers COS, SIN, ARCCOS, ARCSIN, TAN, LN, ARCTAN, SQRT, LOG and ABS; parse rejects every other
   * non-constant member while exact mode is on.
   */
  private static final EnumSet<MathFunction> TRIAL_FUNCTIONS = EnumSet.range(COS, ABS);
  private static final EnumSet<MathFunction> ASSOCIATIVE_OPERATORS = EnumSet.of(SUM, MUL);
  /**
   * Keys of this map define the operators: EQU, SUM, SUB, NEG, MUL, DIV, POW and XROOT, eight in
   * all.
   */
  private static final EnumMap<MathFunction, Integer> PRECEDENCES;
  /**
   * Exact FACTORIAL and DOUBLE_FACTORIAL return positive infinity rather than compute anything
   * above this bound.
   */
  private static final BigInteger FACTORIAL_LIMIT = new BigInteger("500");

  static {
    // Higher numbers bind tighter, so 1+2*3 groups as 1+(2*3) because MUL has 3 and SUM has 2; NEG
    // shares level 4 with POW.
    PRECEDENCES = new EnumMap<MathFunction, Integer>(MathFunction.class);
    PRECEDENCES.put(EQU, 1);
    PRECEDENCES.put(SUM, 2);
    PRECEDENCES.put(SUB, 2);
    PRECEDENCES.put(NEG, 4);
    PRECEDENCES.put(MUL, 3);
    PRECEDENCES.put(DIV, 3);
    PRECEDENCES.put(POW, 4);
    //Functions and constants are not in the map; getPrecedence() gives them 5
    PRECEDENCES.put(XROOT, 4);
  }

  public boolean isBuiltin() {
    return BUILTIN_FUNCTIONS.contains(this);
  }

  public boolean isConstant() {
    return CONSTANTS.contains(this);
  }

  /**
   * Membership in the precedence map is the sole test, so adding a map entry also changes isPrefix
   * and getArity.
   */
  public boolean isOperator() {
    return PRECEDENCES.containsKey(this);
  }

  public boolean isAssociative() {
    return ASSOCIATIVE_OPERATORS.contains(this);
  }

  /**
   * True for the ten members of TRIAL_FUNCTIONS plus PI, E and G.
   */
  public boolean isTrialAllowed() {
    return TRIAL_FUNCTIONS.contains(this) || CONSTANTS.contains(this);
  }

  /**
   * True for a function written before its argument, such as sin: neither an operator, a constant
   * nor a postfix factorial.
   */
  public boolean isPrefix() {
    return !isOperator() && !isConstant() && this != FACTORIAL && this != DOUBLE_FACTORIAL;
  }

  public int getPrecedence() {
    // Every non-operator gets 5, above every operator, so a function or constant always binds
    // tighter than any operator.
    return isOperator() ? PRECEDENCES.get(this) : 5;
  }

  /**
   * Throws IllegalArgumentException from valueOf when the name matches no member after
   * upper-casing, for example "sinx".
   */
  public static MathFunction parse(String expression) {
    //Case insensitive
    String expressionUpperCase = expression.toUpperCase(Locale.US);
    MathFunction func;
    // Locale.US keeps upper-casing independent of the device locale, so a name like "sin" never
    // gains a locale-specific letter and still matches.
    if (expressionUpperCase.equals("TG")) {
      func = TAN; //alias
    }
    else if (expressionUpperCase.equals("INTG")) {
      func = FLOOR; //alias
    }
    else {
      func = MathFunction.valueOf(expressionUpperCase);
    }
    // Runs after alias resolution, so "tg" is checked as TAN and "intg" as FLOOR; FLOOR is outside
    // the allowed set and is rejected in exact mode.
    if (Evaluator.isExactMode() && !func.isTrialAllowed()) {
      throw new SyntaxErrorException(
        "This function is not in the Normal version only in College version: ",
        R.string.err_onlytrigsintrial, expression);
    }
    return func;
  }

  /**
   * SUB and NEG both print as "-", so the symbol alone does not tell the two apart.
   */
  public String getSymbol() {
    switch (this) {
      case SUM:
        return "+";
      case SUB:
        return "-";
      case MUL:
        return "*";
      case DIV:
        return "/";
      case NEG:
        return "-";
      case POW:
        return "^";
      case PI:
        return "\u03c0";
      case EQU:
        return "=";
      case FACTORIAL:
        return "!";
      case DOUBLE_FACTORIAL:
        return "!!";
      case NCR:
        return "nCr";
      case NPR:
        return "nPr";
      case SQRT:
        return "\u221a";
      case INT:
        return "int";
      case XROOT:
        return "root";
      default:
        // Every other member prints as its lower-cased name, for example COSH gives "cosh" and
        // ODDROOT gives "oddroot".
        return toString().toLowerCase(Locale.US);
    }
  }

  /**
   * SUM and MUL fold any number of arguments, giving 0 and 1 on an empty array. SUB, DIV and POW
   * read exactly two. When Evaluator.isDegreeMode() is set, trig arguments and inverse-trig
   * results are in degrees.
   */
  public double evaluate(double[] evaluatedArgs) {
    // Operators read their arguments by position, so the caller must pass at least as many values
    // as the case reads; constants ignore the array.
    int ii;
    switch (this) {
      case SUM:
        double sum = 0;
        for (ii = 0; ii < evaluatedArgs.length; ii++)
          sum += evaluatedArgs[ii];
        return sum;
      case SUB:
        return evaluatedArgs[0] - evaluatedArgs[1];
      case MUL:
        double prod = 1;
        for (ii = 0; ii < evaluatedArgs.length; ii++)
          prod *= evaluatedArgs[ii];
        return prod;
      case DIV:
        return evaluatedArgs[0] / evaluatedArgs[1];
      case NEG:
        return -evaluatedArgs[0];
      case POW:
        /*a negative base with the inverse of an odd integer as exponent gives a real root*/
        if (evaluatedArgs[0] < 0 && evaluatedArgs[1] != 0) {
          double inversePow = 1 / evaluatedArgs[1];
          // Math.pow returns NaN for a negative base with a fractional exponent, so an odd inverse
          // is handled by negating the root of the positive base: base -8 and exponent 1/3 give
          // inversePow 3, which is odd, so the result is -(8^(1/3)), about -2.
          if (Math.floor(inversePow) == inversePow && (int) Math.abs(inversePow) % 2
            == 1) {
            return -Math.pow(-evaluatedArgs[0], evaluatedArgs[1]);
          }
        }
        return Math.pow(evaluatedArgs[0], evaluatedArgs[1]);
      case PI:
        return Math.PI;
      case SQRT:
        return Math.sqrt(evaluatedArgs[0]);
      case FACTORIAL:
        return MathUtils.factorial(evaluatedArgs[0]);
      case NCR:
        // The casts truncate toward zero before combining, so 5.9 nCr 2.7 is computed as 5 nCr 2.
        return MathUtils.binomial((long) evaluatedArgs[0], (long) evaluatedArgs[1]);
      case NPR:
        return MathUtils.permutation((long) evaluatedArgs[0], (long) evaluatedArgs[1]);
      case DOUBLE_FACTORIAL:
        // The argument is rounded to the nearest long, so 4.6!! is taken as 5!!.
        return MathUtils.doubleFactorial(Math.round(evaluatedArgs[0]));
      case SIN:
        // In degree mode the argument is converted first, so sin(30) becomes sin(pi/6), about 0.5.
        return Evaluator.isDegreeMode() ? Math.sin(
          toRadians(evaluatedArgs[0])) : Math.sin(evaluatedArgs[0]);
      case COS:
        return Evaluator.isDegreeMode() ? Math.cos(
          toRadians(evaluatedArgs[0])) : Math.cos(evaluatedArgs[0]);
      case TAN:
        return Evaluator.isDegreeMode() ? Math.tan(
          toRadians(evaluatedArgs[0])) : Math.tan(evaluatedArgs[0]);
      case ABS:
        return Math.abs(evaluatedArgs[0]);
      case FLOOR:
        return Math.floor(evaluatedArgs[0]);
      case FRAC:
        return evaluatedArgs[0] - Math.floor(evaluatedArgs[0]);
      case E:
        return Math.E;
      case G:
        return 6.67428e-11;
      case GCD:
        return MathUtils.gcd((long) evaluatedArgs[0], (long) evaluatedArgs[1]);
      case MOD:
        return MathUtils.modulo(
          (long) evaluatedArgs[0], (long) evaluatedArgs[1]);
      case ARCCOS:
        return Evaluator.isDegreeMode() ? toDegrees(Math.acos(evaluatedArgs[0])) : Math
          .acos(evaluatedArgs[0]);
      case ARCSIN:
        return Evaluator.isDegreeMode() ? toDegrees(Math.asin(evaluatedArgs[0])) : Math
          .asin(evaluatedArgs[0]);
      case LN:
        return Math.log(evaluatedArgs[0]);
      case LOG:
        return Math.log10(evaluatedArgs[0]);
      case ARCTAN:
        return Evaluator.isDegreeMode() ? toDegrees(Math.atan(evaluatedArgs[0])) : Math
          .atan(evaluatedArgs[0]);
      case SINH:
        return Math.sinh(evaluatedArgs[0]);
      case COSH:
        return Math.cosh(evaluatedArgs[0]);
      case TANH:
        return Math.tanh(evaluatedArgs[0]);
      case EXP:
        return Math.exp(evaluatedArgs[0]);
      // The base is the second argument and the exponent the first; arguments {1/3, -27} give
      // -(27^(1/3)), about -3, so a negative base keeps a real result.
      case ODDROOT:
        return evaluatedArgs[1] < 0 ? -Math.pow(
          -evaluatedArgs[1], evaluatedArgs[0]) : Math.pow(
          evaluatedArgs[1], evaluatedArgs[0]);
      case POWSQRT:
        return Math.pow(evaluatedArgs[0], evaluatedArgs[1]);
      // Only ARSINH, ARCOSH and ARTANH are handled here, through a Calculator seeded with the
      // first argument; any other member, such as XROOT or SOLVE, leaves the inner switch and
      // reaches the exception below.
      default:
        Calculator cal = new Calculator();
        cal.setInput(evaluatedArgs[0]);
        switch (this) {
          case ARSINH:
            cal.arsinh();
            return cal.getResult();
          case ARCOSH:
            cal.arcosh();
            return cal.getResult();
          case ARTANH:
            cal.artanh();
            return cal.getResult();
        }
    }
    // Reached for every member that no case above returns from.
    throw new MathematicalException(
      "The following function could not be evaluated: ",
      R.string.err_funccantbeevaluated,
      getSymbol());
  }

  /**
   * Works on ExtendedBigDecimal values that may be normal numbers, infinities or NaN;
   * transcendental cases convert to double and wrap the result, so they are no more exact than
   * evaluate.
   */
  public ExtendedBigDecimal evaluateExact(ExtendedBigDecimal[] evaluatedArgs) {
    ExtendedBigDecimal result;
    switch (this) {
      case SUM:
        result = ExtendedBigDecimal.ZERO;
        for (ExtendedBigDecimal evaluatedArg : evaluatedArgs) result = result.add(
          evaluatedArg);
        return result;
      case SUB:
        return evaluatedArgs[0].subtract(evaluatedArgs[1]);
      case MUL:
        result = ExtendedBigDecimal.ONE;
        for (ExtendedBigDecimal evaluatedArg : evaluatedArgs) result = result.multiply(
          evaluatedArg);
        return result;
      case DIV:
        return evaluatedArgs[0].divide(evaluatedArgs[1]);
      case NEG:
        return evaluatedArgs[0].negate();
      case POW:
        /* Small integer exponents are computed exactly with
         * ExtendedBigDecimal.pow(); everything else falls back to doubles.
         */
        try {
          // A non-integral exponent such as -1/3 makes this conversion throw ArithmeticException,
          // which moves on to the double-based path below.
          int exponentInt = evaluatedArgs[1].toIntExact();
          // The exact power is used only when the exponent lies between -99 and 99 and the base
          // either is not normal or has fewer than 30 digits; 2^10 qualifies, while an exponent of
          // 150 falls through to doubles.
          if (((!evaluatedArgs[0].isNormal())
            || (evaluatedArgs[0].precision() < 30))
            && (Math.abs(exponentInt) < 100)) {
            return evaluatedArgs[0].pow(exponentInt);
          }
        } catch (ArithmeticException ex) {
          // Something like 3^(-1/3)
          // fall into general case
        } catch (ExtendedBigDecimal.NaNException ex) {
          return ExtendedBigDecimal.NAN;
        }

        // Same odd-root rule as in evaluate, applied to double copies of both operands.
        double base = evaluatedArgs[0].toDouble();
        double pow = evaluatedArgs[1].toDouble();
        if (base < 0 && pow != 0) {
          double inversePow = 1 / pow;
          if (Math.floor(inversePow) == inversePow && (int) Math.abs(inversePow) % 2
            == 1) {
            return new ExtendedBigDecimal(-Math.pow(-base, pow));
          }
        }
        return new ExtendedBigDecimal(Math.pow(base, pow));
      case PI:
        return new ExtendedBigDecimal("3.1415926535897932384626433832795029");
      case SQRT:
        return new ExtendedBigDecimal(Math.sqrt(evaluatedArgs[0].toDouble()));
      case FACTORIAL:
        try {
          // An integral argument takes the exact path: a negative value gives NaN, a value above
          // 500 gives positive infinity, and 5 gives 120.
          BigInteger x = evaluatedArgs[0].toBigIntegerExact();
          // A fractional argument fails the exact conversion and is sent to the gamma function
          // instead, so 0.5! becomes gamma(1.5).
          if (x.signum() < 0) return ExtendedBigDecimal.NAN;
          else if (x.compareTo(FACTORIAL_LIMIT) > 0) return ExtendedBigDecimal.POSITIVE_INFINITY;
          else return new ExtendedBigDecimal(MathUtils.factorial(x));
        } catch (ArithmeticException e) {
          // numbers that are not integer, use gamma function
          return new ExtendedBigDecimal(MathUtils.gamma(evaluatedArgs[0].toDouble() + 1));
        } catch (ExtendedBigDecimal.NaNException e) {
          // A non-normal argument cannot convert; positive infinity maps to positive infinity and
          // every other kind maps to NaN.
          if (evaluatedArgs[0].kind == ExtendedBigDecimal.ValueKind.PINF) {
            return ExtendedBigDecimal.POSITIVE_INFINITY;
          }
          return ExtendedBigDecimal.NAN;
        }
      case NCR:
        return evaluatedArgs[0].binomial(evaluatedArgs[1]);
      case NPR:
        return evaluatedArgs[0].permutation(evaluatedArgs[1]);
      case DOUBLE_FACTORIAL:
        try {
          // Branches on the value's kind rather than catching exceptions, so infinities and NaN
          // are answered directly.
          switch (evaluatedArgs[0].kind) {
            case NORMAL:
              BigInteger x = evaluatedArgs[0].toBigInteger();
              if (x.compareTo(FACTORIAL_LIMIT) > 0) return ExtendedBigDecimal.POSITIVE_INFINITY;
              else return MathUtils.doubleFactorial(x);
            case PINF:
              // yep, technically the half gamma function goes to infinity here
              return ExtendedBigDecimal.POSITIVE_INFINITY;
            case MINF:
            case NAN:
              return ExtendedBigDecimal.NAN;
            default:
              break;
          }
          // Any kind not listed above leaves the outer switch here and reaches the exception at
          // the end.
          break;
        } catch (ExtendedBigDecimal.NaNException e) {
          return ExtendedBigDecimal.NAN;
        }
      case SIN:
        // The angle is converted to double before the sine is taken, and in degree mode 90 becomes
        // pi/2 first.
        double angle = evaluatedArgs[0].toDouble();
        if (Evaluator.isDegreeMode()) angle = toRadians(angle);
        return new ExtendedBigDecimal(MathUtils.zeroIfTiny(Math.sin(angle)));
      case COS:
        angle = evaluatedArgs[0].toDouble();
        if (Evaluator.isDegreeMode()) angle = toRadians(angle);
        return new ExtendedBigDecimal(MathUtils.zeroIfTiny(Math.cos(angle)));
      case TAN:
        angle = evaluatedArgs[0].toDouble();
        if (Evaluator.isDegreeMode()) angle = toRadians(angle);
        return new ExtendedBigDecimal(MathUtils.zeroIfTiny(Math.tan(angle)));
      case ABS:
        return evaluatedArgs[0].abs();
      case FLOOR:
        return evaluatedArgs[0].floor();
      case FRAC:
        return evaluatedArgs[0].fractionPart();
      case E:
        return new ExtendedBigDecimal("2.7182818284590452353602874713526625");
      case G:
        return new ExtendedBigDecimal("6.67e-11");
      case GCD:
        return evaluatedArgs[0].gcd(evaluatedArgs[1]);
      case MOD:
        return evaluatedArgs[0].remainder(evaluatedArgs[1]);
      case ARCCOS:
        angle = evaluatedArgs[0].toDouble();
        if (Evaluator.isDegreeMode()) angle = toDegrees(Math.acos(angle));
        else angle = Math.acos(angle);
        return new ExtendedBigDecimal(MathUtils.zeroIfTiny(angle));
      case ARCSIN:
        angle = evaluatedArgs[0].toDouble();
        if (Evaluator.isDegreeMode()) angle = toDegrees(Math.asin(angle));
        else angle = Math.asin(angle);
        return new ExtendedBigDecimal(MathUtils.zeroIfTiny(angle));
      case LN:
        return new ExtendedBigDecimal(Math.log(evaluatedArgs[0].toDouble()));
      case LOG:
        return new ExtendedBigDecimal(Math.log10(evaluatedArgs[0].toDouble()));
      case ARCTAN:
        angle = evaluatedArgs[0].toDouble();
        if (Evaluator.isDegreeMode()) angle = toDegrees(Math.atan(angle));
        else angle = Math.atan(angle);
        return new ExtendedBigDecimal(MathUtils.zeroIfTiny(angle));
      case SINH:
        return new ExtendedBigDecimal(Math.sinh(evaluatedArgs[0].toDouble()));
      case COSH:
        return new ExtendedBigDecimal(Math.cosh(evaluatedArgs[0].toDouble()));
      case TANH:
        return new ExtendedBigDecimal(Math.tanh(evaluatedArgs[0].toDouble()));
      case EXP:
        return new ExtendedBigDecimal(Math.exp(evaluatedArgs[0].toDouble()));
      case ARSINH:
        return evaluatedArgs[0].asinh();
      case ARCOSH:
        return evaluatedArgs[0].acosh();
      case ARTANH:
        return evaluatedArgs[0].atanh();
    }
    // Reached by members with no case above, for example XROOT, SOLVE or INT.
    throw new MathematicalException(
      "The following function could not be evaluated: ",
      R.string.err_funccantbeevaluated,
      getSymbol());
  }

  /**
   * Gives the number of operands a node takes: operators other than NEG take two, constants none,
   * and the rest follow the cases below.
   */
  public int getArity() {
    if (isOperator()) {
      // XROOT and EQU are operators, so they also report two operands.
      return (this == NEG) ? 1 : 2;
    }
    switch (this) {
      case PI:
      case E:
      case G:
        return 0;
      case COS:
      case SIN:
      case TAN:
      case ARCCOS:
      case ARCSIN:
      case ARCTAN:
      case SQRT:
      case FACTORIAL:
      case DOUBLE_FACTORIAL:
      case FLOOR:
      case FRAC:
      case LN:
      case LOG:
      case ABS:
      case EXP:
      case SINH:
      case COSH:
      case TANH:
      case ARSINH:
      case ARCOSH:
      case ARTANH:
      case SOLVE: //a single equation or expression
        return 1;
      case NCR:
      case NPR:
      case GCD:
      case MOD:
      case FOURIER: // function and an integer argument
        return 2;
      // function and the two integration limits
      case INT:
        return 3;
      // function, expansion point and degree
      case TAYLOR:
        return 3;
      // Remaining members, for example DIFF, ODDROOT and POWSQRT, report one operand.
      default:
        return 1;
    }
  }

  /**
   * Evaluates a node whose children are given, dispatching the commands EQU, TAYLOR, FOURIER,
   * DIFF, SOLVE and INT specially and treating everything else as an ordinary function or
   * operator.
   */
  public Expression apply(Expression[] arguments) {
    Expression rv;
    if (this == EQU) {
      // assigns the value of the right side to the variable on the left
      if (!arguments[0].isVar()) throw new MathematicalException(
        "Left of the assign must be a variable!",
        R.string.err_equnolvalue);
      char var = (arguments[0]).getVar();
      ExtendedBigDecimal value = ExprUtil.evaluateDecimal(arguments[1]);
      // Side effect: the variable keeps this value in Evaluator.variables, and the node returned
      // shows the assignment with the evaluated right side.
      Evaluator.variables.set(var, Expression.ofReal(value));
      rv = Expression.ofBinary(
        EQU,
        Expression.ofVar(var),
        Expression.ofReal(value));
    }
    else if (this == TAYLOR) {
      try {
        // The degree argument must convert to long; a BadTypeException from toLong becomes a
        // MathematicalException naming TAYLOR.
        rv = MathUtils.taylor(ExprUtil.substitute(arguments[0]),
          ExprUtil.evaluateDecimal(arguments[1]),
          (int) arguments[2].toLong());
      } catch (BadTypeException btex) {
        throw new MathematicalException(
          "The following function's third argument must be an integer: ",
          R.string.err_thirdargisint,
          "TAYLOR");
      }
    } else if (this == FOURIER) {
      try {
        rv =
          MathUtils.fourier(ExprUtil.substitute(arguments[0]),
          (int) arguments[1].toLong());
      } catch (BadTypeException btex) {
        throw new MathematicalException(
          "The following function's second argument must be an integer: ",
          R.string.err_secondargisint,
          "FOURIER");
      }
    }
    else if (this == DIFF) {
      // The argument is rebuilt, not evaluated, so variables stay symbolic while it is
      // differentiated.
      rv = ExprUtil.derivative(ExprUtil.rebuild(arguments[0]));
      Simplifier.simplify(rv);
      Simplifier.rewriteDivisions(rv);
    }
    else if (this == SOLVE) {
      // An equation a = b is solved as a - b = 0, and a plain expression is solved as expression =
      // 0.
      Expression expr = arguments[0].isFunctionOf(EQU) ?
        Expression.ofBinary(
          SUB,
          ExprUtil.substitute(arguments[0].getArg(0)),
          ExprUtil.substitute(arguments[0].getArg(1)))
        :
        ExprUtil.substitute(arguments[0]);
      double root = MathUtils.solve(expr);
      // Rounds the root to six decimals, half up: 1.41421356 becomes floor(1414213.56 + 0.5) / 1e6
      // = 1.414214.
      root = Math.floor(root * 1e6 + 0.5) / 1e6;
      rv = Expression.ofDouble(root);
    }
    else if (this == INT) {
      Calculator cal = new Calculator();
      // Both limits are evaluated before integration, and the integral is passed through a
      // Calculator set to precision 24 before being wrapped.
      cal.setInput(MathUtils.integrate(
        ExprUtil.substitute(arguments[0]),
        ExprUtil.evaluate(arguments[1]),
        ExprUtil.evaluate(arguments[2])));
      cal.setPrecision(24);
      rv = Expression.ofDouble(cal.getResult());
    }
    else {
      // Tracks whether every substituted argument is a numeric literal, since only then can the
      // node be computed.
      boolean allNumbers = true;
      Expression[] substituted = new Expression[arguments.length];
      for (int ii = 0; ii < arguments.length; ii++) {
        substituted[ii] = ExprUtil.substitute(arguments[ii]);
        allNumbers = allNumbers && (substituted[ii].isReal() || substituted[ii].isInt());
      }
      // With any non-numeric argument the node is kept symbolic with substituted arguments, so
      // sin(x) for an unknown x stays sin(x) while sin(0) is evaluated.
      if (!allNumbers) {
        rv = Expression.ofList(this, Arrays.asList(substituted));
      }
      else {
        ExtendedBigDecimal[] evaluatedArgs = new ExtendedBigDecimal[substituted.length];
        for (int ii = 0; ii < substituted.length; ii++) {
          evaluatedArgs[ii] = ExprUtil.evaluateDecimal(substituted[ii]);
        }
        // Uses the exact evaluator, not evaluate, so results stay ExtendedBigDecimal values.
        rv = Expression.ofReal(evaluateExact(evaluatedArgs));
      }
    }
    return rv;
  }

  /**
   * Reconstructs the node from rebuilt children without evaluating it, except that DIFF is still
   * differentiated and simplified as apply does.
   */
  public Expression rebuild(Expression[] arguments) {
    Expression rv;
    if (this == DIFF) {
      rv = ExprUtil.derivative(ExprUtil.rebuild(arguments[0]));
      Simplifier.simplify(rv);
      Simplifier.rewriteDivisions(rv);
      return rv;
    }
    Expression[] substituted = new Expression[arguments.length];
    for (int ii = 0; ii < arguments.length; ii++) {
      substituted[ii] = ExprUtil.rebuild(arguments[ii]);
    }

    rv = Expression.ofList(this, Arrays.asList(substituted));

    return rv;
  }

  /**
   * Only sine, cosine and tangent results pass through a Calculator at precision 45; every other
   * member returns evaluate's result unchanged.
   */
  public double evaluateRounded(double[] evaluatedArgs) {
    double value;
    switch (this) {
      case COS:
      case SIN:
      case TAN:
        Calculator cal = new Calculator();
        cal.setInput(evaluate(evaluatedArgs));
        cal.setPrecision(45);
        value = cal.getResult();
        break;
      default:
        value = evaluate(evaluatedArgs);
        break;
    }
    return value;
  }

  /**
   * Plain conversion with no rounding: 180 gives Math.PI.
   */
  public static double toRadians(double deg) {
    return (Math.PI * deg) / 180;
  }

  public static double toDegrees(double rad) {
    double value = (180 * rad) / Math.PI;
    // Rounds to seven decimals so conversion noise disappears: 89.99999999999999 becomes
    // floor(899999999.9999999 + 0.5) / 1e7 = 90.0.
    return Math.floor(value * 1e7 + 0.5) / 1e7;
  }

  /**
   * Builds the derivative tree of this node from its original arguments and their derivatives; the
   * result is not simplified here.
   */
  public Expression derivative(Expression[] arguments) {
    // Despite the name, each entry holds the derivative of the matching argument, computed up
    // front for every case.
    Expression[] rebuilt = new Expression[arguments.length];
    for (int ii = 0; ii < arguments.length; ii++) {
      rebuilt[ii] = ExprUtil.derivative(arguments[ii]);
    }
    Expression rv;
    switch (this) {
      case SUM:
        rv = Expression.ofFunction(this);
        for (int ii = 0; ii < arguments.length; ii++) {
          rv.addArg(rebuilt[ii]);
        }
        break;
      case SUB:
        rv = Expression.ofFunction(this);
        rv.addArg(rebuilt[0]);
        rv.addArg(rebuilt[1]);
        break;
      case MUL:
        /* (f_1 * f_2 ... f_n)' = f_1' * f_2 ... f_n + ...
         *                        + f_1 * f_2 ... f_n'
         */
        rv = Expression.ofFunction(SUM);
        // Starts as a copy of the factors; each pass swaps in one derivative and puts the original
        // back, so for f, g, h the terms are f'gh, fg'h and fgh'.
        Vector<Expression> muls = new Vector<Expression>(arguments.length);
        for (int ii = 0; ii < arguments.length; ii++) {
          muls.addElement(arguments[ii]);
        }
        for (int ii = 0; ii < arguments.length; ii++) {
          muls.setElementAt(rebuilt[ii], ii);
          rv.addArg(Expression.ofListCopy(MUL, muls));
          muls.setElementAt(arguments[ii], ii);
        }
        break;
      case DIV:
        /* WORKS ONLY FOR BINARY DIVISION */
        /* (f / g)' = (f' * g - f * g') / g^2 */
        rv = Expression.ofFunction(DIV);
        // Only the first two arguments are read, so a division node with more operands loses the
        // rest.
        Expression call0 = Expression.ofFunction(SUB);
        call0.addArg(Expression.ofBinary(MUL, rebuilt[0], arguments[1]));
        call0.addArg(Expression.ofBinary(MUL, arguments[0], rebuilt[1]));
        rv.addArg(call0);
        Expression call1 = Expression.ofFunction(POW);
        call1.addArg(arguments[1].copy());
        call1.addArg(Expression.ofInt(2));
        rv.addArg(call1);
        break;
      case NEG:
        rv = Expression.ofUnary(NEG, rebuilt[0]);
        break;
      case POW:
        /* (f ^ g)' = f^g * (g' * ln(f) + g * f' / f ) */
        /* (x^a)'   = a * x ^ (a - 1) * x' */
        rv = Expression.ofFunction(MUL);
        // A numeric exponent takes the power rule: x^3 gives 3 * x' * x^2, with the new exponent
        // computed as a literal.
        if (arguments[1].isReal()) {
          ExtendedBigDecimal exponent = arguments[1].getRealValue();
          rv.addArg(Expression.ofReal(exponent));
          rv.addArg(rebuilt[0]);
          rv.addArg(Expression.ofBinary(POW, arguments[0], Expression.ofReal(exponent.subtract(ExtendedBigDecimal.ONE))));
        } else if (arguments[1].isInt()) {
          long exponent = arguments[1].getInt();
          rv.addArg(Expression.ofInt(exponent));
          rv.addArg(rebuilt[0]);
          rv.addArg(Expression.ofBinary(POW, arguments[0], Expression.ofInt(exponent - 1)));
        } else {
          // For a symbolic exponent, f^g is written as e^(g ln f), so the result is (ln(f) * g)'
          // multiplied by the original power node.
          rv.addArg(ExprUtil.derivative(Expression.ofBinary(MUL, Expression.ofUnary(LN, arguments[0]), arguments[1])));
          rv.addArg(Expression.ofList(this, Arrays.asList(arguments)));
        }
        break;
      case PI:
        rv = Expression.ofInt(0);
        break;
      case SQRT:
        /* (sqrt(f))' = f' * (1/2 * sqrt(f^-1)) */
        rv = Expression.ofFunction(MUL);
        // Builds 1/2 * f' * 1/sqrt(f) rather than dividing by 2 * sqrt(f).
        rv.addArg(
          ExprUtil.toExpr(new Fraction(1L, 2L)));
        rv.addArg(rebuilt[0]);
        rv.addArg(
          Expression.ofBinary(DIV, Expression.ofInt(1), Expression.ofUnary(SQRT, arguments[0])));
        break;
      case SIN:
        /* (sin(f))' = f' * cos(f) */
        rv = chainRule(COS, arguments[0], rebuilt[0]);
        break;
      case COS:
        /* (cos(f))' = f' * -sin(f) */
        rv = chainRule(SIN, arguments[0], Expression.ofUnary(NEG, rebuilt[0]));
        break;
      case TAN:
        /* (tg(f))' = f' * sec^2(f) */
        rv = Expression.ofFunction(MUL);
        rv.addArg(rebuilt[0]);
        rv.addArg(
          Expression.ofBinary(POW, Expression.ofUnary(COS, arguments[0]), Expression.ofInt(-2)));
        break;
      case FLOOR:
      case E:
      case G:
        //the derivative of these is zero
        rv = Expression.ofInt(0);
        break;
      case FRAC:
        //fractionalPart(x) = x - floor(x), so
        //fractionalPart'(x) = f'(x) - floor'(x) = f'(x) - 0 = f'(x)
        rv = rebuilt[0];
        break;
      // Negates the arcsin form, since inverseTrigDerivative(1, 1, f) builds f' / (1 - f^2)^(1/2).
      case ARCCOS:
        /* (arccos(f))' = -f' / sqrt(1 - f^2) */
        rv = Expression.ofUnary(NEG, inverseTrigDerivative(1, 1, arguments[0]));
        break;
      case ARCSIN:
        /* (arcsin(f))' = f' / sqrt(1 - f^2) */
        rv = inverseTrigDerivative(1, 1, arguments[0]);
        break;
      case LN:
        /* (ln(f))' = f' / f */
        rv = Expression.ofBinary(DIV, rebuilt[0], arguments[0]);
        break;
      case LOG:
        /* (log(f))' = f' / (f * ln(10)) */
        rv =
          Expression.ofBinary(DIV, rebuilt[0],
            Expression.ofBinary(MUL, arguments[0], Expression.ofUnary(LN, Expression.ofInt(10))));
        break;
      case ARCTAN:
        /* (arctan(f))' = f' / (1 + f ^ 2) */
        rv = Expression.ofFunction(DIV);
        rv.addArg(rebuilt[0]);
        rv.addArg(
          Expression.ofBinary(
            SUM,
            Expression.ofInt(1),
            Expression.ofBinary(POW, arguments[0], Expression.ofInt(2))));
        break;
      case SINH:
        /* (sinh(f))' = f' * cosh(f) */
        rv = chainRule(COSH, arguments[0], rebuilt[0]);
        break;
      case COSH:
        /* (cosh(f))' = f' * sinh(f) */
        rv = chainRule(SINH, arguments[0], rebuilt[0]);
        break;
      case TANH:
        /* (tanh(f))' = f' * sech^2(f) */
        rv = Expression.ofFunction(MUL);
        rv.addArg(rebuilt[0]);
        rv.addArg(
          Expression.ofBinary(POW, Expression.ofUnary(COSH, arguments[0]), Expression.ofInt(-2)));
        break;
      case EXP:
        /* (exp(f))' = f' * exp(f) */
        rv = chainRule(this, arguments[0], rebuilt[0]);
        break;
      // With factor -1 the radicand 1 - (-1) * f^2 equals 1 + f^2.
      case ARSINH:
        /* (arsinh(f))' =   f' / sqrt(1 + f^2) */
        rv = inverseTrigDerivative(1, -1, arguments[0]);
        break;
      // Constant -1 and factor -1 give -1 - (-1) * f^2, which equals f^2 - 1.
      case ARCOSH:
        /* (arcosh(f))' =   f' / sqrt(f^2 - 1) */
        rv = inverseTrigDerivative(-1, -1, arguments[0]);
        break;
      case ARTANH:
        /* (artanh(f))' =   f' / (1 - f^2) */
        rv = Expression.ofFunction(DIV);
        rv.addArg(rebuilt[0]);
        rv.addArg(
          Expression.ofBinary(SUB, Expression.ofInt(1),
            Expression.ofBinary(POW, arguments[0], Expression.ofInt(2))));
        break;
      default:
        rv = null;
        break;
    }
    // Members without a case, for example FACTORIAL, ABS, GCD or MOD, reach this exception.
    if (rv == null) {
      throw new MathematicalException(
        "The following function could not be derivated: ",
        R.string.err_funccantbederivated,
        getSymbol());
    }
    return rv;
  }

  /* dx * func(arg) */
  private static Expression chainRule(MathFunction func, Expression arg,
                                      Expression dx) {
    // Builds dx * func(arg) as a MUL node; the derivative goes first, matching the other product
    // forms in derivative.
    Expression ex = Expression.ofFunction(MUL);
    ex.addArg(dx);
    ex.addArg(Expression.ofUnary(func, arg));
    return ex;
  }

  /**
   * Builds f' / (constant - factor * f^2)^(1/2); the square root is written as a power of 1/2, not
   * as a SQRT node.
   */
  private static Expression inverseTrigDerivative(int constant, int factor,
                                                  Expression arg) {
    /* f' / sqrt(constant - factor * f^2) */
    Expression ex = Expression.ofFunction(DIV);
    Expression power = Expression.ofBinary(DIV, Expression.ofInt(1), Expression.ofInt(2));
    Expression subEx = Expression.ofBinary(MUL, Expression.ofInt(factor),
      Expression.ofBinary(POW, arg, Expression.ofInt(2)));
    Expression subArg = Expression.ofBinary(SUB, Expression.ofInt(constant), subEx);
    // Differentiates the argument again here instead of taking a derivative from the caller, so
    // the caller passes only the original argument.
    ex.addArg(ExprUtil.derivative(arg));
    ex.addArg(Expression.ofBinary(POW, subArg, power));
    return ex;
  }

}
