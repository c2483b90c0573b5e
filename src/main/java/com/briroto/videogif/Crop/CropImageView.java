/*
 * Lets the user pick a crop rectangle over a still frame. initialize must come first: until a
 * bitmap is set, fitFrame, onTouchEvent and onDraw do nothing. fitFrame works out the scale and
 * offset that fit the frame into the view, and viewX and viewY map frame pixels to view pixels
 * with them; touch distances go the other way, divided by m_fScale. Each move is applied to the
 * rectangle saved at ACTION_DOWN, so rounding does not build up over a gesture, and getCropRect
 * hands out a copy in frame pixels.
 */
package com.briroto.videogif.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a still frame fitted into the view with a crop rectangle over it. Dragging inside the
 * rectangle moves it, dragging near a corner resizes it; both keep it inside the frame. The
 * rectangle is kept in the frame's own pixels.
 */
public class CropImageView extends View {

    /**
     * Limits handed in by initialize; the view keeps this object and reads minSize on every resize
     * step.
     */
    public static class CropParam {
        /** The smallest side the rectangle may have, in frame pixels. */
        public int minSize = 16;
    }

    Bitmap m_bitmap;
    CropParam m_param;
    /**
     * The crop in frame pixels; getCropRect returns a new Rect, so callers cannot change this one
     * through it.
     */
    final Rect m_crop = new Rect();
    /**
     * Where the scaled frame lies in the view, centred with empty bands along one axis when the
     * aspect ratios differ.
     */
    final RectF m_frameOnView = new RectF();
    /**
     * View pixels per frame pixel; 0 until both a bitmap and a laid-out size exist, which
     * onTouchEvent checks.
     */
    float m_fScale;
    /**
     * The grab distance for a corner, 24 dp in pixels; the drawn handles use a third of it.
     */
    final float m_fTouchRadius = 24 * getResources().getDisplayMetrics().density;
    final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // the drag under way: a corner (0 top left, 1 top right, 2 bottom left, 3 bottom right),
    // 4 for a move, -1 for none
    int m_nDrag = -1;
    /**
     * Copy of m_crop taken at ACTION_DOWN; drag always starts from this, not from the current
     * rectangle.
     */
    final Rect m_dragStart = new Rect();
    float m_fDownX, m_fDownY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the frame with a rectangle a tenth in from each side.
     */
    public void initialize(Bitmap bitmap, CropParam param) {
        m_bitmap = bitmap;
        m_param = param;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A 640x480 frame gives (64, 48, 576, 432). Because of integer division, a frame under 10
        // pixels wide gets its whole width.
        m_crop.set(w / 10, h / 10, w - w / 10, h - h / 10);
        // Needed here because onSizeChanged may already have run while there was no bitmap and
        // fitFrame returned early.
        fitFrame();
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(m_crop);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitFrame();
    }

    void fitFrame() {
        if (m_bitmap == null) return;
        // The smaller ratio makes the whole frame fit. A 1080x720 view and a 640x480 frame give
        // min(1.6875, 1.5) = 1.5, so the frame shows at 960x720 with left (1080 - 960) / 2 = 60
        // and top 0.
        m_fScale = Math.min((float) getWidth() / m_bitmap.getWidth(), (float) getHeight() / m_bitmap.getHeight());
        float left = (getWidth() - m_bitmap.getWidth() * m_fScale) / 2;
        float top = (getHeight() - m_bitmap.getHeight() * m_fScale) / 2;
        m_frameOnView.set(left, top, left + m_bitmap.getWidth() * m_fScale, top + m_bitmap.getHeight() * m_fScale);
    }

    float viewX(int frameX) {
        return m_frameOnView.left + frameX * m_fScale;
    }

