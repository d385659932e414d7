/*
 * Base for math layout elements with two child groups, a numerator and a denominator. It lays
 * children out left to right into offset tables, sizes the brackets inside each group, draws the
 * groups with the editor's cursor, maps touches to cursor slots, and converts a tree to and from a
 * postfix string. A subclass such as Fraction calls layoutGroup for each group in its layout and
 * sets numeratorPosition and denominatorPosition. In layoutChildren it calls matchBrackets, and in
 * its onPaintChanged it assigns the group paints before calling this class's version. Groups are
 * addressed as 1 for numerator and 2 for denominator, and most group methods return null, empty or
 * zero for any other number.
 */
package com.evtefen.smartedittext;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public abstract class Compound extends Element {
	
	/**
	 * Child elements of each group, in left-to-right order. A subclass may use only one of them:
	 * selectAt ignores the numerator for Superscript and SquareRoot and the denominator for
	 * Stack2.
	 */
	protected ArrayList<Element> numerator, denominator;
	/**
	 * Filled by layoutGroup. Entry i is the x of child i from the group start, and an extra last
	 * entry holds the group's total width. So after layout a list holds size+1 values, and every
	 * cursor slot from 0 to size has an x.
	 */
	protected ArrayList<Float> numeratorOffsets, denominatorOffsets;
	/**
	 * Each array is {x, y} of a group's origin (its baseline start) relative to the compound's
	 * origin. The subclass layout sets them; drawing and touch translation read them.
	 */
	protected float [] numeratorPosition, denominatorPosition;
	protected final SmartEditText editor;
	/**
	 * Handed to every child of the matching group by onPaintChanged. Subclasses assign these
	 * before calling super.onPaintChanged.
	 */
	protected Paint numeratorPaint, denominatorPaint;
	
	protected float getLineWidth() {
		return getPaint().getStrokeWidth();
	}
	
	/**
	 * Spacing scales with text size; at size 40 the gap and side gap are both 4 and the half size
	 * is 20.
	 */
	protected float getGap() {
		return getPaint().getTextSize() * 0.1f;
	}
	
	protected float getHalfSize() {
		return getPaint().getTextSize() * 0.5f;
	}
	
	protected float getSideGap() {
		return getPaint().getTextSize() * 0.1f;
	}
	
	/**
	 * The onPaintChanged call dispatches to the subclass override, so the group paints are set up
	 * while both groups are still empty.
	 */
	Compound(String text, Paint paint, SmartEditText editor) {
		super(text, paint);
		this.editor = editor;
		numerator = new ArrayList<Element>();
		denominator = new ArrayList<Element>();
		numeratorOffsets = new ArrayList<Float>();
		denominatorOffsets = new ArrayList<Float>();
		numeratorPosition = new float[2];
		denominatorPosition = new float[2];
		onPaintChanged();
	}
	
	/**
	 * Calls onPaintChanged again so the copied children receive the group paints.
	 */
	Compound(String text, Paint paint, List<Element> numerator, List<Element> denominator, SmartEditText editor) {
		this(text, paint, editor);
		this.numerator.addAll(numerator);
		this.denominator.addAll(denominator);
		onPaintChanged();
	}
	
	protected ArrayList<Element> getGroup(int index) {
		if (index == 1) return numerator;
		else if (index == 2) return denominator;
		else return null;
	}
	
	/**
	 * Concatenates child labels. When child i is a Superscript, the list holds i+1 labels and
	 * operandSize gives the length n of its base. So '(' is prefixed to label i-n and ')' is
	 * appended to the Superscript's label. Children 2, 3, S give "(23S)".
	 */
	protected String getGroupText(int targetGroup) {
		String result = "";
		if (targetGroup == 1 || targetGroup == 2) {
			ArrayList<Element> target = getGroup(targetGroup);
			ArrayList<String> list = new ArrayList<String>();
			int index = 0;
			for (Element elem : target) {
				list.add(elem.getLabel());
				if (elem instanceof Superscript) {
					// wrap the base of the power and the power itself in parentheses
					list.set(list.size() - operandSize(target, index) - 1, "(" + list.get(list.size() - operandSize(target, index) - 1));
					list.set(list.size() - 1, list.get(list.size() - 1) + ")");
				}
				++index;
			}
			StringBuffer b = new StringBuffer();
			for (String s : list) b.append(s);
			result = b.toString();
		}
		return result;
	}
	
	/**
	 * Nested compounds are laid out first so their getWidth reflects their current contents. Then
	 * each child's start x is recorded and the running total appended, so widths 10 and 20 give
	 * offsets [0, 10, 30]. This must run after a group changes and before getGroupWidth, drawGroup
	 * or selectAt read the offsets.
	 */
	protected void layoutGroup(int targetGroup) {
		if (targetGroup == 1 || targetGroup == 2) {
			ArrayList<Element> group = null;
			Paint paint = null;
			ArrayList<Float> offsets = null;
			if (targetGroup == 1) {
				paint = numeratorPaint;
				group = numerator;
				offsets = numeratorOffsets;
			}
			if (targetGroup == 2) {
				paint = denominatorPaint;
				group = denominator;
				offsets = denominatorOffsets;
			}
			offsets.clear();
			float x = 0;
			for (Element elem : group) {
				if (elem instanceof Compound) ((Compound) elem).layout();
				offsets.add(x);
				x += elem.getWidth();
			}
			offsets.add(x);
		}
	}
	
	/**
	 * A stack of open indices pairs each close with the nearest unmatched open. Each pair is sized
	 * to the tallest content between them. Nested compounds size their own brackets first, and
	 * inner pairs close before outer ones, so an outer pair measures inner brackets at their grown
	 * height. A close with nothing pending is skipped.
	 */
	protected void matchBrackets(int targetGroup) {
		if (targetGroup == 1 || targetGroup == 2) {
			ArrayList<Element> group = null;
			if (targetGroup == 1) {
				group = numerator;
			}
			if (targetGroup == 2) {
				group = denominator;
			}
			
			float ascent, descent;
			
			Stack<Integer> openIndices = new Stack<Integer>();
			for (int i = 0; i < group.size(); ++i) {
				Element elem = group.get(i);
				if (elem instanceof Compound) ((Compound) elem).layoutChildren();
				if (elem instanceof OpenParen) openIndices.push(i);
				if (elem instanceof ParenClose && openIndices.isEmpty() == false) {
					int openIndex = openIndices.pop();
					ascent = 0;
					descent = 0;
					// Only elements strictly between the pair count. Empty content gives 0 and 0,
					// which the bracket layout treats as one normal text line.
					for (int j = openIndex + 1; j < i; ++j) {
						Element e = group.get(j);
						ascent = Math.max(ascent, e.getBaseline());
						descent = Math.max(descent, e.getDescent());
					}
					((OpenParen) group.get(openIndex)).layout(ascent, descent);
					((ParenClose) group.get(i)).layout(ascent, descent);
				}
			}
			// unclosed brackets span to the end of the group
			while (!openIndices.empty()) {
				int openIndex = openIndices.pop();
				ascent = 0;
				descent = 0;
				for (int j = openIndex + 1; j < group.size(); ++j) {
					Element e = group.get(j);
					ascent = Math.max(ascent, e.getBaseline());
					descent = Math.max(descent, e.getDescent());
				}
				((OpenParen) group.get(openIndex)).layout(ascent, descent);
			}
		}
	}
	
	/**
	 * Sets the group paint on every child; insertElement calls this again so an inserted child
	 * matches its group.
	 */
	@Override
	protected void onPaintChanged() {
		for (Element elem : numerator) {
			elem.setPaint(numeratorPaint);
		}
		for (Element elem : denominator) {
			elem.setPaint(denominatorPaint);
		}
	}
	
	protected void insertElement(int targetGroup, int index, Element element) {
		if (targetGroup == 1) {
			numerator.add(index, element);
		}
		if (targetGroup == 2) {
			denominator.add(index, element);
		}
		onPaintChanged();
	}
	
	protected void removeElement(int targetGroup, int index) {
		if (targetGroup == 1) {
			numerator.remove(index);
		}
		if (targetGroup == 2) {
			denominator.remove(index);
		}
	}
	
	/**
	 * Detaches and returns, in original order, the operand ending just before index. Removal runs
	 * backwards so the lower indices stay valid. With [2, +, 3, 4] and index 4 it returns [3, 4]
	 * and leaves [2, +].
	 */
	protected ArrayList<Element> cutElements(int group, int index) {
		ArrayList<Element> list = getGroup(group);
		int size = operandSize(list, index);
		ArrayList<Element> cut = new ArrayList<Element>(size);
		for (int i = index - size; i < index; ++i) {
			cut.add(list.get(i));
		}
		for (int i = index - 1; i >= index - size; --i) {
			list.remove(i);
		}
		return cut;
	}
	
	// number of elements forming the operand that ends right before index
	private static int operandSize(ArrayList<Element> list, int index) {
		int result = 0;
		if (index != 0) {
			// The result is 0 at index 0 or right after an open bracket or operator. A Superscript
			// or "!" adds one to the operand before it. A number also takes the run of numbers
			// before it, plus the escaped character when "E" precedes it. A closing bracket walks
			// back to its matching open bracket, and gives 0 if none balances.
			if (!list.get(index - 1).isOpenBracket() && !list.get(index - 1).isOperator()) {
				if (list.get(index - 1) instanceof Superscript || list.get(index - 1).getText().equals("!")) {
					result = operandSize(list, index - 1) + 1;
				} else {
					result = 1;
					if (list.get(index - 1).isNumber()) {
						int i = index - 2;
						while (i >= 0 && (list.get(i).isNumber()
								|| i > 0 && list.get(i).getText().equals("\u2212") && list.get(i - 1).getText().equals("E"))) {
							++result;
							--i;
						}
					}
					else if (list.get(index - 1).isCloseBracket()) {
						// Example: for [(, x, )] at index 3, balance starts at -1, x adds one
						// element, and ( brings balance to 0, so the result is 3.
						result = 1;
						int balance = -1;
						int i = index - 1;
						while (i > 0 && balance < 0) {
							--i;
							if (list.get(i).isOpenBracket()) ++balance;
							if (list.get(i).isCloseBracket()) --balance;
							++result;
						}
						if (balance < 0) result = 0;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Compares by identity and returns the position inside whichever group holds the element, so
	 * use it with groupOf. Throws NoSuchElementException if neither group holds it.
	 */
	protected int indexOf(Element element) {
		for (int i = 0; i < numerator.size(); ++i) {
			if (numerator.get(i) == element) return i;
		}
		for (int i = 0; i < denominator.size(); ++i) {
			if (denominator.get(i) == element) return i;
		}
		throw new NoSuchElementException();
	}
	
	protected int groupOf(Element element) {
		for (Element e : numerator) {
			if (e == element) {
				return 1;
			}
		}
		for (Element e : denominator) {
			if (e == element) {
				return 2;
			}
		}
		throw new NoSuchElementException();
	}
	
	/**
	 * Last offset minus first, which is the sum of child widths. It is valid only after
	 * layoutGroup; before any layout the list is empty and the width is 0.
	 */
	protected float getGroupWidth(int groupIndex) {
		float result = 0;
		
		if (groupIndex == 1 || groupIndex == 2) {
			ArrayList<Element> group = null;
			ArrayList<Float> offsets = null;
			if (groupIndex == 1) {
				offsets = numeratorOffsets;
				group = numerator;
			}
			if (groupIndex == 2) {
				offsets = denominatorOffsets;
				group = denominator;
			}
			if (offsets.size() == 0) result = 0;
			else result = offsets.get(group.size()) - offsets.get(0);
		}
		
		return result;
	}
	
	protected float getGroupHeight(int groupIndex) {
		return getGroupAscent(groupIndex) + getGroupDescent(groupIndex);
	}
	
	/**
	 * Starts from the paint's own baseline so an empty group still has one line of height. Only
	 * nested compounds and brackets can raise it, while getGroupDescent takes every child's
	 * descent.
	 */
	protected float getGroupAscent(int groupIndex) {
		float result = 0;
		
		if (groupIndex == 1 || groupIndex == 2) {
			ArrayList<Element> group = null;
			Paint paint = null;
			if (groupIndex == 1) {
				paint = numeratorPaint;
				group = numerator;
			}
			if (groupIndex == 2) {
				paint = denominatorPaint;
				group = denominator;
			}
			result = SmartEditText.baseline(paint);
			for (Element e : group) {
				if (e instanceof Compound) result = Math.max(result, ((Compound) e).getBaseline());
				if (e instanceof OpenParen) result = Math.max(result, ((OpenParen) e).getBaseline());
				if (e instanceof ParenClose) result = Math.max(result, ((ParenClose) e).getBaseline());
			}
		}
		
		return result;
	}
	
	protected float getGroupDescent(int groupIndex) {
		float result = 0;
		
		if (groupIndex == 1 || groupIndex == 2) {
			ArrayList<Element> group = null;
			Paint paint = null;
			if (groupIndex == 1) {
				paint = numeratorPaint;
				group = numerator;
			}
			if (groupIndex == 2) {
				paint = denominatorPaint;
				group = denominator;
			}
			result = SmartEditText.descent(paint);
			for (Element e : group) {
				result = Math.max(result, e.getDescent());
			}
		}
		
		return result;
	}
	
	@Override
	protected boolean contains(Element element) {
		for (Element e : numerator) {
			if (e == element) return true;
		}
		for (Element e : denominator) {
			if (e == element) return true;
		}
		return false;
	}
	
	@Override
	protected ArrayList<Element> getChildren() {
		ArrayList<Element> result = new ArrayList<Element>();
		result.addAll(numerator);
		result.addAll(denominator);
		return result;
	}
	
	/**
	 * Returns null for a negative or too large index or an unknown group, instead of throwing.
	 */
	protected Element getChild(int groupIndex, int index) {
		Element element = null;
		if (index >= 0) {
			if (groupIndex == 1 && index < numerator.size()) element = numerator.get(index);
			if (groupIndex == 2 && index < denominator.size()) element = denominator.get(index);
		}
		return element;
	}
	
	/**
	 * Draws each child at its layout offset from the group origin (x, y). The cursor is drawn only
	 * when the editor reports it inside this group.
	 */
	protected void drawGroup(Canvas canvas, float x, float y, int groupIndex) {
		if (groupIndex == 1 || groupIndex == 2) {
			ArrayList<Element> group = null;
			Paint paint = null;
			ArrayList<Float> offsets = null;
			if (groupIndex == 1) {
				paint = numeratorPaint;
				group = numerator;
				offsets = numeratorOffsets;
			}
			if (groupIndex == 2) {
				paint = denominatorPaint;
				group = denominator;
				offsets = denominatorOffsets;
			}
			for (int i = 0; i < group.size(); ++i) {
				group.get(i).draw(canvas, x + offsets.get(i), y);
			}
			if (editor.isCursorIn(this, groupIndex)) drawCursor(canvas, group, paint, offsets, x, y);
		}
	}
	
	/**
	 * The cursor is at least one line of the group paint tall, and grows to match a compound or
	 * bracket directly to its left. Its x comes from offsets[cursorIndex], which exists even when
	 * the index equals the group size because of the trailing offset.
	 */
	protected void drawCursor(Canvas canvas, ArrayList<Element> group, Paint paint, ArrayList<Float> offsets, float x, float y) {
		float ascent = SmartEditText.baseline(paint);
		float descent = SmartEditText.descent(paint);
		
		
		if (editor.cursorIndex > 0 && group.get(editor.cursorIndex - 1) instanceof Compound) {
			ascent = Math.max(ascent, ((Compound) group.get(editor.cursorIndex - 1)).getBaseline());
			descent = Math.max(descent, ((Compound) group.get(editor.cursorIndex - 1)).getDescent());
		}
		else if (editor.cursorIndex > 0 && group.get(editor.cursorIndex - 1) instanceof OpenParen) {
			ascent = Math.max(ascent, ((OpenParen) group.get(editor.cursorIndex - 1)).getBaseline());
			descent = Math.max(descent, ((OpenParen) group.get(editor.cursorIndex - 1)).getDescent());
		}
		else if (editor.cursorIndex > 0 && group.get(editor.cursorIndex - 1) instanceof ParenClose) {
			ascent = Math.max(ascent, ((ParenClose) group.get(editor.cursorIndex - 1)).getBaseline());
			descent = Math.max(descent, ((ParenClose) group.get(editor.cursorIndex - 1)).getDescent());
		}
		
		drawCursorLine(canvas, x + offsets.get(editor.cursorIndex), y, paint, ascent, descent);
	}
	
	private void drawCursorLine(Canvas canvas, float x, float y, Paint paint,
			float ascent, float descent) {
		// The colour is swapped on the shared group paint and restored afterwards, so later text
		// drawn with that paint keeps its colour.
		int oldColor = paint.getColor();
		paint.setColor(editor.cursorColor);
		canvas.drawLine(x, y + descent, x, y - ascent, paint);
		
		paint.setColor(oldColor);
	}
	
	/**
	 * Nested compounds are tried first. The point is translated into each child's frame by
	 * subtracting the group position and the child's offset, so the deepest compound under the
	 * touch takes the cursor.
	 */
	protected boolean selectAt(float localX, float localY) {
		for (int i = 0; i < numerator.size(); ++i) {
			if (numerator.get(i) instanceof Compound
					&& ((Compound) numerator.get(i)).selectAt(localX - numeratorPosition[0] - numeratorOffsets.get(i), localY - numeratorPosition[1])) {
				return true;
			}
		}
		
		for (int i = 0; i < denominator.size(); ++i) {
			if (denominator.get(i) instanceof Compound
					&& ((Compound) denominator.get(i)).selectAt(localX - denominatorPosition[0] - denominatorOffsets.get(i), localY - denominatorPosition[1])) {
				return true;
			}
		}
		
		// find the cursor position nearest to the touched point
		int selectedGroup = 2;
		int selectedIndex = 0;
		float x, y;
		{
			// Each slot is a point at the group origin's y and x offsets[i], and the nearest slot
			// by squared distance wins. min starts at slot 0 of the first searched group, which
			// needs layout to have filled the offsets. The strict comparison keeps the earlier
			// slot on ties.
			if (this instanceof Superscript || this instanceof SquareRoot) {
				selectedGroup = 2;
				x = localX - denominatorPosition[0] - denominatorOffsets.get(0);
				y = localY - denominatorPosition[1];
			}
			else {
				selectedGroup = 1;
				x = localX - numeratorPosition[0] - numeratorOffsets.get(0);
				y = localY - numeratorPosition[1];
			}
			
			float min = x*x + y*y;
			if (!(this instanceof Superscript || this instanceof SquareRoot))
				for (int i = 0; i < numeratorOffsets.size(); ++i) {
					x = localX - numeratorPosition[0] - numeratorOffsets.get(i);
					y = localY - numeratorPosition[1];
					float len = x*x + y*y;
					if (min > len) {
						selectedGroup = 1;
						selectedIndex = i;
						min = len;
					}
				}
			
			if (!(this instanceof Stack2))
				for (int i = 0; i < denominatorOffsets.size(); ++i) {
					x = localX - denominatorPosition[0] - denominatorOffsets.get(i);
					y = localY - denominatorPosition[1];
					float len = x*x + y*y;
					if (min > len) {
						selectedGroup = 2;
						selectedIndex = i;
						min = len;
					}
				}
		}
		// The cursor moves only if the point lies within 0..width and -baseline..descent in local
		// coordinates. Otherwise false lets the caller keep looking.
		if (!inRect(localX, localY, 0, 0 - getBaseline(), getWidth(), getDescent())) return false;
		
		editor.setCursor(this, selectedGroup, selectedIndex);
		
		return true;
	}
	
	private static boolean inRect(float px, float py, float x, float y, float w, float h) {
		if (px < x || px > w) return false;
		if (py < y || py > h) return false;
		return true;
	}
	
	@Override
	protected abstract String getLabel();
	
	protected abstract void layout();
	
	protected abstract void layoutChildren();
	
	protected abstract boolean canMove(int direction);
	
	@Override
	protected abstract float getBaseline();
	
	protected abstract void move(int direction);
	
	@Override
	protected abstract float getWidth();
	
	@Override
	protected abstract float getDescent();
	
	protected abstract void enterNumerator();
	
	protected abstract void enterDenominator();
	
	protected int getGroupSize(int group) {
		if (group == 1) return numerator.size();
		if (group == 2) return denominator.size();
		return 0;
	}
	
	/**
	 * Moves the cursor to the start of the denominator and does nothing unless it is in the
	 * numerator. exitDenominator does the reverse, landing at the end of the numerator.
	 */
	protected void exitNumerator() {
		if (editor.cursorGroup != 1) return;
		editor.setCursor(this, 2, 0);
	}
	
	protected void exitDenominator() {
		if (editor.cursorGroup != 2) return;
		editor.setCursor(this, 1, getGroupSize(1));
	}
	
	// children first, then the compound's text, "&|" and both group sizes encoded as chars offset by '('
	public String serialize() {
		// Postfix order lets parse rebuild the tree with a stack. One over two gives "1|2|/&|))",
		// since '(' + 1 is ')'. The '|' after '&' lets parse find the compound marker with the
		// same separator search.
		StringBuffer b = new StringBuffer();
		appendGroup(b, numerator);
		appendGroup(b, denominator);
		b.append(this.getText());
		b.append('&');
		b.append('|');
		
		b.append((char) ('(' + numerator.size()));
		b.append((char) ('(' + denominator.size()));
		return b.toString();
	}
	
	/**
	 * Plain children are written as label plus '|', and nested compounds recurse, so their markers
	 * follow their own children.
	 */
	private static void appendGroup(StringBuffer b, ArrayList<Element> group) {
		if (group == null) return;
		for (int i = 0; i < group.size(); ++i) {
			if (group.get(i) instanceof Compound) b.append(((Compound) group.get(i)).serialize());
			else {
				b.append(group.get(i).getLabel());
				b.append('|');
			}
		}
	}
	
	/**
	 * Reads tokens between '|' separators onto a stack. A token not followed by '&' becomes a
	 * bracket, Script, ItalicSymbol or plain Element. Text ending in '&' names a compound type,
	 * and the two characters after its '|' give the group sizes. That compound then takes that
	 * many elements off the top of the stack, with the numerator below the denominator.
	 */
	public static Compound parse(String source, Paint paint, SmartEditText editor) {
		ArrayList<Element> stack = new ArrayList<Element>();
		int position = source.indexOf('|');
		int last = 0;
		while (position != -1) {
			if (source.charAt(position - 1) != '&') {
				String token = source.substring(last, position);
				Element element = new Element(token, paint);
				if (element.isOpenBracket()) {
					// The base text of an open bracket token becomes a content element, which
					// OpenParen draws just before the bracket.
					String innerText = element.getBaseText();
					Element inner = new Element(innerText, paint);
					stack.add(new OpenParen("(", paint, inner));
				}
				else if (element.isCloseBracket()) {
					stack.add(new ParenClose(")", paint));
				}
				else {
					if (Script.hasSeparator(token)) {
						stack.add(new Script(token, paint, editor.isDisable2D()));
					} else if (ItalicSymbol.isItalicLetter(token)) {
						stack.add(new ItalicSymbol(token, paint, editor.isDisable2D()));
					} else {
						stack.add(element);
					}
				}
			} else {
				String type = source.substring(last, position - 1);
				Compound compound = null;
				if (type.equals("/")) {
					compound = new Fraction(paint, editor);
				} else if (type.equals("^")) {
					compound = new Superscript(paint, editor);
				} else if (type.equals("regular")) {
					compound = new Stack2(paint, editor);
				} else if (type.equals("\u221a"))
					compound = new SquareRoot(paint, editor);
				else if (type.equals("\u221b"))
					compound = new NthRoot(paint, editor);
				
				// Sizes are decoded by subtracting '('. For "1|2|/&|))", tokens 1 and 2 are
				// pushed; at the '|' at string index 6 the type is "/" and both sizes are 1. So
				// the fraction takes stack[0] as numerator and stack[1] as denominator.
				int numeratorSize = source.charAt(position + 1) - '(';
				int denominatorSize = source.charAt(position + 2) - '(';
				int size = stack.size();
				compound.numerator.addAll(stack.subList(size - denominatorSize - numeratorSize, size - denominatorSize));
				compound.denominator.addAll(stack.subList(size - denominatorSize, size));
				for (int i = size - 1; i >= size - denominatorSize - numeratorSize; --i)
					stack.remove(i);
				stack.add(compound);
				// Skips the two size characters so the next token starts after them.
				position += 2;
			}
			last = position + 1;
			position = source.indexOf('|', last);
		}
		// A well-formed source leaves exactly one element, the root. Otherwise the source is
		// recorded with Crashlytics before the exception.
		if (stack.size() != 1) {
			Crashlytics.setString("input", source);
			throw new RuntimeException("Stack nem egyelem\u00fb!!");
		}
		Compound result = (Compound) stack.get(0);
		// Sets the root's group paints on its direct children, which were built with the passed
		// paint.
		result.onPaintChanged();
		return result;
	}
}
