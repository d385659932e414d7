package com.evtefen.starlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evtefen.starlight.exception.StarlightException;
import com.evtefen.starlight.writer.StringExpressionWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SymbolicTest {

    @Before
    public void engine() {
        Evaluator.createEngine(false);
    }

    @After
    public void degrees() {
        Evaluator.setDegreeMode(true);
        Evaluator.createEngine(false);
    }

    @Test
    public void exactModeAllowsOnlyTheTrialFunctions() {
        Evaluator.createEngine(true);
        assertEquals("0.5", Evaluator.evaluate("sin(30)", null));
        assertEquals("2", Evaluator.evaluate("tg(45)+pi-pi+1", null));
        try {
            Evaluator.evaluate("sinh(1)", null);
            fail("sinh was accepted");
        } catch (StarlightException e) {
            assertEquals("This function is not in the Normal version only in College version: sinh", e.getMessage());
        }
    }

    @Test
    public void graphableFunctions() {
        for (String text : new String[] {"solve(x)", "diff(x)", "int(x,0,1)", "taylor(x,0,1)", "fourier(x,1)", "y=x", "x!!", "1+sin(diff(x))"}) {
            try {
                Evaluator.validateGraphable(text);
                fail(text + " was accepted");
            } catch (StarlightException e) {
                assertTrue(text, e.getMessage().startsWith("The following expression could not be graphed: "));
            }
        }
        Evaluator.validateGraphable("x^2+x!");
        assertEquals(-2, Evaluator.parse("x^(1/3)").evaluate(-8), 1e-12);
        assertEquals(-3, Evaluator.parse("x^0.2").evaluate(-243), 1e-9);
        assertEquals(3, Evaluator.parse("x^0.5").evaluate(9), 0);
        assertTrue(Double.isNaN(Evaluator.parse("x^0.5").evaluate(-9)));
        assertEquals(1, Evaluator.parse("x^0").evaluate(-2), 0);
        assertEquals(10, new CompiledFunction(ExpressionParser.parse("y^2+1"), 'y').evaluate(3), 0);
        assertEquals(-19.11382792, Evaluator.parse("arsinh(x)").evaluate(-1e8), 1e-8);
        assertEquals("-19.11382792", Evaluator.evaluate("arsinh(-100000000)", null));
    }

    @Test
    public void solverSnapsToRootsAndCrossings() {
        FunctionSolver solver = new FunctionSolver(new String[] {"x^2-1", "2-x"});
        solver.setRange(-3, 3);
        solver.setTolerance(0.2);
        assertEquals(-1, solver.snapToRoot(-1.1), 1e-6);
        assertEquals(0, solver.getMatchState());
        assertEquals(0, solver.matchStatusFor(0));
        assertEquals(-1, solver.matchStatusFor(1));
        assertEquals(1, solver.snapToRoot(1.05), 1e-6);
        assertEquals(0, solver.getRow());
        assertEquals(2, solver.snapToRoot(2.1), 1e-6);
        assertEquals(0, solver.matchStatusFor(1));
        assertEquals(3, solver.snapToRoot(3), 0);
        assertEquals(-1, solver.getMatchState());
        assertEquals(-0.5, solver.snapToRoot(-0.5), 0);
        assertEquals(-1, solver.getMatchState());
        assertEquals(5, solver.snapToRoot(5), 0);

        FunctionSolver crossing = new FunctionSolver(new String[] {"x", "2-x"});
        crossing.setRange(-3, 3);
        crossing.setTolerance(0.2);
        assertEquals(1, crossing.snapToRoot(0.9), 1e-6);
        assertEquals(1, crossing.getMatchState());
        assertEquals(1, crossing.matchStatusFor(0));
        assertEquals(1, crossing.matchStatusFor(1));
    }

    /** Each derivative, evaluated, matches the slope of its function at x = 0.6 (radians). */
    @Test
    public void derivativesOfEveryRule() {
        Evaluator.setDegreeMode(false);
        String[] functions = {"x^3", "x^2.5", "2^x", "x^x", "-x", "x-3", "x*sin(x)", "x/(x+1)", "sqrt(x)",
                "sin(x)", "cos(x)", "tan(x)", "ln(x)", "log(x)", "exp(x)", "arcsin(x)", "arccos(x)", "arctan(x)",
                "sinh(x)", "cosh(x)", "tanh(x)", "arsinh(x)", "arcosh(x+1)", "artanh(x)", "frac(x)", "floor(x)",
                "\u03c0*x+e+g", "3", "2^3*x", "x*2^(-3)"};
        double x = 0.6;
        double h = 1e-6;
        for (String function : functions) {
            String derivative = Evaluator.evaluate("diff(" + function + ")", null);
            CompiledFunction f = Evaluator.parse(function);
            double slope = (f.evaluate(x + h) - f.evaluate(x - h)) / (2 * h);
            assertEquals(function + " -> " + derivative, slope, Evaluator.parse(derivative).evaluate(x), 1e-5);
        }
        try {
            Evaluator.evaluate("diff(x!)", null);
            fail("x! was derived");
        } catch (StarlightException e) {
            assertEquals("The following function could not be derivated: !", e.getMessage());
        }
    }

    private static String simplified(String text) {
        Expression expression = ExpressionParser.parse(text);
        Simplifier.simplify(expression);
        Simplifier.rewriteDivisions(expression);
        StringExpressionWriter writer = new StringExpressionWriter();
        writer.print(expression);
        return writer.getText();
    }

    @Test
    public void simplificationAndNormalForm() {
        assertEquals("2*x", simplified("x+x"));
        assertEquals("x^3", simplified("x*x^2"));
        assertEquals("0", simplified("x-x"));
        assertEquals("1", simplified("x/x"));
        assertEquals("3*x", simplified("2*x+x"));
        assertEquals("2*x+2*y", simplified("2*(x+y)"));
        assertEquals("x^6", simplified("(x^2)^3"));
        assertEquals("8*x", simplified("2^3*x"));
        assertEquals("x/8", simplified("x*2^(-3)"));
        assertEquals("-x", simplified("-x"));
        assertEquals("1/x", simplified("x^-1"));
        assertEquals("0", simplified("sin(\u03c0)"));
        assertEquals("1", simplified("ln(e)"));
        assertEquals("2*x", Evaluator.normalize("2x"));
        assertEquals("x^2/3+√(x)", Evaluator.normalize("x^2/3+sqrt(x)"));
        assertEquals("(x+1)^2", Evaluator.normalize("(x+1)^2"));
        assertEquals("x-(y-1)", Evaluator.normalize("x-(y-1)"));
        assertEquals("", Evaluator.normalize(""));
    }
}
