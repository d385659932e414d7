/*
 * Static front end to the expression engine: evaluate stores the previous input as the current
 * expression, parses and substitutes the new input, then returns a formatted number, an assignment
 * such as "a=2", or the printed expression. All calls share static state: the variable map built
 * by initialize or createEngine, the exact and degree flags, the chosen number format and the
 * current expression. validateGraphable, parse, highlight and normalize reuse the same parser to
 * check graphability, build compiled functions, write highlighted text into an editor and produce
 * canonical text.
 */
package com.evtefen.starlight;

import com.evtefen.evtefen.R;
import com.evtefen.smartedittext.SmartEditText;
import com.evtefen.starlight.exception.StarlightException;
import com.evtefen.starlight.exception.SyntaxErrorException;
import com.evtefen.starlight.writer.SmartEditTextWriter;
import com.evtefen.starlight.writer.StringExpressionWriter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Wrapper class for evaluation of math expressions.
 * It provides simple public methods for using the math engine.
 */
public class Evaluator {

    /**
     * English symbols fix '.' as the decimal separator whatever the device locale; up to eight
     * fraction digits are kept.
     */
    private final static DecimalFormat SCIENTIFIC_FORMAT =
            new DecimalFormat("0.########E0", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * With three maximum and one minimum integer digit, DecimalFormat keeps the exponent a
     * multiple of three, which gives engineering notation.
     */
    private final static DecimalFormat ENGINEERING_FORMAT =
            new DecimalFormat("##0.########E0", new DecimalFormatSymbols(Locale.ENGLISH));
    private final static DecimalFormat DECIMAL_FORMAT;
    /**
     * formatNumber tells decimal mode apart by comparing this reference with DECIMAL_FORMAT, so it
     * must always hold one of the three shared instances.
     */
    private static DecimalFormat currentFormat;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        // With grouping on, 1234567 prints as "1 234 567".
        symbols.setGroupingSeparator(' ');
        DECIMAL_FORMAT = new DecimalFormat("###,##0.########", symbols);
        currentFormat = DECIMAL_FORMAT;
    }

    private static boolean exactMode = false;
    private static boolean degreeMode = true;
    private static Expression currentExpression = new Expression();
    static VarMap variables;

    /**
     * Creates the engine only on the first call; createEngine, by contrast, always replaces the
     * variable map and drops stored variables.
     */
    public static void initialize(boolean exact) {
        if (Evaluator.variables == null) {
            createEngine(exact);
        }
    }

    public static void createEngine(boolean exact) {
        Evaluator.variables = new VarMap();
        Evaluator.exactMode = exact;
    }

    /**
     * An unrecognised notation string leaves the current format unchanged.
     */
    public static void setNotation(String notation) {
        if (notation.equals("decimal")) {
            currentFormat = DECIMAL_FORMAT;
        } else if (notation.equals("scientific")) {
            currentFormat = SCIENTIFIC_FORMAT;
        } else if (notation.equals("engineering")) {
            currentFormat = ENGINEERING_FORMAT;
        }
    }

    public static void setGrouping(boolean enable) {
       // This changes the shared DECIMAL_FORMAT instance, so every later decimal result is
       // affected.
       DECIMAL_FORMAT.setGroupingUsed(enable);
    }

    public static boolean isDegreeMode() {
        return degreeMode;
    }

    public static void setDegreeMode(boolean degreeMode) {
        Evaluator.degreeMode = degreeMode;
    }

    static boolean isExactMode() {
        return Evaluator.exactMode;
    }

    static Expression getCurrentExpression() {
        return currentExpression;
    }

    /**
     * A null previous input gives a new Expression, which is integer zero.
     */
    static void setExpression(String oldExpr) {
        if(oldExpr == null)
            currentExpression = new Expression();
        else {
            try {
                currentExpression = ExpressionParser.parse(oldExpr);
                // For a previous assignment, only its right-hand side (argument 1) is kept as the
                // current expression.
                if(currentExpression.isFunctionOf(MathFunction.EQU))
                    currentExpression = currentExpression.getArg(1);
            } catch (StarlightException e) {
                // In case of an error, discard the old expression
                currentExpression = new Expression();
            }
        }
    }

