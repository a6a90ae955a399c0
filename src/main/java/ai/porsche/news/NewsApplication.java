package ai.porsche.news;

import android.app.Application;

import ngl.remoting.VolleySingleton;

/**
 * Sets up the shared Volley queue once, before any screen or sync reads it.
 */
public class NewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VolleySingleton.init(this);
    }
}
