/*
 * One circle of the grid. It keeps its bounds and centre in the grid view's coordinates, which
 * layout, hit-testing and line drawing use. It also keeps a number given by the grid and a state
 * that picks one of the three colors set by setColor. The drawline changes the state as points are
 * selected, marks them wrong after a failed check and resets them to normal.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 手势密码的一个点
 */
public class GesturePoint extends View {

    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;

    /** 点的范围 */
    private int leftX;
    private int rightX;
    private int topY;
    private int bottomY;
    /** 中心点 */
    private int centerX;
    private int centerY;
    /** 点的编号，1-9 */
    private int num;
    /** 点的状态 */
    private int pointState = POINT_STATE_NORMAL;

    /**
     * All three colors stay 0 until setColor is called.
     */
    private int mNormalColor;
    private int mSelectedColor;
    private int mErrorColor;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GesturePoint(Context context, int leftX, int rightX, int topY, int bottomY, int num) {
        super(context);
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        // Centre by integer division: bounds 140 to 220 give 180.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
        this.num = num;
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getNum() {
        return num;
    }

    /** 点是否包含坐标 */
    public boolean contains(int x, int y) {
        // Left and top edges are inside, right and bottom edges outside, so x 220 is not in a
        // point spanning 140 to 220.
        return x >= leftX && x < rightX && y >= topY && y < bottomY;
    }

    public void setColor(int normalColor, int selectedColor, int errorColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        mErrorColor = errorColor;
        invalidate();
    }

    public void setPointState(int state) {
        pointState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius leaves room for the stroke: width 80 at density 2 means a 4 px stroke and a
        // radius of 36.
        float radius = getWidth() / 2f - mPaint.getStrokeWidth();
        int color = mNormalColor;
        if (pointState == POINT_STATE_SELECTED) {
            color = mSelectedColor;
        } else if (pointState == POINT_STATE_WRONG) {
            color = mErrorColor;
        }
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        // Selected and wrong points also get a filled inner dot a third of the ring's radius, 12
        // px in that example.
        if (pointState != POINT_STATE_NORMAL) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 3, mPaint);
        }
    }
}
