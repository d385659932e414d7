/*
 * Draws a pannable, pinch-zoomable plot of several functions with grid lines, tick labels and a
 * trace mode that shows each function's value at a cursor column. A background sampling thread
 * extends one path per function to the left and one to the right of the x range already sampled.
 * The UI thread moves the viewport during gestures, and both threads share the viewport bounds,
 * the loaded bounds and the paths under one lock. Gestures also move a graph-to-pixel matrix, so
 * existing paths shift or stretch at once; setViewport then stops the sampler, resets the paths
 * and starts a new sampler. setGraphs must run before the first layout, since resetLoaded, onDraw
 * and the sampler read its arrays; colors and names must supply one entry per function.
 */
package com.evtefen.evtefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evtefen.starlight.CompiledFunction;
import com.evtefen.starlight.Evaluator;
import com.evtefen.starlight.FunctionSolver;
import com.evtefen.starlight.MathUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class GraphView extends View {

	/**
	 * Visible range in graph units; every write happens under lock because the sampling thread
	 * reads these bounds.
	 */
	private double xMin, xMax, yMin, yMax; // graph viewport
	/**
	 * Tick labels are cached by tick index, so changing either spacing must go through setXtick or
	 * setYtick to clear the caches.
	 */
	private double xTick = 1.0, yTick = 1.0; // grid line spacing
	private boolean autoTicks = true;
	/**
	 * Center and units per pixel are used only when applyScale builds a viewport; zooming and
	 * panning change the bounds directly and leave these values unchanged.
	 */
	private double centerX, centerY, scaleX, scaleY;
	/**
	 * Largest jump between consecutive samples that is still joined by a line, set to two thirds
	 * of the visible y span; a larger jump starts a new subpath, so a value leaping from far above
	 * to far below is not joined by a stroke.
	 */
	private double jumpThreshold;
	/**
	 * Extent of x already sampled. Both bounds are reset to xMin, so the right paths fill
	 * xMin..xMax first and the left paths grow only after the view moves left of xMin.
	 */
	private volatile float minLoadedX, maxLoadedX;

	/**
	 * Guards the bounds, the loaded range and the path objects shared by the UI thread and the
	 * sampling thread.
	 */
	private final Object lock = new Object();
	private PanScaleDetector touchHandler;
	private Paint axisPaint;
	private Paint gridPaint;
	private Paint labelPaint;
	private Paint tracePaint;
	private Paint legendPaint;
	private Paint pointPaint;
	/**
	 * Maps graph coordinates to pixels. setViewport rebuilds it from the bounds, and gestures
	 * post-multiply it so paths sampled earlier follow the finger.
	 */
	private Matrix transform = new Matrix();
	/**
	 * For each function, the left path grows leftward from the starting xMin and the right path
	 * grows rightward from it.
	 */
	private SegmentedPath[] leftTraces, rightTraces;
	private CompiledFunction[] expressions;
	/**
	 * The sampling thread evaluates through evaluators, while drawing and the legend on the UI
	 * thread evaluate through expressions.
	 */
	private CompiledFunction[] evaluators;

	private String[] functionNames;
	private int[] colors;
	private final int backgroundColor;
	private final float textAscent;
	/**
	 * Column where function names, aligned right, end and values, aligned left, begin; it is as
	 * wide as "g(x) = " plus a keyline margin.
	 */
	private final float legendX;
	private final float tracePadding;
	private final float helpAxisMinDist;
	private final float helpAxisMaxDist;
	/**
	 * True from toggleTrace until the reverse animation finishes; while it is set, onDraw draws
	 * the cached bitmap with markers and the legend.
	 */
	private boolean tracing = false;
	/**
	 * Marks the cached bitmap as stale; toggleTrace and the sampler set it, and cacheBitmap clears
	 * it.
	 */
	private boolean needsRedraw = false;
	private final AnimationTimer traceAnimator = new AnimationTimer(195,
			new LinearOutSlowInInterpolator(), new FastOutLinearInInterpolator());
	/**
	 * Keyed by tick index i, where the grid line lies at i times the tick spacing.
	 */
	private SparseArray<String> xLabelCache = new SparseArray<String>();
	private SparseArray<String> yLabelCache = new SparseArray<String>();
	private AnimationThread refresher;
	private Bitmap cachedBitmap;
	/**
	 * Pixel column of the trace cursor.
	 */
	private float traceX;
	private boolean lockScale;
	private boolean unitPiX;
	private boolean unitPiY;
	private String[] expressionSources;

	private DecimalFormat decimalFormat;
	private DecimalFormat scientificFormat;
	private int significantDigits;

	private final float density;
	/**
	 * Exists only in trace mode; supplies snapped x values and a match status for each function in
	 * the legend.
	 */
	private FunctionSolver snapTracer;
	private final String[] snapTypes;

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.GraphView);
		density = getContext().getResources().getDisplayMetrics().density;
		tracePadding = getContext().getResources().getDimension(R.dimen.graph_tracetext_padding);
		helpAxisMinDist = getContext().getResources().getDimension(R.dimen.graph_helpaxix_mindist);
		helpAxisMaxDist = getContext().getResources().getDimension(R.dimen.graph_helpaxix_maxdist);
		xMin = 0;
		xMax = 0;
		centerX = 0;
		centerY = 0;
		// Six graph units span the full screen width, e.g. 1080 px gives about 0.0056 units per
		// pixel; the equal scaleY keeps units square.
		scaleX = 6.0 / getContext().getResources().getDisplayMetrics().widthPixels;
		scaleY = scaleX;
		minLoadedX = (float) xMin;
		maxLoadedX = (float) xMin;

		backgroundColor = a.getColor(R.styleable.GraphView_graphBackgroundColor, 0);

		axisPaint = new Paint();
		axisPaint.setColor(a.getColor(R.styleable.GraphView_graphAxisColor, 0));
		axisPaint.setStrokeWidth(2 * density);
		axisPaint.setAntiAlias(true);

		gridPaint = new Paint();
		gridPaint.setColor(a.getColor(R.styleable.GraphView_graphGridColor, 0));
		gridPaint.setStrokeWidth(1 * density);
		gridPaint.setAntiAlias(true);

		labelPaint = new Paint();
		labelPaint.setColor(a.getColor(R.styleable.GraphView_graphAxisColor, 0));
		labelPaint.setStrokeWidth(1);
		labelPaint.setTextSize(getContext().getResources().getDimension(R.dimen.graph_tracetext));
		labelPaint.setAntiAlias(true);

		tracePaint = new Paint();
		tracePaint.setStrokeWidth(2 * density);
		tracePaint.setStyle(Paint.Style.STROKE);
		tracePaint.setStrokeJoin(Paint.Join.ROUND);
		tracePaint.setAntiAlias(true);

		pointPaint = new Paint();
		pointPaint.setStrokeWidth(1 * density);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setAntiAlias(true);

		legendPaint = new Paint();
		legendPaint.setStrokeWidth(1);
		legendPaint.setTextSize(getContext().getResources().getDimension(R.dimen.graph_tracetext));
		legendPaint.setAntiAlias(true);
		legendPaint.setTextAlign(Paint.Align.LEFT);
		textAscent = legendPaint.getFontMetrics().ascent;
		legendX = legendPaint.measureText("g(x) = ") +
				getContext().getResources().getDimension(R.dimen.material_keyline_margin);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		decimalFormat = new DecimalFormat("###0.##", symbols);
		scientificFormat = new DecimalFormat("0E0", symbols);
		significantDigits = 4;

		touchHandler = new PanScaleDetector(getContext(), new ScaleListener());
		// Created here but not started; onAttachedToWindow or setViewport starts a sampler.
		refresher = new AnimationThread();
		snapTypes = getContext().getResources().getStringArray(R.array.snap_types);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Trace mode redraws from the cached bitmap instead of repainting the grid and paths.
		if (tracing) {
			drawTrace(canvas);
		} else {
			canvas.drawColor(backgroundColor);
			drawXGrid(canvas);
			drawYGrid(canvas);
			// colors and both trace arrays must have at least as many entries as expressions.
			for (int i = 0; i < expressions.length; i++) {
				tracePaint.setColor(colors[i]);
				// Passes the visible x range and the graph-to-pixel matrix so each path is drawn
				// in screen space.
				leftTraces[i].draw(canvas, tracePaint, (float) xMin, (float) xMax, transform);
				rightTraces[i].draw(canvas, tracePaint, (float) xMin, (float) xMax, transform);
			}
		}
	}

	private static String formatValue(double d) {
		if (Double.isNaN(d))
			return String.valueOf(Double.NaN);
		// Rounds to five decimals: 2.718281828 becomes 271828.1828, rounds to 271828 and divides
		// back to 2.71828.
		double rounded = (double) Math.round(d * 100000) / 100000;

		return String.valueOf(rounded);
	}

	/**
	 * Draws one vertical grid line per x tick, labels below the x axis when y = 0 is in view, and
	 * then the axis.
	 */
	private void drawXGrid(Canvas canvas) {
		int height = getHeight();
		int width = getWidth();
		double unitHeight = (yMax - yMin) / height;
		// Pixel row of y = 0: with y from -5 to 5 and a height of 1000, unitHeight is 0.01 and the
		// row is 1000 + (-5 / 0.01) = 500.
		float xAxisY = (float) (height + yMin / unitHeight);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		float textOffset = labelPaint.getTextSize() + 4 * density;
		// Starts at the tick at or left of xMin and runs one tick past xMax, so lines that are
		// only partly visible at either edge are drawn too; xMin -3.4 with tick 1 starts at i =
		// -4.
		int i = (int) Math.floor(xMin / xTick);
		boolean drawXLabels = autoTicks && yMin <= 0 && yMax >= 0;
		for (double x = i * xTick; x <= xMax + xTick; x += xTick, i++) {
			// Tick 0 lies on the y axis, which drawYGrid draws with axisPaint, so it gets neither
			// a grid line nor a label here.
			if (i == 0) continue;
			float px = xToPixel(x);
			canvas.drawLine(px, 0, px, height, gridPaint);
			if (drawXLabels) {
				String xLabel = xLabelCache.get(i);
				if (xLabel == null) {
					if (unitPiX) {
						// In π units the value is divided by π before formatting, so x = 2π is
						// labelled "2π".
						xLabel = MathUtils.formatWithLimit(Double.valueOf(x / Math.PI),
								decimalFormat, scientificFormat, significantDigits) +
								'\u03C0';
					} else {
						xLabel = MathUtils.formatWithLimit(Double.valueOf(x),
								decimalFormat, scientificFormat, significantDigits);
					}
					xLabelCache.put(i, xLabel);
				}
				canvas.drawText(xLabel, xToPixel(x), xAxisY + textOffset, labelPaint);
			}
		}
		canvas.drawLine(0, xAxisY, width, xAxisY, axisPaint);
	}

	private void drawYGrid(Canvas canvas) {
		int height = getHeight();
		int width = getWidth();
		double unitWidth = (xMax - xMin) / width;
		// Pixel column of x = 0, derived the same way as xAxisY.
		float yAxisX = (float) (-xMin / unitWidth);
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		int i = (int) Math.floor(yMin / yTick);
		float textOffset = labelPaint.getTextSize() / 2;
		boolean drawYLabels = autoTicks && xMin <= 0 && xMax >= 0;
		for (double y = i * yTick; y <= yMax + yTick; y += yTick, i++) {
			if (i == 0) continue;
			float py = yToPixel(y);
			canvas.drawLine(0, py, width, py, gridPaint);
			if (drawYLabels) {
				String yLabel = yLabelCache.get(i);
				if (yLabel == null) {
					if (unitPiY) {
						yLabel = MathUtils.formatWithLimit(Double.valueOf(y / Math.PI),
								decimalFormat, scientificFormat, significantDigits) +
								'\u03C0';
					} else {
						yLabel = MathUtils.formatWithLimit(Double.valueOf(y),
								decimalFormat, scientificFormat, significantDigits);
					}
					yLabelCache.put(i, yLabel);
				}
				// Labels sit 5 dp left of the y axis, aligned right, and drop by half the text
				// size to sit near their line.
				canvas.drawText(yLabel, yAxisX - 5 * density, yToPixel(y) + textOffset, labelPaint);
			}
		}
		canvas.drawLine(yAxisX, 0, yAxisX, height, axisPaint);
	}

	private void drawTrace(Canvas canvas) {
		float lineHeight = legendPaint.getFontSpacing();
		float spaceing = legendPaint.getFontSpacing() * 0.1f;
		// One row for x plus one per function, a tenth of a line height between rows, and padding
		// at both ends; two functions with 40 px lines give 120 + 8 + 2 × padding.
		float rectHeight = lineHeight * (expressions.length + 1) + spaceing * expressions.length + 2 * tracePadding;
		float fraction = traceAnimator.getProgress();
		boolean animationEnded = traceAnimator.isFinished();

		// Re-renders the bitmap after tracing starts or after the sampler has added data.
		if (needsRedraw) {
			cacheBitmap();
		}

		canvas.drawBitmap(cachedBitmap, 0, 0, null);

		// traceX is held in pixels, so it is converted back to graph units once and both the
		// markers and the legend use that x.
		double x = pixelToX(traceX);
		// Marker radius grows from zero to 4 dp as the animation runs.
		float crossSize = 4 * density * fraction;
		for (int i = 0; i < expressions.length; i++) {
			pointPaint.setColor(colors[i]);
			float py = yToPixel(expressions[i].evaluate(x));
			canvas.drawCircle(traceX, py, crossSize, pointPaint);
		}

		legendPaint.setColor(backgroundColor);
		// The legend background grows downward with the animation and reaches 20 px past each side
		// edge.
		canvas.drawRect(-20, 0, getWidth() + 20, rectHeight * fraction, legendPaint);

		// Text starts one full rectangle height above its resting place and reaches tracePadding
		// at fraction 1, so the legend slides in from the top.
		float verticalAdvance = tracePadding - (1 - fraction) * rectHeight;
		legendPaint.setColor(labelPaint.getColor());
		// Ascent is negative, so subtracting it moves the baseline down until the first line's top
		// sits at verticalAdvance.
		float textY = verticalAdvance - textAscent;
		legendPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("x = ", legendX, textY, legendPaint);
		legendPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(formatValue(x), legendX, textY, legendPaint);

		for (int i = 0; i < expressions.length; i++) {
			legendPaint.setColor(colors[i]);
			textY += lineHeight + spaceing;
			String traceValue = formatValue(expressions[i].evaluate(x));
			legendPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(functionNames[i], legendX, textY, legendPaint);
			legendPaint.setTextAlign(Paint.Align.LEFT);
			// A status of -1 adds no suffix; any other status selects a string from snapTypes.
			if (snapTracer.matchStatusFor(i) != -1)
				traceValue += snapTypes[snapTracer.matchStatusFor(i)];
			canvas.drawText(traceValue, legendX, textY, legendPaint);
		}

		// Repaints until the animation ends; after a reverse run it leaves trace mode, drops the
		// solver, re-enables scaling and repaints the live graph.
		if (!animationEnded) {
			invalidate();
		} else if (!traceAnimator.isForward()) {
			snapTracer = null;
			touchHandler.setScalingEnabled(true);
			tracing = false;
			invalidate();
		}
	}

	/**
	 * The bitmap is created once at the view's current size. tracing is switched off only for the
	 * nested onDraw, so that call takes the grid-and-paths branch instead of recursing into
	 * drawTrace, and is then switched back on.
	 */
	private void cacheBitmap() {
		if (cachedBitmap == null) {
			cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			// 160 dpi is Android's baseline, so multiplying by density gives the screen's dpi.
			cachedBitmap.setDensity((int) (160 * density));
		}
		Canvas canvas = new Canvas(cachedBitmap);
		needsRedraw = false;
		tracing = false;
		onDraw(canvas);
		tracing = true;
	}

	public boolean getLockScale() {
		return lockScale;
	}

	public void setLockScale(boolean lockScale) {
		this.lockScale = lockScale;
	}

	public boolean getUnitPiX() {
		return unitPiX;
	}

	public void setUnitPiX(boolean unitPiX) {
		this.unitPiX = unitPiX;
	}

	public boolean getUnitPiY() {
		return unitPiY;
	}

	public void setUnitPiY(boolean unitPiY) {
		this.unitPiY = unitPiY;
	}

	/**
	 * Zooms in or out by multiplying the span of the x and y axis
	 *
	 * @param centerX pixel-coordinate of the center of the zoom on the x axis (left-to-right)
	 * @param centerY pixel-coordinate of the center of the zoom on the y axis (top-to-bottom)
	 */
	public void zoomAt(float centerX, float centerY, double factor) {
		// Keeps the graph point under (centerX, centerY) fixed by multiplying each bound's
		// distance from it by factor: x from -3 to 3 centered at 0 with factor 1.5 becomes -4.5 to
		// 4.5.
		double xPosition = pixelToX(centerX);
		double yPosition = pixelToY(centerY);
		double nxMin = xPosition - (xPosition - xMin) * factor;
		double nxMax = (xMax - xPosition) * factor + xPosition;
		double nyMin = yPosition - (yPosition - yMin) * factor;
		double nyMax = yPosition + (yMax - yPosition) * factor;
		setViewport(nxMin, nxMax, nyMin, nyMax);
		// Runs after setViewport so updateTicks measures tick widths against the new span.
		zoomBy(factor);
	}

	private void zoomBy(double factor) {
		updateTicks(factor, factor);
	}

	/**
	 * Factors multiply the span, so a factor above 1.01 means zooming out and one below 0.999
	 * means zooming in. A spacing changes only when its pixel width has left the band from
	 * helpAxisMinDist to helpAxisMaxDist in the zoom's direction; the new spacing is sized to the
	 * opposite limit.
	 */
	private void updateTicks(double xFactor, double yFactor) {
		double oldXTickWidth = xTick / (xMax - xMin) * getWidth();
		if (oldXTickWidth < helpAxisMinDist && xFactor > 1.01) {
			double newWidth = (xMax - xMin) / getWidth();
			// A span of 20 units over 1000 px with a limit of 150 px gives 0.02 × 150 = 3 units
			// before niceStep.
			double newTick = newWidth * helpAxisMaxDist;
			setXtick(niceStep(newTick, unitPiX));
		} else if (oldXTickWidth > helpAxisMaxDist && xFactor < 0.999) {
			double newWidth = (xMax - xMin) / getWidth();
			double newTick = newWidth * helpAxisMinDist;
			setXtick(niceStep(newTick, unitPiX));
		}
		double oldYTickWidth = yTick / (yMax - yMin) * getHeight();
		if (oldYTickWidth < helpAxisMinDist && yFactor > 1.01) {
			double newHeight = (yMax - yMin) / getHeight();
			double newTick = newHeight * helpAxisMaxDist;
			setYtick(niceStep(newTick, unitPiY));
		} else if (oldYTickWidth > helpAxisMaxDist && yFactor < 0.999) {
			double newHeight = (yMax - yMin) / getHeight();
			double newTick = newHeight * helpAxisMinDist;
			setYtick(niceStep(newTick, unitPiY));
		}
	}

	public void zoomOut() {
		// 1.5 and 0.6666666667 are near inverses, so zooming out and then in returns to about the
		// same span.
		zoomAt(getWidth() / 2, getHeight() / 2, 1.5);
	}

	public void zoomIn() {
		zoomAt(getWidth() / 2, getHeight() / 2, 0.6666666667);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchHandler.onTouchEvent(ev);
	}

	/** The sampler ends with the view's window; a view attached again samples anew. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts a sampler only once the view has a size; before that, the first setViewport from
		// onSizeChanged starts it.
		if (!refresher.isAlive() && getWidth() > 0) {
			refresher = new AnimationThread();
			refresher.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Waits until the sampler has ended before the view detaches.
		refresher.shutdown();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("ize", "onSizeChanged");
		// Only a height change of at most 100 px, or a first sizing from a height of 100 px or
		// less, moves the viewport; larger changes leave the bounds as they are.
		if (Math.abs(oldh - h) <= 100 || oldh <= 100) {
			if (oldh > 0) {
				double xMinCopy = xMin;
				double xMaxCopy = xMax;
				double yMinCopy = yMin;
				double yTotal = yMax - yMin;
				// Keeps units per pixel on y: a height going from 1000 to 950 with y from -5 to 5
				// gives a span of 9.5, so yMax becomes 4.5.
				double newYTotal = yTotal / oldh * h;
				setViewport(xMinCopy, xMaxCopy, yMinCopy, yMinCopy + newYTotal);
			} else {
				// On the first sizing the old height is 0, so the viewport comes from the stored
				// center and scale.
				applyScale(w, h);
			}
		}
	}

	/**
	 * Each bound is the center plus or minus half the pixel size times the units per pixel: width
	 * 1080 with scale 6/1080 gives x from -3 to 3 around 0.
	 */
	private void applyScale(int w, int h) {
		double nMinX = centerX - scaleX * w / 2;
		double nMaxX = centerX + scaleX * w / 2;
		double nMinY = centerY - scaleY * h / 2;
		double nMaxY = centerY + scaleY * h / 2;

		setViewport(nMinX, nMaxX, nMinY, nMaxY);
	}

	public void setScaling(double centerX, double centerY, double scaleX, double scaleY) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;

		// Before layout the height is 0, so the values are only stored and onSizeChanged applies
		// them.
		if (getHeight() > 0) {
			applyScale(getWidth(), getHeight());
		}
	}

	/**
	 * Sets the range of the view (and grid) port.
	 */
	private void setViewport(double xMin, double xMax, double yMin, double yMax) {
		// The running sampler's step and last values belong to the old bounds, so it is stopped
		// and joined first, and a new one starts after the matrix is rebuilt.
		refresher.shutdown();
		refresher = new AnimationThread();
		synchronized (lock) {
			this.xMax = xMax;
			this.xMin = xMin;
			this.yMin = yMin;
			this.yMax = yMax;
			resetLoaded();
			jumpThreshold = 2 * (yMax - yMin) / 3;
		}
		int w = getWidth();
		int h = getHeight();
		// A point (x, y) maps to ((x - xMin) × w / xSpan, (yMax - y) × h / ySpan), because
		// preTranslate shifts the point before the scale and the negative y scale puts yMax on the
		// top row.
		transform.setScale((float) (w / (xMax - xMin)),
				-(float) (h / (yMax - yMin)), 0, 0);
		transform.preTranslate(-(float) xMin, -(float) yMax);
		if (tracing){
			// In trace mode a viewport change recenters the cursor and retargets the solver to the
			// new range.
			traceX = getWidth() / 2;
			snapTracer.setRange(xMin, xMax);
			snapTracer.setTolerance((xMax - xMin) / 26.0);
		}
		invalidate();
		refresher.start();
	}

	/**
	 * Empties every path and collapses the loaded range to xMin, so the sampler rebuilds the whole
	 * visible curve.
	 */
	private void resetLoaded() {
		synchronized (lock) {
			minLoadedX = (float) xMin;
			maxLoadedX = (float) xMin;
			for (int i = 0; i < expressions.length; i++) {
				leftTraces[i].reset();
				rightTraces[i].reset();
			}
		}
	}

	public void resetViewport() {
		int w = getWidth();
		int h = getHeight();
		// Keeps square units: w 1080 and h 1920 give y from -5.33 to 5.33.
		setViewport(-3, 3, -3.0 / w * h, 3.0 / w * h);
		setXtick(1);
		setYtick(1);
	}

	public void setViewportWithTicks(double left, double right, double bottom, double top) {
		setViewport(left, right, bottom, top);
		// Aims for about eight grid cells per axis: a span of 10 gives 1.25, which niceStep rounds
		// to 1.
		setXtick(niceStep((right - left) / 8, unitPiX));
		setYtick(niceStep((top - bottom) / 8, unitPiY));
	}

	/**
	 * Rounds to a whole number from 0.8 up, to one decimal from 0.08 up and to two decimals from
	 * 0.008 up, and leaves smaller steps unchanged; in π units the rounding applies to multiples
	 * of π. So 1.25 becomes 1, 0.34 becomes 0.3 and 2.5π becomes 3π.
	 */
	private double niceStep(double tickRatio, boolean unitPi) {
		if (unitPi) {
			tickRatio = tickRatio / Math.PI;
		}
		if (tickRatio >= 0.8) {
			tickRatio = Math.round(tickRatio);
		} else if (tickRatio >= 0.08) {
			tickRatio = Math.round(tickRatio * 10) / 10.0;
		} else if (tickRatio >= 0.008) {
			tickRatio = Math.round(tickRatio * 100) / 100.0;
		}
		if (unitPi) {
			tickRatio = tickRatio * Math.PI;
		}
		return tickRatio;
	}

	public void setGraphs(final String[] functionDefinitions) {
		// Records whether a sampler was running so a new one is started only in that case; a
		// fresh, unstarted thread is created either way for later shutdown or start calls.
		boolean animating = false;
		if (refresher != null) {
			animating = refresher.isAlive();
			refresher.shutdown();
		}
		synchronized (lock) {
			expressionSources = functionDefinitions;
			expressions = new CompiledFunction[functionDefinitions.length];
			evaluators = new CompiledFunction[functionDefinitions.length];
			for (int i = 0; i < functionDefinitions.length; i++) {
				// A null source is parsed from an empty string, so indices stay aligned with
				// colors and names.
				if (functionDefinitions[i] == null) {
					expressions[i] = Evaluator.parse("");
				} else {
					expressions[i] = Evaluator.parse(functionDefinitions[i]);
				}
				evaluators[i] = new CompiledFunction(expressions[i]);
			}

			leftTraces = new SegmentedPath[functionDefinitions.length];
			rightTraces = new SegmentedPath[functionDefinitions.length];
			for (int i = 0; i < functionDefinitions.length; i++) {
				leftTraces[i] = new SegmentedPath();
				rightTraces[i] = new SegmentedPath();
			}

			// The new paths are empty, so the loaded range is collapsed to xMin to make the next
			// sampler cover the whole view.
			minLoadedX = (float) xMin;
			maxLoadedX = (float) xMin;
		}
		refresher = new AnimationThread();
		if (animating) refresher.start();
	}

	public void setFunctionNames(String[] functionNames) {
		this.functionNames = new String[functionNames.length];
		for (int i = 0; i < functionNames.length; i++) {
			// Stored with " = " so the legend reads as "f(x) = value".
			this.functionNames[i] = functionNames[i] + " = ";
		}
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	/**
	 * Linear map from graph x to a pixel column: with x from -3 to 3 and a width of 1080, x = 0
	 * maps to 540.
	 */
	private float xToPixel(double x) {
		return (float) ((x - xMin) / (xMax - xMin) * getWidth());
	}

	private float yToPixel(double y) {
		return (float) (getHeight() - (y - yMin) / (yMax - yMin) * getHeight());
	}

	/**
	 * The result passes through a float cast, so it carries only float precision.
	 */
	private double pixelToX(float x) {
		return (float) (x * (xMax - xMin) / (float) getWidth() + xMin);
	}

	private double pixelToY(float y) {
		return (float) (yMax -
				y * (yMax - yMin) / (float) getHeight());
	}

	/**
	 * Entering trace mode turns off pinch scaling, starts the slide-in, builds a solver for the
	 * visible range, centers the cursor and requests a fresh bitmap. Leaving only reverses the
	 * animation, and drawTrace ends trace mode when the animation finishes.
	 */
	public void toggleTrace() {
		if (!tracing) {
			tracing = true;
			touchHandler.setScalingEnabled(false);
			traceAnimator.start();
			snapTracer = new FunctionSolver(expressionSources);
			snapTracer.setRange(xMin, xMax);
			// The tolerance is 1/26 of the visible x span.
			snapTracer.setTolerance((xMax - xMin) / 26.0);
			traceX = getWidth() / 2;
			needsRedraw = true;
		} else {
			traceAnimator.reverse();
		}
		invalidate();
	}

	public double getXmin() {
		return xMin;
	}

	public double getXmax() {
		return xMax;
	}

	public double getYmin() {
		return yMin;
	}

	public double getYmax() {
		return yMax;
	}

	public double getVerticalCenter() {
		return (yMax + yMin) / 2;
	}

	public double getHorizontalCenter() {
		return (xMax + xMin) / 2;
	}

	public double getVerticalScaling() {
		return (yMax - yMin) / getHeight();
	}

	public double getHorizontalScaling() {
		return (xMax - xMin) / getWidth();
	}

	public double getXtick() {
		return xTick;
	}

	public void setXtick(double xTick) {
		this.xTick = xTick;
		// Labels are keyed by tick index, so a new spacing invalidates every cached label.
		xLabelCache.clear();
	}

	public double getYtick() {
		return yTick;
	}

	public void setYtick(double yTick) {
		this.yTick = yTick;
		yLabelCache.clear();
	}

	// Handles all graph input
	private class ScaleListener extends PanScaleDetector.ScaleListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			double xPosition = pixelToX(focusX);
			double yPosition = pixelToY(focusY);
			float xSpan = detector.getCurrentSpanX();
			float ySpan = detector.getCurrentSpanY();
			// Angle of the finger spread: 0 when the fingers are side by side, π/2 when one is
			// above the other; below 30° and above 60° give single-axis scaling unless lockScale
			// is set.
			double theta = Math.atan2(ySpan, xSpan);
			float scaleFactor = detector.getScaleFactor();
			// Mostly horizontal pinches scale x only, mostly vertical ones y only
			if (theta < Math.PI / 6 && !lockScale) {
				transform.postScale(scaleFactor, 1, focusX, focusY);
				synchronized (lock) {
					xMin = xPosition - (xPosition - xMin) / scaleFactor;
					xMax = xPosition + (xMax - xPosition) / scaleFactor;
					if (xMin < minLoadedX || xMax > maxLoadedX) {
						refresher.signal();
					}
				}
				// 1/scaleFactor turns the gesture factor into the span multiplier that updateTicks
				// expects.
				updateTicks(1 / scaleFactor, 1);
			} else if (theta > Math.PI / 3 && !lockScale) {
				// Scaling y alone leaves the x range as it was, so no new sampling is signalled.
				transform.postScale(1, scaleFactor, focusX, focusY);
				synchronized (lock) {
					yMin = yPosition - (yPosition - yMin) / scaleFactor;
					yMax = (yMax - yPosition) / scaleFactor + yPosition;
				}
				updateTicks(1, 1 / scaleFactor);
			} else {
				transform.postScale(scaleFactor, scaleFactor, focusX, focusY);
				synchronized (lock) {
					xMin = xPosition - (xPosition - xMin) / scaleFactor;
					xMax = xPosition + (xMax - xPosition) / scaleFactor;
					yMin = yPosition - (yPosition - yMin) / scaleFactor;
					yMax = (yMax - yPosition) / scaleFactor + yPosition;
					if (xMin < minLoadedX || xMax > maxLoadedX) {
						refresher.signal();
					}
				}
				zoomBy(1 / scaleFactor);
			}
			invalidate();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Resamples at the final bounds, replacing the stretched paths with paths sampled at
			// the new density.
			setViewport(xMin, xMax, yMin, yMax);
		}

		@Override
		public void onDown(float x) {
			traceX = x;
		}

		@Override
		public void onPan(float distanceX, float distanceY, float x) {
			if (tracing) {
				// In trace mode a drag moves the cursor, which the solver snaps from the finger's
				// x; the pan distances are ignored.
				traceX = xToPixel(snapTracer.snapToRoot(pixelToX(x)));
				invalidate();
			} else {
				// Converts pixels to graph units, negating y because pixel rows grow downward; 108
				// px at 6 units per 1080 px pans 0.6 units.
				double panX = distanceX * (xMax - xMin) / getWidth();
				double panY = -distanceY * (yMax - yMin) / getHeight();
				synchronized (lock) {
					xMin -= panX;
					xMax -= panX;
					yMin -= panY;
					yMax -= panY;
					// The matrix moves by the same pixels, so existing paths move with the finger
					// until new samples arrive.
					transform.postTranslate(distanceX, distanceY);
					if (xMin < minLoadedX || xMax > maxLoadedX) {
						refresher.signal();
					}
				}
				invalidate();
			}
		}

		@Override
		public void onUp() {
			invalidate();
		}
	}

	/**
	 * Sampler thread: each loop adds at most one sample per side to every function's paths, and it
	 * waits when the loaded range covers the view. A fresh instance is created each time, since a
	 * Thread can only be started once.
	 */
	class AnimationThread extends Thread {
		private double sampleX;
		private double sampleStep;
		private double[] leftValues, rightValues;
		private volatile boolean running = true;
		/**
		 * false means a signal came while the thread was busy; the next idle check then loops once
		 * more instead of waiting, so that signal is not lost. It starts true so an idle thread
		 * waits.
		 */
		private boolean signaled = true;

		public AnimationThread() {
			super("refresher");
		}

		public void signal() {
			synchronized (this) {
				signaled = false;
				notifyAll();
			}
		}

		/**
		 * Clears running and wakes the thread, then joins, retrying after interruption until the
		 * thread has ended; join returns at once for a thread that was never started.
		 */
		private void shutdown() {
			synchronized (this) {
				running = false;
				signal();
			}
			while (true) {
				try {
					join();
					break;
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void run() {
			// Sized from expressions when the thread starts; setGraphs stops this thread before it
			// replaces the arrays.
			leftValues = new double[expressions.length];
			rightValues = new double[expressions.length];
			synchronized (lock) {
				for (int i = 0; i < expressions.length; i++) {
					// Both paths start at (xMin, f(xMin)), and these values serve as the first
					// reference for jump detection.
					float startY = (float) evaluators[i].evaluate(xMin);
					leftTraces[i].moveTo((float) xMin, startY);
					rightTraces[i].moveTo((float) xMin, startY);
					leftValues[i] = startY;
					rightValues[i] = startY;
				}
				// About one sample for every two pixels of width
				int span = getWidth() / 2;
				sampleX = 0;
				// Spreads span samples over the visible width: 1080 px gives span 540 and a step
				// of 6/539 for a six-unit span.
				sampleStep = (xMax - xMin) / (span - 1);
			}
			int loopSinceInvalidate = 0;
			while (running) {
				// Adjust left bound
				boolean drewLine = false;
				if (xMin < minLoadedX) {
					// Each function is evaluated outside the lock, and the lock is taken only to
					// append, since the UI thread resets and draws the same paths.
					sampleX = minLoadedX - sampleStep;
					for (int i = 0; i < expressions.length; i++) {
						double py = evaluators[i].evaluate(sampleX);
						synchronized (lock) {
							if (Math.abs(py - leftValues[i]) < jumpThreshold) {
								leftTraces[i].lineTo((float) sampleX, (float) py);
							} else {
								leftTraces[i].moveTo((float) sampleX, (float) py);
							}
						}
						leftValues[i] = py;
					}
					// The loaded bound moves only after every function has its new sample.
					minLoadedX = (float) sampleX;
					drewLine = true;
				}
				// Adjust right bound
				if (xMax > maxLoadedX) {
					sampleX = maxLoadedX + sampleStep;
					for (int i = 0; i < expressions.length; i++) {
						double py = evaluators[i].evaluate(sampleX);
						synchronized (lock) {
							if (Math.abs(py - rightValues[i]) < jumpThreshold) {
								rightTraces[i].lineTo((float) sampleX, (float) py);
							} else {
								rightTraces[i].moveTo((float) sampleX, (float) py);
							}
						}
						rightValues[i] = py;
					}
					maxLoadedX = (float) sampleX;
					drewLine = true;
				}
				// Roughly every 19 loops, marks the bitmap stale and posts a repaint so progress
				// shows during long sampling.
				if (loopSinceInvalidate > 18) {
					needsRedraw = true;
					postInvalidate();
					loopSinceInvalidate = 0;
				}
				loopSinceInvalidate++;
				if (!drewLine) {// Do not loop unless there is work to do
					try {
						synchronized (this) {
							if (running) {
								if (signaled) {// Wait for a signal to reevaluate the X coordinates
									// Before sleeping, posts a last repaint so the finished paths
									// appear.
									needsRedraw = true;
									postInvalidate();
									wait();
								} else {
									signaled = true;
								}
							}
						}
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
