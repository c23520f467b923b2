/*
 * Photo annotation layer on a RelativeLayout whose first child is the base image and whose later
 * TextView children are movable text labels. Finger strokes are drawn onto an offscreen bitmap
 * scaled to the first child, and each move adds a curve through the last three touch points whose
 * width shrinks as the finger speeds up. draw() overlays that bitmap and caps label sizes to the
 * first child. Labels are added or edited with addLabel, dragged within the base area, and a long
 * press opens a tooltip to edit or remove them. onLayout must run before any drawing, since it
 * creates the bitmap and canvas.
 */
package com.dradenia.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenia.attachmenteditor.EDAttachmentEditorActivity;
import com.dradenia.edcontrols.R;

import unnamed.TooltipPopup;

public class PhotoEditView extends RelativeLayout {

    // drawing and canvas paint
    public Paint drawPaint, bitmapPaint;

    // initial color
    public int paintColor = 0xFFFF0000;

    // drawing bitmap
    public Bitmap drawingBitmap;

    // canvas
    public Canvas drawingCanvas;

    // stroke thickness
    public int thickness = 8;

    //Flag used to monitor if painting is enabled/disabled
    public boolean enablePaint = false;

    //Reference to current view clicked
    public View currentClickedView;

    /**
     * Tooltip for the last long-pressed label; any touch on a label dismisses it.
     */
    public TooltipPopup tooltip;

    //flag to be used to monitor the drag state of any of the tags created by user
    public int dragState ;

    //used as base view height and width used to customize textview
    public int baseWidth;
    public int baseHeight;

    /**
     * Gap between the label's position and the raw finger position, captured on ACTION_DOWN so the
     * label keeps its grab point while dragged.
     */
    public float dragOffsetX,dragOffsetY;
    /**
     * Three most recent touch points, newest first: currentPoint, then previousPoint, then
     * olderPoint.
     */
    public TouchPoint currentPoint;
    public TouchPoint previousPoint;
    public TouchPoint olderPoint;
    /**
     * Width at the end of the last segment, used as the start width of the next so strokes taper
     * smoothly; it starts at 0.
     */
    public float previousStrokeWidth;
    /**
     * Weight of the newest speed in the exponential smoothing; the previous smoothed speed gets
     * the remaining 0.2.
     */
    public float smoothingFactor = 0.8f;
    public float smoothedSpeed;

    public PhotoEditView(Context context) {
        super(context);
        // Without this the ViewGroup's own drawing is skipped, and the stroke bitmap would never
        // be overlaid.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        setSaveEnabled(true);

        // initialize drawing and canvas paint
        initPaints();
    }

    /**
     * Builds a stroke paint from the current paintColor and thickness; unlike initPaints it turns
     * on dithering rather than anti-aliasing.
     */
    private void setPaint(Paint paint){
        paint.setDither(true); // set the dither to true
        paint.setColor(paintColor); // set the color
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(thickness);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so strokes appear on top of the image and the labels;
        // drawingBitmap must already exist from onLayout.
        canvas.drawBitmap(drawingBitmap,0, 0, bitmapPaint);
        // Refreshed on every draw; addLabel and the drag bounds read these sizes.
        baseWidth = getChildAt(0).getMeasuredWidth();
        baseHeight = getChildAt(0).getMeasuredHeight();
        for(int i=0;i<getChildCount();i++) {
            // Index 0 is the base image; labels are capped 30 px narrower and 50 px shorter, so a
            // 1080x720 base caps them at 1050x670.
            if(i!=0 && getChildAt(i) instanceof TextView){
                TextView labelView = (TextView)getChildAt(i);
                labelView.setMaxWidth(this.baseWidth - 30);
                labelView.setMaxHeight(this.baseHeight - 50);

            }
        }
    }

