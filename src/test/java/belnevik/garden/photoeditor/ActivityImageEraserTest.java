/*
 * Robolectric tests for the eraser screen that drive ScaleImageView with synthetic touch events
 * and read pixels from its bitmap. open writes a 400x300 red PNG, starts the screen with its URI,
 * runs pending looper work, takes the view from paintlayout and switches to draw mode. swipe and
 * erased express strokes and checks in image coordinates, using the mapping in the class comment.
 * Saving is checked through the main looper, the result code and intent, the written file and the
 * content resolver's recorded inserts. drawMode is static, so tests that need zoom press the zoom
 * button after open.
 */
package belnevik.garden.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen is 320x470 px at density 1, so paintlayout is 320x350 and a 400x300 image is shown
 * at 0.8 scale, 55 px down: image point (x, y) lies at view point (0.8x, 0.8y + 55).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityImageEraserTest {

    /**
     * Both set by open() and used by the helpers.
     */
    ActivityImageEraser activity;
    ScaleImageView view;

    /**
     * isActive_adMob is static and would outlive a test, so it is turned off after each one.
     */
    @After
    public void adsOff() {
        belneVik_Const.isActive_adMob = false;
    }

    // Writes an opaque red PNG for the screen to open
    static Uri writeImage(int width, int height) throws IOException {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // Always the same cache file, so each call overwrites the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    void open() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageEraser.class);
        intent.putExtra("image_Uri", writeImage(400, 300).toString());
        activity = Robolectric.buildActivity(ActivityImageEraser.class, intent).setup().get();
        // Pending main-looper work runs before the view is looked up as paintlayout's first child.
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout paintlayout = activity.findViewById(R.id.paintlayout);
        view = (ScaleImageView) paintlayout.getChildAt(0);
        activity.findViewById(R.id.draw).performClick();
    }

    // A horizontal finger stroke along image row y, from image x 25 to 375
    void swipe(float y) {
        long time = SystemClock.uptimeMillis();
        // For example, y 150 gives view y 175, and view x 20, 160 and 300 divided by 0.8 map back
        // to image x 25, 200 and 375.
        float viewY = 0.8f * y + 55;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 160, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 300, viewY, 0));
    }

    boolean erased(int x, int y) {
        // A zero alpha marks an erased pixel, because the test image is opaque red.
        return Color.alpha(view.getBitmap().getPixel(x, y)) == 0;
    }

    @Test
    public void opensImageInPaintLayoutSizedToScreen() throws IOException {
        open();
        RelativeLayout paintlayout = activity.findViewById(R.id.paintlayout);
        assertEquals(0, paintlayout.indexOfChild(view));
        assertEquals(400, view.getBitmap().getWidth());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, paintlayout.getWidth());
        // paintlayout is the screen height minus 120 dp: here 470 - 120 = 350 px.
        assertEquals(metrics.heightPixels - (int) (120 * metrics.density), paintlayout.getHeight());
    }

    @Test
    public void drawModeStrokeErasesUnderIt() throws IOException {
        open();
        assertTrue(ActivityImageEraser.drawMode);
        swipe(150);
        // At brush 30 and scale 0.8 the stroke is 37.5 image px wide, reaching about 18.75 px
        // either side of row 150, so row 100 stays red. x 30 lies past the stroke's rounded start
        // at x 25.
        assertTrue(erased(200, 150));
        assertTrue(erased(30, 150));
        assertFalse(erased(200, 100));
    }

    @Test
    public void zoomModePansAndPinchesWithoutErasing() throws IOException {
        open();
        activity.findViewById(R.id.zoom).performClick();
        assertFalse(ActivityImageEraser.drawMode);
        float[] before = values(view.getImageMatrix());
        swipe(150);
        assertFalse(erased(200, 150));
        float[] panned = values(view.getImageMatrix());
        // In zoom mode the same swipe pans by the finger's total travel, 300 - 20 = 280 view px.
        assertEquals(before[Matrix.MTRANS_X] + 280, panned[Matrix.MTRANS_X], 0.01);

        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger at (100, 200) sets the pan origin; the second finger joins at 50 px,
        // which becomes the starting span.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The pointer index 1 packed into the action marks the second finger as the one that
        // joined.
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 50));
        // The span grows from 50 to 100, so the scale doubles.
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, ids, 100));
        assertEquals(2 * panned[Matrix.MSCALE_X], values(view.getImageMatrix())[Matrix.MSCALE_X], 0.01);
        assertFalse(erased(200, 150));
    }

    // Fingers at (100, 200) and (100 + span, 200)
    static MotionEvent twoFingers(long time, int action, MotionEvent.PointerProperties[] ids, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[1].x = 100 + span;
        coords[0].y = coords[1].y = 200;
        return MotionEvent.obtain(time, time, action, 2, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void brushBarSetsWidthOfLaterStrokes() throws IOException {
        open();
        SeekBar seek = activity.findViewById(R.id.seek);
        assertEquals(View.INVISIBLE, seek.getVisibility());
        activity.findViewById(R.id.brush).performClick();
        assertEquals(View.VISIBLE, seek.getVisibility());
        // The bar starts at 30, the view's default brush size.
        assertEquals(30, seek.getProgress());
        // 30 view px is 37.5 image px: row 80 is 30 px from the stroke along row 50
        swipe(50);
        assertFalse(erased(200, 80));

        // Progress 80 gives 80 / 0.8 = 100 image px of width, 50 either side, so row 230, 30 px
        // from the stroke on row 200, is erased.
        seek.setProgress(80);
        swipe(200);
        assertTrue(erased(200, 230));
        activity.findViewById(R.id.brush).performClick();
        assertEquals(View.INVISIBLE, seek.getVisibility());
    }

    @Test
    public void undoAndRedoTakeBackAndPutBackStrokes() throws IOException {
        open();
        View undo = activity.findViewById(R.id.undo);
        View redo = activity.findViewById(R.id.redo);
        // With nothing recorded, undo and redo leave the image as it was.
        undo.performClick();
        redo.performClick();
        assertFalse(erased(200, 150));

        swipe(150);
        undo.performClick();
        assertFalse(erased(200, 150));
        redo.performClick();
        assertTrue(erased(200, 150));
        // A second redo has nothing left and changes nothing.
        redo.performClick();
        assertTrue(erased(200, 150));

        // A new stroke empties what can be redone
        undo.performClick();
        swipe(50);
        redo.performClick();
        // Row 150 stays red because the new stroke on row 50 emptied the redo list.
        assertFalse(erased(200, 150));
        assertTrue(erased(200, 50));
    }

    @Test
    public void backLeavesTheScreen() throws IOException {
        open();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesScaledDownErasedImageAndReturnsItsUri() throws IOException {
        open();
        swipe(150);
        activity.findViewById(R.id.save).performClick();
        // Saving is deferred: right after the click the screen is still open.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        // 2 is the result code ActivityHome waits for.
        assertEquals(2, shadowOf(activity).getResultCode());
        String path = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("erase_image")).getPath();
        File temp = new File(Environment.getExternalStorageDirectory(), "Temp1");
        // The file is named Temp1_ followed by digits and a .png suffix, inside a Temp1 folder on
        // external storage.
        assertTrue(path, path.matches(temp.getAbsolutePath() + "/Temp1_\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // 400x300 is wider than the 320 px screen, so it is saved at 320x240
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
        // Point (160, 120) is image (200, 150) at scale 0.8, which lies on the stroke; (160, 20)
        // is image row 25, far from it.
        assertEquals(0, Color.alpha(saved.getPixel(160, 120)));
        assertEquals(Color.RED, saved.getPixel(160, 20));
        // The saved file is registered with MediaStore by its path in the DATA column.
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(path, insert.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    @Test
    public void imageThatCannotBeOpenedClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageEraser.class);
        intent.putExtra("image_Uri", Uri.fromFile(new File("/missing/photo.png")).toString());
        activity = Robolectric.buildActivity(ActivityImageEraser.class, intent).setup().get();
        // A URI that cannot be opened finishes the screen during setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatCannotWriteKeepsTheScreenAndRegistersNothing() throws IOException {
        open();
        // A file in the way of the Temp1 folder makes the PNG impossible to write
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Temp1").createNewFile());
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        // A failed write leaves the screen open and adds no MediaStore insert.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void saveWithAdsOnSavesWhenInterstitialCloses() throws IOException {
        belneVik_Const.isActive_adMob = true;
        open();
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With ads on, the save still completes and returns code 2 once the interstitial closes,
        // within one second of looper time.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(new File(Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("erase_image")).getPath()).exists());
    }

    @Test
    public void scaleToFitWidthMatchesLongerSide() {
        // The scale is the smaller of the width and height ratios: for the landscape image 108/200
        // = 0.54 beats 192/100, giving 108x54; for the portrait image 180/200 = 0.9 beats 108/100,
        // giving 90x180.
        Bitmap landscape = ActivityImageEraser.scaleToFitWidth(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 108, 192);
        assertEquals(108, landscape.getWidth());
        assertEquals(54, landscape.getHeight());
        Bitmap portrait = ActivityImageEraser.scaleToFitWidth(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 108, 180);
        assertEquals(90, portrait.getWidth());
        assertEquals(180, portrait.getHeight());
    }
}
