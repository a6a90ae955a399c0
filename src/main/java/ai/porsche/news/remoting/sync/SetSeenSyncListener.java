/*
 * Receives the seen-marking reply. Only a null reply produces feedback, a toast and a
 * RequestFailed event, and every reply clears the sync's running flag.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.events.RequestFailed;
import ai.porsche.news.remoting.response.LoginResponse;

import android.widget.Toast;

import com.android.volley.Response;

public final class SetSeenSyncListener implements Response.Listener<LoginResponse>{

    final SetSeenSync sync;

    public SetSeenSyncListener(SetSeenSync sync){
        this.sync = sync;
    }

    @Override
    public final void onResponse(final LoginResponse response) {
        if(response == null){
            Toast.makeText(sync.mContext,
                    R.string.json_null, Toast.LENGTH_SHORT).show();
            sync.eventBus.post(new RequestFailed("null_response"));
        } else {
            // other responses are ignored
            switch (response.code) {
                case 200:
                    break;
                case 401://user needs to login again
                    break;
                default://something went wrong
                    break;
            }
        }
        // Reset even for ignored codes, so a later start on the same instance is not blocked.
        sync.requestRunning = false;
    }
}