    public View getCurrentClickedView() {
        return currentClickedView;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // create the drawing bitmap scaled to the first child
        if(drawingBitmap == null) {
            // On first layout the transparent resource is decoded, copied as a mutable ARGB_8888
            // bitmap so a Canvas can draw into it, and scaled to the first child.
            drawingBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.transparent_bg);
            drawingBitmap = drawingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawingBitmap = Bitmap.createScaledBitmap(drawingBitmap,
                    getChildAt(0).getWidth(),
                    getChildAt(0).getHeight(),
                    true);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), drawingBitmap);
            drawingBitmap = drawable.getBitmap();
        }else{
            // Later layouts rescale the existing bitmap, so strokes already drawn stretch to the
            // new size.
            drawingBitmap = Bitmap.createScaledBitmap(drawingBitmap,
                    getChildAt(0).getWidth(),
                    getChildAt(0).getHeight(),
                    true);
        }
        // A new Canvas is needed each time because the scaled bitmap is a new object.
        drawingCanvas = new Canvas(drawingBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while painting is off lets the touch reach other handlers.
        if(!enablePaint)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // All three points start equal, so the first segment begins exactly at the finger.
                currentPoint = new TouchPoint(event.getX(), event.getY(), event.getEventTime());
                previousPoint = currentPoint;
                olderPoint = currentPoint;

                break;
            case MotionEvent.ACTION_MOVE:
                // Store the coordinates of the last two points
                olderPoint = previousPoint;
                previousPoint = currentPoint;
                currentPoint = new TouchPoint(event.getX(), event.getY(), event.getEventTime());

                // Smoothing the line stroke.
                float speed = currentPoint.timestamp != previousPoint.timestamp
                        ? currentPoint.speedTo(previousPoint) : smoothedSpeed;
                // Example: raw speed 2.0 and smoothedSpeed 1.0 give 0.8*2.0 + 0.2*1.0 = 1.8.
                speed = smoothingFactor * speed + (1 - smoothingFactor) * smoothedSpeed;
                // With thickness 8 and speed 1.8 the width becomes 6.2, so faster strokes come out
                // thinner.
                float width = invertStrokeWidth(speed);;
                // The segment tapers from the previous width to the new one, then both width and
                // speed are stored for the next move.
                drawStroke(drawingCanvas,drawPaint,previousStrokeWidth,width);
                smoothedSpeed = speed;
                previousStrokeWidth = width;
                break;
            case MotionEvent.ACTION_UP:
                olderPoint = previousPoint;
                previousPoint = currentPoint;
                currentPoint = new TouchPoint(event.getX(), event.getY(), event.getEventTime());
                // The final segment tapers to width 0; smoothedSpeed and previousStrokeWidth carry
                // over into the next stroke.
                drawStroke(drawingCanvas,drawPaint,previousStrokeWidth,0);
                break;
        }
        // Redraws after each handled event so the bitmap overlay shows the new segment.
        invalidate();
        return true;
    }

    public void setCurrentClickedView(View currentClickedView) {
        this.currentClickedView = currentClickedView;
    }

    public final float invertStrokeWidth(float speed) {
        return thickness-speed;
    }

    public void initPaints(){
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // setup the drawing paint
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(thickness);
        drawPaint.setColor(paintColor);

        // setup the canvas paint
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setStrokeWidth(thickness);
        bitmapPaint.setColor(paintColor);
    }

    public final void drawStroke(Canvas canvas,Paint paint,float fromWidth,float toWidth){
        // Each segment runs between midpoints with previousPoint as the control point, so
        // consecutive curves meet at those midpoints.
        TouchPoint curveBegin = midpoint(previousPoint, olderPoint);
        TouchPoint curveEnd = midpoint(currentPoint, previousPoint);

        drawCurveSegment(canvas,
                curveBegin,
                previousPoint,
                curveEnd,
                paint,
                fromWidth,
                toWidth
        );
    }

    public final float interpolate(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    public final void drawCurveSegment(Canvas canvas,TouchPoint from,TouchPoint control,TouchPoint to , Paint paint,float fromWidth, float toWidth) {
        float deltaWidth = toWidth - fromWidth;
        // Steps i by 0.01, roughly 100 points, using two rounds of linear interpolation to trace a
        // quadratic curve; from (0,0), control (10,0), to (10,10) at i=0.5 gives (7.5,2.5).
        for (float i = 0; i < 1.0f; i += 0.01) {
            float xa = interpolate(from.x, control.x, i);
            float ya = interpolate(from.y, control.y, i);
            float xb = interpolate(control.x, to.x, i);
            float yb = interpolate(control.y, to.y, i);

            float x = interpolate(xa, xb, i);
            float y = interpolate(ya, yb, i);

            float width = fromWidth + deltaWidth * i;
            // Sets the paint's width per point; with a round cap each point is a dot of that
            // diameter, and the paint keeps the last width afterwards.
            paint.setStrokeWidth(width);

            canvas.drawPoint(x, y, paint);
        }
    }

    /**
     * The timestamp average uses long division, so fractions of a millisecond are dropped.
     */
    public final TouchPoint midpoint(TouchPoint p1, TouchPoint p2) {
        return new TouchPoint(
                (p1.x + p2.x) / 2.0f,
                (p1.y + p2.y) / 2.0f,
                (p1.timestamp + p2.timestamp) / 2);
    }

    /**
     * Immutable touch sample: position in view pixels and event time in milliseconds.
     */
    public class TouchPoint {
        public final float x;
        public final float y;
        public final long timestamp;

        public TouchPoint(float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.timestamp = timestamp;
        }

        public final float distanceTo(TouchPoint point) {
            return (float) Math.sqrt(Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2));
        }

        public float speedTo(TouchPoint point) {
            // onTouchEvent avoids calling this when both timestamps match, since the long
            // difference would be zero.
            return distanceTo(point) / (timestamp - point.timestamp);
        }
    }

    // update color
    public void setPaintColor(int newColor){
        paintColor = newColor;
        // The paint is replaced only after initPaints has created one; strokes already on the
        // bitmap keep their color.
        if(drawPaint != null){
            drawPaint=null;
            setPaint(drawPaint=new Paint());
        }
    }

    // update stroke thickness
    public void setThickness(int newThickness){
        thickness = newThickness;
        // Like a color change, the new width applies only to strokes drawn afterwards.
        if(drawPaint != null){
            drawPaint=null;
            setPaint(drawPaint=new Paint());
        }
    }

    public void addLabel(final Context context, final String label, float fontSizeInPx){

        // With no selected label a new one is created; otherwise the selected label's text and
        // size are updated in place.
        if(getCurrentClickedView() == null) {
            final TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);
            labelView.setTextColor(paintColor);
            this.addView(labelView);
            // Measured at natural size to compare its width with the base image.
            labelView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int diff = baseWidth - labelView.getMeasuredWidth();
            LayoutParams params = (LayoutParams) labelView.getLayoutParams();
            // A label less than 30 px narrower than the base is fixed at base minus 20; base 1000
            // with label 980 gives diff 20 and width 980.
            if (diff > 0 && diff < 30) {
                params.width = this.baseWidth - 20;
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
            }
            labelView.setLayoutParams(params);
            labelView.setOnTouchListener(new OnTouchListener() {
                public long downTime;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Any touch on a label first dismisses an open tooltip.
                    if (tooltip != null && tooltip.isShowing()) {
                        tooltip.dismiss();
                    }
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Adding this offset to later raw positions keeps the label under the
                            // same spot of the finger.
                            dragOffsetX = view.getX() - motionEvent.getRawX();
                            dragOffsetY = view.getY() - motionEvent.getRawY();
                            dragState = MotionEvent.ACTION_DOWN;
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float x = motionEvent.getRawX() + dragOffsetX;
                            float y = motionEvent.getRawY() + dragOffsetY;
                            // The label moves only if the new position stays strictly inside the
                            // base area; otherwise it stays put, though dragState still becomes
                            // ACTION_MOVE.
                            if (x <= 0f || x >= (baseWidth - view.getWidth())) {
                                dragState = MotionEvent.ACTION_MOVE;
                            } else if (y <= 0f || y >= (baseHeight - view.getHeight())) {
                                dragState = MotionEvent.ACTION_MOVE;
                            } else {
                                view.setX(x);
                                view.setY(y);
                                dragState = MotionEvent.ACTION_MOVE;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // long press opens the edit/remove tooltip
                            if (System.currentTimeMillis() - downTime > 600) {
                                setCurrentClickedView(view);
                                showTooltip(view);
                            }
                            break;
                    }
                    return true;
                }
            });
        }else{
            ((TextView)getCurrentClickedView()).setText(label);
            ((TextView)getCurrentClickedView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);
            // Uses the label's last measured width, taken before the new text is laid out.
            int diff = baseWidth - getCurrentClickedView().getMeasuredWidth();
            LayoutParams params = (LayoutParams)getCurrentClickedView().getLayoutParams();
            if (diff > 0 && diff < 30) {
                params.width = this.baseWidth - 20;
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
            }
            getCurrentClickedView().setLayoutParams(params);
        }
    }

    public void showTooltip(final View view){
        TooltipPopup.TooltipBuilder builder = new TooltipPopup.TooltipBuilder(view.getContext());
        builder.setAnchorView(view);
        builder.setContentLayout(R.layout.photoeditopton_tooltip_layout);

        builder.setGravity(Gravity.TOP);
        builder.setBackgroundColor(view.getContext().getResources().getColor(R.color.colorAccent));
        builder.setTextColor(view.getContext().getResources().getColor(R.color.black));
        // Not cancelable, so it closes through its buttons or a touch on a label.
        builder.setCancelable(false);
        tooltip = builder.build();
        // The buttons are looked up in the content layout after build so their listeners can be
        // attached.
        TextView editButton = (TextView)tooltip.findViewById(R.id.tooltip_edit);
        TextView removeButton = (TextView)tooltip.findViewById(R.id.tooltip_remove);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tooltip != null && tooltip.isShowing()){
                    tooltip.dismiss();
                }
                // currentClickedView stays set, so a later addLabel call updates this label
                // instead of creating another.
                notifyEditorActivity();
            }
        });

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tooltip != null && tooltip.isShowing()){
                    tooltip.dismiss();
                }
                // Selection is cleared after removal so the next addLabel creates a new label.
                removeView(getCurrentClickedView());
                setCurrentClickedView(null);
            }
        });

        tooltip.show();
    }

    public final void notifyEditorActivity(){

        // Acts only when the label's context is the editor activity; currentClickedView must not
        // be null.
        if(getCurrentClickedView().getContext() instanceof EDAttachmentEditorActivity)
            ((EDAttachmentEditorActivity)getCurrentClickedView().getContext()).editCurrentLabel();
    }

    public void clearDrawing(){
        try {
            // Removes TextView children from the end until only the first child remains; any
            // exception is swallowed.
            do{
                if (getChildAt(getChildCount() - 1) instanceof TextView) {
                    removeViewAt(getChildCount() - 1);
                }
            }while(getChildCount()>1);
        }catch(Exception e){}

        // Clears the stroke bitmap to transparent; drawingCanvas exists only after onLayout.
        drawingCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public void setEnablePaint(boolean enablePaint) {
        this.enablePaint = enablePaint;
    }

}
