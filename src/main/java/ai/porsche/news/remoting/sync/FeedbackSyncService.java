/*
 * Runs a feedback download per start command and stops itself when the outcome arrives on the
 * default EventBus. onCreate registers for events before any start, and onStartCommand builds a
 * fresh FeedbackSync from the application context and starts it. onEvent calls stopSelf on a
 * feedback failure, a server error or a success. Unregistering in onDestroy ends event delivery.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.events.Event;
import ai.porsche.news.events.GetFeedbackRequestFailed;
import ai.porsche.news.events.GetFeedbackRequestSuccesfull;
import ai.porsche.news.events.ServerError;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

public class FeedbackSyncService extends Service {

    private final static String TAG = FeedbackSyncService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new FeedbackSync per command, so its requestRunning guard does not block overlapping
        // commands.
        FeedbackSync feedbackSync = new FeedbackSync(getApplicationContext());
        feedbackSync.start();

        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Receives every Event subclass; only the three checked types stop the service.
     */
    public void onEvent(Event event){
        if(event instanceof GetFeedbackRequestFailed){
            stopSelf();
        }

        if(event instanceof ServerError){
            stopSelf();
        }

        if(event instanceof GetFeedbackRequestSuccesfull){
            stopSelf();
        }
    }
}
