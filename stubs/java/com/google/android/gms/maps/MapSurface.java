/*
 * Part of the Google Maps stand-in (play-services-maps needs Google Play services on a device,
 * which this host does not have): the view a SupportMapFragment shows. Not a class of the real
 * library. It draws no tiles: a plain background, the polylines, the markers as tappable pins and
 * the open info window, all placed by GoogleMap's camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

final class MapSurface extends FrameLayout {

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;

    MapSurface(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setWillNotDraw(false);
        // Only a flat background is drawn in place of the real map's tiles.
        setBackgroundColor(0xFFE9E5DC);
        setClickable(true);
    }

    void setMap(GoogleMap map) {
        this.map = map;
        sync();
    }

    /**
     * Rebuilds the child views from the map: one pin per marker, then the open info window.
     */
    void sync() {
        removeAllViews();
        for (Marker marker : map.markers) {
            addView(new Pin(getContext(), marker, BitmapDescriptorFactory.resourceOf(map.icons.get(marker))),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        final Marker shown = map.infoWindowMarker;
        if (shown != null) {
            View window = map.infoWindowView(shown);
            if (window != null) {
                window.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.infoWindowTapped(shown);
                    }
                });
                addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
        invalidate();
    }

    View frame(View contents) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * density);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(contents);
        return frame;
    }

    View defaultInfoWindow(String title, String snippet) {
        LinearLayout window = new LinearLayout(getContext());
        window.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(title);
        window.addView(titleView);
        if (snippet != null) {
            TextView snippetView = new TextView(getContext());
            snippetView.setTextColor(Color.DKGRAY);
            snippetView.setText(snippet);
            window.addView(snippetView);
        }
        return frame(window);
    }

    private double world() {
        return 256 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private float screenX(LatLng point) {
        double world = world();
        CameraPosition camera = map.getCameraPosition();
        // Longitude is not wrapped, so each point is drawn once, whereas the real map repeats the
        // world sideways across the 180th meridian.
        return (float) (getWidth() / 2.0 + GoogleMap.worldX(point.longitude, world)
                - GoogleMap.worldX(camera.target.longitude, world));
    }

    private float screenY(LatLng point) {
        double world = world();
        CameraPosition camera = map.getCameraPosition();
        return (float) (getHeight() / 2.0 + GoogleMap.worldY(point.latitude, world)
                - GoogleMap.worldY(camera.target.latitude, world));
    }

    private LatLng pointAt(float x, float y) {
        double world = world();
        CameraPosition camera = map.getCameraPosition();
        double worldX = GoogleMap.worldX(camera.target.longitude, world) + x - getWidth() / 2.0;
        double worldY = GoogleMap.worldY(camera.target.latitude, world) + y - getHeight() / 2.0;
        return new LatLng(GoogleMap.latitudeAt(worldY, world), GoogleMap.longitudeAt(worldX, world));
    }

    /**
     * Pins stand with their tip on their point; the info window sits above its marker's pin.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int windowBottom = 0;
        int windowX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child instanceof Pin) {
                Pin pin = (Pin) child;
                int x = Math.round(screenX(pin.marker.getPosition()));
                int y = Math.round(screenY(pin.marker.getPosition()));
                child.layout(x - w / 2, y - h, x - w / 2 + w, y);
                if (pin.marker == map.infoWindowMarker) {
                    windowBottom = y - h;
                    windowX = x;
                }
            } else {
                child.layout(windowX - w / 2, windowBottom - h, windowX - w / 2 + w, windowBottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline polyline : map.polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                if (first) {
                    path.moveTo(screenX(point), screenY(point));
                    first = false;
                } else {
                    path.lineTo(screenX(point), screenY(point));
                }
            }
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, as a tap on the point under the finger; there is no drag, fling
        // or pinch, so unlike the real map the camera moves only through moveCamera or a marker
        // tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.mapTapped(pointAt(event.getX(), event.getY()));
        }
        return true;
    }

    /**
     * A marker's pin: its icon, or a red drop. Tapping it goes to GoogleMap.markerTapped.
     */
    private final class Pin extends View {

        final Marker marker;
        private final Drawable icon;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Pin(Context context, Marker pinned, int iconResource) {
            super(context);
            marker = pinned;
            icon = iconResource == 0 ? null : context.getResources().getDrawable(iconResource);
            setContentDescription(pinned.getTitle());
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.markerTapped(marker);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (icon != null && icon.getIntrinsicWidth() > 0) {
                setMeasuredDimension(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else {
                setMeasuredDimension((int) (24 * density), (int) (36 * density));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (icon != null && icon.getIntrinsicWidth() > 0) {
                icon.setBounds(0, 0, getWidth(), getHeight());
                icon.draw(canvas);
                return;
            }
            float r = getWidth() / 2f;
            Path drop = new Path();
            drop.moveTo(r, getHeight());
            drop.lineTo(r * 0.25f, r * 1.6f);
            drop.lineTo(r * 1.75f, r * 1.6f);
            drop.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawPath(drop, paint);
            canvas.drawCircle(r, r, r, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(r, r, r / 3, paint);
        }
    }
}
