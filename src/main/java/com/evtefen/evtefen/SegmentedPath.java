package com.evtefen.evtefen;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;

/**
 * Makes drawing a long path more performant by splitting it into shorter segments.
 * The drawing-related methods in this class are synchronized so that this path can safely be used
 * from different threads.
 */
public class SegmentedPath {
    /**
     * Parallel to segmentStarts: segment i is paths.get(i) and starts at x = segmentStarts.get(i).
     * Both lists always hold at least one entry.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private Path scratchPath = new Path();
    private final ArrayList<Float> segmentStarts = new ArrayList<>();
    private final int capacity;
    /**
     * Number of lineTo calls in the last segment. When it reaches capacity, the next lineTo
     * opens a new segment.
     */
    private int pointCount = 0;
    private float lastX = 0;
    private float lastY = 0;

    public SegmentedPath(int capacity) {
        this.capacity = capacity;

        Path seg = new Path();
        seg.incReserve(capacity);
        paths.add(seg);
        segmentStarts.add(0.0f);
    }

    public SegmentedPath() {
        this(100);
    }

    public synchronized void moveTo(float x, float y) {
        // A point with a NaN y is dropped here, so lastX and lastY keep the previous point.
        if (!Float.isNaN(y)) {
            // The first segment's start x follows the first moveTo only while nothing has been
            // drawn yet.
            if (paths.size() == 1 && paths.get(0).isEmpty()) {
                segmentStarts.set(0, x);
            }
            paths.get(paths.size() - 1).moveTo(x, y);
            lastX = x;
            lastY = y;
        }
    }

    public synchronized void lineTo(float x, float y) {
        if (Float.isNaN(y)) {
            Log.w("ize", "NaN y value at " + x);
        }
        if (pointCount == capacity) {
            Path seg = new Path();
            seg.incReserve(capacity);
            // The new segment starts at the previous point so the line has no gap at the seam.
            seg.moveTo(lastX, lastY);
            segmentStarts.add(lastX);

            paths.add(seg);
            pointCount = 0;
        }

        paths.get(paths.size() - 1).lineTo(x, y);
        lastX = x;
        lastY = y;
        pointCount++;
    }

    /**
     * Optimized drawing method.
     * Only draws the parts of this path which <em>could</em> be visible in [leftBound; rightBound],
     * transformed by the given matrix.
     */
    public synchronized void draw(Canvas canvas, Paint paint, float leftBound, float rightBound, Matrix matrix) {
        int N = paths.size();
        // Segment j spans x from its own start to the next start. The second clause handles
        // segments drawn right to left. For example, start 5, end 2 and bounds [3; 10] is drawn.
        for (int j = 0; j < N - 1; j++) {
            float start = segmentStarts.get(j);
            float end = segmentStarts.get(j + 1);
            if ((start <= end && leftBound <= end && rightBound >= start) ||
                (start >= end && leftBound <= start && rightBound >= end)) {
                // Transforming into scratchPath leaves the stored segment in its original
                // coordinates.
                paths.get(j).transform(matrix, scratchPath);
                canvas.drawPath(scratchPath, paint);
            }
        }
        if (N >= 1) {
            // The last segment ends at lastX rather than at a following start.
            float start = segmentStarts.get(N - 1);
            if ((start <= lastX && leftBound <= lastX && rightBound >= start) ||
                (start >= lastX && leftBound <= start && rightBound >= lastX)) {
                paths.get(N - 1).transform(matrix, scratchPath);
                canvas.drawPath(scratchPath, paint);
            }
        }
    }

    public synchronized void reset() {
        pointCount = 0;
        lastX = 0;
        lastY = 0;

        segmentStarts.clear();
        segmentStarts.add(0.0f);

        // Keeps the first Path and its reserved capacity, and drops the rest.
        Path seg = paths.get(0);
        paths.clear();
        seg.reset();
        paths.add(seg);
    }
}
