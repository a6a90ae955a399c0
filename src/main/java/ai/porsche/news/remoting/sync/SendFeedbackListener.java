/*
 * Turns the reply to a feedback send into events: RequestSuccesfull on 200, LoginExpired on 401,
 * RequestFailed otherwise. It then clears the sync's running flag.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.events.LoginExpired;
import ai.porsche.news.events.RequestFailed;
import ai.porsche.news.events.RequestSuccesfull;
import ai.porsche.news.remoting.response.LoginResponse;

import android.widget.Toast;

import com.android.volley.Response;

public final class SendFeedbackListener implements Response.Listener<LoginResponse>{

    final SendFeedback sync;

    public SendFeedbackListener(SendFeedback sync){
        this.sync = sync;
    }


    @Override
    public final void onResponse(final LoginResponse response) {
        if(response == null){
            Toast.makeText(sync.mContext,
                    R.string.json_null, Toast.LENGTH_SHORT).show();
            // A null reply gets both a toast and a RequestFailed event.
            sync.eventBus.post(new RequestFailed("null_response"));
        } else {
            switch (response.code) {
                case 200:
                    sync.eventBus.post(new RequestSuccesfull("feedback_sent"));
                    break;
                case 401://user needs to login again
                    // Unlike the other syncs, the stored token is left as is here; only the event
                    // is posted.
                    sync.eventBus.post(new LoginExpired("feedback"));
                    break;
                default://something went wrong
                    // The server's code and message are dropped; only a fixed reason is sent.
                    sync.eventBus.post(new RequestFailed("eroare"));
                    break;
            }
        }
        // Reset after every reply so the same instance can send again.
        sync.requestRunning = false;
    }
}
