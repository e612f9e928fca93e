/*
 * Draws a ring with an arc for progress on top and, optionally, a percentage in its middle.
 * Geometry comes from onSizeChanged, and onDraw reads the fields the setters change. setProgress
 * stores a value and calls invalidate(), and onDraw turns it into an arc angle. When progress is
 * zero or finished, onDraw animates on its own: it grows the sweep each frame and reposts
 * frameRunnable every 16 ms. The progress getters and setters, including setMax, are synchronized
 * so other threads can update them.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int circleColor;

    /**
     * 圆环进度的颜色
     */
    private int progressColor;

    /**
     * 中间进度百分比字符串的颜色
     */
    private int textColor;


    /**
     * 中间进度百分比字符串的字体
     */
    private float textSize;


    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 是否显示中间的进度
     */
    private boolean showText;

    /**
     * 填充
     */
    private int style;
    /**
     * 当前是否结束
     */
    private boolean finished;

    /**
     * Sweep in degrees at which the unfinished animation stops posting new frames.
     */
    private static int angleLimit = 270;
    private static float fullAngle = 360;
    private int startAngle;
    private float sweepAngle = 0;
    /**
     * Arc the animation had reached, so real progress later fills only the rest of the circle on
     * top of it.
     */
    private float previousSweep = 0;

    private int center;
    private int radius;
    RectF circleRect = new RectF();

    Runnable frameRunnable;

    Runnable progressRunnable;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Insets the arc rectangle by half the stroke so the stroke stays inside the view. For
     * example, w = h = 100 and roundWidth = 10 give a rect from 5 to 95, center 50 and radius 45.
     * Only w is used for center, which serves as both x and y.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float border = roundWidth / 2;
        circleRect.left = border;
        circleRect.top = border;
        circleRect.right = w - border;
        circleRect.bottom = h - border;

        center = w / 2;
        radius = (int) (center - roundWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        /**
         * 绘制圆环
         */
        paint.setColor(circleColor); // 圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setStrokeWidth(roundWidth); // 圆环的宽度
        paint.setAntiAlias(true); // 抗锯齿
        // Sets anti-aliasing and bitmap filtering on every draw on this canvas, not only on this
        // paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        /**
         * 画出最外层的大圆环
         */
        canvas.drawCircle(center, center, radius, paint); // 圆心x,圆心y，半径，画笔
        if (showText) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
            // For example, progress 37 and max 200 give 0.185 × 100 = 18.5, which is truncated to
            // 18.
            int percent = (int) (((float) progress / max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
            float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            /**
             * 画进度百分比
             */
            if (percent != 0 && style == 0) {
                canvas.drawText(percent + "%", center - textWidth / 2, center + textSize / 2, paint); // 画出进度百分比
            }
        }

        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(progressColor); // 设置进度的颜色
        paint.setStrokeCap(Paint.Cap.ROUND); // 把每段圆弧改成圆角的

        // Real progress scales the part of the circle the animation has not covered. For example,
        // previousSweep 90, progress 50 and max 100 give 270 × 50 / 100 + 90 = 225 degrees. A
        // result of zero is bumped to 0.5 so a sliver is still drawn.
        if (progress != 0 && !finished) {
            sweepAngle = (fullAngle - previousSweep) * progress
                    / max + previousSweep;
            if (sweepAngle <= 0) {
                sweepAngle = 0.5f;
            }
            drawProgress(canvas);

        } else {
            // Animation step: the sweep grows by 1 degree per frame while waiting and by 25 once
            // finished. It is saved into previousSweep after each draw.
            sweepAngle += finished ? 25 : 1;
            drawProgress(canvas);
            previousSweep = sweepAngle;
            // While unfinished, frames stop once the sweep reaches 270. When finished, the sweep
            // is held at 360 and frames keep being posted.
            if (previousSweep >= angleLimit && !finished) {
                // 未结束时弧长到达上限后停止动画
            } else {
                if (sweepAngle > fullAngle) {
                    sweepAngle = fullAngle;
                }
                // 16 ms is about one frame at 60 fps.
                this.postDelayed(frameRunnable, 16);
            }
        }

    }

    /**
     * Style 0 draws an open stroked arc. Style 1 draws a filled pie wedge from the center, and
     * only when progress is non-zero. Any other style draws no arc.
     */
    private void drawProgress(Canvas canvas) {
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(circleRect, startAngle, sweepAngle, false, paint); // 根据进度画圆弧
                break;

            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    canvas.drawArc(circleRect, startAngle, sweepAngle, true, paint); // 根据进度画圆弧
                }
                break;

            default:
                break;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // A negative max becomes 1. Zero is stored as given.
        if (max < 0) {
            max = 1;
        }
        this.max = max;
    }

    /**
     * Queues progressRunnable after delay milliseconds. Returns View.postDelayed's result, which
     * is false when the message could not be queued.
     */
    public boolean postProgressUpdate(long delay) {
        return super.postDelayed(progressRunnable, delay);
    }


    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     */
    public synchronized void setProgress(int progress) {
        // Negative values are dropped with no redraw.
        if (progress < 0) {
            return;
        }

        // Values at or above max are clamped and mark the view finished. For example, max 100 and
        // progress 120 store 100, with finished set to true.
        if (progress >= max) {
            progress = max;
            finished = true;
        } else {
            finished = false;
        }

        if (progress <= max) {
            this.progress = progress;
            invalidate();
        }

    }


    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return progressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
