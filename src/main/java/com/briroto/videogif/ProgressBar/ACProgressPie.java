/*
 * A dialog with no title and a transparent window whose only content is a 100 dp square PieView.
 * Builder gathers the context and colours, and build passes the builder to the constructor, which
 * copies them into the view. Callers then report progress through setPiePercentage, which stores
 * the fraction on the view and asks for a redraw. onDraw sweeps a wedge of that fraction clockwise
 * from the top.
 */
package com.briroto.videogif.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog with a ring and a pie inside it that fills to the fraction given by setPiePercentage.
 */
public class ACProgressPie extends Dialog {

    final PieView m_pieView;

    ACProgressPie(Builder builder) {
        super(builder.m_context);
        // Window features must be requested before setContentView, which comes later in this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the view's own dark backdrop shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_pieView = new PieView(builder);
        // 100 dp turned into pixels for the current density.
        int size = (int) (100 * builder.m_context.getResources().getDisplayMetrics().density);
        setContentView(m_pieView, new ViewGroup.LayoutParams(size, size));
    }

    /**
     * From 0 (empty) to 1 (full).
     */
    public void setPiePercentage(float percentage) {
        // The value is stored as given; onDraw multiplies it by 360 to get the sweep in degrees.
        m_pieView.m_fPercentage = percentage;
        m_pieView.invalidate();
    }

    public static class Builder {
        Context m_context;
        int m_nRingColor = Color.WHITE;
        int m_nPieColor = Color.WHITE;
        /** 201, the only type the app uses: the pie follows setPiePercentage. */
        int m_nUpdateType;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder ringColor(int color) {
            m_nRingColor = color;
            return this;
        }

        public Builder pieColor(int color) {
            m_nPieColor = color;
            return this;
        }

        public Builder updateType(int type) {
            m_nUpdateType = type;
            return this;
        }

        public ACProgressPie build() {
            return new ACProgressPie(this);
        }
    }

    static class PieView extends View {
        final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int m_nRingColor;
        final int m_nPieColor;
        float m_fPercentage;

        PieView(Builder builder) {
            super(builder.m_context);
            m_nRingColor = builder.m_nRingColor;
            m_nPieColor = builder.m_nPieColor;
            // A semi-transparent black square behind the ring.
            setBackgroundColor(0xCC000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Sizes follow the shorter side. For a 300 px view the stroke is 15 px and the ring is
            // inset 30 px, spanning 30 to 270. The pie sits another 30 px inside, from 60 to 240.
            float size = Math.min(getWidth(), getHeight());
            float stroke = size / 20;
            RectF ring = new RectF(stroke * 2, stroke * 2, size - stroke * 2, size - stroke * 2);
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(stroke);
            m_paint.setColor(m_nRingColor);
            canvas.drawOval(ring, m_paint);
            ring.inset(stroke * 2, stroke * 2);
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(m_nPieColor);
            // An angle of -90 is the top. A fraction of 0.25 sweeps 90 degrees to three o'clock,
            // drawn as a wedge through the centre because useCenter is true.
            canvas.drawArc(ring, -90, 360 * m_fPercentage, true, m_paint);
        }
    }
}
