/*
 * Shared state and plumbing for the sync classes: a Context, the app-wide Volley queue from
 * VolleySingleton, the default EventBus, and a requestRunning flag that allows one request in
 * flight per instance. Subclasses fill mParams and requestTag in their constructors. Then send, or
 * a subclass's own copy of its steps, queues the request with this object as the error listener.
 * Any Volley error clears the flag and posts ServerError.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.events.ServerError;
import ai.porsche.news.util.PrefUtils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.Map;

import ngl.remoting.GsonRequest;
import ngl.remoting.VolleySingleton;

public abstract class BaseSync implements Response.ErrorListener{
    /**
     * Not final; subclasses overwrite it with their own name.
     */
    public String TAG = BaseSync.class.getSimpleName();
    public Context mContext;
    public RequestQueue requestQueue;
    public EventBus eventBus;
    public boolean requestRunning = false;
    public int crtVersion,remoteVersion;

    /**
     * Attached to each queued request; the shown subclasses set it to themselves, so one
     * instance's requests share a tag in the queue.
     */
    public Object requestTag;
    public Map<String,String> mParams;

    public BaseSync(Context context){
        this.mContext = context;
        requestQueue = VolleySingleton.getInstance().mRequestQueue;
        eventBus = EventBus.getDefault();
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Clearing the flag here lets the instance send again after a failed request; the event
        // carries no detail of the error.
        requestRunning = false;
        eventBus.post(new ServerError());
    }

    /**
     * Posts mParams to the URL of the string resource urlId, as ArticoleSync.startSync does; does
     * nothing while a request from this instance is still running.
     */
    protected final <T> void send(int urlId, Class<T> clazz, Response.Listener<T> listener) {
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<T> request = new GsonRequest<T>(
                    mContext.getResources().getString(urlId), clazz,
                    mParams, listener, this);

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            request.setTag(requestTag);
            requestQueue.add(request);
        }
    }

    protected final void loginExpired(){
        // Clears the stored user token; each caller decides whether to post an event as well.
        PrefUtils.setUserToken(mContext, null);
    }
}
