/*
 * Draws four rotating half-disc arcs whose size follows a level pushed in through createShazam,
 * plus an optional red ring that sweeps further on each frame. Each push stores the level and flag
 * and invalidates the view, so the animation advances only as often as levels arrive. onDraw draws
 * no arcs while the level is exactly zero. It advances the four start angles at different speeds
 * and the loader angle by 2.8 degrees per frame. resetLoader restarts the sweep.
 */
package com.norroren.tvsbuddy.vroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norroren.tvsbuddy.R;

public class VisualizerView extends View {

    private short[] mBytes;
    private float[] mPoints;
    private Rect mRect = new Rect();
    private Paint mForePaint = new Paint();
    private Paint circlePaint = new Paint();
    /**
     * When true, onDraw also draws the growing red loader arc.
     */
    private boolean drawLoaderArc = true;
    /**
     * Last level pushed by createShazam; zero hides every arc.
     */
    private float db;

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBytes = null;
        loaderAngle = 0;
        // init runs from the constructor, before layout, so width and height are 0 here; onDraw
        // moves the gradient's centre to the view centre.
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        int[] colors = {Color.WHITE, Color.argb(20, 255, 255, 255), Color.argb(5, 255, 255, 255), Color.WHITE };
        // The colour stops are white at 0, nearly transparent at one sixth and one third, and back
        // to white at the full turn, so each arc fades behind a bright leading edge.
        shader = new SweepGradient(x, y, colors, new float[]{0f, 0.16666667f, 0.33333334f, 1f});

        mForePaint.setShader(shader);
        mForePaint.setAntiAlias(true);
        // Field initializers have already set startAngle to 0, so the other three arcs start at
        // 60, 120 and 180 degrees.
        startAngle2 = startAngle + 60;
        startAngle3 = startAngle + 120;
        startAngle4 = startAngle + 180;

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(20);

        // Loader ring radius in pixels, from the record_button_radius dimension.
        loadingRadius = getResources().getDimensionPixelSize(R.dimen.record_button_radius);;
    }

    public void resetLoader(){
        loaderAngle = 0;
    }

    public void updateVisualizer(short[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    public void createShazam(float decibel, boolean _drawLoaderArc){
        db = decibel;
        drawLoaderArc = _drawLoaderArc;
        invalidate();
    }

    final RectF oval = new RectF ();
    final RectF oval2 = new RectF ();
    final RectF oval3 = new RectF ();
    final RectF oval4 = new RectF ();
    final RectF ovalLoader = new RectF ();

    float startAngle = 0, startAngle2 = 0, startAngle3 = 0, startAngle4 = 0, loaderAngle = 0;
    SweepGradient shader = null;
    float loadingRadius;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(db != 0) {
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            // The gradient is moved to the view centre and rotated with the first arc through its
            // local matrix, so the bright stop turns with startAngle.
            Matrix m = new Matrix();
            m.setTranslate(x, y);
            m.preRotate(startAngle);
            shader.setLocalMatrix(m);
            mForePaint.setShader(shader);

            // The 110 offset gives every non-zero level a base radius. For example, a level of 2
            // gives 112, so the first oval reaches 142 from the centre and the fourth, using twice
            // the radius, reaches 244.
            float db = this.db + 110;
            float db4 = 2*db;
            // calculate new bounding box

            oval.set(x-db-30,y-db-30,x + db+30,y + db+30);
            canvas.drawArc(oval,startAngle,180,true,mForePaint);

            oval2.set(x-db-60,y-db-60,x + db+60,y + db+60);
            canvas.drawArc(oval2,startAngle2,180,true,mForePaint);

            oval3.set(x-db-95,y-db-95,x + db+95,y + db+95);
            canvas.drawArc(oval3,startAngle3,180,true,mForePaint);

            oval4.set(x-db4-20,y-db4-20,x + db4+20,y + db4+20);
            canvas.drawArc(oval4,startAngle4,180,true,mForePaint);

            if(drawLoaderArc) {
                // The sweep is never wrapped, so once it passes 360 degrees the loader draws a
                // full ring.
                loaderAngle += 2.8f;
                ovalLoader.set(x - loadingRadius, y - loadingRadius, x + loadingRadius, y + loadingRadius);
                // The sweep starts at 0 degrees and does not join the centre, so it draws an
                // outline rather than a wedge.
                canvas.drawArc(ovalLoader, 00, loaderAngle, false, circlePaint);
            }

            // Different increments per frame make the rings drift apart.
            startAngle += 0.5f;
            startAngle2 += 1f;
            startAngle3 += 1.75f;
            startAngle4 += 2.5f;

            Log.d("xx",Float.toString(loaderAngle));
        }


    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
