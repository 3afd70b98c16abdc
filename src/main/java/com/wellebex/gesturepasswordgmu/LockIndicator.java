/*
 * Draws nine small circles in a square grid sized to the view's shorter side, filling those whose
 * numbers appear in the string from setPath. Only which digits appear matters, not their order.
 * onError switches the filled circles between the selected and error colors.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码指示器：九个小点显示第一次绘制的手势
 */
public class LockIndicator extends View {

    /** 已绘制的手势，每个点一个字符 */
    private String lockPassStr = "";
    private boolean isError = false;
    private int normalColor;
    private int selectedColor;
    private int errorColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setPath(String paintPath) {
        lockPassStr = paintPath;
        invalidate();
    }

    public void setCircleColor(int normalColor, int selectedColor, int errorColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.errorColor = errorColor;
        invalidate();
    }

    /** 是否以错误颜色显示 */
    public void onError(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 90 by 90 view each cell is 30 and each radius 11.25 (half a cell less an eighth),
        // and point 5 sits at 45, 45.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 2 - cell / 8;
        for (int i = 0; i < 9; i++) {
            float cx = (i % 3) * cell + cell / 2;
            float cy = (i / 3) * cell + cell / 2;
            // Point i+1 is filled when its digit occurs anywhere in the path; path 1236 fills the
            // top row and point 6.
            if (lockPassStr.indexOf(String.valueOf(i + 1)) >= 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(isError ? errorColor : selectedColor);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(normalColor);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
