/*
 * Draws a circular progress gauge: onMeasure turns the dp size from setW_H into pixel geometry
 * (centre, radii, bounding square), and onDraw uses it to paint a white disc, a pie slice swept
 * from the top in proportion to count, and a coloured inner disc that covers all but a thin ring,
 * then the count as a percentage with the score string below it. The setters only store values and
 * do not invalidate, so changes show on the next measure or draw pass.
 */
package com.dorvito.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorvito.util.DensityUtils;

public class LoopView extends View {
	 /**
	  * Requested size in dp; it is converted to pixels in onMeasure, so it must be set before the
	  * view is measured.
	  */
	 private int _w = 90;
    private int _h = 90;
    private int textSize = 14;
    private int countTextSize = 18;
	public LoopView(Context context) {
		super(context);
	}
	public LoopView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public LoopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	// 获取控件宽和高
	private int width;
	private int height;
	// 获取圆心的x坐标
	private float center_x;
	// 获取圆心的y坐标
	private float center_y;
	// 分别获取两个圆的半径
	private float outerRadius;
	private float innerRadius;
	// 分别获取圆的左，右，上，下 四个顶点坐标
	private float left;
	private float right;
	private float top;
	private float bottom;
	// 用一个RectF正好包含这个圆
	private RectF rect ;
	// 创建一个画笔
	private Paint loopPaint = new Paint();
	private Paint loopPaint2 = new Paint();
	private Paint loopPaint3 = new Paint() ;
	// 绘制的显示字符串的坐标
	private int mAscent;
	// 当前计数
	private double count;
	private String score;
	// 最大计数
	private int maxCount ;

	/**
	 * The value shown as a percentage; onDraw treats it as a share of 100, so 25 fills a quarter
	 * of the circle.
	 */
	public void setCount(double count) {
		this.count =count;
	}
	/**
	 * Double.valueOf throws NumberFormatException for text that is not a number.
	 */
	public void setText(String s ){
		this.count=Double.valueOf(s);
	}
	public double getCount() {
		return this.count;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount =maxCount;
	}
	public int getMaxCount() {
		return this.maxCount ;
	}
	/**
	 * Colour of the progress slice; until this is called the paint uses its default of black.
	 */
	public void setcolor(int c){
		this.loopPaint2.setColor(c);
	}
	public void setstring(String s ){
		this.score=s;
	}
	public void setW_H(int _w ,int _h){
		this._w=_w ;
		this._h =_h ;
	}
	public void setTextSize(int textSize ,int countTextSize){
		this.textSize=textSize;
		this.countTextSize=countTextSize ;
	}

     private float barWidth =15f ;//剩下外边宽度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = resolveSize(DensityUtils.dip2px(getContext(), _w), widthMeasureSpec);
		height = resolveSize(DensityUtils.dip2px(getContext(), _h), heightMeasureSpec);
		// 取width和heigth中较小值作为圆的外接正方形的边长
		int length = width > height ? height : width;
		// Integer division happens before widening, so an odd width of 301 puts the centre at 150.
		center_x = width / 2;
		center_y = height / 2;
		outerRadius = length / 2;
		barWidth = outerRadius/20 ;
		innerRadius = outerRadius-barWidth ;
		left = center_x - outerRadius;
		right = center_x + outerRadius;
		top = center_y - outerRadius;
		bottom = center_y + outerRadius;
		rect = new RectF();
		rect.set(left, top, right, bottom);
		setMeasuredDimension(width, height);
	}

	private int angle = 90;
	private int startAngle = 270;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 1. 画外圆外边
		loopPaint.setColor(Color.WHITE);
		loopPaint.setAntiAlias(true);
		loopPaint.setStrokeWidth(10);
		canvas.drawCircle(center_x, center_y, outerRadius, loopPaint);
		// 2. 画外圆
		loopPaint2.setAntiAlias(true);
		loopPaint2.setStrokeWidth(25);
		// This replaces any value from setMaxCount on every draw, so the sweep always divides by
		// 100.
		maxCount = 100 ;
		// The sweep is truncated to whole degrees: count 37.5 gives 135. Start angle 270 is twelve
		// o'clock, and a positive sweep runs clockwise.
		angle = new Double(360 * ((float)count / maxCount)).intValue();
		canvas.drawArc(rect, startAngle, angle, true, loopPaint2);

		// 3. 画内圆的内边
		loopPaint.setColor(Color.parseColor("#5CC8E5"));
		loopPaint.setAntiAlias(true);
		loopPaint.setStrokeWidth(15);
		// This filled disc is drawn after the slice, so it hides the slice's centre and only the
		// barWidth ring stays visible.
		canvas.drawCircle(center_x, center_y, innerRadius, loopPaint);
		// 3. 画内圆
		loopPaint.setColor(Color.WHITE);
		loopPaint.setAntiAlias(true);
		// 文本居中
		loopPaint.setTextAlign(Paint.Align.CENTER);
		loopPaint.setStrokeWidth(30);
		loopPaint.setTextSize(DensityUtils.dip2px(getContext(), countTextSize));
		Paint.FontMetrics fm = loopPaint.getFontMetrics(); // 获取文本的高度
		float cencent = fm.bottom - fm.top;
		float textBaseY = height - (height - cencent) / 2 - fm.bottom; // 计算字符画的基线
		// The baseline sits on the centre, so the text is just above the midpoint. String.valueOf
		// always prints a decimal, e.g. "25.0%".
		canvas.drawText(new StringBuilder().append(String.valueOf(count)).append("%").toString(),
				center_x, center_y, loopPaint);

		loopPaint3.setColor(Color.BLACK);
		loopPaint3.setAntiAlias(true);
		// 文本居中
		loopPaint3.setTextAlign(Paint.Align.CENTER);
		loopPaint3.setStrokeWidth(30);
		loopPaint3.setTextSize(DensityUtils.dip2px(getContext(), textSize));
		Paint.FontMetrics fm2 = loopPaint3.getFontMetrics(); // 获取文本的高度
		float cencent2 = fm2.bottom - fm2.top;
		float textBaseY2 = DensityUtils.dip2px(getContext(), textBaseY-65); // 计算字符画的基线
		// Placed 18 dp below the centre, under the percentage.
		canvas.drawText(score,
				center_x, center_y+DensityUtils.dip2px(getContext(), 18), loopPaint3);

	}

}
