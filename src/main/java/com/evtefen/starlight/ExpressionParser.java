/*
 * Turns calculator input text into an Expression tree. parse cleans the text, and tokenize turns
 * it into a doubly linked TokenList behind a HEAD token. normalize then rewrites that list in
 * place and closes it into a ring through the head. buildTree checks the parentheses, and
 * buildRange collapses the tokens one precedence level per pass until a single tree token follows
 * the head. Malformed input is reported with a SyntaxErrorException carrying a string resource id.
 * The word "ans" reads the current expression from Evaluator, so parsing depends on that shared
 * state.
 */
package com.evtefen.starlight;

import com.evtefen.evtefen.R;
import com.evtefen.starlight.TokenList.TokenType;
import com.evtefen.starlight.exception.SyntaxErrorException;

import java.util.Locale;

public class ExpressionParser {

    /**
     * parseWordFrom takes the first name in this order that occurs anywhere in a word, so a name
     * must come before every shorter name it contains. "exp" ahead of "e" keeps "expx" as exp
     * followed by x instead of e, x, p, and "sinh" ahead of "sin" keeps "sinhx" whole. The index
     * also matters, because the text before a match is searched only with later names.
     */
    private static final String[] FUNCTION_NAMES = {
            // list of all functions sorted after length to get substring elimination working
            // note that everything with length otherwise longer than 1 must be checked for
            // substring inclusion.
            "fourier",
            "arsinh", "arcosh", "arccos", "arcsin", "taylor", "artanh", "arctan",
            "floor", "solve",
            "sinh", "cosh", "sqrt", "tanh", "diff", "frac", "intg",
            "cos", "int", "sin", "ncr", "tan", "log", "exp", "gcd", "abs",
            "ans", "npr", "mod", "tg", "ln",
            "e", "g"
    };




    /**
     * HEAD marks the sentinel token that tokenize places first; after normalize it also closes the
     * ring, serving as both the start and end marker for buildTree.
     */
    enum Punctuation {HEAD, LBRACK, RBRACK, COMMA};



    public static Expression parse(String str) {
        /* remove trailing and leading invalid characters */
        if(str.endsWith("+") || str.endsWith("-") || str.endsWith("\u2212")) {
            // Only one trailing character is cut, so "3+" becomes "3": an unfinished operator at
            // the end is dropped rather than reported.
            str = str.substring(0, str.length() - 1);
        }
        if(str.equals("")) {
            /* an empty string is parsed as 0 */
            str = "0";
        }
        // Reached only with a non-empty string, because the empty check above has already replaced
        // "" with "0"; input "-" arrives here as "0" after losing its trailing sign.
        if(str.charAt(0) == '+') {
            /* plus shouldn't appear at first char, but ignore it */
            str = str.substring(1);
        }

        /*
         * str is a properly formatted string EXCEPT for the possibly
         * unfinished parentheses at end...
         */

        /* tokenize string */
        str = str.replace(" ", "");
        str = str.replace('\u2212', '-'); // substitute real minus with calculator-minus
        // Without the swap, the exponent in "1E5" would become "e" and be split off by parseWord
        // as the name e instead of being read as part of the number.
        str = str.replace('E', '\u23e8'); // protect the exponent E from lowercasing
        // Locale.US fixes the case mapping: under Turkish rules "I" would lowercase to a dotless i
        // outside a–z, which tokenize would reject as an unknown character.
        str = str.toLowerCase(Locale.US); // only lowercase!
        str = str.replace('\u23e8', 'E'); // substitute back E
        // tokenize returns the HEAD token, with the other tokens following it through next links
        // and the last next left null until normalize closes the ring.
        TokenList tokenlist = tokenize(str);

        /* insert '*' where multiplication is implied, like "2x" -> "2*x",
         * turn '-' signs that don't follow an operand into negations,
         * merge factorials and close unfinished parentheses */
        normalize(tokenlist);
        /* build expression from tokenlist */
        return buildTree(tokenlist);
    }

