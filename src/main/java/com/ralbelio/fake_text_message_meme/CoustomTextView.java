/*
 * Outlines a TextView's text: setStroke stores the stroke settings and redraws, and onDraw, when
 * the width is above zero, strokes the layout with the shared paint before the normal fill pass
 * draws over it.
 */
package com.ralbelio.fake_text_message_meme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can draw an outline under its text. Without setStroke it draws as a plain
 * TextView.
 */
public class CoustomTextView extends TextView {

    /**
     * Starts at zero, and onDraw outlines only above zero, so a zero or negative width means plain
     * text.
     */
    private float strokeWidth = 0;
    private int strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;

    public CoustomTextView(Context context) {
        super(context);
    }

    public CoustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * color is a color resource id, e.g. R.color.black; width is in pixels.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        // getColor looks color up as a resource id, so the field holds the resolved ARGB value,
        // not the id.
        strokeColor = getResources().getColor(color);
        strokeJoin = join;
        strokeMiter = miter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            // The outline is the text's own layout drawn with a stroking paint; the fill that
            // super.onDraw draws next, in the text colour, lies on top of it.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            paint.setColor(strokeColor);
            canvas.save();
            // Offsets the canvas by the paddings that TextView also applies before drawing its
            // layout.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            // Only the style needs resetting: under FILL the stroke settings have no effect, and
            // super.onDraw sets the paint colour from the text colour itself.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
