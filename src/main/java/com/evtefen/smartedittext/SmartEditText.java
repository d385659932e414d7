/*
 * Holds a tree of Compounds under a Stack2 root, with a cursor given by compound, group and index.
 * Key presses and insert calls change the tree at the cursor, then changed() asks for a new
 * measure and draw; both lay the tree out twice around bracket matching before use. Drawing
 * scrolls the content sideways so the cursor stays visible, and taps map back through the same
 * scroll to place the cursor. With 2-D input off, templates become brackets in flat text.
 */
package com.evtefen.smartedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evtefen.evtefen.R;
import com.evtefen.evtefen.TypefaceCache;

import java.util.ArrayList;

/**
 * The 2-D formula editor. Its content is a Stack2 whose label is the plain text the engine reads;
 * fractions, powers and roots are Compounds inside it. The cursor stands in group cursorGroup of
 * one Compound, before the element at cursorIndex.
 */
public class SmartEditText extends View {
    /** The size of an exponent's or a root index's text against the text around it. */
    static final float EXPONENT_SCALE = 0.707f;

    /**
     * Index of the element the cursor stands before, from 0 up to the group's size.
     */
    int cursorIndex;
    /**
     * 1 means a compound's numerator group and anything else its denominator; insert and cursorX
     * pick paints and offsets this way.
     */
    int cursorGroup;
    int cursorColor;
    /**
     * Must be root or a compound inside it, since parentOf searches from root.
     */
    Compound cursorCompound;
    Stack2 root;
    private final Paint paint;
    private boolean disable2D;
    /** How far the content is scrolled to the left, so that the cursor stays in view. */
    private float scroll;

