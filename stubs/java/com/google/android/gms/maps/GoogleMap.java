// Stand-in for Google Play services Maps (not served for the support library; no tiles, no
// renderer): a plain view that draws the markers as dots and the polylines as lines inside the
// camera's view; a snapshot is that drawing.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final float SINGLE_POINT_ZOOM = 15;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraUpdate camera;
    final View view;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas, getWidth(), getHeight());
            }
        };
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    /** The stand-in has no my-location layer, so it shows no location button. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The stand-in shows no location button, so the listener is never called. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /** Hands the drawing of the map to the callback on the main thread; null before layout. */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    drawMap(new Canvas(bitmap), view.getWidth(), view.getHeight());
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Mercator y of a latitude, in degrees like the longitude. */
    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + radians / 2)));
    }

    private void drawMap(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
        if (camera == null || width == 0 || height == 0) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        double centreX;
        double centreY;
        double pixelsPerDegree = Double.POSITIVE_INFINITY;
        if (camera.bounds != null) {
            centreX = (camera.bounds.southwest.longitude + camera.bounds.northeast.longitude) / 2;
            centreY = (mercatorY(camera.bounds.southwest.latitude) + mercatorY(camera.bounds.northeast.latitude)) / 2;
            double spanX = camera.bounds.northeast.longitude - camera.bounds.southwest.longitude;
            double spanY = mercatorY(camera.bounds.northeast.latitude) - mercatorY(camera.bounds.southwest.latitude);
            int innerWidth = Math.max(1, width - 2 * camera.padding);
            int innerHeight = Math.max(1, height - 2 * camera.padding);
            if (spanX > 0) {
                pixelsPerDegree = innerWidth / spanX;
            }
            if (spanY > 0) {
                pixelsPerDegree = Math.min(pixelsPerDegree, innerHeight / spanY);
            }
            if (Double.isInfinite(pixelsPerDegree)) {
                pixelsPerDegree = 256 * Math.pow(2, SINGLE_POINT_ZOOM) * density / 360;
            }
        } else {
            centreX = camera.target.longitude;
            centreY = mercatorY(camera.target.latitude);
            pixelsPerDegree = 256 * Math.pow(2, camera.zoom) * density / 360;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                LatLng point = line.getPoints().get(i);
                float x = (float) (width / 2.0 + (point.longitude - centreX) * pixelsPerDegree);
                float y = (float) (height / 2.0 - (mercatorY(point.latitude) - centreY) * pixelsPerDegree);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions marker : markers) {
            LatLng point = marker.getPosition();
            float x = (float) (width / 2.0 + (point.longitude - centreX) * pixelsPerDegree);
            float y = (float) (height / 2.0 - (mercatorY(point.latitude) - centreY) * pixelsPerDegree);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 10 * density, paint);
            paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 0.85F, 0.9F}));
            canvas.drawCircle(x, y, 8 * density, paint);
        }
    }
}
