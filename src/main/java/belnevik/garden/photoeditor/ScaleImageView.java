/*
 * Keeps the source image untouched beside an editable ARGB_8888 copy, which is drawn in the view
 * through one Matrix. The matrix is fitted to the view on each size change and then moved by pans
 * and pinches. Erasing strokes are recorded in image coordinates and burned into the editable copy
 * with a CLEAR paint. Applied strokes are kept on one list and undone strokes on another. Undo
 * rebuilds the copy from the source and replays the strokes left; redo draws back just one.
 * ActivityImageEraser.drawMode is read on every touch to choose between erasing and moving.
 */
package belnevik.garden.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image fitted into the view. In draw mode (ActivityImageEraser.drawMode true) a finger
 * stroke erases the image along its path; in zoom mode one finger pans and two fingers pinch-zoom.
 */
public class ScaleImageView extends ImageView {

    /**
     * Never drawn on: undo repaints from it, since a CLEAR stroke cannot be reversed in place.
     */
    private final Bitmap original;
    private Bitmap bitmap;
    private final Canvas canvas;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Applied strokes, oldest first; undone holds taken-back strokes, with the most recently
     * undone at the end.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke stroke;
    private int brushSize = 30;
    private float lastX, lastY, lastSpan;

    public ScaleImageView(Context context, Bitmap image) {
        super(context);
        original = image;
        // A Canvas draws only into a mutable bitmap, hence the copy.
        bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        // CLEAR makes the covered pixels fully transparent whatever the paint colour, and round
        // caps and joins give each stroke rounded ends.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // CENTER keeps the aspect ratio and centres the image: a 400x300 image in a 320x350 view
        // is scaled by 0.8 and placed 55 px down. The matrix is replaced outright, so any earlier
        // pan or zoom is lost on a resize.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityImageEraser.drawMode) {
            erase(event);
        } else {
            move(event);
        }
        return true;
    }

    // Touch points are mapped back through the current zoom and pan into image coordinates
    private void erase(MotionEvent event) {
        // Rebuilt on every event, because move() may have changed the matrix since the last one.
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The brush size is in view pixels, and mapRadius turns it into image pixels: at
                // scale 0.8 a size of 30 gives a width of 37.5, so strokes look equally thick at
                // any zoom. A new stroke also empties the redo list.
                stroke = new Stroke(inverse.mapRadius(brushSize));
                stroke.path.moveTo(point[0], point[1]);
                strokes.add(stroke);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The whole path so far is drawn again on each event; overlapping segments do no
                // harm, because cleared pixels stay cleared.
                stroke.path.lineTo(point[0], point[1]);
                draw(stroke);
                invalidate();
                break;
        }
    }

    private void move(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pans on with the finger that stays down
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // The scale factor is the new finger span over the last one, applied about the
                    // fingers' midpoint: a span growing from 50 to 100 px doubles the scale.
                    matrix.postScale(span / lastSpan, span / lastSpan,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpan = span;
                } else {
                    // One finger pans by the distance moved since the previous event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                setImageMatrix(matrix);
                break;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void draw(Stroke s) {
        paint.setStrokeWidth(s.width);
        canvas.drawPath(s.path, paint);
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void reDrawUndo() {
        if (!strokes.isEmpty()) {
            // The image is rebuilt from scratch: cleared, the original painted back, then each
            // remaining stroke replayed in order.
            undone.add(strokes.remove(strokes.size() - 1));
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(original, 0, 0, null);
            for (Stroke s : strokes) {
                draw(s);
            }
            invalidate();
        }
    }

    public void reDrawRedo() {
        if (!undone.isEmpty()) {
            Stroke s = undone.remove(undone.size() - 1);
            strokes.add(s);
            // Only the restored stroke needs drawing, because the bitmap already holds every
            // stroke before it.
            draw(s);
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean needsResize() {
        return Math.max(bitmap.getWidth(), bitmap.getHeight()) > ActivityImageEraser.MAX_IMAGE_DIMENSION;
    }

    // Scales the edited image down so that its longer side is MAX_IMAGE_DIMENSION
    public void ResizeBitmap() {
        // With a limit of 320, a 400x300 image gets scale 0.8 and becomes 320x240.
        float scale = (float) ActivityImageEraser.MAX_IMAGE_DIMENSION / Math.max(bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    // One erasing stroke: its path in image coordinates and its width
    static class Stroke {
        final Path path = new Path();
        /**
         * Fixed in image pixels when the stroke starts, so a later brush change does not alter how
         * it replays.
         */
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }
}
