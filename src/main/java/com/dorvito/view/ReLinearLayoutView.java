/*
 * A LinearLayout that, after its normal drawing, paints a light-gray line along its top edge and a
 * vertical one down its horizontal middle, splitting it visually into two halves.
 */
package com.dorvito.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ReLinearLayoutView extends LinearLayout {
    private Paint paint;
    public ReLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; without this the lines would never be drawn.
		setWillNotDraw(false);
	}

	public ReLinearLayoutView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is created on the first draw and then reused.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
        }
        float ww = getMeasuredWidth();
        float hh = getMeasuredHeight();
        //画横线
        canvas.drawLine(0, 0, ww, 0, paint);
        //画竖线
        int wwA =(int) (ww / 2.0f);
        canvas.drawLine(wwA,0, wwA, hh, paint);
    }
	
}
