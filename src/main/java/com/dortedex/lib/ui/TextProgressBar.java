package com.dortedex.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar drawing one text at its start edge and one at its end edge, vertically centered.
 */
public class TextProgressBar extends ProgressBar {

    private int startTextPaddingStart = 0;
    private int startTextSize = 0;
    private int startTextColor;
    private String startText = "";
    private Paint startTextPaint;

    private int endTextPaddingEnd = 0;
    private int endTextSize = 0;
    private int endTextColor;
    private String endText = "";
    private Paint endTextPaint;

    /**
     * Create a new instance of TextProgressBar from within code.
     *
     * @param context The context to associate with this TextProgressBar.
     */
    public TextProgressBar(Context context) {
        // No attributes here: texts stay empty and sizes and paddings 0 until set.
        super(context);
        startTextPaint = new Paint();
        endTextPaint = new Paint();
    }

    /**
     * Create a new instance of TextProgressBar from within XML layout.
     *
     * @param context The context to associate with this TextProgressBar.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Create a new instance of TextProgressBar, with a defined style, from within XML layout.
     *
     * @param context      The context to associate with this TextProgressBar.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr The default style to apply to this view. If 0, no style will be applied.
     */
    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public synchronized void setStartText(String text) {
        startText = text;
        // Redraws the view so the new text is shown.
        invalidate();
    }

    public synchronized String getStartText() {
        return startText;
    }

    public synchronized void setEndText(String text) {
        endText = text;
        invalidate();
    }

    public synchronized String getEndText() {
        return endText;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Rect startRect = new Rect();
        startTextPaint.setColor(startTextColor);
        startTextPaint.setTextSize(startTextSize);
        startTextPaint.getTextBounds(startText, 0, startText.length(), startRect);

        float x = startTextPaddingStart;
        // Subtracting the bounds center lines up the middle of the glyphs with the view's center,
        // since bounds are relative to the baseline.
        float y = getHeight() / 2 - startRect.centerY();
        canvas.drawText(startText, x, y, startTextPaint);


        Rect endRect = new Rect();
        endTextPaint.setColor(endTextColor);
        endTextPaint.setTextSize(endTextSize);
        endTextPaint.getTextBounds(endText, 0, endText.length(), endRect);

        // Right-aligned: text ends endTextPaddingEnd px before the right edge.
        x = getWidth() - (endRect.width() + endTextPaddingEnd);
        y = getHeight() / 2 - endRect.centerY();
        canvas.drawText(endText, x, y, endTextPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Default style values 0, so only attributes given in XML or the theme apply.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.TextProgressBar,
            0, 0
        );

        try {
            // Missing attributes keep the field defaults: empty text, 0 size and padding, color 0.
            startText = getString(ta, R.styleable.TextProgressBar_startText, startText);
            startTextPaddingStart = ta.getDimensionPixelSize(R.styleable.TextProgressBar_startTextPaddingStart, startTextPaddingStart);
            startTextSize = ta.getDimensionPixelSize(R.styleable.TextProgressBar_startTextSize, startTextSize);
            startTextColor = ta.getColor(R.styleable.TextProgressBar_startTextColor, 0);
            
            endText = getString(ta, R.styleable.TextProgressBar_endText, endText);
            endTextPaddingEnd = ta.getDimensionPixelSize(R.styleable.TextProgressBar_endTextPaddingEnd, endTextPaddingEnd);
            endTextSize = ta.getDimensionPixelSize(R.styleable.TextProgressBar_endTextSize, endTextSize);
            endTextColor = ta.getColor(R.styleable.TextProgressBar_endTextColor, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            ta.recycle();
        }

        startTextPaint = new Paint();
        endTextPaint = new Paint();
    }

    /**
     * TypedArray.getString returns null for an absent attribute; the default keeps onDraw from
     * getting null text.
     */
    private String getString(TypedArray ta, int attr, String defValue) {
        String value = ta.getString(attr);
        if (value == null) {
            value = defValue;
        }
        return value;
    }
}