    public static String evaluate(String newExpr, String oldExpr) {
        // The previous input is stored before the new one is parsed, so the current expression is
        // already set while the new input is substituted; parse errors in newExpr are not caught
        // here.
        setExpression(oldExpr);
        Expression tree = ExpressionParser.parse(newExpr);
        tree = ExprUtil.substitute(tree);
        String result;
        if (tree.isReal() || tree.isInt()) {
            ExtendedBigDecimal value =
                    tree.isInt() ? new ExtendedBigDecimal(tree.getInt()) : tree.getRealValue();
            result = formatNumber(value);
        } else if (tree.isFunctionOf(MathFunction.EQU)) {
            Expression secondArg = tree.getArg(1);
            ExtendedBigDecimal value = secondArg.getRealValue();
            result = tree.getArg(0).getVar() + "=" + formatNumber(value);
        } else {
            StringExpressionWriter printer = new StringExpressionWriter();
            printer.print(tree);
            result = printer.getText();
        }
        return result;
    }

    private static String formatNumber(ExtendedBigDecimal value) {
        // Only decimal mode passes SCIENTIFIC_FORMAT as a fallback together with the -4 and 9
        // bounds; the other notations pass no fallback and zero bounds.
        if(currentFormat == DECIMAL_FORMAT)
            return value.format(currentFormat, SCIENTIFIC_FORMAT, -4, 9);
        else
            return value.format(currentFormat, null, 0, 0);
    }

    public static void validateGraphable(String newExpr) {
        Expression expr = ExpressionParser.parse(newExpr);
        String result = checkSupported(expr);
        if (result != null) {
            // The message carries the name of the first unsupported function that checkSupported
            // finds.
            throw new SyntaxErrorException("The following expression could not be graphed: ",
                    R.string.err_cantbegraphed, result);
        }
    }

    // Returns the invalid part of the expression, null if the whole expression is okay
    // This is used to validate graphable functions
    private static String checkSupported(Expression expr) {
        if (expr.isFunctionOf(MathFunction.EQU)
                || expr.isFunctionOf(MathFunction.DIFF)
                || expr.isFunctionOf(MathFunction.INT)
                || expr.isFunctionOf(MathFunction.FOURIER)
                || expr.isFunctionOf(MathFunction.TAYLOR)
                || expr.isFunctionOf(MathFunction.SOLVE)
                || expr.isFunctionOf(MathFunction.DOUBLE_FACTORIAL)) {
            // A node is checked before its children and children left to right, so the outermost,
            // leftmost unsupported function is the one reported.
            return expr.getFunction().toString();
        } else {
            for (int i = 0; i < expr.argCount(); i++) {
                String result = checkSupported(expr.getArg(i));
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    // Returns a symbolic mathematical function
    public static CompiledFunction parse(String functionText) {
        Expression expression = ExpressionParser.parse(functionText);
        return new CompiledFunction(expression);
    }

    public static void highlight(SmartEditText target, String text) {
        // Empty text returns without creating a writer, so the target is not touched.
        if (text.length() == 0) {
            return;
        }
        SmartEditTextWriter writer = new SmartEditTextWriter(target);
        Expression tree = ExpressionParser.parse(text);
        writer.print(tree);
    }

    public static String normalize(String text) {
        if (text.length() == 0) {
            return "";
        }
        // Re-printing the parse tree gives the canonical form of the input; a parse failure
        // propagates to the caller.
        Expression tree = ExpressionParser.parse(text);
        StringExpressionWriter writer = new StringExpressionWriter();
        writer.print(tree);
        return writer.getText();
    }
}
