/*
 * Fetches the article list from the URL in string resource SYNC_ARTICOLE and routes the parsed
 * reply by its code. startSync posts mParams through Volley with Gson parsing, unless a request
 * from this instance is already in flight. The listener from onResponse passes a 200 reply to the
 * subclass's insert, clears the saved token on 401, and posts RequestFailed for other codes.
 * mParams and requestTag are BaseSync fields that this class does not set, and Volley errors go to
 * BaseSync.onErrorResponse.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.events.RequestFailed;
import ai.porsche.news.remoting.response.ArticoleResponse;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import ngl.remoting.GsonRequest;

public abstract class ArticoleSync extends BaseSync {

    public ArticoleSync(Context context) {
        super(context);
    }

    public void startSync() {

        Resources resources = mContext.getResources();
        String baseUrl = resources.getString(R.string.SYNC_ARTICOLE);

        // The flag makes repeated calls do nothing until the reply or error handler clears it.
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<ArticoleResponse> getArticoleRequest = new GsonRequest<ArticoleResponse>(
                    baseUrl, ArticoleResponse.class,
                    mParams, onResponse(), this);

            // Caching is off, so each call reaches the server.
            getArticoleRequest.setShouldCache(false);
            // 20-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            getArticoleRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            getArticoleRequest.setTag(requestTag);
            requestQueue.add(getArticoleRequest);
        }
    }

    public final Response.Listener<ArticoleResponse> onResponse() {
        return new Response.Listener<ArticoleResponse>() {
            @Override
            public final void onResponse(final ArticoleResponse response) {
                // A null parsed reply only shows a toast; no event is posted.
                if (response == null) {
                    Toast.makeText(mContext,
                            R.string.json_null, Toast.LENGTH_SHORT).show();
                } else {
                    switch (response.code) {
                        case 200:
                            insert(response);
                            break;
                        case 401://login pls
                            // Only the stored token is cleared; no event is posted for this case.
                            loginExpired();
                            break;
                        default://something went wrong
                            eventBus.post(new RequestFailed(response.getErrorCode()));
                            break;
                    }
                }
                // Cleared on every path, including a null reply, so the next startSync can send
                // again.
                requestRunning = false;
            }
        };
    }

    /**
     * Called only for code 200 replies; subclasses store the articles.
     */
    public abstract void insert(ArticoleResponse response);

}
