package com.evtefen.starlight;

/**
 * Snaps a position to a nearby root of one of the given functions, or to a crossing of two of
 * them. Roots are cached per segment of the current range.
 */
public class FunctionSolver {

    /* number of segments the range is split into */
    private static final int NUM_SEGMENTS = 24;

    private double[][] segments;

    private int functionCount;
    private int matchIndex = 0;
    private boolean matched = false;
    private CompiledFunction[] functions;
    private double tolerance;

    /* used for calculating segments */
    private double rangeMin = 0.0;
    private double rangeMax = 0.0;

    /**
     * Creates a new FunctionSolver that can search for matches on
     * an array of functions.
     * @param functions An array of strings containing the functions to search in.
     */
    public FunctionSolver(final String[] functions) {
        functionCount = functions.length;
        segments = new double[NUM_SEGMENTS][];

        /* the parsed trees are needed later to build the difference trees */
        Expression[] funcTrees = new Expression[functionCount];
        /* allocate functions array (all functions and all differences) */
        this.functions = new CompiledFunction[
                functionCount + functionCount*(functionCount-1)/2];
        // Entries 0..n-1 are the functions themselves, followed by one difference per unordered
        // pair, for n + n(n-1)/2 entries (3 + 3 = 6 for n = 3). A string that does not parse
        // throws from here.
        for(int f = 0; f < functions.length; ++f) {
            funcTrees[f] = ExpressionParser.parse(functions[f]);
            this.functions[f] = new CompiledFunction(funcTrees[f]);
        }

        /* generate nested difference trees of all functions (f-g=0) */
        int pos = functionCount;
        // Pairs are stored in the order (1,0), (2,0), (2,1), (3,0) and so on, and getRow and
        // getColumn decode indexes by this order. A root of f_i - f_j is a point where f_i and f_j
        // cross.
        for(int i = 1; i < functions.length; ++i) {
            for(int j = 0; j < i; ++j) {
                    Expression tree = Expression.ofBinary(MathFunction.SUB,
                            funcTrees[i], funcTrees[j]);
                    this.functions[pos++] = new CompiledFunction(tree);
            }
        }

    }

    /**
     * Until this is called the tolerance is 0.0, and because the distance test is strict,
     * snapToRoot never matches.
     */
    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Specifies the range for the solver to compute all necessary
     * root solvings for. Outside it nothing will be matched. All
     * previously calculated segments are discarded.
     * @param min The value to start searching from.
     * @param max The value to stop searching at.
     */
    public void setRange(double min, double max) {
        for(int q = 0; q < NUM_SEGMENTS; ++q) {
            segments[q] = null;
        }
        rangeMin = min;
        rangeMax = max;
    }

    /**
     * Tells the state of the last match search
     * with the <code>snapToRoot()</code> function.
     * @return <code>-1</code> if no match occured,
     * <code>0</code> if an f<sub>x</sub>
     * function was matched, or <code>1</code> if an f<sub>-</sub>
     * function was matched.
     */
    public int getMatchState() {
        if(!matched) return -1;
        return (matchIndex < functionCount) ? 0 : 1;
    }

    /**
     * Finds out what kind of match the last call to snapToRoot()
     * found for the function specified in <code>comparedTo</code>.
     * @param comparedTo The number of the function to compare the
     *                   last matched function with.
     * @return <code>-1</code> if no match exists, <code>0</code> if a
     *                         root of that function was matched,
     *                          or <code>1</code> if a crossing of that
     *                          function with another one was matched.
     */
    public int matchStatusFor(int comparedTo) {
        if(!matched) return -1;

        int state = getMatchState();
        int index0 = getRow();
        if(state != 1 && index0 != comparedTo) {
            return -1; // no match
        }

        // This reads as (state == 1 && row matches) || column matches. For a root match the column
        // is negative, so only the row test can apply.
        if(state == 1 && index0 == comparedTo || getColumn() == comparedTo) {
            /* full match */
            return 1;
        }
        else if(state == 0) {
            /* root match */
            return 0;
        }
        return -1; // no match
    }

    /**
     * For a difference, decodes the pair index back to the i of f_i - f_j. With n = 3, index 5 is
     * pair number 2, (2,1), so the row is 2.
     */
    public int getRow() {
        int index0;
        /* search for in which row we find our match */
        if(matchIndex < functionCount) {
            index0 = matchIndex;
        }
        else {
            int index1 = matchIndex - functionCount;
            int c = 1;
            index0 = 1;
            while(index1 >= c) {
                index1 -= c;
                ++index0;
                ++c;
            }
        }
        return index0;
    }

    /**
     * Meaningful only after a crossing match. For a root match index1 is negative and is returned
     * unchanged.
     */
    public int getColumn() {
        /* if we have a full crossing, search for the other corresponding function */
        int index1 = matchIndex - functionCount;
        int c = 1;
        while(index1 >= c) {
            index1 -= c;
            ++c;
        }
        return index1;
    }

    public double snapToRoot(double pos) {
        /* check if there is precalculated data for this segment */
        int nearSeg = (int)((pos-rangeMin)*NUM_SEGMENTS/(rangeMax-rangeMin));

        // Example: range 0..12 and pos 5.2 give 5.2*24/12 = 10.4, which is segment 10. The int
        // cast truncates toward zero, so a pos less than one segment below rangeMin still lands in
        // segment 0.
        if(nearSeg < 0 || nearSeg >= NUM_SEGMENTS) {
            matched = false;
            return pos; // outside segments; return pos as-is
        }

        // Segments are computed on first use and kept until setRange clears them.
        if(segments[nearSeg] == null) {
            /* calculate segment */
            computeSegment(nearSeg);
        }

        /* search for the crossing point */
        for(int q = 0; q < functions.length; ++q) {
            // The first index within tolerance wins, so roots of single functions are preferred
            // over crossings. A NaN entry never matches.
            if(Math.abs(pos - segments[nearSeg][q]) < tolerance) {
                /* function cross found, move to it */
                matched = true;
                matchIndex = q;
                pos = segments[nearSeg][q];
                return pos;
            }
        }
        /* no crossing within the tolerance: keep the input value */
        matched = false;

        return pos;
    }

    private void computeSegment(int pos) {
        // Segment pos spans min + pos*w to min + (pos+1)*w, where w = (max - min)/24. One root is
        // cached per function and per difference.
        double segmentStart = rangeMin + pos*(rangeMax-rangeMin)/NUM_SEGMENTS;
        double segmentEnd = rangeMin + (pos+1)*(rangeMax-rangeMin)/NUM_SEGMENTS;
        segments[pos] = new double[functions.length];
        for(int q = 0; q < functions.length; ++q) {
            segments[pos][q] = MathUtils.secant(
                    functions[q],
                    segmentStart, segmentEnd,
                    8, 0.0001
            );
        }
    }
}
