/*
 * Robolectric tests that start whichever activity the manifest marks as launcher, check that its
 * login fields are visible and Volley's queue exists, and check how LogUtils shortens tags.
 */
package ai.porsche.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ngl.remoting.VolleySingleton;
import ngl.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTest {

    @Test
    public void launcherShowsLoginFormWithVolleyReady() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is found through the package manager, so the test follows the manifest
        // rather than a named class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // before the checks.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertNotNull(VolleySingleton.getInstance().mRequestQueue);
        for (int id : new int[]{R.id.username, R.id.password, R.id.button}) {
            assertTrue(activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void logTagKeepsShortNamesAndCutsLongOnes() {
        assertEquals("LogUtils", LogUtils.makeLogTag(LogUtils.class));
        class AVeryLongNameOfThirtyCharacter {
        }
        // The local class's simple name is 30 characters long. The test expects only its first 22
        // to be kept, while the 8-character "LogUtils" is kept whole.
        assertEquals("AVeryLongNameOfThirtyC", LogUtils.makeLogTag(AVeryLongNameOfThirtyCharacter.class));
    }
}
