/*
 * Tree node for the math engine, tagged with a Kind; only the fields that belong to the current
 * kind carry meaning: a variable letter, a long, an ExtendedBigDecimal, or a MathFunction with an
 * ordered argument list. Static factories build nodes of each kind, and typed getters throw
 * BadTypeException when the kind does not match. Mutators change the kind in place, which lets
 * callers such as the Fourier builder reuse one node across iterations. copy and ofListCopy
 * duplicate whole subtrees, while setArgs, copyFrom, ofList and the unary and binary factories
 * keep the caller's child nodes, so later changes to those children show up in both trees.
 */
package com.evtefen.starlight;

import com.evtefen.starlight.exception.BadTypeException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <code>Expression</code> is one of the core structures in the Starlight
 * mathematical engine. It represents mathematical expressions with a tree
 * structure. Each node of the tree contains one operation (+, -, *, ^, etc.) on
 * one or multiple arguments, which can be either a constant type (64-bit
 * integer or real number), a variable or another mathematical
 * expression.
 *
 */
public class Expression {

	/**
     * The <code>Kind</code> enum type defines the different types of
     * <code>Expression</code>.<br>
     * These types of expression are: variable, integer, real number,
     * mathematical function or list.<br>
     * It is important to follow this schema to be able to recognize the type of
     * an expression, without having to figure out which of the fields are
     * defined.
     */
	public enum Kind {
		VAR,   //< The expression is a single variable.
		INT,   //< The expression is a single 64-bit integer.
		REAL,  //< The expression is a single floating point number.
        FUNC,  //< The expression is a mathematical function.
        LIST   //< The expression is a list
	}

	/**
	 * toString uses this format for reals: at most eight decimals and always '.' as the separator.
	 */
	public static final DecimalFormat REAL_FORMAT = new DecimalFormat("#0.########", new DecimalFormatSymbols(Locale.ENGLISH));

    private char variable;

    private ExtendedBigDecimal realValue;
    /**
     * Together with the default kind INT, this makes a bare new Expression() the integer zero;
     * Evaluator uses it as the empty expression.
     */
    private long intValue = 0;

    private Kind type = Kind.INT;  //< The type which the expression is (variable,
    //< integer, real, function, list).

    private ArrayList<Expression> args = new ArrayList<Expression>(2);