    /**
     * Four passes over the open list, then a last step that closes it into a ring; buildTree's
     * loops stop at the head rather than at null, so the ring must exist before buildTree runs.
     */
    private static void normalize(final TokenList head) {
        /* insert '*'-sign in places where we want multiplication but it is
         * not present (because it can maybe improve readability) */
        for(TokenList prev = head, i = head.next; i != null; prev = i, i = i.next) {
            // A token ends an operand if it is a tree (number, variable, ans value), a constant
            // function or ')'; HEAD is punctuation but not ')', so nothing is ever inserted right
            // after it.
            boolean b1 =  (prev.type == TokenType.TREE) || (prev.type == TokenType.FUNCTION && prev.getFunction().isConstant()) || (prev.type == TokenType.PUNCTUATION && prev.getPunctuation() == Punctuation.RBRACK);
            // A token starts an operand if it is a tree, a constant, '(' or a prefix function; for
            // example "2sin(x)" gets 2 * sin ( x ), and ")(" gets ") * (".
            boolean b2 =  (i.type == TokenType.TREE) || (i.type == TokenType.FUNCTION && i.getFunction().isConstant()) || (i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.LBRACK) || (i.type == TokenType.FUNCTION && i.getFunction().isPrefix());
            if(b1 && b2) {
                // The new token sits between prev and i, and the loop then moves prev to i, so the
                // inserted token is never examined itself.
                prev.insertAfter(new TokenList(MathFunction.MUL));
            }
        }
        /* insert proper negation signs, like in 3*-5 */
        for(TokenList prev = head, i = head.next; i != null; prev = i, i = i.next) {
            boolean b1 = i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.SUB;
            // '-' stays subtraction only after a tree, a constant, '!' or ')'; after HEAD, '(',
            // ',' or an operator it becomes negation: "3*-5" and "-x" get NEG, while "3-5" and
            // "3!-1" keep SUB.
            boolean b2 = true;
            if(prev.type == TokenType.TREE) { b2 = false; }
            else if(prev.type == TokenType.FUNCTION) {
                if(prev.getFunction().isConstant() || prev.getFunction() == MathFunction.FACTORIAL || prev.getFunction() == MathFunction.DOUBLE_FACTORIAL) {
                    b2 = false;
                }
            }
            else if(prev.type == TokenType.PUNCTUATION) {
                if(prev.getPunctuation() == Punctuation.RBRACK) { b2 = false; }
            }
            if(b2 && b1) {
                // The token is relabelled in place and the pass runs left to right, so in "--x"
                // the second sign follows a NEG operator and becomes NEG as well.
                i.setFunction(MathFunction.NEG);
            }
        }
        /* find factorials, like 3!! */
        for(TokenList prev = head, i = head.next; i != null; i = prev.next) {
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.FACTORIAL) {
                if(prev.type == TokenType.FUNCTION && prev.getFunction() == MathFunction.FACTORIAL) {
                    prev.setFunction(MathFunction.DOUBLE_FACTORIAL);
                    i.remove();
                    continue;
                }
                if(prev.type == TokenType.FUNCTION && prev.getFunction() == MathFunction.DOUBLE_FACTORIAL) {
                    throw new SyntaxErrorException("Too many consecutive factorials, use parentheses if necessary " +
                            "(e.g. (4!)!)", R.string.err_toomanyfactorials);
                }
            }
            prev = i;
        }
        /* match brackets, if not enough at the very end of the string
         * then add missing brackets (this is a syntactic aid to get
         * a convenient syntax for the user) */
        {
            // last ends on the final token so closing brackets are appended there; numLParens is
            // the net number of '(' still open when the text ends.
            TokenList last = head;
            int numLParens = 0;
            for(TokenList i = head.next; i != null; i = i.next) {
                if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.LBRACK) {
                    ++numLParens;
                }
                else if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.RBRACK) {
                    --numLParens;
                }
                last = i;
            }
            // Example: "sin(2*(x" leaves numLParens at 2, so two ')' are appended. A negative
            // count (too many ')') appends nothing and is left for buildTree to report.
            for( ; numLParens > 0; --numLParens) {
                last = last.insertAfter(new TokenList(Punctuation.RBRACK));
            }

            /* make the list circular */
            head.prev = last;
            // Afterwards head.prev is the last token and the last token's next is head; if nothing
            // was tokenized, head points to itself both ways.
            last.next = head;
        }
    }

    /* builds a tree form the parsed token-list structure */
    private static Expression buildTree(final TokenList head) {
        /* count parantheses */
        int bcount = 0;
        // Surplus or misplaced ')' are caught here, since normalize only adds missing ones at the
        // end: ")(" fails on its first token as the count drops below zero, and "(1))" fails on
        // the second ')'.
        for(TokenList i = head.next; i != head; i = i.next) {
            if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.LBRACK) {
                ++bcount;
            }
            else if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.RBRACK) {
                --bcount;
                if(bcount < 0) {
                    throw new SyntaxErrorException("Can not match parantheses!", R.string.err_badparentheses);
                }
            }
        }
        if(bcount != 0) {
            throw new SyntaxErrorException("Can not match parantheses!", R.string.err_badparentheses);
        }

        /* this does the main job */
        buildRange(head.next, head);

        // ... an assertion. ;)
        if(head.next.getTree().isList())
            throw new SyntaxErrorException("Syntax error", R.string.err_badsyntax, ".");

        // buildRange leaves the whole result in head.next, the first token, which is never
        // unlinked while its range is built.
        return head.next.getTree();
    }

    /**
     * Collapses the tokens from start up to, not including, end into one tree held by start. Each
     * rewrite keeps the leftmost token it consumes and unlinks the rest, so start is never
     * removed. Passes run from tightest to loosest: parentheses, '!' and '!!', prefix functions
     * and constants, negation, '^' and roots, deferred negation, '*' '/', '+' '-', '=', then ','.
     */
    private static void buildRange(TokenList start, TokenList end) {
        /* find outermost parentheses and build their contents recursively */
        {
            TokenList rstart = start;
            int bcount = 0;
            TokenList i;
            for(i = start; i != end; i = i.next) {
                if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.LBRACK) {
                    // rstart remembers the outermost '(' so that nested groups are handled by the
                    // recursive call, not by this loop.
                    if(bcount == 0) { rstart = i; }
                    ++bcount;
                }
                else if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.RBRACK) {
                    --bcount;
                    if(bcount == 0) {
                        /* found matching parentheses */
                        if(rstart.next == i) {
                            /* nothing in the parentheses: set to empty list */
                            rstart.next.type = TokenType.TREE;
                            // For "()" the ')' token itself is reused as an empty LIST tree; a
                            // prefix function may take it as an argument list, and anywhere else
                            // the list check below rejects it.
                            rstart.next.setTree(new Expression());
                            rstart.next.getTree().setType(Expression.Kind.LIST);
                        }
                        else {
                            // The recursive call leaves the group's contents as one tree token
                            // directly between '(' and ')'.
                            buildRange(rstart.next, i);
                        }
                        /* prev, tree, next */
                        rstart.type = TokenType.TREE;
                        rstart.setTree(rstart.next.getTree());
                        // The '(' token takes over the group's tree, and the inner token and ')'
                        // are unlinked, so "(1+2)" shrinks to one tree token in the place of '('.
                        rstart.next.replaceWith(i.next); // remove "(...)"
                        // Resuming from the former '(' makes the next step look at whatever
                        // followed ')'.
                        i = rstart;
                    }
                }
            }
        }

        /* replace all '!' with tree expressions with factorials */
        applyPostfix(start, end, MathFunction.FACTORIAL);
        applyPostfix(start, end, MathFunction.DOUBLE_FACTORIAL);

        /* change functon-tokens into tree tokens, sin, cos etc */
        for(TokenList i = end.prev; i != start.prev; i = i.prev) {
            if(i.type == TokenType.FUNCTION) {
                MathFunction f = i.getFunction();
                if(f.isPrefix() || f.isConstant()) {
                    i.type = TokenType.TREE;
                    i.setTree(Expression.ofFunction(f));

                    if(!i.getTree().getFunction().isConstant()) {
                        /* function must have argument */
                        if(i.next.type != TokenType.TREE) {
                            throw new SyntaxErrorException("The following function has a bad argument list: ",
                                    R.string.err_badarg, i.getTree().getFunction().toString());
                        }
                        if(i.next.getTree().isList()) {
                            // A list argument is spread into separate arguments and must match the
                            // arity exactly: "(4,6)" passes only for a function whose getArity()
                            // returns 2. A non-list argument counts as one.
                            if(i.getTree().getFunction().getArity() != i.next.getTree().argCount()) {
                                throw new SyntaxErrorException("The following function has a bad number " +
                                        "of arguments: ", R.string.err_badargnum, i.getTree().getFunction().toString());
                            }
                            i.getTree().setArgs(i.next.getTree().getArgs());
                        }
                        else {
                            if(i.getTree().getFunction().getArity() != 1) {
                                throw new SyntaxErrorException("The following function has a bad number " +
                                        "of arguments: ", R.string.err_badargnum, i.getTree().getFunction().toString());
                            }
                            i.getTree().addArg(i.next.getTree());
                        }
                        i.next.remove(); // remove argument
                    }
                }
            }
        }

        /* lists that are not function arguments are not allowed */
        for(TokenList i = start; i != end; i = i.next) {
            // Every list a prefix function could take has been consumed by now, so a remaining
            // list, as in "(1,2)+3", is an error.
            if(i.type == TokenType.TREE && i.getTree().isList())
                throw new SyntaxErrorException("Syntax error", R.string.err_badsyntax, ".");
        }

        /* apply '-' signs whose operand is not followed by '^' or a root sign */
        for(TokenList i = end.prev; i != start.prev; i = i.prev) {
            // A negation whose operand is followed by '^' or a root sign is deferred so the power
            // binds first: "-2^2" ends as -(2^2), while "-2*3" is built here as (-2)*3. Going
            // right to left, "--x" wraps the inner sign first.
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.NEG &&
                    (i.next.next.type != TokenType.FUNCTION || i.next.next.getFunction() != MathFunction.POW) &&
                    (i.next.next.type != TokenType.FUNCTION || i.next.next.getFunction() != MathFunction.XROOT)
                    ) {
                /* convert into tree and put one child to the right */
                i.type = TokenType.TREE;
                i.setTree(Expression.ofFunction(MathFunction.NEG));
                if(i.next.type != TokenType.TREE) {
                    throw new SyntaxErrorException("Error near the following sign: -",
                            R.string.err_badargofminus);
                }
                i.getTree().addArg(i.next.getTree());
                i.next.remove(); // remove arg
            }
        }

        /* find ^ and root signs */
        for(TokenList i = start.next; i != end; i = i.next) {
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.POW) {
                // applyBinary returns the token after the consumed right operand, and its prev is
                // the new result, so scanning resumes just past it. Operators are thus grouped
                // left to right: "2^3^2" gives (2^3)^2.
                i = applyBinary(i).prev;
            }
            // This is a separate if, not else-if: after a '^' has been applied, i is a tree token
            // and fails this test.
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.XROOT) {
                TokenList prev = applyBinary(i);
                Expression tree = prev.prev.getTree();
                // applyBinary stored the left operand as argument 0 and the right one as argument
                // 1, so for n followed by the root sign and x, arg0 is n. The swap below makes it
                // x^(1/n), e.g. 8^(1/3) for n = 3.
                Expression temp = tree.getArg(1);
                /* rewrite n-th root of x as x^(1/n) */
                tree.setArg(1, Expression.ofBinary(
                                MathFunction.DIV,
                                Expression.ofInt(1),
                                tree.getArg(0)
                        )
                );
                tree.setArg(0, temp);
                tree.setFunction(MathFunction.POW);
                // prev.prev is the result token, so the loop continues after it as in the '^'
                // case.
                i = prev.prev;
            }
        }

        /* eliminate remaining negative signs */
        for(TokenList i = end.prev; i != start.prev; i = i.prev) {
            // These are the negations deferred above, now applied to the finished power: the NEG
            // in "-2^2" takes the tree 2^2.
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.NEG) {
                if(i.next.type != TokenType.TREE) {
                    throw new SyntaxErrorException("Error near the following sign: -",
                            R.string.err_badargofminus);
                }
                /* convert into negation node */
                i.type = TokenType.TREE;
                i.setTree(Expression.ofFunction(MathFunction.NEG));
                i.getTree().addArg(i.next.getTree());
                i.next.remove(); // remove arg
            }
        }

        /* find x*y and x/y */
        for(TokenList i = start.next; i != end; i = i.next) {
            // '*' and '/' share one left-to-right pass and so have equal precedence: "8/2*2" gives
            // (8/2)*2.
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.MUL) {
                i = applyBinary(i).prev;
            }
            else if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.DIV) {
                i = applyBinary(i).prev;
            }
        }

        /* find a+b */
        for(TokenList i = start.next; i != end; i = i.next) {
            // Likewise for '+' and '-': "5-2+1" gives (5-2)+1.
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.SUM) {
                i = applyBinary(i).prev;
            }
            else if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.SUB) {
                i = applyBinary(i).prev;
            }
        }


        /* find equals-sign */
        for(TokenList i = start.next; i != end; i = i.next) {
            // '=' is grouped after all arithmetic, so "x+1=3" relates the finished sum to 3.
            if(i.type == TokenType.FUNCTION && i.getFunction() == MathFunction.EQU) {
                i = applyBinary(i).prev;
            }
        }

        /* check for comma and build vector expressions */
        TokenList i = start.next;
        // The first comma wraps start's tree and the element after the comma into a new LIST
        // stored in start, and later commas append to it, so "1,2,3" becomes LIST(1,2,3). start
        // must already be a tree.
        boolean beforefirst = true;
        while(i != end) {
            if(i.type == TokenType.PUNCTUATION && i.getPunctuation() == Punctuation.COMMA) {
                if(i.next.type != TokenType.TREE) {
                    throw new SyntaxErrorException("Syntax error!", R.string.err_badlist);
                }
                if(beforefirst) {
                    if(start.type == TokenType.TREE) {
                        Expression tree = new Expression();
                        tree.setType(Expression.Kind.LIST);
                        tree.addArg(start.getTree());
                        tree.addArg(i.next.getTree());
                        start.setTree(tree);
                    }
                    else {
                        throw new SyntaxErrorException("Syntax error!", R.string.err_badlist);
                    }
                    beforefirst = false;
                }
                else {
                    start.getTree().addArg(i.next.getTree());
                }
                // The comma and the element just added are unlinked; stepping back one token from
                // the token that followed them lets scanning continue from there.
                i = i.replaceWith(i.next.next).prev; // remove comma and element behind (inc iterator)
            }
            else {
                i = i.next;
            }
        }

        /* assertion, if we are here, there should only be one item between start and end */
        if(start.type != TokenType.TREE || start.next != end) {
            throw new SyntaxErrorException("Syntax error", R.string.err_badsyntax, ".");
        }
    }

    /**
     * Wraps the tree to the left of each f token in an f node and drops the f token, so the
     * operand token keeps its place and holds the new tree; a missing or list operand, as in
     * "(1,2)!", is a syntax error.
     */
    private static void applyPostfix(TokenList begin, TokenList end, MathFunction f) {
        for(TokenList i = begin.next; i != end; i = i.next) {
            if(i.type == TokenType.FUNCTION && i.getFunction() == f) {
                if(i.prev.type != TokenType.TREE) {
                    throw new SyntaxErrorException("Syntax error", R.string.err_badsyntax, ".");
                }
                if(i.prev.getTree().isList()) { /* ! must not follow a list */
                    throw new SyntaxErrorException("Syntax error", R.string.err_badsyntax, ".");
                }
                Expression arg = i.prev.getTree();
                i.prev.setTree(Expression.ofFunction(f));
                i.prev.getTree().addArg(arg);

                i = i.remove().prev; // remove '!' sign, continue from its operand
            }
        }
    }

    /* applies binary operation to nearest a's and b's */
    private static TokenList applyBinary(final TokenList node) {
        // replace nearest previous with, formula at position of ^, nearest next
        Expression operation = Expression.ofFunction(node.getFunction());
        // Needs a tree on both sides. The new node takes the left tree as argument 0 and the right
        // as argument 1 and is stored in the left token; the operator and the right token are then
        // unlinked and the token after them is returned. In "2/+3", '+' never becomes a sign, so
        // '/' has no right tree and the generic error names it.
        if(node.prev.type == TokenType.TREE && node.next.type == TokenType.TREE) {
            operation.addArg(node.prev.getTree());
            operation.addArg(node.next.getTree());
            node.prev.setTree(operation);
            return node.replaceWith(node.next.next);
        }

        /* failure handling */
        if(node.getFunction() == MathFunction.MUL)
            throw new SyntaxErrorException("Error near a multiplication", R.string.err_badmultiplication);
        else if(node.getFunction() == MathFunction.XROOT)
            throw new SyntaxErrorException("Error near a root sign", R.string.err_badroot);

        throw new SyntaxErrorException("Error near the following sign: ", R.string.err_badoperands,
                node.toString());

    }

    /**
     * Reads the string left to right into tokens linked after a new HEAD token. The number and
     * word branches set i to q - 1, their last character, so the loop's ++i moves past them.
     */
    private static TokenList tokenize(final String str) {

        TokenList head = new TokenList(Punctuation.HEAD);
        TokenList cur = head;

        for(int i = 0; i < str.length(); ++i) {
            // A number may start with '.', as in ".5": no integer digits are read, and the '.'
            // branch below parses ".5" whole.
            if(str.charAt(i) >= '0' && str.charAt(i) <= '9' || str.charAt(i) == '.') {
                /* read numbers */
                long ipart = 0;
                int q = i;
                while(q < str.length() && str.charAt(q) >= '0' && str.charAt(q) <= '9') {
                    // Subtracting 48, the code of '0', gives the digit's value; "42" accumulates
                    // 0*10+4, then 4*10+2.
                    ipart = (ipart * 10) + (long)str.charAt(q) - 48;
                    ++q;
                }
                /* check error and post-state */
                if(q < str.length() && (str.charAt(q) == '.' || str.charAt(q) == 'E')) {
                    /* create substring */
                    if(str.charAt(q) == '.') {
                        ++q; // skip '.'
                        while(q < str.length() && str.charAt(q) >= '0' && str.charAt(q) <= '9') {
                            ++q; // go forward
                        }
                    }
                    // "1.5E3" reads the fraction and then the exponent, and in "2E-3" the '-' is
                    // taken as part of the number, not as subtraction.
                    if(q < str.length() && str.charAt(q) == 'E') { // purposedly not else-if
                        ++q; // skip 'E'
                        /* read exponent part, if exists, but don't make substring */
                        if(q < str.length() && str.charAt(q) == '-') {
                            ++q; // skip '-'
                        }
                    }
                    // Reads the exponent digits after 'E'; after a fraction without 'E' it reads
                    // nothing, because the fraction loop already stopped at a non-digit.
                    while(q < str.length() && str.charAt(q) >= '0' && str.charAt(q) <= '9') {
                        ++q; // go forward
                    }
                    /* create token */
                    try {
                        ExtendedBigDecimal d = new ExtendedBigDecimal(str.substring(i, q));
                        cur = cur.insertAfter(new TokenList(Expression.ofReal(d)));
                    } catch(NumberFormatException e) {
                        throw new SyntaxErrorException("Error in a number", R.string.err_badnumber);
                    }
                }
                else {
                    // More than 18 digits may not fit a long, so such a number is read from its text.
                    cur = cur.insertAfter(new TokenList(q - i > 18 ?
                            Expression.ofReal(new ExtendedBigDecimal(str.substring(i, q))) : Expression.ofInt(ipart)));
                }
                // A second '.' right after a number, as in "1.2.3", is rejected here instead of
                // starting a new number.
                if(q < str.length() && str.charAt(q) == '.') {
                    throw new SyntaxErrorException("Error in a number", R.string.err_badnumber);
                }
                i = q - 1;
            }
            else if(str.charAt(i) >= 'a' && str.charAt(i) <= 'z') {
                /* read words */
                int q = i;
                while(q < str.length() && str.charAt(q) >= 'a' && str.charAt(q) <= 'z') {
                    ++q;
                }

                // parseWord returns the last token it added, so cur keeps pointing at the end of
                // the list.
                cur = parseWord(str.substring(i, q), cur);
                i = q - 1;
            }
            else {
                switch(str.charAt(i)) {
                    case '(':
                        cur = cur.insertAfter(new TokenList(Punctuation.LBRACK));
                        break;
                    case ')':
                        cur = cur.insertAfter(new TokenList(Punctuation.RBRACK));
                        break;
                    /* function cases */
                    case '\u221a':
                        cur = cur.insertAfter(new TokenList(MathFunction.SQRT));
                        break;
                    case '\u221b':
                        cur = cur.insertAfter(new TokenList(MathFunction.XROOT));
                        break;
                    case '^':
                        cur = cur.insertAfter(new TokenList(MathFunction.POW));
                        break;
                    case '+':
                        cur = cur.insertAfter(new TokenList(MathFunction.SUM));
                        break;
                    case '-':
                        cur = cur.insertAfter(new TokenList(MathFunction.SUB));
                        break;
                    case '*':
                        cur = cur.insertAfter(new TokenList(MathFunction.MUL));
                        break;
                    case '/':
                        cur = cur.insertAfter(new TokenList(MathFunction.DIV));
                        break;
                    case '=':
                        cur = cur.insertAfter(new TokenList(MathFunction.EQU));
                        break;
                    case '!':
                        cur = cur.insertAfter(new TokenList(MathFunction.FACTORIAL));
                        break;
                    case ',':
                        cur = cur.insertAfter(new TokenList(Punctuation.COMMA));
                        break;
                    case 'E':
                        // Only an uppercase E survives lowercasing, and one that does not belong
                        // to a number's digits, as in "xE2", ends up here.
                        throw new SyntaxErrorException("Error in a number", R.string.err_badnumber);
                    case '\u03c0':
                        cur = cur.insertAfter(new TokenList(MathFunction.PI));
                        break;
                    default:
                        throw new SyntaxErrorException("Character error: ", R.string.err_unknownchar,
                                Character.toString(str.charAt(i)));
                }
            }


        }

        return head;
    }

    private static TokenList parseWord(final String str, TokenList cur) {
        return parseWordFrom(str, cur, 0);
    }

    /**
     * Splits a run of letters into names and single-letter variables, adding tokens after cur and
     * returning the last one. Names before j matched nowhere and name j is found at its first
     * occurrence, so the text before it is searched from j+1, while the rest may repeat name j.
     * Trace "xsiny": "sin" is found at 1, x becomes a variable, then SIN, then y.
     */
    private static TokenList parseWordFrom(String str, TokenList cur, int offset) {
        for(int j = offset; j < FUNCTION_NAMES.length; ++j) {
            int eq = str.indexOf(FUNCTION_NAMES[j]);
            if(eq != -1) {
                /* parse the part before the name with the remaining (shorter) names,
                 * then the name itself and then the part after it */
                cur = parseWordFrom(str.substring(0, eq), cur, j+1);
                // "ans" becomes a token holding a copy of the current expression from Evaluator,
                // treated like a number; every other name becomes its MathFunction token.
                cur = cur.insertAfter(FUNCTION_NAMES[j].equals("ans")
                        ? new TokenList(Evaluator.getCurrentExpression().copy())
                        : new TokenList(MathFunction.parse(FUNCTION_NAMES[j])));
                int tq = eq + FUNCTION_NAMES[j].length(); // seek past function part
                return parseWordFrom(str.substring(tq), cur, j);
            }
        }
        /* no function name left, the remaining letters are variables */
        for(int q = 0; q < str.length(); ++q) {
            // Leftover letters become one variable each, so "xy" yields x and y, which normalize
            // then joins with '*'.
            cur = cur.insertAfter(new TokenList(Expression.ofVar(str.charAt(q))));
        }

        return cur;
    }

}
