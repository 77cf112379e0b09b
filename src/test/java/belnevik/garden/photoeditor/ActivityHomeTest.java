/*
 * Robolectric tests that reach the home screen as a user would: launch from the launcher entry,
 * press start, then pick a photo through a faked picker result. openHome goes through ActivityMain
 * to build ActivityHome. pickPhoto checks the picker intent, feeds back a result and returns
 * whatever the home screen starts next for a result. The full test then carries that intent into a
 * real eraser screen and hands the eraser's result back to home.
 */
package belnevik.garden.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    // From the launcher's start button to the home screen
    static ActivityHome openHome() {
        ActivityMain main = ActivityMainTest.launch();
        main.findViewById(R.id.button_id).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        // Cleared so this start is not picked up again by later checks on ActivityMain.
        shadowOf(main).clearNextStartedActivities();
        // setup runs create, start and resume, so the pick listener is attached before the click.
        return Robolectric.buildActivity(ActivityHome.class, home).setup().get();
    }

    static ShadowActivity.IntentForResult pickPhoto(ActivityHome home, int resultCode, Intent data) {
        home.findViewById(R.id.pick).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(home).receiveResult(picker.intent, resultCode, data);
        // Null when the result started nothing, as in the cancelled case.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void erasesAPickedPhotoAndShowsTheSavedImage() throws IOException {
        ActivityHome home = openHome();
        Uri photo = ActivityImageEraserTest.writeImage(200, 100);
        ShadowActivity.IntentForResult eraserStart = pickPhoto(home, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(ActivityImageEraser.class.getName(), eraserStart.intent.getComponent().getClassName());
        assertEquals(photo.toString(), eraserStart.intent.getStringExtra("image_Uri"));

        ActivityImageEraser eraser = Robolectric.buildActivity(ActivityImageEraser.class, eraserStart.intent).setup().get();
        eraser.findViewById(R.id.save).performClick();
        // The eraser finishes only after queued main-looper work runs, so the looper is advanced
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(eraser.isFinishing());
        // The eraser's result is handed back to home by hand, with its code and intent, to run the
        // ERASE_IMAGE_REQUEST branch.
        shadowOf(home).receiveResult(eraserStart.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());

        // 200 px is within the 320 px screen, so the image is saved at its own size
        ImageView shown = home.findViewById(R.id.erased_image);
        assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancelledPickStartsNoEraser() {
        ActivityHome home = openHome();
        // A cancelled result with null data has to fail the picker branch's check and start
        // nothing.
        assertNull(pickPhoto(home, Activity.RESULT_CANCELED, null));
    }
}
