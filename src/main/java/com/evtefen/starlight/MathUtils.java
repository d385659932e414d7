package com.evtefen.starlight;

import com.evtefen.evtefen.R;
import com.evtefen.starlight.exception.MathematicalException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class MathUtils {

    // ERROR TOLERANCE
    public static double TOLERANCE = 0.0000001;
    private static final double ZERO_THRESHOLD = 1e-15;
    private static final double TWO_PI = 2 * Math.PI;

    // GAMMA FUNCTION PARAMETERS
    private static double[] GAMMA_COEFFICIENTS = {
            1.0 / 6.0, -1.0 / 30.0, 1.0 / 42.0, -1.0 / 30.0, 5.0 / 66.0,
            -691.0 / 2730.0, 7.0 / 6.0, -3617.0 / 510.0, 43867.0 / 798.0, -174611.0 / 330.0
    };

    private static double[] GAMMA_TABLE = {
            1.7724538509055159,
            1.4891922488128169,
            1.298055332647558,
            1.1642297137253035,
            1.0686287021193193,
            1.0,
            0.9513507698668731,
            0.9181687423997608,
            0.8974706963062773,
            0.8872638175030755,
            0.8862269254527578,
            0.8935153492876903,
            0.9086387328532904,
            0.9313837709802423,
            0.961765831907387,
            1.0
    };

    /**
     * Secant root search from x0 and x1. It returns x1 once two successive estimates differ by at
     * most xTol, and NaN when all nIter steps are used up before that. If y1 == y0, x2 becomes
     * infinite or NaN; a NaN ends the loop because the comparison is false, and NaN is then
     * returned.
     */
    public static double secant(CompiledFunction func, double x0, double x1, int nIter, double xTol) {
        double y0 = func.evaluate(x0);
        double y1 = func.evaluate(x1);

        double x2 = 0;
        while (nIter > 0 && Math.abs(x0 - x1) > xTol) {
            x2 = x1 - y1 * (x1 - x0) / (y1 - y0);
            double y2 = func.evaluate(x2);
            nIter --;
            x0 = x1;
            x1 = x2;
            y0 = y1;
            y1 = y2;
        }
        // No convergence within the allowed number of iterations
        return Math.abs(x0 - x1) > xTol ? Double.NaN : x1;
    }

    public static double solve(Expression expr) {
        // Starting guesses 3 and 1, at most 30 steps, step tolerance 1e-6.
        return MathUtils.secant(new CompiledFunction(expr), 3, 1, 30, 0.000001);
    }

    // Gauss Legendre 10-point integration
    public static double integrate(Expression expr, double a, double b) {
        // Long intervals are split into segments. A width over 2000 gives 100 equal pieces, a
        // width over 20 gives pieces of 20, and anything shorter is a single piece.
        double maxLength = 20.0;

        // Split interval [a,b] into smaller intervals of length d
        double d;
        if ((b - a) / maxLength > 100) {
            d = (b - a) / 100;
        } else if ((d = b - a) > maxLength) {
            d = maxLength;
        }

        double sum = 0.0;
        double l;
        // Example for [0, 50]: d = 20, so the loop covers [0,20] and [20,40] and the final call
        // covers [40,50]. When b <= a the loop never runs and the whole range goes to one call,
        // which returns 0 for b == a.
        for (l = a + d; l < b; l += d) {
            sum += integrateSegment(expr, a, l);
            a += d;
        }
        // After the loop, l - d is where the last, possibly shorter, segment starts.
        return sum + integrateSegment(expr, l - d, b);
    }

    // Integrate expression in interval with the 10-point Gauss Legendre rule
    private static double integrateSegment(Expression expr, double xa, double xb) {
        // These are the positive abscissas on [-1, 1]. Each is used at +t and -t, so a segment
        // costs 20 evaluations. The weights add up to 1, which becomes 2 (the length of [-1, 1])
        // once both signs are counted.
        double[] xi = {0.0765265211334973337546404093988382110047,
                0.2277858511416450780804961953685746247430,
                0.3737060887154195606725481770249272373957,
                0.5108670019508270980043640509552509685363,
                0.6360536807265150254528366962262859367433,
                0.7463319064601507926143050703556415903107,
                0.8391169718222188233945290617015206853296,
                0.9122344282513259058677524412032981130491,
                0.9639719272779137912676661311972772219120,
                0.9931285991850949247861223884713202782226};
        double[] wi = {0.1527533871307258506980843319550975934919,
                0.1491729864726037467878287370019694366926,
                0.1420961093183820513292983250671649330345,
                0.1316886384491766268984944997481631349161,
                0.1181945319615184173123773777113822870050,
                0.1019301198172404350367501354803498761666,
                0.0832767415767047487247581432220462061001,
                0.0626720483341090635695065351870416063516,
                0.0406014298003869413310399522749321098790,
                0.0176140071391521183118619623518528163621};
        double range = xb - xa;
        double sum = 0.0;

        // The expression is compiled once per segment and reused for every node.
        CompiledFunction func = new CompiledFunction(expr);
        for (int i = 0; i < 10; i++) {
           // Maps t in [-1, 1] to x = (t*range + xa + xb) / 2, so t = 1 gives xb and t = -1 gives
           // xa.
           double value1 = func.evaluate((xi[i] * range + xa + xb) * 0.5);
           double value2 = func.evaluate((-range * xi[i] + xa + xb) * 0.5);
           sum += value1 * wi[i];
           sum += value2 * wi[i];
        }
        // range / 2 rescales the sum from [-1, 1] to [xa, xb].
        return 0.5 * range * sum;
    }

    // Taylor series can be defined as:
    // f(a) + f'(a)(x-a)/1! + f''(a)(x-a)^2/2! + f'''(a)(x-a)^3/3! + ...
    public static Expression taylor(Expression expr, ExtendedBigDecimal a, int n) {
        // A negative order gives the constant 0. Order 0 gives a sum holding only f(a).
        if (n < 0) {
            return Expression.ofInt(0);
        }

        Expression taylorSeries = Expression.ofFunction(MathFunction.SUM);
        // Add the first member of the series: f(a)
        taylorSeries.addArg(Expression.ofReal(evaluate(expr, a)));

        for (int i = 1; i <= n; i++) {
            try {
                // Derivative of the current expression in the series
                expr = ExprUtil.derivative(expr);

                ExtendedBigDecimal exprEvaluated = evaluate(expr, a);
                // Terms whose coefficient is negligible are left out of the sum.
                if (exprEvaluated.isNegligible()) continue;

                // Build the expression accordingly to the formula
                Expression currentExpr;
                // When a is negligible the term uses x instead of (x - a).
                if (a.isNegligible()) {
                    currentExpr = Expression.ofVar('x');
                } else {
                    currentExpr = ExprUtil.makeWithVar(MathFunction.SUB, 'x', Expression.ofReal(a));
                }

                if (i > 1) {
                    currentExpr = ExprUtil.makeWithInt(MathFunction.POW, currentExpr, i);
                }

                // A coefficient within 1e-13 of one, the isNegligible bound, is dropped as an
                // implicit 1.
                if (!exprEvaluated.isEqualWithin(ExtendedBigDecimal.ONE, new BigDecimal("1E-13"))) {
                    currentExpr =
                            Expression.ofBinary(MathFunction.MUL, Expression.ofReal(exprEvaluated), currentExpr);
                }

                if (i > 1) {
                    currentExpr = Expression.ofBinary(MathFunction.DIV,
                            currentExpr,
                            Expression.ofUnary(MathFunction.FACTORIAL, Expression.ofInt(i)));
                }
                taylorSeries.addArg(currentExpr);
            } catch (ExtendedBigDecimal.NaNException e) {
                // A NaN at any derivative turns the whole series into NaN.
                return Expression.ofReal(ExtendedBigDecimal.NAN);
            }
        }

        return taylorSeries;
    }

    // Fourier series can be defined as:
    //      F(x) = ( (A0/2) + A1cos(x) + A2cos(2x) + A3cos(3x) ... ) + ( B1sin(x) + B2sin(2x) + B3sin(3x) + ... )
    // Coefficients can be computed for an input function f(x) as:
    //    A0 = integral[ 0 , two_pi ] { f(x) } then divide the result by pi
    //    Ac = integral[ 0 , two_pi ] { f(x) * cos(x) } then divide the result by pi
    //    Bs = integral[ 0 , two_pi ] { f(x) * sin(x) } then divide the result by pi
    // PS: Remember that the final result is: [(a0/2), a1cos(x), ..., anCos(n*x), b1sin(x), ...,bnsin(n*x)]
    public static Expression fourier(Expression expr, int nTimes) {
        if (nTimes < 0) {
            return Expression.ofInt(0);
        }

        Expression fourierSeries = Expression.ofFunction(MathFunction.SUM);

        // Create an expression containing cos(nx); its function is switched to sin for the sine terms.
        // The 'n' in this expression will be changed accordingly to the iteration.
        // Before that, the product expression (f(x)*cos(nx)) must be created only once considering 'n'=1 and will be
        // used to calculate all other terms of the series
        Expression weight = Expression.ofInt(1);
        // weight and trigonoExpr are single shared nodes inside expr2. setInt and setFunction
        // below edit expr2 in place, so expr2 is built only once.
        Expression trigonoExpr = Expression.ofUnary(MathFunction.COS, Expression
            .ofBinary(MathFunction.MUL, weight, Expression.ofVar('x')));
        Expression expr2 = Expression.ofBinary(MathFunction.MUL, expr, trigonoExpr);

        // Calculate the A0/2 term and put it on the series if it is not zero
        double a0term = integrateRounded(expr, 0, TWO_PI)/(TWO_PI);
        // The check is against exact zero, after the integral has been rounded.
        if (a0term != 0) {
            fourierSeries.addArg(Expression.ofDouble(a0term));
        }

        for (int i = 1; i <= nTimes; i++) {
            // Substitute i value uset to create cos/sin terms of the current iteration
            weight.setInt(i);

            // Create the cosin Fourier term for the current iteration (n = i)
            trigonoExpr.setFunction(MathFunction.COS);
            double A = integrateRounded(expr2, 0, TWO_PI)/Math.PI;
            // The copy is required because trigonoExpr is switched to SIN next and renumbered on
            // the following pass. Cosine and sine terms are added even when their coefficient is
            // zero.
            Expression cos = ExprUtil.makeWithReal(MathFunction.MUL, A, trigonoExpr.copy());

            // Create the sinus Fourier term for the current iteration (n = i)
            trigonoExpr.setFunction(MathFunction.SIN);
            double B = integrateRounded(expr2, 0, TWO_PI)/Math.PI;
            Expression sin = ExprUtil.makeWithReal(MathFunction.MUL, B, trigonoExpr.copy());

            // Add sin and cos terms to the series
            fourierSeries.addArg(cos);
            fourierSeries.addArg(sin);
        }
        return fourierSeries;
    }

    /** The series is of f on [0, 2π], so its integrals take sin and cos in radians. */
    private static double integrateRounded(Expression expr, double a, double b) {
        boolean degrees = Evaluator.isDegreeMode();
        Evaluator.setDegreeMode(false);
        try {
            Calculator calc = new Calculator();
            calc.setInput(integrate(expr, a, b));
            calc.setPrecision(24);
            return calc.getResult();
        } finally {
            Evaluator.setDegreeMode(degrees);
        }
    }

    /**
     * Recursive exact evaluation with x bound to at. Any other variable is read from
     * Evaluator.variables, so the engine must already exist. An unset variable counts as zero.
     */
    public static ExtendedBigDecimal evaluate(Expression tree, ExtendedBigDecimal at) {
        ExtendedBigDecimal evaluated;

        if (tree.isInt()) {
            evaluated = new ExtendedBigDecimal(tree.getInt());

        } else if (tree.isReal()) {
            evaluated = tree.getRealValue();

        } else if (tree.isVar()) {
            if (tree.getVar() == 'x') {
                evaluated = at;
            } else {
                Expression varValue = Evaluator.variables.get(tree.getVar());
                evaluated = varValue == null ? ExtendedBigDecimal.ZERO : evaluate(varValue, at);
            }
        } else if (tree.isFunctionOf(MathFunction.SOLVE)) {
            evaluated = new ExtendedBigDecimal(solve(tree));

        } else if (tree.isFunctionOf(MathFunction.INT)) {
            // The integral bounds are evaluated at the same point, while the body is integrated
            // numerically over x.
            evaluated = new ExtendedBigDecimal(integrate(
                    tree.getArg(0),
                    evaluate(tree.getArg(1), at).toDouble(),
                    evaluate(tree.getArg(2), at).toDouble()));

        } else {
            ExtendedBigDecimal args[] = new ExtendedBigDecimal[tree.argCount()];
            for (int i = 0; i < tree.argCount(); i++) {
                args[i] = evaluate(tree.getArg(i), at);
            }
            evaluated = tree.getFunction().evaluateExact(args);
        }
        return evaluated;
    }

    // calculate binomial(n, k), returns 0 for invalid arguments
    public static long binomial(long n, long k) {
        if (n < 0 || k > n || k < 0) {
            return 0;
        }
        // C(n, k) = C(n, n-k), so fewer loop steps are needed.
        if (k > n / 2) {
            k = n - k;
        }

        double result = 1.0;
        for (int i = 0; i < k; ++i) {
            // After each step, result holds C(n, i+1) as long as a double can hold it exactly. For
            // example, C(5,3) becomes k = 2: 1*5/1 = 5, then 5*4/2 = 10. The cast to long
            // truncates.
            result = result * (n - i) / (i + 1);
        }
        return (long) result;
    }

    // calculate permutation(n, k), returns 0 for invalid arguments
    public static long permutation(long n, long k) {
        if (n < 0 || k > n || k < 0) {
            return 0;
        }
        long result = 1;
        for (int i = 0; i < k; ++i) {
            // This is n!/(n-k)!, e.g. P(5,2) = 5*4 = 20. A long product wraps once it goes past
            // the long range.
            result *= (n - i);
        }
        return result;
    }

    public static long modulo(long a, long b) {
        if (b == 0) {
            throw new MathematicalException("The modulus must be a positive number!", R.string.err_zeromodulus);
        }
        // The sign of b is ignored, and the result always lies in [0, |b|). Example: modulo(-7,
        // 3) gives (-1 + 3) % 3 = 2.
        b = Math.abs(b);
        return (a >= 0 ? (a % b) : (a % b + b) % b);
    }

    public static long gcd(long x, long y) {
        // Euclid's algorithm
        x = Math.abs(x);
        y = Math.abs(y);
        // gcd(x, 0) is |x|, and gcd(0, 0) is 0.
        while (y != 0) {
            long z = x % y;
            x = y;
            y = z;
        }
        return x;
    }

    public static BigInteger factorial(BigInteger e) {
        BigInteger factResult = BigInteger.ONE;
        BigInteger factBackIndex = new BigInteger("2");
        // Any e below 2, including negative values, returns 1.
        while (factBackIndex.compareTo(e) <= 0) {
            factResult = factResult.multiply(factBackIndex);
            factBackIndex = factBackIndex.add(BigInteger.ONE);
        }
        return factResult;
    }

    /**
     * Both branches give n!!. For even n = 2k the result is 2^k * k!, e.g. 4 gives 4*2 = 8. For
     * odd n it is 2^x * Gamma(x + 1/2) / sqrt(pi) with x = (n+1)/2, e.g. 3 gives 4 * 1.3293 /
     * 1.7725 = 3.
     */
    public static double doubleFactorial(long n) {
        if (n < 0) {
            return Double.NaN;
        }
        else if (n % 2 == 0) {
            // Exact solution
            double result = factorial(n / 2) * Math.pow(2d, (double)n / 2d);
            return roundIfClose(result);
        } else {
            // Computation relies on external function, might be too small/big
            n++;
            double x = (double)n / 2d;
            Calculator calculator = new Calculator();
            calculator.setInput(0.5 + x);
            calculator.gamma();
            double result = Math.pow(2d, x) * calculator.getResult();
            result /= Math.sqrt(Math.PI);
            return roundIfClose(result);
        }
    }

    public static ExtendedBigDecimal doubleFactorial(BigInteger x) {
        if (x.signum() < 0) {
            return ExtendedBigDecimal.NAN;
        }
        else {
            BigInteger result = BigInteger.ONE;
            BigInteger two = new BigInteger("2");
            BigInteger fact = x;
            // Multiplies x, x-2, ... for x/2 factors, so 5 gives 5*3 = 15 and 6 gives 6*4*2 = 48.
            // Inputs 0 and 1 give 1.
            for (int i = 0; i < x.longValue() / 2; i++) {
                result = result.multiply(fact);
                fact = fact.subtract(two);
            }
            return new ExtendedBigDecimal(result);
        }
    }

    // Returns zero if number is too small
    public static double zeroIfTiny(double value) {
        return Math.abs(value) < ZERO_THRESHOLD ? 0 : value;
    }

    // Returns rounded number if it is close
    private static double roundIfClose(double value) {
        long closest = Math.round(value);
        // Snaps to the nearest integer when within TOLERANCE, which hides floating-point noise in
        // integer results.
        return Math.abs(closest - value) < TOLERANCE ? closest : value;
    }

    // Gamma of (x + 1)
    public static double factorial(double x)
    {
        Calculator calculator = new Calculator();
        calculator.setInput(x);
        calculator.add(1);
        calculator.gamma();
        return calculator.getResult();
    }

    public static double gamma(double x)
    {
        // Reflection formula: Gamma(x) = pi / (sin(pi x) * Gamma(1 - x)). The recursive call
        // always takes an argument above 0.5.
        if(x<0.5){ //use the reflection formula
            return Math.PI / (Math.sin(Math.PI * x) * gamma(1 - x));
        } else if(x<2){ //use a lookup table
            //lookup table for 0.5, 0.6, ..., 1.9, 2.0 with linear interpolation between the entries
            //resulting in 16 entries

            int index = (int) (x * 10d) - 5;
            // rem is the fractional part of 10x. Example x = 1.25: index 7 and rem 0.5 give the
            // average of the entries for 1.2 and 1.3. Since x < 2, index + 1 is at most 15.
            double rem = x * 10d % 1;

            double first = GAMMA_TABLE[index] * (1 - rem);
            double second = GAMMA_TABLE[index + 1] * rem;

            return first + second;
        } else {
            double taylor = 0.0;

            for (int k = 0; k < GAMMA_COEFFICIENTS.length; k++) {
                // dK runs 2, 4, ..., 20, so each term is B_dK / (dK(dK-1) x^(dK-1)) with the
                // Bernoulli numbers above.
                double dK = (k + 1) * 2;
                taylor += GAMMA_COEFFICIENTS[k] / (Math.pow(x, dK - 1) * ((dK - 1) * dK));
            }

            // Formula for approximation: exp((z-1/2) * log(z) - z + (log(2pi))/2 + taylor))
            return Math.exp((Math.log(x) * x) - x + (Math.log(2 * Math.PI / x) / 2d) + taylor);
        }
    }

    // Returns formatted number string, uses fallback if it exceeds maxLength
    public static String formatWithLimit(Number number, DecimalFormat format, DecimalFormat fallback, int maxLength) {
        String result = format.format(number);
        // Check length of number (ignoring leading minus sign)
        int length = result.length();
        if (result.charAt(0) == '-') {
            length--;
        }
        if (length > maxLength) {
            // Use fallback decimal format if string is too long
            result = fallback.format(number);
        }
        return result;
    }
}
