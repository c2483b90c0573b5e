// Stand-in for the rangeseekbar library (not served here): two thumbs on 0..max, starting at the
// full range; dragging the nearer thumb tells the listener the new pair. Bar and thumbs are plain
// shapes.
package com.rana.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekbar extends View {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float m_fRadius = 10 * getResources().getDisplayMetrics().density;
    private double m_dMax = 100;
    private double m_dLeft = 0;
    private double m_dRight = 100;
    private boolean m_bDragLeft;
    private OnRangeChangeListener m_listener;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(double max) {
        m_dMax = max;
        m_dLeft = 0;
        m_dRight = max;
        invalidate();
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        m_listener = listener;
    }

    private float toX(double value) {
        return (float) (m_fRadius + (getWidth() - 2 * m_fRadius) * value / m_dMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double value = (event.getX() - m_fRadius) / (getWidth() - 2 * m_fRadius) * m_dMax;
        value = Math.max(0, Math.min(m_dMax, value));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_bDragLeft = Math.abs(value - m_dLeft) < Math.abs(value - m_dRight)
                        || (value < m_dLeft);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (m_bDragLeft) m_dLeft = Math.min(value, m_dRight);
                else m_dRight = Math.max(value, m_dLeft);
                if (m_listener != null) m_listener.setRangeChangeListener(this, m_dLeft, m_dRight);
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        m_paint.setStrokeWidth(m_fRadius / 2);
        m_paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(m_dMax), y, m_paint);
        m_paint.setColor(0xFF2F80ED);
        canvas.drawLine(toX(m_dLeft), y, toX(m_dRight), y, m_paint);
        m_paint.setColor(0xFFF2994A);
        canvas.drawCircle(toX(m_dLeft), y, m_fRadius, m_paint);
        canvas.drawCircle(toX(m_dRight), y, m_fRadius, m_paint);
    }
}
