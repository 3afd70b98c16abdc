/*
 * Tracks one finger over the points shared with GestureContentView, recording each newly touched
 * point's number in order. It draws lines between their centres, plus a line to the finger while
 * it is down. On lift it either hands the code to the callback (setting) or compares it with the
 * stored password (verifying). It then ignores touches until clearDrawlineState runs its delayed
 * reset, and after a failed check the error color replaces the line color.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码路径绘制：跟随手指连接经过的点，抬起手指后给出手势
 */
public class GestureDrawline extends View {

    /** 手指当前的位置 */
    private int mov_x;
    private int mov_y;
    private Paint paint;
    /** 九个点 */
    private List<GesturePoint> list;
    /** 已连接的点 */
    private List<GesturePoint> lineList = new ArrayList<GesturePoint>();
    /** 手势密码，每个点一个字符 */
    private StringBuilder passWordSb = new StringBuilder();
    private boolean isVerify;
    private String passWord;
    private GestureCallBack callBack;
    /** 是否允许绘制 */
    private boolean isDrawEnable = true;
    /** 手指是否按下 */
    private boolean isTouching = false;
    private int lineColor;
    private int errorColor;

    public interface GestureCallBack {

        /** 设置手势时，绘制完成的手势 */
        void onGestureCodeInput(String inputCode);

        /** 校验手势时，手势正确 */
        void checkedSuccess();

        /** 校验手势时，手势错误 */
        void checkedFail();
    }

    public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify, String passWord,
                           GestureCallBack callBack) {
        super(context);
        this.list = list;
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLineColor(int lineColor, int errorColor) {
        this.lineColor = lineColor;
        this.errorColor = errorColor;
        paint.setColor(lineColor);
        invalidate();
    }

    public void setLineWidth(int lineWidth) {
        // lineWidth is taken in dp and scaled by density; 3 at density 2 gives a 6 px stroke.
        paint.setStrokeWidth(lineWidth * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setDrawEnable(boolean enable) {
        isDrawEnable = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Segments join consecutive selected points in the order they were touched.
        for (int i = 1; i < lineList.size(); i++) {
            GesturePoint from = lineList.get(i - 1);
            GesturePoint to = lineList.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), paint);
        }
        // While the finger is down, a trailing line runs from the last selected point to the
        // finger.
        if (isTouching && !lineList.isEmpty()) {
            GesturePoint last = lineList.get(lineList.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), mov_x, mov_y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so its later events are not sent here; drawing is
        // off after a finished gesture until clearDrawlineState turns it back on.
        if (!isDrawEnable || !isEnabled()) {
            return false;
        }
        mov_x = (int) event.getX();
        mov_y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                GesturePoint point = getPointAt(mov_x, mov_y);
                // Points already in the path are skipped, so each digit appears at most once;
                // dragging over 1, 2, 3 and then 6 gives the code 1236.
                if (point != null && !lineList.contains(point)) {
                    point.setPointState(GesturePoint.POINT_STATE_SELECTED);
                    lineList.add(point);
                    passWordSb.append(point.getNum());
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                // A lift with no point selected leaves drawing enabled and reports nothing.
                if (lineList.isEmpty()) {
                    break;
                }
                // Further touches are ignored until clearDrawlineState, so the result stays on
                // screen.
                isDrawEnable = false;
                String inputCode = passWordSb.toString();
                // Setting mode hands any code to the callback; verify mode is an exact string
                // match against passWord, which always fails when passWord is null.
                if (!isVerify) {
                    callBack.onGestureCodeInput(inputCode);
                } else if (inputCode.equals(passWord)) {
                    callBack.checkedSuccess();
                } else {
                    for (GesturePoint p : lineList) {
                        p.setPointState(GesturePoint.POINT_STATE_WRONG);
                    }
                    // After a failed check the path is redrawn in errorColor and each selected
                    // point shows its wrong state.
                    paint.setColor(errorColor);
                    callBack.checkedFail();
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Returns the first point whose bounds hold the coordinate, or null in the gaps between
     * points, since each point is inset from its cell.
     */
    private GesturePoint getPointAt(int x, int y) {
        for (GesturePoint point : list) {
            if (point.contains(x, y)) {
                return point;
            }
        }
        return null;
    }

    /** 延时清除绘制的手势，之后可再次绘制 */
    public void clearDrawlineState(long delayTime) {
        // The reset runs on the view's message queue after delayTime ms; it restores the color
        // last given to setLineColor and turns drawing back on.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                passWordSb = new StringBuilder();
                lineList.clear();
                for (GesturePoint point : list) {
                    point.setPointState(GesturePoint.POINT_STATE_NORMAL);
                }
                paint.setColor(lineColor);
                isDrawEnable = true;
                invalidate();
            }
        }, delayTime);
    }
}
