/*
 * Holds one process-wide Volley RequestQueue. init must run before getInstance, which otherwise
 * throws IllegalStateException.
 */
package ngl.remoting;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Should be initialized somewhere on startup.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance = null;
    public RequestQueue mRequestQueue;


    private VolleySingleton(Context context) {
        // The application context is used so the queue does not keep the caller's context alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        // Later init calls are ignored, so the first context passed wins.
        if (null == mInstance)
            mInstance = new VolleySingleton(context);
    }


    public static synchronized VolleySingleton getInstance() {
        if (null == mInstance) {
            throw new IllegalStateException(VolleySingleton.class.getSimpleName() +
                    " is not initialized, call init(..) method first.");
        }
        return mInstance;
    }
}
