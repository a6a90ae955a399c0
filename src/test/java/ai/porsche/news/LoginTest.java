/*
 * Exercises the login form end to end by filling the fields of a fresh LoginActivity and pressing
 * its button. The tests then check the stored token, the started sync service and home screen, and
 * the messages for empty fields, a wrong password, a user already logged in and an unreachable
 * server. One test swaps in a server whose login answer lacks a token and checks the LoginFailed
 * event instead of the screen. submit keeps the controller and activity in fields so that tests
 * can stop the form or read its views afterwards.
 */
package ai.porsche.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.porsche.news.events.Event;
import ai.porsche.news.events.LoginFailed;
import ai.porsche.news.remoting.sync.LoginSync;
import ai.porsche.news.remoting.sync.SyncService;
import ai.porsche.news.util.PrefUtils;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    /**
     * Builds a new form on each call. The click is handled at once, so checks made right after
     * submit see the state from before the answer.
     */
    private void submit(String username, String password) {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.button).performClick();
    }

    @Test
    public void rightPairStoresIssuedTokenStartsSyncAndOpensHome() {
        submit("ana", "ana-pass");
        // peek leaves the intent queued, so the checks below can still take it with
        // getNextStartedActivity.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The stored token must be one the backend issued to this user in a live session.
        assertEquals("ana", backend.username(PrefUtils.getUserToken(activity)));
        assertEquals(SyncService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts home as the root of a fresh task, so the login
        // form is not left below it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void loginEndingWhileFormIsStoppedStillOpensHome() {
        submit("ana", "ana-pass");
        // Stopping the form before the answer arrives checks that a login that finishes in the
        // background still opens home.
        controller.pause().stop();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerWithoutTokenIsFailure() throws Exception {
        // Only /login is mapped, and its body has code 200 but no results, so it carries no token.
        answer(Map.of("/login", "{\"code\":200}"));
        List<Event> events = new EventRecorder().events;
        new LoginSync(context, "ana", "ana-pass").start();
        idleUntil(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof LoginFailed);
        // eroare_token is the event name the app gives to a login answer without a token.
        assertEquals("eroare_token", events.get(0).getName());
    }

    @Test
    public void emptyFieldsShowBothErrorsAndSendNothing() {
        submit("", "");
        // One idle pass is enough, since empty fields are rejected before any request is made.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.login_username_error), ((EditText) activity.findViewById(R.id.username)).getError().toString());
        assertEquals(activity.getString(R.string.login_passowrd_error), ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        // The backend counts every POST per path, so zero shows that no login request was sent at
        // all.
        assertEquals(0, backend.calls("/login"));
    }

    @Test
    public void wrongPasswordShowsFailureThenUnlocksForm() {
        submit("ana", "wrong");
        Button button = activity.findViewById(R.id.button);
        // The form is locked as soon as the click is handled, before any answer comes.
        assertFalse(button.isEnabled());
        idleUntil(() -> shows(activity, R.string.login_failed_toast));

        assertNull(PrefUtils.getUserToken(activity));
        // The unlock is checked only after the main looper's clock moves on 2 s, which runs any
        // delayed task posted by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.isEnabled());
        assertTrue(activity.findViewById(R.id.username).isEnabled());
    }

    @Test
    public void userWithLiveSessionIsTurnedAway() {
        login("ana", "ana-pass");
        // Clearing only the local token leaves the server session from login() alive. The second
        // login then gets ALREADY_LOGGED_IN, and the form shows login_locked.
        PrefUtils.setUserToken(context, null);
        submit("ana", "ana-pass");
        idleUntil(() -> shows(activity, R.string.login_locked));
        assertNull(PrefUtils.getUserToken(activity));
    }

    @Test
    public void unreachableServerShowsServerError() {
        // With the backend stopped, nothing listens on the port, so the request fails without any
        // answer.
        backend.stop();
        submit("ana", "ana-pass");
        idleUntil(() -> shows(activity, R.string.server_error));
        assertNull(PrefUtils.getUserToken(activity));
    }
}
