/*
 * Builds the 3 by 3 grid of GesturePoint children from one cell width and attaches itself and a
 * GestureDrawline to the given parent, both sized three cells square. The points carry their own
 * bounds, which onMeasure and onLayout apply. The drawline gets the same point list so it can
 * hit-test touches against them. The remaining methods pass colors, line width, touch enabling and
 * delayed clearing through to the points or the drawline.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码容器：九个点和绘制连线的 view
 */
public class GestureContentView extends ViewGroup {

    /** 每个点区域的宽度 */
    private int blockWidth;
    /** 九个点 */
    private List<GesturePoint> list;
    private GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否校验手势密码
     * @param passWord 校验时的手势密码
     * @param parentView 放置手势的容器
     * @param itemWidth 每个点区域的宽度
     */
    public GestureContentView(Context context, boolean isVerify, String passWord, ViewGroup parentView, int itemWidth,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        blockWidth = itemWidth;
        list = new ArrayList<GesturePoint>();
        // Each point is inset by a sixth of the cell on every side; with itemWidth 120 the padding
        // is 20, and point 5 (i 4, row 1, col 1) spans x 140 to 220 and y 140 to 220.
        int padding = blockWidth / 6;
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            GesturePoint point = new GesturePoint(context, col * blockWidth + padding, (col + 1) * blockWidth - padding,
                    row * blockWidth + padding, (row + 1) * blockWidth - padding, i + 1);
            addView(point);
            list.add(point);
        }
        gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
        // The constructor adds both views to the parent; the drawline is added second, so it sits
        // above the points and is offered touches first.
        parentView.addView(this, new LayoutParams(blockWidth * 3, blockWidth * 3));
        parentView.addView(gestureDrawline, new LayoutParams(blockWidth * 3, blockWidth * 3));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (GesturePoint point : list) {
            // Each point is measured exactly to its own bounds, 80 by 80 in the example above,
            // whatever spec this view was given.
            point.measure(MeasureSpec.makeMeasureSpec(point.getRightX() - point.getLeftX(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(point.getBottomY() - point.getTopY(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (GesturePoint point : list) {
            point.layout(point.getLeftX(), point.getTopY(), point.getRightX(), point.getBottomY());
        }
    }

    public void setCircleColor(int normalColor, int selectedColor, int errorColor) {
        for (GesturePoint point : list) {
            point.setColor(normalColor, selectedColor, errorColor);
        }
    }

    public void setLineColor(int lineColor, int errorColor) {
        gestureDrawline.setLineColor(lineColor, errorColor);
    }

    public void setLineWidth(int lineWidth) {
        gestureDrawline.setLineWidth(lineWidth);
    }

    /** 是否允许绘制 */
    public void setEnableTouch(boolean enable) {
        gestureDrawline.setDrawEnable(enable);
    }

    /** 延时清除绘制的手势 */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}