    /**
     * Meaningful only when the kind is FUNC; getFunction refuses to return it otherwise.
     */
    private MathFunction function;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a deep copy through copy() rather than Object.clone, so it never actually
		// throws.
		return copy();
	}

    public static Expression ofFunction(MathFunction f) {
        Expression expr = new Expression();
        expr.type = Kind.FUNC;
        expr.function = f;
        return expr;
    }

    public static Expression ofInt(long intValue) {
        Expression expr = new Expression();
        expr.type = Kind.INT;
        expr.intValue = intValue;
        return expr;
    }

    public static Expression ofReal(ExtendedBigDecimal realValue) {
        Expression expr = new Expression();
        expr.type = Kind.REAL;
        expr.realValue = realValue;
        return expr;
    }

    public static Expression ofDouble(double doubleValue) {
        Expression expr = new Expression();
        expr.type = Kind.REAL;
        expr.realValue = new ExtendedBigDecimal(doubleValue);
        return expr;
    }

    public static Expression ofVar(char variable) {
        Expression expr = new Expression();
        expr.type = Kind.VAR;
        expr.variable = variable;
        return expr;
    }

    /**
     * setFunction sets the kind to FUNC; the argument node is stored as is, not copied.
     */
    public static Expression ofUnary(MathFunction f, Expression op1) {
        Expression expr = new Expression();
        expr.setFunction(f);
        expr.args = new ArrayList<Expression>();
        expr.args.add(op1);
        return expr;
    }

    public static Expression ofBinary(MathFunction f, Expression op1, Expression op2) {
        Expression expr = new Expression();
        expr.setFunction(f);
        expr.args = new ArrayList<Expression>();
        expr.args.add(op1);
        expr.args.add(op2);
        return expr;
    }

    /**
     * The result has kind FUNC, not LIST; the list object is new, but its elements are the
     * caller's nodes.
     */
    public static Expression ofList(MathFunction function, List<Expression> list) {
        Expression expression = new Expression();
        expression.setFunction(function);
        expression.args = new ArrayList<Expression>(list.size());
        expression.args.addAll(list);
        return expression;
    }

    /**
     * Unlike ofList, each element is deep-copied, so the new tree shares no nodes with the input
     * list.
     */
    public static Expression ofListCopy(MathFunction function, List<Expression> list) {
        Expression expression = new Expression();
        expression.setFunction(function);
        expression.args = new ArrayList<Expression>(list.size());
        for (Expression expr : list) {
            expression.args.add(expr.copy());
        }
        return expression;
    }

    /**
     * Only FUNC and LIST nodes keep their arguments; the value fields are not reset, so switching
     * to INT exposes whatever intValue already held, zero by default.
     */
    public void setType(Kind type) {
        this.type = type;
        if (this.type != Kind.FUNC && this.type != Kind.LIST) {
            args.clear();
        }
    }
    
    /**
     * Arguments are dropped only when the node was a FUNC.
     */
    public void setInt(long intValue) {
        if (type == Kind.FUNC) {
            args.clear();
        }
        type = Kind.INT;
        this.intValue = intValue;
    }
    
    public void setReal(ExtendedBigDecimal realValue) {
        if (type == Kind.FUNC) {
            args.clear();
        }
        type = Kind.REAL;
        this.realValue = realValue;
    }

    public void setArgs(ArrayList<Expression> args) {
        // The list is stored by reference, so later changes the caller makes to it also change
        // this node.
        this.args = args;
    }

    /**
     * Existing arguments are kept, so one node can switch from COS to SIN and still wrap the same
     * argument.
     */
    public void setFunction(MathFunction f) {
        type = Kind.FUNC;
        function = f;
    }

    public Kind getType() {
        return type;
    }

    public long getInt() {
        // Each typed getter checks the kind first and throws BadTypeException on a mismatch
        // instead of returning a stale field.
        if (type != Kind.INT) {
            throw new BadTypeException(Expression.Kind.INT);
        }
        return intValue;
    }

    public ExtendedBigDecimal getRealValue() {
        if (type != Kind.REAL) {
            throw new BadTypeException(Expression.Kind.REAL);
        }
        return realValue;
    }

    public char getVar() {
        if (type != Kind.VAR) {
            throw new BadTypeException(Expression.Kind.VAR);
        }
        return variable;
    }

    public MathFunction getFunction() {
        if (type != Kind.FUNC) {
            throw new BadTypeException(Expression.Kind.FUNC);
        }
        return function;
    }

    /**
     * Safe on any kind: it returns false rather than throwing, unlike getFunction.
     */
    public boolean isFunctionOf(MathFunction f) {
        return getType() == Expression.Kind.FUNC && function == f;
    }

    public boolean isIntOf(long i) {
        return getType() == Expression.Kind.INT && intValue == i;
    }

    public Expression copy() {
        Expression expr = new Expression();
        expr.variable = variable;
        // The ExtendedBigDecimal reference is shared, while child nodes are copied recursively
        // below.
        expr.realValue = realValue;
        expr.intValue = intValue;
        expr.type = type;
        expr.function = function;
        expr.args = new ArrayList<Expression>(args.size());
        for (int i = 0; i < args.size(); i++) {
            expr.args.add(getArg(i).copy());
        }
        return expr;
    }

    public void copyFrom(Expression rhs) {
        variable = rhs.variable;
        intValue = rhs.intValue;
        realValue = rhs.realValue;
        type = rhs.type;
        function = rhs.function;
        // The list is new but holds the same child nodes as rhs, so changing a child affects both
        // trees.
        args = new ArrayList<Expression>(rhs.args.size());
        for (int i = 0; i < rhs.args.size(); i++) {
            args.add(rhs.getArg(i));
        }
    }

    public int argCount() {
        return args.size();
    }

    public void addArg(Expression expr) {
	    args.add(args.size(), expr);
    }

    /**
     * index must lie between 0 and argCount(); later arguments shift right by one.
     */
    public void insertArg(Expression expr, int index) {
        args.add(index, expr);
    }

    public void removeArg(int index) {
	    args.remove(index);
    }

    public void clearArgs() {
        args.clear();
    }

	public Expression getArg(int index) {
		return args.get(index);
	}

    public void setArg(int index, Expression expr) {
        args.set(index, expr);
    }

    @Override
    public String toString() {
		String s;
		switch (type) {
            case VAR:
                s = "VAR(" + variable + ")";
                break;
            case INT:
                s = "INT(" + intValue + ")";
                break;
            case REAL:
                s = "REAL(" + realValue.format(REAL_FORMAT,null, 0, 0) + ")";
                break;
            case FUNC:
                s = function.getSymbol();
                break;
            case LIST:
                s = "LIST";
                break;
            default:
                s = "?";
                break;
		}

		// A node without arguments gets no parentheses, for example INT(3).
		if (args.size() > 0) {
            s += "(";
        }
		for (int i = 0; i < args.size(); i++) {
            s += args.get(i).toString();
            if (i == args.size() - 1)
                s += ")";
            else
                s += ";";
        }
		return s;
	}

    /**
     * Accepts an INT or any chain of NEG around one, so NEG(NEG(INT(5))) gives 5; anything else
     * throws BadTypeException.
     */
    public long toLong() {
        if (type == Kind.INT) {
            return intValue;
        } else if (type == Kind.FUNC && function == MathFunction.NEG) {
            return -getArg(0).toLong();
        }
        throw new BadTypeException("this is not an integer");
    }

    public boolean isVar() {
        return type == Kind.VAR;
    }

    public boolean isInt() {
        return type == Kind.INT;
    }

    public boolean isReal() {
        return type == Kind.REAL;
    }

    public boolean isList() {
        return type == Kind.LIST;
    }

    public boolean isFunction() {
        return type == Kind.FUNC;
    }

    /**
     * Returns the live list, so changes made through it alter this node.
     */
    public ArrayList<Expression> getArgs() {
        return args;
    }
}