    public SmartEditText(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Primary text colour and accent, falling back to black and red when the theme lacks them.
        TypedArray colors = context.obtainStyledAttributes(
                new int[] {android.R.attr.textColorPrimary, R.attr.colorAccent});
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colors.getColor(0, Color.BLACK));
        cursorColor = colors.getColor(1, Color.RED);
        colors.recycle();
        paint.setTypeface(TypefaceCache.getTypeface(context.getAssets(), "Roboto-Regular.ttf"));
        paint.setTextSize(getResources().getDimension(R.dimen.input_text_size));
        // Lines are a twentieth of the text size thick, e.g. 2 px at 40 px text.
        paint.setStrokeWidth(paint.getTextSize() * 0.05f);
        root = new Stack2(paint, this);
    }

    /** Space above the middle line of text, where elements are placed. */
    static float baseline(Paint paint) {
        return paint.getTextSize() * 0.5f;
    }

    static float descent(Paint paint) {
        // Half the text size plus the font's descent below the middle line.
        return paint.getTextSize() * 0.5f + paint.descent();
    }

    /** The paint of a template's group: "^" (exponents and root indices) is smaller. */
    static Paint derivePaint(Paint paint, String kind) {
        // A copy, so changing its size never touches the parent's paint; any kind but "^" keeps
        // the same size.
        Paint derived = new Paint(paint);
        if (kind.equals("^")) {
            derived.setTextSize(paint.getTextSize() * EXPONENT_SCALE);
        }
        return derived;
    }

    void setCursor(Compound compound, int group, int index) {
        cursorCompound = compound;
        cursorGroup = group;
        cursorIndex = index;
    }

    boolean isCursorIn(Compound compound, int group) {
        return cursorCompound == compound && cursorGroup == group;
    }

    Compound parentOf(Compound child) {
        return findParent(root, child);
    }

    /**
     * Depth-first search from node; returns null when child is not in the tree or is the root
     * itself.
     */
    private static Compound findParent(Compound node, Compound child) {
        for (Element element : node.getChildren()) {
            if (element == child) {
                return node;
            }
            if (element instanceof Compound) {
                Compound parent = findParent((Compound) element, child);
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }

    /** True when 2-D input is off: letters and subscripts are then drawn plain. */
    boolean isDisable2D() {
        return disable2D;
    }

    public void setDisable2D(boolean disable2D) {
        this.disable2D = disable2D;
    }

    /** The plain text for the engine, e.g. "((12)/(4))". */
    public String getText() {
        return root.getLabel();
    }

    public String serialize() {
        return root.serialize();
    }

    /** Replaces the content with what serialize() gave; the cursor goes to the end. */
    public void restore(String serialized) {
        // The parsed tree is cast to Stack2, so the text must come from serialize() on this
        // class's root.
        root = (Stack2) Compound.parse(serialized, paint, this);
        setCursor(root, 1, root.getGroupSize(1));
        changed();
    }

    public void clear() {
        root = new Stack2(paint, this);
        changed();
    }

    public boolean isAtEnd() {
        // True only when the cursor is in the root's group 1, after its last element.
        return cursorCompound == root && cursorIndex == root.getGroupSize(1);
    }

    /** Inserts the text of one key at the cursor. */
    public void insert(String text) {
        if (text.equals("pi")) {
            text = "\u03c0";
        }
        Compound compound = cursorCompound;
        int group = cursorGroup;
        int index = cursorIndex;
        // Text takes the paint of the cursor's group, so digits typed in an exponent come out
        // smaller.
        Paint groupPaint = group == 1 ? compound.numeratorPaint : compound.denominatorPaint;
        if (!disable2D && text.equals("/")) {
            // Cuts top.size() elements ending at the cursor to form the numerator and places the
            // fraction where they began: with "12" and the cursor after 2, the fraction lands at
            // index 0 holding 12 on top.
            ArrayList<Element> top = compound.cutElements(group, index);
            Fraction fraction = new Fraction(paint, top, new ArrayList<Element>(), this);
            compound.insertElement(group, index - top.size(), fraction);
            // With a numerator the cursor goes to the empty denominator; with none it waits in the
            // numerator.
            setCursor(fraction, top.isEmpty() ? 1 : 2, 0);
        } else if (!disable2D && (text.equals("^") || text.equals("\u221a") || text.equals("\u221b"))) {
            // Templates are built from the field's base paint, not from groupPaint.
            Compound template = text.equals("^") ? new Superscript(paint, this)
                    : text.equals("\u221a") ? new SquareRoot(paint, this) : new NthRoot(paint, this);
            compound.insertElement(group, index, template);
            template.enterNumerator();
        } else {
            Element element;
            if (text.endsWith("(")) {
                // A key such as "sin(" becomes one bracket element carrying the name "sin" as its
                // own Element.
                element = new OpenParen("(", groupPaint,
                        new Element(text.substring(0, text.length() - 1), groupPaint));
            } else if (text.equals(")")) {
                element = new ParenClose(")", groupPaint);
            } else if (ItalicSymbol.isItalicLetter(text)) {
                element = new ItalicSymbol(text, groupPaint, disable2D);
            } else if (Script.hasSeparator(text)) {
                element = new Script(text, groupPaint, disable2D);
            } else {
                element = new Element(text, groupPaint);
            }
            compound.insertElement(group, index, element);
            // Every plain key adds exactly one element, so the cursor advances by one.
            cursorIndex = index + 1;
        }
        changed();
    }

    /**
     * Writes a symbol printed by SmartEditTextWriter. Flat input has no templates, so what one
     * would hold goes in brackets, closed by leaveTemplate.
     */
    public void insertSymbol(String text) {
        // The writer's hyphen becomes the minus sign U+2212.
        insert(text.equals("-") ? "\u2212" : text);
        // In flat mode these keys are followed by an opening bracket that leaveTemplate later
        // closes.
        if (disable2D && (text.equals("/") || text.equals("^") || text.equals("\u221a"))) {
            insert("(");
        }
    }

    /** Writes a number printed by SmartEditTextWriter, one character at a time. */
    public void insertNumber(String text) {
        for (char c : text.toCharArray()) {
            insertSymbol(String.valueOf(c));
        }
    }

    /** Moves the cursor out of the template it is in, to just after it. */
    public void leaveTemplate() {
        // Flat input has no template to leave, only the bracket opened by insertSymbol.
        if (disable2D) {
            insert(")");
            return;
        }
        exitRight(cursorCompound);
        changed();
    }

    private void exitRight(Compound compound) {
        Compound parent = parentOf(compound);
        // At the root there is no parent, so the cursor stays where it is.
        if (parent != null) {
            setCursor(parent, parent.groupOf(compound), parent.indexOf(compound) + 1);
        }
    }

    public void moveRight() {
        Compound compound = cursorCompound;
        // A compound right after the cursor is entered at its numerator; otherwise the current
        // compound moves the cursor within itself, and when it cannot, the cursor leaves to just
        // after it.
        Element next = compound.getChild(cursorGroup, cursorIndex);
        if (next instanceof Compound) {
            ((Compound) next).enterNumerator();
        } else if (compound.canMove(1)) {
            compound.move(1);
        } else {
            exitRight(compound);
        }
        changed();
    }

    public void moveLeft() {
        Compound compound = cursorCompound;
        Element previous = compound.getChild(cursorGroup, cursorIndex - 1);
        // Mirrors moveRight: a compound just before the cursor is entered at its denominator, and
        // leaving puts the cursor just before the current compound.
        if (previous instanceof Compound) {
            ((Compound) previous).enterDenominator();
        } else if (compound.canMove(3)) {
            compound.move(3);
        } else {
            Compound parent = parentOf(compound);
            if (parent != null) {
                setCursor(parent, parent.groupOf(compound), parent.indexOf(compound));
            }
        }
        changed();
    }

    /**
     * Deletes the element before the cursor. At the start of a group an empty template is
     * removed, and one with content is left to the left; just after a template, an empty one is
     * removed and one with content is entered.
     */
    public void backspace() {
        Compound compound = cursorCompound;
        Element previous = compound.getChild(cursorGroup, cursorIndex - 1);
        // A template with content just before the cursor is entered instead of deleted; an empty
        // one falls through and is removed as a single element.
        if (previous instanceof Compound
                && ((Compound) previous).getGroupSize(1) + ((Compound) previous).getGroupSize(2) > 0) {
            moveLeft();
        } else if (cursorIndex > 0) {
            compound.removeElement(cursorGroup, cursorIndex - 1);
            cursorIndex--;
        } else if (compound != root) {
            // An empty template is removed from its parent and the cursor takes its place; a
            // non-empty one is left to the left.
            if (compound.getGroupSize(1) == 0 && compound.getGroupSize(2) == 0) {
                Compound parent = parentOf(compound);
                int group = parent.groupOf(compound);
                int index = parent.indexOf(compound);
                parent.removeElement(group, index);
                setCursor(parent, group, index);
            } else {
                moveLeft();
            }
        }
        changed();
    }

    private void changed() {
        // An edit may change the content's size, so a new measure is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    private void layoutContent() {
        // Brackets take their height from the laid out content, and what follows a bracket
        // (a superscript) from the bracket, so the layout runs again after matching.
        root.layout();
        root.layoutChildren();
        root.layout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutContent();
        // Height is the root's space above plus below the middle line, rounded up, plus padding;
        // resolveSize then fits both sizes to the parent's constraints.
        int height = (int) Math.ceil(root.getBaseline() + root.getDescent())
                + getPaddingTop() + getPaddingBottom();
        int width = (int) Math.ceil(root.getWidth()) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** The cursor's x in the content, summed up from its group through each enclosing one. */
    private float cursorX() {
        float x = 0;
        int group = cursorGroup;
        int index = cursorIndex;
        Compound compound = cursorCompound;
        while (compound != null) {
            // Adds the group's x inside its compound plus the offset of the cursor's slot, then
            // climbs to the parent with this compound's group and index; the loop ends after the
            // root.
            x += group == 1 ? compound.numeratorPosition[0] + compound.numeratorOffsets.get(index)
                    : compound.denominatorPosition[0] + compound.denominatorOffsets.get(index);
            Compound parent = parentOf(compound);
            if (parent != null) {
                group = parent.groupOf(compound);
                index = parent.indexOf(compound);
            }
            compound = parent;
        }
        return x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutContent();
        // Content wider than the field scrolls just enough to show the cursor; content that fits
        // is not scrolled.
        float shown = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 200 px shown, 500 px of content, cursor at 350, scroll 0: the clamp keeps 0,
        // then max(0, 150) gives 150, which puts the cursor at the right edge.
        scroll = Math.max(0, Math.min(scroll, root.getWidth() - shown));
        float cursor = cursorX();
        scroll = Math.min(Math.max(scroll, cursor - shown), cursor);
        root.draw(canvas, getPaddingLeft() - scroll, getPaddingTop() + root.getBaseline());
    }

    /** A tap puts the cursor at the nearest position. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            requestFocus();
            layoutContent();
            // Touch coordinates become content coordinates: scroll is added back to x, and y is
            // measured from the root's middle line.
            root.selectAt(event.getX() - getPaddingLeft() + scroll,
                    event.getY() - getPaddingTop() - root.getBaseline());
            invalidate();
        }
        // Every event is consumed; without taking ACTION_DOWN the view would never receive the
        // ACTION_UP that moves the cursor.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                backspace();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveLeft();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveRight();
                return true;
            default:
                int c = event.getUnicodeChar();
                // Space and non-printing keys give a code of 32 or less and go to the superclass;
                // printable characters are typed.
                if (c > ' ') {
                    insertSymbol(String.valueOf((char) c));
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }
}