    float viewY(int frameY) {
        return m_frameOnView.top + frameY * m_fScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout m_fScale is 0; returning here also keeps ACTION_MOVE from dividing by it.
        if (m_bitmap == null || m_fScale <= 0) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_nDrag = -1;
                int[] cornerX = {m_crop.left, m_crop.right, m_crop.left, m_crop.right};
                int[] cornerY = {m_crop.top, m_crop.top, m_crop.bottom, m_crop.bottom};
                // Corners are tried from 0 to 3 and the first within reach wins, so where two
                // handles overlap on a small rectangle the lower index is dragged.
                for (int i = 0; i < 4 && m_nDrag < 0; i++) {
                    if (Math.hypot(x - viewX(cornerX[i]), y - viewY(cornerY[i])) <= m_fTouchRadius) m_nDrag = i;
                }
                // A touch inside the rectangle but away from every handle moves it; a touch
                // anywhere else leaves m_nDrag at -1.
                if (m_nDrag < 0 && new RectF(viewX(m_crop.left), viewY(m_crop.top),
                        viewX(m_crop.right), viewY(m_crop.bottom)).contains(x, y)) m_nDrag = 4;
                m_dragStart.set(m_crop);
                m_fDownX = x;
                m_fDownY = y;
                // Returning false for a touch that hits nothing means the rest of that gesture is
                // not delivered to this view.
                return m_nDrag >= 0;
            case MotionEvent.ACTION_MOVE:
                if (m_nDrag < 0) return false;
                // The offset is measured from the down point, not the previous move, and turned
                // into frame pixels: at scale 1.5, a finger 30 view pixels to the right gives dx =
                // 20.
                drag(Math.round((x - m_fDownX) / m_fScale), Math.round((y - m_fDownY) / m_fScale));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_nDrag = -1;
                return true;
        }
        return false;
    }

    /**
     * Applies the whole drag since the touch went down, in frame pixels.
     */
    void drag(int dx, int dy) {
        Rect s = m_dragStart;
        int w = m_bitmap.getWidth();
        int h = m_bitmap.getHeight();
        int min = m_param.minSize;
        // A move keeps the size and clamps dx and dy so the rectangle stays within 0..w and 0..h.
        // With w 640 and a start of left 64, right 576, a dx of 100 is cut to 64.
        if (m_nDrag == 4) {
            dx = Math.max(-s.left, Math.min(dx, w - s.right));
            dy = Math.max(-s.top, Math.min(dy, h - s.bottom));
            m_crop.set(s.left + dx, s.top + dy, s.right + dx, s.bottom + dy);
            return;
        }
        // A resize moves the dragged corner's vertical edge, stopping minSize short of the
        // opposite edge as it was at the drag start and at the frame border. Corners 0 and 2 own
        // the left edge, 1 and 3 the right.
        if (m_nDrag == 0 || m_nDrag == 2) m_crop.left = Math.max(0, Math.min(s.left + dx, s.right - min));
        else m_crop.right = Math.min(w, Math.max(s.right + dx, s.left + min));
        // Corners 0 and 1 own the top edge, 2 and 3 the bottom, with the same clamping as the
        // horizontal edges.
        if (m_nDrag == 0 || m_nDrag == 1) m_crop.top = Math.max(0, Math.min(s.top + dy, s.bottom - min));
        else m_crop.bottom = Math.min(h, Math.max(s.bottom + dy, s.top + min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bitmap == null) return;
        canvas.drawBitmap(m_bitmap, null, m_frameOnView, null);
        // The rectangle turned back into view pixels, shared by the dimming, the outline and the
        // handles.
        RectF crop = new RectF(viewX(m_crop.left), viewY(m_crop.top), viewX(m_crop.right), viewY(m_crop.bottom));
        // dims the frame outside the rectangle
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(0x99000000);
        // Four bands: the full frame width above and below the rectangle, then left and right of
        // it between its top and bottom, so no area is dimmed twice.
        canvas.drawRect(m_frameOnView.left, m_frameOnView.top, m_frameOnView.right, crop.top, m_paint);
        canvas.drawRect(m_frameOnView.left, crop.bottom, m_frameOnView.right, m_frameOnView.bottom, m_paint);
        canvas.drawRect(m_frameOnView.left, crop.top, crop.left, crop.bottom, m_paint);
        canvas.drawRect(crop.right, crop.top, m_frameOnView.right, crop.bottom, m_paint);
        m_paint.setStyle(Paint.Style.STROKE);
        // The outline is 2 dp wide at any screen density.
        m_paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(crop, m_paint);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(0xFFF2994A);
        // Handles are drawn at 8 dp, so a corner can be grabbed from further out than its circle
        // reaches.
        float r = m_fTouchRadius / 3;
        canvas.drawCircle(crop.left, crop.top, r, m_paint);
        canvas.drawCircle(crop.right, crop.top, r, m_paint);
        canvas.drawCircle(crop.left, crop.bottom, r, m_paint);
        canvas.drawCircle(crop.right, crop.bottom, r, m_paint);
    }
}
