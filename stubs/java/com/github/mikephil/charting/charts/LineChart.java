// Stand-in for MPAndroidChart v3.0.0-beta's view com.github.mikephil.charting.charts.LineChart:
// draws the data sets' points as lines (filled below when asked) over the visible x range, with the
// x axis formatter's labels at the bottom. No touch handling, axis lines, grid or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewLeftX = -Float.MAX_VALUE;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /**
     * Empty here, as are the two scale setters below; MPAndroidChart uses them to allow or block
     * touch zooming, and this view handles no touch at all.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Puts the left edge of the view at x, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        float range = Math.max(Math.min(mVisibleXRangeMaximum, xMax - xMin), 1f);
        float left = Math.max(xMin, Math.min(mViewLeftX, xMax - range));
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * density);
        float pad = 8 * density;
        // Room at the sides for half an x label, so the first and last labels show whole.
        float side = 24 * density;
        float plotLeft = getPaddingLeft() + side;
        float plotWidth = getWidth() - getPaddingRight() - side - plotLeft;
        float plotTop = getPaddingTop() + pad;
        float plotBottom = getHeight() - getPaddingBottom() - pad - mPaint.getTextSize() * 1.5f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;

        canvas.save();
        canvas.clipRect(plotLeft, 0, plotLeft + plotWidth, plotBottom);
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            float prevX = 0, prevY = 0;
            for (int i = 0; i < set.getValues().size(); i++) {
                Entry e = set.getValues().get(i);
                float px = plotLeft + (e.getX() - left) / range * plotWidth;
                float py = plotTop + (yMax - e.getY()) / yRange * (plotBottom - plotTop);
                if (i == 0) {
                    path.moveTo(px, py);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    path.cubicTo((prevX + px) / 2, prevY, (prevX + px) / 2, py, px, py);
                } else {
                    path.lineTo(px, py);
                }
                prevX = px;
                prevY = py;
            }
            if (set.isDrawFilledEnabled() && !set.getValues().isEmpty()) {
                Path fill = new Path(path);
                fill.lineTo(prevX, plotBottom);
                fill.lineTo(plotLeft + (set.getValues().get(0).getX() - left) / range * plotWidth, plotBottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                // Fill takes the line colour here; MPAndroidChart has its own fill colour, light
                // blue by default.
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();

        // Labels always go at the bottom here; MPAndroidChart's x axis defaults to the top, and
        // setPosition is ignored in this stub.
        if (mXAxis.isEnabled() && mXAxis.getValueFormatter() != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // One label per granularity step; MPAndroidChart aims at six labels and uses
            // granularity only as the smallest step.
            float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
            for (float x = (float) Math.ceil(left / step) * step; x <= left + range; x += step) {
                String label = mXAxis.getValueFormatter().getFormattedValue(x, mXAxis);
                float px = plotLeft + (x - left) / range * plotWidth;
                canvas.drawText(label, px, plotBottom + mPaint.getTextSize() * 1.3f, mPaint);
            }
        }
    }
}
