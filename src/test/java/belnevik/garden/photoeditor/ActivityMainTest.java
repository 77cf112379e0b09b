/*
 * Robolectric tests of the launcher activity, covering three behaviours: it is reached through the
 * package's launch intent, it requests storage permissions one at a time, and its start button
 * opens ActivityHome. ActivityHomeTest reuses launch as its first step toward the home screen.
 * Permissions are granted on the shared application's shadow, so a grant made between two launches
 * in one test is seen by the second launch. The permission callback is called directly to check
 * which results set Permission_Granted.
 */
package belnevik.garden.photoeditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    // Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry
    static ActivityMain launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry points at another activity.
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    @Test
    public void showsStartButtonAndAsksForBothPermissions() {
        ActivityMain activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_id).getVisibility());
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // With nothing granted, only READ is asked for, under the activity's read request code.
        assertArrayEquals(new String[]{READ}, last.requestedPermissions);
        assertEquals(ActivityMain.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, last.requestCode);

        // With read already granted, the request left is the write one
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // A second launch sees READ granted and asks for WRITE instead, under request code 51.
        last = shadowOf(launch()).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, last.requestedPermissions);
        assertEquals(51, last.requestCode);
    }

    @Test
    public void onlyAGrantedWriteResultSetsPermissionGranted() {
        ActivityMain activity = launch();
        int granted = PackageManager.PERMISSION_GRANTED;
        // A denied write, an empty result and a granted read under another code each leave the
        // flag false; a granted write under 51 is the case here that sets it.
        activity.onRequestPermissionsResult(51, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.Permission_Granted);
        // Empty arrays are what Android delivers when a permission request is interrupted, and
        // they must not count as granted.
        activity.onRequestPermissionsResult(51, new String[0], new int[0]);
        assertFalse(activity.Permission_Granted);
        activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{granted});
        assertFalse(activity.Permission_Granted);
        activity.onRequestPermissionsResult(51, new String[]{WRITE}, new int[]{granted});
        assertTrue(activity.Permission_Granted);
    }

    @Test
    public void startButtonOpensHome() {
        ActivityMain activity = launch();
        activity.findViewById(R.id.button_id).performClick();
        // Robolectric records the started intent instead of launching it, so it is read from the
        // shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
    }
}
