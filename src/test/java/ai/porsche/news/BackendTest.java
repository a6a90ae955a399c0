package ai.porsche.news;

import static org.robolectric.Shadows.shadowOf;

import ai.porsche.news.events.Event;
import ai.porsche.news.remoting.sync.LoginSync;
import ai.porsche.news.util.PrefUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import newsbackend.NewsBackend;
import ngl.remoting.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a fresh backend on the port the app's URLs name, and a fresh event bus and
 * request queue (both are process-wide singletons that outlive a test's application).
 */
public abstract class BackendTest {

    protected NewsBackend backend;
    protected Context context;
    private HttpServer fixed;

    @Before
    public void startBackend() throws Exception {
        backend = new NewsBackend(Paths.get("stubs/backend/data.json"));
        backend.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
        VolleySingleton.getInstance().mRequestQueue.stop();
        resetStatic(VolleySingleton.class, "mInstance");
        resetStatic(EventBus.class, "defaultInstance");
    }

    /** Replaces the backend with a server that answers each path with the JSON mapped to it. */
    protected void answer(Map<String, String> bodies) throws IOException {
        backend.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), NewsBackend.PORT), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = bodies.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Keeps every event posted on the default bus while registered. */
    public static final class EventRecorder {
        public final List<Event> events = new ArrayList<>();

        public EventRecorder() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(Event event) {
            events.add(event);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's LoginSync and waits for the stored token. */
    protected void login(String username, String password) {
        new LoginSync(context, username, password).start();
        idleUntil(() -> PrefUtils.getUserToken(context) != null);
    }

    /** Whether the activity shows a view with this text, such as a Snackbar's message. */
    protected static boolean shows(Activity activity, int stringId) {
        return find(activity.getWindow().getDecorView(), activity.getString(stringId)) != null;
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
