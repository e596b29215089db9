/*
 * Draws a single anti-aliased filled circle in a fixed colour, centred in the view.
 */
package com.obmeria.zdmfxs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The filled circle shown under the chosen tab of the reader-preference screen.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#6978E6"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so in a 40x30 view the circle is 30 wide and
        // centred at (20, 15).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
