/*
 * Tests sending feedback from the home screen: text typed in feedback_txt and sent from the
 * send_feedback menu item, optionally with a picture. The picture is picked from the gallery or
 * taken with a camera app through the dialog behind the photo button. Pictures come from a JPEG
 * built in memory, either served through the shadow content resolver or written to the file the
 * camera intent names. Checks look at the form, the list and the messages shown, and at what the
 * backend recorded: call counts per path and image bytes under the path it stores them by.
 */
package ai.porsche.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.porsche.news.util.PrefUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackTest extends BackendTest {

    private HomeActivity home;

    private void openHome(String username, String password) {
        login(username, password);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void send(String text) {
        ((EditText) home.findViewById(R.id.feedback_txt)).setText(text);
        // The send action lives in the options menu, so it is clicked through the shadow activity
        // and not as a view.
        shadowOf(home).clickMenuItem(R.id.send_feedback);
    }

    /** Presses the photo button and picks the option at this index of the dialog it opens. */
    private void choose(int option) {
        // Each idle lets the dialog appear, and then lets the chosen option start its intent or
        // show its message. As the tests use them, option 0 is the camera and option 1 the
        // gallery.
        home.findViewById(R.id.add_photo_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 all-black picture. The type is RGB because JPEG has no alpha channel.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private void pickFromGallery(Uri picture) {
        choose(1);
        // The gallery option must start an ACTION_PICK for a result. The test answers with the
        // picture's URI as the result data, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The image view turning visible shows that the picture was loaded.
        idleUntil(() -> home.findViewById(R.id.image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sentTextReachesBackendClearsFormAndShowsInList() {
        openHome("mihai", "mihai-pass");
        send("Please add a calendar of events.");
        idleUntil(() -> shows(home, R.string.feedback_mesaj_trimis));

        assertEquals("", ((EditText) home.findViewById(R.id.feedback_txt)).getText().toString());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list then holds just the sent text, in a single row.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Please add a calendar of events.", ((TextView) list.getChildAt(0).findViewById(R.id.feedback_text)).getText().toString());
    }

    @Test
    public void sendEndingWhileHomeIsStoppedUnlocksForm() {
        login("mihai", "mihai-pass");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        send("Sent while away.");
        // Stopping home while the send runs checks that the form is still unlocked when the answer
        // arrives after onStop, and that it is cleared when home comes back.
        controller.pause().stop();
        idleUntil(() -> home.findViewById(R.id.feedback_txt).isEnabled());
        controller.start().resume();
        assertEquals("", ((EditText) home.findViewById(R.id.feedback_txt)).getText().toString());
    }

    @Test
    public void galleryPictureCanBeRemovedOrSentAsBase64() throws Exception {
        byte[] jpeg = jpeg();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver opens this URI to a new stream of the JPEG on each request, so both
        // picks can read it.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg));
        openHome("mihai", "mihai-pass");

        pickFromGallery(picture);
        // With a picture shown, pressing the photo button again hides it.
        home.findViewById(R.id.add_photo_fab).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.image).getVisibility());

        pickFromGallery(picture);
        send("The photo shows the problem.");
        idleUntil(() -> shows(home, R.string.feedback_mesaj_trimis));
        // The backend names a sent image images/feedback_<id>.jpg, with the id one above the
        // highest seeded feedback id. The first send of this test gets id 3.
        byte[] sent = backend.image("images/feedback_3.jpg");
        assertNotNull(sent);
        assertTrue(sent.length > 0);
        // The picture is cleared from the form after a successful send.
        assertEquals(View.GONE, home.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void cameraNeedsCameraAndCameraApp() {
        openHome("mihai", "mihai-pass");
        // Without the camera feature, the camera option only shows no_camera. With the feature but
        // no activity for ACTION_IMAGE_CAPTURE, it shows no_camera_app.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        choose(0);
        assertTrue(shows(home, R.string.no_camera));

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        choose(0);
        assertTrue(shows(home, R.string.no_camera_app));
    }

    @Test
    public void cameraPhotoIsSentAndCancelledCaptureDeleted() throws Exception {
        openHome("mihai", "mihai-pass");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so the
        // registered camera needs it in order to be found.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);

        choose(0);
        ShadowActivity.IntentForResult cancelled = shadowOf(home).getNextStartedActivityForResult();
        // The app creates the output file before the camera starts and passes its URI as
        // EXTRA_OUTPUT. A cancelled capture must delete that file.
        File unused = new File(((Uri) cancelled.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(unused.exists());
        shadowOf(home).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertFalse(unused.exists());

        choose(0);
        ShadowActivity.IntentForResult taken = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taken.intent.getAction());
        File photo = new File(((Uri) taken.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes the JPEG where a camera would save the photo. The result intent is null because
        // the picture is read from that file.
        Files.write(photo.toPath(), jpeg());
        shadowOf(home).receiveResult(taken.intent, Activity.RESULT_OK, null);
        idleUntil(() -> home.findViewById(R.id.image).getVisibility() == View.VISIBLE);
        // The capture file is deleted once the picture has been loaded.
        assertFalse(photo.exists());

        send("A photo from the camera.");
        idleUntil(() -> shows(home, R.string.feedback_mesaj_trimis));
        assertNotNull(backend.image("images/feedback_3.jpg"));
    }

    @Test
    public void emptyTextIsNotSent() {
        openHome("mihai", "mihai-pass");
        send("");
        idleUntil(() -> shows(home, R.string.feedback_completeaza_mesajul));
        // The app refuses blank text itself, so no POST reaches /feedback/send.
        assertEquals(0, backend.calls("/feedback/send"));
    }

    @Test
    public void expiredSessionOffersLogin() {
        // No login here. The token set after setup has no session on the backend, so the send gets
        // 401 and the app reports an expired login.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PrefUtils.setUserToken(context, "expired");
        send("Hello");
        idleUntil(() -> shows(home, R.string.feedback_login_expirat));

        // The message offers an action whose text is Login, and clicking it must open
        // LoginActivity.
        find(home.getWindow().getDecorView(), "Login").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
